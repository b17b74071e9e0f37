/*
 * A Swing panel that shows one document in a center area, with a toolbar of navigation, zoom,
 * rotate, print and new-window buttons, an editable page combo box, and a hidden status bar.
 * setUrl or open replaces the current Document, puts its peer in the center panel, fills the page
 * list with one entry per page and registers the viewer as the document's observer. Toolbar events
 * go from actionPerformed to setOperation, which calls the document, and then setUIState
 * re-enables controls for the current page. newWindow opens a second Viewer in a frame and passes
 * property changes both ways until that frame closes.
 */
package com.valranix.alliance.component.beans.pdf;

import com.valranix.alliance.component.client.swing.DocumentReferenceBrowserSubcomponent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;

/**
 * Holds at most one Document at a time; document stays null until setUrl or open succeeds, and the
 * plain getters and setters that delegate to it assume it has been loaded.
 */
public class Viewer extends JPanel implements ActionListener, DocumentObserver, PropertyChangeListener, DocumentReferenceBrowserSubcomponent {
    /**
     * Child viewer opened by newWindow; while it is non-null, newWindow does nothing, and
     * closeWindow resets it to null.
     */
    Viewer newViewer;

    /**
     * Container whose only child is the current document's peer; it is emptied on each load and on
     * close.
     */
    JPanel panel;

    // ToolBar
    JPanel toolbar;
    JButton btNewWindow;
    JButton btPrint;
    JButton btFirstPage;
    JButton btPreviousPage;
    JButton btNextPage;
    JButton btLastPage;
    /**
     * Items are page numbers as 1-based strings, so index i holds page i + 1; setPageNumber
     * selects by zero-based index.
     */
    JComboBox cbGoToPage;
    JButton btFitPage;
    JButton btFitWidth;
    JButton btZoomIn;
    JButton btZoomOut;
    JButton btRotateL;
    JButton btRotateR;

    // StatusBar
    JPanel statusPanel;
    /**
     * Shows "Page n of m", written by setUIState.
     */
    JLabel pageStatusLabel;
    /**
     * Shows the URL or file path of the loaded document.
     */
    JLabel urlStatusLabel;

    // Document
    Document document;

    // Parameters
    boolean displayBookmarks = true;
    /**
     * Toolbar and status bar start hidden; their setters fire property changes only when the value
     * really changes.
     */
    boolean displayToolbar = false;
    boolean displayStatus = false;

    public Viewer() {
        try {
            try {
                // An unsupported look and feel is ignored so that construction goes on; any other
                // exception goes to the outer catch.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (UnsupportedLookAndFeelException e) {
            }
            // One small font shared by the combo box and every toolbar button.
            java.awt.Font font = new java.awt.Font("Helvetica", java.awt.Font.PLAIN, 9);

            // ToolBar
            toolbar = new JPanel();
            toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));

            // New Window
            btNewWindow = AddToolbarButton("new_window", "icons/neww.png", "New Window", font);
            // Print
            btPrint = AddToolbarButton("print", "icons/print16.png", "Print Document", font);

            toolbar.add(new JLabel(" "));

            cbGoToPage = new JComboBox();
            cbGoToPage.setActionCommand("goto_page");
            cbGoToPage.addActionListener(this);
            cbGoToPage.setToolTipText("Go to Page #");
            cbGoToPage.setFont(font);
            // Being editable lets the user type a page number; the typed text is parsed as an
            // integer in setOperation.
            cbGoToPage.setEditable(true);
            // Caps the size so the X_AXIS BoxLayout does not stretch the combo box across the
            // toolbar.
            cbGoToPage.setMaximumSize(new Dimension(60, 60));
            toolbar.add(cbGoToPage);

            toolbar.add(new JLabel(" "));

            // First Page
            btFirstPage = AddToolbarButton("goto_first", "icons/first16.png", "icons/firstd16.png", "First Page", font);
            // Previous Page
            btPreviousPage = AddToolbarButton("goto_previous", "icons/prev16.png", "icons/prevd16.png", "Previous Page", font);
            // Next Page
            btNextPage = AddToolbarButton("goto_next", "icons/next16.png", "icons/nextd16.png", "Next Page", font);
            // Last Page
            btLastPage = AddToolbarButton("goto_last", "icons/last16.png", "icons/lastd16.png", "Last Page", font);

            toolbar.add(new JLabel());

            // Fit Page
            btFitPage = AddToolbarButton("fit_page", "icons/fitpage16.png", "Fit Page", font);
            // Fit Width
            btFitWidth = AddToolbarButton("fit_width", "icons/fitwidth16.png", "Fit Width", font);

