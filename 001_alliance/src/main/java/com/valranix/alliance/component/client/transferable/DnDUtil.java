package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.util.MessageHandler;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
* Class containing utility functions that are generally useful for
* drag-n-drop.<br>
*
*/

public class DnDUtil {

    /**
     * Created on the first clear and reused by every later one.
     */
    private static Transferable noClipboardTransferable = null;
    /**
     * Shared zero-length result. It is also passed to toArray as a type template.
     */
    private static DataFlavor[]	noDataFlavors = new DataFlavor[0];

    /**
     * Create a DataFlavor from a MIME type */
    public static DataFlavor getDataFlavor(String mimeType) {
        DataFlavor flavor = null;
        try {
            // The representation class is loaded through this class's loader. If it is not found,
            // the error is reported and null is returned.
            flavor = new DataFlavor(mimeType, null, DnDUtil.class.getClassLoader());

        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }
        return flavor;
    }

    /**
     * Return an array of unique DataFlavors based on MIME type (actually this does a union).
     * Also, rationalize the data flavors. E.g. if the set contains a URL flavor, then any
     * text/uri-list and file list flavors are dropped. If the set contains text/plain, then
     * DataFlavor.stringFlavor and application/x-java-text-encoding are dropped.
     * @param dataFlavors
     * @return array of DataFlavors
     */
    public static DataFlavor[] getUniqueDataFlavors(DataFlavor[] dataFlavors) {
        if (dataFlavors.length == 0) {
            return noDataFlavors;
        }
        if (dataFlavors.length == 1) {
            // A single flavor is returned in the caller's own array, without any of the filtering
            // below.
            return dataFlavors;
        }

        DataFlavor urlFlavor;
        DataFlavor plainTextFlavor;
        DataFlavor uriListTextFlavor = null;
        DataFlavor fileListFlavor = null;
        DataFlavor javaTextEncodingFlavor = null;

        try {
            urlFlavor = new DataFlavor("application/x-java-url", null, DnDUtil.class.getClassLoader());
            plainTextFlavor = new DataFlavor("text/plain", null, DnDUtil.class.getClassLoader());
        } catch (Exception ex) {
            // If either reference flavor cannot be built, the result is empty rather than the
            // input.
            return noDataFlavors;
        }

        boolean hasURLFlavor = false;
        boolean hasPlainTextFlavor = false;

        LinkedHashSet<DataFlavor> flavors = new LinkedHashSet<DataFlavor>();

        // A LinkedHashSet is used to maintain the order in which flavors were added.
        // i.e. at this stage, it will be in the same order as found in dataFlavors.
        for (DataFlavor dataFlavor : dataFlavors) {

            boolean hasFlavor = false;

            // Two flavors are duplicates when their primary and sub types match, even if their
            // parameters or representation classes differ. The first one in input order is kept.
            for (DataFlavor flavor : flavors) {
                if (dataFlavor.isMimeTypeEqual(flavor)) {
                    hasFlavor = true;
                    break;
                }
            }

            if (!hasFlavor) {

                if (dataFlavor.isMimeTypeEqual(urlFlavor)) {
                    hasURLFlavor = true;
                } else if (dataFlavor.isMimeTypeEqual(plainTextFlavor)) {
                    hasPlainTextFlavor = true;
                } else if (dataFlavor.isMimeTypeEqual("text/uri-list")) {
                    uriListTextFlavor = dataFlavor;
                } else if (dataFlavor.isMimeTypeEqual("application/x-java-text-encoding")) {
                    javaTextEncodingFlavor = dataFlavor;
                } else if (dataFlavor.isMimeTypeEqual("application/x-java-file-list")) {
                    fileListFlavor = dataFlavor;
                }
                flavors.add(dataFlavor);
            }
        }

        if (hasURLFlavor) {
            // With a URL flavor present, only use the URL flavor and drop the
            // URI list and file list flavors.
            if (uriListTextFlavor != null) {
                flavors.remove(uriListTextFlavor);
            }
            if (fileListFlavor != null) {
                flavors.remove(fileListFlavor);
            }
        }

        // If there is a text/plain flavor, then don't provide DataFlavor.stringFlavor
        if (flavors.contains(DataFlavor.stringFlavor) && hasPlainTextFlavor) {
            flavors.remove(DataFlavor.stringFlavor);
        }

        // If there is a text/plain flavor, then don't provide application/x-java-text-encoding
        if (javaTextEncodingFlavor != null && hasPlainTextFlavor) {
            flavors.remove(javaTextEncodingFlavor);
        }
        // Passing the zero-length shared array makes toArray allocate a new array of the right
        // size, so noDataFlavors itself is never filled.
        return flavors.toArray(noDataFlavors);
    }

