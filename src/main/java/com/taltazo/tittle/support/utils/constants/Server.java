/*
 * host() returns the tittle.server.host system property, or the built-in host when it is unset.
 * Paths start with api/v1/.
 */
package com.taltazo.tittle.support.utils.constants;

public class Server {
    private static final String SERVER_URL = "app.glowserver.example";
    private static final String PATH_PREFIX = "api/v1/";
    public static final int GROUP_DEFAULT_EMOJI = 0;
    public static final int GROUP_MOOD = 1;

    public static String host() {
        return System.getProperty("tittle.server.host", SERVER_URL);
    }

    public static String emojiGroup() {
        return PATH_PREFIX + "groups";
    }
}
