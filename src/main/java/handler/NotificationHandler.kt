/*
 * A contract for a notification that a MethodCall redraws and that can later be cancelled.
 */
package handler

import android.content.Context
import io.flutter.plugin.common.MethodCall

interface NotificationHandler {
  fun updateNotification(context: Context?, call: MethodCall, repeatCancel: Boolean)

  fun cancelNotification()
}
