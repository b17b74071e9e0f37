/*
 * Joins the ManagedObject and Activity contracts into one interface type.
 */
package com.valranix.alliance.component.activity;

import com.valranix.alliance.service.object.ManagedObject;

public interface ManagedActivityObject extends ManagedObject, Activity {

}
