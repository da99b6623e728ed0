/*
 * Runs a foreground service that posts one notification with a custom small view, using the
 * channel, notification id and PendingIntent flags from NightModeManage. onCreate builds the
 * notification and starts the foreground. The bound ForegroundBinder can repost or cancel that
 * notification through the companion getters, which work only once startPlayerForeground has run.
 */
package com.rallevia.him.notification_player.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.notify.NightModeManage
import com.rallevia.him.MainActivity
import com.rallevia.him.R

class PermanentForegroundService : Service() {
    companion object {

        /**
         * Used only to build the notification; it has no getter, so the binder cannot change its
         * content.
         */
        private lateinit var mSmallRemoteView: RemoteViews

        private lateinit var mPlayerNotification: Notification
        fun getPlayerNotification(): Notification {
            return mPlayerNotification
        }
        private lateinit var mNotificationManager: NotificationManager
        fun getNotificationManager(): NotificationManager {
            return mNotificationManager
        }
    }
    override fun onBind(intent: Intent?): IBinder {
        return ForegroundBinder()
    }
    /**
     * Follows the same steps as HimAudioService's method, with NightModeManage's ids and no
     * expanded view.
     */
    fun startPlayerForeground() {
        mNotificationManager = (getSystemService(NOTIFICATION_SERVICE))as NotificationManager

        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NightModeManage.getInstance().getChannelId(),
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            channel.enableVibration(false)
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mNotificationManager.createNotificationChannel(channel)

            builder = NotificationCompat.Builder(this, NightModeManage.getInstance().getChannelId())
        } else {
            builder = NotificationCompat.Builder(this, NightModeManage.getInstance().getChannelId())
        }
        mSmallRemoteView = createSmallRemoteView()
        val intent = Intent(this, MainActivity::class.java)
        val pendIntent = PendingIntent.getActivity(this.applicationContext, 0, intent, NightModeManage.getInstance().getPendingIntentFlags())
        mPlayerNotification = builder
            .setSmallIcon(R.mipmap.ic_launcher)
                //禁止用户点击删除按钮删除不了
            .setAutoCancel(false)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory("android.mediaSession")
            .setCustomContentView(mSmallRemoteView)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendIntent)
            .build()
        // Starts the foreground under NightModeManage's notification id, the same id the binder
        // uses to notify and cancel.
        startForeground(NightModeManage.getInstance().getNotificationId(), mPlayerNotification)

    }
    private fun createSmallRemoteView(): RemoteViews {
        var remoteView: RemoteViews
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            remoteView = RemoteViews(packageName, R.layout.view_small_notify_permanent_foreground_android12)
        } else {
            remoteView = RemoteViews(packageName, R.layout.view_small_notify_permanent_foreground)
        }
        return remoteView
    }

    /**
     * No receiver is registered here, so onDestroy has nothing to unregister.
     */
    override fun onCreate() {
        super.onCreate()
        startPlayerForeground()
    }
    /**
     * Below API 24 the notification is not removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
    }

    /**
     * Reaches the notification only through the companion getters, so its methods depend on the
     * service having run onCreate.
     */
    class ForegroundBinder : Binder() {

        /**
         * 取消通知
         */
        fun cancelNotification() {
            getNotificationManager().cancel(NightModeManage.getInstance().getNotificationId())
        }

        /**
         * Posts the stored Notification unchanged under the same id, which shows it again after
         * cancelNotification or refreshes it.
         */
        fun updateNotification() {
            getNotificationManager().notify(
                NightModeManage.getInstance().getNotificationId(),
                getPlayerNotification()
            )
        }
    }
}
