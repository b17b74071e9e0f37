// Replacement for JDIC's tray icon, over java.awt.TrayIcon; the Swing popup menu opens on the popup trigger.
package org.jdesktop.jdic.tray;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class TrayIcon {
    final java.awt.TrayIcon awtIcon;

    public TrayIcon(ImageIcon icon, String caption, final JPopupMenu menu) {
        awtIcon = new java.awt.TrayIcon(icon.getImage(), caption);
        if (menu != null) {
            awtIcon.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    show(e);
                }

                public void mouseReleased(MouseEvent e) {
                    show(e);
                }

                private void show(MouseEvent e) {
                    // Press or release may be the popup trigger; tray event coordinates are
                    // screen-relative, so the menu opens at the pointer.
                    if (e.isPopupTrigger()) {
                        menu.setLocation(e.getX(), e.getY());
                        menu.setInvoker(menu);
                        menu.setVisible(true);
                    }
                }
            });
        }
    }

    public void setIconAutoSize(boolean autoSize) {
        awtIcon.setImageAutoSize(autoSize);
    }

    public void addActionListener(ActionListener listener) {
        awtIcon.addActionListener(listener);
    }
}
