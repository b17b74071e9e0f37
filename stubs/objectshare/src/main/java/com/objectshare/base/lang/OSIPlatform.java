// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.base.lang;

/** Which operating system this runs on. */
public class OSIPlatform {
    private static final String OS = System.getProperty("os.name", "");

    public static boolean isWindows() {
        return OS.startsWith("Windows");
    }

    public static boolean isMacintosh() {
        return OS.startsWith("Mac");
    }
}
