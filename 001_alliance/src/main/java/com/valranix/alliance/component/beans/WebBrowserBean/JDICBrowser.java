/*
 * Wraps a JDIC native browser as an AWT panel that implements BrowserDriver. The static doInit
 * chooses the engine from os.name on the first call: IE on Windows, WebKit on Mac, Mozilla
 * otherwise. Only for Mozilla does it also initialize the engine and park a browser in an
 * off-screen dialog. Each constructor then takes its own IWebBrowser from the active engine,
 * forwards its events to the optional BrowserCallback, and nests it in a panel. HTML text goes to
 * setContent, except on WebKit, where it is written to a temporary .html file whose file URL is
 * loaded; those files are deleted at finalization.
 */
package com.valranix.alliance.component.beans.WebBrowserBean;

import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;
import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;

import org.jdesktop.jdic.browser.BrowserEngineManager;
import org.jdesktop.jdic.browser.IBrowserEngine;
import org.jdesktop.jdic.browser.IWebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;
import org.jdesktop.jdic.browser.internal.WebBrowserUtil;

public class JDICBrowser extends Panel implements BrowserDriver {

    private static final long serialVersionUID = 8485305855656035291L;

    private IWebBrowser wb;
    /**
     * Static, so every instance shares one engine setup; initFailed can only become true in the
     * Mozilla branch of doInit.
     */
    private static boolean inited = false;
    private static boolean initFailed = false;

    private BrowserCallback browserCallback;

