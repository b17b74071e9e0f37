/*
 * Identical in behaviour to GF2DConnector; its only addition is the ConstraintConnector marker
 * type, which lets it be recognised by type.
 */
package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DPlug;
import com.objectshare.gf.connect.GFLocator;

public class ConnectConstraintConnector extends GF2DConnector implements ConstraintConnector {
	public ConnectConstraintConnector(GFLocator aLocator, GF2DPlug aPlug) {
		super(aLocator, aPlug);
	}
}
