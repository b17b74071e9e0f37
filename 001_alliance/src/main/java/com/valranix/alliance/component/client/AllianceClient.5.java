package com.valranix.alliance.component.client;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.WorkspaceInfoViewer;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.SystemUtil;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import net.jini.core.lookup.ServiceID;

/**
 * <b>CLIENT CLASS</b>
 * <br><p>
 * A panel which displays the Alliance User Interface --
 * the main distributed Swing client.
 * Subclasses fill the panels around the center
 * (where Alliance Workspaces are viewed) by overriding
 * <i>initRightControls()</i>, <i>initTopControls()</i>
 * and <i>initBottomControls()</i>.
 */
public class AllianceClient
extends AllianceRootPane {

  /**
   * The product information for this client.
   */
  protected static AllianceProductInfo productInfo =
    new AllianceProductInfo();

  /**
   * The class whose class loader resolves the
   * menu icon resources.
   */
  protected static Class clientClass = AllianceClient.class;

  /**
   * The frame used as dialog parent when no client is given.
   */
  protected static JFrame glassFrame = null;

  /**
   * The character key modifier used for the menu accelerators.
   */
  protected static final int keyModifier;

  /**
   * The name of the operating system; on Mac the
   * <i>About</i> and <i>Exit</i> menu items are left out.
   */
  public final static String osName;

  /**
   * The default background of the control panels.
   */
  protected static Color defaultAppletBackground;

  /**
   * The currently selected page format.
   */
  protected PageFormat pageFormat = null;

  /**
   * The selected (currently open) branch's RootRef OID.
   * This is initialized to <i>null</i>.
   */
  protected OID<? extends ObjectReference> rootRefOID = null;

  // 1. Interactive Elements

  /**
   * The main <i>Edit</i> menu of this application.
   */
  protected JMenu editMenu;

  /**
   * The main <i>File</i> menu of this application.
   */
  protected JMenu fileMenu;

  /**
   * openWorkspace sets these two fields before calling getWorkspaceFromDialog and never restores
   * them. After the first Open, a later dialog keeps type 1 and the "Open Workspace" title unless
   * other code resets them. The Info action also overwrites the title.
   */
  private int workspaceDialogType = 3;
  String workspaceDialogTitle = "Open or Create Workspace";

  /**
   * Asks the user to select a workspace to open
   * from an open workspace dialog, if the <i>Open</i>
   * item of the file menu is enabled.
   */
  public void openWorkspace() {

    // Index 1 is the "Open Workspace..." item only because createJFileMenu adds New first and Open
    // second. Inserting an item above Open breaks this check. fileMenu must already be built by
    // createJMenuBar, or this throws a NullPointerException.
    if (this.fileMenu.getItem(1).isEnabled()) {
      this.workspaceDialogType = 1;
      this.workspaceDialogTitle = "Open Workspace";
      // A null result leaves the current workspace unchanged.
      Workspace workspace = this.getWorkspaceFromDialog();
      if (workspace != null) {
        this.setWorkspace(workspace);
      }
    }

  }

  /**
   * Creates a new instance of this same class with
   * the same root object and runs it standalone.
   */
  public void newWindow() {
    try {
      // This needs an accessible no-argument constructor on the runtime class, subclasses
      // included. A failure to instantiate, or any exception from runStandalone, is reported
      // through MessageHandler and not thrown.
      AllianceClient newClient = 
        (AllianceClient)this.getClass().newInstance();
      // The root OID is shared by reference. It is set before runStandalone so the new window
      // opens on the same branch.
      newClient.rootRefOID = this.rootRefOID;
      newClient.runStandalone();
    } catch (Exception ex) {
      MessageHandler.error(ex);
    }
  }
  /**
   * This is final and shared by every print job of this client. It reads the canvas at print time,
   * not when the job is created.
   */
  protected final Printable workspacePrintable = new Printable() {
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
      // This is a single-page printable. Index 0 draws the whole canvas into the page graphics,
      // and any later index returns NO_SUCH_PAGE, so each job prints exactly one page.
      if (pageIndex == 0) {
        getCanvas().printAll(g);
        return Printable.PAGE_EXISTS;
      }

      return Printable.NO_SUCH_PAGE;
    }

  };

  /**
   * Do print the workspace to a selected printer.
   * This provides the current <i>PageFormat</i> to the system
   * printer.
   */
  public void print() {
    // Printing runs on its own thread, so the print dialog and the print job do not block the
    // caller. This matters when print() is called from a menu action on the event thread.
    Runnable runnable = new Runnable() {
      public void run() {
        PrinterJob job = PrinterJob.getPrinterJob();
        Book book = new Book();

        // The default page is chosen lazily on first use and stored in the field, so later prints
        // and page setups start from the same format.
        if (pageFormat == null) {
          pageFormat = job.defaultPage();
        }
        book.append(workspacePrintable, pageFormat);
        job.setPageable(book);

        // If the user cancels, printDialog returns false and nothing is printed.
        if (job.printDialog()) {
          try {
            job.print();
          } catch (PrinterException ex) {
            MessageHandler.error(ex);
          }
        }
      }
    };
    Thread t = new Thread(runnable);
    // A thread built with the default constructor is named "Thread-N", so cutting off the "Thread"
    // prefix keeps the "-N" suffix. For example, "Thread-3" becomes "AllianceClient Print-3".
    t.setName("AllianceClient Print" + t.getName().substring("Thread".length() ));
    t.start();
   }

  /**
   * Do setup the system page for printing the
   * workspace.
   */
  public void printSetup() {
    Runnable runnable = new Runnable() {
      public void run() {
        PrinterJob job = PrinterJob.getPrinterJob();

        if (pageFormat == null) {
          pageFormat = job.defaultPage();
        }
        // pageDialog returns the original format when the user cancels, so cancelling keeps the
        // previous page settings rather than clearing them.
        pageFormat = job.pageDialog(pageFormat);
      }
    };
    Thread t = new Thread(runnable);
    // Same naming scheme as print(). For example, "Thread-4" becomes "AllianceClient Print
    // Setup-4".
    t.setName("AllianceClient Print Setup" + t.getName().substring("Thread".length() ));
    t.start();
  }

  // Menu Bar Manager

  /**
   * Creates the <b>Application Menu Bar</b>.
   * <br><br>
   * This creates the main menu bar with the <i>File</i> menu,
   * the <i>Edit</i> menu (only when a workspace is present)
   * and the <i>Help</i> menu.
   *
   * @return A <code>JMenuBar</code> containing the main menu
   */
  protected JMenuBar createJMenuBar() {
    // This is fully qualified because the simple name JMenuBar refers to the imported javax.swing
    // class. Being assigned to that type, the object must be a subtype of it.
    JMenuBar menubar = new com.valranix.alliance.component.client.swing.JMenuBar();

    this.fileMenu = this.createJFileMenu();
    // A heavyweight popup is drawn above any heavyweight AWT components in the window. A
    // lightweight popup would be painted beneath them and hidden.
    this.fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
    this.fileMenu.addMenuListener(new MenuListener () {
      public void menuCanceled(MenuEvent e) {
      }
      public void menuDeselected(MenuEvent e) {
      }
      public void menuSelected(MenuEvent e) {
        // The File menu's enabled state is refreshed each time the menu opens, so it reflects the
        // workspace at that moment, not at creation.
        doUpdateFileMenu();
      }
    });

    menubar.add(this.fileMenu);

    // The Edit menu is only built if a workspace exists when the menu bar is created. Otherwise
    // editMenu is not assigned here, and code using it must allow for null.
    if (this.hasWorkspace()) {

      this.editMenu = this.createJEditMenu();
      this.editMenu.getPopupMenu().setLightWeightPopupEnabled(false);
      this.editMenu.addMenuListener(new MenuListener () {
        public void menuCanceled(MenuEvent e) {
        }
        public void menuDeselected(MenuEvent e) {
        }
        public void menuSelected(MenuEvent e) {
          doUpdateMenus();
        }
      });

      menubar.add(this.editMenu);
    }

    // The Help menu is handed to setHelpMenu instead of add, so menubar's own class decides where
    // it is placed.
    JMenu helpMenu = this.createJHelpMenu();
    helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
    menubar.setHelpMenu(helpMenu);

    return menubar;
  }

  /**
   * Creates the <b>Help Menu</b> for this client, based on the static method
   * <code>AllianceClient.createJHelpMenu(AllianceClient)</code>.
   *
   * @return A <code>JMenu</code> containing the main <b>Help</b> menu
   * @see #createJHelpMenu(AllianceClient)
   */
  protected JMenu createJHelpMenu() {
    return AllianceClient.createJHelpMenu(this);
  }

  /**
   * Creates a <b>Help Menu</b>.
   * <br><br>
   * This does all of the menu item instantiation, action
   * listener registration and menu item settings.
   *
   * @return The created <b>Help Menu</b> object.
   */
  protected static JMenu createJHelpMenu(final AllianceClient client) {

    JMenu menu = new JMenu("Help");
    menu.setName("HELP");
    menu.setMnemonic('H');
    menu.getAccessibleContext().setAccessibleDescription("Help menu");
    menu.setVisible(true);

    JMenuItem item;

    // Company Home Page...
    item = new JMenuItem(
      AllianceClient.productInfo.getShortCompanyName() + " Home Page");
    item.setName("COMPANYHOMEPAGE");
    item.setMnemonic('H');
    item.getAccessibleContext().setAccessibleDescription("Company home page");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showCompanyHomePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // Product Home Page...
    item = new JMenuItem(
      AllianceClient.productInfo.getShortProductName() + " Home Page");
    item.setName("PRODUCTHOMEPAGE");
    item.setMnemonic('P');
    item.getAccessibleContext().setAccessibleDescription("Get support");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showProductHomePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    menu.addSeparator();

    // Get Help ...
    item = new JMenuItem("View Product Documentation");
    item.setName("DOCUMENTATION");
    item.setMnemonic('D');
    item.getAccessibleContext().setAccessibleDescription(
      "View product documentation");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showProductDocumentation();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // Get Support ...
    item = new JMenuItem("Get Support");
    item.setName("SUPPORT");
    item.setMnemonic('S');
    item.getAccessibleContext().setAccessibleDescription("Get support");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showCompanySupportPage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // Contribute ...
    item = new JMenuItem("Contribute");
    item.setName("Contribute");
    item.setMnemonic('b');
    item.getAccessibleContext().setAccessibleDescription("Make a Contribution");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showContributePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    menu.addSeparator();

    // Server Console ...
    item = new JMenuItem("Acme Alliance Server Console");
    item.setName("SERVER");
    item.setMnemonic('V');
    item.getAccessibleContext().setAccessibleDescription(
      "View welcome information");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showServerHomePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    item = new JMenuItem("Request FREE Product Evaluations!");
    item.setName("EVALUATE");
    item.setMnemonic('E');
    item.getAccessibleContext().setAccessibleDescription(
      "Upgrade or evaluate a product");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showServerEvaluationRequestPage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // The match is case-sensitive on the start of osName, so only names beginning with "Mac" drop
    // the About item. The separator is skipped too, so the menu does not end in a bare separator.
    if (!AllianceClient.osName.startsWith("Mac")) {
      // The About dialog box (not added on Mac)
      menu.addSeparator();
      String menuLabel = "About " + AllianceClient.productInfo.getProductName() + "...";
      item = new JMenuItem(menuLabel);
      item.setName("ABOUT");
      item.setMnemonic('A');
      item.getAccessibleContext().setAccessibleDescription(menuLabel);
      item.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // With no client, the dialog parent is glassFrame, which may itself be null.
            // JOptionPane then falls back to its default frame.
            AllianceClient.showAboutDialog(client == null ? AllianceClient.glassFrame : client.getJFrame());
          }
        }
      );
      item.setEnabled(true);

      menu.add(item);
    }

    return menu;
  }

  /**
   * Creates the <b>File Menu</b> for this client, based on the static method
   * <code>AllianceClient.createJFileMenu(AllianceClient)</code>.
   *
   * @return A <code>JMenu</code> containing the main <b>File</b> menu
   * @see #createJFileMenu(AllianceClient)
   */
  protected JMenu createJFileMenu() {
    return AllianceClient.createJFileMenu(this);
  }

  /**
   * Creates a <b>File Menu</b>.
   * <br><br>
   * This does all of the menu item instantiation,
   * icon image resource resolution, action
   * listener registration, menu item settings, and
   * finally updates the state of the menu.
   *
   * @return The created <b>File Menu</b> object.
   */
  protected static JMenu createJFileMenu(final AllianceClient client) {

    JMenu menu = new JMenu("File");
    menu.setName("FILE");
    menu.setMnemonic('F');
    menu.getAccessibleContext().setAccessibleDescription("File menu");
    menu.setVisible(true);

    JMenuItem item;
    String imgLocation;
    URL imageURL;

    // New ...
    item = new JMenuItem("New Workspace...");
    item.setName("NEW");
    item.setMnemonic('N');
    item.getAccessibleContext().setAccessibleDescription(
      "Create a new workspace");
    // All accelerators share keyModifier, so changing it changes every File shortcut together.
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, AllianceClient.keyModifier));
    imgLocation = "toolbarButtonGraphics/general/New16.gif";
    // ClassLoader.getResource takes a classpath-root path with no leading slash and returns null
    // when the image is absent. In that case the item simply has no icon.
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // With no client, the static fallback is used, so New still works in a menu built for a
          // null client.
          if (client != null) {
            client.newWorkspace();
          } else {
            AllianceClient.newClientWorkspace();
          }
        }
      }
    );
    menu.add(item);

    // Open ...
    item = new JMenuItem("Open Workspace...");
    item.setName("OPEN");
    item.setMnemonic('O');
    item.getAccessibleContext().setAccessibleDescription(
      "Open a workspace");
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, AllianceClient.keyModifier));
    imgLocation = "toolbarButtonGraphics/general/Open16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (client != null) {
            client.openWorkspace();
          } else {
            AllianceClient.openClientWorkspace();
          }
        }
      }
    );
    menu.add(item);

    menu.addSeparator();

    // New Window
    item = new JMenuItem("New Window");
    item.setName("NEWWINDOW");
    item.setMnemonic('W');
    item.getAccessibleContext().setAccessibleDescription(
      "Create a new Window");
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, AllianceClient.keyModifier));
    imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Unlike the New and Open handlers, this handler calls client directly. This item
          // therefore requires a non-null client, and so do Save As Template, Rename, Info, Page
          // Setup and Print.
          client.newWindow();
        }
      }
    );
    menu.add(item);

    // Save As Template
    item = new JMenuItem("Save As Template...");
    item.setName("SAVE_AS_TEMPLATE");
    item.getAccessibleContext().setAccessibleDescription(
      "Save workspace as template");
    item.setMnemonic('T');
    imgLocation = "toolbarButtonGraphics/general/SaveAs16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.saveAsTemplate();
        }
      }
    );
    menu.add(item);

    // Rename...
    item = new JMenuItem("Rename Workspace...");
    item.setName("RENAME");
    item.setMnemonic('R');
    item.getAccessibleContext().setAccessibleDescription(
      "Rename a workspace");
    imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.renameTo();
        }
      }
    );
    menu.add(item);

    // Workspace Info: shows the information about the current workspace
    // and refreshes the title afterwards.
    item = new JMenuItem("Workspace Info...");
    item.setName("INFO");
    item.setMnemonic('I');
    item.getAccessibleContext().setAccessibleDescription(
      "Workspace Info");
    imgLocation = "toolbarButtonGraphics/general/Information16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // Only RemoteException is caught here. The title is refreshed only after showDialog
            // returns and only if nothing before it threw.
            Workspace workspace = client.getWorkspace();
            ServiceID workspaceID = workspace.getWorkspaceID();
            String workspaceName = workspace.getWorkspaceName();
            // The dialog title is stored in the shared field, which replaces whatever
            // openWorkspace last left there.
            client.workspaceDialogTitle = "Info for " + workspaceName;
            WorkspaceInfoViewer infoViewer =
              new WorkspaceInfoViewer(
                client.getJFrame(),
                client.workspaceDialogTitle,
                workspaceID,
                true);
            infoViewer.showDialog();
            client.setTitleForWorkspace();
          } catch (RemoteException ex) {
            MessageHandler.error(ex);
          }
        }
      }
    );
    menu.add(item);

    menu.addSeparator();

    // Page Setup...
    item = new JMenuItem("Page Setup...");
    item.setName("PAGESETUP");
    // 'P' is already taken by Print, so Page Setup uses 'u'.
    item.setMnemonic('u');
    item.getAccessibleContext().setAccessibleDescription(
      "Page setup");
    imgLocation = "toolbarButtonGraphics/general/PageSetup16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.printSetup();
        }
      }
    );
    menu.add(item);

    // Print...
    item = new JMenuItem("Print...");
    item.setName("PRINT");
    item.setMnemonic('P');
    item.getAccessibleContext().setAccessibleDescription(
      "Print");
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, AllianceClient.keyModifier));
    imgLocation = "toolbarButtonGraphics/general/Print16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.print();
        }
      }
    );
    menu.add(item);

    menu.addSeparator();

    // Exit (not added on Mac)
    if (!AllianceClient.osName.startsWith("Mac")) {
      item = new JMenuItem("Exit");
      item.setName("Exit");
      item.setMnemonic('i');
      item.getAccessibleContext().setAccessibleDescription(
        "Exit all clients");
      imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
      imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
      if (imageURL != null) {
        item.setIcon(new ImageIcon(imageURL));
      }
      item.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            AllianceClient.terminate();
          }
        }
      );
      item.setEnabled(true);
      menu.add(item);
    }

    // This sets the initial enabled state once at creation. Later updates come from the
    // menuSelected listener added in createJMenuBar.
    AllianceClient.doUpdateFileMenu(client, menu);

    return menu;
  }

  // Help Menu Functions
  
  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getCompanyURLString()</code>
   * for the company page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getCompanyURLString()
   */
  static
  public void showCompanyHomePage() {
    SystemUtil.openDocument(productInfo.getCompanyURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getProductURLString()</code>
   * for the product page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getProductURLString()
   */
  static
  public void showProductHomePage() {
    SystemUtil.openDocument(productInfo.getProductURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getContributeURLString()</code>
   * for the contributions page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getContributeURLString()
   */
  static
  public void showContributePage() {
    SystemUtil.openDocument(productInfo.getContributeURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getSupportURLString()</code>
   * for the support page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getSupportURLString()
   */
  static
  public void showCompanySupportPage() {
    SystemUtil.openDocument(productInfo.getSupportURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the local evaluation request page. This starts by querying
   * the local server to determine the parameters for generating
   * a request via its local information.
   * <br><br>
   * If a local server connection is not detected,
   * then the browser is directed to the local FILE instead.
   *
   */
  static
  public void showServerEvaluationRequestPage() {
    try {
      // Any exception while reaching the local server falls back to the installed file, including
      // a RuntimeException from a missing server. The host name comes from WorkspaceServerManager
      // here, not from the server as in the other two pages.
      WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
      String hostName = WorkspaceServerManager.getLocalHostName();
      int port = server.getHttpPort();
      String docFileURL =
        "http://" + hostName+":"+port + "/doc" +
          "/server/" + "?eval";
      SystemUtil.openDocument(docFileURL, "text/html");
    } catch (Exception ex) {
      // The fallback is a filesystem path under the Alliance root, not an http URL. It is passed
      // to openDocument with the same MIME type.
      String docFileURL =
        AllianceUtility.getAllianceRootPath() +
          "/doc/server/eval.html";
      SystemUtil.openDocument(docFileURL, "text/html");
    }
  }


  /**
   * Launches the system browser and opens
   * the home page of the local server. This starts by querying the
   * local server to determine the parameters for generating
   * the URL via its local information.
   * <br><br>
   * If a local server connection is not detected,
   * then the browser is directed to the local index FILE instead.
   *
   */
  static
  public void showServerHomePage() {
    try {
      WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
      String hostName = server.getHostName();
      int port = server.getHttpPort();
      String docFileURL =
        "http://" + hostName+":"+port + "/";
      SystemUtil.openDocument(docFileURL, "text/html");
    } catch (Exception ex) {
      String docFileURL =
        AllianceUtility.getAllianceRootPath() +
          "/index.html";
      SystemUtil.openDocument(docFileURL, "text/html");
    }
  }

  /**
   * Launches the system browser and opens
   * the local server documentation.  This starts by querying the
   * local server to determine the parameters for generating
   * the documentation URL via its local information.  If a local server
   * connection is not detected, then the browser is directed to
   * the local FILE instead.
   *
   */
  static
  public void showProductDocumentation() {
    try {
      WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
      String hostName = server.getHostName();
      int port = server.getHttpPort();
      String docFileURL =
        "http://" + hostName+":"+port +  "/doc" +
          "/server/" + "?docs";
      SystemUtil.openDocument(docFileURL, "text/html");
    } catch (Exception ex) {
      String docFileURL =
        AllianceUtility.getAllianceRootPath() +
          "/doc/server/index.html?docs";
      SystemUtil.openDocument(docFileURL, "text/html");
    }
  }


  /**
   * Launches the <i>About</i> dialog for this
   * client application.
   *
   * @param parent The parent <code>JFrame</code> of this dialog.
   */
  static
  public void showAboutDialog(JFrame parent) {

    String productLicenseName = "No license";
    License license = AllianceClient.getLicense();
    if (license != null) {
      // With no license the text stays "No license". The expiry suffix is added only when
      // getExpiration is non-null and is formatted in the default locale's date style.
      productLicenseName = license.getLicenseType().toExternalForm();

      Date expires = license.getExpiration();
      if (expires != null) {
        productLicenseName +=
          " (expires: " + DateFormat.getDateInstance().format(expires) + ")";
      }
    }

    String productName = AllianceClient.productInfo.getProductName();
    String productVersion = AllianceClient.productInfo.getProductVersion();
    String copyrightString = AllianceClient.productInfo.getCopyrightString();
    JOptionPane.showMessageDialog(parent,
      productName + "\n" +
      productLicenseName + "\n" +
      "Version " + productVersion + "\n" +
      copyrightString,
      "About " + productName,
      JOptionPane.INFORMATION_MESSAGE);
  }

  // Edit Menu Functions

  /**
   * Creates the <b>Edit Menu</b>.
   *
   * @return The created <b>Edit Menu</b> object.
   */
  protected JMenu createJEditMenu() {
    JMenu menu = new JMenu("Edit");
    menu.setName("EDIT");
    menu.setMnemonic('E');
    menu.getAccessibleContext().setAccessibleDescription("Edit menu");
    menu.setVisible(true);
    return menu;
  }

  // Panel Creation

  /**
   * Fills the right (<i>East</i>) panel of this client.
   * The default adds nothing; subclasses override this.
   *
   * @param p The panel to fill.
   */
  protected void initRightControls(JPanel p) {
  }
  
  /**
   * Creates the right contents of this client.
   * <br>
   * The panel is added in the <i>East</i> of the content
   * pane only if <code>initRightControls</code> put
   * any component into it.
   */
  protected void createRightControls() {
    JPanel p = new JPanel();
    // Set the default panel color
    p.setBackground(defaultAppletBackground);
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    initRightControls(p);
    // The panel is added only when the init hook put something in it. An empty East region then
    // takes no width and the center keeps the space. The string-constraint add requires a content
    // pane layout that accepts "East".
    if (p.getComponentCount() > 0) {
      this.getContentPane().add("East", p);
    }
  }
  
  /**
   * This fills the top (North) panel of this client. The default adds nothing, so the panel is not
   * added unless a subclass overrides this.
   */
  protected void initTopControls(JPanel p) {
  }

  /**
   * Creates the top contents of this client.
   * <br>
   * The panel is added in the <i>North</i> of the content
   * pane only if <code>initTopControls</code> put
   * any component into it.
   */
  protected void createTopControls() {
    JPanel p = new JPanel();
    // Set the default panel color
    p.setBackground(defaultAppletBackground);
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    initTopControls(p);
    // As with the right panel, an empty North panel is never added, so the center keeps the
    // height.
    if (p.getComponentCount() > 0) {
      this.getContentPane().add("North", p);
    }
  }

  /**
   * Fills the bottom (<i>South</i>) panel of this client.
   * The default adds nothing; subclasses override this.
   *
   * @param p The panel to fill.
   */
  protected void initBottomControls(JPanel p) {
  }
  /**
   * Creates the bottom contents of this client.
   * <br>
   * The panel is added in the <i>South</i> of the content
   * pane only if <code>initBottomControls</code> put
   * any component into it.
   */
  protected void createBottomControls() {
    JPanel p = new JPanel();
    // Set the default panel color
    p.setBackground(defaultAppletBackground);
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    initBottomControls(p);
    // An empty South panel is never added, so the center keeps the height.
    if (p.getComponentCount() > 0) {
      this.getContentPane().add("South", p);
    }
  }

}
