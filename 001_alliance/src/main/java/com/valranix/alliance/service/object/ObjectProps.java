/*
 * Keeps a managed object's named properties in insertion order, along with the Principal that
 * created it; the copying constructor takes the creator from the source map only when that map is
 * itself an ObjectInfo, and otherwise leaves it null.
 */
package com.valranix.alliance.service.object;

import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation of ObjectInfo
 */
public class ObjectProps extends LinkedHashMap<String, Object> implements ObjectInfo {
    static final long serialVersionUID = 8770231351808879349L;

    private Principal creator;

    public ObjectProps () {
        super();
    }

    public ObjectProps (Principal creator) {
        super();
        this.creator = creator;
    }

    public ObjectProps (Map<String, ?> props) {
        super(props);
        if (props instanceof ObjectInfo) {
            setObjectCreator (((ObjectInfo) props).getObjectCreator());
        }
    }

    public void setObjectCreator (Principal creator) {
        this.creator = creator;
    }

    public Principal getObjectCreator () {
        return creator;
    }

}
