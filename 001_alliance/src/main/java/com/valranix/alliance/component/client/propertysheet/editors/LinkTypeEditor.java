/*
 * Edits the type name string of a link or annotation adapter. It first finds the class that
 * governs the adapter's type: the referenced object itself when it is an annotation or a link,
 * otherwise the first annotation from it or the first link-source target that is an annotation or
 * a link. It caches that class name and whether it is an annotation or a link class. The custom
 * editor is a combo box listing the sorted types registered for that class, below a "<new type>"
 * entry that prompts for a new name. setWorkspace must come before setPropertyObject, and both are
 * needed before getCustomEditor.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.propertysheet.WorkspacePropertyEditor;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/*
 * Property editor for link and annotation adapter object types.
 */
public class LinkTypeEditor extends PropertyEditorSupport implements WorkspacePropertyEditor {

    /**
     * Kept as the first combo entry. Selecting it opens a name dialog instead of storing the text
     * as a type.
     */
    protected static final String NEW_TYPE = "<new type>";

    Object propObject; // ComponentAdapterImpl

    private LinkManager linkManager = null;

    /**
     * These two flags are set only by getLinkClassName. At most one becomes true; both stay false
     * when no governing class is found.
     */
    private boolean isAnnotationType = false;
    private boolean isLinkType = false;
    /**
     * Cached only once a class is found. A null result makes each later call repeat the remote
     * lookups.
     */
    private String linkClassName = null;
    /**
     * The new-type dialog opens only while this is non-null. It is cleared at the start of
     * getCustomEditor and assigned once the anonymous combo has been constructed.
     */
    private JComboBox combo = null;

    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Lookup order: the referenced object as an annotation, then as a link; then the first
     * annotation from it; then the first link-source target that is an annotation or a link. A
     * RemoteException is turned into an IllegalArgumentException.
     */
    protected String getLinkClassName() {
        if (linkClassName != null) return linkClassName;
        ComponentAdapterImpl ca = ((ComponentAdapterImpl) propObject);
        try {
            OID refOID = ca.getObjectReferenceOID();
            if (linkManager.isAnnotation(refOID)) {
                this.linkClassName = refOID.getResolvedObjectClassName();
                isAnnotationType = true;
            } else if (linkManager.isLink(refOID)) {
                this.linkClassName = refOID.getResolvedObjectClassName();
                isLinkType = true;
            } else {
                Set annotations = linkManager.getAnnotationsFrom(refOID);
                if (annotations.isEmpty()) {
                    Set linkTargets = linkManager.getLinkSourceTargets(refOID);
                    // Which target wins depends on the set's iteration order. Targets that are
                    // neither an annotation nor a link are skipped.
                    for (Iterator i = linkTargets.iterator(); i.hasNext();) {
                        OID linkTargetRefOID = (OID) i.next();
                        if (linkManager.isAnnotation(linkTargetRefOID)) {
                            this.linkClassName = linkTargetRefOID.getResolvedObjectClassName();
                            isAnnotationType = true;
                            break;
                        } else if (linkManager.isLink(linkTargetRefOID)) {
                            this.linkClassName = linkTargetRefOID.getResolvedObjectClassName();
                            isLinkType = true;
                            break;
                        }
                    }
                } else {
                    // When annotations exist, link-source targets are not examined.
                    this.linkClassName = ((OID) annotations.iterator().next()).getResolvedObjectClassName();
                    isAnnotationType = true;
                }
            }
        } catch (RemoteException ex) {
            throw new IllegalArgumentException("Error accessing property object attributes.");
        }
        return linkClassName;
    }

