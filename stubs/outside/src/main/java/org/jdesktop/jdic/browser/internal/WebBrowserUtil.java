// Stand-in for JDIC's embedded browser (internal helpers): the switch for debug messages.
package org.jdesktop.jdic.browser.internal;

public class WebBrowserUtil {
    private static boolean debug;

    public static void enableDebugMessages(boolean enabled) {
        debug = enabled;
    }

    public static void trace(String message) {
        if (debug)
            System.err.println("*** JDIC: " + message);
    }
}
