/*
 * Static pass-throughs to ShortcutBadger that set, clear or probe the app icon's badge count. Each
 * returns the library's boolean result unchanged, so a caller learns whether the launcher took the
 * change.
 */
package badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/** The app icon's badge, through the launcher's own badge API. */
public class BadgeHelper {
    public static boolean applyCount(Context context, int count) {
        return ShortcutBadger.applyCount(context, count);
    }

    public static boolean removeCount(Context context) {
        return ShortcutBadger.removeCount(context);
    }

    public static boolean isSupported(Context context) {
        return ShortcutBadger.isBadgeCounterSupported(context);
    }
}
