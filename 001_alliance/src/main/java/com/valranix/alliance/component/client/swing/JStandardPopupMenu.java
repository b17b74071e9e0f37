/*
 * Popup menu whose show method shifts the requested position left and up so the menu's right and
 * bottom edges stay inside the default toolkit's screen size, then calls the normal JPopupMenu
 * show.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class JStandardPopupMenu extends JPopupMenu {
    public JStandardPopupMenu() {
        super();
    }

    public JStandardPopupMenu(String label) {
        super(label);
    }

    public void show(Component invoker, int x, int y) {
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        Dimension pmSize=this.getSize();
        // Before the menu has been laid out its size can be zero, so the preferred size is used
        // for the overflow test.
        if(pmSize.width==0) {
            // If size is reported to be 0, determine from preferred size
            pmSize=this.getPreferredSize();
        }

        Point absp=new Point(x, y);
        // The overflow test needs screen coordinates; with a null invoker, x and y are taken as
        // already being in screen space.
        if(invoker!=null) SwingUtilities.convertPointToScreen(absp, invoker);
        int aleft=absp.x+pmSize.width;
        int abottom=absp.y+pmSize.height;
        if(aleft>screenSize.width) {
            // The shift is the same in screen and invoker coordinates. For example, with a screen
            // width of 1920 and a menu 200 wide at screen x 1800, the right edge is 2000, so x
            // moves left by 80. Top and left edges are not checked.
            x=x-(aleft-screenSize.width);
        }
        if(abottom>screenSize.height) {
            y=y-(abottom-screenSize.height);
        }
        super.show(invoker, x, y);
        this.repaint();
    }
}
