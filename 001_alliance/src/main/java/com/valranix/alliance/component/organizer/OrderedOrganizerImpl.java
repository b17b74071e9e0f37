package com.valranix.alliance.component.organizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

/**
 * An organizer that keeps its references in the order they were added. Positional (List)
 * operations are added by <code>FullyOrderedOrganizerImpl</code>.
 */
public class OrderedOrganizerImpl extends OrganizerImpl implements OrderedOrganizer {

	static final long serialVersionUID = 4016470218556389915L;

	public OrderedOrganizerImpl()
	throws RemoteException {
		super();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * The backing store is a <code>java.util.Vector</code>, so it holds the insertion order.
	 */
	protected void initializeBackingStore() throws Exception {
		if (this.organizerBackingStore == null) {
			this.organizerBackingStore = (Collection) Class.forName("java.util.Vector").newInstance();
		}
	}

	/**
	 * Iterates in insertion order (the backing store), not in bean context order.
	 */
	public Iterator<? extends ObjectReference> iterator() {
		return this.organizerBackingStore.iterator();
	}

	public Object[] toArray() {
		return this.organizerBackingStore.toArray();
	}
}
