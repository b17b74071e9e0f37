/*
 * Implements BrowserDriver on a Swing editor pane wrapper instead of a native engine. A hyperlink
 * listener and a property listener turn hover, click and page-change events into status text and
 * loading flags on the optional BrowserCallback. setURL, back and forward report "Loading …"
 * before delegating to the superclass. HTML text is always written to a temporary .html file and
 * loaded by URL, and those files are deleted at finalization. Scripting and editing report
 * unsupported, and printing renders the viewport as a single page on a background thread.
 */
package com.valranix.alliance.component.beans.WebBrowserBean;

import com.valranix.alliance.component.client.swing.JScrollEditorPane;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class SwingBrowser extends JScrollEditorPane implements BrowserDriver {

    BrowserCallback browserCallback;

    public SwingBrowser() {
        super();
        this.setEditable(false);

        addHyperlinkListener( new HyperlinkListener()
        {
            @Override
			public void hyperlinkUpdate( HyperlinkEvent evt ) {
            	if ( browserCallback != null ) {
	            	// EXITED clears the status; ENTERED shows the target URL, falling back to the
	            	// link description when the URL is null; ACTIVATED sets the loading flag that
	            	// the property listener later clears.
	            	if (evt.getEventType().equals(HyperlinkEvent.EventType.EXITED))  {
	            		browserCallback.setStatusText("");
	            	} else if ( evt.getEventType().equals(HyperlinkEvent.EventType.ENTERED) ) {
	            		browserCallback.setStatusText(evt.getURL() != null ? evt.getURL().toExternalForm() : evt.getDescription());
                    } else if ( evt.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) ) {
                		browserCallback.setPageLoading(true);
                    	browserCallback.setStatusText("Loading " + (evt.getURL() != null ? evt.getURL().toExternalForm() : evt.getDescription()) + "...");
                    }
            	}
            }
        });

        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                // A change to either "page" or "url" counts as load completion, ending the loading
                // state set by link activation, setURL, back or forward.
                if (evt.getPropertyName().equals("page") || evt.getPropertyName().equals("url")) {
                	if ( browserCallback != null ) {
	                    browserCallback.setPageLoading(false);
	                    browserCallback.setStatusText("Done");
                	}
                }
            }
        });
    }


    @Override
	public void setCallback (BrowserCallback callback) {
    	this.browserCallback = callback;
    }

    @Override
	public Component getGuiComponent()  {
    	return this;
    }
    
    /**
     * Created lazily by setText; emptyFile is shared by every blank text.
     */
    private Set<File> tempFiles = null;
    private File emptyFile = null;

    @Override
    protected void finalize() throws Throwable {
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
	public void setText(String text)  {

    	// Unlike the native driver, every text, not only on one engine, is shown by writing it to
    	// a file and loading that file's URL.
    	if ( tempFiles == null ) {
    		tempFiles = new HashSet<File>();
    	}
    	File f;
    	// Whitespace-only text reuses the single empty file; each non-blank call creates a new
    	// file that stays tracked until finalization.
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
			// Loads through the inner editor pane directly, so no "Loading" status is sent first;
			// a failed load is logged at debug level 20.
			getJEditorPane().setPage(url);
		} catch (IOException ex) {
            MessageHandler.debug(20, ex);
		}
    }

	@Override
	public void setURL(URL newURL)  {
		// A null URL is ignored, with no status change.
		if ( newURL != null ) {
			if ( browserCallback != null ) {
	            browserCallback.setPageLoading(true);
	            browserCallback.setStatusText("Loading " + newURL.toExternalForm() + "...");
			}
             setPageURL(newURL);
		}
	}

    @Override
	public URL getURL() {
        return getPageURL();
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
        super.reload();
	}

    @Override
	public void stop()  {
        // The callback sees "Stopped" and loading false before the superclass stop runs.
        if ( browserCallback != null ) {
            browserCallback.setPageLoading(false);
            browserCallback.setStatusText("Stopped");
        }
        super.stop();
	}

    @Override
	public void back()  {
        // Nothing is reported or navigated when there is no earlier entry; peekBack supplies the
        // target URL for the status text.
        if (isBackEnabled()) {
        	if ( browserCallback != null ) {
	            browserCallback.setPageLoading(true);
	            browserCallback.setStatusText("Loading " + peekBack().toExternalForm() + "...");
        	}
            super.back();
        }
	}

    @Override
	public void forward()  {
        if (isForwardEnabled()) {
        	if ( browserCallback != null ) {
	            browserCallback.setPageLoading(true);
	            browserCallback.setStatusText("Loading " + peekForward().toExternalForm() + "...");
        	}
           super.forward();
        }  
	}

    @Override
	public boolean isScriptingEnabled() {
        // FIXME not supported at present(C)
        return false;
	}

    @Override
	public String executeScript (String script) {
        // Always null, consistent with isScriptingEnabled returning false.
        return null;
	}

    /**
     * Filled with the job's default page on the first print and reused afterwards; protected, so a
     * subclass can preset it.
     */
    protected PageFormat pageFormat = null;

    /** Print the page.
     */
    @Override
	public void printPage() {
        // The dialog and print job run on a new thread, so printPage returns immediately to its
        // caller.
        Thread t = new Thread(new Runnable() {
            @Override
			public void run() {
                PrinterJob job = PrinterJob.getPrinterJob();
                Book book = new Book();

                if (pageFormat == null) {
                    // Get the default page format
                    pageFormat = job.defaultPage();
                }

                Printable printable = new Printable() {
                    @Override
					public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
                        // Only page 0 exists: the viewport is painted once and any higher index
                        // returns NO_SUCH_PAGE, ending the job after one page.
                        if (pageIndex == 0) {
                            getViewport().print(g);
                            return PAGE_EXISTS;
                        }
                        else {
                            return NO_SUCH_PAGE;
                        }
                    }
                };

                book.append(printable, pageFormat);

                job.setPageable(book);

                // A cancelled dialog skips printing; a PrinterException is reported through
                // MessageHandler.error.
                if (job.printDialog()) {

                    try {
                        job.print();
                    } catch (PrinterException ex) {
                        MessageHandler.error(ex);
                    }
                }

            }
        });
        // Keeps the default numeric suffix, e.g. a default name "Thread-3" becomes "SwingBrowser
        // Print Page-3".
        t.setName("SwingBrowser Print Page" + t.getName().substring("Thread".length()));
        t.start();
    }

}
