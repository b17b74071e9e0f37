/*
 * Connects a label-like component to AWT drag and drop, both as a drop target and as a drag
 * source. On a drop, the listener scans the offered flavors and gathers text, an icon, a URL, a
 * PICT stream or a single clipboard object. It then reduces these to at most one text and one icon
 * and passes them to setText and setIcon, asking the user to choose when it has both. As a drag
 * source, dragGestureRecognized wraps the current text and icon in a LabelTransferable and starts
 * a copy drag, showing the icon as the drag image where the platform allows it. dragEnter and
 * dragOver reject drags whose flavors fail isDndFlavorSupported, and the source-side callbacks
 * hand cursor handling to DnDUtil.
 */
package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.component.accessor.PropertyAccessor;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceImageUtil;
import com.valranix.alliance.util.MIMETypeLookup;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Drag 'n Drop listener for a label-like component carrying text and an icon.
 */
public class LabelDnDListener implements DropTargetListener, DragSourceListener, DragGestureListener {

    /**
     * Field acceptableDndActions
     */
    protected final static int acceptableDndActions = DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE | DnDConstants.ACTION_LINK;


    /**
     * Field plainTextFlavor.
     */
    private DataFlavor plainTextFlavor = new DataFlavor("text/plain; charset=unicode; class=java.io.InputStream", "Plain Text");

    /**
     * An inner class implementing Transferable from which data can be retrieved during Drag 'n Drop operations.
     */
    protected static class LabelTransferable implements Transferable {
        /**
         * Field serialVersionUID.  The serial version UID for this implementation.
         */
        static final long serialVersionUID = 5710621769723053125L;

        /**
         * The data flavors supported by this <code>{@link Transferable}</code> object.
         */
        private DataFlavor[] dataFlavors = null;

        /**
         * The text encapsulated.
         */
        private String text = null;

        /**
         * The icon encapsulated.
         */
        private Icon icon = null;

        /**
         * Constructor for the <code>{@link LabelTransferable}</code> object.
         * 
         * @param text The text to encapsulate
         * @param image The image to encapsulate
         */
        public LabelTransferable(String text, Image image) {
            // The text is stored as given and may be null, in which case stringFlavor is not
            // advertised by getTransferDataFlavors.
            this.text = text;
            // A non-null image is wrapped in an ImageIcon so that imageFlavor can be offered; a
            // null image leaves the icon null and makes the transferable text-only.
            this.icon = (image == null) ? null : new ImageIcon(image);
        }

        /**
         * Constructor for the <code>{@link LabelTransferable}</code> object.
         * 
         * @param text The text to encapsulate
         * @param icon The icon to encapsulate
         */
        public LabelTransferable(String text, Icon icon) {
            // The icon is kept exactly as passed. Only an ImageIcon enables imageFlavor; any other
            // Icon implementation is carried along but never offered as an image.
            this.text = text;
            this.icon = icon;
        }

        /* (non-Javadoc)
         * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
         */
        public DataFlavor[] getTransferDataFlavors() {
            // The flavor array is built once and cached. text and icon are private and are set
            // only by the constructors, so the cached array matches them for the object's
            // lifetime. For example, an ImageIcon with null text yields {imageFlavor}, and null
            // text with a non-ImageIcon icon yields an empty array.
            if (dataFlavors == null) {
                if ((icon instanceof ImageIcon)) {
                    if (text != null) {
                        dataFlavors = new DataFlavor[] {
                            DataFlavor.imageFlavor, DataFlavor.stringFlavor        
                        };
                    } else {
                        dataFlavors = new DataFlavor[] {
                            DataFlavor.imageFlavor
                        };
                    }
                } else if (text != null) {
                    dataFlavors = new DataFlavor[] {
                        DataFlavor.stringFlavor
                    };
                } else {
                    dataFlavors = new DataFlavor[0];
                }
            }
            return dataFlavors;
        }

