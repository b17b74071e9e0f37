// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect.event;

import com.objectshare.gf.connect.GFLocator;
import java.util.EventObject;

/** Tells a connector that its locator changed. */
public class GFLocatorEvent extends EventObject {
    public GFLocatorEvent(GFLocator locator) {
        super(locator);
    }

    public GFLocator getLocator() {
        return (GFLocator) getSource();
    }
}
