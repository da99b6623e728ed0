/*
 * Runs the app on one thread: the services are made bindable before the activity is built, so any
 * bind made during its setup already finds a binder. The activity's engine supplies the
 * DartExecutor that plays Dart. The call's reply is read at once, then the main looper runs for a
 * simulated second before the collected calls to Dart are printed.
 */
package com.rallevia.him;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.rallevia.him.notification_player.service.HimAudioService;
import com.rallevia.him.notification_player.service.PermanentForegroundService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, doing Android's and Dart's part: it launches MainActivity,
 * makes the app's services bindable, sends one call given as
 * -Dcall="channel method key=value ..." (true and false are booleans) and prints the reply and
 * every call native code sent to Dart. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        makeServicesBindable();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] words = System.getProperty("call", "HimPlugin getAppVersionName").trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 2; i < words.length; i++) {
            // The limit of 2 keeps later '=' in the value, so "url=a=b" gives key url and value
            // "a=b". A word with no '=' maps to an empty string, only exact true or false become
            // Booleans (numbers stay strings), and a repeated key keeps its last value.
            String[] pair = words[i].split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            arguments.put(pair[0], value.equals("true") || value.equals("false") ? Boolean.valueOf(value) : value);
        }
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // The reply is turned into text right away, so a handler that replies only from posted
        // work shows "no reply" here.
        System.out.println("reply: " + dart.invokeNative(words[0], new MethodCall(words[1], arguments)));
        // Runs the tasks posted to the main looper within a simulated second, so work queued by
        // the handler can send calls to Dart before the list is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dart.sent.forEach(sent -> System.out.println("sent to Dart on " + sent.getKey() + ": " + sent.getValue()));
    }

    /** As Android would, a bind reaches the binder of the service built for it. */
    public static void makeServicesBindable() {
        Application app = RuntimeEnvironment.getApplication();
        bindable(app, Robolectric.buildService(HimAudioService.class).create().get());
        bindable(app, Robolectric.buildService(PermanentForegroundService.class).create().get());
    }

    private static void bindable(Application app, Service service) {
        Intent intent = new Intent(app, service.getClass());
        // onBind runs once here, and its binder answers every bind whose intent names this
        // service's class; the service is created but never started.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }
}
