package com.valranix.alliance.component.client.swing.event;

import java.util.EventListener;

/**
 * Receives a callback once a component has been rendered.
 */
public interface RenditionListener extends EventListener
{
    /**
     * Invoked when a component has been rendered.
     *
     * @param ev a <code>RenditionEvent</code> value
     */
    public void componentRendered(RenditionEvent ev);
}
