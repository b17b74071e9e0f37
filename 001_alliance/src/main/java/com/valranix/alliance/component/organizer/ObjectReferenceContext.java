package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

/**
 * ObjectReferenceContext extends the concept of List to a collection of managed 
 * OIDs for the purpose of defining paths between object references. 
 * 
 * OIDs in the ObjectReferenceContext do not need to be object references of
 * intermediate objects. ObjectReferenceContext can be used to track a path 
 * leading to another object of interest. The final target of the path is the leaf.
 * 
 * This interface is designed to extend java.util.List. 
 */
public interface ObjectReferenceContext
	extends java.util.List
{
	/**
	 * @return OID of the leaf object of the path. The leaf is the final entry in the 
	 * list.
	 */
	public OID getLeafOID ();
	/**
	 * Returns a new instance of ObjectReferenceContext with the same 
	 * semantics as this object, except the leaf object is removed. 
	 * If this context is empty, the new context returned will also be empty. 
	 */
	public ObjectReferenceContext getPathContext();
}
