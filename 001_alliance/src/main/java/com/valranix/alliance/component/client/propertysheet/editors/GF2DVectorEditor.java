/*
 * Edits a GF2DVector by wrapping it in a GF2DVectorBean and showing that bean in a property table
 * as the custom editor. The optional workspace supplies the type manager for the table. Edits to
 * the bean's points make this editor fire a change event, and getValue hands back a plain
 * GF2DVector built from the bean. Text editing is not supported.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.BeanPropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.JPropertyTable;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.WorkspacePropertyEditor;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DVector;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;

import javax.swing.JScrollPane;

/** This property editor allows editing of GF2DVector properties. */
public class GF2DVectorEditor extends PropertyEditorSupport
                                    implements WorkspacePropertyEditor
{
   /**
    * Set at most once. When null, the property table is built without a type manager.
    */
   private Workspace workspace = null;
   private Object    propObject = null;
   /**
    * The bean being edited. It is replaced on each accepted setValue.
    */
   private GF2DVectorBean vector = null;

   public void setWorkspace (Workspace workspace)
   {
      // A second call throws, even when it passes the same workspace.
      if (this.workspace != null)  throw new IllegalArgumentException ("Workspace already set.");
      this.workspace = workspace;
   }

   public void setPropertyObject (Object propObject)
   {
      // A second call throws, just as with the workspace.
      if (this.propObject != null) throw new IllegalArgumentException ("Property object already set.");
      this.propObject = propObject;
   }

   public void setValue (Object obj)
   {
      // A non-null value of another type is ignored silently and the previous bean is kept. A null
      // value is passed to the bean constructor.
      if (obj != null && !(obj instanceof GF2DVector)) return;
      // PropertyEditorSupport's own setValue is not called, so no event fires here and its stored
      // value is not used.
      vector = new GF2DVectorBean((GF2DVector) obj);
    }

   public void setAsText (String s) throws IllegalArgumentException
   {
      // There is no text form, so every string is rejected.
      throw new IllegalArgumentException(s);
   }

   public String getJavaInitializationString ()
   {
      return "new com.objectshare.gf.base.geometry.GF2DVector(0,0,0,0)";
   }

   public Object getValue ()
   {
      // Returns a new GF2DVector built from the bean, so callers receive the plain type rather
      // than the bean.
      return new GF2DVector(vector);
   }

   public String getAsText ()
   {
      // Appending the bean uses its toString, or "null" if no value has been set.
      return (new StringBuilder ()).append (vector).toString ();
   }

   public String[] getTags ()
   {
      return null;
   }

   /**
    * Built on the first getCustomEditor call and reused afterwards.
    */
   private JScrollPane jScrollPane1;
   public Component getCustomEditor ()
   {
      // The table is built once, so it stays bound to the bean present at that first call, even if
      // setValue later replaces vector.
      if (jScrollPane1 == null) {
         try {
            JPropertyTable jTable1 = new JPropertyTable ();
            // The pane is assigned before the remote type-manager call. After a RemoteException,
            // this pane is returned and never rebuilt.
            jScrollPane1 = new JScrollPane ();
            jScrollPane1.getViewport().add (jTable1, null);

            // Create the property sheet object
            TypeManager tm = workspace == null ? null : workspace.getTypeManager ();
            PropertySheetObject propertySheetObject = new BeanPropertySheetObject (vector, tm);
            // The table edits the bean in place, and each edit reaches the bean's listeners,
            // including the one added below.
            PropertySheet.setPropertyTable (jTable1, propertySheetObject, vector);
            // A change of p1 or p2 in the table is a change of this editor's value
            vector.addPropertyChangeListener (new PropertyChangeListener ()
            {
               public void propertyChange (PropertyChangeEvent evt)
               {
                  firePropertyChange ();
               }
            });
         } catch (RemoteException ex) {
            // The error is reported and the pane is still returned.
            MessageHandler.error (ex);
         }
      }
      return jScrollPane1;
   }

   public boolean supportsCustomEditor ()
   {
      return true;
   }
}
