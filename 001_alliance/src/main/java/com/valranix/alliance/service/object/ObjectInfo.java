/*
 * Declares a settable and readable Principal recorded as an object's creator.
 */
package com.valranix.alliance.service.object;

import java.security.Principal;

public interface ObjectInfo {
    
    public void setObjectCreator( Principal objectCreator );
    
    public Principal getObjectCreator();
    
}//ObjectInfo