            toolbar.add(new JLabel(" "));

            // Zoom In
            btZoomIn = AddToolbarButton("zoom_in", "icons/zoomin16.png", "Zoom In", font);
            // Zoom Out
            btZoomOut = AddToolbarButton("zoom_out", "icons/zoomout16.png", "Zoom Out", font);

            toolbar.add(new JLabel(" "));

            // Rotate Left
            btRotateL = AddToolbarButton("rotate_left", "icons/rotleft16.png", "Rotate Left", font);
            // Rotate Right
            btRotateR = AddToolbarButton("rotate_right", "icons/rotright16.png", "Rotate Right", font);

            // Fill our panel
            setLocation(0, 0);
            // Sized to the full screen; a parent layout manager may still resize it.
            setSize(Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height);
            JPanel toolbarHolder = new JPanel();
            toolbarHolder.setLayout(new BorderLayout());
            toolbarHolder.add(toolbar, BorderLayout.SOUTH);
            setLayout(new BorderLayout());
            add(toolbarHolder, BorderLayout.NORTH);
            panel = new JPanel();
            panel.setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
            urlStatusLabel = new JLabel();
            pageStatusLabel = new JLabel();
            statusPanel = new JPanel();
            statusPanel.setLayout(new BorderLayout());
            statusPanel.add(pageStatusLabel, BorderLayout.NORTH);
            statusPanel.add(urlStatusLabel, BorderLayout.SOUTH);
            // The status bar is built but hidden until setDisplayStatus(true).
            statusPanel.setVisible(displayStatus); // Hide StatusBar
            add(statusPanel, BorderLayout.SOUTH);

            // UI State
            setUIState();

            setVisible(true);

