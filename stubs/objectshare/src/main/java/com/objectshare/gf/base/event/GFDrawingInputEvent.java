// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

import com.objectshare.gf.base.GFDrawingManager;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.EventObject;

/** A mouse or key event of a drawing canvas, seen through its manager; tools mark it handled. */
public abstract class GFDrawingInputEvent extends EventObject {
    protected final InputEvent inputEvent;
    protected boolean handled;

    protected GFDrawingInputEvent(GFDrawingManager manager, InputEvent inputEvent) {
        super(manager);
        this.inputEvent = inputEvent;
    }

    public GFDrawingManager getManager() {
        return (GFDrawingManager) getSource();
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public int getID() {
        return inputEvent.getID();
    }

    public long getWhen() {
        return inputEvent.getWhen();
    }

    @SuppressWarnings("deprecation")
    public int getModifiers() {
        return inputEvent.getModifiers();
    }

    public int getModifiersEx() {
        return inputEvent.getModifiersEx();
    }

    public Component getComponent() {
        return inputEvent.getComponent();
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
