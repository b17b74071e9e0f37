package com.valranix.alliance.component.client.base.collection;

import com.objectshare.gf.go.GFPolylineGO;

import java.io.Serializable;

import org.apache.commons.collections.Predicate;

/**
 * Selects the graphic objects that are open paths: polylines whose ends are not joined (lines and
 * links), as opposed to closed shapes.
 */
public class OpenPathPredicate implements Predicate, Serializable {
	static final long serialVersionUID = 2760312386318373650L;

	public boolean evaluate(Object object) {
		return object instanceof GFPolylineGO && !((GFPolylineGO) object).isClosed();
	}
}
