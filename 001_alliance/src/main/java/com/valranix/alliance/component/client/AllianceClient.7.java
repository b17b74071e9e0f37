package com.valranix.alliance.component.client;
import com.valranix.alliance.component.adapter.ComponentAdapter;
import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.adapter.OrganizerAdapterImpl;
import com.valranix.alliance.component.client.gf.go.event.ContextPopupMenuToolListener;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.ViewChooser;
import com.valranix.alliance.component.client.swing.WorkspaceAuthorizationPanel;
import com.valranix.alliance.component.client.transferable.AllianceTransferable;
import com.valranix.alliance.component.client.transferable.DnDUtil;
import com.valranix.alliance.component.client.transferable.GFDrawingManagerDnDUtil;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.service.beans.BeanMaker;
import com.valranix.alliance.service.beans.BeanManager;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.security.LoginSessionManager;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFCreationTool;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.Principal;
import java.security.acl.AclNotFoundException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import net.jini.core.lookup.ServiceID;

/**
 * Root pane hosting one workspace view, with clipboard, delete, view switching, authorization and
 * bean operations on the drawing.
 */
public class AllianceClient extends AllianceRootPane {

    /**
     * Created once per client and stamped on every root adapter that setView creates.
     */
    protected final Serializable resourceID = WorkspaceServerManager.newServiceID();

    public GFDrawingManager manager;

    protected static final LoginSessionManager loginManager;

    protected OID<? extends ObjectReference> rootRefOID = null;

    protected ComponentAdapterImpl rootComponentAdapter = null;

    protected JPanel centerPanel = new JPanel();

    private int workspaceViewDialogType = 7;

    String workspaceViewDialogTitle = "Select or Create View";

    protected ContextPopupMenuToolListener contextPopupMenuListener = null;
    protected GFDrawingMouseEvent lastMouseClickEvent = null;

    /**
     * Pastes the system clipboard at view point (x, y). When the Alliance list flavor is offered,
     * it is used without asking the user; otherwise the user picks a flavor.
     */
    protected synchronized void basicPaste(
        int x, int y,
        int action
    ) {
        Transferable transferable =
            Toolkit.getDefaultToolkit().getSystemClipboard().getContents(
                this
            );
        if(transferable == null) return;
        DataFlavor[] flavors = transferable.getTransferDataFlavors();
        Point point = new Point(x, y);
        DataFlavor transferDataFlavor = null;
        if(
            transferable.isDataFlavorSupported(
                AllianceTransferable.allianceClipboardListFlavor
            )
        ) {
            // alliance clipboard flavor:
            for(int i = 0; i < flavors.length; i++) {
                // isMimeTypeEqual ignores MIME parameters, so the first flavor with the same base
                // type is taken.
                if(
                    flavors[i].isMimeTypeEqual(
                        AllianceTransferable.allianceClipboardListFlavor
                    )
                ) {
                    transferDataFlavor = flavors[i];
                    break;
                }
            }
        } else {
            transferDataFlavor =
                GFDrawingManagerDnDUtil.promptForDataFlavor(
                    transferable,
                    flavors,
                    getManager(),
                    point
                );
            // Plain text is read out and offered again as the flavors derivable from its content,
            // so the user chooses how the text is interpreted.
            if(
                transferDataFlavor != null
                    && transferDataFlavor.isMimeTypeEqual("text/plain")
            ) {
                // plain text flavor:
                Reader reader = null;
                try {
                    reader = transferDataFlavor.getReaderForText(transferable);
                    String text = AllianceIOUtil.getText(reader);
                    GFDrawingManager mgr = getManager();
                    DataFlavor[] textFlavors =
                        DnDUtil.getDataFlavorsForText(text, flavors);
                    DataFlavor flavor =
                        GFDrawingManagerDnDUtil.promptForDataFlavor(
                            textFlavors,
                            manager,
                            point
                        );
                    if(flavor != null) {
                        String mimeType =
                            flavor.getPrimaryType()
                                + "/" + flavor.getSubType();
                        GFDrawingManagerDnDUtil.processText(
                            text,
                            mimeType,
                            mgr,
                            point
                        );
                    }
                    // Returns even when the second prompt was cancelled, so text never reaches
                    // processTransferable below.
                    return;
                } catch(ClassNotFoundException ex) {
                    MessageHandler.error(ex);
                } catch(UnsupportedFlavorException ex) {
                    MessageHandler.error(ex);
                } catch(IOException ex) {
                    MessageHandler.error(ex);
                } finally {
                    // The empty catch also absorbs the failure of close() when getReaderForText
                    // threw before reader was assigned.
                    try {
                        reader.close();
                    } catch(Exception e) {}
                }
                return;
            }
        }
        // A null flavor means the user cancelled the prompt, and nothing is pasted.
        if(transferDataFlavor != null) {
            GFDrawingManagerDnDUtil.processTransferable(
                transferable,
                transferDataFlavor,
                action,
                getManager(),
                new Point(x, y)
            );
        }
    }

