package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;

/**
 * Keeps the client's single property sheet window: created on the first request, retargeted on
 * later ones, forgotten when the user closes it.
 */
public class PropertySheetManager {
    protected static PropertySheet propertySheet = null;

    private PropertySheetManager() {
    }

    public static boolean hasPropertySheet() {
        return propertySheet != null;
    }

    /**
     * Shows the adapter's properties. A new window opens near (viewX, viewY) of the adapter's
     * canvas; an open one is only retargeted.
     */
    public static PropertySheet getPropertySheet(ComponentAdapterImpl ca, int viewX, int viewY) {
        boolean first = propertySheet == null;
        if (first) {
            propertySheet = new PropertySheet();
        }
        PropertySheet p = propertySheet;
        p.setComponentAdapter(ca);
        if (first) {
            p.showAt(ca, viewX, viewY);
        }
        return p;
    }

    static void propertySheetClosed(PropertySheet p) {
        if (propertySheet == p) {
            propertySheet = null;
        }
    }
}
