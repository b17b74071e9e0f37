/*
 * Event that carries its source and the component that was rendered, which getRenditionComponent
 * returns.
 */
package com.valranix.alliance.component.client.swing.event;

import java.awt.Component;
import java.util.EventObject;

public class RenditionEvent extends EventObject
{
    Component renditionComponent;

    public RenditionEvent(Object source, Component renditionComponent) {
        super(source);
        this.renditionComponent = renditionComponent;
    }

    public Component getRenditionComponent() {
        return renditionComponent;
    }
}
