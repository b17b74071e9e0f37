package com.valranix.alliance.component.client;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.awt.AllianceBorderLayout;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.SplashScreen;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseManager;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.license.event.LicenseChangeEvent;
import com.valranix.alliance.service.license.event.LicenseChangeListener;
import com.valranix.alliance.service.network.AllianceURLStreamHandlerFactory;
import com.valranix.alliance.service.network.Lookups;
import com.valranix.alliance.service.network.NamedSocketFactory;
import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.MessageLoggingHandler;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFHostGO;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Logger;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import net.jini.core.lookup.ServiceID;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class AllianceClient extends AllianceRootPane {

	protected static AllianceProductInfo productInfo = new AllianceProductInfo();
	protected static Class					clientClass = AllianceClient.class;

	/* Default Workspace id, if specified on command line */

	protected static ServiceID defaultWorkspaceID = null;

	/**
	 * This one-element array is both the lock and the ready flag. It is set only after JINI and
	 * the default workspace are initialized, and notifyAll wakes any thread waiting on it.
	 */
	protected final static boolean[] clientReady = new boolean[1];
	
	protected static final Set<AllianceClient> clientSet;
	protected static boolean		firstClient;

	/* this boolean is used to check whether the system tray icon has been
	   created, in which case the application will not exit when the main -
	   window is closed.
	*/
	protected static TrayIcon trayIcon = null;
	static boolean		hasTrayIcon = false;
	static int			webport;


	protected static Dimension   defaultFrameSize;
	protected static Object	defaultToolbarConstraint;
	static String	serFileName;
	/**
	 * Each client gets its own ID, and stop uses it to release the remote resources held by this
	 * client.
	 */
	protected final Serializable resourceID = WorkspaceServerManager.newServiceID();

	protected static long	spashScreenDuration;
	
	protected boolean		invokedStandalone = false;

	// increment this when upgrading AllianceClient objects
	protected static int 		versionID;
	protected static Color		defaultAppletBackground;
	protected int				frameInset = 0;
	public          GFDrawingCanvas     canvas;
	protected       boolean     initialized = false;
	/**
	 * Each new client starts from the toolbar position last saved or set as default.
	 */
	protected Object			toolbarConstraint = defaultToolbarConstraint;

	protected SplashScreen splashScreen = null;

    protected static void clientMain(String []args) {

    	File userDir = AllianceUtility.getAllianceUserDirectory(productInfo.getProductID());
	    
		String					jiniHost    = null;
		String					jiniGroupProp = System.getProperty("JINI.group", "NouveauAlliance");
		int						jiniPort    = 4160;
		String					defaultWorkspaceSpec = null;
		boolean					noWindow	= false;
		boolean					noTrayIcon	= false;
		boolean				    logging     = false;
		String				    logFileName = null;
		String					message = null;

		try {
		    for (int i = 0; i < args.length; i++) {
			   if (args[i].compareToIgnoreCase("-jiniHost") == 0) {
				  // Each value-taking option consumes the next argument. A missing value throws
				  // ArrayIndexOutOfBoundsException, which is reported as a usage error below.
				  jiniHost = args[++i];
			   } else if (args[i].compareToIgnoreCase("-jiniPort") == 0) {
				  jiniPort = Integer.parseInt(args[++i]);
			  } else if (args[i].compareToIgnoreCase("-jiniGroup") == 0) {
				  jiniGroupProp = args[++i];
			   } else if (args[i].compareToIgnoreCase("-workspace") == 0) {
				  defaultWorkspaceSpec = args[++i];
			   } else if (args[i].compareToIgnoreCase("-message") == 0) {
				   message = args[++i];
			   } else if (args[i].compareToIgnoreCase("-log") == 0) {
				  logging = true;
				  // The log file name is optional, and the next argument is taken as the name only
				  // if it does not start with "-".
				  if (i+1 < args.length && !args[i+1].startsWith("-")) {
					  logFileName = args[++i];
				  }
			   } else if (args[i].compareToIgnoreCase("-version") == 0) {
				  System.out.println(productInfo.getProductName() +
									" - Version " + productInfo.getProductVersion());
				  System.exit(0);
			   } else if (args[i].compareToIgnoreCase("-help") == 0) {
				  AllianceUtility.usageError(13);
				} else if (args[i].compareToIgnoreCase("-noTrayIcon") == 0) {
					noTrayIcon = true;
				} else if (args[i].compareToIgnoreCase("-noWindow") == 0) {
					noWindow = true;
			   } else {
				  AllianceUtility.usageError(13);
			   }
		    }
		} catch (ArrayIndexOutOfBoundsException ae) {
		    AllianceUtility.usageError(13);
		}

		initLAF();
		
		if (!noTrayIcon) {
			hasTrayIcon = initTrayIcon();
		}
		
		/* Establish webserver so client can serve up files */

		initClientWebServer();

		/* Turn on logging if specified on the command line */

		if (logging) {
			if (logFileName == null) {
				logFileName = MessageHandler.getLogFileName(userDir + File.separator + "logs");
			}

			MessageHandler.enableLogging(logFileName);
		}

		/* Enable GUI logging */
		MessageHandler.enableGUI(null);

		/* Set up logging output formatter. */
		Handler handler = new MessageLoggingHandler();
		// The root logger's handlers are replaced, so all log output goes only through
		// MessageLoggingHandler.
		Logger logger = Logger.getLogger("");
		Handler[] handlers = logger.getHandlers();
		for (int hc = 0; hc < handlers.length; hc++)
			logger.removeHandler(handlers[hc]);
		logger.addHandler(handler);
		
		MessageHandler.initializeDefaultLevel();
		
		// The bundled keyfile is used only when no trust store was set on the command line.
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", AllianceUtility.getAllianceRootPath() + "/etc/keyfile");
		}

		SecurityUtilities.initializeSecuritySettings();

		SecurityUtilities.initializeClientSecuritySettings();
		
		AllianceClient client = null;
		
		// The JVM accepts a URL stream handler factory only once, so a second call in the same
		// process throws an Error.
		URL.setURLStreamHandlerFactory(new AllianceURLStreamHandlerFactory());

		if (System.getProperty("jmf.package") == null) {
			System.setProperty("jmf.package", "com.ibm.media.teljmf.TjTmProvider");
		}

		try {
			NamedSocketFactory.setSocketFactory(new NamedSocketFactory());
		} catch (IOException ex) {
			MessageHandler.debug(ex);
		}
		// A window opens unless -noWindow was given and the tray icon was created, so the client
		// always stays reachable through a window or the tray.
		if (!noWindow || !hasTrayIcon) {
			try {
				// clientClass must name a class with a public no-argument constructor.
				client = (AllianceClient) clientClass.newInstance();
				client.initStandalone();
				final AllianceClient f_client = client;
				client.getJFrame().addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						f_client.closeRootView();
						// The process ends only when the last open client closes and there is no
						// tray icon to keep it alive.
						if (clientSet.size() == 0) {
							if (!hasTrayIcon) {
								terminate();
							}
						}
					}
				});
				client.getJFrame().setVisible(true);
			} catch (Exception ex) {
				MessageHandler.error(ex, "Cannot open " + productInfo.getShortProductName());
				System.exit(1);
			}
		}
		License license = getLicense();
		final LicenseType licenseType = license.getLicenseType();
		// With a personal license the client joins no groups at first. This listener adds the
		// groups once the license changes to another type, then removes itself so it acts only
		// once.
		if (licenseType.equals(LicenseType.personal)) {
			final String f_jiniGroupProp = jiniGroupProp;
			LicenseManager.addLicenseChangedListener(productInfo.getProductID(), new LicenseChangeListener() {
				public void licenseChanged(LicenseChangeEvent evt) {
					LicenseType licenseType = evt.getLicense().getLicenseType();
					if (licenseType.equals(LicenseType.personal)) {
						return;
					} else {
						String jiniGroupProp = f_jiniGroupProp;
						// A comma is added only when the group list is non-empty, for example
						// "NouveauAlliance" becomes "NouveauAlliance,<local server id>".
						if (!jiniGroupProp.equals("")) {
							jiniGroupProp += ",";
						}
						jiniGroupProp += AllianceUtility.getLocalWorkspaceServerID();
						System.setProperty("JINI.group", jiniGroupProp);
						String[] groups = WorkspaceServerManager.parseGroups(f_jiniGroupProp);
						try {
							Lookups mgr = WorkspaceServerManager.getJoinLookupDiscoveryManager();
							mgr.addGroups(groups);
							mgr = WorkspaceServerManager.getBrowseLookupDiscoveryManager();
							mgr.addGroups(groups);
						} catch (Exception ex) {
							MessageHandler.debug(ex, "Adding \"" + f_jiniGroupProp + "\" group(s) for discovery");
						}
						LicenseManager.removeLicenseChangeListener(productInfo.getProductID(), this);
					}
				}
			});
		}
		
		/* Default is to publish to all groups (except in the case that a personal
		 * license is present, in which case we don't publish at all
		 */
		
		if (licenseType.equals(LicenseType.personal)) {
			// An empty group string is passed to initJINI, so a personal-licensed client publishes
			// to no groups.
			jiniGroupProp = "";
		}

		initJINI(jiniGroupProp, jiniHost, jiniPort);
		initDefaultWorkspaceID(defaultWorkspaceSpec);

		synchronized (clientReady) {
			clientReady[0] = true;
			clientReady.notifyAll();
		}
		  
		if (message != null) {
			// The message is sent as a request to this client's own web server. The response is
			// discarded, and failures are ignored.
			String urlStr = "http://localhost:" + webport + "/" + productInfo.getProductID() + "/" + message;
			try {
				URL url = new URL(urlStr);
				url.openStream().close();
			} catch (Exception ex) {
				
			}
		}
		if (client != null) {
			client.start();
		}
    }	

    protected void preInit() {
    }
    
	protected void createControls() {
        createTopControls();
        createBottomControls();
        createRightControls();
	}
	
    public void init() {
    	// Repeated calls do nothing once the controls and menu bar have been built.
    	if (initialized) {
    		return;
    	}
    	
    	preInit();
        getContentPane().setLayout(new AllianceBorderLayout(frameInset, frameInset));
		setBackground(defaultAppletBackground);
        createDrawing();
		createContextPopupMenuListener();
        createPalette();
        createControls();
        createStatusArea();
		setJMenuBar(createJMenuBar());
		
		initialized = true;
		
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

        MessageHandler.enableGUI(getJFrame());

        setToolBarVisible(false);
        
        // The listeners are registered per client but receive events from every client. The
        // window-ancestor check makes each client react only to components in its own frame.
        ComponentAdapterImpl.addDrawingChangeListener(new ComponentAdapterImpl.DrawingChangeListener() {
			public void drawingChanged(ComponentAdapterImpl.DrawingChangeEvent evt) {
				GFDrawingCanvas canvas = (GFDrawingCanvas)evt.getSource();
				Window caFrame = SwingUtilities.getWindowAncestor(canvas);
				JFrame thisFrame = getJFrame();
				// For the current canvas only a repaint is done. Another canvas is adopted only if
				// it lives in this client's frame.
				if (canvas.equals(getCanvas())) {
					canvas.repaint();
					MessageHandler.debug(10, "Not setting canvas because it is the same as the current canvas");
				} else if (caFrame != null && caFrame.equals(thisFrame)) {
					setCanvas(canvas);
					MessageHandler.debug(10, "Setting canvas: " + canvas);
				}
			}
        	
        });
        
        ComponentAdapterImpl.addNeedViewChangeListener(new ComponentAdapterImpl.NeedViewChangeListener() {
			public void needViewChange(ComponentAdapterImpl.NeedViewChangeEvent evt) {
				ComponentAdapterImpl ca = (ComponentAdapterImpl)evt.getSource();
				GFGO aGO = ca.getComponent();
				if (aGO == null) {
					return;
				}
				Component component;
				if (aGO instanceof GFHostGO) {
					component = ((GFHostGO)aGO).getHostComponent();
				} else {
					component = aGO.getManager().getCanvas();
				}
				Window caFrame = SwingUtilities.getWindowAncestor(component);
				JFrame thisFrame = getJFrame();
				if (caFrame != null && caFrame.equals(thisFrame)) {
					setViewFromDialog(aGO);
				}
			}
        });
        
        ComponentAdapterImpl.addNeedSetStatusListener(new ComponentAdapterImpl.NeedSetStatusListener() {
			public void needSetStatus(ComponentAdapterImpl.NeedSetStatusEvent evt) {
				final String message = evt.getMessage();
				// showStatus always runs on the event dispatch thread, whatever thread raised the
				// event.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showStatus(message);
					}
				});
			}
        });
        
        ComponentAdapterImpl.addNeedPropertyChangeListener(new ComponentAdapterImpl.NeedPropertyChangeListener() {
			public void needPropertyChange(final ComponentAdapterImpl.NeedPropertyChangeEvent evt) {
				ComponentAdapterImpl ca = (ComponentAdapterImpl)evt.getSource();
				final GFGO aGO = ca.getComponent();
				Component component;
				if (aGO instanceof GFHostGO) {
					component = ((GFHostGO)aGO).getHostComponent();
				} else {
					component = aGO.getManager().getCanvas();
				}
				Window caFrame = SwingUtilities.getWindowAncestor(component);
				JFrame thisFrame = getJFrame();
				if (caFrame != null && caFrame.equals(thisFrame)) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							setPropertiesFromDialog(aGO, evt.x, evt.y);
						}
					});
				}
			}
        });
        
        WorkspaceServerManager.addWorkspaceListener(workspaceListener);
    }

    public void start() {
    	synchronized (clientSet) {
    		clientSet.add(this);
    		firstClient = true;
    	}
		if (invokedStandalone) {
			JFrame frame = getJFrame();
			if (frame != null) {
				frame.setVisible(true);
			}
		}
		try {
			long t = 0;
			Workspace workspace = getWorkspace();
			if (workspace != null) {
				setWorkspace(workspace);
			} else {
				// The splash screen is started only if it has not been started yet. The start time
				// is then used to enforce the minimum display time.
				t = splashScreen.getStartTime();
				if (t == 0) {
					splashScreen.start();
					t = splashScreen.getStartTime();
				}
				if (defaultWorkspaceID != null) {
					try {
						workspace = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
						setWorkspace(workspace);
					} catch (Exception ex) {
						// A failed lookup clears the default ID, so later clients and saved
						// preferences no longer refer to it.
						defaultWorkspaceID = null;
					}
				}
				if (workspace == null) {
					// The sleep is only for the remaining splash time. With a duration of 3000 ms
					// and 1200 ms elapsed, it sleeps 1800 ms. If the time has already passed,
					// there is no sleep, and an interrupt just ends the wait early.
					t = spashScreenDuration - (System.currentTimeMillis() - t);
					if (t > 0){
						try {
							Thread.sleep(t);
						} catch (InterruptedException ex) {
						}
					}
					// The workspace dialog is opened on the event dispatch thread, while start
					// itself may have been sleeping on the calling thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							Workspace workspace = getWorkspaceFromDialog();
							if (workspace != null) {
								setWorkspace(workspace);
							}
						}
					});
				}
			}
		} catch (RemoteException ex) {
			MessageHandler.error(ex, "Cannot start new client.");
		}
	}

    @SuppressWarnings("deprecation")
	public void stop() {
    	// The client leaves clientSet here, and the window-closing handlers depend on that when
    	// they check whether any clients remain.
    	closeRootView();
    	WorkspaceServerManager.releaseRemoteResources(resourceID);    	
    	synchronized (clientSet) {
    		clientSet.remove(this);
    	}
    }

    public void destroy() {
    }

    public static void main(String []args) {
    	clientMain(args);
    }

    protected JFrame newJFrame() {
    	String title = productInfo.getProductName();
    	// The initializer installs this object as the frame's root pane, so the client's content
    	// and menus appear in that frame.
    	JFrame frame = new JFrame(title) {
    		{
    			setRootPane(AllianceClient.this);
    			setRootPaneCheckingEnabled(true);
    		}
    	};
    	return frame;
    }
    
    protected JApplet newJApplet() {
    	JApplet applet = new JApplet() {
			private static final long serialVersionUID = -3645301437019301016L;
			{
    			setRootPane(AllianceClient.this);
    			setRootPaneCheckingEnabled(true);
    		}
    		
    		public void init() {
    			AllianceClient.this.init();
    		}
    		
    		public void start() {
    			AllianceClient.this.start();
    		}
    		
    		public void stop() {
    			AllianceClient.this.stop();
    		}
    		
    		public void destroy() {
    			AllianceClient.this.destroy();
    		}
    	};
    	return applet;
    }

	/**
	 * Performs RMI and Reggie security initialization.
	 */
	protected static void initSecurityForRMIandReggie() {
		// The bundled policy is copied to a file that is deleted on exit. This happens only when
		// no policy was given, and before the security manager is installed.
		String policyFileName = System.getProperty("java.security.policy");
		if (policyFileName == null) {
			try {
				URL policyURL = new URL(AllianceUtility.getAllianceRootPath() + "/etc/policy.all");
				File policyFile = AllianceIOUtil.createFile(policyURL);
				policyFile.deleteOnExit();
				System.setProperty("java.security.policy", policyFile.getAbsolutePath());
			} catch (Exception ex) {
				MessageHandler.debug(ex);
			}
		}
		System.setSecurityManager(new RMISecurityManager());
	}

	protected void initStandalone() {
		invokedStandalone = true;
		// This is the shared static default, so clamping it to the screen changes it for later
		// clients too. For example, 1600x1200 on a 1280x1024 screen becomes 1280x1024.
		final Dimension frameSize = defaultFrameSize;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		init();
		final JFrame frame = this.newJFrame();
		Image image = createOSIImage("com/valranix/alliance/component/client/", "images/icon_spirals.gif").getImage();
		frame.setIconImage(image);
		frame.setSize(frameSize);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				stop();
				destroy();
				
				if (clientSet.size() == 0) {
					if (!hasTrayIcon) {
						terminate();
					}
				}
			}
		});
		
		// The next listener catches and sets focus to Alliance when opened. Otherwise
		//   focus is set to the window that was open when this program was launched (if any)
		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// This is a one-shot listener. It removes itself after the first open, so focus is
				// forced only once.
				frame.removeWindowListener(this);
				frame.toFront();
				frame.requestFocus();
			}
		});

		// Every resize and toolbar move rewrites the preferences file.
		frame.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				writePreferences(AllianceClient.this);
			}
		});
		
		addPropertyChangeListener("toolbarConstraint", new PropertyChangeListener() {
						
			public void propertyChange(PropertyChangeEvent evt) {
				writePreferences(AllianceClient.this);
			}
			
		});
	}

	protected void runStandalone() {
		initStandalone();
		start();
	}

	public static void terminate() {

		// Workspaces are stored and the tray icon is removed before the process exits.
		clearClipboard();

		WorkspaceServerManager.storeWorkspaces();
		
		if (trayIcon != null) {
			SystemTray tray = SystemTray.getDefaultSystemTray();
			tray.removeTrayIcon(trayIcon);
		}
		
		System.exit(0);
	}	

	public static void writePreferences(final AllianceClient clientApplet) {
		// This runs on the event dispatch thread and does nothing until the client has a
		// workspace. Write errors are ignored.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (!clientApplet.hasWorkspace()) {
					return;
				}
				ObjectOutputStream out = null;

				try {
					File userDir = AllianceUtility.getAllianceUserDirectory(productInfo.getProductID());
					File path = new File(userDir, serFileName);
					FileOutputStream ostream = new FileOutputStream(path);
					out = new ObjectOutputStream(ostream);
					// The order is versionID, frame size, toolbar constraint, then default
					// workspace ID, and a reader must follow the same order.
					out.writeInt(versionID);

					// The saved values also become the static defaults for clients opened later in
					// this process.
					out.writeObject(defaultFrameSize = clientApplet.getFrame().getSize());

					out.writeObject(defaultToolbarConstraint = clientApplet.toolbarConstraint);

					out.writeObject(defaultWorkspaceID);
				} catch (Exception ex) {
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception ex) {
						}
					}
				}
			}
		});
	}
}
