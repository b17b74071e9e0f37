// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.java.osi.wrapper;

import java.awt.Container;

/** Wraps an AWT container for the OSI toolkit. */
public class ContainerOSIWrapper {
    protected final Container container;

    public ContainerOSIWrapper(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
