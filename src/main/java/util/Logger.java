/*
 * Each level reads the same two string arguments from the call and writes one log line.
 * HimPluginTest checks that all three levels arrive, in order, under the caller's tag.
 */
package util;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;

/** Writes the call's "tag" and "msg" arguments to the log at the call's level. */
public class Logger {
    public static void logD(MethodCall call) {
        Log.d(call.argument("tag"), call.argument("msg"));
    }

    public static void logI(MethodCall call) {
        Log.i(call.argument("tag"), call.argument("msg"));
    }

    public static void logE(MethodCall call) {
        Log.e(call.argument("tag"), call.argument("msg"));
    }
}