    /**
     * Builds a new combo on every call. When no governing class is found, it returns a read-only
     * label holding the current text instead.
     */
    public Component getCustomEditor() {
        combo = null;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        Collection linkTypes = Collections.EMPTY_SET;
        try {
            String linkClassName = getLinkClassName();
            if (linkClassName == null) {
                return new JLabel(this.getAsText()); 
            }
            if (isLinkType) {
                linkTypes = linkManager.getLinkTypesForLinkClassName(linkClassName);
            } else if (isAnnotationType) {
                linkTypes = linkManager.getAnnotationTypesForAnnotationClassName(linkClassName);
            }
            // No link types is not valid -- put in a default type.
            if (linkTypes.isEmpty()) linkTypes = Collections.singleton(getAsText());

            // The TreeSet sorts the types and drops duplicates before the new-type entry is put in
            // front. For example, {"b", "a", "b"} becomes "<new type>", "a", "b".
            ArrayList list = new ArrayList(new TreeSet(linkTypes));
            list.add(0, NEW_TYPE);
            linkTypes = (Collection) list;
            for (Iterator itr = linkTypes.iterator(); itr.hasNext();) {
                String item = (String) itr.next();
                model.addElement(item);
            }
        } catch (RemoteException e) {
            // When a remote call fails here, the model may stay empty. The combo is then returned
            // with no items and no selection.
            MessageHandler.error(e);
        }
        // Must make sure initial selection is in combo when component is created.
        if (model.getSize() > 0) {
            // DefaultComboBoxModel accepts a selection even when the current text is not among its
            // items.
            model.setSelectedItem(this.getAsText());
        }
        combo = new JComboBox() {
            // While the modal dialog is open, focus-lost events are held in savedFocusLostEvent
            // and replayed once the dialog closes, on both cancel and success.
            boolean inNewTypeDialog = false;
            FocusEvent savedFocusLostEvent = null;

            protected void processFocusEvent(FocusEvent e) {
                if (e.getID() == FocusEvent.FOCUS_LOST && inNewTypeDialog) {
                    savedFocusLostEvent = e;
                } else {
                    super.processFocusEvent(e);
                }
            }

            // Ordinary items are stored through setAsText before the combo shows them. Choosing
            // "<new type>" does nothing when the class is neither a link nor an annotation class.
            public void setSelectedItem(Object anObject) {
                if (combo != null && NEW_TYPE.equals(anObject)) {
                    String originalMessage;
                    String title;
                    if (isLinkType) {
                        originalMessage = "Enter a new link type name.";
                        title = "Define new link type";
                    } else if (!isAnnotationType) {
                        return;
                    } else {
                        originalMessage = "Enter a new annotation type.";
                        title = "Define new annotation type";
                    }
                    String message = originalMessage;
                    String initialValue = "";
                    String s;
                    inNewTypeDialog = true;
                    // The loop repeats until a name is accepted or the dialog is cancelled. Blank
                    // input asks again with the first message. An existing type, or a failed
                    // remote check, asks again with the entered text kept in the field.
                    while (true) {
                        s = (String) JOptionPane.showInputDialog(combo, message, title,
                                JOptionPane.QUESTION_MESSAGE, null, null, initialValue);
                        if (s == null) {
                            // cancelled
                            inNewTypeDialog = false;
                            if (savedFocusLostEvent != null) {
                                processFocusEvent(savedFocusLostEvent);
                                savedFocusLostEvent = null;
                            }
                            return;
                        }
                        s = s.trim();
                        if (s.length() == 0) {
                            message = originalMessage;
                            initialValue = "";
                            continue;
                        }
                        try {
                            // Both link and annotation names are checked with isLinkType.
                            if (linkManager.isLinkType(s)) {
                                message = "Type is already defined.  Please try again.";
                                initialValue = s;
                                continue;
                            }
                            break;
                        } catch (RemoteException ex) {
                            message = "Error contacting workspace server.  Please try again.";
                            initialValue = s;
                        }
                    }
                    // The new name is appended at the end of the list, not at its sorted position.
                    // super.setSelectedItem shows it without going back through this override.
                    addItem(s);
                    super.setSelectedItem(s);
                    setAsText(s);
                    inNewTypeDialog = false;
                    if (savedFocusLostEvent != null) {
                        processFocusEvent(savedFocusLostEvent);
                        savedFocusLostEvent = null;
                    }
                    return;
                } else {
                    setAsText((String) anObject);
                    super.setSelectedItem(anObject);
                    return;
                }
            }
        };
        combo.setModel(model);
        return combo;
    }

    /**
     * The guard tests linkManager, so when getLinkManager fails the error is reported and another
     * call is still allowed.
     */
    public void setWorkspace(Workspace workspace) {
        if (linkManager != null) throw new IllegalArgumentException("Workspace already set.");
        try {
            this.linkManager = workspace.getLinkManager();
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * It throws unless setWorkspace has already supplied a link manager, so the call order is
     * fixed.
     */
    public void setPropertyObject(Object propObject) {
        if (this.propObject != null) throw new IllegalStateException("Property object already set.");
        if (propObject == null) throw new IllegalArgumentException("Property object cannot be null.");
        if (!(propObject instanceof ComponentAdapterImpl))
            throw new IllegalArgumentException("Property object must be a ComponentAdapterImpl.");
        if (linkManager == null) throw new IllegalStateException("Cannot access workspace for property object.");
        this.propObject = propObject;
    }

    public String getJavaInitializationString() {
        Object currentValue = getValue();
        if (currentValue != null) {
            // Backslashes are doubled before quotes are escaped, so the backslash added in front
            // of a quote is not doubled again. For example, a"b\c becomes "a\"b\\c".
            return "\"" + ((String) currentValue).replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"") + "\"";
        }
        return "UNKNOWN";
    }

    /**
     * "UNKNOWN" also becomes the single default type in getCustomEditor when no types are
     * registered.
     */
    public String getAsText() {
        Object currentValue = getValue();
        if (currentValue != null) {
            return (String) currentValue;
        }
        return "UNKNOWN";
    }

    /**
     * Any string is stored, including one that is not in the type list.
     * PropertyEditorSupport.setValue then notifies listeners.
     */
    public void setAsText(String s) {
        setValue(s);
    }
}
