/*
 * Presents a two-tab chooser for picking an existing workspace, or a template to create one from,
 * across servers found through Jini lookup discovery. Each tree fills lazily: expanding the root
 * lists the servers known to WorkspaceServerManager, and expanding a server lists its workspaces
 * or templates, while selecting a node shows a description beside the tree. Discovery events
 * restart a 2-second timer whose panelsInit collapses both roots and re-selects the current tab's
 * root, which re-expands it and so rebuilds the server list; a 30-second timer probes the
 * registrars and runs the same rebuild when one fails. OK and Cancel set result and notify
 * ActionListeners registered on the panel, after which callers read getResult, getWorkspaceName,
 * getWorkspaceServer, getWorkspaceType and the encryption flag. dispose stops both timers and
 * detaches the discovery listener.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.beans.WebBrowserBean.WebBrowser;
import com.valranix.alliance.component.client.AllianceClient;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerLicense;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;

/**
 * Selects a Workspace.
 */
public class WorkspaceChooserPanel extends JPanel {
    private static final long serialVersionUID = -5570094470452981439L;

    /**
     * Every 30 seconds this asks each registrar currently known to the browse discovery manager
     * for a lookup, only to see whether the call throws. Any exception from any registrar triggers
     * a full panelsInit rebuild. When no registrars remain, the timer stops itself, and redoPanels
     * starts it again on the next discovery event.
     */
    final Timer validateRegistrarsTimer =
      new Timer(30000, new ActionListener() { // 30 seconds
	  // A template with all three fields null matches every service, and the lookup below passes a
	  // maximum of 0 matches, so each call is just a round trip to the registrar.
	  final ServiceTemplate template =
	    new ServiceTemplate(null, null, null);

	@Override
	public void actionPerformed(ActionEvent evt) {
	    try {
		ServiceRegistrar[] registrars =
		  WorkspaceServerManager.getBrowseLookupDiscoveryManager().getRegistrars();

		if (registrars.length != 0) {
		    for (int i = 0; i < registrars.length; i++) {
			// The returned matches are discarded; the call matters only for whether it throws.
			registrars[i].lookup(template, 0);
		    }
		} else {
		    // We know we are done.
		    validateRegistrarsTimer.stop();
		}
	    } catch (Exception ex) {
		// A registrar could not be reached; rebuild the panels.
		panelsInit();
	    }
	}
    });

    /**
     * Rebuilds the panels after a pause in discovery events. The timer stops itself before running
     * panelsInit, so each start leads to at most one rebuild.
     */
    final Timer initPanelsTimer =
      new Timer(2000, new ActionListener() { // 2 seconds 
	@Override
	public void actionPerformed(ActionEvent evt) {
	    initPanelsTimer.stop();
	    panelsInit();
	}
    });

    /**
     * Both discovery and discard of a registrar lead to the same deferred rebuild, because either
     * one can change the set of servers WorkspaceServerManager reports.
     */
    final DiscoveryListener discoveryListener =
      new DiscoveryListener() {
        // Stopping and then starting the init timer resets its 2-second delay, so a burst of
        // events, for example five registrars found within one second, leads to a single rebuild 2
        // seconds after the last event. The validation timer is only started here when it is idle,
        // so its 30-second period is not reset by each event.
        public void redoPanels() {
	    initPanelsTimer.stop();
	    initPanelsTimer.start();
            if (!validateRegistrarsTimer.isRunning()) {
                validateRegistrarsTimer.start();
            }
        }

        @Override
        public void discovered(DiscoveryEvent e) {
            redoPanels();
        }

        @Override
        public void discarded(DiscoveryEvent e) {
            redoPanels();
        }
    };

    // Type of chooser
    public static final int BROWSE_Workspace = 0; // only need to browse
    /**
     * The values let OPEN_OR_CREATE_Workspace (3) carry the OPEN_Workspace bit (1); the
     * constructor tests type & OPEN_Workspace to choose the starting tab. The constructor accepts
     * only 0 to 3.
     */
    public static final int OPEN_Workspace = 1; // open workspace
    public static final int CREATE_Workspace = 2; // create a workspace 
    public static final int OPEN_OR_CREATE_Workspace = 3; // open or create a workspace?
    
    // Workspace TreeCellRenderer.  
    public class WorkspaceTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1224316429791126519L;

	protected WorkspaceTreeCellRenderer() {
	    super();
	}
	/**
	 * Lets the default renderer set text, colours and selection state first, then only replaces
	 * the icon for DefaultMutableTreeNode values. The same renderer instance is returned for every
	 * row, which is how JTree cell renderers are used.
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
	  boolean sel, boolean expanded, boolean leaf, int row,
	  boolean hasFocus) {

	    super.getTreeCellRendererComponent(tree, value, sel, expanded,
	      leaf, row, hasFocus);

	    if (value instanceof DefaultMutableTreeNode) {
		manageTreeRendition(this, tree, (DefaultMutableTreeNode) value);
	    }
	    return this;
	}
    }
    
    /**
     * Chooses the icon from the node's depth: the root gets the domain icon, servers at level 1
     * get the server icon, and level-2 nodes get the template icon in the template tree or an
     * active or inactive workspace icon in the workspace tree. A null icon, a deeper node or a
     * failed remote call leaves the default icon set by DefaultTreeCellRenderer.
     */
    protected void manageTreeRendition (WorkspaceTreeCellRenderer renderer, JTree tree, DefaultMutableTreeNode node) {
	int level = node.getLevel();
	if (level == 0) {
	    if (workspaceDomainIcon != null) {
		renderer.setIcon(workspaceDomainIcon);
	    }
	} else if (level == 1) {
	    if (workspaceServerIcon != null) {
		renderer.setIcon(workspaceServerIcon);
	    }
	} else if (level == 2)  {
	    Icon icon = null;
	    if (tree == templateTree) {
		icon = workspaceTemplateIcon;
	    } else {
		// Use the workspace icon for active workspaces, the inactive icon otherwise
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
		// Level-1 nodes hold a WorkspaceServerName, as built by the tree-expansion handlers, so
		// the parent of a level-2 node can be cast here.
		WorkspaceServerName wsn = (WorkspaceServerName ) parentNode.getUserObject();
		WorkspaceServer  wss = wsn.workspaceServer;
		try {
		    // This remote call is made each time a workspace row is painted. If it throws, icon
		    // stays null and the default leaf icon remains.
		    icon = wss.isWorkspaceActive((String ) node.getUserObject()) ? workspaceIcon : inactiveWorkspaceIcon;
		} catch (RemoteException ex) {
		}
	    }
	    if (icon != null) {
		renderer.setIcon(icon);
	    }
	}
    }
    
    // Workspace server
    public static class WorkspaceServerName {
        /**
         * Pairs a server stub with its name, read once at construction, so the tree label from
         * toString needs no remote call when it is drawn.
         */
        public final WorkspaceServer workspaceServer;
        public final String workspaceServerName;

        /**
         * Throws when the server cannot report its name; the expansion handlers catch this and
         * leave that server out of the tree.
         */
        public WorkspaceServerName(WorkspaceServer workspaceServer)
          throws RemoteException {
            this.workspaceServer = workspaceServer;
            workspaceServerName = workspaceServer.getWorkspaceServerName();
        }

        @Override
        public String toString() {
            return workspaceServerName;
        }
    }
    
    /**
     * getResource takes a path relative to the class-path root with no leading slash, so the
     * prefix here is written without one.
     */
    public static URL getUrlForImageName(String iconName) {
	// For example, "images/dots.gif" resolves to
	// "com/valranix/alliance/component/client/images/dots.gif". Returns null when the
	// resource is absent.
	String imageResourceName = "com/valranix/alliance/component/client/" + iconName;
	URL imageURL = WorkspaceChooserPanel.class.getClassLoader().
	getResource(imageResourceName);

	return imageURL;
    }

