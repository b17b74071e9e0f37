/*
 * Implements a persistent workspace that keeps a registry of named managers, creating most of them
 * lazily, and serializes itself with a version number so older streams can be upgraded on read.
 * readObject and writeObject must agree on one fixed order of manager slots, followed by the
 * default fields. Assigning the workspace ID registers the workspace with WorkspaceServerManager
 * and builds the root object plus a reference to it through the object manager. start runs a
 * thread that waits on stopSemaphore until stop is called and then unmanages the workspace.
 * Storage methods write the workspace under "workspaces" or a template directory, and fill HTML
 * description pages from a profile map.
 */
package com.valranix.alliance.service.workspace;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.activity.ActivityManagerImpl;
import com.valranix.alliance.service.beans.BeanManagerImpl;
import com.valranix.alliance.service.language.LanguageManagerImpl;
import com.valranix.alliance.service.link.LinkManagerImpl;
import com.valranix.alliance.service.naming.NameManagerImpl;
import com.valranix.alliance.service.network.AllianceClientSocketFactory;
import com.valranix.alliance.service.network.AllianceServerSocketFactory;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.security.MalformedUserIDException;
import com.valranix.alliance.service.security.SecurityManagerImpl;
import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.security.UserID;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.type.TypeManagerImpl;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManagerImpl;
import com.valranix.alliance.service.workflow.WorkflowManagerImpl;
import com.valranix.alliance.service.workspace.event.WorkspaceVetoException;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.Principal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jini.core.lookup.ServiceID;

public class WorkspaceImpl extends WorkspaceEntryImpl implements Workspace {
    /**
     * Kept constant so streams from earlier layouts still deserialize; format changes are tracked
     * by versionID instead.
     */
    static final long serialVersionUID = -3697785095488817313L;
    /**
     * Stream format number written first by writeObject. Because it is transient, readObject sets
     * it from the stream and then steps it up to 5 through the fall-through switch.
     */
    private transient int versionID = 5;

    /**
     * Not written by defaultWriteObject. After a read it is only set when the input remaps the
     * workspace; otherwise getWorkspaceName takes the name from the superclass once the ID is
     * known.
     */
    protected transient String workspaceName;
    protected final transient Boolean workspaceIDSemaphore = new Boolean(true);
    /**
     * Volatile so the flag set by setters on one thread is seen by update on another.
     * registerManager and the setters set it, and readObject clears it once reading is finished.
     */
    protected transient volatile boolean modified = false;

    /**
     * Holds a Principal once setCreator runs; an older stream may hold another object, such as the
     * local user name, which getCreator converts to a UserID.
     */
    protected Object createdBy;
    protected Object createdHost;
    protected Date createdOn;
    
    /**
     * OID of the ObjectReferenceImpl wrapping the root object, created in setWorkspaceID.
     */
    protected OID<? extends ObjectReference> rootRefOID;
    /**
     * Non-null only while saveAsTemplate stores the template, so that only template streams carry
     * it; readObject turns it into a named view and clears it again.
     */
    protected OID<? extends ObjectView> templateViewOID;

    /**
     * Maps a manager name to its manager; nested managers use "parent/child" names. managerNameMap
     * is the reverse index, and both are changed together under the managerMap lock.
     */
    protected transient Map<String, WorkspaceManagerImpl> managerMap;
    protected transient  Map<WorkspaceManagerImpl, String> managerNameMap;

    /**
     * Type name and construction arguments handed to the object manager exactly once, when
     * setWorkspaceID creates the root object.
     */
    protected String rootObjectType = null;
    protected Map<String, ?> rootObjectArgs = null;

    /**
     * Monitor on which the thread from start waits; stopRequested is only read and written while
     * holding it, apart from the reset in start.
     */
    protected transient Boolean stopSemaphore = new Boolean(true);
    protected transient volatile boolean stopRequested = false;

    /**
     * Passed in by the constructor for a new workspace; after deserialization it is recomputed
     * from whether any document key exists for the workspace name.
     */
    protected transient boolean encrypted = false;

    /**
     * Creates the empty manager maps that every other constructor relies on through this().
     */
    public WorkspaceImpl () throws RemoteException {
        managerMap = new HashMap<String, WorkspaceManagerImpl>();
        managerNameMap = new HashMap<WorkspaceManagerImpl, String>();
    }

    public WorkspaceImpl (String workspaceName, String rootObjectType, boolean encrypted, Map<String, ?> args) 
            throws RemoteException {
        // The delegated constructor only prepares the maps; the server, name and root settings
        // follow.
        this();
        workspaceServer = WorkspaceServerImpl.getWorkspaceServer();
        this.workspaceName = workspaceName;
        // The inherited workspace field points at this object itself.
        workspace = this; 
        this.rootObjectType = rootObjectType;
        // The arguments are copied so later changes to the caller's map do not affect the root
        // object that setWorkspaceID creates; null stays null.
        rootObjectArgs = args == null ? null : new HashMap<String, Object>(args);
        this.encrypted = encrypted;
        // A new workspace starts modified so that the first update call writes it to disk.
        modified = true;
    }

