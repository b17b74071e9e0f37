// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

import com.objectshare.gf.base.GFDrawingManager;
import java.awt.event.KeyEvent;

public class GFDrawingKeyEvent extends GFDrawingInputEvent {
    public GFDrawingKeyEvent(GFDrawingManager manager, KeyEvent keyEvent) {
        super(manager, keyEvent);
    }

    public KeyEvent getKeyEvent() {
        return (KeyEvent) inputEvent;
    }

    public int getKeyCode() {
        return getKeyEvent().getKeyCode();
    }

    public char getKeyChar() {
        return getKeyEvent().getKeyChar();
    }
}
