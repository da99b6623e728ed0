/*
 * Runs a foreground service whose notification shows media controls through custom small and big
 * RemoteViews, kept in the companion object so the bound PlayerBinder can reach them. onCreate
 * builds and posts the notification, then registers HimAudioNotifyReceiver for the control
 * actions. A client binds and calls PlayerBinder.updateNotification with a MethodCall. That call
 * edits the shared views and reposts the same Notification under PlayerManage's notification id.
 * The companion fields are lateinit, so the binder's getters work only after startPlayerForeground
 * has run in onCreate.
 */
package com.rallevia.him.notification_player.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.annotation.NonNull
import androidx.core.app.NotificationCompat
import app.notify.PlayerManage
import com.rallevia.him.MainActivity
import com.rallevia.him.R
import com.rallevia.him.notification_player.broadcast_receiver.HimAudioNotifyReceiver
import io.flutter.plugin.common.MethodCall
import handler.NotificationHandler

class HimAudioService : Service() {
    /**
     * State shared between the service instance and its binder; the binder is a nested class with
     * no reference to the service, so it reaches the views, notification and manager only through
     * these getters.
     */
    companion object {

        /**
         * Assigned in startPlayerForeground; reading it earlier throws
         * UninitializedPropertyAccessException, as with every lateinit field here.
         */
        private lateinit var mSmallRemoteView: RemoteViews
        fun getSmallRemoteView(): RemoteViews {
            return mSmallRemoteView
        }

        /**
         * Set in registerNotifyReceiver and read in onDestroy to unregister the same instance.
         */
        private lateinit var mNotifyReceiver: BroadcastReceiver

        private lateinit var mBigRemoteView: RemoteViews
        fun getBigRemoteView(): RemoteViews {
            return mBigRemoteView
        }
        /**
         * Built once per startPlayerForeground; updateNotification never rebuilds it, it only
         * edits the RemoteViews it was built with and posts it again.
         */
        private lateinit var mPlayerNotification: Notification
        fun getPlayerNotification(): Notification {
            return mPlayerNotification
        }
        private lateinit var mNotificationManager: NotificationManager
        fun getNotificationManager(): NotificationManager {
            return mNotificationManager
        }
    }
    /**
     * Each bind returns a new PlayerBinder, so lastCall de-duplication state is per binder and not
     * shared across binds.
     */
    override fun onBind(intent: Intent?): IBinder {
        return PlayerBinder()
    }
    /**
     * Creates the channel, the two custom views and the notification, then promotes the service to
     * the foreground; must run before any binder method, since it fills every companion field but
     * the receiver.
     */
    fun startPlayerForeground() {
        mNotificationManager = (getSystemService(NOTIFICATION_SERVICE))as NotificationManager

        val builder: NotificationCompat.Builder
        // Channels exist only from API 26, so the channel is created here; both branches then make
        // the same builder with PlayerManage's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                PlayerManage.getInstance().getChannelId(),
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            channel.enableVibration(false)
            // Low importance with vibration off keeps updates silent, and setOnlyAlertOnce below
            // stops reposts from alerting again.
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mNotificationManager.createNotificationChannel(channel)

            builder = NotificationCompat.Builder(this, PlayerManage.getInstance().getChannelId())
        } else {
            builder = NotificationCompat.Builder(this, PlayerManage.getInstance().getChannelId())
        }

