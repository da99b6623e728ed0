/*
 * Runs for each broadcast the receiver gets and passes the action string to the PlayerManage
 * singleton. Only the audio-becoming-noisy action is swapped for the play-mode action before
 * dispatch; a null intent passes a null action.
 */
package com.rallevia.him.notification_player.broadcast_receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.notify.PlayerManage

/**
 * Hands the notification's button actions to PlayerManage. Headphones unplugged pause the player,
 * as the play-mode action does.
 */
class HimAudioNotifyReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    val manage = PlayerManage.getInstance()
    val action = intent?.action
    manage.dispatchAction(
      if (action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) manage.getActionChangePlayMode() else action
    )
  }
}
