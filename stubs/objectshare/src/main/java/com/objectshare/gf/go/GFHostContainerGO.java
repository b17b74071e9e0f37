// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import javax.swing.JComponent;

/** A host object for a Swing container (a nested canvas, a notebook, a page section). */
public class GFHostContainerGO extends GFHostGO {
    public GFHostContainerGO(JComponent c) {
        super(c);
    }
}
