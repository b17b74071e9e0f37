package com.valranix.alliance.component.client;

/**
 * Implementers report and change their iconified state through these two calls.
 */
public interface Iconifiable {
    public boolean isIconified();

    public void setIconified(boolean iconified);
}