    public JDICBrowser() {
        super();

        // If an earlier setup failed, doInit throws here, so construction aborts before any
        // browser is requested.
        doInit(); // idempotent, so we don't care that this may be called twice.
        BrowserEngineManager bem = BrowserEngineManager.instance();
        IBrowserEngine be = bem.getActiveEngine(); // will be default for OS
        wb = be.getWebBrowser();
        // A constructed instance therefore always holds a non-null wb, although the driver methods
        // still guard against null.
        if (wb == null) {
            throw new IllegalStateException("Cannot create web browser");
        }

        // Every handler checks browserCallback first, so events that arrive before setCallback are
        // dropped rather than queued.
        wb.addWebBrowserListener(new WebBrowserListener() {
            @Override
			public void initializationCompleted(WebBrowserEvent event) {
            }

            @Override
			public void windowClose(WebBrowserEvent event) {
            }

            @Override
			public void documentCompleted(WebBrowserEvent event) {
            	if ( browserCallback != null ) {
                    browserCallback.setPageLoading(false);
                    browserCallback.setStatusText(event.getData());
            	}
            }

            @Override
			public void downloadCompleted(WebBrowserEvent event) {
            	if ( browserCallback != null ) {
            		// Once a URL has been loaded through setURL or the WebKit branch of setText, a
            		// completion arriving while the engine still reports no URL leaves the loading
            		// flag and status text unchanged.
            		if  (hasSetURL && wb.getURL() == null)
            			return;
		            browserCallback.setPageLoading(false);
		            browserCallback.setStatusText(event.getData());
            	}
            }

            @Override
			public void downloadError(WebBrowserEvent event) {
            	if ( browserCallback != null ) {
		            browserCallback.setPageLoading(false);
		            browserCallback.setStatusText(event.getData());
            	}
            }

            public void downloadProgress(WebBrowserEvent event) {
            	if ( browserCallback != null ) 
	                browserCallback.setStatusText(event.getData());
            }

            @Override
			public void downloadStarted(WebBrowserEvent event) {
            	if ( browserCallback != null ) {
	                // Paired with documentCompleted, downloadCompleted and downloadError, which
	                // clear the loading flag again.
	                browserCallback.setPageLoading(true);
	                browserCallback.setStatusText(event.getData());
            	}
            }

            @Override
			public void statusTextChange(WebBrowserEvent event) {
            	if ( browserCallback != null ) 
	                browserCallback.setStatusText(event.getData());
            }

            @Override
			public void titleChange(WebBrowserEvent event) {
            	if ( browserCallback != null ) 
            		browserCallback.setTitle(event.getData());
            }
        }
        );
        Panel wbpanel = new Panel();
        wbpanel.setLayout(new BorderLayout());
        wbpanel.add(wb.asComponent(), BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(wbpanel, BorderLayout.CENTER);
    }

    /* Initialize the JDIC engine exactly once. If we are using
     * webkit we need a new temp file for each document (write
     * content to it and pass the URL to setUrl), as there is no setContent
     * method for webkit.
     * 
     * Calling doInit more than once is ok as it is detected and ignored.
     * Throws an IllegalStateException if the initialization failed.
     */
    static private Window staticWindow = null;
    void doInit() {
        // inited is set even when initialization throws, so the engine is configured at most once
        // and later calls only consult initFailed.
        if (!inited) {
        	// The system property below allows debugging for JDIC.
        	// This should be false for releases, and immaterial for normal runtime
        	boolean enableDebugMessages = Boolean.getBoolean("com.valranix.alliance.jdicWebBrowser.enableDebugMessages");
        	WebBrowserUtil.enableDebugMessages(enableDebugMessages); // turn on for testing/debugging

            BrowserEngineManager bem = BrowserEngineManager.instance();
            /* Go with the default browser for the OS
             * Does not provide for changing the browser engine
             * later.
             */
            String osName = System.getProperty("os.name");
            // Prefix match on os.name, e.g. "Windows 10" selects IE, "Mac OS X" selects WebKit,
            // and "Linux" falls through to Mozilla.
            if (osName.startsWith("Windows")) {
                bem.setActiveEngine(BrowserEngineManager.IE);
            } else if (osName.startsWith("Mac")) {
			 bem.setActiveEngine(BrowserEngineManager.WEBKIT);
            } else {
                bem.setActiveEngine(BrowserEngineManager.MOZILLA);
                IBrowserEngine be = bem.getActiveEngine();

                // The optional system property overrides the engine location and must be applied
                // before initialize().
                String enginePath = System.getProperty("com.valranix.alliance.jdicWebBrowser.enginePath");
                if ( enginePath != null ) {
                	be.setEnginePath(enginePath);
                }
                try {
                	be.initialize();
                	IWebBrowser ib = be.getWebBrowser();
                	// Host the engine in a tiny undecorated, off-screen dialog
                	JDialog d = new JDialog();
                	d.add(ib.asComponent());
                	d.setResizable(true);
                	d.setModal(false);
                	d.setUndecorated(true);
                	// A one-by-one pixel window at -100,-100 stays off screen; staticWindow keeps
                	// a static reference to it.
                	d.setBounds(-100,-100,1,1);
                	d.setVisible(true);
                	staticWindow = d;
                } catch ( Throwable ex ) {
                	initFailed = true;
                }
            }
            inited = true;
        }
        // Outside the inited block, so once a failure is recorded every later call, including
        // those from new constructors, throws again.
        if (initFailed) {
            throw new IllegalStateException("JDIC browser initialization failed");
        }
    }


    @Override
	public void setCallback (BrowserCallback callback) {
    	this.browserCallback = callback;
    }

    @Override
	public Component getGuiComponent()  {
    	// Returns the whole panel, so callers embed the nested layout rather than the bare engine
    	// component.
    	return this;
    }
    
    /**
     * Both are created lazily by the WebKit path of setText; emptyFile is shared by all blank
     * texts.
     */
    private Set<File> tempFiles = null;
    private File emptyFile = null;

    @Override
	public void setText(String text)  {
        if (wb != null) {
            String browserName = wb.getBrowserEngine().getBrowserName();
            // Exact, case-sensitive match against the engine's reported name; any other engine
            // takes the setContent branch.
            if (browserName.equals("WebKit")) {
            	if ( tempFiles == null ) {
            		tempFiles = new HashSet<File>();
            	}
            	File f;
            	// Text that is empty after trimming, such as "   ", reuses one empty file, so
            	// repeated clears create no new files; each non-blank call writes a fresh file,
            	// and the set grows until finalization.
            	if ( text.trim().length() == 0 ) {
            		if ( emptyFile == null ) {
            			emptyFile = AllianceIOUtil.createFile(new StringReader(""), "JDIC", ".html");
            			tempFiles.add(emptyFile);
            		}
            		f = emptyFile;
            	} else {
            		f = AllianceIOUtil.createFile(new StringReader (text), "JDIC", ".html");
            		tempFiles.add(f);
            	}
                try {
					URL url = f.toURI().toURL();
					wb.setURL(url);
					// Set only after setURL returns without throwing; downloadCompleted reads it.
					hasSetURL = true;
				} catch (MalformedURLException ex) {
		            MessageHandler.debug(20, ex);
				}
            } else {
            	wb.setURL();
                wb.setContent(text);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
    	// Deletes every tracked file, emptyFile included, and ignores delete's result;
    	// super.finalize still runs if a delete throws.
    	try {
    		if ( tempFiles != null ) {
    			for (File f:tempFiles ) 
    				f.delete();
    		}
    	} finally {
    		super.finalize();
    	}
    }
    
	@Override
	public void setURL(URL newURL)  {
	    if (wb != null) {
	        try {
	            wb.setURL(newURL);
	            // hasSetURL is left unchanged when the engine throws; the exception is only logged
	            // at debug level.
	            hasSetURL = true;
	        } catch (Exception ex) {
	            MessageHandler.debug(20, ex);
	        }
	    }
	}

    @Override
	public URL getURL() {
        if (wb == null) {
            return null;
        } else {
            return wb.getURL();
        }				
	}

    @Override
	public void setHTMLEditingMode(boolean editable)  {
        // FIXME not supported at present(C)
	}

    @Override
	public boolean getHTMLEditingMode() {
        // FIXME not supported at present(C)
        return false;
	}

    @Override
	public void refresh()  {
        if (wb != null) {
            wb.refresh();
        }
	}

    @Override
	public void stop()  {
        if (wb != null) {
            wb.stop();
        }				
	}

    @Override
	public void back()  {
        if (wb != null) {
            wb.back();
        }
	}

    @Override
	public boolean isBackEnabled() {
        // Reports false when there is no browser handle, so a back button stays disabled.
        return (wb == null) ? false : wb.isBackEnabled();
	}

    @Override
	public void forward()  {
        if (wb != null) {
            wb.forward();
        }   
	}

    @Override
	public boolean isForwardEnabled() {
        return (wb == null) ? false : wb.isForwardEnabled();
	}

    @Override
	public boolean isScriptingEnabled() {
        /* Scripting is available whenever a browser handle exists.
         */
        return (wb != null);
	}

    @Override
	public String executeScript (String script) {
        String result = null;

        if (wb != null) {
            // Null when no browser exists; otherwise whatever string the engine returns.
            result = wb.executeScript(script);
        }
        return result;
	}

    @Override
	public void printPage() {
    	if ( wb != null ) {
	    	// Printing goes through the page's own window.print() script, and its return value is
	    	// discarded.
	    	wb.executeScript("window.print();");       // FIXME handle exceptions here?
        }
    }
    
    /**
     * Starts false for each instance and is never reset to false.
     */
    boolean hasSetURL = false;
}
