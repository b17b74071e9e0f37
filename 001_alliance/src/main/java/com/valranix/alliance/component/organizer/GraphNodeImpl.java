package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Class representing the base interface implemented by the client managed objects that are to be
 * maintained in a Graph organizer. GraphNodeImpl is a convenient base class for
 * classes in need of a generalized directed acyclic graph data structure. Generally,
 * clients will either sub-class this node class or provide an implementation of this
 * class such that the GraphNode interface is supported (and any client-specific
 * behavior is provided).
 * 
 * <P>Any managed object that wishes to be managed along with other graph nodes by
 * a graph organizer should implement the GraphNode interface.</P> 
 * 
 */
public class GraphNodeImpl extends ManagedObjectImpl implements GraphNode, Cloneable
{
	/** The standard Java Serialization version identifier. */
	static final long serialVersionUID = 3303338698942065005L;

	/**
	 * Creates a new GraphNodeImpl without a label.
	 *
	 * @exception RemoteException For object creation in RMI environments.
	 */
	public GraphNodeImpl()
			throws RemoteException
	{
		super();
	}

	/**
	 * Creates a new GraphNodeImpl as a copy of sourceObject.
	 *
	 * @param sourceObject The source object to copy.
	 *
	 * @exception RemoteException For object creation in RMI environments.
	 */
	public GraphNodeImpl(GraphNode sourceObject)
			throws RemoteException
	{
		super(sourceObject);
		// The superclass copies the managed object state; only the label is copied here.
		basicSetFromNode(sourceObject);
	}

	/**
	 * Creates a new GraphNodeImpl as a copy of sourceObjectOID.
	 *
	 * @param sourceObjectOID The source object to copy.
	 *
	 * @exception RemoteException For object creation in RMI environments.
	 */
	public GraphNodeImpl(OID<? extends GraphNode> sourceObjectOID)
			throws RemoteException
	{
		// The OID is resolved first, and the copy is then made from the resolved node.
		this(sourceObjectOID.getObject());
	}

	/**
	 * Creates a new GraphNodeImpl.
	 *
	 * @param label The label to apply to the new graph node.
	 *
	 * @exception RemoteException For object creation in RMI environments.
	 */
	public GraphNodeImpl(String label)
			throws RemoteException
	{
		// This path runs the no-argument superclass constructor; a null label is allowed and is
		// read back as "".
		this.label = label;
	}

        // Do nothing handlers

	private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws java.io.IOException
	{
		out.defaultWriteObject();
	}

	/**
	 * Initializes the interesting state of this object based on the state of sourceObject.
	 */
	protected void basicSetFromNode(GraphNode sourceObject)
			throws RemoteException
	{
		label = sourceObject.getLabel();
	}

	/**
	 * Initializes the state and properties of this object based on the node referred to by graphNodeOID.
	 */
	public void setFromNode(OID graphNodeOID)
			throws RemoteException
	{
		// Verify that we're in the object manager before proceeding
		if ((OID) getOID() == null)
		{
			// The check runs before any state changes, so a node without an OID is left untouched.
			// Properties are copied from the node's OID, which is why registration is required.
			throw new IllegalStateException("Node not in Object Manager");
		}

		// Set the internal state up
		basicSetFromNode((GraphNode) graphNodeOID.getObject());

		// Copy any properties
		setAllProperties(graphNodeOID);
	}

	/**
	 * Creates a copy of this node, including its label.
	 * <EM>Implements Cloneable</EM>
	 *
	 * @return Object The cloned object.
	 *
	 * @exception CloneNotSupportedException If the underlying clone fails.
	 */
	public Object clone()
			throws CloneNotSupportedException
	{
		try
		{
			// super.clone is a field copy. The label is then set through basicSetFromNode, the
			// same step the copy constructor uses.
			GraphNodeImpl clone = (GraphNodeImpl) super.clone();
			clone.basicSetFromNode(this);
			return clone;
		}
		catch (RemoteException ex)
		{
			// RemoteException is not declared by clone, so it is wrapped as the cause of a
			// CloneNotSupportedException.
			CloneNotSupportedException ex2 = new CloneNotSupportedException();
			ex2.initCause(ex);
			throw ex2;
		}
	}

	/**
	 * Gets the label of this node.
	 *
	 * @return A string containing the label of this node.
	 */
	public String getLabel()
	{
		if (label == null)
		{
			// The empty string is stored, so after the first call the field is never null, and
			// toString shows "(null)" only before that call.
			label = "";
		}
		return label;
	}

	/**
	 * Sets the label of this node.
	 *
	 * @param label A string containing the new label for this node.
	 */
	public void setLabel(String label)
	{
		String oldLabel = this.label;
		this.label = label;
		// The old value is the raw field and may be null even when getLabel would have returned
		// "".
		firePropertyChange("label", oldLabel, this.label);
	}

	/**
	 * Returns a string representation of the label of this node, suitable
	 * for displays and output streams.
	 *
	 * @see java.lang.Object#toString
	 */
	public String toString()
	{
		return "GraphNode='" + ((label == null) ? "(null)" : label)
				+ "', Hash=" + Integer.toHexString(super.hashCode());
	}

	/** The graph node label. */
	protected String label;
}
