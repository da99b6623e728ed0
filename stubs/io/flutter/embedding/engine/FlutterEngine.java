// Stand-in for the Flutter engine (not served by the registries here): it holds the DartExecutor
// through which channels reach the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored; Flutter's engine starts its native engine with it.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
