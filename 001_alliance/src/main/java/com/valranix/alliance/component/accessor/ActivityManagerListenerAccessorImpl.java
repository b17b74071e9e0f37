package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.activity.event.ActivityManagerEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * A secondary event listener for ActivityManagerListener class.
 * This is necessary to support many Objects (typically
 * inheritor of Accessor) that need to listen to activity events.
 */

public class ActivityManagerListenerAccessorImpl extends AccessorImpl
			implements ActivityManagerListenerAccessor {

	static final long serialVersionUID = 2920530087999237004L;

	public ActivityManagerListenerAccessorImpl() throws RemoteException {
	}

	public ActivityManagerListenerAccessorImpl(Object anObject) throws RemoteException, UnsupportedOperationException {
		super(anObject);
	}

  	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {

		in.defaultReadObject();
	}

  	private void writeObject(ObjectOutputStream out)
			throws IOException {

		out.defaultWriteObject();
	}

	/**
	 * Invoked when an activity has been added to the engine
	 */

	public void activityAdded (ActivityManagerEvent gme) {
		fireListenerMethod("activityAdded", gme);
	}

	/**
	 * Invoked when an activity has been updated
	 */

	public void activityUpdated (ActivityManagerEvent gme, String oldClassName) {
		fireListenerMethod("activityUpdated", gme);
	}

	/**
	 * Invoked when an activity has been removed from the engine
	 */

	public void activityRemoved (ActivityManagerEvent gme) {
		fireListenerMethod("activityRemoved", gme);

	}

}
