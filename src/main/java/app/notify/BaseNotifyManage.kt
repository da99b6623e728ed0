/*
 * Base for the notification managers. It gives each instance a lock for the subclasses'
 * synchronized blocks, a running-service check and PendingIntent flags. A companion registry
 * creates one instance per class name by reflection and caches it, and subclasses fetch their
 * singleton by passing their full class name.
 */
package app.notify

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import logging.Logger

open class BaseNotifyManage {

  val lock: Any = Any()

  fun matchesAny(source: String, vararg targets: String?): Boolean =
    targets.any { it != null && it == source }

  fun isServiceRunning(
    context: Context,
    serviceClass: Class<*>
  ): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Integer.MAX_VALUE asks for the whole list of running services rather than a capped number.
    val services = manager.getRunningServices(Integer.MAX_VALUE)
    for (info in services) {
      if (serviceClass.name == info.service.className) {
        return true
      }
    }
    return false
  }

  companion object {
    private val managers = mutableMapOf<String, BaseNotifyManage>()

    init {
      managers[BaseNotifyManage::class.java.simpleName] =
        BaseNotifyManage()
    }

    // 按类名反射创建实例并缓存
    fun getInstance(typeName: String?): BaseNotifyManage {
      var keyName: String? = typeName
      if (keyName == null) {
        keyName = BaseNotifyManage::class.java.name
      }
      // Creation needs a public no-argument constructor, and a failure is only logged.
      if (managers[keyName] == null) {
        try {
          managers[keyName] =
            Class.forName(keyName).newInstance() as BaseNotifyManage
        } catch (e: Exception) {
          Logger.error("BaseNotifyManage  ----------Error happened.")
        }
      }
      // If creation failed, no entry exists and this cast throws.
      return managers[keyName] as BaseNotifyManage
    }
  }

  fun getPendingIntentFlags(): Int {
      // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
      } else {
        PendingIntent.FLAG_UPDATE_CURRENT
      }
    }
}
