package com.valranix.alliance.component.client.propertysheet;

import java.awt.Component;

public interface CustomPropertyEditor {

    /**
     * always returns true if "ours"
     */
    public boolean supportsCustomEditorDialog();

    /**
     * returns ERROR_OPTION, OK_OPTION or CANCEL_OPTION
     */
    public int showCustomEditorDialog(Component parent, String propName);

    /**
     * Return codes of showCustomEditorDialog. ERROR_OPTION is negative, keeping it apart from
     * OK_OPTION and CANCEL_OPTION.
     */
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;
    
}
