// Stand-in for the Flutter engine's messenger (not served by the registries here): it carries a
// channel's calls between native code and the Dart side, without a codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native code's handler for the calls Dart sends on this channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call native code sends to Dart on this channel. */
    void send(String channel, MethodCall call);
}
