/*
 * Turns a notification-click intent into a "notifyclick" call on a Flutter method channel. The
 * push payload is taken from the intent and parsed as JSON. Its id, source, title, content and
 * extras are then forwarded after a short delay.
 */
package app.channel;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickHelper {
    public final static String PUSH_SDK_KEY = "";
    public final static String MSG_ID = "msg_id";
    public final static String N_TITLE = "n_title";
    public final static String N_CONTENT = "n_content";
    public final static String N_EXTRAS = "n_extras";


    /**
     * Must run on a thread with a Looper, because the no-argument Handler below binds to the
     * current thread's Looper.
     */
    public static void dispatchNotificationClick(final MethodChannel channel, Intent intent) {
        String pushData = null;
        JSONObject jsonObj;
        if (null != intent.getData()) {
            pushData = intent.getData().toString();
        }
        // The intent's data URI string takes priority. The JMessageExtra extra is used only when
        // there is no data.
        if (TextUtils.isEmpty(pushData) && null != intent.getExtras())
            pushData = intent.getExtras().getString("JMessageExtra");

        if (TextUtils.isEmpty(pushData)) return;
        try {
            // Missing string keys come back from optString as empty strings. Malformed JSON throws
            // and is swallowed by the catch, so no event is sent.
            jsonObj = new JSONObject(pushData);
            String msgId = jsonObj.optString(MSG_ID);
            // The int is narrowed to a byte and later sent to Flutter as its decimal string.
            final byte pushSDK = (byte) jsonObj.optInt(PUSH_SDK_KEY);
            final String title = jsonObj.optString(N_TITLE);
            final String content = jsonObj.optString(N_CONTENT);
            final String extras = jsonObj.optString(N_EXTRAS);
            // 延迟后把通知点击事件发给 Flutter 侧
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put("msgId", msgId);
                    map.put("whichPushSDK", pushSDK + "");
                    map.put("title", title);
                    map.put("content", content);
                    map.put("extras", extras);
                    channel.invokeMethod("notifyclick", map);
                }
            }, 100);

        } catch (JSONException e) {

        }
    }
}