        // The views must exist before build() because the builder attaches them as the collapsed
        // and expanded content.
        mSmallRemoteView = createSmallRemoteView()
        mBigRemoteView= createBigRemoteView()
        val intent = Intent(this, MainActivity::class.java)
        // Tapping the notification body opens MainActivity; the flags come from PlayerManage.
        val pendIntent = PendingIntent.getActivity(this.applicationContext, 0, intent, PlayerManage.getInstance().getPendingIntentFlags())
        mPlayerNotification = builder
            .setSmallIcon(R.mipmap.ic_launcher)
                //禁止用户点击删除按钮删除不了
            .setAutoCancel(false)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory("android.mediaSession")
            .setCustomContentView(mSmallRemoteView)
            .setCustomBigContentView(mBigRemoteView)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendIntent)
            .build()
        // Posts the notification under PlayerManage's id; updateNotification and
        // cancelNotification use the same id to replace or remove it.
        startForeground(PlayerManage.getInstance().getNotificationId(), mPlayerNotification)

    }
    /**
     * From API 31 (S) a separate layout is used; both layouts must define the view ids that
     * updateNotification edits.
     */
    private fun createSmallRemoteView(): RemoteViews {
        var remoteView: RemoteViews
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            remoteView = RemoteViews(packageName, R.layout.view_small_notify_player_android12)
        } else {
            remoteView = RemoteViews(packageName, R.layout.view_small_notify_player)
        }
        return remoteView
    }

    /**
     * Same API 31 split as the small view; only this layout receives the close-button intent.
     */
    private fun createBigRemoteView(): RemoteViews {
        var remoteView: RemoteViews
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            remoteView = RemoteViews(packageName, R.layout.view_big_notify_player_android12)
        } else {
            remoteView = RemoteViews(packageName, R.layout.view_big_notify_player)
        }
        return remoteView
    }

    /**
     * Listens for the five PlayerManage actions that the notification buttons broadcast, plus
     * AUDIO_BECOMING_NOISY, so an audio output change reaches the same receiver.
     */
    fun registerNotifyReceiver() {
        mNotifyReceiver = HimAudioNotifyReceiver()
        val filter = IntentFilter()
        val manage = PlayerManage.getInstance()
        filter.addAction(manage.getActionChangePlayMode())
        filter.addAction(manage.getActionChangePauseMode())
        filter.addAction(manage.getActionChangePreviousSong())
        filter.addAction(manage.getActionChangeNextSong())
        filter.addAction(manage.getActionChangeCloseMode())
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        registerReceiver(mNotifyReceiver, filter)
    }
    /**
     * The order matters: the foreground notification and views are set up before the receiver
     * starts taking button broadcasts.
     */
    override fun onCreate() {
        super.onCreate()
        startPlayerForeground()
        registerNotifyReceiver()
    }
    /**
     * Below API 24 the notification is not removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(mNotifyReceiver)
    }

    /**
     * 音乐控制接口
     */
    class PlayerBinder : Binder(), NotificationHandler {
        /**
         * Holds the last distinct call seen by isSameCall; it starts null, so the first call is
         * never skipped.
         */
        private var lastCall: MethodCall? = null

        /**
         * 更新通知样式
         */
        override fun updateNotification(
            context: Context?,
            @NonNull call: MethodCall,
            repeatCancel: Boolean
        ) {
            // With repeatCancel, a call whose six arguments match the remembered one returns
            // before any view is touched or any notify is made.
            if (repeatCancel) {
                if (isSameCall(call)) {
                    return
                }
            }
            // A missing title or desc leaves the earlier text in place; a present but null value
            // is passed through as the text.
            if (call.hasArgument("title")) {
                val title = call.argument<String>("title")
                getSmallRemoteView().setTextViewText(R.id.player_notify_title, title)
                getBigRemoteView().setTextViewText(R.id.player_notify_title, title)
            }
            if (call.hasArgument("desc")) {
                val desc = call.argument<String>("desc")
                getSmallRemoteView().setTextViewText(R.id.player_notify_desc, desc)
                getBigRemoteView().setTextViewText(R.id.player_notify_desc, desc)
            }
            // A missing play counts as false; a play argument present with a null value throws on
            // the !! assertion.
            var play = false
            if (call.hasArgument("play")) {
                play = call.argument<Boolean>("play")!!
            }
            // Icon choice, for example: play=true gives the pause icon; play=false with
            // canPlay=true gives the play icon; play=false with canPlay false or missing gives the
            // not_click icon.
            if (play) {
                getSmallRemoteView().setImageViewResource(
                    R.id.player_notify_play,
                    R.mipmap.player_notify_pause
                )
                getBigRemoteView().setImageViewResource(
                    R.id.player_notify_play,
                    R.mipmap.player_notify_pause
                )
            } else {

                if (call.hasArgument("canPlay")) {
                    if (call.argument<Boolean>("canPlay")!!) {
                        getSmallRemoteView().setImageViewResource(
                            R.id.player_notify_play,
                            R.mipmap.player_notify_play
                        )
                        getBigRemoteView().setImageViewResource(
                            R.id.player_notify_play,
                            R.mipmap.player_notify_play
                        )
                    } else {
                        getSmallRemoteView().setImageViewResource(
                            R.id.player_notify_play,
                            R.mipmap.player_notify_not_click
                        )
                        getBigRemoteView().setImageViewResource(
                            R.id.player_notify_play,
                            R.mipmap.player_notify_not_click
                        )
                    }
                }else{
                    getSmallRemoteView().setImageViewResource(
                        R.id.player_notify_play,
                        R.mipmap.player_notify_not_click
                    )
                    getBigRemoteView().setImageViewResource(
                        R.id.player_notify_play,
                        R.mipmap.player_notify_not_click
                    )
                }
            }

            // Without canPlay the play button keeps its earlier click intent; canPlay=false clears
            // it; canPlay=true with a null context also leaves it unchanged.
            if (call.hasArgument("canPlay")) {
                if (call.argument<Boolean>("canPlay")!!) {
                    if (context != null) {
                        var actionIntent: Intent
                        // While playing, the button sends the play-mode action; otherwise it sends
                        // the pause-mode action.
                        if (play) {
                            actionIntent =
                                Intent(PlayerManage.getInstance().getActionChangePlayMode())
                        } else {
                            actionIntent =
                                Intent(PlayerManage.getInstance().getActionChangePauseMode())
                        }
                        // Every broadcast PendingIntent here uses request code 0; they stay
                        // separate because their intents carry different actions.
                        val pendIntentPlay = PendingIntent.getBroadcast(
                            context.applicationContext,
                            0,
                            actionIntent,
                            PlayerManage.getInstance().getPendingIntentFlags(),
                        )
                        getSmallRemoteView().setOnClickPendingIntent(
                            R.id.player_notify_play,
                            pendIntentPlay
                        )
                        getBigRemoteView().setOnClickPendingIntent(
                            R.id.player_notify_play,
                            pendIntentPlay
                        )
                    }
                }else{
                    getSmallRemoteView().setOnClickPendingIntent(
                        R.id.player_notify_play,
                        null
                    )
                    getBigRemoteView().setOnClickPendingIntent(
                        R.id.player_notify_play,
                        null
                    )
                }
            }

            // The previous button follows the same three-way rule as play: missing keeps its
            // handler, false clears it, true installs the previous-song broadcast.
            if (call.hasArgument("canPre")) {
                if (call.argument<Boolean>("canPre")!!) {
                    if (context != null) {
                        val pendIntentPre = PendingIntent.getBroadcast(
                            context.applicationContext,
                            0,
                            Intent(PlayerManage.getInstance().getActionChangePreviousSong()),
                            PlayerManage.getInstance().getPendingIntentFlags()
                        )
                        getSmallRemoteView().setOnClickPendingIntent(
                            R.id.player_notify_pre,
                            pendIntentPre
                        )
                        getBigRemoteView().setOnClickPendingIntent(
                            R.id.player_notify_pre,
                            pendIntentPre
                        )
                    }
                }else{
                    getSmallRemoteView().setOnClickPendingIntent(
                        R.id.player_notify_pre,
                        null
                    )
                    getBigRemoteView().setOnClickPendingIntent(
                        R.id.player_notify_pre,
                        null
                    )
                }
            }

            // The next button follows the same rule, using the next-song action.
            if (call.hasArgument("canNext")) {
                if (call.argument<Boolean>("canNext")!!) {
                        if (context != null) {
                            val pendIntentNext = PendingIntent.getBroadcast(
                                context.applicationContext,
                                0,
                                Intent(PlayerManage.getInstance().getActionChangeNextSong()),
                                PlayerManage.getInstance().getPendingIntentFlags()
                            )
                            getSmallRemoteView().setOnClickPendingIntent(
                                R.id.player_notify_next,
                                pendIntentNext
                            )
                            getBigRemoteView().setOnClickPendingIntent(
                                R.id.player_notify_next,
                                pendIntentNext
                            )
                        }
                }else{
                    getSmallRemoteView().setOnClickPendingIntent(
                        R.id.player_notify_next,
                        null
                    )
                    getBigRemoteView().setOnClickPendingIntent(
                        R.id.player_notify_next,
                        null
                    )
                }
            }

            // The close intent is set again on every call that has a context, and only on the big
            // view.
            if (context != null) {

                val pendIntentClose = PendingIntent.getBroadcast(
                    context.applicationContext,
                    0,
                    Intent(PlayerManage.getInstance().getActionChangeCloseMode()),
                    PlayerManage.getInstance().getPendingIntentFlags()
                )
                getBigRemoteView().setOnClickPendingIntent(
                    R.id.player_notify_close,
                    pendIntentClose
                )
            }
            // Reposts the same Notification under the same id, so the system replaces the shown
            // one with the edited views.
            getNotificationManager().notify(
                PlayerManage.getInstance().getNotificationId(),
                getPlayerNotification()
            )

        }

        /**
         * 取消通知
         */
        override fun cancelNotification() {
            // Removes the notification by PlayerManage's id.
            getNotificationManager().cancel(PlayerManage.getInstance().getNotificationId())
        }

        // True when all six arguments match the previous call; otherwise the call is remembered.
        fun isSameCall(call: MethodCall): Boolean {
            // Reads lastCall once into a local so the smart cast to non-null holds for the
            // comparison below.
            val last = lastCall
            if (last == null) {
                lastCall = call
                return false
            } else {
                // Each key matches if both calls have it with equal values, or neither has it;
                // present in only one call counts as a change, e.g. title "A" then "A" matches,
                // "A" then missing does not.
                var title = false
                if (call.hasArgument("title") && last.hasArgument("title")) {
                    title =
                        call.argument<String>("title").equals(last.argument<String>("title"))
                } else {
                    if (!call.hasArgument("title") && !last.hasArgument("title")) {
                        title = true
                    }
                }
                var desc = false
                if (call.hasArgument("desc") && last.hasArgument("desc")) {
                    desc = call.argument<String>("desc").equals(last.argument<String>("desc"))
                } else {
                    if (!call.hasArgument("desc") && !last.hasArgument("desc")) {
                        desc = true
                    }
                }
                var play = false
                if (call.hasArgument("play") && last.hasArgument("play")) {
                    // The boolean flags are compared as Any with ==, so two null values count as
                    // equal.
                    play = call.argument<Any>("play") == last.argument<Any>("play")
                } else {
                    if (!call.hasArgument("play") && !last.hasArgument("play")) {
                        play = true
                    }
                }
                var canPlay = false
                if (call.hasArgument("canPlay") && last.hasArgument("canPlay")) {
                    canPlay = call.argument<Any>("canPlay") == last.argument<Any>("canPlay")
                } else {
                    if (!call.hasArgument("canPlay") && !last.hasArgument("canPlay")) {
                        canPlay = true
                    }
                }
                var canPre = false
                if (call.hasArgument("canPre") && last.hasArgument("canPre")) {
                    canPre = call.argument<Any>("canPre") == last.argument<Any>("canPre")
                } else {
                    if (!call.hasArgument("canPre") && !last.hasArgument("canPre")) {
                        canPre = true
                    }
                }
                var canNext = false
                if (call.hasArgument("canNext") && last.hasArgument("canNext")) {
                    canNext = call.argument<Any>("canNext") == last.argument<Any>("canNext")
                } else {
                    if (!call.hasArgument("canNext") && !last.hasArgument("canNext")) {
                        canNext = true
                    }
                }
                // Tallies the six per-key results; all six must match for the call to be a repeat.
                var count: Int = 0
                if (title) {
                    count += 1
                }
                if (desc) {
                    count += 1
                }
                if (play) {
                    count += 1
                }
                if (canPlay) {
                    count += 1
                }
                if (canPre) {
                    count += 1
                }
                if (canNext) {
                    count += 1
                }

                // For example, if only desc changed the count is 5, so this call becomes lastCall
                // and false is returned; a true result keeps the older lastCall.
                if (count == 6) {
                    return true
                } else {
                    lastCall = call
                    return false
                }
            }
        }
    }
}
