/*
 * Managed link between a source and a target object, each held as an ObjectReferenceContext whose
 * leaf OID names the endpoint, along with free locators, endpoint names and a type name. Setters
 * for contexts, names and type fire property changes so listeners can follow edits; setting the
 * type also registers it with the workspace's link manager under this class's name. OID accessors
 * wrap or unwrap the contexts and return null for an unset endpoint. setFromLink copies
 * descriptive fields from another link, clear resets everything, and equals compares endpoints and
 * names.
 */
package com.valranix.alliance.component.link;

import com.valranix.alliance.component.organizer.ObjectReferenceContext;
import com.valranix.alliance.component.organizer.ObjectReferenceContextImpl;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class LinkImpl extends ManagedObjectImpl implements Link {

    static final long serialVersionUID = 5612228190660687028L;

    /**
     * Endpoint contexts; the OID getters read each one's leaf OID and treat a null context as no
     * endpoint.
     */
    protected ObjectReferenceContext sourceReferenceContext;
    protected ObjectReferenceContext targetReferenceContext;

    /**
     * Locators are stored as given, with no property change event and no use within this class.
     */
    protected Object sourceLocator;
    protected Object targetLocator;

    /**
     * A null name counts as absent in getName and getCompositeName.
     */
    protected String sourceName = null;
    protected String targetName = null;
    protected String typeName   = null;

    /** Creates a new instance of LinkImpl */
    public LinkImpl() throws RemoteException {
        super();
    }

    /**
     * Assigns the field directly, so unlike setTypeName this neither registers the type with the
     * link manager nor fires an event.
     */
    public LinkImpl(String typeName) throws RemoteException {
        super();
        this.typeName = typeName;
    }

    public LinkImpl(String sourceName, String targetName) throws RemoteException {
        super();
        this.sourceName = sourceName;
        this.targetName = targetName;
    }

    /**
     * Both endpoints go through their setters, so a property change fires for each context during
     * construction.
     */
    public LinkImpl(ObjectReferenceContext sourceObjectReferenceContext, String sourceName,
                    ObjectReferenceContext targetObjectReferenceContext, String targetName)
                    throws RemoteException
    {
        super();
        this.sourceName = sourceName;
        setSourceContext(sourceObjectReferenceContext);
        this.targetName = targetName;
        setTargetContext(targetObjectReferenceContext);
    }

    /**
     * The setters wrap each OID in a new ObjectReferenceContextImpl.
     */
    public LinkImpl(OID sourceObjectOID, String sourceName, OID targetObjectOID, String targetName)
                    throws RemoteException
    {
        super();
        this.sourceName = sourceName;
        setSourceObjectOID(sourceObjectOID);
        this.targetName = targetName;
        setTargetObjectOID(targetObjectOID);
    }
    

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public void setFromLink(OID linkOID) throws RemoteException {
        // A null link is ignored. Names, locators and type are copied, and every setter except the
        // locator ones fires its event; setProperties then gets the same link OID. The source and
        // target contexts are not copied here.
        if(linkOID == null) return;
        Link aLink = (Link) linkOID.getObject();
        setSourceName(aLink.getSourceName());
        setSourceLocator(aLink.getSourceLocator());
        setTargetName(aLink.getTargetName());
        setTargetLocator(aLink.getTargetLocator());
        setTypeName(aLink.getTypeName());
        setProperties(linkOID);
    }
    
    public void setTypeName(String typeName) {
        try {
            // Registration runs before the field changes, so if the link manager call fails with a
            // RemoteException the type stays as it was and an IllegalStateException is thrown,
            // e.g. with the message Error defining type "Workflow": followed by the remote
            // message.
            LinkManager lm = getWorkspace().getLinkManager();
            String linkClassName = this.getClass().getName();
            lm.addLinkType(typeName, linkClassName);
        } catch(RemoteException ex) { 
            throw new IllegalStateException(new StringBuilder("Error defining type \"")
                                            .append(typeName).append("\": ")
                                            .append(ex.getMessage()).toString());
        }
        String oldTypeName = this.typeName;
        this.typeName = typeName;
        firePropertyChange("typeName", oldTypeName, typeName);
    }
    
    public String getTypeName()             { return typeName; }
    

    public void setSourceContext(ObjectReferenceContext sourceReferenceContext) {
        ObjectReferenceContext oldSourceReferenceContext = this.sourceReferenceContext;
        this.sourceReferenceContext = sourceReferenceContext;
        firePropertyChange("sourceReferenceContext",oldSourceReferenceContext,this.sourceReferenceContext);
    }
    public ObjectReferenceContext getSourceContext()            { return sourceReferenceContext; }
    
    public void setSourceObjectOID(OID sourceObjectOID) {
        // Wraps the OID in a new context and goes through setSourceContext, so a
        // sourceReferenceContext change fires.
        setSourceContext(new ObjectReferenceContextImpl(sourceObjectOID));
    }
    public OID getSourceObjectOID()                             { 
        // Leaf OID of the source context, or null when no context is set; the three source getters
        // below build on this and pass the null on.
        return (sourceReferenceContext == null ? null : sourceReferenceContext.getLeafOID()); }
    public Object getSourceObject() throws RemoteException      {
        OID sourceObjectOID = getSourceObjectOID();
        return (sourceObjectOID == null ? null : sourceObjectOID.getObject());
    }
    public OID getResolvedSourceObjectOID() throws RemoteException   {
        OID sourceObjectOID = getSourceObjectOID();
        return (sourceObjectOID == null ? null : sourceObjectOID.getResolvedObjectOID());
    }
    public Object getResolvedSourceObject() throws RemoteException   {
        OID sourceObjectOID = getSourceObjectOID();
        return (sourceObjectOID == null ? null : sourceObjectOID.getResolvedObject());
    }

    public void setTargetContext(ObjectReferenceContext targetReferenceContext) {
        ObjectReferenceContext oldTargetReferenceContext = this.targetReferenceContext;
        this.targetReferenceContext = targetReferenceContext;
        firePropertyChange("targetReferenceContext",oldTargetReferenceContext,this.targetReferenceContext);
    }
    public ObjectReferenceContext getTargetContext()            { return targetReferenceContext; }

    public void setTargetObjectOID(OID targetObjectOID) {
        setTargetContext(new ObjectReferenceContextImpl(targetObjectOID));
    }
    public OID getTargetObjectOID()                             { 
        // Same rule as the source side: null when no target context is set.
        return (targetReferenceContext == null ? null : targetReferenceContext.getLeafOID()); }
    public Object getTargetObject() throws RemoteException      {
        OID targetObjectOID = getTargetObjectOID();
        return (targetObjectOID == null ? null : targetObjectOID.getObject());
    }
    public OID getResolvedTargetObjectOID() throws RemoteException   {
        OID targetObjectOID = getTargetObjectOID();
        return (targetObjectOID == null ? null : targetObjectOID.getResolvedObjectOID());
    }
    public Object getResolvedTargetObject() throws RemoteException   {
        OID targetObjectOID = getTargetObjectOID();
        return (targetObjectOID == null ? null : targetObjectOID.getResolvedObject());
    }

    public void setSourceLocator(Object sourceLocator) { this.sourceLocator = sourceLocator; }

    public Object getSourceLocator() { return sourceLocator; }

    public void setTargetLocator(Object targetLocator) { this.targetLocator = targetLocator; }

    public Object getTargetLocator() { return targetLocator; }

    public String getSourceName()   { return sourceName; }

    public String getTargetName()   { return targetName; }

    public String getName() {
        // Prefers a non-empty source name, then a non-empty target name, otherwise returns an
        // empty string; e.g. source "" and target "B" give B.
        if(sourceName != null && !sourceName.equals("")) return sourceName;
        if(targetName != null && !targetName.equals("")) return targetName;
        return "";
    }

    public void setSourceName(String sourceName) {
        String oldSourceName = this.sourceName;
        this.sourceName = sourceName;
        firePropertyChange("sourceName",oldSourceName,this.sourceName);
    }

    public void setTargetName(String targetName) {
        String oldTargetName = this.targetName;
        this.targetName = targetName;
        firePropertyChange("targetName",oldTargetName,this.targetName);
    }

    public String getCompositeName() {
        String composite;
        // Collapses to one name when only one is set or both are equal, and otherwise joins them
        // with ->. For example, A and B give A->B, and both null give null->null because
        // String.valueOf and append render null as the text null.
        if(sourceName == null && targetName != null) composite = targetName;
        else if(targetName == null && sourceName != null) composite = sourceName;
        else if(sourceName != null && targetName != null && sourceName.equals(targetName))
            composite = sourceName;
        else {
            composite = new StringBuilder(String.valueOf(sourceName)).append("->").append(targetName).toString();
        }

        return composite;
    }

    public void setCompositeName(String name) {
        // Sets both names to the same value and fires two events, after which getCompositeName
        // returns that single name.
        setSourceName(name);
        setTargetName(name);
    }

    public void clear() throws RemoteException {
        // Each context is cleared before its reference is dropped. Fields are reset directly, so
        // no property change events fire, and the superclass clear runs last.
        if(sourceReferenceContext != null) {
            sourceReferenceContext.clear();
            sourceReferenceContext = null;
        }

        if(targetReferenceContext != null) {
            targetReferenceContext.clear();
            targetReferenceContext = null;
        }

        sourceLocator = null;
        targetLocator = null;
        sourceName = null;
        targetName = null;
        typeName = null;

        super.clear();
    }

    public boolean equals(Object obj) {
        // Ignores type
        LinkImpl e;
        // Source and target contexts and names are compared with null handling: two nulls match,
        // and null against non-null does not. Locators are not compared either, so links that
        // differ only in locators are equal.
        if(obj != null && obj instanceof LinkImpl) {
            e = ((LinkImpl)obj);
            if(e.getSourceContext() == null) { if(getSourceContext() != null) return false; }
            else {
                if(getSourceContext() == null) { return false; }
                else if(!e.getSourceContext().equals(getSourceContext())) return false;
            }
            if(e.getTargetContext() == null) { if(getTargetContext() != null) return false; }
            else {
                if(getTargetContext() == null) { return false; }
                else if(!e.getTargetContext().equals(getTargetContext())) return false;
            }
            if(e.getSourceName() == null) { if(getSourceName() != null) return false; }
            else {
                if(!e.getSourceName().equals(getSourceName())) return false;
            }
            if(e.getTargetName() == null) { if(getTargetName() != null) return false; }
            else {
                if(!e.getTargetName().equals(getTargetName())) return false;
            }
        } else return false;
        return true;
    }

    public String toString() {
        // Renders as Link=[source->target], e.g. Link=[A->B].
        return new String(new StringBuilder("Link=[").append(getSourceName()).append("->")
                          .append(getTargetName()).append("]").toString());
    }

}
