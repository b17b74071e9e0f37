/*
 * Keeps a serializable registry that maps pairs of type names to class names of component
 * adapters, converters, links, property editors and property renderers, plus a map from MIME
 * specifiers to model names, all tied to one workspace. Five TypeTable instances hold the
 * bindings. Add and remove methods write to them and mark the workspace modified. Lookups strip a
 * trailing "_Stub" from class names, ask a table for all, the default or the top-ranked name, and
 * may wrap that name in a ClassID. initializeTypes seeds the built-in bindings once, and
 * readObject upgrades registries saved with a lower versionID through a chain of migration steps.
 */
package com.valranix.alliance.service.type;

import com.valranix.alliance.service.beans.BeanManagerEvent;
import com.valranix.alliance.service.beans.BeanManagerListener;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.CompareMapIntegerValue;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry of type bindings: component adapters, converters, property
 * editors and renderers, links and MIME models.
 */
public class TypeManagerImpl extends WorkspaceManagerImpl implements
	TypeManager, Serializable, BeanManagerListener 
{
	
	/**
	 * Fixed stream identifier. Java serialization refuses a saved stream whose identifier differs
	 * from the class's, so this value must stay the same for older saved registries to reach
	 * readObject and be migrated at all; changing it would make every previously saved registry
	 * unreadable.
	 */
	static final long serialVersionUID = -5710696677404108192L;

        //componentTypeName, modelTypeName
        TypeTable componentAdapterTypes = new TypeTable();

        //fromTypeName, toTypeName
        TypeTable converterTypes = new TypeTable();

        //fromTypeName, toTypeName
        TypeTable linkTypes = new TypeTable ();

        //propertyTypeName, propertyName
        TypeTable editorTypes = new TypeTable(true, false);
        
        //propertyTypeName, propertyName
        TypeTable rendererTypes = new TypeTable(true, false);
        
        //MIME type specifiers to model names
        Map<String, String> mimeTypes = new HashMap<String, String>();

        /**
         * Free-form policy map that this class only stores, hands out and prints in dump.
         * setPolicies replaces the reference without copying, so getPolicies returns the caller's
         * own map and later changes to it show through. The wildcard value type means callers can
         * read entries but cannot add typed values through this field.
         */
        Map<String, ?> policies = new HashMap<String, Object>();

	/**
	 * Fallback adapter name used when no table entry matches a component/model pair. It also
	 * serves as the "already seeded" marker: initializeTypes sets it first and returns early
	 * whenever it is non-null.
	 */
	String defaultComponentAdapterTypeName;
	/**
	 * Never set by initializeTypes, so it stays null until
	 * setDefaultSystemContainerAdapterTypeName is called; dump then prints "(null)".
	 */
	String defaultContainerAdapterTypeName;
	/**
	 * Set to the generic Converter by initializeTypes. The converter ClassID lookups below do not
	 * fall back to this value; they return null when the table has no match.
	 */
	String defaultConverterTypeName;
	/**
	 * Not seeded by initializeTypes, so it stays null until its setter is called.
	 */
	String defaultMIMEModelTypeName;
	/**
	 * Set by initializeTypes. Only the getter reads it here; getBestLinkTypeName and
	 * getDefaultLinkTypeName return null rather than this value when no link binding matches.
	 */
	String defaultLinkTypeName;
	
        /**
         * Schema level of the saved bindings, written with the object. A new instance starts at
         * the current level of 19, so readObject's switch matches no case for it. The highest
         * migration case, 18, raises the value to 19, so a migrated instance saved again records
         * 19. Adding a migration means appending a case for 19 at the end of the switch and
         * raising this initial value to 20.
         */
        int versionID = 19;
	
	/**
	 * Only hands the workspace to the superclass. Tables start empty and all defaults are null
	 * until initialize or initializeTypes runs.
	 */
	public TypeManagerImpl (WorkspaceImpl workspace) throws java.rmi.RemoteException{
            super (workspace);
	}

	@Override
	public void initialize(){
			// Seeding goes through initializeTypes, which returns at once once its marker field is
			// set, so calling initialize more than once does not add duplicate bindings.
			initializeTypes();
	}
	
	//migrates bindings of older serialized versions step by step up to the current version
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		// Restores every non-transient field from the stream, including versionID and the five
		// tables. Field initializers of a Serializable class are not re-run during
		// deserialization, so a stream that carries no versionID leaves it at 0 and every
		// migration step below runs.
		in.defaultReadObject();
		// The cases have no break on purpose: execution enters at the saved version and falls
		// through every later case, applying each step in order. For a registry saved at 16, cases
		// 16, 17 and 18 run, adding the comparison editor and renderer, swapping the
		// workspace-list bindings and dropping the TOPOLOGY_STATE pair, and versionID ends at 19.
		// At 19 or above, only default matches and nothing changes.
		switch (versionID){
			// Entry point for a stream that carried no versionID, or one saved at level 0.
			case 0:
				// Each step bumps versionID as it runs, so the final value equals the number of
				// the last case passed plus one.
				versionID++;
				// Every migration step calls the same add and remove methods used at runtime, so
				// each one also marks the workspace modified and the upgraded bindings are treated
				// as unsaved changes.
				removeDefaultComponentAdapterType(
					"",
					"com.valranix.alliance.component.object.WorkflowBrowserModelImpl",
					"com.valranix.alliance.component.adapter.WorkflowBrowserAdapterImpl");				

			// Moves the three text-area bindings from the StyledDocument interface name to the
			// concrete DefaultStyledDocument name while keeping the same adapters. The removes
			// come before the adds, so the end state holds only the new keys, matching what
			// initializeTypes now registers.
			case 1:
				versionID++;
				removeDefaultComponentAdapterType(
					"", 
					"javax.swing.text.StyledDocument",
					"com.valranix.alliance.component.adapter.JScrollTextAreaAdapter");									removeDefaultComponentAdapterType(
					"com.valranix.alliance.component.client.swing.JScrollTextArea", 
					"javax.swing.text.StyledDocument",
					"com.valranix.alliance.component.adapter.JScrollTextAreaAdapter");									removeDefaultComponentAdapterType(
					"javax.swing.JTextArea", 
					"javax.swing.text.StyledDocument",
					"com.valranix.alliance.component.adapter.JTextAreaModelAdapter");									addDefaultComponentAdapterType(
					"", 
					"javax.swing.text.DefaultStyledDocument",
					"com.valranix.alliance.component.adapter.JScrollTextAreaAdapter");									addDefaultComponentAdapterType(
					"com.valranix.alliance.component.client.swing.JScrollTextArea", 
					"javax.swing.text.DefaultStyledDocument",
					"com.valranix.alliance.component.adapter.JScrollTextAreaAdapter");									addDefaultComponentAdapterType(
					"javax.swing.JTextArea", 
					"javax.swing.text.DefaultStyledDocument",
					"com.valranix.alliance.component.adapter.JTextAreaModelAdapter");
			// Rewrites the four toggle-button bindings from the dotted nested-class name to the
			// "$" form, which is what Class.getName returns for a nested class, so lookups made
			// with a real model class's name can match. The adapters stay as they were, and
			// initializeTypes registers the same "$" keys for new registries.
			case 2:
				versionID++;
				if (true){
					removeDefaultComponentAdapterType(
						"", 
						"javax.swing.JToggleButton.ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JCheckBoxModelAdapter");									removeDefaultComponentAdapterType(
						"javax.swing.JCheckBox", 
						"javax.swing.JToggleButton.ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JCheckBoxModelAdapter");									removeDefaultComponentAdapterType(
						"javax.swing.JRadioButton", 
						"javax.swing.JToggleButton.ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JRadioButtonModelAdapter");
					removeDefaultComponentAdapterType(
						"javax.swing.JToggleButton", 
						"javax.swing.JToggleButton.ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JToggleButtonModelAdapter");									addDefaultComponentAdapterType(
						"", 
						"javax.swing.JToggleButton$ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JCheckBoxModelAdapter");								addDefaultComponentAdapterType(
						"javax.swing.JCheckBox", 
						"javax.swing.JToggleButton$ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JCheckBoxModelAdapter");									addDefaultComponentAdapterType(
						"javax.swing.JRadioButton", 
						"javax.swing.JToggleButton$ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JRadioButtonModelAdapter");
					addDefaultComponentAdapterType(
						"javax.swing.JToggleButton", 
						"javax.swing.JToggleButton$ToggleButtonModel",
						"com.valranix.alliance.component.adapter.JToggleButtonModelAdapter");
				}
			// From here on most steps only add property editors or renderers. Each uses the
			// property type plus a property name, so the binding applies only to that named
			// property.
			case 3:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.String",
					"recordFormat",
					"com.valranix.alliance.component.client.propertysheet.editors.VideoRecordFormatEditor");
				addDefaultPropertyRendererType(
					"java.lang.String",
					"recordFormat",
					"com.valranix.alliance.component.client.propertysheet.renderers.VideoRecordFormatRenderer");
			// Binds the password editor and renderer to String properties named
			// connectionPassword. The same pair is used again for keypass and storepass in the
			// level-14 step.
			case 4:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.String",
					"connectionPassword",
					"com.valranix.alliance.component.client.propertysheet.editors.PasswordEditor");
				addDefaultPropertyRendererType(
					"java.lang.String",
					"connectionPassword",
					"com.valranix.alliance.component.client.propertysheet.renderers.PasswordRenderer");
			// Adds only an editor for propertyScope; no renderer is registered for it, either here
			// or in initializeTypes.
			case 5:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.String",
					"propertyScope",
					"com.valranix.alliance.component.client.propertysheet.editors.PropertyScopeEditor");
			// URLspecifier gets the URL editor. The same editor is reused for EmailAttachment in
			// the level-15 step.
			case 6:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.String",
					"URLspecifier",
					"com.valranix.alliance.component.client.propertysheet.editors.URLEditor");
			// An empty property name makes this a type-wide binding: the best-editor and
			// best-renderer lookups query every property type a second time with "" as the
			// property name. These WorkspaceList bindings under the workflow.activity package are
			// removed again in the level-17 step.
			case 7:
				versionID++;
				addDefaultPropertyEditorType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceList", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");
				addDefaultPropertyRendererType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceList", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");
			// Keys on the ServiceID type plus the property name executionWorkspaceID, so other
			// ServiceID properties are not affected.
			case 8:
				versionID++;
				addDefaultPropertyEditorType(
					"net.jini.core.lookup.ServiceID", 
					"executionWorkspaceID", 
					"com.valranix.alliance.component.client.propertysheet.editors.WorkspaceIDEditor");
				addDefaultPropertyRendererType(
					"net.jini.core.lookup.ServiceID", 
					"executionWorkspaceID", 
					"com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceIDRenderer");
			// repeatTopology is an Integer property, so it competes in the best-editor lookup with
			// the type-wide Integer editor that initializeTypes registers under "".
			case 9:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.Integer",
					"repeatTopology",
					"com.valranix.alliance.component.client.propertysheet.editors.RepeatTopologyEditor");
				addDefaultPropertyRendererType(
					"java.lang.Integer",
					"repeatTopology",
					"com.valranix.alliance.component.client.propertysheet.renderers.RepeatTopologyRenderer");
			// Type-wide editor for every java.lang.Exception property; this step adds no renderer.
			case 10:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.Exception",
					"",
					"com.valranix.alliance.component.client.propertysheet.editors.ExceptionEditor");
			// Same editor and renderer as the level-7 step, bound to the vector form of the list
			// type; the level-17 step removes these bindings too.
			case 11:
				versionID++;
				addDefaultPropertyEditorType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceListVector", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");
				addDefaultPropertyRendererType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceListVector", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");
			// This step changes no bindings. It clears the type2IsClass flag on both property
			// tables, whose second key is a property name rather than a class name per the field
			// comments. It touches the two tables directly, so unlike the other steps it does not
			// mark the workspace modified.
			case 12:
				versionID++;
				editorTypes.type2IsClass = false;
				rendererTypes.type2IsClass = false;
			// Replaces three array-specific editors with one type-wide editor for Object[]. The
			// keys use the JVM's array naming, as Class.getName reports it, so they match names
			// taken from real array classes.
			case 13:
				versionID++;
				// Added before the removals below; each call changes a different key, so the order
				// inside this step does not affect the result.
				addDefaultPropertyEditorType(
					"[Ljava.lang.Object;",
					"",
					"com.valranix.alliance.component.client.propertysheet.editors.ObjectArrayEditor");
				// Property names are passed through unchanged here, with no stub stripping, so the
				// key must match the original registration exactly, including the empty property
				// name, for the removal to take effect.
				removeDefaultPropertyEditorType(
					"[Ljava.lang.String;",
					"",
					"com.valranix.alliance.component.client.propertysheet.editors.StringArrayEditor");
				removeDefaultPropertyEditorType(
					"[Ljava.awt.Color;",
					"",
					"com.valranix.alliance.component.client.propertysheet.editors.ColorArrayEditor");
				removeDefaultPropertyEditorType(
					"[Ljavax.swing.Icon;",
					"",
					"com.valranix.alliance.component.client.propertysheet.editors.IconArrayEditor");
			// Brings keypass and storepass under the same password editor and renderer as
			// connectionPassword. Each name is a separate property-specific key, so every one
			// needs its own editor call and its own renderer call.
			case 14:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.String",
					"keypass",
					"com.valranix.alliance.component.client.propertysheet.editors.PasswordEditor");
				addDefaultPropertyRendererType(
					"java.lang.String",
					"keypass",
					"com.valranix.alliance.component.client.propertysheet.renderers.PasswordRenderer");
				addDefaultPropertyEditorType(
					"java.lang.String",
					"storepass",
					"com.valranix.alliance.component.client.propertysheet.editors.PasswordEditor");
				addDefaultPropertyRendererType(
					"java.lang.String",
					"storepass",
					"com.valranix.alliance.component.client.propertysheet.renderers.PasswordRenderer");


			// EmailAttachment reuses the URL editor registered for URLspecifier; no renderer is
			// added for it.
			case 15:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.String",
					"EmailAttachment",
					"com.valranix.alliance.component.client.propertysheet.editors.URLEditor");
			// comparison is an Integer property, so the best-editor and best-renderer lookups
			// merge this entry with any type-wide Integer entries.
			case 16:
				versionID++;
				addDefaultPropertyEditorType(
					"java.lang.Integer",
					"comparison",
					"com.valranix.alliance.component.client.propertysheet.editors.ComparisonEditor");
				addDefaultPropertyRendererType(
					"java.lang.Integer",
					"comparison",
					"com.valranix.alliance.component.client.propertysheet.renderers.ComparisonRenderer");


			// Moves the workspace-list editor and renderer from the list types under
			// workflow.activity to those under service.workspace. The removes and adds touch
			// different keys, so nothing is lost, and the end state matches what initializeTypes
			// registers.
			case 17:
				versionID++;
				// Removal must repeat the exact type, property and editor names used when the
				// binding was added; these mirror the level-7 and level-11 steps.
				removeDefaultPropertyEditorType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceList", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");
				removeDefaultPropertyRendererType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceList", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");

				removeDefaultPropertyEditorType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceListVector", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");
				removeDefaultPropertyRendererType(
					"com.valranix.alliance.component.workflow.activity.WorkspaceListVector", 
					"", 
					"com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");


				// New type-wide bindings under the service.workspace package, for the same editor
				// and renderer classes.
				addDefaultPropertyEditorType(
					"com.valranix.alliance.service.workspace.WorkspaceList",
					"",
					"com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");
				addDefaultPropertyRendererType(
					"com.valranix.alliance.service.workspace.WorkspaceList",
					"",
					"com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");

				addDefaultPropertyEditorType(
					"com.valranix.alliance.service.workspace.WorkspaceListVector",
					"",
					"com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");
				addDefaultPropertyRendererType(
					"com.valranix.alliance.service.workspace.WorkspaceListVector",
					"",
					"com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");


			// Drops the TOPOLOGY_STATE editor and renderer. initializeTypes registers no such
			// binding, so after this step old and new registries agree.
			case 18:
				versionID++;
				// Here the property name is a constant-style identifier rather than a bean
				// property name; it is matched as a plain string, like every other property key.
				removeDefaultPropertyEditorType(
					"java.lang.Integer",
					"TOPOLOGY_STATE",
					"com.valranix.alliance.component.client.propertysheet.editors.TopologyStateEditor");
				removeDefaultPropertyRendererType(
					"java.lang.Integer",
					"TOPOLOGY_STATE",
					"com.valranix.alliance.component.client.propertysheet.renderers.TopologyStateRenderer");
			// Reached by every incoming version, including the current one, and does nothing, so a
			// stream already at 19 passes through unchanged.
			default:
		};
	}
	
	/**
	 * Writes only the default field set. The tables, defaults, MIME map, policies and versionID
	 * all go into the stream, and readObject relies on that versionID to decide which migrations
	 * to run.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.defaultWriteObject();
	}
	
	/**
	 * Seeds the built-in bindings for a fresh registry. It sets defaultComponentAdapterTypeName
	 * before anything else and returns immediately on any later call where that field is non-null,
	 * so a registry that was already seeded, or that came back from a stream with the field set,
	 * never gets duplicate entries. Keep the list in step with readObject: every binding a
	 * migration adds should also appear here, or new and migrated registries will differ.
	 */
	public void initializeTypes(){
	
		//registers the built-in bindings only once
		if (defaultComponentAdapterTypeName != null)
			return;
		
                // Must stay the first assignment. This field is the guard tested above, so moving
                // it after the bulk registrations would let a failure part-way through leave the
                // guard unset and cause a repeat call to register everything again.
                setDefaultSystemComponentAdapterTypeName("com.valranix.alliance.component.adapter.ComponentAdapterImpl");

                // An empty component name is stored as its own key, separate from entries that
                // name a specific component for the same model. The annotation adapters below are
                // all registered this way.
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.annotation.ScaleAnnotationModel",
                                "com.valranix.alliance.component.adapter.ScaleAnnotationModelAdapterImpl");

                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.annotation.AccessorListenerAnnotationModel",
                                "com.valranix.alliance.component.adapter.AnnotationModelAdapter");

                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.annotation.AnnotationModelImpl",
                                "com.valranix.alliance.component.adapter.AnnotationModelAdapter");

                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.annotation.TypedAnnotationModel",
                                "com.valranix.alliance.component.adapter.TypedAnnotationModelAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.AnnotationTypeModel",
                                "com.valranix.alliance.component.adapter.AnnotationTypeModelAdapter");
                
                // Same model and adapter as the entry above, keyed additionally by a specific
                // component class, so a lookup made with that component name also finds an exact
                // entry.
                addDefaultComponentAdapterType(
                                "com.valranix.alliance.component.client.swing.AnnotationTypeComponent",
                                "com.valranix.alliance.component.object.AnnotationTypeModel",
                                "com.valranix.alliance.component.adapter.AnnotationTypeModelAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.DigitalSignatureModel",
                                "com.valranix.alliance.component.adapter.DigitalSignatureModelAdapter");

                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.SingletonOrganizerImpl",
                                "com.valranix.alliance.component.adapter.SingletonOrganizerAdapter");

                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.WorkflowInstanceSessionImpl",
                                "com.valranix.alliance.component.adapter.WorkflowInstanceSessionAdapterImpl");


                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.VideoConferenceModel",
                                "com.valranix.alliance.component.adapter.VideoConferenceAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.CanvasImpl",
                                "com.valranix.alliance.component.adapter.CanvasAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.PageImpl",
                                "com.valranix.alliance.component.adapter.PageAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.PageSectionImpl",
                                "com.valranix.alliance.component.adapter.PageSectionAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.TabbedNotebookImpl",
                                "com.valranix.alliance.component.adapter.TabbedNotebookAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.WorkflowImpl",
                                "com.valranix.alliance.component.adapter.WorkflowAdapterImpl");
                
                // One model is bound to the same adapter under three component keys: empty, JLabel
                // and a third-party viewer class.
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.DocObjectModelImpl",
                                "com.valranix.alliance.component.adapter.DocObjectModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JLabel",
                                "com.valranix.alliance.component.object.DocObjectModelImpl",
                                "com.valranix.alliance.component.adapter.DocObjectModelAdapter");

                addDefaultComponentAdapterType(
                                "com.adobe.acrobat.Viewer",
                                "com.valranix.alliance.component.object.DocObjectModelImpl",
                                "com.valranix.alliance.component.adapter.DocObjectModelAdapter");

                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.EmailModelImpl",
                                "com.valranix.alliance.component.adapter.EmailModelAdapter");

                // DefaultButtonModel gets the same adapter under the empty key and under JButton.
                addDefaultComponentAdapterType(
                                "",
                                "javax.swing.DefaultButtonModel",
                                "com.valranix.alliance.component.adapter.JButtonModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JButton",
                                "javax.swing.DefaultButtonModel",
                                "com.valranix.alliance.component.adapter.JButtonModelAdapter");
                
                // Toggle-button models use the "$" binary name, which readObject's level-2 step
                // also converts to. Check box, radio button and toggle button each share this one
                // model but get their own adapter classes.
                addDefaultComponentAdapterType(
                                "",
                                "javax.swing.JToggleButton$ToggleButtonModel",
                                "com.valranix.alliance.component.adapter.JCheckBoxModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JCheckBox",
                                "javax.swing.JToggleButton$ToggleButtonModel",
                                "com.valranix.alliance.component.adapter.JCheckBoxModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JRadioButton",
                                "javax.swing.JToggleButton$ToggleButtonModel",
                                "com.valranix.alliance.component.adapter.JRadioButtonModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JToggleButton",
                                "javax.swing.JToggleButton$ToggleButtonModel",
                                "com.valranix.alliance.component.adapter.JToggleButtonModelAdapter");
                
                // PlainDocument is shared by password and text fields; the password field gets its
                // own adapter, while the plain text field and the empty key use the text-field
                // adapter.
                addDefaultComponentAdapterType(
                                "",
                                "javax.swing.text.PlainDocument",
                                "com.valranix.alliance.component.adapter.JTextFieldModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JPasswordField",
                                "javax.swing.text.PlainDocument",
                                "com.valranix.alliance.component.adapter.JPasswordFieldModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JTextField",
                                "javax.swing.text.PlainDocument",
                                "com.valranix.alliance.component.adapter.JTextFieldModelAdapter");
                
                // DefaultStyledDocument keys match the level-1 migration. JTextArea uses a
                // different adapter from the scrolling text area for this same model.
                addDefaultComponentAdapterType(
                                "",
                                "javax.swing.text.DefaultStyledDocument",
                                "com.valranix.alliance.component.adapter.JScrollTextAreaAdapter");
                
                addDefaultComponentAdapterType(
                                "com.valranix.alliance.component.client.swing.JScrollTextArea",
                                "javax.swing.text.DefaultStyledDocument",
                                "com.valranix.alliance.component.adapter.JScrollTextAreaAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JTextArea",
                                "javax.swing.text.DefaultStyledDocument",
                                "com.valranix.alliance.component.adapter.JTextAreaModelAdapter");
                
                // The bounded-range model serves scroll bar, progress bar and slider, each with
                // its own adapter; the empty key falls back to the scroll-bar adapter.
                addDefaultComponentAdapterType(
                                "",
                                "javax.swing.DefaultBoundedRangeModel",
                                "com.valranix.alliance.component.adapter.JScrollBarBoundedRangeModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JProgressBar",
                                "javax.swing.DefaultBoundedRangeModel",
                                "com.valranix.alliance.component.adapter.JProgressBarBoundedRangeModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JScrollBar",
                                "javax.swing.DefaultBoundedRangeModel",
                                "com.valranix.alliance.component.adapter.JScrollBarBoundedRangeModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JSlider",
                                "javax.swing.DefaultBoundedRangeModel",
                                "com.valranix.alliance.component.adapter.JSliderBoundedRangeModelAdapter");
                
                // DefaultComboBoxModel also backs the list components: JList and JScrollList each
                // get a list-style adapter rather than the combo-box one.
                addDefaultComponentAdapterType(
                                "",
                                "javax.swing.DefaultComboBoxModel",
                                "com.valranix.alliance.component.adapter.JComboBoxModelAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JComboBox",
                                "javax.swing.DefaultComboBoxModel",
                                "com.valranix.alliance.component.adapter.JComboBoxModelAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JList",
                                "javax.swing.DefaultComboBoxModel",
                                "com.valranix.alliance.component.adapter.JListModelAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "com.valranix.alliance.component.client.swing.JScrollList",
                                "javax.swing.DefaultComboBoxModel",
                                "com.valranix.alliance.component.adapter.JScrollListModelAdapterImpl");


                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.DefaultLabelModel",
                                "com.valranix.alliance.component.adapter.JLabelModelAdapter");
                
                addDefaultComponentAdapterType(
                                "javax.swing.JLabel",
                                "com.valranix.alliance.component.object.DefaultLabelModel",
                                "com.valranix.alliance.component.adapter.JLabelModelAdapter");

                // Each shape model below is registered twice, under the empty key and under the
                // matching graphic-object component class, with the same adapter both times.
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.RectangleGOModel",
                                "com.valranix.alliance.component.adapter.RectangleGOAdapter");
                
                addDefaultComponentAdapterType(
                                "com.objectshare.gf.go.GFRectangleGO",
                                "com.valranix.alliance.component.object.RectangleGOModel",
                                "com.valranix.alliance.component.adapter.RectangleGOAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.RoundedRectangleGOModel",
                                "com.valranix.alliance.component.adapter.RoundedRectangleGOAdapter");
                
                addDefaultComponentAdapterType(
                                "com.objectshare.gf.go.GFRoundedRectangleGO",
                                "com.valranix.alliance.component.object.RoundedRectangleGOModel",
                                "com.valranix.alliance.component.adapter.RoundedRectangleGOAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.EllipseGOModel",
                                "com.valranix.alliance.component.adapter.EllipseGOAdapter");
                
                addDefaultComponentAdapterType(
                                "com.objectshare.gf.go.GFEllipseGO",
                                "com.valranix.alliance.component.object.EllipseGOModel",
                                "com.valranix.alliance.component.adapter.EllipseGOAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.LineGOModel",
                                "com.valranix.alliance.component.adapter.LineGOAdapter");
                
                addDefaultComponentAdapterType(
                                "com.objectshare.gf.go.GFLineGO",
                                "com.valranix.alliance.component.object.LineGOModel",
                                "com.valranix.alliance.component.adapter.LineGOAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.PolylineGOModel",
                                "com.valranix.alliance.component.adapter.PolylineGOAdapter");
                
                addDefaultComponentAdapterType(
                                "com.objectshare.gf.go.GFPolylineGO",
                                "com.valranix.alliance.component.object.PolylineGOModel",
                                "com.valranix.alliance.component.adapter.PolylineGOAdapter");
                
                // The polygon component reuses the polyline model but maps to a separate polygon
                // adapter, so the component name alone tells the two shapes apart.
                addDefaultComponentAdapterType(
                                "com.objectshare.gf.go.GFPolygonGO",
                                "com.valranix.alliance.component.object.PolylineGOModel",
                                "com.valranix.alliance.component.adapter.PolygonGOAdapter");

                // UniversalModel has a component-specific adapter for the applet viewer and, in
                // the next entry, a general one under the empty key. beanAdded registers that same
                // general adapter for bean pairs.
                addDefaultComponentAdapterType(
                                "com.valranix.alliance.component.client.applet.AllianceAppletViewer",
                                "com.valranix.alliance.component.object.UniversalModel",
                                "com.valranix.alliance.component.adapter.AllianceAppletAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.object.UniversalModel",
                                "com.valranix.alliance.component.adapter.UniversalAdapter");

                // A demo instrument model gets its own adapter. The same model is also one end of
                // the "Measures" link type registered at the end of this method.
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.demo.logic_analyzer.InstrumentModel",
                                "com.valranix.alliance.component.demo.logic_analyzer.InstrumentModelAdapter");

                
                // Link and workflow-node models are bound here as components. They are separate
                // from the link-type table, which is filled further down.
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.link.LinkImpl",
                                "com.valranix.alliance.component.adapter.LinkAdapter");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl",
                                "com.valranix.alliance.component.adapter.WorkflowNodeAdapter");
                
                // The developer notebook reuses the tabbed-notebook adapter rather than having its
                // own.
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.WorkflowDeveloperNotebookImpl",
                                "com.valranix.alliance.component.adapter.TabbedNotebookAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.WorkflowSectionImpl",
                                "com.valranix.alliance.component.adapter.WorkflowSectionAdapterImpl");
                
                addDefaultComponentAdapterType(
                                "",
                                "com.valranix.alliance.component.organizer.WorkflowPageImpl",
                                "com.valranix.alliance.component.adapter.WorkflowPageAdapterImpl");


                //SYSTEM DEFAULT CONVERTER
                setDefaultSystemConverterTypeName("com.valranix.alliance.service.type.Converter");

                // Converter keys are ordered pairs of from and to types, so int to String and
                // String to int are two separate entries, even though both point at the same
                // generic Converter class.
                addDefaultConverterType(
                                        "int",
                                        "java.lang.String",
                                        "com.valranix.alliance.service.type.Converter");

                addDefaultConverterType(
                                        "java.lang.String",
                                        "int",
                                        "com.valranix.alliance.service.type.Converter");

                // The source and target types are the same class, so this converter is found only
                // by a same-type lookup, such as from GF2DRectangle to GF2DRectangle.
                addDefaultConverterType(
                           "com.objectshare.gf.base.geometry.GF2DRectangle",
                           "com.objectshare.gf.base.geometry.GF2DRectangle",
                           "com.valranix.alliance.service.type.RectangleConverter");

                addDefaultConverterType(
                           "com.objectshare.gf.base.geometry.GF2DEllipse",
                           "com.objectshare.gf.base.geometry.GF2DEllipse",
                           "com.valranix.alliance.service.type.EllipseConverter");

                addDefaultConverterType(
                           "com.objectshare.gf.base.geometry.GF2DPolygon",
                           "com.objectshare.gf.base.geometry.GF2DPolygon",
                           "com.valranix.alliance.service.type.PolygonConverter");

                addDefaultConverterType(
                           "com.objectshare.gf.base.geometry.GF2DPoint",
                           "com.objectshare.gf.base.geometry.GF2DPoint",
                           "com.valranix.alliance.service.type.PointConverter");

                addDefaultConverterType(
                           "com.objectshare.gf.base.geometry.GF2DVector",
                           "com.objectshare.gf.base.geometry.GF2DVector",
                           "com.valranix.alliance.service.type.VectorConverter");



                //SYSTEM DEFAULT PROPERTY EDITOR
                addDefaultPropertyEditorType(
                         "java.lang.String",
                         "EmailAttachment",
                         "com.valranix.alliance.component.client.propertysheet.editors.URLEditor");

                // Property-specific editors key on the property type plus the exact property name.
                // A String property named keypass gets the password editor, while any other String
                // property does not.
                addDefaultPropertyEditorType(
                                "java.lang.String",
                                "keypass",
                                "com.valranix.alliance.component.client.propertysheet.editors.PasswordEditor");

                addDefaultPropertyEditorType(
                                "java.lang.String",
                                "storepass",
                                "com.valranix.alliance.component.client.propertysheet.editors.PasswordEditor");

                // The editor key is the JVM array name of Object[]. With an empty property name it
                // serves every Object[] property, matching the level-13 migration.
                addDefaultPropertyEditorType(
                                "[Ljava.lang.Object;",
                                "",
                                "com.valranix.alliance.component.client.propertysheet.editors.ObjectArrayEditor");

                // A float property named alignmentX gets its own editor. Other float properties
                // have no editor registered in this table.
                addDefaultPropertyEditorType(
                            "float",
                            "alignmentX",
                            "com.valranix.alliance.component.client.propertysheet.editors.AlignmentXEditor");

                addDefaultPropertyEditorType(
                            "float",
                            "alignmentY",
                            "com.valranix.alliance.component.client.propertysheet.editors.AlignmentYEditor");

                // The empty property name makes this the type-wide editor for any Border-typed
                // property. The best-editor lookup finds it through its second query, which uses
                // "".
                addDefaultPropertyEditorType(
			    "javax.swing.border.Border",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.BorderEditor");

                // Color and the UI-resource colour subtype are registered separately, pointing at
                // the same editor. Each type needs its own key, because lookups here match type
                // names only by exact string.
                addDefaultPropertyEditorType(
			    "java.awt.Color",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.ColorEditor");

                addDefaultPropertyEditorType(
			    "javax.swing.plaf.ColorUIResource",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.ColorEditor");

                addDefaultPropertyEditorType(
			    "java.awt.Dimension",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.DimensionEditor");

                addDefaultPropertyEditorType(
			    "com.objectshare.gf.base.geometry.GF2DDimension",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.GF2DDimensionEditor");

                addDefaultPropertyEditorType(
			    "java.awt.Font",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.FontEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Exception",
			    "",
			    "com.valranix.alliance.component.client.propertysheet.editors.ExceptionEditor");

                addDefaultPropertyEditorType(
			    "com.objectshare.gf.base.geometry.GF2DEllipse",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.GF2DEllipseEditor");

                addDefaultPropertyEditorType(
			    "com.objectshare.gf.base.geometry.GF2DPoint",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.GF2DPointEditor");

                addDefaultPropertyEditorType(
			    "com.objectshare.gf.base.geometry.GF2DRectangle",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.GF2DRectangleEditor");

                addDefaultPropertyEditorType(
			    "com.objectshare.gf.base.geometry.GF2DVector",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.GF2DVectorEditor");

                // Two line-end types share one editor; each is listed so that either type name
                // finds it.
                addDefaultPropertyEditorType(
			    "com.objectshare.gf.go.lineend.GFGOLineEnd",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.GFLineEndEditor");
                
                addDefaultPropertyEditorType(
			    "com.objectshare.gf.go.lineend.GFLineEnd",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.GFLineEndEditor");

                addDefaultPropertyEditorType(
			    "com.valranix.alliance.component.link.policy.LinkLabelInfo",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.LinkLabelInfoEditor");

                // Several int and String properties below, such as lineEndShape, connectorStyle
                // and the alignment and scroll-bar names, get dedicated editors keyed by property
                // name, because their underlying types are too general to bind type-wide.
                addDefaultPropertyEditorType(
			    "java.lang.String",     
			    "lineEndShape",
			    "com.valranix.alliance.component.client.propertysheet.editors.LineEndShapeEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "connectorStyle",
			    "com.valranix.alliance.component.client.propertysheet.editors.ConnectorStyleEditor");
                
                addDefaultPropertyEditorType(
			    "int",
			    "horizontalAlignment",
			    "com.valranix.alliance.component.client.propertysheet.editors.HorizontalAlignmentEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "horizontalScrollBarPolicy",
			    "com.valranix.alliance.component.client.propertysheet.editors.HorizontalScrollBarPolicyEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "horizontalTextPosition",
			    "com.valranix.alliance.component.client.propertysheet.editors.HorizontalTextPositionEditor");

                addDefaultPropertyEditorType(
			    "javax.swing.Icon",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.IconEditor");

                addDefaultPropertyEditorType(
			    "java.awt.Insets",
			    "",
			    "com.valranix.alliance.component.client.propertysheet.editors.InsetsEditor");

                addDefaultPropertyEditorType(
			    "javax.swing.plaf.InsetsUIResource",
			    "",
			    "com.valranix.alliance.component.client.propertysheet.editors.InsetsEditor");

                // The key is the JVM name of a float array, combined with the property name
                // lineDash, so only that float[] property gets the line editor.
                addDefaultPropertyEditorType(
			    "[F",     
			    "lineDash",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.LineEditor");

                addDefaultPropertyEditorType(
                            "java.lang.String",     
                            "linkInfoVisiblePolicyType", 
                            "com.valranix.alliance.component.client.propertysheet.editors.LinkInfoPolicyEditor");

                addDefaultPropertyEditorType(
                            "java.lang.String",     
                            "visiblePolicyType", 
                            "com.valranix.alliance.component.client.propertysheet.editors.LinkInfoPolicyEditor");
                
                // linkType, typeName and annotationType all share one editor, each under its own
                // property-specific key.
                addDefaultPropertyEditorType(
                            "java.lang.String",     
                            "linkType", 
                            "com.valranix.alliance.component.client.propertysheet.editors.LinkTypeEditor");
                
                addDefaultPropertyEditorType(
                            "java.lang.String",
                            "typeName",
                            "com.valranix.alliance.component.client.propertysheet.editors.LinkTypeEditor");
                
                 addDefaultPropertyEditorType(
                            "java.lang.String",
                            "annotationType",
                            "com.valranix.alliance.component.client.propertysheet.editors.LinkTypeEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "orientation",
			    "com.valranix.alliance.component.client.propertysheet.editors.OrientationEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "pageOrientation",
			    "com.valranix.alliance.component.client.propertysheet.editors.PageOrientationEditor");

                 addDefaultPropertyEditorType(
			    "java.lang.String",
			    "pageType",
			    "com.valranix.alliance.component.client.propertysheet.editors.PageTypeEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "tabPlacement",
			    "com.valranix.alliance.component.client.propertysheet.editors.TabPlacementEditor");
 
                addDefaultPropertyEditorType(
			    "java.awt.Point",     
			    "",                              
			    "com.valranix.alliance.component.client.propertysheet.editors.PointEditor");

                 addDefaultPropertyEditorType(
			    "int",
			    "verticalAlignment",
			    "com.valranix.alliance.component.client.propertysheet.editors.VerticalAlignmentEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "verticalScrollBarPolicy",
			    "com.valranix.alliance.component.client.propertysheet.editors.VerticalScrollBarPolicyEditor");

                addDefaultPropertyEditorType(
			    "int",
			    "verticalTextPosition",
			    "com.valranix.alliance.component.client.propertysheet.editors.VerticalTextPositionEditor");

                // READONLY is stored in the editor-name slot like any class name. The ClassID
                // lookups wrap whatever name is stored without checking it, so code that reads the
                // editor binding has to recognise this marker itself.
                addDefaultPropertyEditorType(
			    "java.lang.String",
			    "MIMEString",
			    "READONLY");

                addDefaultPropertyEditorType(
			    "long",
			    "timeStamp",
			    "READONLY");

                addDefaultPropertyEditorType(
			    "java.lang.String",
			    "signer",
			    "READONLY");

                addDefaultPropertyEditorType(
			    "boolean",
			    "valid",
			    "READONLY");

                // The property-name key here is a class-qualified name, so it matches only a
                // lookup made with exactly that string, not one made with the plain name
                // startPoint.
                addDefaultPropertyEditorType(
			    "com.objectshare.gf.base.geometry.GF2DPoint",
			    "com.valranix.alliance.component.client.gf.go.AllianceLinkGO.startPoint",
			    "READONLY");
							      
                addDefaultPropertyEditorType(
			    "com.objectshare.gf.base.geometry.GF2DPoint",
			    "com.valranix.alliance.component.client.gf.go.AllianceLinkGO.endPoint",
			    "READONLY");

                // Type-wide editors for the boxed primitive types. An Integer property with no
                // specific entry, for example, finds only the IntEditor binding through the ""
                // query.
                addDefaultPropertyEditorType(
			    "java.lang.Boolean", 
			    "", 
			    "com.valranix.alliance.component.client.propertysheet.editors.BoolEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Byte", 
			    "", 
			    "sun.beans.editors.ByteEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Short", 
			    "", 
			    "sun.beans.editors.ShortEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Integer", 
			    "", 
			    "sun.beans.editors.IntEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Long", 
			    "", 
			    "sun.beans.editors.LongEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Float", 
			    "", 
			    "sun.beans.editors.FloatEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Double", 
			    "", 
			    "sun.beans.editors.DoubleEditor");

                // This OID editor is limited to the workflowOID property. OID renderers are
                // registered both type-wide and for workflowOID further down.
                addDefaultPropertyEditorType(
			    "com.valranix.alliance.service.object.OID",
			    "workflowOID", 
			    "com.valranix.alliance.component.client.propertysheet.editors.WorkflowOIDEditor");

                addDefaultPropertyEditorType(
			    "java.lang.Integer",
			    "repeatTopology", 
			    "com.valranix.alliance.component.client.propertysheet.editors.RepeatTopologyEditor");

                addDefaultPropertyEditorType(
			    "java.lang.String",
			    "conferenceMode", 
			    "com.valranix.alliance.component.client.propertysheet.editors.VideoConferenceModeEditor");
                
		// The editors from here to the end of this list repeat what the readObject migrations add,
		// so a fresh registry and an upgraded one end up with the same editors.
		addDefaultPropertyEditorType(
			    "java.lang.String",
			    "recordFormat", 
			    "com.valranix.alliance.component.client.propertysheet.editors.VideoRecordFormatEditor");

                addDefaultPropertyEditorType(
			    "java.lang.String",
			    "connectionPassword", 
			    "com.valranix.alliance.component.client.propertysheet.editors.PasswordEditor");

                addDefaultPropertyEditorType(
			    "java.lang.String",
			    "propertyScope", 
			    "com.valranix.alliance.component.client.propertysheet.editors.PropertyScopeEditor");

                addDefaultPropertyEditorType(
			    "java.lang.String",
			    "URLspecifier", 
			    "com.valranix.alliance.component.client.propertysheet.editors.URLEditor");

                // Uses the service.workspace list types, the same keys the level-17 migration
                // switches to.
                addDefaultPropertyEditorType(
			    "com.valranix.alliance.service.workspace.WorkspaceList", 
			    "", 
			    "com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");

                addDefaultPropertyEditorType(
			    "com.valranix.alliance.service.workspace.WorkspaceListVector", 
			    "", 
			    "com.valranix.alliance.component.client.propertysheet.editors.WorkspaceListEditor");

                addDefaultPropertyEditorType(
			    "net.jini.core.lookup.ServiceID", 
			    "executionWorkspaceID", 
			    "com.valranix.alliance.component.client.propertysheet.editors.WorkspaceIDEditor");

                // Integer now has both this property-specific entry and the type-wide IntEditor.
                // getBestPropertyEditorTypeName merges the two candidates and returns whichever
                // sorts first.
                addDefaultPropertyEditorType(
			    "java.lang.Integer",
			    "comparison",
			    "com.valranix.alliance.component.client.propertysheet.editors.ComparisonEditor");
                
                //TYPE MANAGER DEFAULT PROPERTY RENDERERS

                addDefaultPropertyRendererType(
                                "java.lang.String",
                                "keypass",
                                "com.valranix.alliance.component.client.propertysheet.renderers.PasswordRenderer");

                // Renderer bindings follow the same key scheme as the editors: property type plus
                // property name, or an empty name for a type-wide renderer.
                addDefaultPropertyRendererType(
			    "java.lang.String",
			    "storepass",
			    "com.valranix.alliance.component.client.propertysheet.renderers.PasswordRenderer");

                addDefaultPropertyRendererType(
			    "float",
			    "alignmentX",
			    "com.valranix.alliance.component.client.propertysheet.renderers.AlignmentXRenderer");

                 addDefaultPropertyRendererType(
			    "float",
			    "alignmentY",
			    "com.valranix.alliance.component.client.propertysheet.renderers.AlignmentYRenderer");
                
                // Type-wide renderers for Border, Color and the dimension types. The best-renderer
                // lookup reaches them through its query with "".
                addDefaultPropertyRendererType(
			    "javax.swing.border.Border", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.BorderRenderer");

                addDefaultPropertyRendererType(
			    "java.awt.Color", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.ColorRenderer");

                addDefaultPropertyRendererType(
		            "javax.swing.plaf.ColorUIResource", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.ColorRenderer");

                addDefaultPropertyRendererType(
			    "com.objectshare.gf.base.geometry.GF2DDimension", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.DimensionRenderer");

                addDefaultPropertyRendererType(
			    "java.awt.Dimension", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.DimensionRenderer");

                 addDefaultPropertyRendererType(
			    "java.awt.Font", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.FontRenderer");

                 addDefaultPropertyRendererType(
			    "com.objectshare.gf.base.geometry.GF2DEllipse", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.GF2DEllipseRenderer");

                 addDefaultPropertyRendererType(
			    "com.objectshare.gf.base.geometry.GF2DRectangle", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.GF2DRectangleRenderer");

                // Two registrations share this physical line. The second one binds the GFGOLineEnd
                // renderer, so a search for one call per line can miss it.
                addDefaultPropertyRendererType(
			    "com.objectshare.gf.base.geometry.GF2DVector", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.GF2DVectorRenderer");              addDefaultPropertyRendererType(
			    "com.objectshare.gf.go.lineend.GFGOLineEnd", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.GFLineEndRenderer");

                addDefaultPropertyRendererType(
			    "com.objectshare.gf.go.lineend.GFLineEnd", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.GFLineEndRenderer");

                 addDefaultPropertyRendererType(
			    "com.valranix.alliance.component.link.policy.LinkLabelInfo", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.LinkLabelInfoRenderer");

                 addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "lineEndShape",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.LineEndShapeRenderer");

                 addDefaultPropertyRendererType(
			    "int", 
			    "connectorStyle",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.ConnectorStyleRenderer");

                 addDefaultPropertyRendererType(
			    "int", 
			    "horizontalAlignment",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.HorizontalAlignmentRenderer");

                 addDefaultPropertyRendererType(
			    "int", 
			    "horizontalScrollBarPolicy",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.HorizontalScrollBarPolicyRenderer");

                 addDefaultPropertyRendererType(
			    "int", 
			    "horizontalTextPosition",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.HorizontalTextPositionRenderer");

                 addDefaultPropertyRendererType(
			    "javax.swing.Icon", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.IconRenderer");

                addDefaultPropertyRendererType(
			    "java.awt.Insets",
			    "",
			    "com.valranix.alliance.component.client.propertysheet.renderers.InsetsRenderer");

                addDefaultPropertyRendererType(
		            "javax.swing.plaf.InsetsUIResource",
			    "",
			    "com.valranix.alliance.component.client.propertysheet.renderers.InsetsRenderer");

                addDefaultPropertyRendererType(
			    "[F", 
			    "lineDash",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.LineRenderer");

                addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "linkInfoVisiblePolicyType", 
			    "com.valranix.alliance.component.client.propertysheet.renderers.LinkInfoPolicyRenderer");

                addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "visiblePolicyType", 
			    "com.valranix.alliance.component.client.propertysheet.renderers.LinkInfoPolicyRenderer");
                
                addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "linkType", 
			    "com.valranix.alliance.component.client.propertysheet.renderers.LinkTypeRenderer");
                
                addDefaultPropertyRendererType(
			    "java.lang.String",
			    "typeName",
			    "com.valranix.alliance.component.client.propertysheet.renderers.LinkTypeRenderer");
                
                 addDefaultPropertyRendererType(
                            "java.lang.String",
                            "annotationType",
                            "com.valranix.alliance.component.client.propertysheet.renderers.LinkTypeRenderer");

                addDefaultPropertyRendererType(
			    "int", 
			    "orientation",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.OrientationRenderer");

                addDefaultPropertyRendererType(
			    "int", 
			    "pageOrientation",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.PageOrientationRenderer");

                addDefaultPropertyRendererType(
			    "int", 
			    "tabPlacement",                            
			    "com.valranix.alliance.component.client.propertysheet.renderers.TabPlacementRenderer");

                addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "pageType",                            
			    "com.valranix.alliance.component.client.propertysheet.renderers.PageTypeRenderer");

                // GF2DPoint gets a type-wide renderer, while the editor table marks two specific
                // GF2DPoint properties READONLY, so those two can still be displayed but not
                // edited.
                addDefaultPropertyRendererType(
			    "com.objectshare.gf.base.geometry.GF2DPoint", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.PointRenderer");

                addDefaultPropertyRendererType(
			    "java.awt.Point", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.PointRenderer");

                addDefaultPropertyRendererType(
			    "int", 
			    "verticalAlignment",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.VerticalAlignmentRenderer");

                addDefaultPropertyRendererType(
			    "int", 
			    "verticalScrollBarPolicy",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.VerticalScrollBarPolicyRenderer");

                addDefaultPropertyRendererType(
			    "int", 
			    "verticalTextPosition",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.VerticalTextPositionRenderer");
                
                // OID gets a type-wide renderer and, in the next entry, a workflowOID-specific
                // one. For a workflowOID property both are candidates in the best-renderer lookup.
                addDefaultPropertyRendererType(
			    "com.valranix.alliance.service.object.OID", 
			    "",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.OIDRenderer");
                
                addDefaultPropertyRendererType(
			    "com.valranix.alliance.service.object.OID", 
			    "workflowOID",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.WorkflowOIDRenderer");
                
                addDefaultPropertyRendererType(
			    "java.lang.Integer", 
			    "repeatTopology",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.RepeatTopologyRenderer");

                addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "conferenceMode",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.VideoConferenceModeRenderer");

                addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "recordFormat",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.VideoRecordFormatRenderer");

                addDefaultPropertyRendererType(
			    "java.lang.String", 
			    "connectionPassword",                          
			    "com.valranix.alliance.component.client.propertysheet.renderers.PasswordRenderer");

                // The workspace-list renderers use the service.workspace package, the same as the
                // level-17 migration adds.
                addDefaultPropertyRendererType(
			    "com.valranix.alliance.service.workspace.WorkspaceList", 
			    "", 
			    "com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");

                addDefaultPropertyRendererType(
			    "com.valranix.alliance.service.workspace.WorkspaceListVector", 
			    "", 
			    "com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceListRenderer");

                addDefaultPropertyRendererType(
			    "net.jini.core.lookup.ServiceID", 
			    "executionWorkspaceID", 
			    "com.valranix.alliance.component.client.propertysheet.renderers.WorkspaceIDRenderer");

                // Last renderer. The link-type section after this fills only the link table and
                // sets the system default link.
                addDefaultPropertyRendererType(
			    "java.lang.Integer",
			    "comparison",
			    "com.valranix.alliance.component.client.propertysheet.renderers.ComparisonRenderer");

                

		//SYSTEM DEFAULT LINK
		setDefaultSystemLinkTypeName( "com.valranix.alliance.component.link.LinkImpl");

                //ALLIANCE BUILTIN WORKFLOW LINK
		addLinkType(
                                "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl",
                                "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl",
                                "Workflow",
                                false);



		//ALLIANCE BUILTIN USER MADE LINKS
		addLinkType(
                                "com.valranix.alliance.component.demo.logic_analyzer.InstrumentModel",
                                "com.valranix.alliance.component.object.AllianceComboBoxModel",
                                "Measures",
                                false);
                
	}

	/**
	 * Replaces the whole policy map and marks this manager modified through the superclass helper.
	 * Passing null is accepted here, but dump later iterates the map and would then throw.
	 */
	public void setPolicies(Map<String, ?> policies){
		this.policies = policies;
		markModified();
	}
	
	/**
	 * Returns the stored map itself, not a copy.
	 */
	public Map<String, ?> getPolicies(){
		return this.policies;
	}
    
	/**
	 * Changing the fallback also changes the initializeTypes guard: setting it to null lets a
	 * later initializeTypes call seed all bindings again.
	 */
	public void setDefaultSystemComponentAdapterTypeName(String componentAdapterTypeName){
		defaultComponentAdapterTypeName = componentAdapterTypeName;
		getWorkspace().setModified(true);
	}
	public String getDefaultSystemComponentAdapterTypeName(){
		return defaultComponentAdapterTypeName;
	}

	/**
	 * The only writer of defaultContainerAdapterTypeName; none of the lookups in this class read
	 * it.
	 */
	public void setDefaultSystemContainerAdapterTypeName(String containerAdapterTypeName){
		defaultContainerAdapterTypeName = containerAdapterTypeName;
		getWorkspace().setModified(true);
	}
	public String getDefaultSystemContainerAdapterTypeName(){
		return defaultContainerAdapterTypeName;
	}
	
	/**
	 * Registers names exactly as given, with no "_Stub" stripping, while every lookup strips the
	 * suffix from its query, so bindings should be stored under non-stub names. The result is
	 * passed straight back from the table's addType.
	 */
	public boolean addComponentAdapterType(String componentTypeName, String modelTypeName,
                                                String componentAdapterTypeName, boolean isDefault)
        {
                // Marked before the table is touched, so the workspace counts as modified even
                // when addType reports that nothing changed.
                getWorkspace().setModified( true);
                return componentAdapterTypes.addType( componentTypeName, modelTypeName, componentAdapterTypeName, isDefault);
        }

	/**
	 * Convenience form that always registers the entry as a default. initializeTypes and the
	 * migrations all use it.
	 */
	public boolean addDefaultComponentAdapterType(String componentTypeName,
                                                  String modelTypeName, String componentAdapterTypeName)
        {
                return addComponentAdapterType( componentTypeName, modelTypeName, componentAdapterTypeName, true);
        }

	/**
	 * The remove must name the same component, model, adapter and default flag that were added;
	 * the arguments reach the table unstripped.
	 */
	public boolean removeComponentAdapterType(String componentTypeName,
                                                  String modelTypeName, String componentAdapterTypeName,
                                                  boolean isDefault)
        {
                getWorkspace().setModified( true);
                return componentAdapterTypes.removeType( componentTypeName,
                            modelTypeName, componentAdapterTypeName, isDefault);
        }
        

	/**
	 * Default-flag form of the removal, used by readObject's migration steps.
	 */
	public boolean removeDefaultComponentAdapterType(String componentTypeName, String modelTypeName, String componentAdapterTypeName){
		return removeComponentAdapterType(componentTypeName, modelTypeName, componentAdapterTypeName, true);
	}

	/**
	 * Answers whether the adapter is among the names bound to this component/model pair. All three
	 * names are stripped first, so passing a stub class name for any of them still matches its
	 * non-stub binding.
	 */
	public boolean isComponentAdapterTypeName (String componentAdapterTypeName,
			String componentTypeName, String modelTypeName){
		Set caTypes = componentAdapterTypes.getTypeNames(stripStub(componentTypeName),
				stripStub(modelTypeName));
		return (caTypes.contains(stripStub(componentAdapterTypeName)));
	}

	/**
	 * Returns every adapter name bound to the stripped pair, in whatever form the table provides.
	 */
	public Set<String> getComponentAdapterTypeNames( String componentTypeName, String modelTypeName)
        {
                return componentAdapterTypes.getTypeNames(
                                               stripStub( componentTypeName), stripStub( modelTypeName));
        }


	/**
	 * Returns the table's default for the stripped pair, or null when it has none. Unlike the
	 * ClassID form below, it does not fall back to the system default.
	 */
	public String getDefaultComponentAdapterTypeName(String componentTypeName, String modelTypeName){
                return componentAdapterTypes.getDefaultTypeName (
                        stripStub (componentTypeName), stripStub (modelTypeName));
	}

    	/**
    	 * Resolution order: the pair's default adapter first, then the system-wide default. For
    	 * example, a JSlider with an unregistered model finds no pair default, falls back to
    	 * ComponentAdapterImpl once initializeTypes has run, and gets a ClassID for it.
    	 */
    	public ClassID getDefaultComponentAdapterClassID(String componentTypeName, String modelTypeName){
		ClassID adapterClass = null;
		String componentAdapterTypeName = getDefaultComponentAdapterTypeName(componentTypeName, modelTypeName);
		if (componentAdapterTypeName == null)
			componentAdapterTypeName = getDefaultSystemComponentAdapterTypeName();
		// Null only when both the pair lookup and the system default are empty, for example before
		// initializeTypes has run.
		if (componentAdapterTypeName != null)
			adapterClass = getClassID(componentAdapterTypeName);
        	return adapterClass;
    	}

    	/**
    	 * Same fallback chain as the default lookup, but starting from the top-ranked adapter
    	 * rather than the table's default entry.
    	 */
    	public ClassID getBestComponentAdapterClassID(String componentTypeName, String modelTypeName){
		ClassID adapterClass = null;
		String componentAdapterTypeName = getBestComponentAdapterTypeName(componentTypeName, modelTypeName);
		if (componentAdapterTypeName == null)
			componentAdapterTypeName = getDefaultSystemComponentAdapterTypeName();
		if (componentAdapterTypeName != null)
			adapterClass = getClassID(componentAdapterTypeName);
        	return adapterClass;
    	}

	//can be null
	public String getBestComponentAdapterTypeName(String componentTypeName, String modelTypeName){
            // Null unless the table returns at least one ranked entry; the caller then decides
            // whether to fall back.
            String highestRankedTypeName = null;
            // Both names are stripped, so a component of stub type "Foo_Stub" is looked up as
            // "Foo".
            List<RankedType> rankedTypes = componentAdapterTypes.getRankedTypes(
                        stripStub(componentTypeName), stripStub( modelTypeName) );
            if ( rankedTypes.size() > 0) {
                // Takes the head of the list, so the ordering the table's getRankedTypes returns
                // decides which adapter wins.
                RankedType highestRankedType = rankedTypes.get( 0);
                highestRankedTypeName = highestRankedType.getTypeName();
            }
            return highestRankedTypeName;
	}

	/**
	 * The workspace is flagged before the field changes; the order does not affect the result.
	 */
	public void setDefaultSystemConverterTypeName(String converterTypeName){
		getWorkspace().setModified(true);
		defaultConverterTypeName = converterTypeName;
	}
	public String getDefaultSystemConverterTypeName(){
		return defaultConverterTypeName;
	}
	
	/**
	 * Stores the ordered pair unstripped. The isDefault flag is passed to the table unchanged.
	 */
	public boolean addConverterType(String fromTypeName, String toTypeName, String converterTypeName, boolean isDefault){
		getWorkspace().setModified(true);
		return converterTypes.addType(fromTypeName, toTypeName, converterTypeName, isDefault);
	}
	
	public boolean addDefaultConverterType(String fromTypeName,
                                               String toTypeName, String converterTypeName)
        {
                // addConverterType also marks the workspace, so this flag is set twice; the result
                // is the same either way.
                getWorkspace().setModified(true);
                return addConverterType (fromTypeName, toTypeName, converterTypeName, true);
        }


        /**
         * Both the from and to names are stripped before the lookup.
         */
        public Set<String> getConverterTypeNames( String fromTypeName, String toTypeName) {
            return converterTypes.getTypeNames(
                        stripStub( fromTypeName), stripStub( toTypeName));
	}
	
	//can be null
	public String getBestConverterTypeName( String fromTypeName, String toTypeName) {
            // Ranked candidates for the ordered pair. Reversing from and to queries a different
            // key, so a converter registered one way is not found the other way.
            List<RankedType> results = converterTypes.getRankedTypes(
                stripStub (fromTypeName), stripStub (toTypeName));
            String bestConverterTypeName = null;
            // An empty list leaves the result null, and getBestConverterClassID below passes that
            // on as a null ClassID.
            if ( results.size() > 0) {
                RankedType highestRankedType = results.get( 0);
                bestConverterTypeName = highestRankedType.getTypeName();
            }
            return bestConverterTypeName;
	}

    	/**
    	 * No system-default fallback here: if the table has no converter for the pair, the result
    	 * is null even though defaultConverterTypeName is set.
    	 */
    	public ClassID getBestConverterClassID(String fromTypeName, String toTypeName){
		ClassID converterClass = null;
		String converterTypeName = getBestConverterTypeName(fromTypeName, toTypeName);
		if (converterTypeName != null)
			converterClass = getClassID(converterTypeName);
        	return converterClass;
    	}


	//can be null
	public String getDefaultConverterTypeName(String fromTypeName, String toTypeName){
		// Returns the table's default entry for the stripped pair, or null when it has none.
		return converterTypes.getDefaultTypeName (stripStub(fromTypeName), stripStub(toTypeName));
	}
	
    	/**
    	 * Wraps the table default in a ClassID, or returns null when there is none.
    	 */
    	public ClassID getDefaultConverterClassID(String fromTypeName, String toTypeName){
		ClassID converterClass = null;
		String converterTypeName = getDefaultConverterTypeName(fromTypeName, toTypeName);
		if (converterTypeName != null)
			converterClass = getClassID(converterTypeName);
        	return converterClass;
    	}

	/**
	 * Calls a public static method by name. Parameter classes are resolved from argTypes, the
	 * owning class is loaded through the workspace, and Method.invoke runs it with no receiver.
	 * argTypes must be non-null and match argValues one to one; every lookup or invocation
	 * failure, including an exception thrown by the target method, propagates to the caller as
	 * Exception.
	 */
	public Object invokeClassMethod (String typeClassName, String methodName,
                                String[] argTypes, Object[] argValues) throws Exception{
		// One Class per declared parameter type, in order, so getMethod can pick the exact
		// overload.
		Class[] argClasses = new Class[argTypes.length];
		for (int i = 0; i < argTypes.length; i++){
			// Type names are resolved one by one; the first name that cannot be resolved ends the
			// call with the resolver's exception before any method lookup happens.
			argClasses[i] = AllianceClassUtil.forName(argTypes[i]);
		}

		// The owning class is loaded through the workspace, while the parameter types go through
		// AllianceClassUtil, so the two lookups can use different paths.
		Class aClass = ClassID.loadClass(getWorkspace(), typeClassName);
		// getMethod sees public methods only, inherited ones included; a non-public or misspelled
		// method throws NoSuchMethodException.
		Method method = aClass.getMethod (methodName, argClasses);
		// The null target means the method must be static; for an instance method, Method.invoke
		// throws NullPointerException. Argument count or type mismatches surface as
		// IllegalArgumentException.
		return method.invoke(null, argValues);
	}

    /**
     * Each call builds a new ClassID bound to this workspace. The name is not checked here, so
     * marker strings such as READONLY are wrapped too.
     */
    protected ClassID getClassID(String typeClassName){
        return (new ClassID(getWorkspace(), typeClassName));
    }

    
        /**
         * Always stores a default binding. The type and property names are kept exactly as given,
         * and the property name is never stripped at lookup either.
         */
        public boolean addDefaultPropertyEditorType (String propertyTypeName, String propertyName, String propertyEditorTypeName){
            getWorkspace().setModified( true);       
            return editorTypes.addType( propertyTypeName, propertyName, propertyEditorTypeName, true);
        }

        /**
         * Only the property type is stripped; the property name must match exactly, and "" returns
         * the type-wide editors.
         */
        public Set<String> getPropertyEditorTypeNames (String propertyTypeName, String propertyName) {
            return editorTypes.getTypeNames( stripStub( propertyTypeName), propertyName);
        }

        //can be null
	public String getBestPropertyEditorTypeName(String propertyTypeName, String propertyName) {
            // First query: entries for this exact property name.
            List<RankedType> propertyEditors = editorTypes.getRankedTypes(
                    stripStub( propertyTypeName), propertyName);
            // Second query: type-wide entries, registered with an empty property name. If the
            // caller itself passes "", both queries return the same entries and each candidate
            // appears twice, which does not change which one sorts first.
            List<RankedType> typeWideEditors = editorTypes.getRankedTypes(
                    stripStub( propertyTypeName), "");

            // A new list, so sorting does not reorder the lists the table returned.
            List<RankedType> results = new ArrayList<RankedType>();

            results.addAll( propertyEditors);
            results.addAll( typeWideEditors);

            // Collections.sort is stable, so when the comparator ranks two entries equal, the
            // property-specific entry, added first, stays ahead of the type-wide one. For an
            // Integer property named comparison, ComparisonEditor therefore wins any tie with
            // IntEditor.
            Collections.sort( results, new CompareMapIntegerValue());

            String bestEditorTypeName = null;
            // The loop stops at the first element, so it simply yields the head of the sorted
            // list, or leaves null when both queries came back empty.
            for ( RankedType ranking : results) {
                if (bestEditorTypeName == null) {
                    bestEditorTypeName = ranking.getTypeName();
                    break;
                }
            }
            return bestEditorTypeName;
	}
	
    	/**
    	 * Wraps the best editor name in a ClassID, or returns null when no editor matched.
    	 */
    	public ClassID getBestPropertyEditorClassID(String propertyTypeName, String propertyName){
		ClassID editorClass = null;
		String propertyEditorTypeName = getBestPropertyEditorTypeName(propertyTypeName, propertyName);
		if (propertyEditorTypeName != null)
			editorClass = getClassID(propertyEditorTypeName);
        	return editorClass;
    	}
	
	/**
	 * Unlike the best lookup, this one checks only the exact property name, with no type-wide
	 * retry; a property with only a type-wide editor gets null unless the caller passes "".
	 */
	public String getDefaultPropertyEditorTypeName(String propertyTypeName, String propertyName){
                return editorTypes.getDefaultTypeName (stripStub (propertyTypeName), propertyName);
	}
	
    	/**
    	 * Null when the exact-name default is missing; no type-wide fallback here either.
    	 */
    	public ClassID getDefaultPropertyEditorClassID(String propertyTypeName, String propertyName){
		ClassID editorClass = null;
		String propertyEditorTypeName = getDefaultPropertyEditorTypeName(propertyTypeName, propertyName);
		if (propertyEditorTypeName != null)
			editorClass = getClassID(propertyEditorTypeName);
        	return editorClass;
    	}
	
	/**
	 * Neither name is stripped, so the arguments must match the stored key exactly; readObject's
	 * migration steps rely on this method.
	 */
	public boolean removeDefaultPropertyEditorType (String propertyTypeName,
                                                        String propertyName, String propertyEditorTypeName)
        {
		getWorkspace().setModified( true);
		return editorTypes.removeType( propertyTypeName,
                    propertyName, propertyEditorTypeName, true);
	}
	
	/**
	 * Same key scheme as the editors: the property type plus a property name, or "" for a
	 * type-wide renderer; always stored as a default.
	 */
	public boolean addDefaultPropertyRendererType (String propertyTypeName, String propertyName,
                                                String propertyRendererTypeName)
        {
            getWorkspace().setModified(true);
            return rendererTypes.addType(propertyTypeName, propertyName, propertyRendererTypeName, true);
        }

        /**
         * Only the property type is stripped; an exact property name, or "", selects the entries.
         */
        public Set<String> getPropertyRendererTypeNames (String propertyTypeName, String propertyName) {
            return rendererTypes.getTypeNames(stripStub (propertyTypeName), propertyName);
	}
	
        /**
         * Same two-query merge as the editor lookup: property-specific candidates first, then
         * type-wide ones, followed by a stable sort and taking the head, so equal ranks favour the
         * property-specific renderer.
         */
        public String getBestPropertyRendererTypeName(String propertyTypeName, String propertyName){
            // A String property named keypass finds the password renderer here. String has no
            // type-wide renderer, so the second query adds nothing and the result is that
            // renderer.
            List<RankedType> propertyRenderers = rendererTypes.getRankedTypes(
                    stripStub( propertyTypeName), propertyName);
            // The "" query supplies fallbacks, such as ColorRenderer for any Color property that
            // has no specific entry.
            List<RankedType> typeWideRenderers = rendererTypes.getRankedTypes(
                    stripStub( propertyTypeName), "");

            List<RankedType> results = new ArrayList<RankedType>();
            results.addAll( propertyRenderers);
            results.addAll( typeWideRenderers);
            // The comparator decides the order; the stable sort keeps insertion order only between
            // entries it ranks equal.
            Collections.sort( results, new CompareMapIntegerValue());
            String bestRendererTypeName = null;

            // Exits after the first element; an empty merged list leaves the result null.
            for ( RankedType ranking : results) {
                if ( bestRendererTypeName == null) {
                    bestRendererTypeName = ranking.getTypeName();
                    break;
                }
            }
            return bestRendererTypeName;
        }
	
    	/**
    	 * Null when no renderer matched either the property name or the type as a whole.
    	 */
    	public ClassID getBestPropertyRendererClassID(String propertyTypeName, String propertyName){
		ClassID rendererClass = null;
		String propertyRendererTypeName = getBestPropertyRendererTypeName(propertyTypeName, propertyName);
		if (propertyRendererTypeName != null)
			rendererClass = getClassID(propertyRendererTypeName);
        	return rendererClass;
    	}
	
	/**
	 * Exact-name default only, with no type-wide retry.
	 */
	public String getDefaultPropertyRendererTypeName(String propertyTypeName, String propertyName){
		return rendererTypes.getDefaultTypeName(stripStub (propertyTypeName), propertyName);
	}
	
    	/**
    	 * Wraps the exact-name default in a ClassID, or returns null when there is none.
    	 */
    	public ClassID getDefaultPropertyRendererClassID(String propertyTypeName, String propertyName){
		ClassID rendererClass = null;
		String propertyRendererTypeName = getDefaultPropertyRendererTypeName(propertyTypeName, propertyName);
		if (propertyRendererTypeName != null)
			rendererClass = getClassID(propertyRendererTypeName);
        	return rendererClass;
    	}
	
	/**
	 * Mirrors the editor removal: the names are used unstripped and must equal the stored key.
	 */
	public boolean removeDefaultPropertyRendererType (String propertyTypeName,
                                                        String propertyName, String propertyRendererTypeName)
        {
		getWorkspace().setModified( true);
		return rendererTypes.removeType( propertyTypeName,
                    propertyName, propertyRendererTypeName, true);
	}
	
	/**
	 * Returns whatever HashMap.put returns: the model name previously mapped to this specifier, or
	 * null if there was none. The specifier is used as given, without normalising case or
	 * whitespace, so "text/html" and "TEXT/HTML" are separate keys.
	 */
	public Object setMIMEModelTypeName(String MIMESpecifier, String modelTypeName){
		getWorkspace().setModified(true);
		return mimeTypes.put(MIMESpecifier, modelTypeName);
	}
	
    	/**
    	 * Exact-key lookup; an unknown specifier returns null, and
    	 * getDefaultSystemMIMEModelTypeName is not consulted as a fallback.
    	 */
    	public String getMIMEModelTypeName(String MIMESpecifier){
		return mimeTypes.get(MIMESpecifier);
    	}
	
	/**
	 * Stored and printed by dump; getMIMEModelTypeName does not use it.
	 */
	public void setDefaultSystemMIMEModelTypeName(String MIMEModelTypeName){
		getWorkspace().setModified(true);
		defaultMIMEModelTypeName = MIMEModelTypeName;
	}
	
	public String getDefaultSystemMIMEModelTypeName(){
		return defaultMIMEModelTypeName;
	}
        
	/**
	 * The link default is set by initializeTypes and otherwise only read back through the getter.
	 */
	public void setDefaultSystemLinkTypeName(String linkTypeName){
		getWorkspace().setModified(true);
		defaultLinkTypeName = linkTypeName;
	}

	public String getDefaultSystemLinkTypeName(){
            return defaultLinkTypeName;
	}

	/**
	 * Like the other adds, it stores names unstripped and marks the workspace before the table
	 * changes. initializeTypes passes false here, so the built-in link types are not default
	 * entries.
	 */
	public boolean addLinkType (String fromTypeName, String toTypeName,
                                    String linkTypeName, boolean isDefault)
        {
		getWorkspace().setModified(true);
		return linkTypes.addType(fromTypeName, toTypeName, linkTypeName, isDefault);
	}

	/**
	 * Same as addLinkType with the default flag set to true.
	 */
	public boolean addDefaultLinkType(String fromTypeName,
                                          String toTypeName, String linkTypeName)
        {
            return addLinkType( fromTypeName, toTypeName, linkTypeName, true);
        }

        /**
         * Both endpoint type names are stripped before the lookup.
         */
        public Set<String> getLinkTypeNames( String fromTypeName, String toTypeName) {
            return linkTypes.getTypeNames(
                        stripStub( fromTypeName), stripStub( toTypeName));
	}


	//can be null
	public String getBestLinkTypeName(String fromTypeName, String toTypeName) {
		// Ordered pair lookup: for the built-in "Measures" link, the instrument model must be the
		// from type and the combo-box model the to type.
		List<RankedType> results = linkTypes.getRankedTypes(
                        stripStub( fromTypeName), stripStub (toTypeName));
                String bestLinkTypeName = null;
                // No ranked entry leaves null, and this method does not fall back to
                // defaultLinkTypeName.
                if ( results.size() > 0) {
                    RankedType highestRankedType = results.get( 0);
                    bestLinkTypeName = highestRankedType.getTypeName();
                }
                return bestLinkTypeName;
	}


	//can be null
	public String getDefaultLinkTypeName(String fromTypeName, String toTypeName){
		// Because initializeTypes registers its two link types as non-default, they may not appear
		// here; whether they do depends on the table.
		return linkTypes.getDefaultTypeName (stripStub (fromTypeName), stripStub (toTypeName));                
        }

	//strip stub from className thats passed in
	protected String stripStub(String fromTypeName){
            // A null name passes through unchanged, so the table receives null for that key.
            if ( fromTypeName == null)
                return null;

            String s = "_Stub";
            // Names without the suffix, including the empty string, are returned as is.
            if ( !fromTypeName.endsWith( "_Stub"))
                return fromTypeName;

            // The suffix is known to be at the end, so lastIndexOf finds exactly that occurrence
            // and only it is cut: "A_StubB_Stub" becomes "A_StubB", and "FooImpl_Stub" becomes
            // "FooImpl".
            int index = fromTypeName.lastIndexOf( "_Stub");
            return fromTypeName.substring( 0, index );
	}

	/**
	 * Each bean reported by the bean manager has its component/model pair bound to the generic
	 * universal adapter as a default. A pair that already has other adapters keeps them; this adds
	 * one more candidate.
	 */
	public void beanAdded(BeanManagerEvent e){
		String modelName = e.getModelName();
		String componentName = e.getComponentName();
		// The names come from the event unstripped, so beanRemoved must receive the same component
		// and model names to undo this binding.
		addComponentAdapterType(
		    componentName,
                    modelName,
                    "com.valranix.alliance.component.adapter.UniversalAdapter",
                    true);
		getWorkspace().setModified(true);
	}
	
	/**
	 * Undoes beanAdded with the same adapter and default flag; any other adapter bound to the pair
	 * stays.
	 */
	public void beanRemoved(BeanManagerEvent e){
	    String modelName = e.getModelName();
            String componentName = e.getComponentName();
	    // The removal only takes effect if the event carries exactly the names that beanAdded
	    // registered.
	    removeComponentAdapterType(
                componentName,
                modelName,
                "com.valranix.alliance.component.adapter.UniversalAdapter",
                true);
            getWorkspace().setModified(true);
	}
	
	/**
	 * Writes the whole registry to the debug log through MessageHandler: the system defaults, each
	 * table's own dump, then the MIME map and the policies. It changes no state.
	 */
	public void dump(){
		MessageHandler.debug("Type Manager Internals:");
		
		// An unset default is printed as "(null)", for instance the container and MIME defaults,
		// which initializeTypes leaves unset.
		if (defaultComponentAdapterTypeName != null) MessageHandler.debug("defaultComponentAdapterTypeName = '" + defaultComponentAdapterTypeName + "'");
		else MessageHandler.debug("defaultComponentAdapterTypeName = (null)");
		if (defaultContainerAdapterTypeName != null) MessageHandler.debug("defaultContainerAdapterTypeName = '" + defaultContainerAdapterTypeName + "'");
		else MessageHandler.debug("defaultContainerAdapterTypeName = (null)");
		if (defaultConverterTypeName != null) MessageHandler.debug("defaultConverterTypeName = '" + defaultConverterTypeName + "'");
		else MessageHandler.debug("defaultConverterTypeName = (null)");
		if (defaultMIMEModelTypeName != null) MessageHandler.debug("defaultMIMEModelTypeName = '" + defaultMIMEModelTypeName + "'");
		else MessageHandler.debug("defaultMIMEModelTypeName = (null)");
		if (defaultLinkTypeName != null) MessageHandler.debug("defaultLinkTypeName = '" + defaultLinkTypeName + "'");
		else MessageHandler.debug("defaultLinkTypeName = (null)");
		
		// Each table formats its own entries; this method only adds the section headings.
		MessageHandler.debug("\nComponentAdapter types:");
                componentAdapterTypes.dump();

		MessageHandler.debug("\nConverter types:");
                converterTypes.dump();

		MessageHandler.debug("\nTable Editor types:");
                editorTypes.dump();
		MessageHandler.debug("\nTable Renderer types:");
                rendererTypes.dump();

		MessageHandler.debug("\nLink types:");
                linkTypes.dump();
		
		MessageHandler.debug("\nMIME types:");
		// Raw types: one Map.Entry variable and one iterator are reused for both the MIME loop and
		// the policy loop.
		Map.Entry entry;
		Set MIMEEntries = mimeTypes.entrySet();
		Iterator itr = MIMEEntries.iterator();
		while (itr.hasNext()){
			entry = (Map.Entry)itr.next();
			MessageHandler.debug("\tMIME:" + entry.getKey() + " Model:" + entry.getValue());
		}
		
		MessageHandler.debug("\nType Manager policies:");
		// The policy map is the reference last passed to setPolicies; if that was null, this line
		// throws NullPointerException.
		Set policyEntries = policies.entrySet();
		itr = policyEntries.iterator();
		while (itr.hasNext()) {
			entry = (Map.Entry)itr.next();
			MessageHandler.debug("\tPolicy:" + entry.getKey() + " Value:" + entry.getValue());
		}				
	}	
}
