package com.valranix.alliance.component.client.workflow;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
* The interface for image icon panels.
*/
public interface IconPanel {
    /**
     * Returns any Icon, while setIcon accepts only an ImageIcon.
     */
    public abstract Icon getIcon();
    public abstract void setIcon(ImageIcon icon);
}
