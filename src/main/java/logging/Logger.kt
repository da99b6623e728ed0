/*
 * Logcat helpers: debug lines take the caller's tag, while errors always use the fixed tag.
 */
package logging

import android.util.Log

object Logger {
  private const val TAG = "Him"

  @JvmStatic
  fun log(tag: String, msg: String) {
    Log.d(tag, msg)
  }

  @JvmStatic
  fun error(msg: String) {
    Log.e(TAG, msg)
  }
}
