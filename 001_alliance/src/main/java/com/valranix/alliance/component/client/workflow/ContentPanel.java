/*
 * Contract for a content panel: a mode chosen from the three int constants (create, modify,
 * import) and a string-keyed property map it holds and loads.
 */
package com.valranix.alliance.component.client.workflow;

import java.util.Map;

/**
* The interface for content panels.
*/
public interface ContentPanel {
    public static final int CREATE_MODE = 0;
    public static final int MODIFY_MODE = 1;
    public static final int IMPORT_MODE = 2;

    public void setMode(int mode);
    public int getMode();

    public void setPropertyMap(Map<String, Object> propertyMap);
    public Map<String, Object> getPropertyMap();

    public void loadPropertyMap();
}
