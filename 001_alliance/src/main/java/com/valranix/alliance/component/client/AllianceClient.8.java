package com.valranix.alliance.component.client;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;
import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.awt.CustomizerDialog;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.beans.BeanManager;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.RemoteResourceManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.MIMETypeLookup;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFQueuedDrawingCanvas;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.event.GFHoverEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ComponentPeer;
import java.beans.Customizer;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import net.jini.core.lookup.ServiceID;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

/**
 * The Alliance client application
 */

public class AllianceClient extends AllianceRootPane {

  static protected AllianceProductInfo productInfo =
    new AllianceProductInfo();
  /**
   * The class where the search for tray menu items starts.
   */
  static protected Class clientClass = AllianceClient.class;
  /**
   * Assigned only on Mac, in initLAF. It carries the application menu bar there.
   */
  static protected JFrame glassFrame = null;
  /**
   * Set from the root reference each time a workspace is opened, and shared by all instances.
   */
  static protected ServiceID defaultWorkspaceID = null;
  /**
   * Assigned only off Mac, when the system tray icon is created.
   */
  static protected TrayIcon trayIcon = null;
  public static final String osName;

  protected JToolBar mainToolBar = null;
  protected boolean inSelectionTool = false;
  protected OID<? extends ObjectReference> rootRefOID = null;
  protected ComponentAdapterImpl rootComponentAdapter = null;
  protected JPanel centerPanel = new JPanel();
  protected JToolBar toolBar;
  protected JMenu fileMenu;
  protected GFDrawingCanvas dummyCanvas = new GFQueuedDrawingCanvas();
  protected JLabel statusField = new JLabel();
  protected JLabel userField = new JLabel();
  private boolean showObjectIDs = false;

  // Returns true for objects which support a customizer
  public boolean hasCustomizer(GFGO aGO) {
    Class beanClass;

    // For hosted components the customizer is looked up for the hosted component's class, not for
    // the graphic object.
    if (aGO instanceof GFHostGO) {
      beanClass = ((GFHostGO)aGO).getHostComponent().getClass();
    }
    else {
      beanClass = aGO.getClass();
    }
    Class customizerClass =
      AllianceClassUtil.getCustomizerClass(beanClass);

    if (customizerClass != null) {
      return true;
    }
    else {
      return false;
    }
  }

  // Display any customizers
  public void displayCustomizer(GFGO aGO, int viewX, int viewY) {
    try {
      Object bean = null;

      if (aGO instanceof GFHostGO) {
        bean =  ((GFHostGO)aGO).getHostComponent();
      }
      else {
        bean = aGO;
      }
      Class beanClass = bean.getClass();
      Class customizerClass =
        AllianceClassUtil.getCustomizerClass(beanClass);

      if (customizerClass != null) {
        // newInstance needs an accessible no-argument constructor. Any failure, including a bad
        // cast to Customizer, is reported rather than thrown.
        Customizer customize = (Customizer) customizerClass.newInstance();
        customize.setObject(bean);
        new CustomizerDialog(getJFrame(), customize);
      }
    }
    catch (Exception ex) {
      MessageHandler.error(ex);
    }
  }

  // Show the currently selected tool's status
  public void showStatus() {
    GFDrawingManager mgr = getManager();
    GFTool selectedTool = mgr.getTool();
    showStatus(selectedTool, null);
  }

  // Show the status for the specified tool
  public void showStatus(GFTool tool, MessageFormat fmt) {
    MessageFormat afmt = fmt;
    // An entry in toolPrompts overrides fmt, even when that entry is null, which leaves the status
    // blank.
    if (toolPrompts.containsKey(tool)) {
      afmt = (MessageFormat) toolPrompts.get(tool);
    }

    if (afmt == null) {
      showStatus("");
    }
    else {
      if (tool != null) {
        // The pattern receives {0} as the lowercased tool description and {1} as the repeat-insert
        // description.
        Object[] objs = {tool.getDescription().toLowerCase(),
          getRepeatInsertDescription()};
        showStatus(afmt.format(objs));
      }
      else {
        // With no tool there are no arguments, so the pattern text is shown as it stands.
        showStatus(afmt.toPattern());
      }
    }
  }

