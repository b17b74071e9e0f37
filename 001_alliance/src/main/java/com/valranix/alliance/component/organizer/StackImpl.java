package com.valranix.alliance.component.organizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.EmptyStackException;

/**
 * A stack of object references on top of the ordered list: the top is the last index.
 */
public class StackImpl extends FullyOrderedOrganizerImpl implements Stack {

	static final long serialVersionUID = -3946125785130428263L;

	public StackImpl()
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
	 * Adds the item on top and returns it, as java.util.Stack does.
	 */
	public Object push(Object item) throws RemoteException {
		addObject(size(), item);
		return item;
	}

	/**
	 * Removes the top reference from the stack and returns it.
	 */
	public Object pop() throws RemoteException {
		ObjectReference top = (ObjectReference) peek();
		remove(size() - 1);
		return top;
	}

	public Object peek() throws RemoteException {
		if (empty()) {
			throw new EmptyStackException();
		}
		return get(size() - 1);
	}

	public boolean empty() {
		return size() == 0;
	}

	/**
	 * 1-based distance from the top of the nearest reference matching o, or -1.
	 */
	public int search(Object o) {
		Collection refs = find(o);
		for (int i = size() - 1; i >= 0; i--) {
			if (refs.contains(get(i))) {
				return size() - i;
			}
		}
		return -1;
	}
}