        /* (non-Javadoc)
         * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Does a linear equals search over the cached flavors. A null argument returns false
            // instead of being compared.
            boolean rtVal = false;
            DataFlavor[] supportedFlavors = getTransferDataFlavors();
            if (flavor != null) {
                for (int i = 0; i < supportedFlavors.length; i++) {
                    if (supportedFlavors[i].equals(flavor)) {
                        rtVal = true;
                        break;
                    }
                }
            }
            return rtVal;
        }

        /* (non-Javadoc)
         * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            // Chooses by flavor equality and icon type directly rather than by consulting the
            // cached array. The image is unwrapped from the ImageIcon, and any flavor other than
            // image or string raises UnsupportedFlavorException.
            if (flavor.equals(DataFlavor.imageFlavor) && (icon instanceof ImageIcon)) {
                return (((ImageIcon) icon).getImage());
            } else if (flavor.equals(DataFlavor.stringFlavor)) {
                return (text);
            } else {
                // unsupported
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }

    /**
     * Set the component's text.
     *
     * @param text The text to set
     */
    public void setText(String text) {
    }

    /**
     * Set the component's icon.
     *
     * @param icon The icon to set
     */
    public void setIcon(Icon icon) {       
    }
    
    /**
     * dragGestureRecognized reads the label's current text through this getter and its current
     * icon through getIcon.
     */
    public String getText() {
        throw new UnsupportedOperationException();
    }
    
    public Icon getIcon() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * drop uses the frame returned here as the parent and coordinate space for the prompt shown
     * when both text and an icon arrive.
     */
    public Frame getFrame() {
        return null;
    }

    /**
     * Answer true if one of the supplied data flavors is supported during Drag 'n Drop operations.
     * 
     * @param flavors
     * @return <code>true</code> if supported; <code>false</code> otherwise
     */
    private boolean isDndFlavorSupported(DataFlavor[] flavors) {
        // Returns true on the first offered flavor that passes the single-flavor test. An empty
        // array yields false, so a drag that offers nothing is rejected.
        boolean rtVal = false;
        for (DataFlavor flavor : flavors) {
            if (isDndFlavorSupported(flavor)) {
                rtVal = true;
                break;
            }
        }
        return rtVal;
    }

