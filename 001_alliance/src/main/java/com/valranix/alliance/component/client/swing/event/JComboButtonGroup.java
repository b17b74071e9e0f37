/*
 * Couples two buttons so that the pointer entering or leaving either one gives both of them the
 * same mouse event, as if they were a single control. The constructor attaches one shared listener
 * to both buttons. When the pointer enters or leaves a button, the listener builds a copy of the
 * event addressed to the other button and dispatches it there. mouseOverButton records which
 * button the pointer really entered, which stops the forwarded events from being sent back.
 */
package com.valranix.alliance.component.client.swing.event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

public class JComboButtonGroup
{
    final AbstractButton button1;
    final AbstractButton button2;
    /**
     * Null while the pointer is over neither button; set by the first entry and cleared by the
     * matching exit.
     */
    AbstractButton mouseOverButton;

    final MouseListener mouseListener = new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) { 
                // The forwarded entry reaches this same listener on the other button, finds this
                // field already set, and stops there.
                if (mouseOverButton == null) {
                    mouseOverButton = (AbstractButton)evt.getSource();
                    
                    AbstractButton otherButton = (mouseOverButton == button1
                                                  ? button2 : button1);
                    // The copy keeps the original's type, time, modifiers, click count, popup flag
                    // and button, with a position taken from the other button's bounds.
                    MouseEvent     otherEvt    = new MouseEvent(otherButton, evt.getID(), evt.getWhen(),
                                                                evt.getModifiers() | evt.getModifiersEx(),
                                                                otherButton.getX()+1, otherButton.getY(),
                                                                evt.getClickCount(), evt.isPopupTrigger(),
                                                                evt.getButton());
                    
                    otherButton.dispatchEvent(otherEvt);
                }
            }            
            public void mouseExited(MouseEvent evt) { 
                AbstractButton evtButton = (AbstractButton)evt.getSource();

                if (evtButton == mouseOverButton) {
                    // Cleared before dispatch, so the forwarded exit, whose source is the other
                    // button, does not match and is not sent back.
                    mouseOverButton = null;

                    AbstractButton otherButton = (evtButton == button1
                                                  ? button2 : button1);
                    MouseEvent     otherEvt    = new MouseEvent(otherButton, evt.getID(), evt.getWhen(),
                                                                evt.getModifiers() | evt.getModifiersEx(),
                                                                otherButton.getX()-1, otherButton.getY(),
                                                                evt.getClickCount(), evt.isPopupTrigger(),
                                                                evt.getButton());
                    
                    otherButton.dispatchEvent(otherEvt);
                }
            }
        };
    

    public JComboButtonGroup(AbstractButton button1, AbstractButton button2) {
        this.button1 = button1;
        button1.addMouseListener(mouseListener);

        this.button2 = button2;
        button2.addMouseListener(mouseListener);
    }
}
