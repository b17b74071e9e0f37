package com.valranix.alliance.component.client.swing;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/** This class defines a component that supports the presentation of data
    formatted, at least partially, in HTML.
*/
public class JScrollEditorPane extends JScrollPane
        implements Serializable, DocumentReferenceSubcomponent
{
    /**
     * The required serialization ID for this Serializable class.
     */
    static final long serialVersionUID = 6777487014488387106L;
    
    /** JEditorPane acting as root component inside the scroll pane.
     */
    protected JEditorPane jEP1 = new JEditorPane();
    
    /** If this text pane is in a scrolled window, this keeps track of the
     * scrolled location.  This is important for method getViewPosition
     * and setViewPosition.
     */
    protected java.awt.Point viewPosition;
    
    /** The url of the page that this component is retrieving.
     */
    protected URL url;
    
    /** The MIME type used for the document content.
     */
    protected String MIMETypeString;
    
    /** An ordered list of previously visited pages, for use with the backward
     * and forward actions.
     */
    protected HistoryList history;
    
    /**
     * True from the start of a load in setHistory until the editor pane reports "page", or until
     * that load throws. Because it is transient, a deserialized pane starts with false.
     */
    protected transient boolean pageLoading;
    
    /** A class implementing an ordered list of URL's.  This list maintains
     * a pointer into the list of URL's, for the current document, and the
     * list can then move backwards and forwards through history.
     */
    protected static class HistoryList implements Serializable
    {
        static final long serialVersionUID = -874875609622930845L;
        protected List history;
        /**
         * index points to the current entry, and -1 means empty. Entries after index are the
         * forward pages.
         */
        protected int index = -1;
        protected final int maxSize;
        
        /** Construct an empty history list.
         */
        public HistoryList()
        {
            this(20);
        }
        
        /** Construct an empty history list.
         * @param	maxSize		The maximum number of entries kept.
         */
        public HistoryList(int maxSize)
        {
            this.maxSize = maxSize;
            history = new ArrayList();
        }
        
        /**
         * Plain default serialization: the URL list, index and maxSize are written as they are.
         */
        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
        {
            in.defaultReadObject();
        }
        
        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
        {
            out.defaultWriteObject();
        }
        
        public void clear()
        {
            index = -1;
            history.clear();
        }
        
        /**
         * At the first entry, or when empty, the index does not move.
         */
        public void back()
        {
            if (index > 0)
            {
                --index;
            }
        }
        
        /**
         * Throws IndexOutOfBoundsException when there is no earlier entry, so check isBackEnabled
         * first.
         */
        public URL peekBack()
        {
            if (index > 0)
            {
                return (URL) history.get(index - 1);
            }
            else
            {
                throw new IndexOutOfBoundsException();
            }
        }
        
        public boolean isBackEnabled()
        {
            if (index > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        public void forward()
        {
            if (index + 1 < history.size())
            {
                ++index;
            }
        }
        
        public URL peekForward()
        {
            if (index + 1 < history.size())
            {
                return (URL) history.get(index + 1);
            }
            else
            {
                throw new IndexOutOfBoundsException();
            }
        }
        
        public boolean isForwardEnabled()
        {
            if (index + 1 < history.size())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        /**
         * In an empty list index is -1 and this throws IndexOutOfBoundsException; setHistory
         * relies on that to fall back.
         */
        public URL get()
        {
            return (URL) history.get(index);
        }
        
        /**
         * Example: [A, B, C] with index 0, then put(D), gives [A, D] with index 1.
         */
        public void put(URL aURL)
        {
                /* Remove all of the pages from the current position to the end of the
                    array, and add the new page to the end of the array.
                */
            for (int i = history.size() - 1; i > index; --i)
            {
                history.remove(i);
            }
            
            // When full, the oldest entry is dropped and index shifts with it. Example, maxSize 20
            // with 20 entries and index 19: index goes to 18, entry 0 is removed, and the new URL
            // is appended at index 19.
            if (history.size() >= maxSize)
            {
                --index;
                history.remove(0);
            }
            
            ++index;
            history.add(aURL);
        }
    }
    
    /** Construct a scrolling text pane.
     */
    public JScrollEditorPane()
    {
        // Records every undoable edit of the document present at construction; Ctrl+Z and Ctrl+Y
        // replay them.
        final UndoManager undo = new UndoManager();
        Document doc = jEP1.getDocument();
        
        doc.addUndoableEditListener(new UndoableEditListener()
        {
            public void undoableEditHappened(UndoableEditEvent evt)
            {
                undo.addEdit(evt.getEdit());
            }
        });
        
        jEP1.getActionMap().put("Undo",new AbstractAction("Undo")
        {
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    // canUndo is checked first and the exception swallowed, so the key does
                    // nothing when nothing is left.
                    if (undo.canUndo()) undo.undo();
                }
                catch (CannotUndoException e)
                {
                }
            }
        });
        jEP1.getInputMap().put(KeyStroke.getKeyStroke("control Z"),"Undo");
        
        jEP1.getActionMap().put("Redo",new AbstractAction("Redo")
        {
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    if (undo.canRedo()) undo.redo();
                }
                catch (CannotRedoException e)
                {
                }
            }
        });
        jEP1.getInputMap().put(KeyStroke.getKeyStroke("control Y"),"Redo");
        
        setViewportView(jEP1);
        // Seeded here so the change listener's equals call always has a non-null value to compare
        // against.
        viewPosition = getViewport().getViewPosition();
        
        ChangeListener changeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                if (evt.getSource() == getViewport())
                {
                    Point currentPosition = getViewPosition();
                    // Only a position different from the last recorded one is passed on, and
                    // setViewPosition records it.
                    if (!viewPosition.equals(currentPosition))
                    {
                        setViewPosition(currentPosition);
                    }
                }
            }
        };
        getViewport().addChangeListener(changeListener);
        
        HyperlinkListener hyperlinkListener = new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent ev)
            {
                if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    // Activated links go through the history like any navigation, so back returns
                    // to the page holding the link.
                    JScrollEditorPane.this.setPageURL(ev.getURL());
                }
            }
        };
        jEP1.addHyperlinkListener(hyperlinkListener);
        
        PropertyChangeListener pageLoadedListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent ev)
            {
                // The editor pane reports "page" once the document is loaded. That ends
                // pageLoading and is passed on as this component's own "page" event.
                JScrollEditorPane.this.pageLoading = false;
                JScrollEditorPane.this.firePropertyChange("page",
                        ev.getOldValue(),ev.getNewValue());
            }
        };
        jEP1.addPropertyChangeListener("page",pageLoadedListener);
    }
    
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }
    
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
    {
        out.defaultWriteObject();
    }
    
    /* TOOLBAR SUPPORT */
    
    /**
     * Creates a toolbar that can be used by this component.
     */
    protected JToolBar createDefaultToolBar()
    {
        return JScrollTextToolBarSupport.createDefaultToolBar();
    }
    
    /**
     * Returns the specified toolbar.
     */
    public JToolBar getJToolBar()
    {
        return JScrollTextToolBarSupport.getJToolBar(this);
    }
    
    /**
     * Sets the specified toolbar.
     */
    public void setJToolBar(JToolBar toolBar)
    {
        JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance(this);
        if (support == null)
        {
            support = new JScrollTextToolBarSupport(this);
        }
        support.setJToolBar(toolBar);
    }
    
    /**
     * Returns true if the toolbar for this document is enabled.
     */
    public boolean isToolBarEnabled()
    {
        JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance(this);
        return support != null ? support.isToolBarEnabled() : false;
    }
    
    /**
     * Sets the toolbar enabled property.
     */
    public void setToolBarEnabled(boolean enable)
    {
        JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance(this);
        // Enabling creates the support with the default toolbar when none exists. Disabling with
        // no support does nothing and fires no event.
        if (support == null && enable)
        {
            support = new JScrollTextToolBarSupport(this);
            support.setJToolBar(createDefaultToolBar());
        }
        if (support != null && support.setToolBarEnabled(enable))
        {
            // Fires only when the support's call returns true; the old value is the opposite of
            // enable.
            firePropertyChange("toolBarEnabled",!enable,enable);
        }
    }
    
    /* END TOOLBAR SUPPORT */
    
    /** Adds a hyperlink listener for notification of any changes.
     *
     * @param listener	The listener to add.
     *
     */
    public synchronized void addHyperlinkListener(HyperlinkListener listener)
    {
        jEP1.addHyperlinkListener(listener);
    }
    
    /** Removes a hyperlink listener for notification of any changes.
     *
     * @param listener	The listener to remove.
     *
     */
    public synchronized void removeHyperlinkListener(HyperlinkListener listener)
    {
        jEP1.removeHyperlinkListener(listener);
    }
    
    /** Retrieves the hyperlink listeners for this object.
     *
     * @return The array of hyperlink listeners.
     *
     */
    public synchronized HyperlinkListener[] getHyperlinkListeners()
    {
        return jEP1.getHyperlinkListeners();
    }
    
    /**
     * Replaces the content of the editor pane with the given text.
     * @param text The new text for the editor pane.
     */
    public void setText(String text)
    {
        if (jEP1 != null)
        {
            jEP1.setText(text);
        }
    }
    
    /**
     * Returns the text contained in the editor pane.
     * @return The text that exists within the JEditorPane.
     */
    public String getText()
    {
        return jEP1 == null ? null : jEP1.getText();
    }
    
    /** Sets the url of the document represented by this editor pane.
     *
     * @param url	The url to display.
     */
    public void setUrl(URL url)
    {
        // Setting an equal URL, or null when already null, does nothing and fires nothing.
        if (url == null ? this.url == null : url.equals(this.url)) return;
        
        URL oldURL = this.url;
        this.url = url;
        try
        {
            // A stored MIME type is applied before loading; without one, the editor's current type
            // stays.
            if ((MIMETypeString != null)) jEP1.setContentType(MIMETypeString);
            
            // If this is a local file URL, force the complete URL path.
            if ((url != null) && (url.getProtocol().equals("file")))
            {
                jEP1.setPage(new URL(url.getProtocol(),"",
                        url.getPort(),url.getPath()));
            }
            else
            {
                jEP1.setPage(url);
            }
            
            // Switching away from an earlier URL discards the history. setHistory(null) then loads
            // this.url, the new URL, through its fallback.
            if (oldURL != null) setHistory(null);
            firePropertyChange("url",oldURL,url);
        }
        catch (IOException ex)
        {
            // On IOException this.url already holds the new value, but no "url" event is fired.
            com.valranix.alliance.util.MessageHandler.error(ex);
        }
    }
    
    /** Retrieves the url of the document represented by this editor pane.
     *
     * @return The URL of the displayed document.
     *
     */
    public URL getUrl()
    {
        // The starting URL as set, which home returns to; getPageURL gives the page now shown.
        return url;
    }
    
    /** Retrieves the url of the document represented by current page.
     *
     * @return The URL of the displayed document.
     *
     */
    public URL getPageURL()
    {
        return jEP1.getPage();
    }
    
    /** Retrieves the MIME type used for encoding the document text.
     *
     * @return The MIME type as a string.
     *
     */
    public String getMIMEString()
    {
        return MIMETypeString;
    }
    
    /** Sets the MIME type used for encoding the document text.
     *
     * @param MIMETypeString	The new MIME type to use.
     *
     */
    public void setMIMEString(String MIMETypeString)
    {
        // A null type is ignored, so once set the type cannot be cleared here. The new type takes
        // effect at the next setUrl.
        if ((MIMETypeString == null) || MIMETypeString.equals(this.MIMETypeString)) return;
        
        String oldMIMETypeString = this.MIMETypeString;
        this.MIMETypeString = MIMETypeString;
        firePropertyChange("MIMEString",oldMIMETypeString,MIMETypeString);
    }
    
    /** Returns the JEditorPane object controlled by this component object.
     *
     * @return This object's JEditorPane.
     */
    public JEditorPane getJEditorPane()
    {
        return jEP1;
    }
    
    /** Indicates whether or not this JEditorPane contents can be edited.
     *
     * @param editable <code>true</code> if this editor pane can be edited,
     *                 else <code>false</code>.
     */
    public void setEditable(boolean editable)
    {
        jEP1.setEditable(editable);
    }
    
    /** Indicates whether or not this JEditorPane is currently set up to
     * allow editing.
     *
     * @return <code>true</code> is this editor pane can be edited, else
     *                         <code>false</code>.
     */
    public boolean isEditable()
    {
        return jEP1.isEditable();
    }
    
    /** Checks to see if this JEditorPane can be used with the MIME type
     * string.
     *
     * @param	MIMEtype	The MIME type to check.
     *
     * @return Zero (0): Interpreted document.<br>
     *         One (1): Plain text document.<br>
     *                        Negative one (-1) otherwise.
     */
    public int getUsability(String MIMEtype)
    {
        // Matching is by prefix. "text/html; charset=UTF-8" and "image/png" give 0, "text/plain"
        // gives 1, and "application/pdf" or null give -1.
        if (MIMEtype == null) return -1;
        
        if (MIMEtype.startsWith("text/html") || MIMEtype.startsWith("image/"))
        {
            return 0;
        }
        else if (MIMEtype.startsWith("text/"))
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }
    
    /* OVERRIDES SUPER CLASS */
    
    /* Overrides JComponent#setBackground.
        Passes setBackground() to the JEditorPane object.
    */
    public void setBackground(java.awt.Color color)
    {
        super.setBackground(color);
        // jEP1 is null while the JScrollPane constructor runs, because this class's field
        // initializers run after it. These overrides can be reached from there, hence the guards.
        if (jEP1 != null) jEP1.setBackground(color);
    }
    
    /* Overrides JComponent#getBackground.
        Returns the background color of JEditorPane.
    */
    public java.awt.Color getBackground()
    {
        // Until jEP1 exists the superclass value is returned; after that, the editor's value.
        return jEP1 != null ? jEP1.getBackground() : super.getBackground();
    }
    
    /* Overrides JComponent#setForeground.
        Passes setForeground() to the JEditorPane object.
    */
    public void setForeground(java.awt.Color color)
    {
        super.setForeground(color);
        if (jEP1 != null) jEP1.setForeground(color);
    }
    
    /* Overrides JComponent#getForeground.
        Returns the foreground color of JEditorPane.
    */
    public java.awt.Color getForeground()
    {
        return jEP1 != null ? jEP1.getForeground() : super.getForeground();
    }
    
    /* Overrides JComponent#setFont.
        Passes setFont() to the JEditorPane object.
    */
    public void setFont(java.awt.Font font)
    {
        super.setFont(font);
        if (jEP1 != null) jEP1.setFont(font);
    }
    
    /* Overrides JComponent#getFont.
        Returns the font of the JEditorPane.
    */
    public java.awt.Font getFont()
    {
        return jEP1 != null ? jEP1.getFont() : super.getFont();
    }
    
    /* Overrides JComponent#setOpaque.
        Passes setOpaque() to the JEditorPane object as well as the scrolling
        window.
    */
    public void setOpaque(boolean opaque)
    {
        super.setOpaque(opaque);
        // The viewport also stops being opaque; otherwise it would paint its own background behind
        // a non-opaque editor.
        getViewport().setOpaque(opaque);
        if (jEP1 != null) jEP1.setOpaque(opaque);
    }
    
    /* Overrides JComponent#isOpaque.
        Returns the "opaqueness" of the JEditorPane.
    */
    public boolean isOpaque()
    {
        return jEP1 != null ? jEP1.isOpaque() : super.isOpaque();
    }
    
    /* Overrides JComponent#setToolTipText.
        Passes setToolTipText() to the JEditorPane object.
    */
    public void setToolTipText(String text)
    {
        super.setToolTipText(text);
        if (jEP1 != null) jEP1.setToolTipText(text);
    }
    
    /* Overrides JComponent#getToolTipText.
        Retrieves the tooltip for the JEditorPane object.
    */
    public String getToolTipText()
    {
        return jEP1 != null ? jEP1.getToolTipText() : super.getToolTipText();
    }
    
    /* Sets the view position of the scroll pane and fires a
        viewPosition property change.
    */
    public void setViewPosition(Point position)
    {
        // Fired before the move, with the last recorded position as the old value; the field is
        // updated last.
        firePropertyChange("viewPosition",viewPosition,position);
        getViewport().setViewPosition(position);
        this.viewPosition = position;
    }
    
    /* Returns the current view position of the viewport.
    */
    public Point getViewPosition()
    {
        // Reads the viewport live, which can differ from the recorded viewPosition.
        return getViewport().getViewPosition();
    }
    
    /* JBROWSER METHODS */
    
    /**
     * Reloads the current document.
     */
    public void reload()
    {
        URL url = jEP1.getPage();
        if (url != null)
        {
            try
            {
                // A failed reload is ignored, and the current page stays.
                jEP1.getDocument().putProperty(Document.StreamDescriptionProperty, null);
                jEP1.setPage(url);
            }
            catch (IOException e)
            {
            }
        }
    }
    
    /**
     * Stops a page load in progress by going back to the previous page.
     */
    public void stop()
    {
        if (jEP1 != null && pageLoading)
        {
            back();
        }
    }
    
    /**
     * Opens the current page in an external program (Windows only).
     */
    public void inWindow()
    {
        URL url = jEP1.getPage();
        if (url != null)
        {
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    String osName = System.getProperty("os.name");
                    if (osName != null && osName.startsWith("Windows"))
                    {
                        String commandPrefix = null;
                        if (osName.equals("Windows 95") || osName.equals("Windows 98"))
                        {
                            commandPrefix = "start ";
                        }
                        else
                        {
                            // start takes its first quoted argument as the window title, so the
                            // title comes first and the quoted URL is read as the target. Nothing
                            // is launched off Windows.
                            commandPrefix = "cmd /c start \"Activation Shell\" /min /wait ";
                        }
                        
                        try
                        {
                            Runtime.getRuntime().exec(commandPrefix + "\"" + encodeForCommandLine(url.toExternalForm()) + "\"");
                        }
                        catch (IOException ex)
                        {
                            com.valranix.alliance.util.MessageHandler.debug("IOException running process");
                        }
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }
    
    /**
     * Percent-encodes the characters of a URL that the command shell would
     * interpret, so that the URL stays a single quoted argument.
     */
    private static String encodeForCommandLine(String text)
    {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Examples: space becomes "%20", '"' becomes "%22", tab becomes "%09" with the padding
            // zero, and '^' becomes "%5E". '%' and characters above 0x7F pass through unchanged.
            if (c <= 0x20 || c == 0x7f || c == '"' || c == '<' || c == '>' || c == '|' || c == '^')
            {
                sb.append('%');
                if (c < 0x10) sb.append('0');
                sb.append(Integer.toHexString(c).toUpperCase());
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Goes to the starting page.
     */
    public void home()
    {
        // A null starting URL, or one naming the file already shown, changes nothing.
        setPageURL(url);
    }
    
    /**
     * Goes to the previous page in list of visited pages.
     */
    public void back()
    {
        if (history != null)
        {
            // At either end the index does not move, yet setHistory still reloads the current
            // entry and fires "history".
            history.back();
            setHistory(history);
        }
    }
    
    /**
     * Returns the previous page in list of pages which have been visited.
     *
     * @return The previous visited url page.
     */
    public URL peekBack()
    {
        // With a history but no earlier page this throws IndexOutOfBoundsException; null comes
        // only when there is no history.
        return history == null ? null : history.peekBack();
    }
    
    /**
     * Returns whether there is a previous page in the list of visited pages.
     *
     * @return true if back is enabled, else false.
     */
    public boolean isBackEnabled()
    {
        return history == null ? false : history.isBackEnabled();
    }
    
    /**
     * Goes to the next page in list of pages.
     */
    public void forward()
    {
        if (history != null)
        {
            // Same as back: at the last entry the current page is reloaded.
            history.forward();
            setHistory(history);
        }
    }
    
    /**
     * Returns whether there is a next page in the list of visited pages.
     *
     * @return true if forward is enabled, else false.
     */
    public boolean isForwardEnabled()
    {
        return history == null ? false : history.isForwardEnabled();
    }
    
    /**
     * Returns the next page in list of pages which have been visited.
     *
     * @return The next visited url page.
     */
    public URL peekForward()
    {
        return history == null ? null : history.peekForward();
    }
    
    /**
     * Navigates to the given page and records it in the history.
     *
     * @param	aURL		The page to display.
     */
    public void setPageURL(URL aURL)
    {
        if (aURL == null) return;
        
        URL curURL = jEP1.getPage();
        // sameFile ignores the fragment, so links to anchors in the page shown add no history and
        // load nothing.
        if (curURL != null && aURL.sameFile(curURL)) return;
        
        if (history == null)
        {
            // The first navigation seeds the history with the page shown, so back can return to
            // it.
            history = new HistoryList();
            if (curURL != null) history.put(curURL);
        }
        history.put(aURL);
        setHistory(history);
    }
    
    /**
     * Sets the history list of pages visited to be used with application.
     *
     * @param	history		The history list, or <code>null</code>.
     */
    public void setHistory(HistoryList history)
    {
        this.history = history;
        // With a null or empty history, get fails and the starting url is loaded instead.
        URL currentURL = url; // fallback when the history has no current entry
        try
        {
            currentURL = history.get();
        }
        catch (Exception e)
        {
        }
        try
        {
            // Set before setPage, because a synchronous load fires "page", which clears it, before
            // setPage returns.
            pageLoading = true;
            jEP1.setPage(currentURL);
        }
        catch (IOException ex)
        {
            pageLoading = false;
            com.valranix.alliance.util.MessageHandler.error(ex);
        }
        // A null old value lets this event fire on every call, even when the same list is passed
        // again.
        firePropertyChange("history",null,history);
    }
    
    /**
     * Returns whether a MIME type is supported by this JScrollEditorPane.
     *
     * @param	mimeType	MIME type
     * @return true if MIME type is supported, else false.
     */
    public boolean isMIMETypeSupported(String mimeType)
    {
        // Do not permit any null values
        if (mimeType == null) return false;
        
        // Interpret plain text files
        if (mimeType.startsWith("text/plain")) return true;
        
        // Interpret rtf files
        if (mimeType.startsWith("text/rtf")) return true;
        
        // Interpret html files
        if (mimeType.startsWith("text/html")) return true;
        
        // Matching is by prefix, so parameters such as "; charset=UTF-8" are accepted. Image
        // types, which getUsability rates 0, are not accepted here.
        return false;
    }
}
