package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * A list of OIDs forming a path that ends at a leaf object.
 * 
 */
public class ObjectReferenceContextImpl extends ArrayList implements ObjectReferenceContext
{
    /** The standard Java Serialization version identifier. */
    static final long serialVersionUID = 3921600631096614648L;
    
    
    //- Do nothing handlers
    
    private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }
    
    
    private void writeObject(ObjectOutputStream out) throws java.io.IOException
    {
        out.defaultWriteObject();
    }
    
    

	/** Public constructor. */
	public ObjectReferenceContextImpl()
	{
	}
	
	/** Public constructor. */
	public ObjectReferenceContextImpl (OID leafObjectOID)
	{
		// The new context is a one-element path whose leaf is the given OID. A null OID is
		// accepted as an element.
		add(leafObjectOID);
	}
	
	/**
	 * Public constructor.
	 * @param context ObjectReferenceContext for copy
	 */
	public ObjectReferenceContextImpl(ObjectReferenceContext context)
	{
		// The elements are copied, so later adds or removes on either list do not affect the
		// other. The OIDs themselves are shared.
		super (context);
	}
	
	/**
	 * Public constructor.
	 * @param context ObjectReferenceContext for copy
	 * @param leafObjectOID leaf to be added
	 */
	public ObjectReferenceContextImpl (ObjectReferenceContext context, OID leafObjectOID )
	{
		this (context);
		// The given OID is appended after the copied path and becomes the new leaf.
		add(leafObjectOID);
	}
	
	/**
	 * @return OID of the leaf object of the path. The leaf is the final entry in the 
	 * list.
	 */
	public OID getLeafOID ()
	{
		OID oid = null;
		if (size() > 0)
		{
			// The leaf is the last element; an empty context gives null.
			oid = (OID) get(size()-1);
		}
		return oid;
	}
	
	/**
	 * Returns a new instance of ObjectReferenceContext with the same 
	 * semantics as this object, except the leaf object is removed. 
	 * If this context is empty, the new context returned will also be empty. 
	 */
	public ObjectReferenceContext getPathContext()
	{
		ObjectReferenceContext context = new ObjectReferenceContextImpl (this);
		if (size() > 0)
		{
			// An int argument selects remove by index, so the last element of the copy goes and
			// this context is left unchanged.
			context.remove(size() -1);
		}
		return context;
	}
}
