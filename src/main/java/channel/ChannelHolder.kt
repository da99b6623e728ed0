/*
 * A process-wide slot for the player MethodChannel. Reading it before MainActivity assigns it
 * throws, because it is lateinit.
 */
package channel

import io.flutter.plugin.common.MethodChannel

/**
 * The notification player's channel, set by MainActivity when its engine is configured.
 */
object ChannelHolder {
  lateinit var channel: MethodChannel
}
