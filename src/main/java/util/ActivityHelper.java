/*
 * Static helpers over ActivityManager that tell whether the app's own process is in the foreground
 * and that bring its activity or task forward.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ActivityHelper {
    /** True unless the app's own process runs in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. Both that case and a list without this package
        // fall through to the final true, so an unknown state counts as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts as foreground. A cached or merely visible
                    // process returns true, as HimPluginTest checks with IMPORTANCE_CACHED.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static void launchActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void moveToFront(Activity activity, boolean withHome) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // MOVE_TASK_WITH_HOME puts the home screen beneath the task, so backing out of it lands on
        // home. withHome false passes no flags.
        manager.moveTaskToFront(activity.getTaskId(), withHome ? ActivityManager.MOVE_TASK_WITH_HOME : 0);
    }
}
