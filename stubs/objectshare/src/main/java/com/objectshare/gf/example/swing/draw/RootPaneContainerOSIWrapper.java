// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.example.swing.draw;

import com.objectshare.java.osi.wrapper.ContainerOSIWrapper;
import javax.swing.RootPaneContainer;

/** Wraps a root pane container (frame, dialog, applet) by its content pane. */
public class RootPaneContainerOSIWrapper extends ContainerOSIWrapper {
    public RootPaneContainerOSIWrapper(RootPaneContainer rootPaneContainer) {
        super(rootPaneContainer.getContentPane());
    }
}