    /**
     * Default ChooserTree
     */
    public class JChooserTree extends JTree {
        private static final long serialVersionUID = -4993102295402719491L;

        public JChooserTree(TreeNode node) {
            super(node);
        }

        /**
         * JTree declares setExpandedState protected; redeclaring it public lets panelsInit and
         * manageSelectedTab collapse or expand a root path directly. The behaviour is the same as
         * JTree's.
         */
        @Override
        public void setExpandedState(TreePath path, boolean expanded) {
            super.setExpandedState(path, expanded);
        }
    }

    // Workspace server's dummy expand object.
    protected static final Object expandDummy = new Object();

    /**
     * The WorkspaceChooserPanel Type to Browse, Workspace or Create
     */
    int type;

    /**
     * Text labels for internationalization
     */
    protected String workspaceNameTitle;

    protected String workspacesTabLabel;
    protected String templatesTabLabel;

    /**
     * Panel options
     */
    protected boolean expandWorkspaceNodes;
    
    /**
     * Icons for various workspace objects
     */
    
    static Icon workspaceDomainIcon;
    /**
     * These icons are static, so all panels share them; each constructor reassigns an icon only
     * when its image resource is found, and the renderer keeps the default icon for any that are
     * still null.
     */
    static String workspaceDomainToolTip = "Expand for Workspace Servers in this group";
    static Icon workspaceServerIcon;
    static String workspaceServerToolTip = "Expand for Workspaces on this Workspace Server";
    static Icon workspaceIcon;
    static String workspaceToolTip = "Select for description of this Workspace";
    static Icon inactiveWorkspaceIcon;
    static Icon workspaceTemplateIcon;
    static String workspaceTemplateToolTip = "Select for description of this Workspace template";
    
    /**
     * Return value.
     */
    protected int result;

    /**
     * Open workspace button text.
     */
    protected String openButtonText;
    protected String createButtonText;

    /**
     * Manage the encryption check box status
     */
    boolean isSelectedWorkspaceDocumentsEncrypted;
    /**
     * Holds the server last passed to setEncryptionCheckBox, compared by identity, so the server's
     * encryption mode is only fetched again when the selected server changes.
     */
    WorkspaceServer lastSelectedWorkspaceServer;
    /**
     * True only when the last queried server reported encryption mode 2; manageButtons ANDs it
     * with a valid template selection to enable the encryption check box.
     */
    boolean encryptionModeOptional;
 
   /**
    * The roots for the workspace and template trees.
    */
    protected DefaultMutableTreeNode workspaceRoot =
      new DefaultMutableTreeNode("Nouveau Alliance Servers");
    /**
     * The template tree has its own root node, so expanding or collapsing one tree rebuilds and
     * clears only that tree's children.
     */
    DefaultMutableTreeNode templateRoot =
      new DefaultMutableTreeNode("Nouveau Alliance Servers");
    
    BorderLayout borderLayout1 = new BorderLayout();
    protected JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * The slider's value becomes the preferred width of the tabbed pane, letting the user widen or
     * narrow the trees next to the description.
     */
    JSlider workspacePaneSlider = new JSlider();
    JPanel buttonPane = new JPanel();
    protected JButton okButton = new JButton();
    protected JButton cancelButton = new JButton();
    JPanel workspacePane = new JPanel();
    JPanel templatePane = new JPanel();

    // Nodes and trees.
    protected JChooserTree templateTree = new JChooserTree(templateRoot);
    protected JChooserTree workspaceTree = new JChooserTree(workspaceRoot);
    protected JScrollPane templateTreeSP = new JScrollPane();
    protected JScrollPane workspaceTreeSP = new JScrollPane();
    protected JPanel workspaceDescriptionBrowser = new JPanel();

    protected JPanel workspaceNameEditorPanel = new JPanel();
    protected JPanel templateTopPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
 
    protected TitledBorder workspaceNameBorder;
    TitledBorder workspaceDescBorder;
    /**
     * When os.name starts with "Mac", a browser is created with the named Swing implementation; on
     * other systems the no-argument WebBrowser constructor is used.
     */
    protected WebBrowser workspaceDescBrowser = System.getProperty("os.name").startsWith("Mac")
      ? new WebBrowser("com.valranix.alliance.component.beans.WebBrowserBean.SwingBrowser")
      : new WebBrowser();
    BorderLayout borderLayout3 = new BorderLayout();

    /**
     * View for workspace name editor
     */
    protected JTextField workspaceNameEditor = new JTextField();
    BorderLayout borderLayout4 = new BorderLayout();
    JImagePanel notebookSpirals = new JImagePanel();
    JButton groupsButton = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    // Progress Bar
    JLabel progressLabel = new JLabel();

    /**
     * These two panels hold the name editor and the encryption box; manageSelectedTab adds them
     * above and below the description on the template tab and removes them on the workspace tab.
     */
    protected JPanel documentEncryptionPanel = new JPanel();

    protected JPanel templateBottomPanel = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();
    TitledBorder documentEncryptionBorder;
    JCheckBox documentEncryptionBox = new JCheckBox();