            // Display or Hide ControlPane?
            toolbar.setVisible(displayToolbar);

        } catch (Exception e) {
            // Any failure here, for example a missing icon resource, is only logged, and the panel
            // may be left partly built.
            Debug.debug(this, e);
        }
    }

    public URL getUrl() {
        return document == null ? null : document.getUrl();
    }

    /**
     * Reloading the URL that is already shown returns at once; any other URL, including after a
     * failure, builds a fresh Document.
     */
    public void setUrl(URL documentURL) {
        if (document != null) {
            URL oldURL = document.getUrl();
            if (oldURL != null && oldURL.equals(documentURL)) {
                return;
            }
        }

        try {
            document = new Document();
            document.setUrl(documentURL);
            // A new document always opens scaled to fit the page, with bookmarks shown as the
            // current flag says.
            document.setScaleFactor(PagesPeer.SCALE_FITPAGE);
            document.setOutlinesVisible(displayBookmarks);

            setUIState();
            panel.removeAll();
            panel.add(document.getPeer(), BorderLayout.CENTER);
            // A null URL fails at the latest here; the exception is shown in the error dialog and
            // logged.
            urlStatusLabel.setText(documentURL.toExternalForm());
            invalidate();
            validate();

            // Page list
            cbGoToPage.removeAllItems();
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                cbGoToPage.addItem(Integer.toString(i + 1));
            }

            // The viewer registers after the page list is built; update() then refreshes the
            // controls on each notification, and the viewer also receives the document's property
            // changes through propertyChange.
            document.addDocumentObserver(this);
            document.addPropertyChangeListener(this);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
            Debug.debug(this, e);
        }
    }

    /**
     * Does nothing when no document is loaded; the wait cursor is reset at the end only on a
     * normal return, and on an exception actionPerformed resets it.
     */
    public void setOperation(String actionCommand) {
        if (document != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Commands are compared with ==, so they match only when the caller passes the same
            // interned literals that were given to setActionCommand in the constructor.
            if (actionCommand == "goto_page") {
                if (cbGoToPage.getSelectedItem() != null) {
                    // Selecting "3" goes to zero-based page 2; text that is not a number throws
                    // NumberFormatException, which actionPerformed reports.
                    document.goToPage(Integer.parseInt(cbGoToPage.getSelectedItem().toString()) - 1);
                }
            } else if (actionCommand == "goto_first") {
                document.goToFirstPage();

            } else if (actionCommand == "goto_previous") {
                document.goToPreviousPage();

            } else if (actionCommand == "goto_next") {
                document.goToNextPage();

            } else if (actionCommand == "goto_last") {
                document.goToLastPage();

            } else if (actionCommand == "fit_page") {
                document.setScaleFactor(PagesPeer.SCALE_FITPAGE);

            } else if (actionCommand == "fit_width") {
                document.setScaleFactor(PagesPeer.SCALE_FITWIDTH);

            } else if (actionCommand == "zoom_in") {
                document.zoomIn();

            } else if (actionCommand == "zoom_out") {
                document.zoomOut();

            } else if (actionCommand == "rotate_left") {
                document.rotateLeft();

            } else if (actionCommand == "rotate_right") {
                document.rotateRight();

            } else if (actionCommand == "new_window") {
                newWindow();

            } else if (actionCommand == "print") {
                // Prints from page 0 through the last page, that is the whole document.
                document.print(0, document.getNumberOfPages() - 1, true);

            } else {
                Debug.debug("Unknown action command: " + actionCommand);
            }

            setCursor(Cursor.getDefaultCursor());
        }
    }


    // This method should be invoked after document has been initialized
    public void newWindow() {
        try {
            // Allows only one child window at a time.
            if (newViewer != null) {
                return;
            }

            // Calculate new window size and position
            URL documentURL = document.getUrl();
            JFrame frame = new JFrame(documentURL.toExternalForm());
            int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
            int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
            Page currentPage = document.getCatalog().getPages().currentPage();
            int pageWidth = currentPage.getWidth();
            int pageHeight = currentPage.getHeight();
            // Scales the page to the screen height and then takes 80%: with a 1920x1080 screen and
            // a 600x800 page, ratio is 1.35, the frame is 648x864 and it sits at (636, 108).
            float ratio = (float) screenHeight / pageHeight;
            int frameWidth = (int) (pageWidth * ratio * .8f);
            int frameHeight = (int) (screenHeight * .8f);
            // Centers the frame on the screen.
            frame.setLocation((screenWidth - frameWidth) / 2, (screenHeight - frameHeight) / 2);
            frame.setSize(frameWidth, frameHeight);

            newViewer = new Viewer();
            // The URL must be set first, because each setter below passes its value straight to
            // the child's document.
            newViewer.setUrl(documentURL);
            newViewer.setDisplayBookmarks(isDisplayBookmarks());
            newViewer.setDisplayStatus(isDisplayStatus());
            newViewer.setDisplayToolbar(isDisplayToolbar());
            // The current page is copied through the child's combo box index, so it goes through
            // the child's own goto_page handling.
            newViewer.setPageNumber(getPageNumber());
            newViewer.setRotation(getRotation());
            newViewer.setScaleFactor(getScaleFactor());
            newViewer.setDividerLocationPercent(getDividerLocationPercent());

            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(newViewer, BorderLayout.CENTER);
            frame.getContentPane().validate();

            // Mirror Properties.
            addPropertyChangeListener(newViewer);
            newViewer.addPropertyChangeListener(this);

            final JFrame finalFrame = frame;
            final Viewer finalViewer = newViewer;
            // Closing the frame removes both listener links before disposing, so the parent stops
            // mirroring into a closed viewer; any error on close is ignored.
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent windowevent) {
                    try {
                        removePropertyChangeListener(finalViewer);
                        finalViewer.removePropertyChangeListener(Viewer.this);

                        closeWindow(finalFrame);
                    } catch (Exception e) {
                    }
                }
            });
            frame.setVisible(true);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
            Debug.debug(this, ex);
        }
    }

    /**
     * Disposes the frame and clears newViewer only when a child exists, so that newWindow can open
     * another.
     */
    public void closeWindow(JFrame frame) {
        if (newViewer != null) {
            frame.dispose();
            newViewer = null;
        }
    }

    public void setRotation(int rotation) {
        document.setRotation(rotation);
    }

    public int getRotation() {
        return document.getRotation();
    }

    /**
     * JComboBox fires an ActionEvent when the selection changes, so this navigates through
     * actionPerformed; an index outside the list throws IllegalArgumentException.
     */
    public void setPageNumber(int pageNumber) {
        cbGoToPage.setSelectedIndex(pageNumber);
    }

    public int getPageNumber() {
        return document.getPageNumber();
    }

    /**
     * The document is updated and the event fired only when the flag really changes, which keeps
     * mirrored viewers from looping.
     */
    public void setDisplayBookmarks(boolean displayBookmarks) {
        boolean oldDisplayBookmarks = this.displayBookmarks;
        if (displayBookmarks != oldDisplayBookmarks) {
            document.setOutlinesVisible(displayBookmarks);
            this.displayBookmarks = displayBookmarks;
            firePropertyChange("displayBookmarks", oldDisplayBookmarks, displayBookmarks);
        }
    }

    public boolean isDisplayBookmarks() {
        return displayBookmarks;
    }

    public void setDisplayToolbar(boolean displayToolbar) {
        boolean oldDisplayToolbar = this.displayToolbar;
        if (displayToolbar != oldDisplayToolbar) {
            toolbar.setVisible(displayToolbar);
            this.displayToolbar = displayToolbar;
            firePropertyChange("displayToolbar", oldDisplayToolbar, displayToolbar);
        }
    }

    public boolean isDisplayToolbar() {
        return displayToolbar;
    }

    public void setDisplayStatus(boolean displayStatus) {
        boolean oldDisplayStatus = this.displayStatus;
        if (displayStatus != oldDisplayStatus) {
            // Showing or hiding the status bar changes the space the layout gives the center, so
            // layout and painting are redone.
            statusPanel.setVisible(displayStatus);
            revalidate();
            repaint();
            this.displayStatus = displayStatus;
            firePropertyChange("displayStatus", oldDisplayStatus, displayStatus);
        }
    }

    public boolean isDisplayStatus() {
        return displayStatus;
    }

    public void setScaleFactor(float scaleFactor) {
        document.setScaleFactor(scaleFactor);
    }

    public float getScaleFactor() {
        return document.getScaleFactor();
    }

    public int getDividerLocationPercent() {
        return document.getDividerLocationPercent();
    }

    public void setDividerLocationPercent(int dividerLocationPercent) {
        document.setDividerLocationPercent(dividerLocationPercent);
    }

    public void setViewPosition(Point viewPosition) {
        document.setViewPosition(viewPosition);
    }

    public Point getViewPosition() {
        return document.getViewPosition();
    }

    /**
     * Maps property names to the matching setters and ignores any other name; the casts expect
     * Boolean, Integer or Float new values, so a different type throws ClassCastException.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        Object propertyValue = evt.getNewValue();
        if (propertyName.equals("displayBookmarks")) {
            setDisplayBookmarks(((Boolean) propertyValue).booleanValue());
        } else if (propertyName.equals("displayStatus")) {
            setDisplayStatus(((Boolean) propertyValue).booleanValue());
        } else if (propertyName.equals("displayToolbar")) {
            setDisplayToolbar(((Boolean) propertyValue).booleanValue());
        } else if (propertyName.equals("pageNumber")) {
            setPageNumber(((Integer) propertyValue).intValue());
        } else if (propertyName.equals("rotation")) {
            setRotation(((Integer) propertyValue).intValue());
        } else if (propertyName.equals("scaleFactor")) {
            setScaleFactor(((Float) propertyValue).floatValue());
        } else if (propertyName.equals("dividerLocationPercent")) {
            setDividerLocationPercent(((Integer) propertyValue).intValue());
        }
    }

    /**
     * setUIState runs even after a failed operation, so the controls always follow the document's
     * current state.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            String actionCommand = e.getActionCommand();
            setOperation(actionCommand);
        } catch (Exception ee) {
            setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(null, ee.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
            Debug.debug(this, ee);
        }
        setUIState();
    }

    /**
     * Registers the listener on the panel and on the current document as well; a document loaded
     * later does not get listeners that were added before it.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        document.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        document.removePropertyChangeListener(listener);
    }

    /**
     * With 5 pages on page 1, First and Previous are disabled and Next and Last are enabled; with
     * 1 page all four are disabled, and the combo box needs more than one page.
     */
    private void setUIState() {
        boolean opened = (document != null);
        int currentPage = opened ? document.getCurrentPageNumber() + 1 : 0;
        int nPages = opened ? document.getNumberOfPages() : 0;

        // Enable toolbar buttons
        btNewWindow.setEnabled(opened);
        btPrint.setEnabled(opened);

        // Page Navigation
        btFirstPage.setEnabled(opened && currentPage != 1);
        btPreviousPage.setEnabled(opened && currentPage != 1);
        btNextPage.setEnabled(opened && currentPage != nPages);
        btLastPage.setEnabled(opened && currentPage != nPages);
        cbGoToPage.setEnabled(opened && nPages > 1);
        if (opened) {
            // Keeps the combo box showing the current page after navigation that did not start
            // from the combo box.
            cbGoToPage.setSelectedItem(Integer.toString(currentPage));
            pageStatusLabel.setText("Page " + (document.getCurrentPageNumber() + 1) + " of " + document.getNumberOfPages());
        }

        // Scale/Rotate
        btFitPage.setEnabled(opened);
        btFitWidth.setEnabled(opened);
        btZoomIn.setEnabled(opened);
        btZoomOut.setEnabled(opened);
        btRotateL.setEnabled(opened);
        btRotateR.setEnabled(opened);
    }

    /**
     * Called by the document as its observer; it only refreshes the controls.
     */
    public void update(Object arg) {
        setUIState();
    }

    /**
     * Loads from a file path; unlike setUrl, it sets no scale or bookmark state and does not
     * register as a property listener.
     */
    private void open(String pathname) {
        try {
            document = new Document();
            document.setFile(pathname);
            setUIState();
            panel.removeAll();
            panel.add(document.getPeer(), BorderLayout.CENTER);
            urlStatusLabel.setText(pathname);
            invalidate();
            validate();

            // Page list
            cbGoToPage.removeAllItems();
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                cbGoToPage.addItem(Integer.toString(i + 1));
            }

            document.addDocumentObserver(this);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
            Debug.debug(this, e);
        }
    }

    /**
     * Drops the document and its peer; the controls keep their enabled state until setUIState runs
     * again.
     */
    void close() {
        // Remove panel from frame
        panel.removeAll();

        // Reset StatusBar
        urlStatusLabel.setText("");
        invalidate();
        validate();

        // Reset document
        document = null;
        cbGoToPage.removeAllItems();
    }

    /**
     * Accepts directories, so the user can navigate, and any file whose name ends in ".pdf" in any
     * letter case.
     */
    class Filter extends FileFilter {

        public boolean accept(File f) {
            if (!f.getName().toLowerCase().endsWith(".pdf") && !f.isDirectory()) {
                return false;
            }
            return true;
        }

        public String getDescription() {
            return "PDF Document";
        }
    }

    /**
     * Writes the current page to a file name the user types; cancelling gives null, the FileWriter
     * call then fails, and the error is only logged.
     */
    void exportSVG() {
        try {
            String fileName = JOptionPane.showInputDialog(this, "Output File Name ?");
            document.exportSVG(document.getCurrentPageNumber(), new FileWriter(fileName));
        } catch (Exception ex) {
            Debug.debug(this, ex);
        }
    }

    void about() {
        JOptionPane.showMessageDialog(this, "PDF Viewer", "PDF Viewer", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Builds a toolbar button with a separate icon for the disabled state; a resource path that
     * does not resolve gives a null URL, and the ImageIcon constructor fails on it.
     */
    private JButton AddToolbarButton(String command, String icon, String disabledIcon, String toolTipText, java.awt.Font font) {
        JButton jb = new JButton("");
        jb.setActionCommand(command);
        jb.setIcon(new ImageIcon(getClass().getResource(icon)));
        jb.setDisabledIcon(new ImageIcon(getClass().getResource(disabledIcon)));
        jb.setMargin(new Insets(1, 1, 1, 1));
        jb.addActionListener(this);
        jb.setToolTipText(toolTipText);
        jb.setFont(font);
        toolbar.add(jb);
        return jb;
    }

    /**
     * Same as the overload above but without a disabled icon.
     */
    private JButton AddToolbarButton(String command, String icon, String toolTipText, java.awt.Font font) {
        JButton jb = new JButton("");
        jb.setActionCommand(command);
        jb.setIcon(new ImageIcon(getClass().getResource(icon)));
        jb.setMargin(new Insets(1, 1, 1, 1));
        jb.addActionListener(this);
        jb.setToolTipText(toolTipText);
        jb.setFont(font);
        toolbar.add(jb);
        return jb;
    }

    // DocumentReferenceBrowserSubcomponent implementation
    public boolean isEditable() {
        return false;
    }

    public void setEditable(boolean editable) {
    }

    /**
     * The status bar and control panel of the subcomponent interface map onto the status bar and
     * toolbar flags.
     */
    public boolean isStatusBarVisible() {
        return isDisplayStatus();
    }

    public void setStatusBarVisible(boolean statusBar) {
        setDisplayStatus(statusBar);
    }

    public boolean isControlPanelVisible() {
        return isDisplayToolbar();
    }

    public void setControlPanelVisible(boolean visible) {
        setDisplayToolbar(visible);
    }

    /**
     * Only the exact string "application/pdf" is supported.
     */
    public boolean isMIMETypeSupported(String mimeType) {
        return "application/pdf".equals(mimeType);
    }

    public String getMIMEString() {
        // Reports a MIME type only while a document is loaded; setMIMEString ignores its argument.
        return (document == null) ? null : "application/pdf";
    }

    public void setMIMEString(String MIMETypeString) {
    }

    /**
     * Runs the viewer standalone in an 800x900 frame, opening the first argument as a file path if
     * one is given; closing the frame exits the program.
     */
    public static void main(String[] args) {
        try {
            Debug.init();
            Viewer viewer = new Viewer();

            if (args.length > 0) {
                viewer.open(args[0]);
            }
            JFrame frame = new JFrame("PDF Viewer");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(viewer);
            frame.setSize(800, 900);
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
