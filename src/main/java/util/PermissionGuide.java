/*
 * Static helpers that send the user to system settings pages. The brand check decides whether the
 * guide is offered at all, gotoPermission maps a permission name to a settings intent, and the
 * battery request is made only while the app is still optimized. Every page is started from the
 * given Activity.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Leads the user to the settings page where a permission is granted. */
public class PermissionGuide {
    /** The brands whose settings the guide has pages for. */
    private static final List<String> BRANDS =
            Arrays.asList("huawei", "honor", "xiaomi", "redmi", "oppo", "vivo", "meizu", "samsung");

    public static String getBrand() {
        return Build.BRAND;
    }

    public static boolean isSupported() {
        // Build.BRAND is lowercased with Locale.ROOT, so a mixed-case brand matches the lowercase
        // list whatever the device locale. In HimPluginTest, the brand "Xiaomi" gives true; an
        // unlisted brand gives false.
        return BRANDS.contains(getBrand().toLowerCase(Locale.ROOT));
    }

    /** Opens the page for permissionName; a name without a page opens the app's details. */
    public static void gotoPermission(Activity activity, String permissionName) {
        String packageName = activity.getPackageName();
        // The overlay and app-details pages take this package: URI. The notification page takes
        // the package as EXTRA_APP_PACKAGE instead.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent;
        if ("notification".equals(permissionName)) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else if ("floatWindow".equals(permissionName)) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
        } else if ("battery".equals(permissionName)) {
            // "battery" opens the general optimization list with no package.
            // ignoreBatteryOptimization, by contrast, asks about this app directly.
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }
        activity.startActivity(intent);
    }

    /** Asks the user to exempt the app from battery optimizations, unless it is already. */
    public static void ignoreBatteryOptimization(Activity activity) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Checked first so that an app already exempt gets no dialog. HimPluginTest expects no
        // activity start in that case.
        if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
