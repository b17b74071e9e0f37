// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.base.draw.OSIGraphicsDisplaySystem;
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.JPanel;

/**
 * A Swing panel that shows the drawing of its manager and hands its mouse and key events to the
 * manager's tool. Components of host objects are laid out on it by the objects themselves.
 */
public class GFDrawingCanvas extends JPanel {
    protected final GFDrawingManager manager;
    protected OSIGraphicsDisplaySystem displaySystem = new OSIGraphicsDisplaySystem();

    public GFDrawingCanvas() {
        super(null);
        setBackground(java.awt.Color.white);
        setFocusable(true);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        manager = new GFDrawingManager(this);
    }

    public GFDrawingManager getManager() {
        return manager;
    }

    public OSIGraphicsDisplaySystem getDisplaySystem() {
        return displaySystem;
    }

    public void setDisplaySystem(OSIGraphicsDisplaySystem aDisplaySystem) {
        displaySystem = aDisplaySystem;
        repaint();
    }

    public boolean isDoubleBufferingInEffect() {
        return isDoubleBuffered();
    }

    /** Marks the whole canvas damaged, so the next repaint redraws all of it. */
    public void damageAllContents() {
        javax.swing.RepaintManager.currentManager(this).markCompletelyDirty(this);
    }

    public void setPreferredSize(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        manager.display(g);
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        manager.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        manager.processMouseEvent(e);
    }

    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        manager.processKeyEvent(e);
    }
}
