/*
 * Keeps a permanent foreground notification by binding to PermanentForegroundService through a
 * cached singleton. bindForegroundService starts the bind under the shared lock. The connection
 * callback then stores the binder on the singleton, refreshes the notification and marks it bound.
 * stopForegroundService acts only once bound, unbinding with the stored context and cancelling the
 * notification.
 */
package app.notify

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.rallevia.him.notification_player.service.PermanentForegroundService
import logging.Logger

class NightModeManage : BaseNotifyManage() {
  private var serviceConnection: ServiceConnection? = null
  private var context: Context? = null
  private var bound: Boolean = false
  var service: PermanentForegroundService.ForegroundBinder? = null

  fun getChannelId() = "him_permanent_foreground_channel"
  fun getNotificationId() = 252688567

  fun bindForegroundService(context: Context) {
    synchronized(lock) {
      // No bind is made if already bound or if the service already runs.
      if (!bound && !isServiceRunning(
          context, PermanentForegroundService::class.java
        )
      ) {
        serviceConnection = NightModeConnection(context)
        val intent = Intent(context, PermanentForegroundService::class.java)
        serviceConnection?.let {
          context.bindService(intent, it, Context.BIND_AUTO_CREATE)
        }
        // Kept for the unbindService call in stopForegroundService.
        this.context = context
      }
    }
  }

  fun stopForegroundService() {
    synchronized(lock) {
      Logger.log("NightModeManage", "stopServiceAndNotify 已经被调用")
      if (bound) {
        serviceConnection?.let { context?.unbindService(it) }
        service?.cancelNotification()
        // Resetting bound lets a later bindForegroundService bind again.
        bound = false
        serviceConnection = null
        Logger.log("NightModeManage", "弹窗已经被关闭")
      }
    }
  }

  companion object {

    fun getInstance(): NightModeManage {
      return BaseNotifyManage.getInstance(NightModeManage::class.java.name) as NightModeManage
    }
  }

  class NightModeConnection(var context: Context) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
      // This updates the cached singleton rather than the object that called bind, so both must be
      // the same instance from getInstance.
      val instance = getInstance()
      instance.service =
        iBinder as PermanentForegroundService.ForegroundBinder?
      instance.service?.updateNotification()
      instance.bound = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      Logger.error("onServiceDisconnected 已经被关闭")
    }
  }
}
