/*
 * Reads the flavor name that the build wrote into BuildConfig.
 */
package util;

import app.channel.BuildConfig;

public class ServerEnv {
    /** The server environment this build talks to: its flavor. */
    public static String getType() {
        return BuildConfig.FLAVOR;
    }
}
