/*
 * Drives the audio player notification by binding to HimAudioService and relays notification
 * button actions to Flutter. If already bound, startPlayer refreshes the service's notification
 * with the incoming MethodCall. Otherwise it starts one bind, whose connection replays that call
 * once connected. The connection writes the binder and bound flag onto the cached singleton, and
 * stopPlayer unbinds and cancels the notification under the same lock.
 */
package app.notify

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.rallevia.him.notification_player.service.HimAudioService
import io.flutter.plugin.common.MethodCall
import channel.ChannelHolder
import logging.Logger

class PlayerManage : BaseNotifyManage() {
  private var serviceConnection: ServiceConnection? = null
  private var context: Context? = null
  private var bound: Boolean = false
  var service: HimAudioService.PlayerBinder? = null

  fun getChannelId() = "him_player_channel"
  fun getNotificationId() = -1696291996

  fun getActionChangePlayMode() = "him_action_change_play_mode"
  fun getActionChangePauseMode() = "him_action_change_pause_mode"
  fun getActionChangePreviousSong() = "him_action_change_previous_song"
  fun getActionChangeNextSong() = "him_action_change_next_song"
  fun getActionChangeCloseMode() = "him_action_change_close_mode"
  /**
   * Method names invoked on the Flutter side when a notification button is pressed.
   */
  val notifyActionPause = "notify_action_pause_mode"
  val notifyActionPlay = "notify_action_play_mode"
  val notifyActionPrevious = "notify_action_previous_mode"
  val notifyActionNext = "notify_action_next_mode"
  val notifyActionClose = "notify_action_close_mode"

  fun dispatchAction(action: String?) {
    // Unknown or null actions fall through with no effect. The play action sends notifyActionPause
    // and the pause action sends notifyActionPlay.
    when (action) {
      getActionChangePlayMode() -> {
        ChannelHolder.channel.invokeMethod(notifyActionPause, null)
      }

      getActionChangePauseMode() -> {
        ChannelHolder.channel.invokeMethod(notifyActionPlay, null)
      }

      getActionChangePreviousSong() -> {
        ChannelHolder.channel.invokeMethod(notifyActionPrevious, null)
      }

      getActionChangeNextSong() -> {
        ChannelHolder.channel.invokeMethod(notifyActionNext, null)
      }

      getActionChangeCloseMode() -> {
        ChannelHolder.channel.invokeMethod(notifyActionClose, null)
      }
    }
  }

  fun startPlayer(context: Context, call: MethodCall) {
    synchronized(lock) {
      //播放切歌 isServiceRunning说明服务在
      if (bound && isServiceRunning(context, HimAudioService::class.java)) {
        // The true flag marks an update to an already bound service, while the first update after
        // connecting passes false.
        service?.updateNotification(context, call, true)
      } else {
        // A non-null connection means a bind is pending or done, so further calls make no second
        // bind and their MethodCall is not applied.
        if (serviceConnection == null) {
          serviceConnection = PlayerServiceConnection(context, call)
          val intent = Intent(context, HimAudioService::class.java)
          serviceConnection?.let { context.bindService(intent, it, Context.BIND_AUTO_CREATE) }
          this.context = context
        }
      }
    }
  }

  fun stopPlayer() {
    synchronized(lock) {
      Logger.log("PlayerManage", "stopServiceAndNotify 已经被调用")
      // If the connection has not arrived yet, bound is false and nothing is unbound.
      if (bound) {
        serviceConnection?.let { context?.unbindService(it) }
        service?.cancelNotification()
        bound = false
        // Clearing it lets the next startPlayer bind anew.
        serviceConnection = null
        Logger.log("PlayerManage", "弹窗已经被关闭")
      }
    }
  }

  class PlayerServiceConnection(var context: Context, var call: MethodCall) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
      val instance = getInstance()
      instance.service = iBinder as HimAudioService.PlayerBinder?
      instance.service?.updateNotification(context, call, false)
      instance.bound = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      Logger.error("onServiceDisconnected 已经被关闭")
    }
  }

  companion object {
    fun getInstance(): PlayerManage {
      return BaseNotifyManage.getInstance(PlayerManage::class.java.name) as PlayerManage
    }
  }
}
