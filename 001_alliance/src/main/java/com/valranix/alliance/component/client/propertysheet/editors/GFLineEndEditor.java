/*
 * Edits a GFGOLineEnd by wrapping it in GFLineEndProperties and showing that wrapper in a property
 * table as the custom editor. setValue keeps a copyForLine result as the value and subscribes to
 * the wrapper. Each change in the table then replaces the value with the wrapper's line end and
 * fires an event. Text editing is not supported, and the workspace and property object can each be
 * set only once.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.BeanPropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.GFLineEndProperties;
import com.valranix.alliance.component.client.propertysheet.JPropertyTable;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.WorkspacePropertyEditor;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.go.lineend.GFGOLineEnd;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;

import javax.swing.JScrollPane;

/** This property editor allows editing of GFGO line end properties.
  * The edited value is a copy of the line end that was set.
  */
public class GFLineEndEditor extends PropertyEditorSupport
                                    implements WorkspacePropertyEditor
{
   private Workspace workspace = null;
   private Object    propObject = null;
   /**
    * The value returned by getValue. It is reset by setValue and replaced whenever lineEndProps
    * reports a change.
    */
   private GFGOLineEnd lineEnd = null;

   /**
    * The bean-style wrapper that the property table edits. setValue creates a new one each time.
    */
   private GFLineEndProperties lineEndProps;

   // Property editors need a no-argument constructor
   public GFLineEndEditor()
   {
   }

   public void setWorkspace (Workspace workspace)
   {
      // A second call throws, even with the same workspace.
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
      // A non-null value of another type is ignored silently, keeping the previous wrapper and
      // value.
      if (obj != null && !(obj instanceof GFGOLineEnd)) return;
      // A null value is passed to the wrapper as well.
      lineEndProps = new GFLineEndProperties ((GFGOLineEnd) obj);
      lineEndProps.addPropertyChangeListener (new PropertyChangeListener () {
         public void propertyChange (PropertyChangeEvent evt) {
            // On each change the value becomes the wrapper's current line end, and listeners are
            // told with a no-argument event.
            lineEnd = lineEndProps.getLineEnd();
            firePropertyChange();
         }
      });
      // Cleared first, so a null value leaves getValue returning null.
      lineEnd = null;
      // copyForLine's result is kept as the value, rather than the object passed in.
      if (obj != null) lineEnd = (GFGOLineEnd) ((GFGOLineEnd) obj).copyForLine();
   }

   public void setAsText (String s) throws IllegalArgumentException
   {
      // There is no text form, so every string is rejected.
      throw new IllegalArgumentException(s);
   }

   public String getJavaInitializationString ()
   {
      // A fixed expression that does not depend on the current line end.
      return "com.objectshare.gf.go.lineend.GFGOLineEnd.newSquare (10f, Color.black, Color.white)";
   }

   public Object getValue ()
   {
      // Reflects table edits only once lineEndProps has fired its change event.
      return lineEnd;
   }

   public String getAsText ()
   {
      // Uses the line end's toString, or "null" when there is no value.
      return (new StringBuilder ()).append (lineEnd).toString ();
   }

   public String[] getTags ()
   {
      return null;
   }

   private JScrollPane jScrollPane1;
   public Component getCustomEditor ()
   {
      // Built once, so the table stays bound to the wrapper present at the first call, even after
      // later setValue calls.
      if (jScrollPane1 == null) {
         try {
            JPropertyTable jTable1 = new JPropertyTable ();
            // Assigned before the remote type-manager call. After a RemoteException this pane is
            // returned and never rebuilt.
            jScrollPane1 = new JScrollPane ();
            jScrollPane1.getViewport().add (jTable1, null);

            // Create the property sheet object
            TypeManager tm = workspace == null ? null : workspace.getTypeManager ();
            PropertySheetObject propertySheetObject = new BeanPropertySheetObject (lineEndProps, tm);
            PropertySheet.setPropertyTable (jTable1, propertySheetObject, lineEndProps);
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
