package com.valranix.alliance.component.beans.WebBrowserBean;

import com.valranix.alliance.component.client.swing.DocumentReferenceBrowserSubcomponent;
import com.valranix.alliance.component.client.swing.JClippedPane;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.SystemUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A Web Browser extension of javax.swing.JPanel.
 * 
 *  PURPOSE: 
 *  ========
 *      This object puts a web browser on the screen and allows for interaction
 *      with Web pages through a Java application.  URLs can be loaded either
 *      through the optional control panel's Location field, or through Java
 *      methods in the WebBrowser object.  The browser driver does all of the
 *      work that processes the HTML, and notifies this object through the
 *      BrowserCallback interface when it starts and finishes loading a page.
 **/
public class WebBrowser extends JPanel implements Serializable, 
        DocumentReferenceBrowserSubcomponent, BrowserCallback {
    /** Serializable interface **/
    static final long serialVersionUID = 6777487014488387106L;

    /**
    *   BrowserDriver object that provides the actual web browser
    *   this panel displays.
    **/
    private transient BrowserDriver browserDriver;

    /**
    *   View (scroll) position of current page.
    **/
    protected Point viewPosition;

    /**
    *   Home position of this browser.  The browser may load
    *   other URLs, but 'this' can always jump back to
    *   this position.
    **/
    protected URL homeURL;

    /**
    *   Page currently being viewed
    **/
    protected URL pageURL;

    /** 
    *   Mime type of current page.
    **/
    protected String MIMETypeString;

    /**
    *   Navigation panel.
    **/
    protected JPanel controlPanel;
      
    /**
    *   Location field within control panel.
    **/
    protected JTextField locationField;
      
    /**
    *   Back button within control panel.
    **/
    protected JButton backButton;
        
    /**
    *   Forward button within control panel.
    **/
    protected JButton forwardButton;

    /**
    *   Stop button within control panel.
    **/
    protected JButton stopButton;
      
    /**
    *   Reload button within control panel.
    **/
    protected JButton reloadButton;

    /**
    *   Home button within control panel.
    **/
    protected JButton homeButton;

    /**
    *   "In Window" button within control panel.
    **/
    protected JButton windowButton;

    /**
    *   Status area at bottom of the screen.
    **/
    protected JPanel statusArea;
      
    /**
    *   Label to the left within status area.
    **/
    protected JLabel statusLabel;
      
    /**
    *   Progress bar to the right within status area.
    **/
    protected JProgressBar progressBar;

    /**
    *   True if we need to surround a heavyweight web browser component
    *   with a JClippedPane, a lightweight container.
    **/
    protected boolean needLightWeight = false;
      
    /**
    *   Are we currently processing a page load operation?
    **/
    protected transient boolean pageLoading = false;

    /**
    *   A listener we use to notify us when we can do a first
    *   time page load, as the browser component is actually
    *   displayed.
    **/
    protected transient ComponentListener browserShownListener = null;
     
    /**
    *   Constructor running the default web browser driver.
    **/
    public WebBrowser()
    { this(null); }

    /**
    *   Constructor, the driver class name is taken from the parameter,
    *   or from the system property "com.valranix.alliance.webBrowserDriver"
    *   if the parameter is null.  We default to "com.valranix.alliance.
    *   component.beans.WebBrowserBean.JDICBrowser" if it can be used.  Otherwise
    *   we use "com.valranix.alliance.component.beans.WebBrowserBean.
    *   SwingBrowser".
    *
    *   @param selectedWebBrowserDriver driver class name, or 'null' to use
    *          the system property "com.valranix.alliance.
    *          webBrowserDriver".
    **/
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public WebBrowser(String selectedWebBrowserDriver) {
        // Find the browser driver to use
        if (selectedWebBrowserDriver == null) {
            // The explicit argument wins; the system property is read only when none is given.
            selectedWebBrowserDriver = System.getProperty("com.valranix.alliance.webBrowserDriver");
        }
        if (selectedWebBrowserDriver == null) {
            // With neither an argument nor a property, the default driver is tried. It is recorded
            // in the system property so later instances start from the same choice.
            selectedWebBrowserDriver = "com.valranix.alliance.component.beans.WebBrowserBean.JDICBrowser";
            System.setProperty("com.valranix.alliance.webBrowserDriver", selectedWebBrowserDriver);
        }

        // Construct the selected browser driver object, falling
        // back to the Swing browser if it cannot be created
        try { 
            // The driver must have a public no-argument constructor and implement BrowserDriver.
            // Otherwise newInstance or the cast throws and the Swing fallback is used.
            Class browserClass = Class.forName(selectedWebBrowserDriver);
            browserDriver = (BrowserDriver)browserClass.newInstance(); 
        } catch (Throwable ex) { 
            // Throwable is caught so that linkage errors, such as a driver class whose libraries
            // cannot load, also fall back rather than failing construction.
            MessageHandler.debug(20, ex, "Using Swing Browser");
            browserDriver = new SwingBrowser();
            // The property is switched to the Swing driver only when the failing name came from
            // the property or the default. An explicit argument that differs from the property
            // leaves the property as it was, so a bad caller-supplied name does not change the
            // choice for other instances.
            if (selectedWebBrowserDriver.equals(System.getProperty("com.valranix.alliance.webBrowserDriver"))) {
                selectedWebBrowserDriver = "com.valranix.alliance.component.beans.WebBrowserBean.SwingBrowser";
                System.setProperty("com.valranix.alliance.webBrowserDriver", selectedWebBrowserDriver);
            }
        }
        // The driver reports load start and finish back through BrowserCallback, which drives
        // setPageLoading below.
        browserDriver.setCallback(this);

        // Initialize UI components
        setLayout(new BorderLayout());

        // When we get a parent, add web browser screen
        // to your view.  Some browsers require 
        // enclosing lightweight container.
        this.addHierarchyListener (new java.awt.event.HierarchyListener() {
            // The browser component is added lazily, on the first hierarchy change that finds a
            // parent.
            public void hierarchyChanged (java.awt.event.HierarchyEvent e) {
                Container parent = getParent();
                if (parent != null) {
                    // The listener removes itself, so the browser component is added only once.
                    // Later reparenting does not add or rewrap it.
                    removeHierarchyListener(this);

                    // Wrap a heavyweight browser component in a
                    // lightweight container when one is required.
                    Component browserGUIComponent = browserDriver.getGuiComponent(); 
                    // needLightWeight is read only here. Calling needLightWeight() after the panel
                    // has first been given a parent has no effect on the wrapping.
                    if (needLightWeight && !browserGUIComponent.isLightweight()) {
                        JClippedPane cp = new JClippedPane();
                        cp.getContentPane().setLayout(new BorderLayout());
                        cp.getContentPane().add(browserGUIComponent, BorderLayout.CENTER);
                        browserGUIComponent = cp;
                    }

                    // Make the browser component fill the browser
                    // panel.
                    WebBrowser.this.add(browserGUIComponent, BorderLayout.CENTER);
                }
            }
        });

        //  Make the status bar, progress meter,
        statusArea = new JPanel(new BorderLayout());
        // A single space rather than an empty string keeps the label at text height before any
        // status arrives.
        statusLabel = new JLabel(" ");
        statusArea.add(statusLabel, BorderLayout.CENTER);
        progressBar = new JProgressBar();
        progressBar.setVisible(false);
        statusArea.add(progressBar, BorderLayout.EAST);
        // The status area starts hidden; setStatusBarVisible shows it.
        statusArea.setVisible(false);
        add(statusArea, BorderLayout.SOUTH);

        //  When our component is shown or its size changes,
        //  go to our page, if we have one, and this business is still needed.
        browserShownListener = new ComponentAdapter() {
            // This is a one-shot first load. The first show or resize of the browser component
            // loads homeURL, then the listener detaches itself.
            private void handleEvent() {
                browserDriver.getGuiComponent().removeComponentListener(this);
                browserShownListener = null;

                // The home page is loaded only if the driver has no URL yet, so a page loaded
                // earlier by other means is not replaced.
                if (browserDriver.getURL() == null) { 
                    if (homeURL != null) { 
                        setPageUrl(homeURL);
                    }
                }
            }

            @Override
            public void componentShown(ComponentEvent e) { handleEvent(); }
            @Override
            public void componentResized(ComponentEvent e) { handleEvent(); }
        };
        // The listener goes on the driver's component, not on this panel, because that component
        // is what becomes shown or resized.
        browserDriver.getGuiComponent().addComponentListener(browserShownListener);
    } 
  
    /**
     * browserDriver and the listeners are transient, and nothing here rebuilds them. After
     * deserialization browserDriver is null; methods that check for null then do nothing.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { in.defaultReadObject(); }
    private void writeObject(ObjectOutputStream out) throws IOException { out.defaultWriteObject(); }

    /** Load webPage text.  Browser will attempt to parse it as HTML or XML.
    *   Sets the home and page URLs to null.
    *
    *   @param  text text (HTML) to load directly into our browser.
    **/
    public void setText(String text) {
        // Only a "url" change is fired, with the new value null. pageURL is cleared without a
        // "pageUrl" event.
        browserDriver.setText(text);
        URL oldURL = homeURL;
        homeURL = null;
        pageURL = null;
        firePropertyChange("url", oldURL, homeURL);
    }

    /**
    *   Returns the default URL to load.
    *
    *   @returns URL or null
    **/
    public URL getUrl() { return homeURL; }

    /**
    *   Sets default URL to display and loads it.
    *
    *   @param url URL to display.
    **/
    public void setUrl(URL url) { 
        if (url == null) { return; }
        // Setting the current home URL again does nothing. A different URL is loaded before
        // homeURL changes, so setPageUrl still compares against the old page.
        if (!url.equals(homeURL)) {
            // If this URL is already the current page, nothing reloads, but homeURL is still
            // updated and the event still fires.
            setPageUrl(url); 
            URL oldURL = homeURL;
            homeURL = url;
            firePropertyChange("url", oldURL, url);
        }
    }

    /**
    *   Returns the current page URL
    *
    *   @returns Page URL
    **/
    public URL getPageUrl() { return pageURL; }

    /**
    *   Sets page URL to display and loads it.
    *
    *   @param url URL to display.
    **/
    public void setPageUrl(URL url) { 
        // After deserialization there is no driver, so the call is ignored.
        if (browserDriver == null) { return; }
        if (url == null) { return; }

        // Do not reload the page that is already shown.
        if (!url.equals(pageURL)) {
            // Now drive the web browser to load the page.
            try {
                if (url != null && url.getProtocol().equals("file")) {
                    // Rebuild file URLs from protocol, port and path
                    // with an empty host.
                    browserDriver.setURL(new URL(url.getProtocol(),"",url.getPort(),url.getPath()));
                } else {
                    browserDriver.setURL(url);
                }
                manageControlPanel();
            } catch (IOException ex) {
                // MalformedURLException from rebuilding the URL is an IOException, so it is
                // reported here and the load is skipped.
                MessageHandler.error(ex);
                return;
            }
        } 
    } 

    /**
    *   Timer to do progress bar when 
    *   there is no transfer size hint
    **/
    protected Timer progressTimer = new Timer(400, new ActionListener() {
        // Each 400 ms tick adds 10 and wraps once past 100. The count cycles 0, 10, … 100, then 0
        // again: eleven steps, about 4.4 seconds per sweep.
        public void actionPerformed(ActionEvent evt) {
            progressCount += 10;
            if (progressCount > 100) { progressCount = 0; }
            setProgress(progressCount,Integer.MIN_VALUE);
        }
    });
    /** count used in progressTimer to indicate page loading **/
    protected int progressCount = 0;

    /**
    *   Producer calls to indicate its progress in loading/fetching/etc.
    *
    *   @param cur the current amount done
    *   @param max the expected amount (use Integer.MIN_VALUE if not established)
    **/
    public synchronized void setProgress(int cur, int max) {
        // Integer.MIN_VALUE marks an indeterminate tick. These ticks are dropped once the timer
        // has been discarded, so they cannot overwrite real progress.
        if (max == Integer.MIN_VALUE) {
            if (progressTimer == null) { return; }
            max = 100;
        } else {
            // The first real size hint stops the timer and drops it for good. This class does not
            // recreate it, so later loads with no hint show no animation.
            if (progressTimer != null) { 
                progressTimer.stop(); 
                progressTimer = null;
            }
        }
        // For example, cur 30 with max MIN_VALUE shows 30 of 100.
        progressBar.setMaximum(max);
        progressBar.setMinimum(0);
        progressBar.setValue(cur);
        progressBar.setVisible(true);
    }

    /**
    *   Called to indicate that a page has started or completed loading.
    *   On completion, sets the page URL and notifies its listeners
    *   through a SwingUtilities.invokeLater() call.
    *
    *   @param pageLoading whether page is being loaded now 
    **/
    public void setPageLoading(boolean pageLoading) {
        // The flag is stored before manageControlPanel runs, because the button states are
        // computed from it.
        this.pageLoading = pageLoading;
        manageControlPanel();

        if (pageLoading) {
            // Start the indeterminate progress animation, as
            // we cannot estimate the size of the load.
            if (progressTimer != null) {
                // The animation restarts from zero on every load start.
                progressCount = 0;
                progressTimer.start();
            }

            // A page is loading, so the first-time home page
            // load is no longer needed.
            if (browserShownListener != null) {
                // Once any load starts, the one-shot home-page load is cancelled so it cannot
                // replace the page being loaded.
                browserDriver.getGuiComponent().removeComponentListener(browserShownListener);
                browserShownListener = null;
            }

        } else { 
            // If we are finished loading a page, mark it as
            // finished, do a visual update, and generate
            // notification to any listener that may care.
            final URL oldPageURL = pageURL;
            // pageURL takes the driver's URL, which may differ from the one requested, for example
            // after a redirect or a rebuilt file URL.
            pageURL = browserDriver.getURL();
            if (progressTimer != null) { 
                progressTimer.stop(); 
                // The maximum is reset to 100 because the indeterminate ticks assume that range.
                progressBar.setMaximum(100); 
            }

            if (locationField != null) {
                // Null when there is no control panel.
                locationField.setText(pageURL == null ? null : pageURL.toExternalForm()); 
                // Moving the caret to 0 shows the start of a long URL rather than its end.
                locationField.setCaretPosition(0);
            }
            progressBar.setVisible(false);
            // The event is posted to the event thread. The old value is captured now, but the new
            // value is read from pageURL when the runnable runs. notify() below uses the same
            // monitor that setProgress synchronizes on, and wakes one waiting thread.
            SwingUtilities.invokeLater(new Runnable() { 
                public void run() { 
                    WebBrowser.this.firePropertyChange("pageUrl", oldPageURL, pageURL); 
                } 
            });

            // Wake any thread waiting for the load to finish.
            synchronized(this) { this.notify(); }
        }
    }

    /**
    *   Returns the current page MIME type
    *
    *   @returns Page MIME type
    **/
    public String getMIMEString() { return MIMETypeString; }

    /**
    *   Sets the page MIME type string.
    *
    *   @param MIMETypeString to display.
    **/
    public void setMIMEString(String MIMETypeString) {
        // null and unchanged values are ignored, so the MIME string cannot be cleared back to null
        // and no event fires for a repeat.
        if (MIMETypeString == null || MIMETypeString.equals(this.MIMETypeString)) { return; }
        String oldMIMETypeString = this.MIMETypeString;
        this.MIMETypeString = MIMETypeString;
        firePropertyChange("MIMEString", oldMIMETypeString, MIMETypeString);
    } 

    /**
    *   Browser component provided by the browser driver.
    *
    *   @return Component
    **/
    public Component getBrowserComponent() { return browserDriver.getGuiComponent(); }

    /**
    *   Says whether this user interface can display particular MIME types
    *
    *   @param mimeType to check
    * 
    *   @return is this type supported by this renderer?
    **/
    public boolean isMIMETypeSupported(String mimeType) { 
        if (mimeType == null) { return false; }
        // A prefix match also accepts types with parameters, such as "text/html; charset=UTF-8".
        // The match is case-sensitive.
        if (mimeType.startsWith("text/html")) { return true; }
        if (mimeType.startsWith("text/xml")) { return true; }
        return false;
    }

    /**
    *   Sets whether the status bar (progress bar/status text) is visible.
    *
    *   @param statusBar is bar visible?
    **/
    public void setStatusBarVisible(boolean statusBar) { 
        // Only an actual change relayouts and fires the event, so the old value is always the
        // opposite of the new one.
        if (statusBar != isStatusBarVisible()) {
            statusArea.setVisible(statusBar);
            validate();
            // Nudge the size to force a full relayout
            Dimension size = getSize();
            // Growing by one pixel and then restoring the size forces a full relayout. validate()
            // alone does not.
            setSize(size.width, size.height + 1);
            setSize(size);
            requestFocus(true);
            firePropertyChange("statusBarVisible", !statusBar, statusBar);
        }
    }

    /**
    *   Answers whether the status bar (progress bar/status text) is hidden or not.
    *
    *   @return is visible?
    **/
    public boolean isStatusBarVisible() { return statusArea.isVisible(); }

    /**
    *   Sets the status bar text
    *
    *   @param text to set
    **/
    public void setStatusText(String text) { statusLabel.setText(text == null ? " " : text + " "); }

    /**
    *   Sets the page title, shown as this component's tool tip.
    *
    *   @param title of the page
    **/
    public void setTitle(String title) { setToolTipText(title); }

    /**
    *   Sets the HTML Editing mode of the browser driver.
    *
    *   @param editable being set
    **/
    public void setEditable(boolean editable) { 
        browserDriver.setHTMLEditingMode(editable);
    }

    /**
    *   Gets the HTML Editing mode of the browser driver.
    *
    *   @return current editing mode
    **/
    public boolean isEditable() { return browserDriver.getHTMLEditingMode(); }

    /**
    *   Says how well this DocumentTypeBrowserSubcomponent can draw
    *   a particular content-type. 
    *
    *   @param MIMEtype to check for usability
    *
    *   @return code indicating usability.  0 for preferred user interface,
    *           -1 if unusable.
    **/
    public int getUsability(String MIMEtype) {
        if (MIMEtype == null) { return -1; }
        // HTML and any image type rank 0. Every other text/ type, including text/xml and
        // text/plain, ranks 1. Everything else, including null, ranks -1.
        if (MIMEtype.startsWith("text/html") || MIMEtype.startsWith("image/")) { 
            return 0;
        } else if (MIMEtype.startsWith("text/")) { 
            return 1;
        }
        return -1;
    }

    /**
    *   Records the view (scroll) position of the document and notifies
    *   listeners of the change.
    *
    *   @param position  origin of document
    **/
    public void setViewPosition(Point position) { 
        // The event fires before the field is assigned, so a listener reading getViewPosition()
        // during the event still sees the old position.
        firePropertyChange("viewPosition", viewPosition, position);
        viewPosition = position;
    }

    /**
    *   Answers the scroll position of this document's view,
    *   or null if none has been set.
    *
    *   @return origin of document
    **/
    public Point getViewPosition() { return viewPosition; }

    /**
    *   Reloads the current document content.
    **/
    public void refresh() { 
        if (browserDriver != null) {
            browserDriver.refresh();
        }
    }

    /**
    *   Stops current document loading, if possible.
    **/
    public void stop() { 
        if (browserDriver != null) {
            browserDriver.stop();
        }
    }

    /**
    *   Sets whether a heavyweight browser component must be wrapped
    *   in a lightweight container when added to this panel.
    *
    *   @param needLightWeight true to wrap heavyweight browser components.
    **/
    public void needLightWeight(boolean needLightWeight) { 
        // This must be called before the panel gets a parent. The wrapping is decided once, when
        // the browser component is first added.
        this.needLightWeight = needLightWeight; 
    }

    /**
    *   Does the current driver support scripting?
    *       
    *   @return true if scripts can be executed.
    **/
    public boolean isScriptingEnabled() {
        boolean rc = false;
        if (browserDriver != null) {
            rc = browserDriver.isScriptingEnabled();
        }
        return rc;
    } // isScriptingEnabled

    /**
    *   Execute a script (e.g., JavaScript) in the context of this page
    *   and return a string representation of its result.
    *       
    *   @param  script   script to run
    *   @returns resultString of run, may be 'null' 
    *            if nothing came back or no scripting
    **/
    public String executeScript(String script) {
        String result = null;
        if (browserDriver != null) {
            result = browserDriver.executeScript(script);
        }
        return result;
    } // executeScript

    /**
    *   Prints the currrent document, whatever is in this 
    *   BrowserSubcomponent interface.
    **/
    public void printPage() { 
        if (browserDriver != null) {
            browserDriver.printPage();
        }
    }

    /**
    *   Opens the current page in an external browser through
    *   SystemUtil.openDocument(), and informs the user if that fails.
    **/
    public void inWindow() { 
        // This opens the driver's current URL, not pageURL. With no URL loaded it does nothing.
        URL url = browserDriver.getURL();
        if (url != null) {
            String urlStr = url.toExternalForm();
            if (SystemUtil.openDocument(urlStr,null) == false) {
                MessageHandler.information("Cannot open external browser for " + urlStr);
            }
        }
    }

    /**
    *   Show the current "home" document in this window
    **/
    public void home() { 
        if (browserDriver != null) {
            browserDriver.setURL(homeURL);
        }
    }

    /**
    *   Go back in the history stack, if the browser supports it.
    **/
    public void back() { 
        if (browserDriver != null) {
            browserDriver.back();
        }
    }

    /**
    *   True if web browser permits "back" operation.
    **/
    public boolean isBackEnabled() { 
        return browserDriver == null ? false : browserDriver.isBackEnabled();
    }

    /**
    *   Go forward in the history stack, if the browser supports it.
    **/
    public void forward() { 
        if (browserDriver != null) {
            browserDriver.forward();
        }
    }

    /**
    *   True if web browser permits "forward" operation.
    **/
    public boolean isForwardEnabled() { 
        return browserDriver == null ? false : browserDriver.isForwardEnabled();
    }

    /** 
    *   UI management for button enabledness
    **/
    public void manageControlPanel() {
        if (controlPanel != null) {
            // The buttons exist exactly when controlPanel does, since initControlPanel creates
            // them together. Back and forward stay disabled while a page loads, and Stop is
            // enabled only then.
            backButton.setEnabled(!pageLoading && browserDriver.isBackEnabled());
            backButton.setToolTipText("Back");
            forwardButton.setEnabled(!pageLoading && browserDriver.isForwardEnabled());
            forwardButton.setToolTipText("Forward");
            stopButton.setEnabled(pageLoading);
            reloadButton.setEnabled(browserDriver.getURL() != null);
            // The tooltip is built only when the button is enabled, which guarantees getURL() is
            // non-null at that point.
            reloadButton.setToolTipText(reloadButton.isEnabled() ? "Reload: " + browserDriver.getURL().toExternalForm() : "Reload");
            homeButton.setEnabled(homeURL != null);
            homeButton.setToolTipText(homeButton.isEnabled() ? "Home: " + homeURL : "Home");
            windowButton.setEnabled(browserDriver.getURL() != null);
            windowButton.setToolTipText(windowButton.isEnabled() ? "Browse: " + browserDriver.getURL().toExternalForm() : "Browse");
        }
    }
    
    /**
    *   Answers whether the control panel (navigator; back, forward, home, entryfield) is visible
    *
    *   @return is panel visible?
    **/
    public boolean isControlPanelVisible() { 
        if (controlPanel != null && controlPanel.isVisible()) {
            return true;
        }
        return false;
    }

    /**
    *   Sets whether the control panel (navigator; back, forward, home, entryfield) is visible
    *
    *   @param visible  is panel visible?
    **/
    public void setControlPanelVisible(boolean visible) { 
        if (visible != isControlPanelVisible()) {
            // The panel is built lazily on the first change to visible. Asking to hide a panel
            // that was never built is not a change, so nothing is built.
            if (controlPanel == null) { 
                initControlPanel(); 
                manageControlPanel(); // must manage this when we build it.
                controlPanel.setVisible(visible);
                add(controlPanel, BorderLayout.NORTH); 
            } else { 
                controlPanel.setVisible(visible); 
            }
            validate();
            // Nudge the size to force a full relayout
            Dimension size = getSize();
            setSize(size.width, size.height + 1);
            setSize(size);
            requestFocus(true);
            firePropertyChange("controlPanelVisible", !visible, visible);
        }
    }

    /**
    *   Builds the control panel
    **/
    protected void initControlPanel() {
        // Guards against building a second set of buttons and listeners.
        if (controlPanel != null) { return; }

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
        controlPanel = new JPanel(layout);

        // On hover, a button shows its border only while enabled. Leaving the button always hides
        // it again.
        MouseListener buttonMouseListener = new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent ev) {
                JButton button = (JButton) ev.getComponent();
                button.setBorderPainted ( button.isEnabled());
                button.repaint();
            }

            @Override
            public void mouseExited(MouseEvent ev) {
                JButton button = (JButton) ev.getComponent();
                button.setBorderPainted (false);
                button.repaint();
            }
        };

        // Use the loader from this very class to load navigation
        // button icons
        ClassLoader loader = getClass().getClassLoader();

        // Each button gets an "inactive" icon by default and an "active" icon as its rollover.
        // Resources are resolved through this class's loader, by path from the classpath root.
        String buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_back_inactive.gif";
        Icon buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        backButton = new JButton( buttonIcon );
        controlPanel.add(backButton);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) { WebBrowser.this.back(); }
        });
        backButton.addMouseListener (buttonMouseListener);
        backButton.setToolTipText ("Back");
        backButton.setRolloverEnabled (true);
        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_back_active.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        backButton.setRolloverIcon( buttonIcon );
        backButton.setBorderPainted (false);
        backButton.setOpaque(false);

        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_forward_inactive.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        forwardButton = new JButton(buttonIcon);
        controlPanel.add(forwardButton);
        forwardButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) { WebBrowser.this.forward(); }
        });
        forwardButton.addMouseListener (buttonMouseListener);
        forwardButton.setToolTipText ("Forward");
        forwardButton.setRolloverEnabled (true);
        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_forward_active.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        forwardButton.setRolloverIcon(buttonIcon);
        forwardButton.setBorderPainted (false);
        forwardButton.setOpaque(false);

        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_stop_inactive.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        stopButton = new JButton(buttonIcon);
        controlPanel.add(stopButton);
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) { WebBrowser.this.stop(); }
        });
        stopButton.addMouseListener (buttonMouseListener);
        stopButton.setToolTipText ("Stop");
        stopButton.setRolloverEnabled (true);
        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_stop_active.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        stopButton.setRolloverIcon(buttonIcon);
        stopButton.setBorderPainted (false);
        stopButton.setOpaque(false);

        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_reload_inactive.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        reloadButton = new JButton(buttonIcon);
        controlPanel.add(reloadButton);
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) { WebBrowser.this.refresh(); }
        });
        reloadButton.addMouseListener (buttonMouseListener);
        reloadButton.setToolTipText ("Reload");
        reloadButton.setRolloverEnabled (true);
        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_reload_active.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        reloadButton.setRolloverIcon(buttonIcon);
        reloadButton.setBorderPainted (false);
        reloadButton.setOpaque(false);

        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_home_inactive.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        homeButton = new JButton(buttonIcon);
        controlPanel.add(homeButton);
        homeButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) { WebBrowser.this.home(); }
        });
        homeButton.addMouseListener (buttonMouseListener);
        homeButton.setToolTipText ("Home");
        homeButton.setRolloverEnabled (true);
        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_home_active.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        homeButton.setRolloverIcon(buttonIcon);
        homeButton.setBorderPainted (false);
        homeButton.setOpaque(false);

        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_window_inactive.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        windowButton = new JButton(buttonIcon);
        controlPanel.add(windowButton);
        windowButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) { WebBrowser.this.inWindow(); }
        });
        windowButton.addMouseListener (buttonMouseListener);
        windowButton.setToolTipText ("Browse");
        windowButton.setRolloverEnabled (true);
        buttonResourceName = "com/valranix/alliance/component/client/images/icon_nav_window_active.gif";
        buttonIcon = new ImageIcon(loader.getResource(buttonResourceName));
        windowButton.setRolloverIcon(buttonIcon);
        windowButton.setBorderPainted (false);
        windowButton.setOpaque(false);

        JLabel filler = new JLabel("  "); // space in lieu of an icon
        controlPanel.add(filler);
        URL url = browserDriver.getURL();
        // The initial text is a single space when no page is loaded; a blank entry is ignored when
        // submitted.
        locationField = new JTextField (url == null ? " " : url.toExternalForm());
        controlPanel.add(locationField);
        locationField.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) {
                // Location entries go straight to the driver. They bypass setPageUrl, so file URLs
                // typed here are not rebuilt.
                String in = locationField.getText().trim();
                if (in.length() > 0) {
                    try {
                        browserDriver.setURL(new URL (in));
                    } catch (MalformedURLException ex) {
                        // Retry as an http URL
                        try {
                            browserDriver.setURL(new URL ("http://" + in));
                        } catch (MalformedURLException ex2) {
                            statusLabel.setText ("Error setting URL: " + in);
                        }
                    }
                }
            }
        });

        // Stretch the location field to the right edge of the panel
        controlPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent ev) {
                // The field is stretched to the panel's right edge. For example, a 600-pixel panel
                // with the field at x = 190 gives a 410-pixel field, keeping its current height.
                Dimension newSize = new Dimension(controlPanel.getWidth() - 
                        locationField.getX(), locationField.getHeight());
                locationField.setPreferredSize(newSize);
                locationField.setSize(newSize);
            }
        });
    } // initControlPanel

}
