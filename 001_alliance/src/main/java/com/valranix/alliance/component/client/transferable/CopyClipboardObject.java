/*
 * Clipboard entry for a copy. Building one creates a new object reference in the workspace that
 * points at the source's resolved object, or at a fresh copy of that object when it is a link.
 * clear undoes that work by removing the reference's views, the copied link and the reference, so
 * each entry owns the workspace objects it created.
 */
package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Set;

public class CopyClipboardObject implements ClipboardObject, Serializable {
    static final long serialVersionUID = -1133942090341788559L;
    protected OID copyObjectReferenceOID;
    protected OID sourceObjectReferenceOID;
    protected Object locator;

    public CopyClipboardObject(OID objectReferenceOID) throws RemoteException {
      sourceObjectReferenceOID = objectReferenceOID;
      OID objectOID = objectReferenceOID.getResolvedObjectOID();
      Workspace workspace = objectOID.getObjectWorkspace();
      ObjectManager om = workspace.getObjectManager();
      try {
        // A link is copied as a new object of the same class, with the same source and target
        // contexts and a fromLink pointer to the original, so the clipboard reference never points
        // at the original link.
        if (workspace.getLinkManager().isLink(objectOID)) {
          Link link = (Link)objectOID.getObject();
          HashMap modelArgs = new HashMap();
          modelArgs.put("sourceContext", link.getSourceContext());
          modelArgs.put("targetContext", link.getTargetContext());
          modelArgs.put("fromLink", objectOID);
          objectOID = workspace.getObjectManager().addObject(objectOID.getObjectClassName(), modelArgs);
        }
        HashMap args = new HashMap();
        args.put("objectOID", objectOID);
        copyObjectReferenceOID = om.addObject("com.valranix.alliance.component.organizer.ObjectReferenceImpl", args);
      } catch (RemoteException ex) {
        // Remote failures pass through unchanged. Any other failure is reported and wrapped in a
        // RemoteException whose message is the external form of objectOID, which by then may be
        // the copied link's OID.
        throw ex;
      } catch (Exception ex) {
        MessageHandler.error(ex);
        throw new RemoteException(objectOID.toExternalForm(), ex);
      }
    }
    
    public CopyClipboardObject(OID objectReferenceOID, OID objectViewOID, Object locator) throws RemoteException {
      this(objectReferenceOID);
      // A non-null locator marks that the new reference was added to the given view; clear relies
      // on this to remove that reference's views.
      this.locator = locator;
      ((ObjectView)objectViewOID.getObject()).addObject(getObjectReferenceOID());
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
    }
    
    /**
     * Cleanup runs in order: views, then the copied link, then the reference, because the
     * reference is needed to find the other two. An object already gone ends cleanup quietly, and
     * the fields are nulled in every case, so the getters return null afterwards.
     */
    public void clear() {
        try {
            OID refOID = getObjectReferenceOID();
            if (getLocator() != null)
                refOID.getObjectWorkspace().getViewManager().removeViews(refOID);
            OID objectOID = refOID.getResolvedObjectOID();
            if (objectOID.getObjectWorkspace().getLinkManager().isLink(objectOID) )
                objectOID.removeObject();
            refOID.removeObject();
        } catch (ObjectNotFoundException ex) {
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
        copyObjectReferenceOID = null;
        sourceObjectReferenceOID = null;
        locator = null;
    }
  
    public OID getObjectReferenceOID() {
      return copyObjectReferenceOID;
    }

    public OID getSourceObjectReferenceOID() {
      return sourceObjectReferenceOID;
    }
  
    /**
     * Returns the first view in the set's iteration order that holds the reference, or null when
     * there is none or the remote lookup fails.
     */
    public OID getObjectViewOID() {
      OID objectViewOID = null;
      try {
          OID refOID = getObjectReferenceOID();
          ViewManager vm = getObjectReferenceOID().getObjectWorkspace().getViewManager();
          Set objectViewOIDs = vm.getViews(refOID);
          if (!objectViewOIDs.isEmpty())
              objectViewOID = (OID)objectViewOIDs.iterator().next();
      } catch (RemoteException ex) {}
      return objectViewOID;
    }
    
    public Object getLocator() {
      return locator;
    }

    @Override
    public String toString() {
        return "CopyClipboardObject(refOID=" + copyObjectReferenceOID + ", locator=" + locator + ")";
    }
}
