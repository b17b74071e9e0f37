package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/** A Workflow section implementation containing references to Workflow definitions. 
 */
 
public class WorkflowSectionImpl extends PageSectionImpl implements WorkflowSection
{
	/**
	 * Changing this breaks reading of previously serialized sections.
	 */
	static final long serialVersionUID = -5462095353516941370L;

    
    /** Standard constructor.
	 * 
	 * @throws RemoteException with a RMI transport problem.
	 */
	public WorkflowSectionImpl()
		throws RemoteException
	{
		super();
		
		// Set default child model
		defaultChildModel = "com.valranix.alliance.component.organizer.WorkflowImpl";
	}
	
	/** Manages serialization tasks.
	 * 
	 * @param in an <code>ObjectInputStream</code>
	 * @throws IOException with an I/O problem.
	 * @throws ClassNotFoundException if the class cannot 
	 * be found.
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
	 * A Workflow is wrapped in a new WorkflowPageImpl, an existing WorkflowPage is inserted as is,
	 * and anything else is rejected. Class-loading and remote failures return null instead of
	 * throwing.
	 */
	public OID addObject(int index, Object element)
		throws ArrayIndexOutOfBoundsException, IllegalArgumentException
	{
		try 
		{
			ObjectReference objRef = getObjectReferenceFromObject(element);
			
			OID objOID = objRef.getResolvedObjectOID();
			
			if (objOID.isObjectInstanceOf("com.valranix.alliance.component.organizer.Workflow"))
			{
				WorkflowPageImpl gp = new WorkflowPageImpl();
								
				OID gpOID = getWorkspace().getObjectManager().addObject(gp);
				
				OID gpRefOID = null;
				
				try
				{
					gp.setWorkflowOID(objOID);
									
					gpRefOID = super.addObject(index, gpOID);
				}
				finally
				{
					// A null reference means the page was not inserted, so the page just added to the
					// object manager is removed again.
					if (gpRefOID == null)
					{
						gpOID.removeObject();
					}
				}
				
				return gpRefOID;
			}
			else if (objOID.isObjectInstanceOf("com.valranix.alliance.component.organizer.WorkflowPage"))
			{
				return super.addObject(index, objRef);
			}
			else
			{
				throw new IllegalArgumentException("Object must be Workflow or WorkflowPage");
			}
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);

			return null;
		}
		catch (RemoteException ex)
		{
			MessageHandler.error(ex);

			return null;
		}
	}

	/** Gets the <code>OID</code>s of the 
	 *  Workflow object reference at the given index.  
	 * 
	 * @param index an integer represents the index of 
	 * the associated Workflow.
	 * @return the <code>OID</code> for the Workflow definition
	 * @throws ArrayIndexOutOfBoundsException if no component exists 
	 * at the given position.
	 * @throws RemoteException with a transport problem.
	 */
	public OID getWorkflowOID(int index)
		throws ArrayIndexOutOfBoundsException, RemoteException
	{
		// Returns a page's definition OID (null if never set), a Workflow's own OID, or null for
		// anything else.
		ObjectReference gpRef = get(index);
			
		OID gpOID = gpRef.getResolvedObjectOID();
		
		try 
		{
			if (gpOID.isObjectInstanceOf("com.valranix.alliance.component.organizer.WorkflowPage"))
			{
				WorkflowPage gp = (WorkflowPage)gpRef.getObject();
				return gp.getWorkflowOID();
			}
		}
		catch (ClassNotFoundException ex)
		{
			// If the page check cannot load its class, the Workflow check below still runs.
			MessageHandler.error(ex);
		}		
		
		try 
		{
			if (gpOID.isObjectInstanceOf("com.valranix.alliance.component.organizer.Workflow"))
			{
				return gpOID;
			}
			else
			{
				return null;
			}
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
		}
		
		return null;
	}
}
