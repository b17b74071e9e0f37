package com.valranix.alliance.component.client;

import java.awt.Dimension;

/**
 * Implementers report and change their iconified state through the first two calls, and their
 * size when not iconified through the other two.
 */
public interface Iconifiable {
    public boolean isIconified();

    public void setIconified(boolean iconified);

    public Dimension getNormalSize();

    public void setNormalSize(Dimension normalSize);
}
