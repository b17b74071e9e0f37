// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

/** A connector between 2-D objects. */
public class GF2DConnector extends GFConnector {
    public GF2DConnector(GFLocator locator, GF2DPlug plug) {
        super(locator, plug);
    }
}
