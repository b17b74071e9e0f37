package com.valranix.alliance.util;

/**
 * Marks objects that live only in the client or the running JVM and are never stored with a
 * workspace.
 */
public interface NotSerializable {
}
