/*
 * Shows the view, reference and resolved object OIDs of the hovered graphic object in a text
 * field, each prefixed "WS/", and blanks the field when no object is hovered.
 */
package com.valranix.alliance.component.client.gf.tool.event;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.service.object.OID;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.tool.event.GFHoverEvent;
import com.objectshare.gf.tool.event.GFHoverListener;

import javax.swing.JTextField;

/**
 * Hover listener that shows the OIDs of the hovered graphic object in a status bar.
 */
public class HoverAdapter implements GFHoverListener {
    JTextField statusBar;

    public HoverAdapter(JTextField aStatusBar) {
        this.statusBar = aStatusBar;
    }

    public void hoverChanged(GFHoverEvent aHoverEvent) {
        GFGO go = aHoverEvent.getGraphicObject();

        // Add a status for the hovered GO
        String msg = "";
        // Any exception from the adapter lookup or OID resolution is swallowed, which leaves msg
        // empty so the field is cleared instead of keeping the previous object's text.
        if (go != null) {
            try {
                ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(go);
                OID viewOID = ca.getObjectViewOID();
                OID refOID = ca.getObjectReferenceOID();
                OID objectOID = refOID.getResolvedObjectOID();

                msg = new StringBuilder("View OID: WS/").append(viewOID.getObjectID()).append(" Reference OID: WS/").append(refOID.getObjectID())
                        .append(" Object OID: WS/").append(objectOID.getObjectID()).toString();
            } catch (Exception e) {
            }
        }
        // Runs on every hover change, so leaving all objects also empties the field.
        statusBar.setText(msg);
    }
}
