/*
 * An empty interface that declares no methods and serves only as a type marker.
 */
package com.valranix.alliance.component.client.gf.connect;

public interface ConstraintConnector {

}
