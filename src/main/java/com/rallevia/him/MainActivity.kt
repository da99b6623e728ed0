/*
 * The Flutter host activity wires up two channels when its engine is configured: HimPlugin on the
 * engine's messenger, and the notification-player channel. Player-channel calls go to the
 * PlayerManage and NightModeManage singletons. Both the launch intent and each new intent go to
 * NotificationClickHelper with HimPlugin's channel, so a tapped notification reaches Dart whether
 * or not the activity already existed.
 */
package com.rallevia.him

import android.app.KeyguardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.channel.HimPlugin
import app.channel.NotificationClickHelper
import app.notify.NightModeManage
import app.notify.PlayerManage
import channel.ChannelHolder
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
  private lateinit var himPlugin: HimPlugin

  override fun onCreate(savedInstanceState: Bundle?) {
    // super.onCreate must come first. FlutterActivity configures its engine there, which runs
    // configureFlutterEngine and sets himPlugin; reading the lateinit field earlier would throw.
    super.onCreate(savedInstanceState)
    // setShowWhenLocked exists only from API 27. Only an intent carrying the extra changes the
    // flag, so an intent without it leaves the window as it was.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && intent.hasExtra(HimPlugin.EXTRA_SHOW_WHEN_LOCKED)) {
      setShowWhenLocked(intent.getBooleanExtra(HimPlugin.EXTRA_SHOW_WHEN_LOCKED, false))
    }
    NotificationClickHelper.dispatchNotificationClick(himPlugin.getChannel(), intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    NotificationClickHelper.dispatchNotificationClick(himPlugin.getChannel(), intent)
  }

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor.binaryMessenger
    himPlugin = HimPlugin(this, messenger)
    ChannelHolder.channel = MethodChannel(messenger, PLAYER_CHANNEL)
    // Handled methods fall through to success(null). An unknown method answers notImplemented and
    // returns early, so success is never sent as a second reply.
    ChannelHolder.channel.setMethodCallHandler { call, result ->
      when (call.method) {
        "startPlayer" -> PlayerManage.getInstance().startPlayer(applicationContext, call)
        "stopPlayer" -> PlayerManage.getInstance().stopPlayer()
        "bindForegroundService" -> NightModeManage.getInstance().bindForegroundService(applicationContext)
        "stopForegroundService" -> NightModeManage.getInstance().stopForegroundService()
        else -> {
          result.notImplemented()
          return@setMethodCallHandler
        }
      }
      result.success(null)
    }
  }

  fun isScreenLocked(): Boolean =
    (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked

  companion object {
    const val PLAYER_CHANNEL = "notification_player"
  }
}