    /**
     * The search stops at the first entry that is an alliance clipboard list, file list, URL,
     * string or image flavor. That means array order decides between these kinds, not their order
     * in the tests. For example, [URL, file list] yields the URL flavor. A text type is only held
     * as a fallback: a later text type replaces it, and a later stopping kind overrides it. If
     * nothing matches, the first entry is returned, or null for an empty array.
     */
    public static DataFlavor findBestDataFlavor(DataFlavor[] dataFlavors) {
        DataFlavor bestDataFlavor = null;
        for (int i = 0; i < dataFlavors.length; i++) {
            // isMimeTypeEqual compares only the primary and sub type, so the class parameter in
            // this string plays no part in the match.
            if (dataFlavors[i].isMimeTypeEqual("application/x-alliance-clipboard-list;class=java.util.ArrayList")) {
                bestDataFlavor = dataFlavors[i];
                break;
            } else if (dataFlavors[i].isMimeTypeEqual(DataFlavor.javaFileListFlavor)) {
                bestDataFlavor = dataFlavors[i];
                break;
            } else if (dataFlavors[i].isMimeTypeEqual("application/x-java-url")) {
                bestDataFlavor = dataFlavors[i];
                break;
            } else if (dataFlavors[i].isMimeTypeEqual(DataFlavor.stringFlavor)) {
                bestDataFlavor = dataFlavors[i];
                break;
            } else if (dataFlavors[i].isFlavorTextType()) {
                // Use a text type as a fallback
                bestDataFlavor = dataFlavors[i];
            } else if (dataFlavors[i].isMimeTypeEqual(DataFlavor.imageFlavor)) {
                bestDataFlavor = dataFlavors[i];
                break;
            }
        }

        if (bestDataFlavor == null) {
            bestDataFlavor = dataFlavors.length > 0 ? dataFlavors[0] : null;
        }

        return bestDataFlavor;
    }

    /**
     * Shared by every prompt. It is reset to -1 before each menu, written by the item listener,
     * and read after the modal dialog closes. Two prompts running at once would overwrite each
     * other's choice.
     */
    private static int selectedItem = -1;

