/*
 * A GF2DConnector built from a locator and a plug, which adds nothing beyond implementing the
 * ConstraintConnector marker type.
 */
package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DPlug;
import com.objectshare.gf.connect.GFLocator;

public class AttachConstraintConnector extends GF2DConnector implements ConstraintConnector {
	public AttachConstraintConnector(GFLocator aLocator, GF2DPlug aPlug) {
		super(aLocator, aPlug);
	}
}