  public void showStatus(String msg) {
    statusField.setText(msg);
  }

  public void showHoverInfo(GFHoverEvent evt) {
    GFGO hoverGO = evt.getGraphicObject();
    // When the pointer is over empty space, the drawing itself is used. On MOUSE_EXITED hoverGO
    // stays null, which clears the hover info.
    if (hoverGO == null &&
        (evt.getMouseEvent().getID() != MouseEvent.MOUSE_EXITED)) {
      GFDrawingManager mgr = evt.getMouseEvent().getManager();
      if (mgr != null) {
        hoverGO = mgr.getDrawing();
      }
    }
    showHoverInfo(hoverGO);
  }

  public void showHoverInfo(GFGO hoverGO) {
    String msg = "";
    String users = "";
    if (hoverGO != null) {
      ComponentAdapterImpl ca =
        ComponentAdapterImpl.getComponentAdapterForComponent(hoverGO);
      if (ca != null) {

        // The remote lookup of viewing users is skipped while the user field is 20 pixels wide or
        // less, since its text could hardly be shown.
        if (userField.getWidth() > 20) {
          try {
            Set userIDs =
              ((ObjectView)ca.getObjectViewOID().getObject()).getUsers();
            if (!userIDs.isEmpty()) {
              StringBuffer buf = new StringBuffer();
              Iterator i = userIDs.iterator();
              while (i.hasNext()) {
                buf.append(i.next());
                if (i.hasNext()) {
                  buf.append(", ");
                }
              }
              users = buf.toString();
            }
          }
          catch (RemoteException ex) {
            // ignore
          }
        }

        if (inSelectionTool) {
          if (showObjectIDs) {
            try {
                msg = ca.getInfo();
            }
            catch (Exception ex) {
              // msg will be ""
            }
          }
        }
      }
    }
    userField.setText(users);
    // The user field is always updated, and cleared when nothing is hovered. The status line is
    // overwritten only while the selection tool is active.
    if (inSelectionTool) {
      showStatus(msg);
    }
  }


