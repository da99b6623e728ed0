/*
 * Robolectric tests that drive HimPlugin's method channel through the activity's DartExecutor.
 * Each call goes in through invokeNative and comes back as a Reply, while system effects are read
 * from shadows of the application, ActivityManager, PowerManager, settings and the log. A custom
 * ActivityManager shadow records moveTaskToFront. Every test builds a fresh MainActivity, so the
 * plugin is registered on a new engine each time. The last test reads what the native side sends
 * to Dart to check the timing of notification clicks.
 */
package com.rallevia.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import app.channel.HimPlugin;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Registering the shadow here applies it to every test in the class, so a moveTaskToFront call
 * from activity code reaches the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HimPluginTest.TaskMovingActivityManager.class)
public class HimPluginTest {
    private Application app;
    private MainActivity activity;
    private DartExecutor dart;

    /** Robolectric's task service does nothing: this records moveTaskToFront. */
    @Implements(ActivityManager.class)
    public static class TaskMovingActivityManager extends ShadowActivityManager {
        /**
         * Holds {taskId, flags} from the last call. It is static because Robolectric creates the
         * shadow instance itself; start() resets it to null.
         */
        static int[] moved;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            moved = new int[] {taskId, flags};
        }
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Reset before the activity is built, so a value left over from an earlier test cannot
        // satisfy an assertion.
        TaskMovingActivityManager.moved = null;
        // setup() runs create through resume, which configures the Flutter engine and registers
        // HimPlugin before any test call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private Object reply(String method, Map<String, Object> arguments) {
        DartExecutor.Reply reply = dart.invokeNative(HimPlugin.CHANNEL_NAME, new MethodCall(method, arguments));
        // Folds both reply kinds into one value. A notImplemented reply becomes the string
        // "notImplemented", so it compares with assertEquals like any other result.
        return reply.notImplemented ? "notImplemented" : reply.value;
    }

    /**
     * Replaces the process list with one entry named after this package, so the isBackground check
     * finds exactly one match with the chosen importance.
     */
    private void appImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    private Intent nextStarted() {
        // Takes the oldest activity start the application recorded. Null means nothing more was
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void answersVersionAndServerEnv() {
        // Values from the build under test: the version name, the version code and the flavor.
        assertEquals("1.6.1", reply("getAppVersionName", null));
        assertEquals(308, reply("getAppVersionCode", null));
        assertEquals("prod", reply("getServerEnvType", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", reply("noSuchMethod", null));
    }

    @Test
    public void startActivityToFrontRepliesOnceAndLaunchesFromBackground() {
        // A cached process counts as background. startActivityToFront then starts MainActivity
        // with NEW_TASK and moves the activity's task to the front with home beneath it.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(true, reply("isBackground", null));
        // The reply is "Android " followed by the OS release string.
        assertEquals("Android " + Build.VERSION.RELEASE, reply("startActivityToFront", null));
        Intent launched = nextStarted();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(activity.getTaskId(), TaskMovingActivityManager.moved[0]);
        assertEquals(ActivityManager.MOVE_TASK_WITH_HOME, TaskMovingActivityManager.moved[1]);

        // In the foreground the same call starts nothing; nextStarted returning null shows that no
        // second start was queued.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertEquals(false, reply("isBackground", null));
        reply("startActivityToFront", null);
        assertNull(nextStarted());
    }

    @Test
    public void moveTaskToBackMovesTheTask() {
        reply("moveTaskToBack", null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void isScreenLockFollowsTheKeyguard() {
        // Robolectric's keyguard starts unlocked, and the answer follows the shadow's flag on each
        // call.
        assertEquals(false, reply("isScreenLock", null));
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertEquals(true, reply("isScreenLock", null));
    }

    @Test
    public void jumpMainPageRestartsWithoutShowWhenLocked() {
        reply("jumpMainPage", null);
        assertTrue(activity.isFinishing());
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent builds a second activity whose window is set to show-when-locked
        // before create. The flag ends up false, so the intent must carry the extra set to false,
        // which onCreate then applies.
        var controller = Robolectric.buildActivity(MainActivity.class, restart);
        controller.get().setShowWhenLocked(true);
        controller.create();
        assertFalse(shadowOf(controller.get()).getShowWhenLocked());
    }

    @Test
    public void checkFloatPermissionAnswersTheOverlayPermission() {
        // With the overlay app-op set to errored, the first answer is false; setCanDrawOverlays
        // then turns the same call's answer to true.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        assertEquals(false, reply("checkFloatPermission", null));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, reply("checkFloatPermission", null));
    }

    @Test
    public void ignoreBatteryOptimizationAsksOnlyWhenNotIgnored() {
        // The shadow PowerManager starts with the app not exempt, so one request intent is
        // started, carrying the package URI.
        reply("ignoreBatteryOptimization", null);
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.rallevia.him", request.getDataString());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        reply("ignoreBatteryOptimization", null);
        assertNull(nextStarted());
    }

    @Test
    public void permissionGuideFollowsTheBrand() {
        // Robolectric's default brand is not listed. Setting a listed brand in mixed case checks
        // the lowercase comparison.
        assertEquals(false, reply("isSupportPermissionGuide", null));
        ShadowBuild.setBrand("Xiaomi");
        assertEquals("Xiaomi", reply("getBrand", null));
        assertEquals(true, reply("isSupportPermissionGuide", null));

        // A known permission name opens its own settings action with the package URI, while an
        // unknown name falls back to the app-details page.
        reply("executePermissionGoto", Map.of("permissionName", "floatWindow"));
        Intent page = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:com.rallevia.him", page.getDataString());
        reply("executePermissionGoto", Map.of("permissionName", "unknown"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void badgeGoesThroughTheLauncher() {
        // Registers a home activity and a receiver for the badge-count broadcast in a single
        // launcher package. With both in place, isAppBadgeSupported answers true and
        // ShortcutBadger has a receiver to address.
        String launcher = "fr.neamar.kiss";
        var packageManager = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName(launcher, launcher + ".Home");
        packageManager.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(home, homeFilter);
        ComponentName badge = new ComponentName(launcher, launcher + ".Badge");
        packageManager.addReceiverIfNotPresent(badge);
        packageManager.addIntentFilterForReceiver(badge, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        assertEquals(true, reply("isAppBadgeSupported", null));
        // Cleared here, so only the broadcasts from the next two calls are counted.
        shadowOf(app).clearBroadcastIntents();
        // The count arrives as the string "5", yet the first broadcast carries the int 5 in
        // badge_count, and removal sends 0.
        reply("updateBadgeCount", Map.of("count", "5"));
        reply("removeBadge", null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(launcher, sent.get(0).getPackage());
        assertEquals(5, sent.get(0).getIntExtra("badge_count", -1));
        assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
    }

    @Test
    public void logCallsReachTheLogAtTheirLevels() {
        reply("logD", Map.of("tag", "Dart", "msg", "debug"));
        reply("logI", Map.of("tag", "Dart", "msg", "info"));
        reply("logE", Map.of("tag", "Dart", "msg", "error"));
        // All three calls share one tag, so the list order shows each call logged once, at its own
        // level.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Dart");
        assertEquals(List.of(Log.DEBUG, Log.INFO, Log.ERROR), logs.stream().map(item -> item.type).toList());
        assertEquals(List.of("debug", "info", "error"), logs.stream().map(item -> item.msg).toList());
    }

    @Test
    public void notificationClickReachesDartAfter100ms() {
        // One push payload, used first as the launch intent's data URI and later as the
        // JMessageExtra string.
        String push = "{\"msg_id\":\"7\",\"n_title\":\"T\",\"n_content\":\"C\",\"n_extras\":\"{}\"}";
        var controller = Robolectric.buildActivity(MainActivity.class, new Intent().setData(Uri.parse(push))).create();
        DartExecutor startDart = controller.get().getFlutterEngine().getDartExecutor();
        // After 99 ms nothing has been sent; one more millisecond delivers the click. The dispatch
        // is therefore posted with a 100 ms delay on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(startDart.sent.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, startDart.sent.size());
        MethodCall click = startDart.sent.get(0).getValue();
        assertEquals(HimPlugin.CHANNEL_NAME, startDart.sent.get(0).getKey());
        // Keys are renamed on the way to Dart: msg_id to msgId, n_title to title, n_content to
        // content and n_extras to extras, with whichPushSDK "0" added.
        assertEquals("notifyclick", click.method);
        assertEquals(Map.of("msgId", "7", "whichPushSDK", "0", "title", "T", "content", "C", "extras", "{}"),
                click.arguments);

        // Two new intents follow: the payload with title T2, then a non-JSON extra. After 100 ms
        // only one more click arrives, carrying T2, so the unparsable payload sends nothing.
        controller.newIntent(new Intent().putExtra("JMessageExtra", push.replace("\"T\"", "\"T2\"")));
        controller.newIntent(new Intent().putExtra("JMessageExtra", "not json"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, startDart.sent.size());
        assertEquals("T2", startDart.sent.get(1).getValue().argument("title"));
    }
}
