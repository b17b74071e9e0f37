package com.valranix.alliance.component.client;

import java.awt.Dimension;

/**
 * Implementers report and change their iconified state through these two calls.
 */
public interface Iconifiable {
    public boolean isIconified();

    public void setIconified(boolean iconified);

    public Dimension getNormalSize();

    public void setNormalSize(Dimension normalSize);
}
