/*
 * Maps BorderLayout constraint strings to placed components and back. Both getLayoutComponent and
 * getLayoutConstraints go through getConstraintComponent. That method turns a slot name such as
 * "north" into the matching BorderLayout constant and passes it to the superclass lookup, so
 * neither direction reads BorderLayout's fields directly.
 */
package com.valranix.alliance.component.client.awt;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * A BorderLayout that finds placed components by the names of BorderLayout's private fields.
 */
public class AllianceBorderLayout extends BorderLayout {

    public AllianceBorderLayout() {
    	super();
    }

    public AllianceBorderLayout(int hgap, int vgap) {
    	super(hgap, vgap);
	}
	
	// Returns the component in the slot that the named private field of BorderLayout holds.
	protected Component getConstraintComponent(String name) {
		
        // Java 17 closes BorderLayout's private fields to reflection: its public lookup gives the same slot
        int i = java.util.Arrays.asList("center", "north", "south", "east", "west", "firstLine", "lastLine", "firstItem", "lastItem").indexOf(name);
        // The name list and the constant array are in the same order, so the index carries over:
        // "north" is index 1 and selects NORTH. An unknown name gives index -1, and the array
        // access then throws. The call goes to super, so it does not recurse into the override
        // below.
        return super.getLayoutComponent(new String[] {CENTER, NORTH, SOUTH, EAST, WEST, BEFORE_FIRST_LINE, AFTER_LAST_LINE, BEFORE_LINE_BEGINS, AFTER_LINE_ENDS}[i]);
	}
	
	public Component getLayoutComponent(Object constraints) {
		
        // A null constraint is treated as CENTER, so getLayoutComponent(null) returns the center
        // component.
        if (constraints == null) {
            constraints = BorderLayout.CENTER;
        }

        Component comp;
        if (BorderLayout.CENTER.equals(constraints)) {
            comp = getConstraintComponent("center");
        } else if (BorderLayout.NORTH.equals(constraints)) {
            comp = getConstraintComponent("north");
        } else if (BorderLayout.SOUTH.equals(constraints)) {
            comp = getConstraintComponent("south");
        } else if (BorderLayout.EAST.equals(constraints)) {
            comp = getConstraintComponent("east");
        } else if (BorderLayout.WEST.equals(constraints)) {
            comp = getConstraintComponent("west");
        } else if (BorderLayout.BEFORE_FIRST_LINE.equals(constraints)) {
            comp = getConstraintComponent("firstLine");
        } else if (BorderLayout.AFTER_LAST_LINE.equals(constraints)) {
            comp = getConstraintComponent("lastLine");
        } else if (BorderLayout.BEFORE_LINE_BEGINS.equals(constraints)) {
            comp = getConstraintComponent("firstItem");
        } else if (BorderLayout.AFTER_LINE_ENDS.equals(constraints)) {
            comp = getConstraintComponent("lastItem");
        } else {
            // Any value that is not one of the nine BorderLayout constants is rejected rather than
            // returning null.
            throw new IllegalArgumentException("unknown constraints: " + constraints);
        }
        
        return comp;
	}

    public Object getLayoutConstraints(Component comp) {

        Object position = null;

        // All nine slots are read while holding the component's tree lock, the lock AWT layout
        // code synchronizes on. A null comp throws here.
        synchronized (comp.getTreeLock()) {
            // The slots are tested by identity in a fixed order, and the first slot holding comp
            // decides the result.
            if (comp == getConstraintComponent("center")) {
                position = BorderLayout.CENTER;
            } else if (comp == getConstraintComponent("north")) {
                position = BorderLayout.NORTH;
            } else if (comp == getConstraintComponent("south")) {
                position = BorderLayout.SOUTH;
            } else if (comp == getConstraintComponent("east")) {
                position = BorderLayout.EAST;
            } else if (comp == getConstraintComponent("west")) {
                position = BorderLayout.WEST;
            } else if (comp == getConstraintComponent("firstLine")) {
                position = BorderLayout.BEFORE_FIRST_LINE;
            } else if (comp == getConstraintComponent("lastLine")) {
                position = BorderLayout.AFTER_LAST_LINE;
            } else if (comp == getConstraintComponent("firstItem")) {
                position = BorderLayout.BEFORE_LINE_BEGINS;
            } else if (comp == getConstraintComponent("lastItem")) {
                position = BorderLayout.AFTER_LINE_ENDS;
            }
        }
        
        // Stays null when comp occupies none of the nine slots.
        return position;
    }
}