    /**
     * Answer true if this <code>{@link DataFlavor}</code> is supported for Drag 'n Drop operations.
     * 
     * @param aFlavor
     * @return <code>true</code> if supported; <code>false</code> otherwise
     */
    private boolean isDndFlavorSupported(DataFlavor aFlavor) {
        // Matching uses only the MIME primary type and subtype, so parameters and representation
        // classes are ignored; for example, any text/plain flavor passes whatever its charset or
        // class. application/x-moz-nativeimage is not listed, so a drag offering only that flavor
        // is rejected here even though drop would accept it.
        return aFlavor.isMimeTypeEqual(DataFlavor.imageFlavor)
                || aFlavor.isMimeTypeEqual("image/x-pict")
                || aFlavor.isMimeTypeEqual(AllianceTransferable.allianceClipboardListFlavor)
                || aFlavor.isMimeTypeEqual("text/uri-list")
                || aFlavor.isMimeTypeEqual("application/x-java-url")
                || aFlavor.isMimeTypeEqual(DataFlavor.javaFileListFlavor)
                || aFlavor.isMimeTypeEqual(DataFlavor.stringFlavor)
                || aFlavor.isMimeTypeEqual("text/plain")
                || aFlavor.isMimeTypeEqual("application/x-java-text-encoding");
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent event) {
        // Nothing is accepted explicitly on success, which leaves the drag under the platform's
        // default handling.
        if (!isDndFlavorSupported(event.getCurrentDataFlavors())) {
            event.rejectDrag();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragOver(DropTargetDragEvent event) {
        // The same test runs on each drag movement, so a drag whose flavors are unsupported stays
        // rejected while it moves over the component.
        if (!isDndFlavorSupported(event.getCurrentDataFlavors())) {
            event.rejectDrag();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
     */
    public void dropActionChanged(DropTargetDragEvent event) {
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     */
    public void dragExit(DropTargetEvent event) {
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     */
    @SuppressWarnings("unchecked")
    public void drop(DropTargetDropEvent event) {
        // The flavors are first passed through DnDUtil.getUniqueDataFlavors, and the loop below
        // walks them in that order, so earlier flavors win wherever a branch fills a value only
        // when it is still null.
        DataFlavor[] flavors = DnDUtil.getUniqueDataFlavors(event.getCurrentDataFlavors());
        // These two flags record whether acceptDrop and dropComplete have run, so the code after
        // the try block can reject or finish the drop exactly once, even when an exception stops
        // the scan partway.
        boolean dropAccepted = false;
        boolean dropCompleted = false;

        try {
            ClipboardObject clipboardObject = null;
            URL aURL = null;
            String text = null;
            Icon icon = null;
            // -1 means no PICT flavor was seen. The index is remembered so the PICT stream is read
            // only at the end, and only when no other source produced an icon.
            int pictFlavorIndex = -1;
            for (int i = 0; i < flavors.length; i++) {
                if (icon == null && flavors[i].isMimeTypeEqual(DataFlavor.imageFlavor)) { // Standard JAVA image flavor
                    if (!dropAccepted) {
                        // Each branch accepts the drop before calling getTransferData, because a
                        // DropTargetDropEvent's data is read only after acceptance. The flag
                        // ensures acceptDrop is called at most once even when several flavors
                        // match.
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                    Image image = (Image) event.getTransferable().getTransferData(flavors[i]);
                    
                    // Some Transferables may return the image flavor as instances of non-JDK
                    // implementations of Image, a la apple.awt.CImage. Such images are
                    // converted to a BufferedImage first.
                    if (image.getClass().getName().equals("apple.awt.CImage")) {
                        // Detects the class by its name string, so the converting call runs only
                        // for that exact class.
                        image = AllianceImageUtil.toBufferedImage(image);
                    }
                    icon = new ImageIcon(image);
                } else if (flavors[i].isMimeTypeEqual("image/x-pict")) { // PICT
                    if (!dropAccepted) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                    pictFlavorIndex = i;
                } else if (flavors[i].isMimeTypeEqual("application/x-moz-nativeimage")) {
                    // This flavor is accepted without reading any data from it. Its only effect is
                    // that the drop counts as accepted.
                    if (!dropAccepted) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                } else if (flavors[i].isMimeTypeEqual(AllianceTransferable.allianceClipboardListFlavor)) {
                    if (!dropAccepted) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                    
                    // The raw List is cast unchecked. Only a list with exactly one element sets
                    // clipboardObject; an empty list or a list of several items leaves it null.
                    List<ClipboardObject> clipboardList = (List) event.getTransferable().getTransferData(flavors[i]);
                    if (clipboardList.size() == 1) {
                        // We will only handle one element dragged at a time
                        clipboardObject = clipboardList.get(0);
                    }
                } else if (aURL == null && flavors[i].isMimeTypeEqual("text/uri-list")) {
                    // Load URL but ignore comments and only load first URL
                    if (!dropAccepted) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                    // Lines starting with '#' are comments in the uri-list format. The first other
                    // line is parsed as the URL, and a malformed line throws, which sends the
                    // whole drop to the catch block.
                    Reader reader = flavors[i].getReaderForText(event.getTransferable());
                    BufferedReader breader = new BufferedReader(reader);
                    String line;
                    try {
                    while ((line = breader.readLine()) != null) {
                        if (!line.startsWith("#")) {
                            if (aURL != null) {
                                aURL = null;
                                break;
                            }
                            aURL = new URL(line);
                            break;
                        }
                    }
                    } finally {
                        // The reader is closed in finally, so the stream is released even when URL
                        // parsing fails.
                        breader.close();
                    }
                    continue;
                } else if (aURL == null && flavors[i].isMimeTypeEqual("application/x-java-url")) {
                    // Load the URL
                    if (!dropAccepted) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                    // The URL is only taken from this flavor while no earlier flavor has already
                    // supplied one.
                    aURL = (URL) event.getTransferable().getTransferData(flavors[i]);
                } else if (aURL == null && flavors[i].equals(DataFlavor.javaFileListFlavor)) {
                    // Load the File as a URL
                    if (!dropAccepted) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                    // Only a list of exactly one file becomes a file URL; dropping several files
                    // supplies no URL from this flavor.
                    List<File> fileList = (List<File>) event.getTransferable().getTransferData(flavors[i]);
                    if (fileList.size() == 1) {
                        File aFile = fileList.get(0);
                        aURL = aFile.toURL();
                    }
                } else if (flavors[i].equals(DataFlavor.stringFlavor) || flavors[i].isMimeTypeEqual("text/plain")
                        || flavors[i].isMimeTypeEqual("application/x-java-text-encoding")) {
                    if (!dropAccepted) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        dropAccepted = true;
                    }
                    // All the text is read. It is then treated either as a file list, which may
                    // supply a URL, or as a possible URL together with display text.
                    Reader reader = flavors[i].getReaderForText(event.getTransferable());
                    String s = AllianceIOUtil.getText(reader);
                    if (DnDUtil.isFileList(s)) {
                        List<File> fileList = DnDUtil.getFileList(s);
                        // As with the file-list flavor, only a single file is used, and only while
                        // no URL is set yet.
                        if ((aURL == null) && (fileList != null) && (fileList.size() == 1)) {
                            File aFile = fileList.get(0);
                            aURL = aFile.toURL();
                        }
                    } else {
                        // DnDUtil.getURLSpecifier tries to find a URL in the text. The URL is used
                        // only if none has been found yet, but the text is kept either way.
                        URL testURL = DnDUtil.getURLSpecifier(s);

                        if ((aURL == null) && (testURL != null)) {
                            aURL = testURL;
                        }
                        if (text == null) {
                            // Keep only the first line of the dropped text
                            int newLine = s.indexOf('\n');
                            // With no newline, the whole string is kept. For "abc\ndef", indexOf
                            // returns 3 and substring(0, 3) gives "abc".
                            if (newLine < 0) {
                                newLine = s.length();
                            }
                            text = s.substring(0, newLine);
                        }
                    }
                }
            }
            
            // If we got a clipboard object, populate properties based on resolved target properties.
            if (clipboardObject != null) {
                // The referenced object's properties are reached through its resolved
                // PropertyAccessor.
                OID refOID = clipboardObject.getObjectReferenceOID();
                PropertyAccessor accessor = refOID.getResolvedObjectPropertyAccessor();
                if (accessor.hasGetProperty("icon", Icon.class)) {
                    // The icon is assigned without a null check, so a readable icon property
                    // replaces any icon taken from an image flavor. Text, by contrast, is filled
                    // only when it is still null.
                    icon = (Icon)accessor.getPropertyByName("icon");
                }
                if (text == null && accessor.hasGetProperty("text", String.class)) {
                    String objText = (String)accessor.getPropertyByName("text");
                    // The text is truncated to its first line with the same rule used for dropped
                    // text.
                    int newLine = objText.indexOf('\n');
                    if (newLine < 0) {
                        newLine = objText.length();
                    }
                    text = objText.substring(0, newLine);
                }
            }
            
            if (aURL != null) {
                if (icon == null) {
                    // The URL serves as a fallback source. An image is loaded only when the
                    // guessed MIME type starts with "image/", for example a URL ending in .png,
                    // and the URL's external form becomes the icon description.
                    String mimeType = MIMETypeLookup.guessMIMEType(aURL);
                    if (mimeType.startsWith("image/")) {
                        // This is an image document so load the URL as an Image
                        Image image = AllianceImageUtil.createImage(aURL);
                        icon = new ImageIcon(image, aURL.toExternalForm());
                    }
                }
                if (text == null) {
                    // When no other text arrived, the URL string itself becomes the text.
                    text = aURL.toExternalForm();
                }
            }
            

            // PICT is used last, and only if no icon came from any other source. The stream is
            // converted to a JPEG file and closed in finally even if conversion fails.
            if ((icon == null) && (pictFlavorIndex >= 0)) {
                // This is a MacOS PICT drag and drop, so we will translate to a JPEG and create the icon
                InputStream is = (InputStream) event.getTransferable().getTransferData(flavors[pictFlavorIndex]);
                File outFile;
                try {
                    outFile = AllianceImageUtil.convertPictInputStreamToJpeg(is);
                } finally {
                    is.close();
                }
                // ImageIcon loads the image while it is being constructed, so the temporary file
                // can be deleted right afterward.
                icon = new ImageIcon(outFile.toURL());
                outFile.delete();
            }

            // The drop is reported as successful before any prompt appears, so the drag source
            // receives its result without waiting for the user's choice.
            event.dropComplete(true);
            dropCompleted = true;

            if ((text != null) || (icon != null)) {
                if ((text != null) && (icon != null)) {
                    // Confirm or discard the text or image
                    Frame frame = getFrame();
                    Point fpoint = null;
                    try {
                        // Converts the drop location from the target component's coordinates into
                        // the frame's coordinates to place the prompt. If that fails, the prompt
                        // is centred instead; for an 800x600 frame that gives (400, 300).
                        Component c = ((DropTarget) event.getSource()).getComponent();
                        Point point = event.getLocation();
                        fpoint = SwingUtilities.convertPoint(c, point, frame);
                    } catch (Exception ex) {
                        fpoint = new Point(frame.getWidth() / 2, frame.getHeight() / 2);
                    }
                    // Offers both choices. A null result means the user dismissed the prompt, and
                    // neither value is applied.
                    DataFlavor flavor = DnDUtil.promptForDataFlavor(new DataFlavor[]{ plainTextFlavor, DataFlavor.imageFlavor }, frame, fpoint);
                    if (flavor != null) {
                        if (flavor.equals(plainTextFlavor)) {
                            setText(text);
                        } else if (flavor.equals(DataFlavor.imageFlavor)) {
                            setIcon(icon);
                        }
                    }
                } else if (text != null) {
                    // Assign the Text
                    setText(text);
                } else if (icon != null) {
                    // Assign the Icon
                    setIcon(icon);
                }
            }
        } catch (Exception ex) {
            // Any failure, including a malformed URL or unsupported data, is reported here. The
            // flags below then settle the drop state.
            MessageHandler.error(ex);
        }
        if (!dropAccepted) {
            // This is reached when no flavor branch accepted the drop, for example when none of
            // the offered flavors matched any branch.
            event.rejectDrop();
        }
        if (!dropCompleted) {
            // A drop completed successfully above is not completed again. Any other path,
            // including an exception after acceptance, ends with dropComplete(false).
            event.dropComplete(false);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
     */
    public void dragGestureRecognized(DragGestureEvent dge) {
        // The drag takes its content from the component's current text and icon, as returned by
        // the getters.
        String text = this.getText();
        Icon icon = this.getIcon();
        Transferable labelTransferable = new LabelTransferable(text, icon);
        // A drag image is used only when the platform supports drag images and the icon is an
        // ImageIcon. The hotspot is the icon's centre, so a 32x32 icon gives the point (16, 16).
        if (DragSource.isDragImageSupported() && (icon instanceof ImageIcon)) {
            Image image = ((ImageIcon) icon).getImage();
            int iconHeight = icon.getIconHeight();
            int iconWidth = icon.getIconWidth();

            java.awt.Point point = new java.awt.Point((iconWidth / 2), (iconHeight / 2));
            // The drag starts with the copy-no-drop cursor, and this listener receives the drag
            // source events that update the cursor later.
            dge.startDrag(DragSource.DefaultCopyNoDrop, image, point, labelTransferable, this);
        } else {
            dge.startDrag(DragSource.DefaultCopyNoDrop, labelTransferable, this);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
     */
    public void dragExit(DragSourceEvent dse) {
        // Leaving any drop target restores the no-drop cursor.
        dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // Cursor selection for this and the other source events is handed to
        // DnDUtil.setCursorForDragSourceEvent.
        DnDUtil.setCursorForDragSourceEvent(dsde);
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
     */
    public void dropActionChanged(DragSourceDragEvent dsde) {
        DnDUtil.setCursorForDragSourceEvent(dsde);
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
     */
    public void dragOver(DragSourceDragEvent dsde) {
        DnDUtil.setCursorForDragSourceEvent(dsde);
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
     */
    public void dragEnter(DragSourceDragEvent dsde) {
        DnDUtil.setCursorForDragSourceEvent(dsde);
    }
}
