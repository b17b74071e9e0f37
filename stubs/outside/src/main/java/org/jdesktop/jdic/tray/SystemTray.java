// Replacement for JDIC's system tray, over java.awt.SystemTray.
package org.jdesktop.jdic.tray;

import java.awt.AWTException;

public class SystemTray {
    private static final SystemTray defaultTray = new SystemTray();

    private SystemTray() {
    }

    public static SystemTray getDefaultSystemTray() {
        return defaultTray;
    }

    /** Throws UnsupportedOperationException where the desktop has no tray. */
    public void addTrayIcon(TrayIcon icon) {
        try {
            java.awt.SystemTray.getSystemTray().add(icon.awtIcon);
        } catch (AWTException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void removeTrayIcon(TrayIcon icon) {
        java.awt.SystemTray.getSystemTray().remove(icon.awtIcon);
    }
}
