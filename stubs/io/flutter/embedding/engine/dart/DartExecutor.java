// Stand-in for the Flutter engine's DartExecutor (not served by the registries here). It plays the
// Dart side: invokeNative delivers a call to the handler set on a channel and returns its reply,
// and sent collects every call native code sent to Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Each call native code sent, with its channel's name. */
    public final List<Map.Entry<String, MethodCall>> sent = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        // The call is kept as it is; Flutter's engine encodes it with the channel's codec, which
        // rejects unsupported argument types.
        sent.add(new AbstractMap.SimpleEntry<>(channel, call));
    }

    public Reply invokeNative(String channel, MethodCall call) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
        return reply;
    }

    /** What Dart received for one call; like the engine, it refuses a second reply. */
    public static final class Reply implements MethodChannel.Result {
        public boolean replied;
        public boolean notImplemented;
        public Object value;

        private void reply() {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
        }

        @Override
        public void success(Object result) {
            reply();
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            reply();
            // errorDetails is dropped here; Flutter passes it to Dart along with the code and
            // message.
            value = "error " + errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            reply();
            notImplemented = true;
        }

        @Override
        public String toString() {
            return !replied ? "no reply" : notImplemented ? "notImplemented" : "success " + value;
        }
    }
}