  public void saveAsTemplate() {
    try {
      Workspace workspace = getWorkspace();
      WorkspaceServer workspaceServer =
        workspace.getWorkspaceServer();
      String workspaceName = workspace.getWorkspaceName();

      // keep asking user until a name of no existing template is entered
      String message = "Please enter a unique template name:";
      boolean needTemplate = true;
      String response = null;
      // Asks again until the name matches no existing template for this product. A null response
      // means the dialog was cancelled, and nothing is saved.
      while (needTemplate) {
        response = (String)JOptionPane.showInputDialog(getJFrame(),
          message, "Enter Template Name",
          JOptionPane.QUESTION_MESSAGE, null, null,
          workspaceName + " Template");
        if (response == null) {
          return;
        }
        else if (workspaceServer.isWorkspaceTemplate(response,
            productInfo.getShortProductName())) {
          message = "A template named '" + response + "' already exists." +
           "  Please enter a unique template name:";
        }
        else {
          needTemplate = false;
        }
      }

      Map<String,String> profile = new HashMap<String,String>();
      profile.put("NAME", response);
      profile.put("CREATED_FROM",
                  "Workspace named " + workspaceName);
      // If the local host name cannot be resolved, CREATED_HOST is left out of the profile and the
      // save goes ahead.
      try {
        profile.put("CREATED_HOST", WorkspaceServerManager.getLocalHostName());
      } catch (UnknownHostException ex) {
      }

      ViewManager vm = workspace.getViewManager();
      ServiceID workspaceID = rootRefOID.getObjectWorkspaceID();
      OID<? extends ObjectView> templateViewOID =
        vm.getViewForName(rootRefOID, getLoginName(workspaceID));
      // Falls back to the view named after the local user when none exists for the login name. The
      // result may still be null and is passed on as it is.
      if (templateViewOID == null) {
        templateViewOID =
            vm.getViewForName(rootRefOID,
                              WorkspaceServerManager.getLocalUserName().toString());
      }
      workspace.saveAsTemplate(productInfo.getShortProductName(),
                               response, templateViewOID, profile);
      showStatus("Saved a copy of this workspace as the " +
        "workspace template '" + response + "'.");
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
  }


  public void renameTo() {
    try {
      Workspace workspace = getWorkspace();
      WorkspaceServer workspaceServer =
        workspace.getWorkspaceServer();
      String workspaceName = workspace.getWorkspaceName();

      String message = "Please enter a new workspace name:";
      boolean renamed = false;
      String response = null;
      // Repeats until a rename succeeds or the dialog is cancelled. A name rejected by
      // setWorkspaceName with IllegalStateException prompts again.
      while (!renamed) {
        response = (String)JOptionPane.showInputDialog(getJFrame(),
          message, "Enter Workspace Name",
          JOptionPane.QUESTION_MESSAGE, null, null,
          workspaceName);

        if (response == null) {
          return;
        }
        else if (workspaceServer.isWorkspace(response)) {
          message = "A workspace named '" + response + "' already exists." +
            "  Please enter a unique workspace name:";
        }
        else {
          try {
            workspace.setWorkspaceName(response);
            renamed = true;
            showStatus("Renamed this workspace to '" + response + "'.");
            setTitleForWorkspace();
          }
          catch (IllegalStateException ex) {
            message = "Cannot rename workspace to '" + response + "'." +
              "  Please try a different workspace name:";
            renamed = false;
          }
        }
      }
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
  }


  // Set show object IDs mode
  public void setShowObjectIDs(boolean show) {
    // Clears the status line so that stale info from the previous mode is not left showing.
    showObjectIDs = show;
    showStatus("");
  }

  public boolean getShowObjectIDs() {
    return showObjectIDs;
  }

  /**
   * manager is a short code naming the service to dump. Unknown codes are reported, not thrown.
   * RemoteException from the dump call reaches the caller.
   */
  public void dump(String manager)
    throws RemoteException {

    Workspace workspace = rootRefOID.getObjectWorkspace();
    if ("bm".equals(manager)) {
      BeanManager bm = workspace.getBeanManager();
      bm.dump();
    }
    else if ("vm".equals(manager)) {
      ViewManager vm = workspace.getViewManager();
      vm.dump();
    }
    else if ("tm".equals(manager)) {
      TypeManager tm = workspace.getTypeManager();
      tm.dump();
    }
    else if ("om".equals(manager)) {
      ObjectManager om = workspace.getObjectManager();
      om.dump();
    }
    else if ("oi".equals(manager)) {
      ObjectManager om = workspace.getObjectManager();
      om.dumpOIDs();
    }
    else if ("lam".equals(manager)) {
      LanguageManager lam = workspace.getLanguageManager();
      lam.dump();
    }
    else if ("lm".equals(manager)) {
      LinkManager lm = workspace.getLinkManager();
      lm.dump();
    }
    else if ("am".equals(manager)) {
      ActivityManager am = workspace.getActivityManager();
      am.dump();
    }
    else if ("wm".equals(manager)) {
      WorkflowManager wm = workspace.getWorkflowManager();
      wm.dump();
    }
    else if ("rrm".equals(manager)) {
      RemoteResourceManager rrm =
        workspace.getWorkspaceServer().getRemoteResourceManager();
      rrm.dump();
    }
    else if ("ws".equals(manager)) {
      WorkspaceServer ws = workspace.getWorkspaceServer();
      ws.dump();
    }
    else if ("cb".equals(manager)) {
      dumpClipboard();
    }
    else {
      MessageHandler.error("Unrecognized manager string '" + manager + "'");
    }
  }

  // Set the workspace and build its display
  public void setWorkspace(Workspace workspace) {

    // Ask workspace server for MIME.types file and extract
    try {
      WorkspaceServer server = workspace.getWorkspaceServer();
      URL MIMETypesFileURL =
        server.getWorkspaceServerFileURL("etc/mime.types");
      // A null URL is passed through to setMIMETypesFile unchanged.
      if (MIMETypesFileURL != null) {
        MIMETypesFileURL = new URL(MIMETypesFileURL.toExternalForm());
      }
      MIMETypeLookup.setMIMETypesFile(MIMETypesFileURL);

      // rootRefOID and defaultWorkspaceID are assigned before writePreferences. A failure here
      // returns before the current display is touched.
      rootRefOID = workspace.getRootReferenceOID();
      defaultWorkspaceID = rootRefOID.getObjectWorkspaceID();
      writePreferences(this);
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
      return;
    }
    catch (IOException ex) {
      MessageHandler.error(ex);
      return;
    }

    // Hide various components prior to initiating client
    if (toolBar != null) {
        toolBar.setVisible(false);
        // The content pane is revalidated so the space of the hidden toolbar is laid out again.
        getContentPane().validate();
    }
    if (mainToolBar != null) {
        mainToolBar.setVisible(false);
        getContentPane().validate();
    }

    // Clear the current view
    if (rootComponentAdapter != null) {
      // The adapter is set to null so that the check after setViewFromDefault can tell whether a
      // new view was built.
      rootComponentAdapter.clear();
      rootComponentAdapter = null;
    }

    // Build a new display of the workspace
    try {
      statusField.setText("Opening workspace '" +
          workspace.getWorkspaceName() + "'...");

      int viewResult = setViewFromDefault();
      // When no view is found, the toolbars stay hidden and the menu bar and title are left as
      // they were.
      if (viewResult == 0) {  // no view found
        if (rootComponentAdapter == null) {  // no view -- LEAVE!
          setCanvas(dummyCanvas);
          centerPanel.removeAll();
          MessageHandler.error("no workspace view!");
        }
        statusField.setText("");
        return;
      }
      setTitleForWorkspace();
      JMenuBar menubar = createJMenuBar();
      setJMenuBar(menubar);
    }
    catch (RemoteException re) {
      // After a remote failure here the toolbars also stay hidden.
      MessageHandler.error(re);
      return;
    }

    // Show various components for use
    setToolBarVisible(true);

    showStatus();    // update status bar
  }


  public void setToolBarVisible(boolean visible) {
    if (mainToolBar != null) {
        if (visible) {
            mainToolBar.setVisible(true);
            mainToolBar.repaint();
        }
        else {
            mainToolBar.setVisible(false);
        }
    }
    if (toolBar != null) {
        if (visible) {
            toolBar.setVisible(true);
            toolBar.repaint();
        }
        else {
            toolBar.setVisible(false);
        }
    }

    // getFrame may return null while the pane is not yet in a frame, so validation is skipped
    // then.
    Frame frame = getFrame();
    if (frame != null) {
        getFrame().validate();
    }
  }


  ////////////////////////////// Initialization ////////////////////////


  protected static boolean initTrayIcon() {

    boolean status = false;
    // Runs on the tray icon's own action. It opens a new window on the initial connection and
    // reports each kind of failure with its own message.
    ActionListener newWindowActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            try {
                HandleListener listener =
                    (HandleListener)ConnectionTabPane.
                    getInitialConnection();
                ConnectionTabPane.newConnection(listener, false, true, true);
            }
            catch (NoMatchException ex) {
                MessageHandler.error(ex, "No available workspaces.");
            }
            catch (NotBoundException ex) {
                MessageHandler.error(ex, "Workspace no longer available.");
            }
            catch (UnknownHostException ex) {
                MessageHandler.error(ex, "Workspace host unavailable.");
            }
            catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    };

    ActionListener openActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            try {
              ConnectionTabPane.putConnection(null, null, false, true);
            }
            catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    };

    ActionListener newActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Open connection to a new workspace server
          try {
            ConnectionTabPane.newConnection(null, false, true, true);
          }
          catch (NoMatchException ex) {
          }
          catch (NotBoundException ex) {
          }
          catch (UnknownHostException ex) {
          }
          catch (Exception ex) {
            MessageHandler.error(ex);
          }
        }
    };

    ActionListener aboutActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            AllianceRootPane.load(new com.valranix.alliance.component.komponen.
                layout.CommandPanel(AllianceDialog.ABOUT));
            AllianceDialog about =
              new AllianceDialog(AllianceDialog.ABOUT);
            about.showPanel();
        }
    };

    // Mac: menu bar on the glass frame; others: system tray icon
    if (osName.startsWith("Mac")) {
      JMenuBar menubar =
        new com.valranix.alliance.component.client.swing.JMenuBar();
      JMenu fileMenu = createJFileMenu(null);

      // turn off lightweight menus
      fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
      menubar.add(fileMenu);
      JMenu helpMenu = createJHelpMenu(null);

      // turn off lightweight menus
      helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
      menubar.setHelpMenu(helpMenu);
      menubar.setHelpMenu(helpMenu);
      JRootPane rootPane = glassFrame.getRootPane();
      rootPane.setJMenuBar(menubar);
      status = true;
    }
    else {
      try {
        String imagePath =
          "com/valranix/alliance/component/client/images/icon_spirals.gif";
        URL imageURL =
          AllianceClient.class.getClassLoader().getResource(imagePath);
        ImageIcon icon = new ImageIcon(imageURL);
        JMenuItem item;

        JPopupMenu menu = new JPopupMenu();
        String menuLabel;

        menuLabel =
          "Open " + productInfo.getShortProductName() + " Workspace...";
        item = new JMenuItem(menuLabel);
        item.setName("OPEN_WORKSPACE");
        item.setMnemonic(KeyEvent.VK_O);
        item.getAccessibleContext().setAccessibleDescription(menuLabel);
        item.setEnabled(true);
        item.addActionListener(openActionListener);
        menu.add(item);

        menuLabel =
          "New " + productInfo.getShortProductName() + " Workspace...";
        item = new JMenuItem(menuLabel);
        item.setName("NEW_WORKSPACE");
        item.setMnemonic(KeyEvent.VK_N);
        item.getAccessibleContext().setAccessibleDescription(menuLabel);
        item.setEnabled(true);
        item.addActionListener(newActionListener);
        menu.add(item);

        menu.addSeparator();

        // add any subclass menu items
        Class cls = clientClass;

        Object[] args = {menu};
        Class[] argTypes = {
                   JPopupMenu.class,
                   };


        int itemCount = menu.getComponentCount();
        // Walks from clientClass up the superclass chain, most-derived class first, and calls a
        // static addTrayIconMenuItems(JPopupMenu) on each class that declares one itself.
        // getDeclaredMethod does not see inherited methods, so each class adds only its own items.
        // The walk stops before AllianceClient. If clientClass is AllianceClient itself, that
        // class is visited and the walk goes on up to Object.
        do {
            try {
                Method addMenuItems =
                  cls.getDeclaredMethod("addTrayIconMenuItems", argTypes);
                // The receiver is null, so addTrayIconMenuItems must be static or the call fails
                // and is ignored.
                addMenuItems.invoke(null, args);
            }
            catch (Throwable ex) {
            }
            finally {
                cls = cls.getSuperclass();
            }
        }
        while (cls != null && cls != AllianceClient.class);
        // The separator is added only when some class actually added items, so no two separators
        // end up side by side.
        if (itemCount < menu.getComponentCount()) {
            // some menu items added from subclasses
            menu.addSeparator();
        }

        menuLabel = "About " + productInfo.getShortProductName();
        item = new JMenuItem(menuLabel);
        item.setName("ABOUT");
        item.setMnemonic(KeyEvent.VK_A);
        item.getAccessibleContext().
            setAccessibleDescription(menuLabel);
        item.addActionListener(aboutActionListener);
        item.setEnabled(true);
        menu.add(item);

        if (osName.startsWith("Mac")) {
            menuLabel = "Quit " + productInfo.getShortProductName();
        }
        else {
            menuLabel = "Exit " + productInfo.getShortProductName();
        }

        item = new JMenuItem(menuLabel);
        item.setName("EXIT");
        item.setMnemonic('i');
        item.getAccessibleContext().
            setAccessibleDescription(menuLabel);
        item.setEnabled(true);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AllianceClient.terminate();
            }
        });
        menu.add(item);

        SystemTray tray = SystemTray.getDefaultSystemTray();
        trayIcon =
          new TrayIcon(icon, productInfo.getProductName(), menu);

        trayIcon.setIconAutoSize(true);
        trayIcon.addActionListener(newWindowActionListener);
        tray.addTrayIcon(trayIcon);
        status = true;
      }
      catch (Throwable ex) {
      }
    }
    return status;
  }


  protected static void initLAF() {

    // UIManager.put stores developer defaults, which take precedence over look and feel defaults,
    // so these delegate classes still apply after setLookAndFeel.
    UIManager.put("LabelUI",
     "com.valranix.alliance.component.client.swing.plaf.BasicLabelUI");
    UIManager.put("OptionPaneUI",
    "com.valranix.alliance.component.client.swing.plaf.BasicOptionPaneUI");
    UIManager.put("ToolBarUI",
    "com.valranix.alliance.component.client.swing.plaf.BasicToolBarUI");

    String aquaUI = "apple.laf.AquaLookAndFeel";
    String motifUI = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    String windowsUI = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    // Motif is used for any OS other than Windows or Mac, and also when osName is null.
    String currentLookAndFeel = motifUI;

    if (osName != null) {
      if (osName.startsWith("Windows")) {
        currentLookAndFeel = windowsUI;
      }
      else if (osName.startsWith("Mac")) {
        currentLookAndFeel = aquaUI;

        String productString = productInfo.getProductName();
        // These properties are set before setLookAndFeel below, so the look and feel and the
        // frames created afterwards pick them up.
        System.setProperty("apple.awt.brushMetalLook", "true");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty(
          "com.apple.mrj.application.apple.menu.about.name",
          productString);
        System.setProperty("apple.awt.showGrowBox", "true");
        System.setProperty("com.apple.mrj.application.growbox.intrudes",
          "false");
        System.setProperty("javax.swing.adjustPopupLocationToFit",
          "false");

        MRJApplicationUtils.registerAboutHandler(new MRJAboutHandler() {
          public void handleAbout() {
            glassFrame.toFront();
            AllianceRootPane.load(new com.valranix.alliance.component.komponen.
                layout.CommandPanel(AllianceDialog.ABOUT));
            AllianceDialog about =
              new AllianceDialog(AllianceDialog.ABOUT);
            about.showPanel();
          }
        });

        MRJApplicationUtils.registerQuitHandler(new MRJQuitHandler() {
          public void handleQuit() {
            AllianceClient.terminate();
          }
        });

        // invisible frame that carries the menu bar
        glassFrame = new JFrame();
        glassFrame.setUndecorated(true);
        glassFrame.setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
        glassFrame.setBounds(new Rectangle(0,0,1,1));
        glassFrame.setVisible(true);
        ComponentPeer peer = glassFrame.getPeer();
        // Alpha is set through reflection, and only when the peer is an apple.awt.CWindow. Where
        // that class is missing, the catch below ignores it. The value is clamped to 0..1, and 0
        // means fully transparent.
        if (peer != null) {
          Class<? extends ComponentPeer> peerClass = peer.getClass();
          try {
            Class<?> nativeClass = Class.forName("apple.awt.CWindow");
            if (nativeClass.isAssignableFrom(peerClass)) {
              Method setAlpha = nativeClass.getMethod("setAlpha", new Class<?>[] { float.class });
              float alpha = 0.0f;
              setAlpha.invoke(peer, new Object[] { Math.max(0.0f, Math.min(alpha, 1.0f)) });
            }
          }
          catch (Throwable t) { /* do nothing */ }
        }
        glassFrame.setExtendedState(
          glassFrame.getExtendedState() |
            Frame.MAXIMIZED_BOTH);
      }
    }
    try {
      UIManager.setLookAndFeel(currentLookAndFeel);
    }
    catch (Exception ex) {
      MessageHandler.error(ex, "Failed loading L&F: " + currentLookAndFeel);
    }
  }
}
