package com.valranix.alliance.component.beans.pdf;

import java.util.Hashtable;

/**
 * A PDF dictionary object together with the library that resolves its references.
 */
class Dictionary {
	protected Library library;
	protected Hashtable props;

	Dictionary(Library library, Hashtable props) {
		this.library = library;
		this.props = props;
	}

	/** Reads what the subclass derives from the entries; nothing here. */
	void init() {
	}

	Hashtable getProps() {
		return props;
	}

	public String toString() {
		return props.toString();
	}
}
