package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/** The default implementation of a Workflow stack.
 * <p>
 * The <code>WorkflowStackImpl</code> class represents 
 * a stack that only accepts Workflows.
 * 
 */

public class WorkflowStackImpl extends StackImpl 
	implements WorkflowStack
{
	/**
	 * Changing this breaks reading of previously serialized stacks.
	 */
	static final long serialVersionUID = -5251728637208821933L;

    /** Standard constructor.
	 *   
	 * @throws RemoteException a problem with the RMI transport.
	 */
	public WorkflowStackImpl() throws RemoteException
	{
		super();
	}

	/** Manages serialization tasks.
	 * 
	 * @param in an <code>ObjectInputStream</code>
	 * @throws IOException with an I/O problem.
	 * @throws ClassNotFoundException
	 */
	private void readObject (ObjectInputStream in) 
		throws IOException, ClassNotFoundException 
	{
		// Read local fields
		in.defaultReadObject();
	}
	
	/** Manages serialization tasks.
	 * 
	 * @param out an <code>ObjectOutputStream</code>
	 * @throws IOException with an I/O problem.
	 */
	private void writeObject (ObjectOutputStream out) 
		throws IOException 
	{
		// Write local fields
		out.defaultWriteObject();
	}
	
	/**
	 * Only references resolving to a Workflow are pushed. Anything else, including a class that
	 * cannot be loaded, gets IllegalArgumentException.
	 */
	public Object push(Object item) throws RemoteException
	{	
		ObjectReferenceImpl ref = (ObjectReferenceImpl)getObjectReferenceFromObject(item);
		
		try 
		{
			OID oid = ref.getResolvedObjectOID();
			
			// The resolved reference, not the raw item, is what goes onto the stack.
			if ( oid.isObjectInstanceOf(Workflow.class.getName()) )
			{
				// Ok push object
				return super.push(ref);
			}
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
		}
		
		throw new IllegalArgumentException("Not a Workflow");
	}
}
