package com.valranix.alliance.component.link;

import com.valranix.alliance.component.organizer.ObjectReferenceContext;
import com.valranix.alliance.service.object.ManagedObject;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

/**
 * A managed link from a source object to a target object, addressed through reference contexts and
 * OIDs, with names, opaque locators and a type name. Every call may throw RemoteException.
 */
public interface Link extends ManagedObject {

    public static final int TO_AND_FROM_NODE    = 0x0;
    public static final int FROM_NODE           = 0x1;
    public static final int TO_NODE             = 0x2;

    // *** Well known types ***
    String WORKFLOW_LINK_TYPE_NAME = "Workflow";

    // *** Sources ***

    // Set source ObjectContext
    public void setSourceContext(ObjectReferenceContext sourceContext) throws RemoteException;

    // Return the source ObjectContext
    public ObjectReferenceContext getSourceContext() throws RemoteException;

    // Set the source object OID
    public void setSourceObjectOID(OID sourceObjectOID) throws RemoteException;

    // Return the source object OID
    public OID getSourceObjectOID() throws RemoteException;

    // Return the source object
    public Object getSourceObject() throws RemoteException;

    // Return the source object's resolved OID
    public OID getResolvedSourceObjectOID() throws RemoteException;

    // Return the resolved source object
    public Object getResolvedSourceObject() throws RemoteException;


    // *** Targets ***

    // Set target ObjectContext
    public void setTargetContext(ObjectReferenceContext targetContext) throws RemoteException;

    // Return the target ObjectContext
    public ObjectReferenceContext getTargetContext() throws RemoteException;

    // Set the target object OID
    public void setTargetObjectOID(OID targetObjectOID) throws RemoteException;

    /**
     * May be null when no target is set; callers check for it.
     */
    public OID getTargetObjectOID() throws RemoteException;

    public Object getTargetObject() throws RemoteException;

    /**
     * Unlike getTargetObjectOID, this follows the reference to the OID it resolves to.
     */
    public OID getResolvedTargetObjectOID() throws RemoteException;

    public Object getResolvedTargetObject() throws RemoteException;


    // *** Source/Target locators ***

    public void setSourceLocator(Object sourceLocator) throws RemoteException;

    /**
     * Locators are opaque objects that are only stored and returned.
     */
    public Object getSourceLocator() throws RemoteException;

    public void setTargetLocator(Object targetLocator) throws RemoteException;

    public Object getTargetLocator() throws RemoteException;


    // *** Names ***

    public String getSourceName() throws RemoteException;

    public String getTargetName() throws RemoteException;

    /**
     * Display name derived from the source and target names.
     */
    public String getName() throws RemoteException;
    
    /**
     * Type name, e.g. WORKFLOW_LINK_TYPE_NAME; listeners track it through "typeName" property
     * changes.
     */
    public String getTypeName() throws RemoteException;

    /**
     * Copies settings from the link behind linkOID into this one.
     */
    public void setFromLink(OID linkOID) throws RemoteException;

    public void setSourceName(String sourceName) throws RemoteException;

    public void setTargetName(String targetName) throws RemoteException;
    
    public void setTypeName(String typeName) throws RemoteException;
}