    /**
     * Prompt a user for a DataFlavor to use
     * @param transferable
     * @param currentDataFlavors
     * @param frame
     * @param point
     * @return the selected DataFlavor for data transfer or null if none is selected
    */
    public static DataFlavor promptForDataFlavor(Transferable transferable, DataFlavor[] currentDataFlavors, final Frame frame, final Point point) {
        // On Windows and Mac only, the first URL flavor is relabelled with the content type found
        // by opening a connection to the URL. That can mean a network round trip.
        DataFlavor[] uniqueDataFlavors = getUniqueDataFlavors(currentDataFlavors);
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows") || osName.startsWith("Mac")) {
            for(int i = 0; i < uniqueDataFlavors.length; i++) {
                if(uniqueDataFlavors[i].isMimeTypeEqual("application/x-java-url")) {
                    String contentType = null;
                    try {
                        URL url = (URL)transferable.getTransferData(uniqueDataFlavors[i]);
                        if(url != null) {
                            URLConnection urlConnection = url.openConnection();
                            contentType=urlConnection.getContentType();
                            closeConnection(urlConnection);
                        }
                        // The flavor is cloned before renaming, so the original flavor object
                        // keeps its presentable name.
                        uniqueDataFlavors[i] = (DataFlavor)uniqueDataFlavors[i].clone();
                        if(contentType==null) {
                            uniqueDataFlavors[i].setHumanPresentableName("Content of URL");
                        } else {
                            uniqueDataFlavors[i].setHumanPresentableName("Content of URL (" + contentType + ")");
                        }
                    } catch(Exception e) {
                    }
                    // Only the first URL flavor is examined. Any failure before the clone leaves
                    // that flavor unchanged.
                    break;
                }
            }
        }
        return promptForDataFlavor(uniqueDataFlavors, frame, point);
    }

    /**
     * Tests run in this order and the first match wins. For example, RTF text that also contains
     * an <html>…</html> pair is reported as text/rtf. Text matching none of the tests stays
     * text/plain.
     */
    public static String getMIMEType(String text) {
        String mimeType = "text/plain";
        if(isRTF(text))
            mimeType = "text/rtf";
        else if(isHTML(text))
            mimeType = "text/html";
        else if(isXML(text))
            mimeType = "text/xml";
        else if(isPDF(text))
            mimeType = "application/pdf";
        else if(isEudoraSummary(text))
            mimeType = "application/x-eudora-summary";
        else if(isOutlookSummary(text))
            mimeType = "application/x-ms-outlook-summary";
        else if(isFileList(text))
            mimeType = "application/x-java-file-list";
        else if(getURLSpecifier(text)!=null)
            mimeType = "application/x-java-url";

        return mimeType;
    }

    /**
     * Given a String of text, parse out the text and return corresponding DataFlavors.
     * @param text
     * @param excludeDataFlavors flavors already present, whose kinds are not offered again
     * @return array of DataFlavors
    */
    public static DataFlavor[] getDataFlavorsForText(String text, DataFlavor[] excludeDataFlavors)
        throws ClassNotFoundException {

        // The result is either two flavors, the specific kind first and a text/plain form second,
        // or null. It is null when the text is plain or its kind is already among the excluded
        // flavors. The Eudora and Outlook kinds are never suppressed by the exclusions.
        boolean containsURLFlavor = false;
        boolean containsRTFFlavor = false;
        boolean containsHTMLFlavor = false;
        boolean containsXMLFlavor = false;
        boolean containsPDFFlavor = false;

        if(excludeDataFlavors != null) {
            for (int i = 0; i < excludeDataFlavors.length; i++) {
                // text/uri-list counts as a URL kind, so it suppresses both the URL and the file
                // list results.
                if(excludeDataFlavors[i].isMimeTypeEqual("application/x-java-url"))
                    containsURLFlavor = true;
                else if(excludeDataFlavors[i].isMimeTypeEqual("text/uri-list"))
                    containsURLFlavor = true;
                else if(excludeDataFlavors[i].isMimeTypeEqual("text/rtf"))
                    containsRTFFlavor = true;
                else if(excludeDataFlavors[i].isMimeTypeEqual("text/html"))
                   containsHTMLFlavor = true;
                else if(excludeDataFlavors[i].isMimeTypeEqual("text/xml"))
                   containsXMLFlavor = true;
                else if(excludeDataFlavors[i].isMimeTypeEqual("application/pdf"))
                   containsPDFFlavor = true;
            }
        }

        String mimeType = getMIMEType(text);
        DataFlavor[] textFlavors = new DataFlavor[2];
        if(!containsURLFlavor && mimeType.equals("application/x-java-file-list")) {
            textFlavors[0] = new DataFlavor(mimeType, "File list", DnDUtil.class.getClassLoader());
            textFlavors[1] = new DataFlavor("text/plain", "File list text", DnDUtil.class.getClassLoader());
        } else if(!containsURLFlavor && mimeType.equals("application/x-java-url")) {
            URL url = getURLSpecifier(text);
            String contentType = null;
            if(url != null) {
                try{
                    URLConnection urlConnection = url.openConnection();
                    contentType=urlConnection.getContentType();
                    closeConnection(urlConnection);
                } catch(IOException ioe) {}
            }
            if(contentType==null) {
                textFlavors[0] = new DataFlavor(mimeType, "Content of URL", DnDUtil.class.getClassLoader());
            } else {
                textFlavors[0] = new DataFlavor(mimeType, "Content of URL (" + contentType + ")", DnDUtil.class.getClassLoader());
            }
            textFlavors[1] = new DataFlavor("text/plain", "URL text", DnDUtil.class.getClassLoader());
        } else if(!containsHTMLFlavor && mimeType.equals("text/html")) {
            textFlavors[0] = new DataFlavor(mimeType, "HTML document", DnDUtil.class.getClassLoader());
            textFlavors[1] = new DataFlavor("text/plain", "HTML source text", DnDUtil.class.getClassLoader());
        } else if(!containsXMLFlavor && mimeType.equals("text/xml")) {
            textFlavors[0] = new DataFlavor(mimeType, "XML document", DnDUtil.class.getClassLoader());
            textFlavors[1] = new DataFlavor("text/plain", "XML source text", DnDUtil.class.getClassLoader());
        } else if(!containsRTFFlavor && mimeType.equals("text/rtf")) {
            textFlavors[0] = new DataFlavor(mimeType, "RTF document", DnDUtil.class.getClassLoader());
            textFlavors[1] = new DataFlavor("text/plain", "RTF source text", DnDUtil.class.getClassLoader());
        } else if(!containsPDFFlavor && mimeType.equals("application/pdf")) {
            textFlavors[0] = new DataFlavor(mimeType, "PDF document", DnDUtil.class.getClassLoader());
            textFlavors[1] = new DataFlavor("text/plain", "PDF source text", DnDUtil.class.getClassLoader());
        } else if(mimeType.equals("application/x-eudora-summary")) {
            textFlavors[0] = new DataFlavor(mimeType, "E-mail summary", DnDUtil.class.getClassLoader());
            textFlavors[1] = new DataFlavor("text/plain", "Email summary text", DnDUtil.class.getClassLoader());
        } else if(mimeType.equals("application/x-ms-outlook-summary")) {
            textFlavors[0] = new DataFlavor(mimeType, "E-mail summary", DnDUtil.class.getClassLoader());
            textFlavors[1] = new DataFlavor("text/plain", "E-mail summary text", DnDUtil.class.getClassLoader());
        } else
            textFlavors = null;

        // null, not an empty array, signals that there are no extra flavors for this text.
        return textFlavors;
    }

    /**
     * Prompt a user for a DataFlavor to use
     * @param uniqueDataFlavors
     * @param frame the frame the context menu is shown for; without one no menu is shown
     * @param point the location of the context menu, relative to the frame
     * @return the selected DataFlavor for data transfer or null if none is selected
    */
    public static DataFlavor promptForDataFlavor(DataFlavor[] uniqueDataFlavors, final Frame frame, final Point point) {
        DataFlavor transferDataFlavor = null;
        try {
            transferDataFlavor = findBestDataFlavor(uniqueDataFlavors);
            // With one flavor or no frame, no menu is shown and the result of findBestDataFlavor
            // is returned. With no flavors at all, the result is null.
            if (uniqueDataFlavors.length > 1 && frame != null) {
                // There are at least two flavors to choose from, so build a context menu

                selectedItem = -1;

                // The heavyweight pop-up menu is hosted by a modal, undecorated dialog.
                final JPopupMenu menu = new JPopupMenu();
                // A heavyweight menu gets its own window, so it is not clipped to the dialog,
                // which is never given a size.
                menu.setLightWeightPopupEnabled(false);

                // Moved and resized events are dropped here, so the dialog's component listeners
                // receive only shown and hidden events. The componentShown listener below depends
                // on the shown event still getting through.
                final JDialog popup = new JDialog(frame) {
                    protected void processComponentEvent(ComponentEvent e) {
                        int id = e.getID();
                        switch(id) {
                            case ComponentEvent.COMPONENT_MOVED:
                            case ComponentEvent.COMPONENT_RESIZED:
                                break;

                            default:
                                super.processComponentEvent(e);
                                break;
                          }
                        }
                };
                // Because the dialog is modal, setVisible(true) below does not return until a menu
                // action or a cancel disposes it. Only then is selectedItem read.
                popup.setModal(true);
                popup.setUndecorated(true); // eliminate the window decorations
                // The menu is opened only once the modal dialog is on screen, because
                // JPopupMenu.show needs a showing invoker to find its screen location.
                // setVisible(true) blocks, so this listener is what opens the menu.
                popup.addComponentListener(new ComponentAdapter() {
                    public void componentShown(ComponentEvent e) {
                        // Put this dialog at the front.
                        popup.toFront();
                        popup.requestFocus();

                        // Show the pop-up on the dialog's rootPane, at the given point
                        // converted to screen coordinates.
                        Point screenPoint = new Point(point);
                        SwingUtilities.convertPointToScreen(screenPoint, frame);
                        menu.show(popup.getRootPane(), screenPoint.x, screenPoint.y);
                    }
                });

                ActionListener itemSelectionListener = new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // The action command is the flavor's index in uniqueDataFlavors, or "-1"
                        // for Cancel.
                        selectedItem = Integer.parseInt(evt.getActionCommand());
                        popup.dispose();
                    }
                };

                for(int i = 0; i < uniqueDataFlavors.length; i++) {
                    // item text uses the flavor's human presentable name
                    JMenuItem item = new JMenuItem(uniqueDataFlavors[i].getHumanPresentableName());
                    item.addActionListener(itemSelectionListener);

                    // command is the array index, within the context menu
                    item.setActionCommand(""+i);
                    menu.add(item);
                }

                // Provide a cancel option at the end of the menu list.
                menu.addSeparator();
                JMenuItem item = new JMenuItem("Cancel");
                item.addActionListener(itemSelectionListener);
                item.setActionCommand("-1");
                menu.add(item);
                menu.addPopupMenuListener(new PopupMenuListener() {
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e){}
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e){}
                    // Dismissing the menu without choosing an item, for example with Escape or a
                    // click outside it, leaves selectedItem at -1. The caller then gets null.
                    public void popupMenuCanceled(PopupMenuEvent e) {
                        popup.dispose();
                    }
                });
                popup.setVisible(true);

                // A negative index means Cancel or dismissal, so the result is null. This differs
                // from the no-menu path, which returns the best flavor.
                if (selectedItem < 0) {
                    transferDataFlavor = null;
                } else {
                    transferDataFlavor = uniqueDataFlavors[selectedItem];
                }
            }
        } catch (Throwable t) {
            // just in case UI component creation fails.
            transferDataFlavor = findBestDataFlavor(uniqueDataFlavors);
        }
        return transferDataFlavor;
    }

    /**
    * Given a Transferable and a specific DataFlavor, get the corresponding transfer data.
    * If the Transferable does not support the specified DataFlavor, extract data
    * from the Transferable's string flavor.
     * @param transferable
     * @param transferDataFlavor
     * @return data
    */
    public static Object getTransferData(Transferable transferable, DataFlavor transferDataFlavor) {
        // When the flavor is not offered directly, file list, URL, HTML and RTF data are derived
        // from the string flavor. Any other flavor, or an IO or unsupported-flavor failure, gives
        // null.
        Object data = null;
        try {
            if(transferable.isDataFlavorSupported(transferDataFlavor))
                data =  transferable.getTransferData(transferDataFlavor);
            else if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                if(transferDataFlavor.isMimeTypeEqual("application/x-java-file-list")) {
                    String s = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                    data = getFileList(s);
                } else if(transferDataFlavor.isMimeTypeEqual("application/x-java-url")) {
                    String s = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                    data = getURLSpecifier(s);
                } else if(transferDataFlavor.isMimeTypeEqual("text/html")) {
                    data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                } else if(transferDataFlavor.isMimeTypeEqual("text/rtf")) {
                    data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                }
            }
        } catch(IOException e){
        } catch (UnsupportedFlavorException e){
        }
        return data;
    }

    /**
     *  Identify whether the HTML at the specified URL contains an applet
     *  @param url The web page to check
     *  @return true if the web page contains an applet.
     */
    public static boolean containsApplet(URL url) {

        boolean rstatus = false;
        Reader reader = null;

        try {
            URLConnection conn = url.openConnection();
            String mimeType = conn.getContentType();

            // Only HTML with a known MIME type is checked
            if(mimeType == null || !mimeType.startsWith("text/html")) {
                closeConnection(conn);
                return false;
            }

            InputStream in = conn.getInputStream();
            if(in == null) return rstatus;

            // The page bytes are decoded with the platform default charset.
            reader = new InputStreamReader(in);

            // now check if there is an applet in the page
            rstatus = containsApplet(reader);

        } catch (IOException ex) {
            MessageHandler.error(ex);
            return rstatus;
        } finally {
            // Close the reader.
            try{reader.close();} catch(Exception x) {}
        }

        return rstatus;
    }

    /**
     *  Identify whether the HTML contained in the Reader contains an applet
     *  @param reader
     *  @return true if the web page contains an applet.
     */
    public static boolean containsApplet(Reader reader) {
        boolean rstatus = false;
        try {
            BufferedReader br = new BufferedReader(reader);
            String alineLC;
            String aline = br.readLine();
            while(aline != null) {
                alineLC = aline.toLowerCase();
                // Each line is matched on its own, ignoring case, so a tag split across two lines
                // is not found. <object and <embed also count as applets. The reader is left open,
                // and closing it is the caller's job.
                if(alineLC.indexOf("<applet")!= -1 || alineLC.indexOf("<object")!= -1 ||
                        alineLC.indexOf("<embed")!= -1) {
                    rstatus=true;
                    break;
                }

                aline = br.readLine();
            }

        } catch (IOException ex) {
            MessageHandler.error(ex);
        }

        return rstatus;
    }

    /**
     *  Identify whether the HTML at the specified URL contains an hyperlinks
     *  @param url The web page to check
     *  @return true if the web page contains hyperlinks.
     */
    public static boolean containsLinks(URL url) {
        boolean rstatus = false;
        Reader reader = null;
        try {
            URLConnection conn = url.openConnection();
            String mimeType = conn.getContentType();

            // If the MIME type is null, we'll assume this is HTML
            if(mimeType != null && !mimeType.startsWith("text/html")) {
                closeConnection(conn);
                return false;
            }

            InputStream in = conn.getInputStream();
            if(in == null) return rstatus;

            reader = new InputStreamReader(in);

            // now check if there are links in the page
            rstatus = containsLinks(reader);

        } catch (IOException ex) {
            MessageHandler.error(ex);
            return rstatus;
        } finally {
            // Close the reader.
            try{reader.close();} catch(Exception x) {}
        }
        return rstatus;
    }


    /**
     *  Identify whether the HTML contained in the Reader contains links
     *  @param reader
     *  @return true if the web page contains links.
     */
    public static boolean containsLinks(Reader reader) {
        boolean rstatus = false;
        try {
            BufferedReader br = new BufferedReader(reader);
            String alineLC;
            String aline = br.readLine();
            int i;
            while(aline != null) {
                // Only lines containing '<' are searched, starting from the first '<'. Frames,
                // iframes and scripts count as links too.
                i = aline.indexOf('<');
                if(i!=-1) {
                    alineLC = aline.toLowerCase();
                    // Only the exact sequence "<a href=" matches. For example, <a class="x"
                    // href="y"> does not.
                    if(alineLC.indexOf("<a href=", i) != -1) {
                        rstatus=true;
                        break;
                    }
                    if(alineLC.indexOf("<frame", i)!= -1) {
                        rstatus=true;
                        break;
                    }
                    if(alineLC.indexOf("<iframe", i) != -1) {
                        rstatus=true;
                        break;
                    }
                    if(alineLC.indexOf("<script", i) != -1) {
                        rstatus=true;
                        break;
                    }
                }
                aline = br.readLine();
            }

        } catch (IOException ex) {
            MessageHandler.error(ex);
        }

        return rstatus;
    }

    /**
     * Convert the given text to a URL specifier if possible
     * @param text
     * @return a URL for the given text or null if none can be formed
     */
    public static URL getURLSpecifier(String text) {
        try {
            // URLs can be corrupt with the first character undefined.
            if(text.length()==0)
                return null;
            char c = text.charAt(0);
            // Only one leading undefined character is removed.
            if(!Character.isDefined(c)) text = text.substring(1);

            // treat '|' as a colon
            text = text.replace('|', ':');

            // If we recognize this string as a file specifier, convert it to a URL and return it.
            File testFile = new File(text);
            // The existence check runs on the whole text, before it is cut to the first line. An
            // existing path is returned as a file URL even if it has no scheme.
            if (testFile.exists()) {
                return testFile.toURL();
            }

            // URLs can bundle other text as well.
            // Take the first line at face value to be the URL.
            int i = text.indexOf('\n');
            // A text that begins with a newline is not cut, because i must be greater than 0.
            if(i>0) {
                text = text.substring(0, i);
            }

            // Text without a scheme the URL class knows, such as a bare host name, throws here and
            // yields null.
            return new URL(text);
        } catch (MalformedURLException ex) {
            // we know it's not a URL
            return null;
        }
    }

    private static void closeConnection(URLConnection conn) {
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection)conn).disconnect();
        } else {
            try {
                conn.getInputStream().close();
            } catch (IOException ex) {
            }
        }
    }

    public static boolean isOutlookSummary(String text) {
        StringCharacterIterator sItr = new StringCharacterIterator(text);

        int tabcount = 0;
        int newlinecount = 0;
        for (char cursor = sItr.first() ; cursor != CharacterIterator.DONE ;
                cursor = sItr.next()) {
            if(cursor=='\t')
                tabcount++;
            if(cursor=='\n')
                newlinecount++;
        }

        // Exactly six tabs and exactly one newline anywhere in the text, as in a single
        // tab-separated row that ends with a line break.
        if (tabcount == 6 && newlinecount==1 )
            return true;

        return false;
    }

    public static boolean isEudoraSummary(String text) {
        StringCharacterIterator sItr = new StringCharacterIterator(text);

        int tabcount = 0;
        int newlinecount = 0;
        for (char cursor = sItr.first() ; cursor != CharacterIterator.DONE ;
                cursor = sItr.next()) {
            if(cursor=='\t')
                tabcount++;
            if(cursor=='\n')
                newlinecount++;
        }

        // Exactly seven tabs and no newline at all.
        if (tabcount == 7 && newlinecount==0 )
            return true;

        return false;
    }

    /**
     * Check to see if the given string is an RTF document
     * @param text
     * @return true if the given string is an RTF document
     */
    public static boolean isRTF(String text) {
        // The prefix test is case-sensitive, and no leading whitespace is allowed.
        if (text != null && text.startsWith("{\\rtf1")) {
            return true;
        }

        return false;
    }

    /**
     * Check to see if the given string is a file list
     * @param text
     * @return true if the given string is a file list
     */
    public static boolean isFileList(String text) {
        StringTokenizer st = new StringTokenizer(text, "\n\r");
        String tok;
        boolean found = false;
        while(st.hasMoreTokens()) {
            tok = st.nextToken();
            if(!tok.toLowerCase().startsWith("file:///")) {
                return false;
            }
            found = true;
        }

        return found;
    }

    /**
     * Return a List containing Files if in file list format.
     * @param text
     * @return java.util.List
     */
    public static List getFileList(String text) {
        // Reading stops at the first line that is not a valid URI, and the files before it are
        // kept. If no file is read, the result is null rather than an empty list. A line that
        // parses as a URI but is not an absolute hierarchical file: URI makes new File(URI) throw
        // IllegalArgumentException, which is not caught here.
        StringTokenizer st = new StringTokenizer(text, "\n\r");
        List<File> fileList = null;
        String tok;
        while(st.hasMoreTokens()) {
            tok = st.nextToken();
            try {
                URI fileURI = new URI(tok);
                File file = new File(fileURI);
                if(file != null) {
                    if(fileList == null) {
                        fileList = new ArrayList<File>();
                    }
                    fileList.add(file);
                } else {
                    break;
                }
            } catch(URISyntaxException ex) {
                break;
            }
        }

        return fileList;
    }

    /**
     * Check to see if the given string is an HTML document
     * @param text
     * @return true if the given string is an HTML document
     */
    public static boolean isHTML(String text) {
        if (text != null) {
            // Only all-lowercase or all-uppercase tags are found. The closing tag must come after
            // the opening one, for example "<HTML>x</html>" is accepted. "<htmlx" also counts as
            // an opening tag.
            int startHTMLTag = text.indexOf("<html");

            if (startHTMLTag < 0) {
                startHTMLTag = text.indexOf("<HTML");
            }

            if (startHTMLTag >= 0) {
                int endHTMLTag = text.lastIndexOf("</html>");

                if (endHTMLTag < 0) {
                    endHTMLTag = text.lastIndexOf("</HTML>");
                }

                if (startHTMLTag < endHTMLTag) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check to see if the given string is an XML document
     * @param text
     * @return true if the given string is an XML document
     */
    public static boolean isXML(String text) {
        if (text != null) {
            if(text.length()==0)
                return false;

            // Check for XML declaration
            if(text.startsWith("<?xml"))
                return true;

            // Look for properly matched XML tokens
            if(text.charAt(0)=='<') {
                // The tag name runs up to the first space anywhere in the text. "<note
                // id=1>x</note>" gives "note" and matches. "<a>hi there</a>" gives "a>hi" and does
                // not match, and text with no space at all fails.
                int wordBreak = text.indexOf(' ');
                if(wordBreak>0) {
                    String tag = text.substring(1, wordBreak);
                    if(!tag.toLowerCase().equals("html")) {
                        if(text.indexOf("</" + tag+">")>0)
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Check to see if the given string is a PDF document
     * @param text
     * @return true if the given string is an PDF document
     */
    public static boolean isPDF(String text) {
        // The marker prefix must be all uppercase or all lowercase. "%%EOF" must appear somewhere
        // after the first character.
        if (text != null && (text.startsWith("%PDF-") || text.startsWith("%pdf-")) &&
                (text.lastIndexOf("%%EOF")>0 || text.lastIndexOf("%%eof")>0)) {
             return true;
        }
        return false;
    }

    /**
     * Clear the contents of the system clipboard and return the original.
     * @return Transferable
     */
    public static Transferable clearSystemClipboard() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The previous contents are returned to the caller and may be null.
        Transferable oldTransferable = cb.getContents(null);
        // Install an empty Transferable that supports no flavors
        if (noClipboardTransferable == null) {
            noClipboardTransferable = new Transferable() {
                public Object getTransferData(DataFlavor flavor)
                    throws UnsupportedFlavorException {
                    throw new UnsupportedFlavorException(flavor);
                }
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[0];
                }
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return false;
                }
            };
        }
        // The clipboard owner is null, so no lostOwnership notice is sent when something else
        // replaces this content.
        cb.setContents(noClipboardTransferable, null);
        return oldTransferable;
    }

    /**
     * Wrap text in HTML tags if it doesn't already have a pair.
     * @param text
     * @return String representing HTML
     */
    public static String toHTML(String text) {
        // Text that already has an HTML pair is returned unchanged. Otherwise each '\n' becomes
        // <br>; '\r', '<' and '&' pass through. For example, "a\nb" becomes "<html>a<br>b</html>".
        if (DnDUtil.isHTML(text))
            return text;

        StringBuffer sb = new StringBuffer();
        sb.append("<html>");

        int i=0;
        int newLine = -1;

        while(true) {
            newLine = text.indexOf('\n', i);

            if(newLine < 0) {
                sb.append(text.substring(i));
                break;
            }

            sb.append(text.substring(i, newLine));
            sb.append("<br>");
            i = newLine + 1;
        }

        sb.append("</html>");
        return sb.toString();
    }

    static public void moveMouse(int fromX, int fromY, final int toX, final int toY) {
        try {
            final Robot robot = new Robot();
            // The first move happens at once. The return move is queued on the event thread, so
            // events pending from the first move are handled before it. If a Robot cannot be
            // created, nothing moves.
            robot.mouseMove(fromX, fromY);

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    robot.mouseMove(toX, toY);
                }
            });
        } catch(AWTException ex) {
        }
    }


    /**
     * On Linux, move the mouse to 0,0 and then back to the drop location.
     * @param dse
     */
    public static void setCursorForDragSourceEvent(DragSourceDropEvent dse) {
        String osName = System.getProperty("os.name");
        // Only on Linux, matched ignoring case. The pointer goes to the screen origin and then
        // back to the drop point.
        if(osName.toLowerCase().startsWith("linux")) {
            Point point = dse.getLocation();
            moveMouse(0, 0, point.x, point.y);
        }
    }

    /**
    * Avoid the "drop not allowed" cursor provided by default.
    * Providing proper prompting for some modes.
    * @param dsde
    */
    public static void setCursorForDragSourceEvent(DragSourceDragEvent dsde) {
        // Establish a NoDrop cursor as a fall back.
        Cursor cursor = DragSource.DefaultCopyNoDrop;
        DragSourceContext dragSourceContext = dsde.getDragSourceContext();

        // Compute our feasible actions.
        int supportedActions = dsde.getTargetActions() & dragSourceContext.getSourceActions();

        // Compute the user's potential act
        int action = supportedActions & dsde.getUserAction();
        // When the user's choice is not supported, move is preferred over copy, and copy over
        // link.
        if (action == DnDConstants.ACTION_NONE) {
            if ((supportedActions & DnDConstants.ACTION_MOVE) != 0) {
              action = DnDConstants.ACTION_MOVE;
            } else if ((supportedActions & DnDConstants.ACTION_COPY) != 0) {
              action = DnDConstants.ACTION_COPY;
            } else if ((supportedActions & DnDConstants.ACTION_LINK) != 0) {
              action = DnDConstants.ACTION_LINK;
            }
        }

        if (action != DnDConstants.ACTION_NONE) {
            // A multi-bit action, for example copy plus move, matches none of these tests and
            // keeps the copy no-drop cursor.
            if(action==DnDConstants.ACTION_COPY)
                cursor = DragSource.DefaultCopyDrop;
            else if(action==DnDConstants.ACTION_MOVE)
                cursor = DragSource.DefaultMoveDrop;
            else if(action==DnDConstants.ACTION_LINK)
                cursor = DragSource.DefaultLinkDrop;
        } else {
            // No action is shared at all, so the no-drop cursor follows the user's own gesture.
            int userAction = dsde.getUserAction();
            if(userAction==DnDConstants.ACTION_COPY)
                cursor = DragSource.DefaultCopyNoDrop;
            else if(userAction==DnDConstants.ACTION_MOVE)
                cursor = DragSource.DefaultMoveNoDrop;
            else if(userAction==DnDConstants.ACTION_LINK)
                cursor = DragSource.DefaultLinkNoDrop;
        }

        dragSourceContext.setCursor(cursor);
    }
}