    /**
     * ACTION_NONE leaves the paste action to processTransferable. pasteView passes
     * ACTION_REFERENCE and pasteCopyOfView passes ACTION_COPY.
     */
    public void paste(int x, int y) { basicPaste(x, y, DnDConstants.ACTION_NONE); }

    public synchronized void pasteCopyOfView(int x, int y, boolean deep) {
        basicPaste(x, y, DnDConstants.ACTION_COPY);
    }

    public synchronized void pasteView(int x, int y) {
        basicPaste(x, y, DnDConstants.ACTION_REFERENCE);
    }

    public void delete() {
        Object message[] = {
            "This operation cannot be undone.",
            "Do you want to complete this operation?"
        };
        int response =
            JOptionPane.showOptionDialog(
                getFrame(),
                message,
                "Delete",
                JOptionPane.OK_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new Object[] {"Yes", "No"},
                "Yes"
            );
        // Only the first option, "Yes", deletes. Closing the dialog returns -1 and cancels.
        if(response == 0) { // Yes
            basicDelete();
        }
    }

    /**
     * Removes each selected reference from its organizer; the referenced object itself is not
     * touched. The selection is read before it is cleared. GOs without an adapter or reference are
     * skipped, and a RemoteException on one item is reported while the rest still proceed.
     */
    public void basicDelete() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        mgr.unselectAll();
        Iterator i = selectedGOs.iterator();
        while(i.hasNext()) {
            try {
                GFGO go = (GFGO)i.next();
                ComponentAdapterImpl ca =
                    ComponentAdapterImpl.getComponentAdapterForComponent(go);
                if(ca == null) continue;
                OID objectReferenceOID = ca.getObjectReferenceOID();
                if(objectReferenceOID == null) continue;
                // Drops the cached object so the reference is resolved fresh before its organizer
                // is looked up.
                objectReferenceOID.invalidateCache();
                ObjectReference objectReference =
                    (ObjectReference)objectReferenceOID.getObject();
                if(objectReference != null) {
                    OID organizerModelOID = objectReference.getOrganizerOID();
                    Organizer organizerModel =
                        (Organizer)organizerModelOID.getObject();
                    organizerModel.remove(objectReferenceOID);
                }
            } catch(RemoteException e) {
                MessageHandler.error(e);
            }
        }
    }


    //
    // login management
    //

    public String getLoginName(ServiceID workspaceID) {
        // Prefers the principal logged into that workspace and falls back to the local user name.
        String loginName;
        Principal princ = loginManager.getPrincipalForWorkspaceID(workspaceID);
        if(princ != null) {
            loginName = princ.toString();
        } else {
            loginName = WorkspaceServerManager.getLocalUserName().toString();
        }
        return loginName;
    }

    //
    // workspace management
    //

    public boolean hasWorkspace() {
        // True once a root reference has been set.
        if(rootRefOID != null) { return true; }
        else { return false; }
    }

    /**
     * Resolves through the adapter of the current drawing and falls back to the root reference.
     * The result is null when no workspace has been opened.
     */
    public ServiceID getWorkspaceID() {

        OID targetOID = null;

        GFDrawingManager mgr = getManager();
        if(mgr == null) {
            targetOID = rootRefOID;
        } else {
            ComponentAdapterImpl ca =
                ComponentAdapterImpl.getComponentAdapterForComponent(mgr.getDrawing());
            if(ca == null) targetOID = rootRefOID;
            else targetOID = ca.getModelOID();
        }
        return (targetOID == null ? null : targetOID.getObjectWorkspaceID());
    }

    /**
     * Null when no workspace ID can be resolved.
     */
    public Workspace getWorkspace() throws RemoteException {
        ServiceID workspaceID = getWorkspaceID();
        return
            (workspaceID == null ?
                null : WorkspaceServerManager.getWorkspaceByID(workspaceID));
    }

    public int setViewFromDefault() { return setView(null, false); }

    public int setViewFromDefault(GFGO aGO) { return setView(aGO, false); }

    public int setViewFromDialog() { return setView(null, true); }

    public int setViewFromDialog(GFGO aGO) { return setView(aGO, true); }


    /**
     * Switches the view shown for a reference and returns 0 when cancelled, when there is nothing
     * to change, or on any failure; otherwise it returns the dialog's choice, which is 1 when no
     * dialog is shown. The target is the given GO, else the root reference when no root adapter
     * exists, else the selection, else the drawing.
     */
    private int setView(GFGO aGO, boolean askUser) {

        try {

        ComponentAdapterImpl selectedCA = null;
        OID<? extends ObjectReference> selectedRefOID = null;
        OID<? extends ObjectView> selectedViewOID = null;
        if(aGO != null) {
            selectedCA =
                ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
            if(selectedCA == null) return 0;
            selectedRefOID = selectedCA.getObjectReferenceOID();
            selectedViewOID = selectedCA.getObjectViewOID();
        } else { // aGO == null
            if(rootComponentAdapter == null) {
                selectedRefOID = rootRefOID;
                selectedViewOID = null;
            } else { // rootComponentAdapter != null
                GFDrawingManager mgr = getManager();
                Collection selectedGOs = mgr.getSelectedGOs();
                if(selectedGOs.size() != 0) {
                    // Every pass overwrites selectedCA, so the last GO in iteration order decides.
                    // If that GO is a Link, selectedCA ends up null and the method returns 0.
                    Iterator i = selectedGOs.iterator();
                    while(i.hasNext()) {
                        GFGO selectedGO = (GFGO)i.next();
                        selectedCA =
                            ComponentAdapterImpl.getComponentAdapterForComponent(selectedGO);
                        OID selectedReferenceOID =
                            selectedCA.getObjectReferenceOID();
                        if(
                            selectedReferenceOID.isResolvedObjectInstanceOf(
                                "com.valranix.alliance.component.link.Link"
                            )
                        ) {
                            selectedCA = null;
                        }
                    }
                    if(selectedCA == null) return 0;
                    selectedRefOID = selectedCA.getObjectReferenceOID();
                    selectedViewOID = selectedCA.getObjectViewOID();
                } else { // selectedGOs.size() == 0
                    GFGO drawing = mgr.getDrawing();
                    if(drawing != null) {
                        selectedCA =
                            ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
                    }
                    if(selectedCA == null) {
                        selectedRefOID = rootRefOID;
                        selectedViewOID = null;
                    } else {
                        selectedRefOID = selectedCA.getObjectReferenceOID();
                        selectedViewOID = selectedCA.getObjectViewOID();
                    }

                }
            }
        }

        OID<? extends ObjectView> viewOID = null;
        String caClassName = null;
        int op = 1;
        if(askUser) {
            ViewChooser chooser =
                new ViewChooser(
                    getJFrame(),
                    workspaceViewDialogTitle,
                    selectedRefOID,
                    selectedViewOID,
                    workspaceViewDialogType
                );
            op = chooser.showDialog();
            switch(op) {
                case 1: // new view
                    caClassName = (String)chooser.getSelection();
                    ViewManager vm =
                        selectedRefOID.getObjectWorkspace().getViewManager();
                    Principal creator =
                        loginManager.getPrincipalForWorkspaceID(
                            vm.getWorkspaceID()
                        );
                    ObjectProps args = new ObjectProps(creator);
                    // Choosing the same adapter class as the current view deep-copies that view.
                    // Any other class gets a view built like it.
                    if(selectedCA != null) {
                        if(selectedCA.getClass().getName().equals(caClassName)) {
                            args.put(
                                "deepCopyOfView",
                                selectedCA.getObjectViewOID()
                            );
                        } else {
                            args.put(
                                "deepViewLikeView",
                                selectedCA.getObjectViewOID()
                            );
                        }
                    }
                    viewOID = vm.addView(selectedRefOID, args);
                    ObjectView view = viewOID.getObject();
                    view.setComponentAdapterClassName(caClassName);
                    break;
                case 2:
                    viewOID = (OID<? extends ObjectView>)chooser.getSelection();
                    // Picking the view already shown is treated as no change.
                    if(
                        selectedCA != null
                            && viewOID.equals(selectedCA.getObjectViewOID())
                    ) {
                        return 0;
                    }
                    view = viewOID.getObject();
                    caClassName = view.getComponentAdapterClassName();
                    break;
                case 4:
                    OID<? extends ObjectView> copyViewOID =
                        (OID<? extends ObjectView>)chooser.getSelection();
                    ObjectView copyView = copyViewOID.getObject();
                    caClassName = copyView.getComponentAdapterClassName();
                    vm = selectedRefOID.getObjectWorkspace().getViewManager();
                    creator =
                        loginManager.getPrincipalForWorkspaceID(
                            vm.getWorkspaceID()
                        );
                    args = new ObjectProps(creator);
                    args.put(
                        "deepCopyOfView",
                        copyViewOID
                    );
                    break;
                default:
                    return 0;
            }
        } else { // ask user == false

            // Reference equality with rootRefOID. The lookup order is the login name, then the
            // local user name, then a fresh deep copy of "_TEMPLATE_VIEW_" so users never share
            // the template itself.
            if(selectedRefOID == rootRefOID) { // use default view for root
                try {
                    Workspace workspace = rootRefOID.getObjectWorkspace();
                    ViewManager vm = workspace.getViewManager();
                    ServiceID workspaceID =
                        rootRefOID.getObjectWorkspaceID();
                    viewOID = vm.getViewForName(
                        rootRefOID, getLoginName(workspaceID)
                    );
                    if(viewOID == null) {
                        viewOID =
                            vm.getViewForName(
                                rootRefOID,
                                WorkspaceServerManager.getLocalUserName().toString()
                            );
                    }
                    if(viewOID == null) {
                        OID templateViewOID =
                            vm.getViewForName(rootRefOID, "_TEMPLATE_VIEW_");
                        if(templateViewOID != null) {
                            // get a fresh copy of the template view above
                            Principal creator =
                                loginManager.getPrincipalForWorkspaceID(
                                    vm.getWorkspaceID()
                                );
                            ObjectProps args = new ObjectProps(creator);
                            args.put(
                                "deepCopyOfView",
                                templateViewOID
                            );
                            viewOID = vm.addView(rootRefOID, args);
                        }
                    }
                    if(viewOID != null) {
                        ObjectView ov = viewOID.getObject();
                        caClassName = ov.getComponentAdapterClassName();
                    }
                } catch(RemoteException ex) {
                    MessageHandler.error(ex);
                }
            }
        }
        // A parent adapter means the target sits inside an organizer, so only that child's view is
        // replaced. With no parent, the target is the root and the whole center panel is rebuilt.
        ComponentAdapter ca = null;
        if(selectedCA != null) {
            ca = selectedCA.getParentComponentAdapter();
        }
        if(ca == null) {
            if(viewOID == null) {
                ViewManager vm =
                    selectedRefOID.getObjectWorkspace().getViewManager();
                Principal creator =
                    loginManager.getPrincipalForWorkspaceID(vm.getWorkspaceID());
                ObjectProps args = new ObjectProps(creator);
                viewOID = vm.addView(selectedRefOID, args);
            }
            Workspace viewWS = viewOID.getObjectWorkspace();
            if(caClassName == null) {
                TypeManager tm = viewWS.getTypeManager();
                String modelClassName = selectedRefOID.getResolvedObjectClassName();
                caClassName =
                    tm.getBestComponentAdapterTypeName("", modelClassName);
            }

            ComponentAdapterImpl newca =
                (ComponentAdapterImpl)
                    ClassID.instantiate(viewWS, caClassName);
            newca.setResourceID(resourceID);
            newca.setContext(viewOID, selectedRefOID);
            GFCreationTool viewTool = newca.getViewCreationTool();
            new CreationToolRunner(viewTool);

            GFGO newGO = newca.getComponent();
            if(newGO == null) { return 0; }

            // Only a host GO can become the root, because its AWT component is what goes into the
            // center panel. The old root adapter is cleared only after the new one is in place.
            if(newGO instanceof GFHostGO) {
                GFHostGO newHostGO = (GFHostGO)newGO;
                Component rootComponent = newHostGO.getHostComponent();
                centerPanel.removeAll();
                centerPanel.add("Center", rootComponent);
                centerPanel.validate();
                if(rootComponentAdapter != null) {
                    rootComponentAdapter.clear();
                }
                rootComponentAdapter = newca;
            } else {
                MessageHandler.error(
                    "selection cannot be used as a workspace root view: "
                        + caClassName
                );
                return 0;
            }
        } else {
            // set view for selected reference
            if(viewOID == null) {
                ViewManager vm =
                    selectedRefOID.getObjectWorkspace().getViewManager();
                viewOID = vm.addView(selectedRefOID);
                Principal principal =
                    loginManager.getPrincipalForWorkspaceID(
                        viewOID.getObjectWorkspaceID()
                    );
                viewOID.setObjectProperty(
                    "creator",
                    principal
                );

                ObjectView view = viewOID.getObject();
                if(caClassName == null) {
                    TypeManager tm = viewOID.getObjectWorkspace().getTypeManager();
                    String modelClassName =
                        selectedRefOID.getResolvedObjectClassName();
                    caClassName =
                        tm.getBestComponentAdapterTypeName("", modelClassName);
                    // Falls back to the system default adapter type when the type manager has no
                    // best match for the model class.
                    if(caClassName == null) {
                        caClassName = tm.getDefaultSystemComponentAdapterTypeName();
                    }
                }
                view.setComponentAdapterClassName(caClassName);
            }
            OrganizerView orgView = null;
            // Assumes the parent is an OrganizerAdapterImpl; any other parent throws, and the
            // outer catch turns that into 0.
            OrganizerAdapterImpl orgca = (OrganizerAdapterImpl)ca;
            orgView =
                (OrganizerView)orgca.getObjectViewOID().getObject();
            orgView.replaceChildView(selectedRefOID, viewOID);
        }

        // Remembers the chosen view under this user's login name. The first root view ever set
        // also becomes "_TEMPLATE_VIEW_", which later users without their own view receive a copy
        // of.
        if(selectedRefOID == rootRefOID) {
            try {
                Workspace workspace = rootRefOID.getObjectWorkspace();
                ViewManager vm = workspace.getViewManager();
                ServiceID workspaceID =
                    rootRefOID.getObjectWorkspaceID();
                vm.setViewForName(
                    rootRefOID,
                    getLoginName(workspaceID),
                    viewOID
                );
                OID templateViewOID =
                    vm.getViewForName(rootRefOID, "_TEMPLATE_VIEW_");
                if(templateViewOID == null) {
                    vm.setViewForName(
                        rootRefOID,
                        "_TEMPLATE_VIEW_",
                        viewOID
                    );
                }
            } catch(RemoteException ex) {
                MessageHandler.error(ex);
            }
        }

        return op;

        } catch(Exception ex) {
            MessageHandler.error(ex);
            return 0;
        }
    }

    /**
     * Only the first selected GO is examined. It can be authorized when its adapter has a "url"
     * property, and any exception counts as not authorizable.
     */
    public boolean canAuthorize() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        Iterator i = selectedGOs.iterator();
        if(i.hasNext()) {
            GFGO aGO = (GFGO)i.next();
            ComponentAdapterImpl ca =
                ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
            if(ca != null) {
                try {
                    Object repositoryURLProp =
                        ca.getComponentProperty("url");
                    if(repositoryURLProp != null) {
                        return true;
                    } else {
                        return false;
                    }
                } catch(Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public void setAuthorizationsFromDialog(
        GFGO targetGO, int viewX, int viewY
    ) {
        if(targetGO == null) { return; }
        ComponentAdapterImpl ca =
            ComponentAdapterImpl.getComponentAdapterForComponent(targetGO);
        if(ca != null) {

            // The authorization dialog runs off the calling thread. An AclNotFoundException means
            // the object has no ACL, and a RemoteException is dropped without any message.
            Thread t = new Thread() {

            public void run() {
                try {

                    OID objOID = ca.getModelOID();
                    ServiceID loginSessionID =
                        loginManager.getLoginSessionID();
                    WorkspaceAuthorizationPanel authPanel =
                        new WorkspaceAuthorizationPanel(objOID, loginSessionID);
                    authPanel.showDialog(getFrame(), "Authorizations");

                } catch(AclNotFoundException ex) {
                    MessageHandler.information(
                        "This document does not require authorization."
                    );
                } catch(RemoteException e) {
                }
            }

            };
            // Default thread names are "Thread-" plus a number, so stripping the "Thread" prefix
            // keeps the suffix. For example, "Thread-3" becomes "AllianceCient Authorization-3".
            t.setName("AllianceCient Authorization" + t.getName().substring("Thread".length()));
            t.start();
        }
    }

    /**
     * Adds a bean from a chosen JAR at the last clicked point, or at the context menu point when
     * no click was recorded. Cancelling the dialog leaves getFile() null and does nothing.
     */
    public void addBeanFromJarfile() throws RemoteException {
        FileDialog fd =
            new FileDialog(
                getJFrame(),
                "Load bean from JAR File",
                FileDialog.LOAD
            );
        fd.setFilenameFilter(
            new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Case-sensitive, so ".JAR" is not shown. FileDialog filters are not applied
                    // on every platform.
                    if(name.endsWith(".jar")) return true;
                    return false;
                }
            }
        );
        fd.setVisible(true);
        String fname = fd.getFile();
        if(fname == null) {
            return;
        }
        String dname = fd.getDirectory();
        File file = new File(dname, fname);
        Point point;
        if(lastMouseClickEvent != null) {
            point = lastMouseClickEvent.getViewLocation();
        } else {
            point =
                new Point(
                    contextPopupMenuListener.getViewX(),
                    contextPopupMenuListener.getViewY()
                );
        }
        BeanMaker maker = new BeanMaker(this.getWorkspace(), this.getManager());
        maker.addBeanFromJarFile(file, point.x, point.y);
    }

    /**
     * The map goes from customization (model) name to bean name. With several entries the user
     * chooses one; a single entry is removed without a prompt; with none the user is informed.
     */
    public void removeBean() {
        try {
            BeanManager bm = getWorkspace().getBeanManager();
            Map nameMap = bm.getBeanModelMap();
            String selectedModelName = null;
            Object[] options = nameMap.keySet().toArray();
            if(options.length > 1) {
                Object[] message =
                    {
                        "This is a list of all bean customizations.",
                        "Please select a customization to remove."
                    };
                selectedModelName =
                    (String)JOptionPane.showInputDialog(
                        getJFrame(),
                        message,
                        "Select a customization to remove",
                        JOptionPane.QUESTION_MESSAGE,
                        null, // use default icon
                        options,
                        options[0]
                    );
                // Null when the user cancelled the input dialog.
                if(selectedModelName == null) return;
            } else if(options.length == 1) {
                selectedModelName = (String)options[0];
            } else {
                JOptionPane.showMessageDialog(
                    getJFrame(),
                    "No bean/component customizations are currently being managed by the system.",
                    "No Bean Customizations",
                    JOptionPane.INFORMATION_MESSAGE
                );
                return;
            }
            String selectedBeanName =
                (String)nameMap.get(selectedModelName);
            bm.removeBeanModel(selectedModelName, selectedBeanName);
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
    }



}