    /**
     * Creates a new WorkspaceChooserPanel of the given type.
     */
    public WorkspaceChooserPanel (int type) 
    throws IllegalArgumentException 
    {
        // Each icon is loaded only when its resource exists; if it is missing, the static field
        // keeps whatever a previous panel loaded, or null.
        URL workspaceDomainImageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/WorkspaceDomainTreeIcon16.gif");
        if (workspaceDomainImageURL != null) {
            workspaceDomainIcon = new ImageIcon(workspaceDomainImageURL);
        }
        URL workspaceServerImageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/WorkspaceServerTreeIcon16.gif");
        if (workspaceServerImageURL != null) {
            workspaceServerIcon = new ImageIcon(workspaceServerImageURL);
        }
        URL workspaceImageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/WorkspaceTreeIcon16.gif");
        if (workspaceImageURL != null) {
            workspaceIcon = new ImageIcon(workspaceImageURL);
        }
        URL inactiveWorkspaceImageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/InactiveWorkspaceTreeIcon16.gif");
        if (inactiveWorkspaceImageURL != null) {
            inactiveWorkspaceIcon = new ImageIcon(inactiveWorkspaceImageURL);
        }
        URL workspaceTemplateImageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/WorkspaceTemplateTreeIcon16.gif");
        if (workspaceTemplateImageURL != null) {
            workspaceTemplateIcon = new ImageIcon(workspaceTemplateImageURL);
        }
	// These defaults must be set before jbInit runs, because jbInit reads workspaceNameTitle and
	// the tab labels while building the UI.
	workspaceNameTitle = "Workspace Name";
	workspacesTabLabel = "Workspaces";
	templatesTabLabel = "Templates";
	expandWorkspaceNodes = false;
	result = 0;
	openButtonText = "Open Workspace";
	createButtonText = "Create Workspace";
	isSelectedWorkspaceDocumentsEncrypted = false;
	lastSelectedWorkspaceServer = null;
        // Rejects anything outside 0 to 3, for example 4, before any UI is built.
        if (type != BROWSE_Workspace && type != CREATE_Workspace && type != OPEN_Workspace && type != OPEN_OR_CREATE_Workspace) {
            throw new IllegalArgumentException("Wrong type: " + type);
        } else {
            this.type = type;
        }
        // jbInit may change the field type to OPEN_Workspace under a personal license; the checks
        // below read the constructor argument type, which shadows that field.
        try {
            jbInit();
            if  (type == OPEN_Workspace) {
                tabbedPane.remove(templateTreeSP);
                tabbedPane.setSelectedComponent(workspaceTreeSP);
            } else if  (type == CREATE_Workspace) {
                tabbedPane.remove(workspaceTreeSP);
                tabbedPane.setSelectedComponent(templateTreeSP);
            } else if ((type & OPEN_Workspace) == OPEN_Workspace) {
                tabbedPane.setSelectedComponent(workspaceTreeSP);
            } else {
                tabbedPane.setSelectedComponent(templateTreeSP);
            }
            // The tab change listener is added only after this point, so manageSelectedTab does
            // not run for this first selection and the template panels must be attached here by
            // hand.
            if (tabbedPane.getSelectedComponent() == templateTreeSP) {
                if (templateTopPanel != null) {
                    workspaceDescriptionBrowser.add(templateTopPanel, BorderLayout.NORTH);
                }
                if (templateBottomPanel != null) {
                    workspaceDescriptionBrowser.add(templateBottomPanel, BorderLayout.SOUTH);
                }
                workspaceDescriptionBrowser.invalidate();
                workspaceDescriptionBrowser.validate();
            }
            tabbedPane.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    tabbedPane_stateChanged(e);
                }
            });
            // Schedules the first rebuild 2 seconds after construction, then subscribes to
            // discovery so later registrar changes restart that delay.
            initPanelsTimer.start();
            WorkspaceServerManager.getBrowseLookupDiscoveryManager().addDiscoveryListener(discoveryListener);
        } catch (Throwable e) {
            MessageHandler.warning("Cannot initialise workspace chooser: " + e);
        }
    }

    /**
     * Creates a new WorkspaceChooserPanel.
     * 
     * The panel will initially be focused on the Workspace Tree at startup.
     */
    public WorkspaceChooserPanel() {
	// Starts on the workspace tab, since 3 & OPEN_Workspace is non-zero, with both tabs present.
	this(OPEN_OR_CREATE_Workspace);
    }
    /**
     * Get the Panel type
     */
    public int getType() {
	return type;
    }

    /**
     * Must be called when the panel is discarded; otherwise both Swing timers keep firing and the
     * discovery manager keeps calling into this panel. A failure to reach the discovery manager is
     * ignored.
     */
    public void dispose() {
	try {
	    validateRegistrarsTimer.stop();
	    initPanelsTimer.stop();
	    WorkspaceServerManager.getBrowseLookupDiscoveryManager().removeDiscoveryListener(discoveryListener);
	} catch (IOException ex) {
	}
    }

    /**
     * Component initialization.
     */
    protected void jbInit() throws Exception  {
	Boolean enableSearchButton = true;
	License clientLicense = AllianceClient.getLicense();
	// Under a personal client license, Search is disabled, and the panel falls back to open-only
	// when the local server has no room for another active workspace or cannot be reached. For
	// example, with an active workspace limit of 1 and 1 workspace already active, 1 >= 1 holds
	// and type becomes OPEN_Workspace.
	if (LicenseType.personal.equals(clientLicense.getLicenseType())) {
	    enableSearchButton = false;
	    try {
		WorkspaceServer localServer =
		  WorkspaceServerManager.getLocalWorkspaceServer();
		
		WorkspaceServerLicense serverLicense =
		  localServer.getLicense();
		
		int activeWorkspaceLimit =
		  serverLicense.getActiveWorkspaceLimit();
		int activeWorkspaceCount =
		  localServer.getActiveWorkspaceCount();
		
		if (activeWorkspaceCount >=  activeWorkspaceLimit) {
		    type = OPEN_Workspace;
		}
	    } catch (WorkspaceServerUnavailableException ex) {
		type = OPEN_Workspace;
	    }
	}

	// The borders are created with empty titles and given their text further down, after the
	// layouts are set.
	workspaceNameBorder =
	  new TitledBorder("");
	workspaceDescBorder =
	  new TitledBorder("");
	documentEncryptionBorder =
	  new TitledBorder("");

	this.setLayout(borderLayout1);
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        workspaceDescriptionBrowser.setLayout(borderLayout2);
	workspaceNameBorder.setTitle(workspaceNameTitle);
	workspaceDescBorder.setTitle("Description");
	documentEncryptionBorder.setTitle("Document Encryption");

	// The description view only displays pages; it is never edited from this panel.
	workspaceDescBrowser.setEditable(false);
	workspaceDescBrowser.needLightWeight(false);
	  
	workspaceNameEditorPanel.setBorder(workspaceNameBorder);
	workspaceNameEditorPanel.setLayout(borderLayout4);
	templateTopPanel.setLayout(new BorderLayout());
	templateTopPanel.add(workspaceNameEditorPanel, BorderLayout.CENTER);
	
	// Notebook spiral header
	notebookSpirals.setBackground(Color.white);
	// The spiral image is tiled across the width, and its height sets both the minimum and the
	// preferred height of the header strip.
	notebookSpirals.setBackgroundImageFill(JImagePanel.TILE_HORIZONTAL);
	notebookSpirals.setBackgroundImage(
		                  getUrlForImageName("images/htabTopSpiral.gif"));
	notebookSpirals.setMinimumSize(
	  new Dimension(4, notebookSpirals.getBackgroundImageHeight()));
	notebookSpirals.setOpaque(true);
	notebookSpirals.setPreferredSize(
	  new Dimension(600, notebookSpirals.getBackgroundImageHeight()));
	notebookSpirals.setSize(notebookSpirals.getPreferredSize());

	buttonPane.setOpaque(false);
	buttonPane.setLayout(gridBagLayout1);
	this.setForeground(Color.lightGray);

	groupsButton.setActionCommand("groupsButton");
	groupsButton.setText("Search...");
	// The Search button follows the license check above: it is off for personal licenses and on
	// otherwise.
	groupsButton.setEnabled(enableSearchButton);

	groupsButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		groupsButton_actionPerformed(e);
	    }
	});

	workspaceNameEditorPanel.add(workspaceNameEditor, BorderLayout.CENTER);
	// Every insert, removal or attribute change in the name field runs manageButtons again, so OK
	// turns on as soon as a template is selected and the trimmed name is non-empty.
	workspaceNameEditor.getDocument().addDocumentListener(
	  new DocumentListener() {
	    @Override
	      public void changedUpdate(DocumentEvent event) {
		workspaceNameEditor_documentChanged(event);
	    }
	    @Override
	      public void insertUpdate(DocumentEvent event) {
		workspaceNameEditor_documentChanged(event);
	    }
	    @Override
	      public void removeUpdate(DocumentEvent event) {
		workspaceNameEditor_documentChanged(event);
	    }
	});

	documentEncryptionBox.setText("Encrypt all documents added to this workspace");
	// Mirrors the box into isSelectedWorkspaceDocumentsEncrypted. This also fires when
	// setEncryptionCheckBox ticks the box in code, because JCheckBox raises an item event whenever
	// its state changes.
	documentEncryptionBox.addItemListener(new ItemListener() {
	    @Override
	      public void itemStateChanged(ItemEvent e) {
		
		if (e.getStateChange() == ItemEvent.DESELECTED) {
		    isSelectedWorkspaceDocumentsEncrypted = false;
		} else {
		    isSelectedWorkspaceDocumentsEncrypted = true;
		}
	    }
	});

	documentEncryptionPanel.setBorder(documentEncryptionBorder);
	documentEncryptionPanel.setLayout(borderLayout5);
	documentEncryptionPanel.add(documentEncryptionBox, BorderLayout.CENTER);
	templateBottomPanel.setLayout(new BorderLayout());
	templateBottomPanel.add(documentEncryptionPanel, BorderLayout.CENTER);

	// The tabbed trees sit on the west, the description fills the centre and the width slider runs
	// across the top.
	workspacePane.setLayout(new BorderLayout());
	workspacePane.add(tabbedPane, BorderLayout.WEST);
	workspaceDescriptionBrowser.add(workspaceDescBrowser, BorderLayout.CENTER);
	workspacePane.add(workspaceDescriptionBrowser, BorderLayout.CENTER); 
        tabbedPane.add(workspaceTreeSP, workspacesTabLabel);
	tabbedPane.add(templateTreeSP, templatesTabLabel);
	tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

	workspacePaneSlider.setPreferredSize(new Dimension(200,  10));
	workspacePane.add(workspacePaneSlider, BorderLayout.NORTH);

	tabbedPane.setPreferredSize(new Dimension(250, 350));

	// Each slider move sets the tabbed pane's preferred width to the slider value while keeping
	// the tree scroll pane's current height. For example, a value of 300 with a 350-pixel-high
	// tree gives 300 by 350, and the pane is then laid out again.
	workspacePaneSlider.getModel().addChangeListener(
	  new ChangeListener() {
	      @Override
	      public void stateChanged(ChangeEvent evt) {
		  tabbedPane.setPreferredSize(new Dimension(
		    workspacePaneSlider.getValue(), workspaceTreeSP.getHeight()));
		  workspacePane.invalidate();
		  workspacePane.validate();
	      }
	});
	// On every resize, the slider's maximum becomes the pane width, so the trees can never be made
	// wider than the pane. Before the first resize the slider still has JSlider's default maximum
	// of 100, which would clamp a value of 249, so the starting value is only set after the
	// maximum has been raised, and it is queued to run later on the event thread.
	workspacePane.addComponentListener(new ComponentAdapter() {
	    boolean firstResize = true;

	    @Override
	      public void componentResized(ComponentEvent e) {
		workspacePaneSlider.setMaximum(workspacePane.getWidth());
		if (firstResize) {
		    firstResize = false;
    		    SwingUtilities.invokeLater(new Runnable() {
			@Override
			  public void run() {
			    workspacePaneSlider.setValue(249);
			}
		      });
		}
	    }
	});
	
	// The workspace tree's selection, double-click, Enter key and expansion events are routed to
	// the workspaceTree_ handler methods below.
	workspaceTree.addTreeSelectionListener(new TreeSelectionListener() {
	    @Override
            public void valueChanged(TreeSelectionEvent e) {
		workspaceTree_valueChanged(e);
            }
        });
        workspaceTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                workspaceTree_mouseClicked(e);
            }
        });

        workspaceTree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                workspaceTree_keyTyped(e);
            }
        });

        // Children are built when a node is about to expand, so every expansion of the root or a
        // server fetches fresh data.
        workspaceTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillCollapse(TreeExpansionEvent event)
              throws ExpandVetoException {
                workspaceTree_treeWillCollapse(event);
            }

            @Override
            public void treeWillExpand(TreeExpansionEvent event)
              throws ExpandVetoException {
                workspaceTree_treeWillExpand(event);
            }
        });

        workspaceTree
          .setCellRenderer(new WorkspaceTreeCellRenderer());

	TreeSelectionModel workspaceSelectionModel =
	  workspaceTree.getSelectionModel();
	// Single selection keeps getSelectionPath meaningful for getWorkspaceName, getWorkspaceServer
	// and hasFinalSelection, which all read only one path.
	workspaceSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

	workspaceTreeSP.getViewport().add(workspaceTree, null);

	// The template tree mirrors the workspace tree's wiring, but routes to the templateTree_
	// handlers, which list templates instead of workspaces.
	templateTree.addTreeSelectionListener(new TreeSelectionListener() {
	    @Override
            public void valueChanged(TreeSelectionEvent e) {
		templateTree_valueChanged(e);
            }
        });
        templateTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                templateTree_mouseClicked(e);
            }
        });

        templateTree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                templateTree_keyTyped(e);
            }
        });

        templateTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
                templateTree_treeWillCollapse(event);
            }

            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                templateTree_treeWillExpand(event);
            }
        });

        templateTree
          .setCellRenderer(new WorkspaceTreeCellRenderer());

	TreeSelectionModel templateSelectionModel =
	  templateTree.getSelectionModel();
	templateSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        templateTreeSP.getViewport().add(templateTree, null);
	this.add(buttonPane, BorderLayout.SOUTH);
	// The dots image acts as a progress strip below the buttons; panelsInit writes the number of
	// discovered servers into its tooltip.
	URL progressImageURL =
	  getUrlForImageName("images/dots.gif");
	Icon progressLabelIcon = new ImageIcon(progressImageURL);
	if (progressLabelIcon != null) {
	    progressLabel.setIcon(progressLabelIcon);
	    progressLabel.setPreferredSize(
	      new Dimension(550, progressLabelIcon.getIconHeight()));
	    progressLabel.setSize(progressLabel.getPreferredSize());
	}

	// OK (column 0, anchored east) and Search (column 2, anchored west) each take weight 1 while
	// Cancel in column 1 takes none, so the three buttons stay grouped in the middle. The progress
	// label spans all three columns on the second row.
	buttonPane.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
	buttonPane.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
	buttonPane.add(groupsButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
	buttonPane.add(progressLabel,  new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	this.add(notebookSpirals, BorderLayout.NORTH);
	this.add(workspacePane, BorderLayout.CENTER);	
    }

    /**
     * Rebuilds both trees. Collapsing the roots and clearing the selections lets manageSelectedTab
     * find an empty selection and re-select and re-expand the current tab's root, and that
     * expansion refills the server list from WorkspaceServerManager. It runs from both timers and
     * from the Search button.
     */
    private synchronized void panelsInit() {
        if (workspaceTree != null) {
            TreePath workspaceTreePath = new TreePath(workspaceRoot);
            workspaceTree.setExpandedState(workspaceTreePath, false);
            workspaceTree.clearSelection();
        }
        if (templateTree != null) {
            TreePath templateTreePath = new TreePath(templateRoot);
            templateTree.setExpandedState(templateTreePath, false);
            templateTree.clearSelection();
        }

	// With the selection now empty, this call expands and selects the current tab's root, which
	// also shows the group description page.
	manageSelectedTab();
	// Get the current count of found servers.
	Collection<WorkspaceServer> workspaceServers =
	  WorkspaceServerManager.getWorkspaceServers();
	// For example, with 3 servers found, the tooltip reads "Searching for servers (discovered 3)".
	int nServers = workspaceServers.size();
	String progressStr =
	  MessageFormat.format("Searching for servers (discovered {0,number,integer})",
                              new Integer( nServers));
	progressLabel.setToolTipText(progressStr);
    }

    // Event Handling stuff
    public void addActionListener (ActionListener l) {
        // Listeners are kept in JComponent's listenerList under the ActionListener key; they are
        // notified by fireActionEvent when OK completes or when Cancel is pressed.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener (ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * The listener list is a flat array of class and listener pairs, so the loop steps by two from
     * the end and notifies listeners in reverse order of registration. One event, with the panel
     * as source and the button's action command, is created on first use and shared by all
     * listeners.
     */
    protected void fireActionEvent (ActionEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        String actionCommand = evt.getActionCommand();
        ActionEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (e == null) {
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
                }
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }

    /**
     * A final selection is a node at depth 3: root, then server, then workspace or template. For
     * example, root, a server and a workspace named Projects give a path count of 3, while
     * selecting only the server gives 2 and returns false.
     */
    protected boolean hasFinalSelection () {
	boolean enabled = false;
	Component c = tabbedPane.getSelectedComponent();
	if (workspaceTreeSP.equals(c)) {
	    //  must have selected a Workspace
	    TreePath path = workspaceTree.getSelectionPath();
	    enabled =  (path != null && path.getPathCount() >= 3);
	} else if (templateTreeSP.equals(c)) {
	    //  must have selected a template
	    TreePath path = templateTree.getSelectionPath();
	    enabled = (path != null && path.getPathCount() >= 3);
	}
	return enabled;
    }

    /**
     * Updates the buttons for the current tab. Browse mode hides OK and renames Cancel to Close.
     * The workspace tab needs a final selection. The template tab also needs a non-blank name,
     * enables the name field only while a template is selected, and enables the encryption box
     * only when the server's mode is optional.
     */
    protected void manageButtons () {
	//
	//  What's the selection
	//
	Component c = tabbedPane.getSelectedComponent();
	if (type == BROWSE_Workspace) {
	    okButton.setVisible(false);
	    cancelButton.setText("Close");
	} else if (c.equals(workspaceTreeSP)) {
	    okButton.setText(openButtonText);
	    boolean selectionOK = hasFinalSelection();
	    okButton.setEnabled(selectionOK);
	    cancelButton.setText("Cancel");
	} else if (c.equals(templateTreeSP)) {
	    okButton.setText(createButtonText);
	    boolean selectionOK = hasFinalSelection();
	    if (selectionOK) {
		workspaceNameEditor.setEnabled(true);
		okButton.setEnabled(workspaceNameEditor.getText().trim().length() > 0);
	    } else {
		okButton.setEnabled(false);
		workspaceNameEditor.setEnabled(false);
	    }    
	    cancelButton.setText("Cancel");

	    // The box can only change when a template is selected on a server whose encryption mode is
	    // optional.
	    documentEncryptionBox.setEnabled(selectionOK && encryptionModeOptional);
	}
    }
    
    /**
     * Gets the result value from the dialog.
     */
    public int getResult() {
        // 0 after Cancel, or after OK with no valid selection; otherwise OPEN_Workspace or
        // CREATE_Workspace, as set by okButton_actionPerformed.
        return result;
    }
    
    /**
     * Gets the default button
     */
    public JButton getDefaultButton() {
        return okButton;
    }
    
    /**
     * Gets the selected Workspace name
     */
    public String getWorkspaceName() {
        //
        //  What's the selection
        //
	String selectedWorkspaceName = null;

        // On the workspace tab this is the selected workspace node's label. On the template tab it
        // is the trimmed text the user typed, which may be empty. It is null when no depth-3 node
        // is selected.
        Component c = tabbedPane.getSelectedComponent();
        if (c.equals(workspaceTreeSP)) {
            //  must have selected a Workspace
            TreePath path = workspaceTree.getSelectionPath();
            if (path != null && path.getPathCount() >= 3) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPathComponent(2);

                selectedWorkspaceName = (String) node.getUserObject();
	    }
        } else if (c.equals(templateTreeSP)) {
            TreePath path = templateTree.getSelectionPath();
            if (path != null && path.getPathCount() >= 3) {
                selectedWorkspaceName = workspaceNameEditor.getText().trim();
            }
        }
	return selectedWorkspaceName;
    }

    /**
     * Get the selected workspace server
     */
    public WorkspaceServer getWorkspaceServer() {
	// The server is always taken from the level-1 node of the selected path, so selecting a server
	// or anything below it returns that server. It returns null when only the root is selected,
	// when nothing is selected, or when neither tree's tab is showing.
	WorkspaceServer selectedWorkspaceServer = null;
        Component c = tabbedPane.getSelectedComponent();
        JTree tree = null;
        if (c.equals(workspaceTreeSP)) {
            tree = workspaceTree;
        } else {
	    if (c.equals(templateTreeSP)) {
		tree = templateTree;
	    } else {
		return null;
	    }
	}
        
        TreePath path = tree.getSelectionPath();
        if (path != null && path.getPathCount() >= 2) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPathComponent(1);
            WorkspaceServerName wsn = (WorkspaceServerName) node.getUserObject();
            selectedWorkspaceServer  = wsn.workspaceServer;
        }

	return selectedWorkspaceServer;
    }

    /**
     * Get the selected type
     */
    public String getWorkspaceType() {
	// Returns a value only while the template tab is showing with a template selected; it is the
	// label of the level-2 template node.
	String selectedWorkspaceType = null;
        Component c = tabbedPane.getSelectedComponent();

        if (c.equals(templateTreeSP)) {
            TreePath path = templateTree.getSelectionPath();
            if (path != null && path.getPathCount() >= 3) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPathComponent(2);

                selectedWorkspaceType = (String) node.getUserObject();
            }
        }

	return selectedWorkspaceType;
    }

    /**
     * Get the encryption status
     */
    public boolean isSelectedWorkspaceDocumentsEncrypted() {
	return isSelectedWorkspaceDocumentsEncrypted;
    }

    /**
     * Clicks OK on a later pass of the event queue rather than inside the mouse or key handler.
     * doClick goes through the button model, so a disabled OK button, such as on the template tab
     * with no name typed, produces no action.
     */
    protected void performOKAction () {
	SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                okButton.doClick();
            }
	});
    }

    /**
     * Sets result from the current tab and notifies listeners. On the template tab it shows a
     * dialog and returns without notifying when the name is blank or already used on the chosen
     * server. When there is no final selection, listeners are still notified, with result 0.
     */
    protected void okButton_actionPerformed(ActionEvent e) {
	//
	//  What's the selection
	//
	result = 0;
	Component selected = tabbedPane.getSelectedComponent();
	if (workspaceTreeSP.equals(selected)) {
	    if (hasFinalSelection()) {
		result = OPEN_Workspace;
	    }
	} else if (templateTreeSP.equals(selected)) {
	    if (hasFinalSelection()) {
		try {
		    // The name is trimmed before both checks, so "  Notes  " is checked and created as
		    // "Notes".
		    String name = workspaceNameEditor.getText().trim();
		    if( name.length() == 0) {
			JOptionPane.showMessageDialog(
		          JOptionPane.getFrameForComponent(this),
		          "Please give this workspace a name.",
		          "Missing Name", JOptionPane.ERROR_MESSAGE); 
			return;
		    }
		    
		    // A RemoteException from the name check is reported, and the panel stays open.
		    WorkspaceServer server = getWorkspaceServer();
		    if(server.isWorkspace(name)) {
			JOptionPane.showMessageDialog(
		          JOptionPane.getFrameForComponent(this),
		          "The name you selected is already used.  Please use another name",
		          "Duplicate Name", JOptionPane.ERROR_MESSAGE);
			return;
		    }
		    
		    // Only reached once the name is non-blank and not yet used on the selected server.
		    result = CREATE_Workspace;
		} catch (RemoteException ex) {
		    MessageHandler.error(ex);
		    return;
		}
	    }
	}

	fireActionEvent(e);
    }

    /**
     * Only a depth-3 workspace node triggers OK; for the root or a server it returns false, so the
     * caller leaves the event unconsumed.
     */
    protected boolean workspaceTree_performOkAction (TreePath selPath) {
	if (selPath.getPathCount() == 3) {
            performOKAction();
	    return true;
	}
	return false;
    }

    /**
     * Enter arrives in keyTyped as the character value of VK_ENTER; the selected path, not the row
     * under the mouse, decides what happens.
     */
    void workspaceTree_keyTyped(KeyEvent e) {
        if (e.getKeyChar() == KeyEvent.VK_ENTER) {
            JTree workspaceTree = (JTree) e.getSource();
            TreePath selPath = workspaceTree.getSelectionPath();
            if (selPath != null) {
		if (workspaceTree_performOkAction(selPath)) { 
		    e.consume();
		}
            }
        }
    }
    
    /**
     * A double-click outside any row gives row -1 and is ignored; otherwise the path under the
     * pointer is used, which the first click will already have selected.
     */
    void workspaceTree_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            JTree workspaceTree = (JTree) e.getSource();
            int selRow = workspaceTree.getRowForLocation(e.getX(), e.getY());
            if (selRow != -1) {
                TreePath selPath = workspaceTree.getPathForLocation(e.getX(), e.getY());
		if (workspaceTree_performOkAction(selPath)) { 
		    e.consume();
		}
            }
        }
    }

    /**
     * A null lead path, as when panelsInit clears the selection, leaves the description as it was.
     * manageButtons is queued so that it runs after this selection event has been fully handled.
     */
    void workspaceTree_valueChanged(TreeSelectionEvent e) {
        TreePath selPath = e.getNewLeadSelectionPath();
        if (selPath != null) {
            workspaceTree_showDescription(selPath);
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                manageButtons();
            }
        });
    }

    /**
     * Caches the file URL of a copied domain icon for the group page. An empty string marks a
     * failed copy, so the copy is not retried and the image is left out.
     */
    private static String workspaceDomainIconTreeImageURL;

    /**
     * Builds the HTML page shown when a root is selected. It holds the domain icon, a stylesheet
     * link when getAllianceFilePath returns a path, and a two-column table of the discovery groups
     * and the lookup hosts being searched.
     */
    protected String getGroupDescription () {
        if (workspaceDomainIconTreeImageURL == null) {
            try {
                // The icon resource is written to a file through AllianceIOUtil.createFile, and
                // the page refers to it by file URL; deleteOnExit removes that copy when the JVM
                // exits.
                File f =
                    AllianceIOUtil.createFile(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/WorkspaceDomainTreeIcon16.gif"));
                f.deleteOnExit();
                workspaceDomainIconTreeImageURL =
                f.toURI().toURL().toExternalForm();
            } catch (MalformedURLException ex) {
                MessageHandler.debug(ex, "Getting local copy of WorkspaceDomainTreeIcon16.gif");
                workspaceDomainIconTreeImageURL = "";
            }
        }
        // Get the CSS for the page
        String stylesheetPath =
            AllianceUtility.getAllianceFilePath("/doc/server/css/styles.css");

        StringBuffer sbuf = new StringBuffer();
        sbuf.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        sbuf.append("<html lang=\"en-US\">");
        sbuf.append("<head>");
        sbuf.append("<title>Nouveau Alliance&reg; Servers ");
        sbuf.append("</title>");
        sbuf.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">");
        sbuf.append("<meta html-equv=\"content-language\" content=\"en-US\">");
        if (stylesheetPath != null) {
            sbuf.append("<link rel=\"stylesheet\" href=\"");
            sbuf.append(stylesheetPath);
            sbuf.append("\" type=\"text/css\">");
        }
        sbuf.append("</head>");
        sbuf.append("<body>");
        sbuf.append("<h2 id=\"pageName\">");
        if (workspaceDomainIconTreeImageURL.length() > 0) {
            sbuf.append("<img src=\"");
            sbuf.append(workspaceDomainIconTreeImageURL);
            sbuf.append("\"> ");
        }
        sbuf.append("Nouveau Alliance Servers</h2>");
        sbuf.append("<p>Nouveau Alliance is searching for servers. ");
        sbuf.append("You can access servers already found,");
        sbuf.append("wait while Nouveau Alliance finds ");
        sbuf.append("more servers, or use <em>Search...</em> to add ");
        sbuf.append("a group or host.</p>");
        sbuf.append("<p>");
        sbuf.append("Nouveau Alliance is currently searching:");
        sbuf.append("<table cellspacing=\"0\" cellpadding=\"0\">");
        sbuf.append("<tr><td align=\"center\"><u>Groups</u></td>");
        sbuf.append("<td align=\"center\"><u>Hosts</u></td></tr>");
        sbuf.append("<tr><td align=\"left\" valign=\"top\">");
        // A null or empty groups array is shown as "All groups". If the discovery manager throws,
        // the groups cell is left without a list.
        try {
            String[] groups =
                WorkspaceServerManager.getBrowseLookupDiscoveryManager().getGroups();
            sbuf.append("<ul>");
            if (groups == null || groups.length == 0) {
                sbuf.append("<li>All groups</li>");
            } else {
                for (int i = 0; i < groups.length; i++) {
                    sbuf.append("<li>");
                    sbuf.append(groups[i]);
                    sbuf.append("</li>");
                }
            }
            sbuf.append("</ul>");
        } catch (IOException e) {
        }
        sbuf.append("</td>");
        sbuf.append("<td align=\"left\" valign=\"top\">");
        try {
            LookupLocator[] locators =
                WorkspaceServerManager.getBrowseLookupDiscoveryManager().getLocators();
            // Each locator is listed by host, with the port appended only when it differs from
            // DEFAULT_JINI_PORT. For example, host alpha on the default port reads "alpha", and on
            // port 5000 it reads "alpha:5000" whenever 5000 is not that default.
            if (locators.length > 0) {
                sbuf.append("<ul>");
                for (int i = 0; i < locators.length; i++) {
                    sbuf.append("<li>");
                    sbuf.append(locators[i].getHost());
                    // Only show non-default discovery ports
                    if (locators[i].getPort() != AllianceUtility.DEFAULT_JINI_PORT) {
                        sbuf.append(":" + locators[i].getPort());
                    }
                    sbuf.append("</li>");
                }
            }
            sbuf.append("</ul>");
        } catch (IOException e) {
        }
        sbuf.append("</td></tr>");
        sbuf.append("</table>");
        sbuf.append("</body>");
        sbuf.append("</html>");
        return sbuf.toString();
    }

    /**
     * Picks what to show from the depth of the selected path: depth 1 shows the generated group
     * page, depth 2 the server's description URL, and depth 3 the selected workspace's description
     * URL. A missing URL, a remote failure or any other depth clears the view to empty text.
     */
    protected void workspaceTree_showDescription (TreePath selPath) {
	int pathCount = selPath.getPathCount();
	if (pathCount == 1) {
	    workspaceDescBrowser.setText(getGroupDescription());
	} else {
	    if (pathCount >= 2) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getPathComponent(1);
                WorkspaceServerName wsn = (WorkspaceServerName) node.getUserObject();
                WorkspaceServer workspaceSelectedWorkspaceServer = wsn.workspaceServer;

                if (pathCount == 2) {
                    try {
                        URL serverDescriptionURL = workspaceSelectedWorkspaceServer.getWorkspaceServerDescriptionURL();
                        if (serverDescriptionURL != null) {
                            workspaceDescBrowser.setUrl(serverDescriptionURL);
                        } else {
                            workspaceDescBrowser.setText("");
                        }
                    } catch (RemoteException ex) {
                        workspaceDescBrowser.setText("");
                    }
                } else {
                    if (pathCount == 3) {
		    node = (DefaultMutableTreeNode) selPath.getPathComponent(2);
		    String selectedWorkspaceName = (String) node.getUserObject();

			try {
                            URL descriptionURL = workspaceSelectedWorkspaceServer.getWorkspaceDescriptionURL(selectedWorkspaceName);
                            if (descriptionURL != null) {
                                workspaceDescBrowser.setUrl(descriptionURL);
                            } else {
                                workspaceDescBrowser.setText("");
                            }
                        } catch (RemoteException ex) {
                            workspaceDescBrowser.setText("");
                        }
                    } else {
                        workspaceDescBrowser.setText("");
                    }
                }
            } else {
                workspaceDescBrowser.setText("");
            }
        }
    }

    /**
     * Like workspaceTree_performOkAction: only a depth-3 template node schedules OK.
     */
    protected boolean templateTree_performOkAction (TreePath selPath) {
	if (selPath.getPathCount() == 3) {
            performOKAction();
	    return true;
	}
	return false;
    }

    /**
     * Pressing Enter on a selected template goes through templateTree_performOkAction. Because OK
     * stays disabled until a name is typed, this creates nothing until the name field has text.
     */
    void templateTree_keyTyped(KeyEvent e) {
        if (e.getKeyChar() == KeyEvent.VK_ENTER) {
            JTree templateTree = (JTree) e.getSource();
            TreePath selPath = templateTree.getSelectionPath();
            if (selPath != null) {
		if (templateTree_performOkAction(selPath)) { 
		    e.consume();
		}
            }
        }
    }
    
    /**
     * A double-click on a template row tries OK; clicks outside any row return -1 and are ignored.
     */
    void templateTree_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            JTree templateTree = (JTree) e.getSource();
            int selRow = templateTree.getRowForLocation(e.getX(), e.getY());
            if (selRow != -1) {
                TreePath selPath = templateTree.getPathForLocation(e.getX(), e.getY());
		if (templateTree_performOkAction(selPath)) { 
		    e.consume();
		}
            }
        }
    }

    /**
     * Shows the description for the new selection and queues manageButtons, as the workspace tree
     * handler does.
     */
    void templateTree_valueChanged(TreeSelectionEvent e) {
	TreePath selPath = e.getNewLeadSelectionPath();
	if (selPath != null) {
	    templateTree_showDescription(selPath);
	}

	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	      public void run() {
	        manageButtons();
	    }
	});
    }
    
    /**
     * Reads the server's encryption mode only when the server differs by identity from the last
     * one seen. Mode 2 enables the box and marks the mode optional; any other mode disables it,
     * and mode 1 also ticks the box and sets the flag. lastSelectedWorkspaceServer is updated
     * before the remote call, so if the call fails, the same server is not queried again until
     * another server has been selected.
     */
    void setEncryptionCheckBox (WorkspaceServer selectedWorkspaceServer) {
	if (selectedWorkspaceServer == lastSelectedWorkspaceServer) { // Same server as before
	    return;
	}
	lastSelectedWorkspaceServer = selectedWorkspaceServer;
	
	try {
	    int encryptionMode = selectedWorkspaceServer.getEncryptionMode();
	    encryptionModeOptional = (encryptionMode == 2);
	    if (encryptionMode == 2) {
		documentEncryptionBox.setEnabled(true);
	    } else {
		documentEncryptionBox.setEnabled(false);
	    }
	    if (encryptionMode == 1) {
		documentEncryptionBox.setSelected(true);
		isSelectedWorkspaceDocumentsEncrypted = true;
	    }
	} catch (RemoteException ex) {
	    MessageHandler.error(ex);
	}
    }

    /**
     * Works like workspaceTree_showDescription, but every path of depth 2 or more first refreshes
     * the encryption box for its server. At depth 3 it looks up the template's description URL by
     * the client's short product name and the template label.
     */
    void templateTree_showDescription (TreePath selPath) {
	int pathCount = selPath.getPathCount();
	if (pathCount == 1) {
	    workspaceDescBrowser.setEditable(false);
	    workspaceDescBrowser.setText(getGroupDescription());
	} else {
	    if (pathCount >= 2) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getPathComponent(1);
                WorkspaceServerName wsn = (WorkspaceServerName) node.getUserObject();
                WorkspaceServer templateSelectedWorkspaceServer = wsn.workspaceServer;
	      
                // Update the document encryption check box for this server
                setEncryptionCheckBox(templateSelectedWorkspaceServer);
		
		if (pathCount == 2) {
		    try {
			URL serverDescriptionURL = templateSelectedWorkspaceServer.getWorkspaceServerDescriptionURL();
			if (serverDescriptionURL != null) {
			    workspaceDescBrowser.setEditable(false);
                            // The URL is rebuilt from its external form before being passed to the
                            // browser; a malformed form raises MalformedURLException, an
                            // IOException, which is caught below and clears the view.
                            URL url = new URL(serverDescriptionURL.toExternalForm());
                            workspaceDescBrowser.setUrl(url);
			} else {
                            workspaceDescBrowser.setText("");
                        }
		    } catch (RemoteException ex) {
			workspaceDescBrowser.setText("");
		    } catch (IOException ex) {
			workspaceDescBrowser.setText("");
		    }
                } else {
                    if (pathCount == 3) {
                        // Picking a template clears any typed name; the document listener then
                        // runs manageButtons, which keeps OK disabled until a new name is entered.
                        workspaceNameEditor.setText("");
                        node = (DefaultMutableTreeNode) selPath.getPathComponent(2);
                        String selectedWorkspaceType = (String) node.getUserObject();
                        try {
                            URL descriptionURL = templateSelectedWorkspaceServer.getWorkspaceTemplateDescriptionURL(AllianceClient.getProductInfo().getShortProductName(), selectedWorkspaceType);
                            if (descriptionURL != null) {
                                workspaceDescBrowser.setEditable(false);
                                URL url = new URL(descriptionURL.toExternalForm());
                                workspaceDescBrowser.setUrl(url);
                            } else {
                                workspaceDescBrowser.setText("");
                            }
                        } catch (RemoteException ex) {
                            workspaceDescBrowser.setText("");
                        } catch (IOException ex) {
                            workspaceDescBrowser.setText("");
                        }
                    } else {
                        workspaceDescBrowser.setText("");
                    }
                }
            } else {
                workspaceDescBrowser.setText("");
	    }
        }
    }

    protected void cancelButton_actionPerformed(ActionEvent e) {
        // Cancel always reports 0, whatever is selected, and still notifies the listeners.
        result = 0;
        fireActionEvent(e);
    }

    void performCancelAction () {
	// Goes through the button, so listeners receive the same event path as a real click on Cancel.
	cancelButton.doClick();
    }

    void tabbedPane_stateChanged(ChangeEvent e) {
	manageSelectedTab();
    }
    
    /**
     * Switches the description area between the two modes, then updates the buttons. On the
     * workspace tab, the template name and encryption panels are removed; on the template tab,
     * they are added back above and below the description.
     */
    protected void manageSelectedTab () {
	if (tabbedPane.getSelectedComponent () == workspaceTreeSP) {
	    // The description area holds only the browser on the workspace tab, so a count above 1
	    // means the template panels are still attached.
	    if (workspaceDescriptionBrowser.getComponentCount() > 1) {
		if (templateTopPanel != null) {
		    workspaceDescriptionBrowser.remove(templateTopPanel);
		}
		if  (templateBottomPanel != null) {
		    workspaceDescriptionBrowser.remove(templateBottomPanel);
		}
		workspaceDescriptionBrowser.invalidate();
		workspaceDescriptionBrowser.validate();
	    }
	    // With nothing selected, expanding the root fires treeWillExpand, which fills the server
	    // list, and selecting it fires valueChanged, which shows the group page. An existing
	    // selection only gets its description refreshed, on a later pass of the event queue.
	    if (workspaceTree.getSelectionCount() == 0) {
		TreePath workspaceTreePath = new TreePath(workspaceRoot);
		workspaceTree.setExpandedState(workspaceTreePath, true);
		workspaceTree.setSelectionPath(workspaceTreePath);
	    } else {
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		      public void run() {
			TreePath treePath = workspaceTree.getSelectionPath();
			if (treePath == null) {
			    treePath = new TreePath(workspaceRoot);
			}
		        workspaceTree_showDescription(treePath);
	            }
	        });
	    }
	} else {
	    // Adding a panel that is already present moves it rather than duplicating it, and
	    // BorderLayout holds one component per region, so switching to this tab again is harmless.
	    if (templateTopPanel != null) {
		workspaceDescriptionBrowser.add(
		  templateTopPanel, BorderLayout.NORTH);
	    }
	    if(templateBottomPanel != null) {
	        workspaceDescriptionBrowser.add(
	          templateBottomPanel, BorderLayout.SOUTH);
	    }
	    workspaceDescriptionBrowser.invalidate();
	    workspaceDescriptionBrowser.validate();
            // The same first-time selection of the root as above, applied to the template tree;
            // the variable name aside, the path is templateRoot.
            if (templateTree.getSelectionCount() == 0) {
                TreePath workspaceTreePath = new TreePath(templateRoot);
                templateTree.setExpandedState(workspaceTreePath, true);
                templateTree.setSelectionPath(workspaceTreePath);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        TreePath treePath = templateTree.getSelectionPath();
                        if (treePath == null) {
                            treePath = new TreePath(templateRoot);
                        }
                        templateTree_showDescription(treePath);
                    }
                });
            }
        }
        manageButtons();
    }

    void workspaceNameEditor_documentChanged(DocumentEvent e) {
	manageButtons();
    }

    /**
     * Fills the template tree as nodes open. Opening the root replaces its children with one node
     * per discovered server, sorted, each with a placeholder child so it shows as expandable.
     * Opening a server replaces the placeholder with that server's template names for this
     * product. Servers whose name cannot be read are skipped, and any failure while listing
     * templates is reported as a warning.
     */
    protected void templateTree_treeWillExpand(TreeExpansionEvent evt) {
        JTree templateTree = (JTree) evt.getSource();
        TreePath treePath = evt.getPath();
        int pathCount = treePath.getPathCount();
        DefaultMutableTreeNode pathNode =
            (DefaultMutableTreeNode) treePath.getLastPathComponent();
        if (pathCount == 1) {
            pathNode.removeAllChildren();
            Collection<WorkspaceServer> workspaceServers =
                WorkspaceServerManager.getWorkspaceServers();
            if (!workspaceServers.isEmpty()) {
                ArrayList<WorkspaceServerName> workspaceServerNames =
                    new ArrayList<WorkspaceServerName>();
                for (WorkspaceServer server : workspaceServers) {
                    try {
                        workspaceServerNames.add(new WorkspaceServerName(server));
                    } catch (RemoteException ex) {
                    }
                }
                Collections.sort(workspaceServerNames, new StringComparator());
                for (WorkspaceServerName workspaceServerName : workspaceServerNames) {
                    DefaultMutableTreeNode workspaceServerNode = new DefaultMutableTreeNode(workspaceServerName);
                    pathNode.add(workspaceServerNode);
                    // The expandDummy child only exists so JTree draws an expand handle; it is
                    // removed when the server node itself expands.
                    workspaceServerNode.add(new DefaultMutableTreeNode(expandDummy));
                }
                DefaultTreeModel templateTreeModel = (DefaultTreeModel) templateTree.getModel();
                // nodeStructureChanged makes the tree model re-read the replaced children of this
                // node; it is only called when at least one server was found.
                templateTreeModel.nodeStructureChanged(pathNode);
            }
        } else if (pathCount == 2) {
            try {
                WorkspaceServerName wsn =
                    (WorkspaceServerName) pathNode.getUserObject();
                WorkspaceServer server = wsn.workspaceServer;
		if (server != null) {
                    pathNode.removeAllChildren();
                    Collection<String> availableTypes = server.getWorkspaceTemplateNames(AllianceClient.getProductInfo().getShortProductName());
                    // Copying into a TreeSet sorts the names and drops duplicates; for example, b,
                    // a, b becomes a, b.
                    Iterator typeIterator = (new TreeSet<String>(availableTypes)).iterator();
                    while (typeIterator.hasNext()) {
		        String availableType = (String ) typeIterator.next();
                        DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(availableType);
                        pathNode.add(typeNode);
		    }
                    DefaultTreeModel templateTreeModel = (DefaultTreeModel) templateTree.getModel();
                    templateTreeModel.nodeStructureChanged(pathNode);
	        } else {
                    MessageHandler.warning("Cannot open workspace server =" + wsn.workspaceServerName);
                }
            } catch (Exception ex) {
                MessageHandler.warning("Cannot list workspace templates: " + ex);
            }
        }
    }
    
    /**
     * Collapsing needs no action, because the next expansion rebuilds the children anyway.
     */
    protected void templateTree_treeWillCollapse(TreeExpansionEvent evt) {
    }

    /**
     * Like templateTree_treeWillExpand, but a server lists its workspaces through
     * getWorkspaceNames. Workspace nodes get a placeholder child only when expandWorkspaceNodes is
     * true, and otherwise stay leaves.
     */
    protected void workspaceTree_treeWillExpand(TreeExpansionEvent evt) 
    throws ExpandVetoException {
        JTree workspaceTree = (JTree) evt.getSource();
        TreePath treePath = evt.getPath();
        int pathCount = treePath.getPathCount();
        DefaultMutableTreeNode pathNode =
            (DefaultMutableTreeNode) treePath.getLastPathComponent();
        if (pathCount == 1) {
            pathNode.removeAllChildren();
            Collection<WorkspaceServer> workspaceServers =
                WorkspaceServerManager.getWorkspaceServers();
            if (!workspaceServers.isEmpty()) {
                ArrayList<WorkspaceServerName> workspaceServerNames =
                    new ArrayList<WorkspaceServerName>();
                for (WorkspaceServer server : workspaceServers) {
                    try {
                        workspaceServerNames.add(new WorkspaceServerName(server));
                    } catch (RemoteException ex) {
                    }
                }
                Collections.sort(workspaceServerNames, new StringComparator());
                for (WorkspaceServerName workspaceServerName :
                         workspaceServerNames) {
                    DefaultMutableTreeNode workspaceServerNode = new DefaultMutableTreeNode(workspaceServerName);
                    workspaceServerNode.add(new DefaultMutableTreeNode(expandDummy));
                    pathNode.add(workspaceServerNode);
                }
                DefaultTreeModel workspaceTreeModel = (DefaultTreeModel)
                    workspaceTree.getModel();
                workspaceTreeModel.nodeStructureChanged(pathNode);
            }
        } else if (pathCount == 2) {
            try {
                WorkspaceServerName wsn = (WorkspaceServerName) pathNode.getUserObject();
                WorkspaceServer server = wsn.workspaceServer;
                if (server != null) {
                    pathNode.removeAllChildren();
                    Collection workspaceNames = server.getWorkspaceNames();
                    Iterator workspaceNameIterator = (new TreeSet<String>(workspaceNames)).iterator();
                    while(workspaceNameIterator.hasNext()) {
                        String workspaceName = (String) workspaceNameIterator.next();
                        DefaultMutableTreeNode workspaceNode = new DefaultMutableTreeNode(workspaceName);
                        if (expandWorkspaceNodes)  {
                            workspaceNode.add(new DefaultMutableTreeNode(expandDummy));
                        }
                        pathNode.add(workspaceNode);
                        DefaultTreeModel workspaceTreeModel = (DefaultTreeModel) workspaceTree.getModel();
                        workspaceTreeModel.nodeStructureChanged(pathNode);
                    }
                } else {
                    MessageHandler.warning("Cannot open workspace server =" + wsn.workspaceServerName);
                }
            } catch (Exception ex) {
                MessageHandler.warning("Cannot list workspaces: " + ex);
            }
        }
    }
    
    protected void workspaceTree_treeWillCollapse(TreeExpansionEvent evt) 
    throws ExpandVetoException 
    {
    }

    /**
     * Asks for a discovery group or a lookup host to add to browsing, with Group preselected. It
     * then rebuilds the panels so the root page and the server list reflect the new search scope;
     * an I/O failure is reported along with the name entered.
     */
    void groupsButton_actionPerformed(ActionEvent e) {
	JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
	msgPanel.add(new JLabel("Add: "));
	JRadioButton groupButton = new JRadioButton("Group");
	msgPanel.add(groupButton);
	JRadioButton hostButton = new JRadioButton("Host");
	msgPanel.add(hostButton);
	ButtonGroup buttonGroup = new ButtonGroup();
	buttonGroup.add(groupButton);
	buttonGroup.add(hostButton);
	buttonGroup.setSelected(groupButton.getModel(), true);
    
	String name  = "";
	// Blank input is re-prompted with the trimmed previous text prefilled; for example, "   "
	// becomes "" and the dialog opens again. Cancel returns null and leaves without changing
	// anything.
	do {
	    name = (String) JOptionPane.showInputDialog(
	          JOptionPane.getFrameForComponent(this),
	          msgPanel,  "Add Group or Host to Search",
	          JOptionPane.QUESTION_MESSAGE, null, null,
	          name);
	    if (name == null) {
		return; // User canceled
	    }
	    name = name.trim();
	} while (name.length() == 0);
	
	try {
	    if (groupButton.isSelected()) {
		WorkspaceServerManager.addBrowseLookupGroup(name);
	    } else {
		WorkspaceServerManager.addBrowseLookupLocator(name);
	    }
	    // Collapses and re-selects the root, so the description page shows the new group or host
	    // and the server list is rebuilt straight away, rather than waiting for a discovery event.
	    panelsInit();
	    manageButtons();
	} catch (IOException ex) {
	    MessageHandler.error(ex, "Error adding " + name);
	}
    }
} // Class.
