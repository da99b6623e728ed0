// Stand-in for Flutter's FlutterActivity (not served by the registries here): an Activity whose
// onCreate makes its engine and configures it through configureFlutterEngine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty here; Flutter's FlutterActivity registers the generated plugins in this method.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