    public WorkspaceImpl (WorkspaceServerImpl workspaceServer, String workspaceName, 
            String rootObjectType, boolean encrypted) 
            throws RemoteException {
        // Delegates with no root arguments, so the root object is created from its type name
        // alone.
        this(workspaceName, rootObjectType, encrypted, null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        // Field initializers do not run during deserialization, so transient fields such as this
        // monitor and the manager maps must be rebuilt by hand.
        stopSemaphore = new Boolean(true);
        Object obj = in.readObject();
        // Streams from version 1 onward start with an Integer version followed by the ServiceID;
        // version 0 streams start directly with the ServiceID, so the first object read tells the
        // two formats apart.
        if (obj instanceof Integer) {
            versionID = ((Integer)obj).intValue();
            workspaceID = (ServiceID) in.readObject();
        } else { // must be older version
            versionID = 0;
            workspaceID = (ServiceID) obj;
        }
        // Each flag says whether the stream holds that manager's slot; the switch below clears the
        // flags for managers that older versions did not write.
        boolean readSecurityManager = true;
        boolean readWorkflowManager = true;
        boolean readActivityManager = true;
        boolean readNameManager = true;
        boolean readLanguageManager = true;
        // Older versions did not store some of the managers; fall through to upgrade step by step
        switch (versionID) {
        // Example: versionID 2 enters at case 2 and steps through cases 3 and 4, ending at 5. That
        // clears the activity, workflow, language and name flags but keeps security, because only
        // case 1 clears it.
        case 0:
            versionID++;
            // primordial details, for legacy workspaces
            createdOn = new Date();
            createdBy = WorkspaceServerManager.getLocalUserName();
            createdHost = WorkspaceServerManager.getLocalHostName();
        case 1:
            versionID++;
            readSecurityManager = false;
        case 2:
            versionID++;
            readActivityManager = false;
            readWorkflowManager = false;
        case 3:
            versionID++;
            readLanguageManager = false;
        case 4:
            versionID++;
            readNameManager = false;
        // Version 5 and any unknown higher number read every manager slot.
        case 5: // as of now
            break;
        default:
            break;
        }
        // The server comes from the running process rather than from the stream.
        workspaceServer = WorkspaceServerImpl.getWorkspaceServer();
        if (in instanceof AllianceInput) {
            // register this workspace with the input, possibly remapping its ID and name
            AllianceInput ain = (AllianceInput)in;
            // Tells the input which workspace its objects belong to before the managers below are
            // read.
            ain.getInputInfo().setWorkspace(this);

            // When importing into another workspace, the input supplies a new ID and name that
            // replace the ones from the stream.
            if (ain.getInputInfo().isMappingWorkspace()) {
                workspaceID = ain.getInputInfo().getNewWorkspaceID();
                workspaceName = ain.getInputInfo().getNewWorkspaceName();
            }
        }
        // Deserialization is aborted when no name is known, whether the name comes from the input
        // mapping or from the server entry.
        if (getWorkspaceName() == null) {
            // we are in trouble !
            throw new IllegalStateException("Cannot get name for workspaceID= " + workspaceID);
        }

        // Note that if the workspace ID is already in WorkspaceServerManager,
        // we let the WorkspaceServerManager.setWorkspaceByID recyle it.
        // WorkspaceServer is responsible to keep track of which workspace got
        // associated with which workspaceID and what is the workspace name.
        // That way, when the client does an import into a workspace, the
        // object graph that gets imported does not clobbers anything.
        if (in instanceof AllianceInput) {
            AllianceInput ain = (AllianceInput)in;
            // The listener is inserted at index 0, ahead of the others, and fires only after the
            // whole object graph is read. Registration by ID therefore happens once the managers
            // and fields below exist. A veto is wrapped in a RuntimeException with its cause,
            // because the listener method cannot throw a checked exception.
            ain.getInputInfo().addAllianceInputListener(0, new AllianceInputListener() {
                public void readObjectCompleted(AllianceInputEvent evt) {
                    // This must be the first workspace listener
                    try {
                        WorkspaceServerManager.setWorkspaceByID(workspaceID, WorkspaceImpl.this);
                    } catch (WorkspaceVetoException ex) {
                        RuntimeException ex2 = new RuntimeException("Adding workspace to WorkspaceServerManager vetoed");
                        ex2.initCause(ex);
                        throw ex2;
                    }
                }
            });
        }

        // The maps are rebuilt before any registerManager call below needs them.
        managerMap = new HashMap<String, WorkspaceManagerImpl>();
        managerNameMap = new HashMap<WorkspaceManagerImpl, String>();

        // order is VERY important: it must match the order used in writeObject
        if (readLanguageManager) {
            LanguageManagerImpl languageManager = (LanguageManagerImpl)in.readObject();
            if (languageManager != null) {
                registerManager("LanguageManager",languageManager);
            }
        }

        TypeManagerImpl typeManager = (TypeManagerImpl)in.readObject();
        if (typeManager != null) {
            registerManager("TypeManager",typeManager);
        }

        BeanManagerImpl beanManager = (BeanManagerImpl)in.readObject();
        if (beanManager != null) {
            registerManager("BeanManager",beanManager);
        }

        ObjectManagerImpl objectManager = (ObjectManagerImpl)in.readObject();
        if (objectManager != null) {
            registerManager("ObjectManager",objectManager);
        }

        if (readNameManager) {
            NameManagerImpl nameManager = (NameManagerImpl)in.readObject();
            if (nameManager != null) {
                registerManager("NameManager",nameManager);
            }
        }

        StorageManagerImpl storageManager = (StorageManagerImpl)in.readObject();
        if (storageManager != null) {
            registerManager("StorageManager",storageManager);
        }

        ViewManagerImpl viewManager = (ViewManagerImpl)in.readObject();
        if (viewManager != null) {
            registerManager("ViewManager",viewManager);
        }

        LinkManagerImpl linkManager = (LinkManagerImpl)in.readObject();
        if (linkManager != null) {
            registerManager("LinkManager",linkManager);
        }

        if (readSecurityManager) {
            SecurityManagerImpl securityManager = (SecurityManagerImpl)in.readObject();
            if (securityManager != null) {
                registerManager("SecurityManager",securityManager);
            }
        }

        if (readActivityManager) {
            ActivityManagerImpl activityManager = (ActivityManagerImpl)in.readObject();
            if (activityManager != null) {
                registerManager("ActivityManager",activityManager);
            }
        }
        
        if (readWorkflowManager) {
            WorkflowManagerImpl workflowManager = (WorkflowManagerImpl)in.readObject();
            if (workflowManager != null) {
                registerManager("WorkflowManager",workflowManager);
            }
        }
        
        // The default fields come last, mirroring writeObject calling defaultWriteObject after all
        // manager slots.
        in.defaultReadObject();
        
        // This may create a view manager if the stream held none.
        ViewManagerImpl vm = getViewManager();
        // A template stream carries templateViewOID; it is recorded as the root reference's
        // "_TEMPLATE_VIEW_" view and then cleared, so that ordinary stores of this workspace do
        // not write it again.
        if (templateViewOID != null) {
            vm.setViewForName(rootRefOID, "_TEMPLATE_VIEW_", templateViewOID);
            templateViewOID = null;
        }
        
        // The registerManager calls above set the flag, but freshly read state matches what is on
        // disk, so it is cleared.
        modified = false;
        encrypted = SecurityUtilities.hasAnyDocumentKey("workspaces", 
                workspaceName, AllianceUtility.getAllianceRootDirectory());
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException{
        // Always writes the current version, which is 5 after construction or after any read, so
        // readObject expects all eleven slots.
        out.writeObject(new Integer(versionID));
        out.writeObject(workspaceID);
        // order is VERY important
        Object manager;

        // A manager that is not registered is written as null, which still fills its slot and
        // keeps later slots aligned; readObject skips null slots.
        manager = getRegisteredManager("LanguageManager");
        out.writeObject(manager);

        manager = getRegisteredManager("TypeManager");
        out.writeObject(manager);

        manager = getRegisteredManager("BeanManager");
        out.writeObject(manager);

        manager = getRegisteredManager("ObjectManager");
        out.writeObject(manager);

        manager = getRegisteredManager("NameManager");
        out.writeObject(manager);

        manager = getRegisteredManager("StorageManager");
        out.writeObject(manager);

        manager = getRegisteredManager("ViewManager");
        out.writeObject(manager);

        manager = getRegisteredManager("LinkManager");
        out.writeObject(manager);

        manager = getRegisteredManager("SecurityManager");
        out.writeObject(manager);

        manager = getRegisteredManager("ActivityManager");
        out.writeObject(manager);

        manager = getRegisteredManager("WorkflowManager");
        out.writeObject(manager);

        // The non-transient fields go last, after the manager slots, matching the read order.
        out.defaultWriteObject();
    }

    /**
     * Both directions of the index are updated inside one managerMap lock, so lookups by name and
     * by manager stay consistent. The workspace is marked modified because registered managers are
     * serialized with it.
     */
    public synchronized void registerManager(String name, 
            WorkspaceManagerImpl workspaceManager)  {
        synchronized (managerMap) {
            managerMap.put(name, workspaceManager);
            managerNameMap.put(workspaceManager, name);
        }
        setModified(true);
    }

    /**
     * A child is stored under its parent's registered name plus "/" and its own name; for example
     * child "Cache" under a parent registered as "ObjectManager" becomes "ObjectManager/Cache".
     * When the parent is not registered, nothing is registered.
     */
    public void registerManager(String name, 
            WorkspaceManagerImpl parentManager, WorkspaceManagerImpl workspaceManager)  {
        if (parentManager == null) {
            registerManager(name,workspaceManager);
        } else {
            String parentName = getManagerName(parentManager);
            if (parentName != null) {
                registerManager(parentName + "/" + name, workspaceManager);
            }
        }
    }

    public void unregisterManager(String name)  {
        synchronized (managerMap) {
            // The manager removed by name is also dropped from the reverse map. An unknown name
            // gives null, and removing null from a HashMap changes nothing; the modified flag is
            // not touched.
            managerNameMap.remove(managerMap.remove(name));
        }
    }

    public void unregisterManager(String name, WorkspaceManagerImpl parentManager) {
        if (parentManager == null) {
            unregisterManager(name);
        } else {
            String parentName = getManagerName(parentManager);
            if (parentName != null) {
                unregisterManager(parentName + "/" + name);
            }
        }
    }

    public String getManagerName(WorkspaceManager workspaceManager) {
        return managerNameMap.get(workspaceManager);
    }

    public WorkspaceManagerImpl getRegisteredManager(String managerName)  {
        synchronized (managerMap) {
            return managerMap.get(managerName);
        }
    }

    /**
     * Builds the same "parent/child" key as the registering overload; returns null when the parent
     * is unknown.
     */
    public WorkspaceManagerImpl getRegisteredManager(String managerName, WorkspaceManager parentManager)  {
        WorkspaceManagerImpl workspaceManager = null;
        if (parentManager == null) {
            workspaceManager = getRegisteredManager(managerName);
        } else {
            String parentName = getManagerName(parentManager);
            if (parentName != null) {
                workspaceManager = getRegisteredManager(parentName + "/" + managerName);
            }
        }
        return workspaceManager;
    }

    /**
     * Lookup first checks the registry. For a plain name it then calls the public no-argument
     * getter "get" plus that name, so "ViewManager" runs getViewManager, which creates and
     * registers the manager. For a path it splits at the first "/": "A/B/C" resolves "A" here and
     * passes "B/C" to that manager's own getManager. Any failure, such as an unknown getter or a
     * null parent, yields null.
     */
    public WorkspaceManagerImpl getManager(String managerName) {
        if (managerName == null) {
            return null;
        }
        WorkspaceManagerImpl mgr = getRegisteredManager(managerName);
        if (mgr != null) {
            return mgr;
        }
        int i = managerName.indexOf('/');
        if (i < 0) {
            try {
                String methodName = "get" + managerName;
                Method method = getClass().getMethod(methodName);
                mgr=(WorkspaceManagerImpl)method.invoke(this);
            } catch (Exception e) {
            }
        } else {
            try {
                String parentManagerName = managerName.substring(0, i);
                // resolves parent managers nested on many levels
                WorkspaceManagerImpl parentManager = getManager(parentManagerName);
                String childManagerName = managerName.substring(i+1);
                mgr = parentManager.getManager(childManagerName);
            } catch (Exception e) {
            }
        }
        return mgr;
    }

    /**
     * Same parent-prefix rule as getRegisteredManager, but falls back to getManager's lazy and
     * reflective resolution.
     */
    public WorkspaceManager getManager(String managerName, WorkspaceManager parentManager) {
        WorkspaceManager workspaceManager = null;
        if (parentManager == null) {
            workspaceManager = getManager(managerName);
        } else {
            String parentName = getManagerName(parentManager);
            if (parentName != null) {
                workspaceManager = getManager(parentName + "/" + managerName);
            }
        }
        return workspaceManager;
    }

    /**
     * Equality rests only on workspace IDs and accepts any Workspace implementation. If either ID
     * is missing, or reading the other ID throws RemoteException or IllegalStateException, the
     * result is false, so two workspaces without IDs are equal only when they are the same
     * instance.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Workspace))
            return false;

        Workspace wobj = (Workspace)obj;
        try {
            ServiceID wobjID = wobj.getWorkspaceID();
            ServiceID workspaceID = getWorkspaceID();
            if (wobjID == null || workspaceID == null || !workspaceID.equals(wobjID)) {
                return false;
            }
        } catch (RemoteException ex) {
            return false;
        } catch (IllegalStateException ex) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hashCode;
        // Reads the field directly rather than calling getWorkspaceID, which throws while the ID
        // is unset. The hash therefore changes once the ID is assigned, so a workspace should not
        // be kept in hash-based collections before then.
        ServiceID serviceID = workspaceID;
        if (serviceID == null) {
            hashCode = super.hashCode();
        } else {
            hashCode = serviceID.hashCode();
        }
        return hashCode;
    }

    public void setModified(boolean modified)  {
        this.modified = modified;
    }

    public boolean isModified()  {
        return modified;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
    
    /**
     * Lets callers test for an ID without the IllegalStateException thrown by getWorkspaceID.
     */
    public boolean hasWorkspaceID()  {
        if (workspaceID != null) {
            return true;
        }

        return false;
    }

    public ServiceID getWorkspaceID() {
        if (workspaceID == null) {
            throw new IllegalStateException("WorkspaceImpl.getWorkspaceID: WorkspaceID has not been set.");
        }

        return workspaceID;
    }

    /**
     * The ID can be set only once. The workspace is registered by ID (which may be vetoed) before
     * the root is built, and the root object plus its ObjectReferenceImpl are created through the
     * object manager. Failures during root creation are only logged, leaving rootRefOID unset.
     */
    public void setWorkspaceID(ServiceID workspaceID) throws WorkspaceVetoException {
        if (this.workspaceID != null)
            throw new IllegalStateException("WorkspaceImpl.setWorkspaceID: WorkspaceID cannot be reset.");

        this.workspaceID = workspaceID;

        MessageHandler.debug("workspaceID = " + this.workspaceID);

        WorkspaceServerManager.setWorkspaceByID(workspaceID, this);

        try {
            // now for the root object !
            ObjectManager om = getObjectManager();
            OID rootObjectOID = om.addObject(rootObjectType, rootObjectArgs);

            //Create the reference 
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("objectOID", rootObjectOID);
            // The reference object gets the new root's OID under "objectOID"; its own OID becomes
            // the stored root reference.
            rootRefOID = om.addObject("com.valranix.alliance.component.organizer.ObjectReferenceImpl", args);
        } catch (Throwable thw) {
            MessageHandler.error(thw);
        }
        setModified(true);
    }

    /**
     * Setting the flag under the monitor before notifyAll lets the waiting thread in start see it
     * on waking, even if stop runs before that thread begins to wait.
     */
    public void stop() {
        synchronized (stopSemaphore) {
            stopRequested = true;
            stopSemaphore.notifyAll();
        }
    }

    /**
     * Clears any earlier stop request, then starts a thread named after the workspace that
     * outlives this call until stop is invoked.
     */
    public void start()  {
        stopRequested = false;
        Runnable workspaceRunnable = new Runnable() {
            public void run(){
                // wait for the stop notification, then stop managing the workspace
                synchronized (stopSemaphore) {
                    try {
                        // The loop guards against spurious wakeups and skips waiting altogether if
                        // stop already ran; an interrupt also ends the wait and leads to
                        // unmanaging.
                        while (!stopRequested) {
                            stopSemaphore.wait();
                        }
                    } catch (InterruptedException ex) {}
                }

                // The server reference is cleared after unmanaging so this step runs once for this
                // server.
                if (workspaceServer != null) {
                    workspaceServer.unmanageWorkspace(WorkspaceImpl.this);
                    workspaceServer = null;
                }
                MessageHandler.debug("Workspace stopped running: " + 
                        workspaceName + "(" + getWorkspaceID() + ")");
            }
        };

        Thread t = new Thread(workspaceRunnable);
        t.setName("Workspace-[" + workspaceName + "]");
        t.start();
    }

    public OID<? extends ObjectReference> getRootReferenceOID()  {
        return rootRefOID;
    }
    
    public Date getCreationDate(){
        return createdOn;
    }

    public String getCreatedByHost() {
        // Values from a profile or the local host lookup are stored as objects, so they are turned
        // into text here.
        return createdHost == null ? null : createdHost.toString();
    }
    
    /**
     * A Principal creator can be set only once; a non-Principal value from an older stream may
     * still be replaced. The new creator is then written into the workspace's HTML description
     * under CREATED_BY.
     */
    public void setCreator(Principal creator) {
        if (createdBy != null && createdBy instanceof Principal) {
            throw new IllegalStateException("Cannot modify creator");
        }
        if (creator == null) {
            throw new IllegalArgumentException("null creator");
        }
        createdBy = creator;
        setModified(true);
        Map<String, ?> profile = Collections.singletonMap("CREATED_BY", getCreator());
        updateWorkspaceDescription(profile);
    }
    
    /**
     * A stored Principal is returned as it is. Other values are parsed as a UserID string; when
     * parsing fails, the text goes into the three-argument UserID constructor as its middle
     * argument with null on both sides.
     */
    public Principal getCreator() {
        if (createdBy == null) {
            return null;
        }
        if (createdBy instanceof Principal) {
            return (Principal)createdBy;
        }
        try {
            return new UserID(createdBy.toString());
        } catch (MalformedUserIDException ex) {
            return new UserID(null, createdBy.toString(), null);
        }
    }

    /**
     * Double-checked lazy creation: the second lookup under the lock stops two threads from both
     * creating a manager. The manager is registered before initialize runs, so a call back into
     * this getter from initialize on the same thread, which holds the reentrant lock, finds it
     * instead of building another.
     */
    public ObjectManagerImpl getObjectManager() throws RemoteException {
        ObjectManagerImpl objectManager = (ObjectManagerImpl)getRegisteredManager("ObjectManager");
        if (objectManager == null) {
            synchronized(this) {
                objectManager = (ObjectManagerImpl)getRegisteredManager("ObjectManager");
                if (objectManager == null) {
                    objectManager = new ObjectManagerImpl(this);
                    registerManager("ObjectManager",objectManager);
                    objectManager.initialize();
                }
            }
        }
        return objectManager;
    }

    /**
     * Uses the same lazy create, register and initialize pattern as getObjectManager.
     */
    public ViewManagerImpl getViewManager() throws RemoteException {
        ViewManagerImpl viewManager = (ViewManagerImpl)getRegisteredManager("ViewManager");
        if (viewManager == null) {
            synchronized(this) {
                viewManager = (ViewManagerImpl)getRegisteredManager("ViewManager");
                if (viewManager == null) {
                    viewManager = new ViewManagerImpl(this);
                    registerManager("ViewManager",viewManager);
                    viewManager.initialize();
                }
            }
        }
        return viewManager;
    }

    public LinkManagerImpl getLinkManager() throws RemoteException {
        LinkManagerImpl linkManager = (LinkManagerImpl)getRegisteredManager("LinkManager");
        if (linkManager == null) {
            synchronized(this) {
                linkManager = (LinkManagerImpl)getRegisteredManager("LinkManager");
                if (linkManager == null) {
                    linkManager = new LinkManagerImpl(this);
                    registerManager("LinkManager",linkManager);
                    linkManager.initialize();
                }
            }
        }
        return linkManager;
    }

    public LanguageManagerImpl getLanguageManager() throws RemoteException {
        LanguageManagerImpl languageManager = (LanguageManagerImpl)getRegisteredManager("LanguageManager");
        if (languageManager == null) {
            synchronized(this) {
                languageManager = (LanguageManagerImpl)getRegisteredManager("LanguageManager");
                if (languageManager == null) {
                    languageManager = new LanguageManagerImpl(this);
                    registerManager("LanguageManager",languageManager);
                    languageManager.initialize();
                }
            }
        }
        return languageManager;
    }

    public ActivityManagerImpl getActivityManager() throws RemoteException {
        ActivityManagerImpl activityManager = (ActivityManagerImpl)getRegisteredManager("ActivityManager");
        if (activityManager == null) {
            synchronized(this) {
                activityManager = (ActivityManagerImpl)getRegisteredManager("ActivityManager");
                if (activityManager == null) {
                    activityManager = new ActivityManagerImpl(this);
                    registerManager("ActivityManager",activityManager);
                    activityManager.initialize();
                }
            }
        }
        return activityManager;
    }

    public NameManagerImpl getNameManager() throws RemoteException {
        NameManagerImpl nameManager = (NameManagerImpl)getRegisteredManager("NameManager");
        if (nameManager == null) {
            synchronized(this) {
                nameManager = (NameManagerImpl)getRegisteredManager("NameManager");
                if (nameManager == null) {
                    nameManager = new NameManagerImpl(this);
                    registerManager("NameManager",nameManager);
                    nameManager.initialize();
                }
            }
        }
        return nameManager;
    }
    
    public WorkflowManagerImpl getWorkflowManager() throws RemoteException {
        WorkflowManagerImpl workflowManager = (WorkflowManagerImpl)getRegisteredManager("WorkflowManager");
        if (workflowManager == null) {
            synchronized(this) {
                workflowManager = (WorkflowManagerImpl)getRegisteredManager("WorkflowManager");
                if (workflowManager == null) {
                    workflowManager = new WorkflowManagerImpl(this);
                    registerManager("WorkflowManager",workflowManager);
                    workflowManager.initialize();
                }
            }
        }
        return workflowManager;
    }

    /**
     * The property defaults to "true" and is compared ignoring case, so "TRUE" also enables it.
     * The socket factories built with "https" are used only when the server's authentication mode
     * is not NEVER_AUTHENTICATE and the property matches; otherwise the plain constructor is used.
     */
    public SecurityManagerImpl getSecurityManager() throws RemoteException {
        SecurityManagerImpl securityManager = (SecurityManagerImpl)getRegisteredManager("SecurityManager");
        if (securityManager == null) {
            synchronized (this) {
                securityManager = (SecurityManagerImpl)getRegisteredManager("SecurityManager");
                if (securityManager == null) {
                    String JSSEProviderEnabled = System.getProperty("com.valranix.alliance.security.JSSEProviderEnabled", Boolean.TRUE.toString());
                    boolean mayNeedAuthorization = getWorkspaceServer().getAuthenticationMode() != WorkspaceServer.NEVER_AUTHENTICATE;
                    if (mayNeedAuthorization && 
                            JSSEProviderEnabled.compareToIgnoreCase(Boolean.TRUE.toString()) == 0) {
                        MessageHandler.debug("JSSE is enabled for RMI (SecurityManager)");
                        RMIClientSocketFactory csf = new AllianceClientSocketFactory("https");
                        RMIServerSocketFactory ssf = new AllianceServerSocketFactory("https");
                        securityManager = new SecurityManagerImpl(this, csf, ssf);
                    } else {
                        MessageHandler.debug("JSSE is disabled for RMI (SecurityManager)");
                        securityManager = new SecurityManagerImpl(this);
                    }
                    registerManager("SecurityManager", securityManager);
                    securityManager.initialize();
                }
            }
        }
        return securityManager;
    }

    public StorageManagerImpl getStorageManager() throws RemoteException {
        StorageManagerImpl storageManager = (StorageManagerImpl)getRegisteredManager("StorageManager");
        if (storageManager == null) {
            synchronized(this) {
                storageManager = (StorageManagerImpl)getRegisteredManager("StorageManager");
                if (storageManager == null) {
                    storageManager = new StorageManagerImpl(this);
                    registerManager("StorageManager",storageManager);
                    storageManager.initialize();
                }
            }
        }
        return storageManager;
    }

    public TypeManagerImpl getTypeManager() throws RemoteException {
        TypeManagerImpl typeManager = (TypeManagerImpl)getRegisteredManager("TypeManager");
        if (typeManager == null) {
            synchronized(this) {
                typeManager = (TypeManagerImpl)getRegisteredManager("TypeManager");
                if (typeManager == null) {
                    typeManager = new TypeManagerImpl(this);
                    registerManager("TypeManager",typeManager);
                    typeManager.initialize();
                }
            }
        }
        return typeManager;
    }

    public BeanManagerImpl getBeanManager() throws RemoteException {
        // Reads managerMap directly rather than through getRegisteredManager, but follows the same
        // double-checked creation.
        BeanManagerImpl beanManager = (BeanManagerImpl)managerMap.get("BeanManager");
        if (beanManager == null) {
            synchronized(this) {
                beanManager = (BeanManagerImpl)managerMap.get("BeanManager");
                if (beanManager == null) {
                    beanManager = new BeanManagerImpl(this);
                    registerManager("BeanManager",beanManager);
                    beanManager.initialize();
                }
            }
        }
        return beanManager;
    }

    public void setWorkspaceName(String newWorkspaceName) {
        // The name is updated in the superclass entry and in the local copy, and the workspace is
        // marked modified so the next update stores it.
        super.setWorkspaceName(newWorkspaceName);
        workspaceName = newWorkspaceName;
        setModified(true);
    }

    /**
     * Once the ID is set, a non-null name held by the superclass entry wins and refreshes the
     * local copy; before that, the local name is returned.
     */
    public String getWorkspaceName() {
        if (workspaceID != null) {
            String workspaceServerWorkspaceName = super.getWorkspaceName();
            if (workspaceServerWorkspaceName != null) {
                workspaceName = workspaceServerWorkspaceName;
            }            
        }
        return workspaceName;
    }

    public boolean saveAsTemplate(String applicationName, String name, 
            OID<? extends ObjectView> templateViewOID, Map<String, ?> profile) {
        WorkspaceServerImpl wss = getWorkspaceServer();
        WorkspaceServerLicense wssLicense = wss.getLicense();
        // Example: with a limit of 10 and 10 active workspaces the save is refused with
        // IllegalStateException.
        if (wss.getActiveWorkspaceCount() >= wssLicense.getActiveWorkspaceLimit()) {
            throw new IllegalStateException("Cannot save as a template: " +
                    "licensed server capacity reached");
        }

        // Store the workspace before saving it as a template
        update();
        // update runs first, so the on-disk copy made next reflects the current state.
        MessageHandler.debug("SAVING the workspace as a template named '" + name + "'");
        Set<String> excludeFiles = new HashSet<String>();
        // The "workspaceID" file is left out of the copy so the template does not carry this
        // workspace's ID.
        excludeFiles.add("workspaceID");
        if (!copyWorkspaceDirectory(applicationName, name, excludeFiles)) 
            return false;

        // Set only around storeWorkspaceTemplate so that it is serialized into the template stream
        // alone. The description is written only if that store succeeds, yet the method still
        // returns true; it returns false only when the directory copy fails.
        this.templateViewOID = templateViewOID;
        if (storeWorkspaceTemplate(applicationName, name)) {
            storeWorkspaceTemplateDescription(applicationName, name, profile);
        }
        this.templateViewOID = null;

        return true;
    }

    public boolean storeWorkspace(String name) {
        // The directory name is relative; the storage manager resolves it.
        String directoryName = "workspaces" + File.separator + name;
        return storeWorkspaceToDirectory(directoryName);
    }

    public boolean storeWorkspaceTemplate(String applicationName, String name) {
        String directoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName + File.separator + name;
        return storeWorkspaceToDirectory(directoryName);
    }


    /**
     * The store runs while holding this object's lock, the same lock that lazy manager creation
     * and the file copies use. A RemoteException from getting the storage manager is logged and
     * reported as false.
     */
    private boolean storeWorkspaceToDirectory(String workspaceDir) {
        try {
            StorageManagerImpl sm = getStorageManager();
            synchronized (this) {
                return sm.store(this, workspaceDir, "workspace", false);
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
        return false;
    }

    /**
     * Store the Workspace in its directory on disk if the internal
     * state is modified.
     */
    public void update(){
        // The flag is cleared before storing so that changes made during the store set it again.
        // On failure it is restored so that a later update retries.
        if (isModified()) {
            setModified(false);
            if (!storeWorkspace(getWorkspaceName())) {
                setModified(true);
            }
        }
    }

    /**
     * Copies the workspace's own directory under the root into the application's template
     * directory, passing on the given file names to exclude. An IOException is reported as a
     * warning and gives false.
     */
    public boolean copyWorkspaceDirectory(String applicationName, String name, Set<String> excludeFiles) {
        boolean result = false;
        try {
            String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
            String sourceWorkspaceDirectoryName = rootDirectoryName +
                    File.separator + "workspaces" +
                    File.separator + getWorkspaceName();
            String targetTemplateDirectoryName = rootDirectoryName +
                    File.separator + WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME +
                    File.separator + applicationName + File.separator + name;
            synchronized (this) {
                AllianceIOUtil.copyDirectory(new File(sourceWorkspaceDirectoryName),
                        new File(targetTemplateDirectoryName), excludeFiles);
            }
            result = true;
        } catch (IOException e) {
            MessageHandler.warning(e.getMessage(), 0, true);
        }
        return result;
    }

    public void updateWorkspaceDescription(Map<String, ?> profile) {
        // Rewrites the HTML pages already present in this workspace's doc directory.
        String directoryName = "workspaces" + File.separator + getWorkspaceName();
        updateWorkspaceDescriptionToDirectory(profile, directoryName);
    }

    public void updateWorkspaceTemplateDescription(String applicationName, Map<String, ?> profile) {
        String directoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName + File.separator + getWorkspaceName();
        updateWorkspaceDescriptionToDirectory(profile, directoryName);
    }

    /**
     * Every .html or .htm page in <workspaceDir>/doc is rewritten in place. Each page is read from
     * the file that AllianceIOUtil.createFile returns for its URL, passed through
     * StorageManagerImpl.translate with the profile, and written back over the page, after which
     * that file is deleted. Any exception ends the work silently.
     */
    private void updateWorkspaceDescriptionToDirectory(Map<String, ?> profile, String workspaceDir) {
        try {
            String docDirName = AllianceUtility.getAllianceRootDirectory() +
                    File.separator + workspaceDir + File.separator + "doc";
            File[] htmlFiles = new File(docDirName).listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Example: "index.htm" and "about.html" are accepted, "notes.txt" is rejected.
                    if (!name.endsWith(".html") && !name.endsWith(".htm")) {
                        return false;
                    }
                    return true;
                }
            });
            synchronized (this) {
                BufferedReader in = null;
                BufferedWriter out = null;
                for (File htmlFile : htmlFiles) {
                    // The page itself is truncated by its FileWriter, so its content is read from
                    // this separate file.
                    File temp = AllianceIOUtil.createFile(htmlFile.toURI().toURL());
                    try {
                        in = new BufferedReader(new FileReader(temp));
                        out = new BufferedWriter(new FileWriter(htmlFile));
                        StorageManagerImpl.translate(in, out, profile);
                    } finally {
                        try {in.close();out.close();} catch (Exception e) {}
                    }
                    temp.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public void storeWorkspaceDescription(String name, Map<String, ?> profile) {
        // Stores the description under "workspaces/<name>", which may differ from this workspace's
        // current name.
        String directoryName = "workspaces" + File.separator + name;
        storeWorkspaceDescriptionToDirectory(profile, directoryName);
    }

    public void storeWorkspaceTemplateDescription(String applicationName, String name, Map<String, ?> profile) {
        String directoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName + File.separator + name;
        storeWorkspaceDescriptionToDirectory(profile, directoryName);
    }

    public void storeWorkspaceDescriptionToDirectory(Map<String, ?> profile, String workspaceDir) {

        // Works on a copy, so the caller's map is not changed; a null profile fails right here.
        // WORKSPACE_NAME is added only when no NAME key is present.
        Map<String, Object> localProfile = new HashMap<String, Object>(profile);
        if (!localProfile.containsKey("NAME"))
            localProfile.put("WORKSPACE_NAME",
                    getWorkspaceName());

        // CREATED_HOST comes from the profile as text, or else from the local host name, or
        // "localhost" if that lookup fails. The chosen value is also kept in createdHost.
        createdHost  = localProfile.get("CREATED_HOST");
        if (createdHost == null) {
            try {
                createdHost = WorkspaceServerManager.getLocalHostName();
            } catch (UnknownHostException ex) {
                createdHost = "localhost";
            }            
        } else {
            createdHost = createdHost.toString();
        }
        localProfile.put("CREATED_HOST", createdHost);
        // A creator given in the profile wins; otherwise the unknown-user name is used.
        if (!localProfile.containsKey("CREATED_BY"))
            localProfile.put("CREATED_BY", WorkspaceServerManager.getUnknownLocalUserName());
        // CREATED_ON accepts a Date or a Long holding epoch milliseconds; Long 0 gives the epoch
        // itself. A missing or other value falls back to now, and the result is also kept in
        // createdOn.
        Object coObj = localProfile.get("CREATED_ON");
        if (coObj == null) {
            createdOn = new Date();
        } else if (coObj instanceof Date){
            createdOn = (Date)coObj;
        } else if (coObj instanceof Long) {
            createdOn = new Date(((Long)coObj).longValue());
        } else {
            createdOn = new Date();
        }
        localProfile.put("CREATED_ON", createdOn);
        if (!localProfile.containsKey("WORKSPACE_ID"))
            localProfile.put("WORKSPACE_ID", workspaceID);

        try {
            String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
            String sourceHTMLDirectoryName = null;
            String targetHTMLDirectoryName = null;
            sourceHTMLDirectoryName = rootDirectoryName +
                    File.separator + WorkspaceServer.TEMPLATES_HTML_WORKSPACES_DIRECTORY_NAME;
            targetHTMLDirectoryName = rootDirectoryName +
                    File.separator + workspaceDir + File.separator + "doc";

            // The HTML page set is copied fresh from the templates directory into
            // <workspaceDir>/doc, and its placeholders are then filled from the completed profile.
            AllianceIOUtil.copyDirectory(new File(sourceHTMLDirectoryName),
                    new File(targetHTMLDirectoryName), null);
            updateWorkspaceDescriptionToDirectory(localProfile, workspaceDir);
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (FileNotFoundException ex) {
            MessageHandler.warning(ex.getMessage(), 0, true);
        } catch (IOException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Resolves the current name first, so a name held by the server entry is used once the ID
     * exists.
     */
    public String getCodeBase () {
        String workspaceName = getWorkspaceName();
        return getCodeBase (workspaceName);
    }

    public static String getCodeBase (String workspaceName) {
        String serverURLString = WorkspaceServerImpl.getDefaultServerURLString();
        // No separator is inserted after the server URL string. A server string S and name w
        // therefore give S followed by "workspaces/w/classes/".
        return serverURLString +
                "workspaces" + "/" +
                workspaceName + "/" +
                "classes" + "/";
    }
}
