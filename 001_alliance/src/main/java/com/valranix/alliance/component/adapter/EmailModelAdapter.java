package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Dimension;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Component adapter that shows a bound mail model as a label with the subject as text and an HTML
 * envelope as tooltip.
 */
public class EmailModelAdapter extends ComponentAdapterImpl {

    static final long serialVersionUID = -8215854170927660081L;

    /**
     * MessageFormat pattern with {0} sender, {1} date, {2} icon URL, {3} receiver and {4} subject;
     * this order must match the objs array in toolGOCreationCompleted. MessageFormat treats a
     * single quote as quoting, so any literal apostrophe added here must be doubled.
     */
    static String envelopeFormat =
        "<html><body>" +
        "<table border=0 CELLSPACING=10 CELLPADDING=0 WIDTH=350 HEIGHT=200 BGCOLOR=\"#FFFFFF\" >" +
        "<tr ALIGN=LEFT VALIGN=TOP><td colspan=2><b>From: </b>{0}</td><td><b>Date: </b>{1}</td>" +
        "<td ALIGN=CENTER VALIGN=TOP>" +
        "<img SRC=\"{2}\" align=TEXTTOP border=3></td>" +
        "</tr>" +
        "<tr ALIGN=LEFT VALIGN=TOP><td>&nbsp;</td><td colspan=2><b>To: </b>{3}</td><td>&nbsp;</td></tr>" +
        "<tr ALIGN=LEFT VALIGN=TOP><td>&nbsp;</td><td colspan=2><b>Subject: </b>{4}</td><td>&nbsp;</td></tr>" +
        "<tr><td width=20%>&nbsp;</td><td width=30%>&nbsp;</td><td width=30%>&nbsp;</td><td>&nbsp;</td></tr>" +
        "</table>" +
        "</body></html>";

    public EmailModelAdapter()
        throws RemoteException {
        super();
    }

    /**
     * Creates the default representation in the view: a label with an envelope icon.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
        JLabel component = new JLabel("placeholder_label");
        URL imageURL = getClass().getClassLoader().getResource(
            "com/valranix/alliance/component/client/images/icon_eudora.gif");
        ImageIcon icon = new ImageIcon(imageURL);
        component.setIcon(icon);
        // The 75 by 35 box is only a starting size; toolGOCreationCompleted resizes it to the
        // label's preferred size.
        GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0f, 0.0f, 75, 35));
        anEvent.setGraphicObject(aGO);
    }

    public void toolCreatedGO(GFCreationToolEvent anEvent) {
        // Validate the parent so that the added component is laid out
        GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
        // The host component must already have a parent when this event arrives, or getParent()
        // returns null.
        docGO.getHostComponent().getParent().validate();
    }

    /**
     * Sets the label text and tooltip from the model, then resizes the component to its preferred size.
     */
    public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
        GFHostGO hostGO = (GFHostGO) anEvent.getGraphicObject();
        JLabel component = (JLabel) hostGO.getHostComponent();
        // The subject must be a String; any other type throws ClassCastException.
        String subject = (String) getModelProperty("subject");
        // Set subject text, shown as plain text even if it begins with an HTML marker
        component.putClientProperty("html.disable", Boolean.TRUE);
        component.setText(subject);
        // Construct the html popup using MessageFormat
        Object[] objs = {escapeHtml(getModelProperty("sender")), getModelProperty("date"),
                getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/icon_eudora.gif").toExternalForm(),
                escapeHtml(getModelProperty("receiver")), escapeHtml(getModelProperty("subject"))};
        String tooltip = MessageFormat.format(envelopeFormat, objs);
        component.setToolTipText(tooltip);
        Dimension componentSize = component.getPreferredSize();
        // The preferred size is in view pixels; viewToWorld converts it to world units, and the
        // reshape keeps the box's x and y, changing only its size.
        GF2DDimension adjustedComponentSize = hostGO.viewToWorld(componentSize);
        GF2DRectangle hostGOBox = hostGO.displayBox();
        hostGO.reshape(hostGOBox.x, hostGOBox.y, adjustedComponentSize.width, adjustedComponentSize.height);
    }

    /**
     * Escapes HTML markup in string values so that they show as plain text in the tooltip.
     */
    static Object escapeHtml(Object value) {
        // Non-string values, null included, are returned unchanged.
        if (!(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        // Sized to the input; each escape lengthens the output, so "a<b" becomes "a&lt;b", six
        // characters from three.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
