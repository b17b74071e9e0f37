package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/*
 * Property editor for link info policies, keyed by policy class name.
 */
public class LinkInfoPolicyEditor extends PropertyEditorSupport {

    /**
     * Keys are policy class names and values are menu names. The TreeMap orders the tags by class
     * name, so "Flash On Mouse Over" comes first, not "Show".
     */
    Map policyTypes = new TreeMap();


    public LinkInfoPolicyEditor() {
        policyTypes.put("com.valranix.alliance.component.link.policy.ShowLinkInfoPolicy", "Show");
        policyTypes.put("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy", "Hide");
        policyTypes.put("com.valranix.alliance.component.link.policy.ShowOnSelectionLinkInfoPolicy", "Show On Selection");
        policyTypes.put("com.valranix.alliance.component.link.policy.ShowOnMouseOverLinkInfoPolicy", "Show On Mouse Over");
        policyTypes.put("com.valranix.alliance.component.link.policy.HideOnSelectionLinkInfoPolicy", "Hide On Selection");
        policyTypes.put("com.valranix.alliance.component.link.policy.HideOnMouseOverLinkInfoPolicy", "Hide On Mouse Over");
        policyTypes.put("com.valranix.alliance.component.link.policy.FlashOnMouseOverLinkInfoPolicy", "Flash On Mouse Over");
        policyTypes.put("com.valranix.alliance.component.link.policy.FlashOnSelectionLinkInfoPolicy", "Flash On Selection");
    }


    public String[] getTags() {
        Collection values = policyTypes.values();
        return (String[]) values.toArray(new String[0]);
    }

    public String getJavaInitializationString() {
        Object currentValue = getValue();
        // A stored class name String is returned as a string literal. For a policy object its class
        // name is the lookup key. A class missing from the map yields null. No value at all shows
        // "Hide".
        if (currentValue instanceof String) {
            return "\"" + currentValue + "\"";
        }
        if (currentValue != null) {
            return (String) policyTypes.get(currentValue.getClass().getName());
        }
        return "Hide";
    }

    public String getAsText() {
        Object currentValue = getValue();
        if (currentValue != null) {
            // A stored class name String is the key itself. A policy object is looked up by its
            // class name.
            if (currentValue instanceof String) {
                return (String) policyTypes.get(currentValue);
            }
            return (String) policyTypes.get(currentValue.getClass().getName());
        }
        return "Hide";
    }

    public void setAsText(String s) throws IllegalArgumentException {
        if (policyTypes.containsValue(s)) {
            for (Iterator itr = policyTypes.entrySet().iterator(); itr.hasNext();) {
                Map.Entry entry = (Map.Entry) itr.next();
                String policyMenuName = (String) entry.getValue();
                if (policyMenuName.equals(s)) {
                    // Any exception from setValue, for example one raised by a listener, is
                    // reported and swallowed. Matching text therefore never throws here.
                    try {
                        String newValue = (String) entry.getKey();
                        // The stored value is the policy class name String, not a policy instance.
                        setValue(newValue);
                    } catch (Exception ex) {
                        MessageHandler.error(ex);
                    }
                    return;
                }
            }
        }
        // Text that is not a menu name, including null, is rejected.
        throw new IllegalArgumentException(s);
    }
}
