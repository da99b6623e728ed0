/*
 * Robolectric tests that call the notification-player channel as Dart would. They read back the
 * posted notifications with their RemoteViews applied to real views, the service bindings, and the
 * messages sent to Dart. The player and night-mode managers are singletons kept across tests, so
 * every test ends by stopping both. call() idles the main looper so that posted work finishes
 * before any assertion.
 */
package com.rallevia.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.notify.NightModeManage;
import app.notify.PlayerManage;

import com.rallevia.him.notification_player.service.HimAudioService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {
    /**
     * This is the same instance the channel handler reaches through PlayerManage.getInstance, so
     * its notification id and action strings match what gets posted.
     */
    private final PlayerManage player = PlayerManage.Companion.getInstance();
    private Application app;
    private NotificationManager notifications;
    private DartExecutor dart;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Start.makeServicesBindable();
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void stop() {
        // The managers are cached across tests: leave them unbound.
        call("stopPlayer", null);
        call("stopForegroundService", null);
    }

    private void call(String method, Map<String, Object> arguments) {
        dart.invokeNative(MainActivity.PLAYER_CHANNEL, new MethodCall(method, arguments));
        // Idling runs whatever the handler posted to the main looper, so the notification is in
        // place when call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * canPlay is left out when null, to check a call without that key. canPre true and canNext
     * false let the tests see that only enabled buttons get click handlers.
     */
    private static Map<String, Object> song(String title, boolean play, Boolean canPlay) {
        Map<String, Object> arguments = new HashMap<>(Map.of("title", title, "desc", "Artist", "play", play,
                "canPre", true, "canNext", false));
        if (canPlay != null) {
            arguments.put("canPlay", canPlay);
        }
        return arguments;
    }

    private View shown(RemoteViews views) {
        // Applying the RemoteViews inflates the layout the system would show, so its texts, images
        // and click handlers can be inspected.
        return views.apply(app, new FrameLayout(app));
    }

    private int playImage(View view) {
        ImageView play = view.findViewById(R.id.player_notify_play);
        // Reads which drawable resource the play button was created from, which tells the play,
        // pause and not-clickable images apart.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private String title(View view) {
        return ((TextView) view.findViewById(R.id.player_notify_title)).getText().toString();
    }

    @Test
    public void startPlayerPostsTheNotificationViews() {
        call("startPlayer", song("Song A", true, true));
        // The notification is posted under the player's id on the player channel. Both layouts
        // show the song, the pause image while playing, and click handlers only on enabled
        // buttons.
        Notification posted = shadowOf(notifications).getNotification(player.getNotificationId());
        assertEquals("him_player_channel", posted.getChannelId());
        for (View view : List.of(shown(posted.contentView), shown(posted.bigContentView))) {
            assertEquals("Song A", title(view));
            assertEquals("Artist", ((TextView) view.findViewById(R.id.player_notify_desc)).getText().toString());
            assertEquals(R.mipmap.player_notify_pause, playImage(view));
            assertTrue(view.findViewById(R.id.player_notify_pre).hasOnClickListeners());
            assertFalse(view.findViewById(R.id.player_notify_next).hasOnClickListeners());
        }
        // Only the expanded layout has a close button.
        assertTrue(shown(posted.bigContentView).findViewById(R.id.player_notify_close).hasOnClickListeners());
        assertNull(shown(posted.contentView).findViewById(R.id.player_notify_close));
    }

    @Test
    public void laterCallsUpdateAndAnIdenticalRepeatIsSkipped() {
        // The player service is reported as running, and the calls that follow update one
        // notification in place.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, HimAudioService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        call("startPlayer", song("Song A", true, true));
        call("startPlayer", song("Song B", false, true));
        Notification posted = shadowOf(notifications).getNotification(player.getNotificationId());
        assertEquals("Song B", title(shown(posted.contentView)));
        assertEquals(R.mipmap.player_notify_play, playImage(shown(posted.bigContentView)));

        // After a manual cancel, a call identical to the last one posts nothing. Repeats are
        // therefore skipped by comparing arguments, not by checking what is on screen.
        notifications.cancel(player.getNotificationId());
        call("startPlayer", song("Song B", false, true));
        assertNull(shadowOf(notifications).getNotification(player.getNotificationId()));

        // canPlay false shows the not-clickable image. A later call without canPlay keeps that
        // image while the title still changes.
        call("startPlayer", song("Song B", false, false));
        posted = shadowOf(notifications).getNotification(player.getNotificationId());
        assertEquals(R.mipmap.player_notify_not_click, playImage(shown(posted.contentView)));
        call("startPlayer", song("Song C", false, null));
        assertEquals(R.mipmap.player_notify_not_click, playImage(shown(posted.contentView)));
        assertEquals("Song C", title(shown(posted.contentView)));
    }

    @Test
    public void stopPlayerUnbindsAndCancelsThenStartBindsAgain() {
        call("startPlayer", song("Song A", true, true));
        call("stopPlayer", null);
        // stopPlayer unbinds the service and cancels the notification. Starting again binds and
        // posts anew, so a stopped manager stays reusable.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(shadowOf(notifications).getNotification(player.getNotificationId()));
        call("startPlayer", song("Song A", true, true));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNotNull(shadowOf(notifications).getNotification(player.getNotificationId()));
    }

    @Test
    public void notificationButtonsReachDart() {
        // Each row pairs a broadcast action with the Dart method it should produce, or with null
        // for none. The play-mode action reports pause mode and vice versa, and noisy audio
        // matches the play-mode action.
        String[][] actions = {
            {player.getActionChangePlayMode(), "notify_action_pause_mode"},
            {player.getActionChangePauseMode(), "notify_action_play_mode"},
            {player.getActionChangePreviousSong(), "notify_action_previous_mode"},
            {player.getActionChangeNextSong(), "notify_action_next_mode"},
            {player.getActionChangeCloseMode(), "notify_action_close_mode"},
            {AudioManager.ACTION_AUDIO_BECOMING_NOISY, "notify_action_pause_mode"},
            {"some.other.action", null},
        };
        for (String[] action : actions) {
            // Cleared per row, so each broadcast's messages are counted on their own.
            dart.sent.clear();
            app.sendBroadcast(new Intent(action[0]));
            shadowOf(Looper.getMainLooper()).idle();
            if (action[1] == null) {
                assertTrue(dart.sent.isEmpty());
            } else {
                assertEquals(1, dart.sent.size());
                assertEquals(MainActivity.PLAYER_CHANNEL, dart.sent.get(0).getKey());
                assertEquals(action[1], dart.sent.get(0).getValue().method);
            }
        }
    }

    @Test
    public void foregroundServiceNotificationIsPostedAndCancelled() {
        NightModeManage nightMode = NightModeManage.Companion.getInstance();
        // Binding posts a notification under the night-mode manager's id on the
        // permanent-foreground channel; stopping the service cancels it.
        call("bindForegroundService", null);
        Notification posted = shadowOf(notifications).getNotification(nightMode.getNotificationId());
        assertEquals("him_permanent_foreground_channel", posted.getChannelId());
        call("stopForegroundService", null);
        assertNull(shadowOf(notifications).getNotification(nightMode.getNotificationId()));
    }
}
