/*
 * Bridges a Flutter method channel named "HimPlugin" to Android-side actions on the hosting
 * MainActivity. The constructor registers the instance as the channel's handler. After that,
 * onMethodCall dispatches each incoming call by its method name. A call either replies with a
 * value through result or triggers an action, such as bringing the app forward, restarting the
 * main screen, opening a permission page, setting the launcher badge or logging.
 * hasOverlayPermission is static, so it works without an instance, and the checkFloatPermission
 * call reuses it.
 */
package app.channel;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import badge.BadgeHelper;

import com.rallevia.him.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.ActivityHelper;
import util.Logger;
import util.PermissionGuide;
import util.ServerEnv;

public class HimPlugin implements MethodChannel.MethodCallHandler {
    public MainActivity activity;
    public MethodChannel channel;
    /**
     * Channel name the Dart side must use for its calls to reach this handler.
     */
    public final static String CHANNEL_NAME = "HimPlugin";
    /**
     * Intent extra key that restartMainActivity sets to false on the relaunch intent.
     */
    public final static String EXTRA_SHOW_WHEN_LOCKED ="KEY_SHOW_WHEN_LOCKED";

    public HimPlugin(MainActivity activity,BinaryMessenger messenger) {
        this.activity = activity;
        channel = new MethodChannel(messenger,CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    public MethodChannel getChannel() {
        return channel;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("startActivityToFront")) {
            // The reply, such as "Android 13", is sent before the activity is brought forward, so
            // the Dart side does not wait for the launch.
            result.success("Android " + Build.VERSION.RELEASE);
            // When the app is in the background, the main activity is relaunched first. It is then
            // moved to the front in either case.
            if (ActivityHelper.isBackground(activity)) {
                ActivityHelper.launchActivity(activity,MainActivity.class);
            }
            ActivityHelper.moveToFront(activity,true);
        }

        else if (call.method.equals("isBackground")) {
            result.success(ActivityHelper.isBackground(activity));
        } else if (call.method.equals("getServerEnvType")) {
            result.success(ServerEnv.getType());
        } else if (call.method.equals("isScreenLock")) {
            result.success(activity.isScreenLocked());
        } else if (call.method.equals("moveTaskToBack")) {
            activity.moveTaskToBack(true);
        } else if (call.method.equals("getAppVersionName")) {
            result.success(BuildConfig.VERSION_NAME);
        } else if (call.method.equals("getAppVersionCode")) {
            result.success(BuildConfig.VERSION_CODE);

        } else if (call.method.equals("jumpMainPage")) {
            restartMainActivity(activity);

        } else if (call.method.equals("checkFloatPermission")) {
            result.success(hasOverlayPermission(activity));

        } else if (call.method.equals("ignoreBatteryOptimization")) {
            PermissionGuide.ignoreBatteryOptimization(activity);
        } else if (call.method.equals("getBrand")) {
            result.success(PermissionGuide.getBrand());

        } else if (call.method.equals("isSupportPermissionGuide")) {
            result.success(PermissionGuide.isSupported());

        } else if (call.method.equals("executePermissionGoto")) { //跳转到指定的管理页面
            // permissionName is read from the call's argument map and handed unchanged to
            // PermissionGuide.
            String permissionName = call.argument("permissionName");
            PermissionGuide.gotoPermission(activity,permissionName);
        } else if (call.method.equals("updateBadgeCount")) { //更新角标数量

            // The count arrives as a string and is parsed with Integer.valueOf, so a missing or
            // non-numeric value throws NumberFormatException out of this handler.
            String count = call.argument("count");
            BadgeHelper.applyCount(activity, Integer.valueOf(count));

        } else if (call.method.equals("removeBadge")) { //移除角标

            BadgeHelper.removeCount(activity);

        } else if (call.method.equals("isAppBadgeSupported")) { //是否支持角标
            result.success(BadgeHelper.isSupported(activity));

        } else if (call.method.equals("logD")) { //loggerd
            Logger.logD(call);
        } else if (call.method.equals("logI")) { //loggerI
            Logger.logI(call);
        } else if (call.method.equals("logE")) { //loggerE
            Logger.logE(call);
        } else {
            result.notImplemented();
        }
    }


    /**
     * Returns whether the app may draw over other apps, choosing the check by API level. Below M
     * it makes a reflective app-op query. From M up to N it uses only Settings.canDrawOverlays. On
     * O and later it accepts canDrawOverlays or an app-op mode of MODE_ALLOWED or MODE_IGNORED.
     */
    public static boolean hasOverlayPermission(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // Reflection reads Context.APP_OPS_SERVICE and AppOpsManager.MODE_ALLOWED at run
                // time. Because the fields are static, field.get ignores the object passed to it.
                final Class clazz = Class.forName("android.content.Context");
                final Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                final Object object = field.get(clazz);
                if (object instanceof String) {
                    final String APP_OPS_SERVICE_VALUE = (String) object;
                    final Method method =
                        clazz.getMethod("getSystemService", String.class);
                    final Object appOpsManager = method.invoke(context, APP_OPS_SERVICE_VALUE);
                    final Class appOpsManagerClass =
                        Class.forName("android.app.AppOpsManager");
                    final Field fieldChild =
                        appOpsManagerClass.getDeclaredField("MODE_ALLOWED");
                    fieldChild.setAccessible(true);
                    final int allowed = fieldChild.getInt(appOpsManagerClass);
                    final Method checkOp =
                        appOpsManagerClass.getMethod("checkOp", int.class, int.class, String.class);
                    final int int_OP_SYSTEM_ALERT_WINDOW = 24;
                    // checkOp is invoked with the calling uid from Binder and the app's own
                    // package. Permission counts as granted only when the returned mode equals the
                    // reflected MODE_ALLOWED.
                    final int res = (int) checkOp.invoke(appOpsManager, int_OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
                    return res == allowed;
                }
            } catch (Exception e) {
                // Any reflection failure, such as a missing field or method, is reported as no
                // permission.
                return false;
            }
            // Reached when APP_OPS_SERVICE does not hold a String.
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsMgr == null) {
                    return false;
                }
                final int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
                return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
            } else {
                return Settings.canDrawOverlays(context);
            }
        }
    }

    public void restartMainActivity(Activity activity) {
        // Finishes the given activity, then starts MainActivity from it with no extra intent
        // flags.
        activity.finish();
        Intent mStartActivity = new Intent(activity, MainActivity.class);
        //拉起后锁屏可见属性 重置
        mStartActivity.putExtra(EXTRA_SHOW_WHEN_LOCKED, false);
        activity.startActivity(mStartActivity);
    }
}
