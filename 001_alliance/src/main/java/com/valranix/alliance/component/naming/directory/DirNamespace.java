package com.valranix.alliance.component.naming.directory;

import javax.naming.spi.DirObjectFactory;
import javax.naming.spi.DirStateFactory;

import org.apache.avalon.excalibur.naming.Namespace;

/**
 * A namespace for directory contexts: objects are stored and returned together with their
 * attributes.
 */
public interface DirNamespace extends Namespace, DirObjectFactory, DirStateFactory {
} //DirNamespace
