package com.valranix.alliance.component.organizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * An ordered section of pages. The default child model names the class of new pages; while it is
 * null, the section adapter falls back to PageImpl.
 */
public class PageSectionImpl extends FullyOrderedOrganizerImpl implements PageSection {

	static final long serialVersionUID = 7154382079522610349L;

	protected String defaultChildModel = null;

	public PageSectionImpl()
	throws RemoteException {
		super();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	public void setDefaultChildModel(String defaultChildModel) {
		String oldDefaultChildModel = this.defaultChildModel;
		this.defaultChildModel = defaultChildModel;
		firePropertyChange("defaultChildModel", oldDefaultChildModel, defaultChildModel);
	}

	public String getDefaultChildModel() {
		return defaultChildModel;
	}
}
