package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;

import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

/**
 * Creation tool listener: while the property sheet is open, a newly created graphic object is
 * shown in it.
 */
public class PropertySheetAdapter extends GFCreationToolAdapter {
    @Override
    public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
        if (PropertySheetManager.hasPropertySheet()) {
            ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(anEvent.getGraphicObject());
            if (ca != null) {
                PropertySheetManager.getPropertySheet(ca, 0, 0);
            }
        }
    }
}
