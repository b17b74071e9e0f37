/*
 * Hosts a tabbed notebook organizer as a Swing tab panel: each tab corresponds to one section
 * reference of the TabbedNotebook model, and its content adapter and view are built only when the
 * tab is first selected. Edits from the context menu (insert, copy view, delete, rename, move) go
 * to the model. The model's change callbacks (addChild, removeChild, replaceChild, stateChanged)
 * then update referenceOIDList and the panel at the same position, so the list's index i always
 * names the section shown in tab i. The creation-tool callbacks build the panel, load the existing
 * children, attach drag and drop and realize the first or selected tab, in that order.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.awt.AllianceBorderLayout;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.swing.JStandardPopupMenu;
import com.valranix.alliance.component.client.swing.TabbedNotebookPanel;
import com.valranix.alliance.component.client.transferable.LabelDnDListener;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.component.organizer.TabbedNotebook;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.go.GFHostContainerGO;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedNotebookAdapterImpl extends OrganizerAdapterImpl implements TabbedNotebookAdapter, ChangeListener 
{
	static final long serialVersionUID = -1897060400391788995L;

    /**
     * Created in toolCreatingGO and nulled by clear; most methods here dereference it without a
     * check, so they assume creation has run and clear has not.
     */
    public transient TabbedNotebookPanel tabbedNotebookPanel;
    /**
     * Section reference OIDs in tab order, kept parallel to the panel's tabs by addChild and
     * removeChild, and handed to the panel's constructor; the selected tab index is used directly
     * as an index into this list.
     */
    transient List<OID<? extends ObjectReference>> referenceOIDList = new ArrayList<OID<? extends ObjectReference>>();
	/**
	 * Location of the last popup trigger within its source component, stored so the Properties
	 * menu item can pass it on.
	 */
	transient int mouseX;     // intentionally transient
	transient int mouseY;     // intentionally transient

	/*
	 *  Ancillary Classes Definitions
	 */		
	    protected static final int acceptableDndActions = (DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);

		///////////////////////////////////////////////////////////////////////
		//
		// mouse listener to open-up tab pane context menu (snap shot menu)
		//
		///////////////////////////////////////////////////////////////////////
		
		protected MouseListener tabMouseListener = // not final because of the clear method
			new MouseAdapter() {
					// All three mouse events are routed to one check because which event is the
					// popup trigger differs between platforms.
					public void
				mouseReleased(MouseEvent e) 
				{
					handlePopupTrigger(e);
				}
	
				public void
				mousePressed(MouseEvent e) 
				{
					handlePopupTrigger(e);
				}
	
				public void
				mouseClicked(MouseEvent e) 
				{
					handlePopupTrigger(e);
				}
	
				/**
				 * Shows the pop-up menu on any of the popup triggers.
				 */
					void
				handlePopupTrigger(MouseEvent e) 
				{
					if (!e.isPopupTrigger()) {
						return;
					}
	
					// A fresh menu is built for every trigger, so its items never carry state
					// between shows.
					JPopupMenu tabsMenu = createPopupMenu();
	
					Component c = (Component) e.getSource();
					mouseX = e.getX();
					mouseY = e.getY();
					
					tabsMenu.show(c, mouseX, mouseY);
	
				}
			};  // end: TabbedNotebookAdapterImpl.tabMouseListener
		

		///////////////////////////////////////////////////////////////////////
		//
		// drag-n-drop listener class
		//
		///////////////////////////////////////////////////////////////////////

	/**
	 * The LabelDnDListener which drags will be initiated on.
	 */
	protected final LabelDnDListener dndListener = 
		new LabelDnDListener() {
			
				// Each method of this listener acts on the currently selected tab; with no
				// selection (index -1) the setters do nothing and the getters return null.
				public void
			setText(String text) 
			{
				int index = tabbedNotebookPanel.getTabSelectedIndex();

				if (index >= 0) 
				{
 					tabbedNotebookPanel.setTabTitle(index, text);
				}
			}

				public String
			getText() 
			{
				String text = null;
				int index =  tabbedNotebookPanel.getTabSelectedIndex();

				if (index >= 0) 
				{
 					text = tabbedNotebookPanel.getTabTitle(index);
				}
				return text;
			}

				public void
			setIcon(Icon icon) 
			{
				int index = tabbedNotebookPanel.getTabSelectedIndex();

				if (index >= 0) 
				{
					tabbedNotebookPanel.setTabIcon(index, icon);
				}
			}

				public Icon
			getIcon() 
			{
				Icon icon = null;
				int index = tabbedNotebookPanel.getTabSelectedIndex();
				if (index >= 0) 
				{
					icon = tabbedNotebookPanel.getTabIcon(index);
				}
				return icon;
			}

				public Frame
			getFrame() 
			{
				// The nearest enclosing Frame, or null if the panel is not inside one.
				return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, tabbedNotebookPanel);
			}
		}; // end: TabbedNotebookAdapterImpl.dndListener
	
public TabbedNotebookAdapterImpl() throws RemoteException {
}


	/**
	 * Add some Component specific properties.
	 */
		@Override
	public void
	initializeProperties()
	{
		// The superclass sets up the property maps first; the tab entries below are added to them.
		super.initializeProperties();

		// the tab specific attributes are not part of the view.
		ignoreComponentPropertiesForView.add("tabComponent");
		// Tab titles and icons are kept out of the view's properties, but are registered below in
		// both cProperties and mProperties under the same name.
		ignoreComponentPropertiesForView.add("tabTitles");
		ignoreComponentPropertiesForView.add("tabIcons");

		ComponentProperty tabTitlesProperty = new ComponentProperty("tabTitles", "tabTitles");
		cProperties.put("tabTitles", tabTitlesProperty);
		mProperties.put("tabTitles", tabTitlesProperty);

		ComponentProperty tabIconsProperty = new ComponentProperty("tabIcons", "tabIcons");
		cProperties.put("tabIcons", tabIconsProperty);
		mProperties.put("tabIcons", tabIconsProperty);
	}



	/**
	 *  Clean up the instance variables of this object.
	 */
		public void
	clear()
	{
		super.clear();

		referenceOIDList = null;
		
		if (tabbedNotebookPanel != null && tabMouseListener != null) {
			tabbedNotebookPanel.removeMouseListener(tabMouseListener);
		}
		tabbedNotebookPanel = null;
		tabMouseListener = null;
	}



	/**
	 * Get the classname of child section to add to this tabbed notebook.
	 * Falls back to PageSectionImpl when the model doesn't define one.
	 */
	public String
	getDefaultSectionModel()
	{
		String pageModel = null;
		try {
			// Any failure to read the model property counts the same as the property being absent,
			// so the default class below is used.
			pageModel = (String) getModelProperty("defaultChildModel");
		} catch (Exception e) {
		}

		if (pageModel == null)
		{
			pageModel = "com.valranix.alliance.component.organizer.PageSectionImpl";
		}

		return pageModel;
	}



	/**
	 * Add a tab to the current tabbed panel.  Used by several menu functions.
	 */
	public void
	addTab()
	throws RemoteException
	{
		// Selecting the new tab is the default for menu-driven inserts.
		addTab(true);
	}

	/**
	 * Add a tab to the current tabbed panel.
	 */
	public void
	addTab(boolean select)
	throws RemoteException
	{
		try {
			// Reports I/O and class-loading failures through MessageHandler instead of propagating
			// them; only RemoteException reaches the caller.
			addTab(getDefaultSectionModel(), select);
		} catch (IOException ex) {
			MessageHandler.error(ex);
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
		}
	}



	/**
	 * Add a tab with the given modelClassName to the current tabbed panel.
	 */
	public OID
	addTab(String sectionModel)
	throws RemoteException, ClassNotFoundException, IOException
	{
		return addTab(sectionModel, true);
	}



	/**
	 * Register a one-shot listener which selects the next tab added to the panel.
	 */
      protected ContainerListener
    addSelectNewTabListener()
    {
    	// The listener removes itself on the first componentAdded event, so it selects exactly one
    	// new tab, whichever component is added next.
    	ContainerListener containerListener = null;

		containerListener = new ContainerAdapter() {
				public void
			componentAdded(ContainerEvent e)
			{
				removeSelectNewTabListener(this);

				// The index is taken immediately, while the event is current; the selection itself
				// is deferred so the insertion can complete first.
				final int pageIndex = tabbedNotebookPanel.indexOfComponent(e.getChild());

				SwingUtilities.invokeLater(new Runnable() {
						public void
					run()
					{
						selectTab(pageIndex);
					}
				});
			}
		};
		tabbedNotebookPanel.addContainerListener(containerListener);
		
		return containerListener;
	}


      protected void
    removeSelectNewTabListener(ContainerListener containerListener)
    {
		// A null listener (select was false) is accepted, so callers can pass the result of addTab
		// unconditionally.
		if (containerListener != null) {
    		tabbedNotebookPanel.removeContainerListener(containerListener);
		}
	}


	/**
	 * Add a tab with the given modelClassName to the current tabbed panel.
	 */
	public OID
	addTab(String sectionModel, boolean select)
	throws RemoteException, ClassNotFoundException, IOException
	{
		// The listener is registered before the model is changed, so it is already in place when
		// the model's callback inserts the new tab.
		ContainerListener newTabListener = null;
		if (select) {
			newTabListener = addSelectNewTabListener();
		}

		try {
			// The new section goes right after the selected tab; with no selection (-1) it is
			// inserted at position 0.
			int index = tabbedNotebookPanel.getTabSelectedIndex();
    
			TabbedNotebook notebook = (TabbedNotebook) getModelObject();
    
			ObjectReference sectionReference = notebook.getObjectReferenceFromObject(sectionModel);
            OID<? extends ObjectReference> sectionReferenceOID = sectionReference.getOID();
            // The creator is recorded both on the reference OID and on its resolved object.
            sectionReferenceOID.setObjectProperty("creator", getModelPrincipal());
            sectionReferenceOID.setResolvedObjectProperty("creator", getModelPrincipal());
			
			String title = generateTabTitle(sectionReferenceOID);
            Icon icon =generateTabIcon(sectionReferenceOID);
            
			notebook.addTabSection(index + 1, sectionReferenceOID, title, icon);
			return sectionReferenceOID;
		}
		catch (RemoteException ex) {
			// Each failure path unregisters the one-shot listener before rethrowing, so a later,
			// unrelated tab insertion is not selected by mistake.
			removeSelectNewTabListener(newTabListener);
			throw ex;
		}
		catch (ClassNotFoundException ex) {
			removeSelectNewTabListener(newTabListener);
			throw ex;
		}
		catch (IOException ex) {
			removeSelectNewTabListener(newTabListener);
			throw ex;
		}
	}



	/**
	 * Generate a tab title for the given section view.
	 * Default is: "Section " + sectionReferenceOID.getObjectID()
	 */
      protected String
	generateTabTitle(OID<? extends ObjectReference> sectionReferenceOID)
	{
		// For example, a reference whose object ID is 42 gets the title "Section 42".
		return "Section " + sectionReferenceOID.getObjectID();
	}



	/**
	 * Generate a tab icon for the given section view.
	 * Default is: null
	 */
      protected Icon
	generateTabIcon(OID<? extends ObjectReference> sectionReferenceOID)
	{
		// A null icon means the tab shows only its title.
		return null;
	}


	/**
	 * Add a second tab with the same view as the current tab view.  Used by several menu functions.
	 */
	public void
	addCurrentTabWithView(final String copyRule)
	throws RemoteException
	{
		// Without a selected tab there is no section to duplicate, so nothing happens.
		int index = tabbedNotebookPanel.getTabSelectedIndex();
		if (index < 0) {return;}
	
		TabbedNotebook section = (TabbedNotebook) getModelObject();

		ObjectReference ref = section.get(index);
		final OID curSectionReferenceOID = ref.getOID();

		OrganizerView tabbedView = getObjectViewOID().getObject();
		final OID<? extends ObjectView> curSectionViewOID = tabbedView.getChildView(curSectionReferenceOID);

		// The new tab references the same resolved section object as the current tab and is placed
		// right after it; null title and icon leave both unset.
		final OID newSectionReferenceOID = section.addTabSection(index + 1, curSectionReferenceOID.getResolvedObject(), null, null);

		// Waits until the new tab is the selected one, then unregisters itself and prompts for a
		// title; the prompt is posted later so it runs after the selection change has been
		// processed.
		tabbedNotebookPanel.addPropertyChangeListener(
				new PropertyChangeListener() 
				{
						public void
					propertyChange(PropertyChangeEvent pce)
					{
						if ( "tabSelectedIndex".equals(pce.getPropertyName()) ) 
						{
							int selIndex = tabbedNotebookPanel.getTabSelectedIndex();
							// Guards against a selected index the list does not yet cover, which
							// gives null so the equals test fails and the listener stays
							// registered.
							OID refOID = (selIndex >= 0 && selIndex < referenceOIDList.size()) ? referenceOIDList.get(selIndex) : null;
							if ( newSectionReferenceOID.equals(refOID) ) 
							{
								tabbedNotebookPanel.removePropertyChangeListener(this);		// unregister for events.

								// delay until the tab changed event is actually completed.
								SwingUtilities.invokeLater(new Runnable() { public void run() { tabbedNotebookPanel.validate(); renameTab(); }});
							}
						}
					}
				}
		);
		
		// Any non-null copyRule selects the deep copy; its text is not examined.
		if (copyRule != null)
		{
			// create a deep copy of the current view for the new section.
			ObjectProps args = new ObjectProps(getViewPrincipal());
			// The new tab gets its own copy of the current tab's view, so later view changes in
			// one tab do not reach the other.
			args.put("deepCopyOfView", curSectionViewOID);
			tabbedView.addChildView(newSectionReferenceOID, args);
		}
		else
		{
			// otherwise share the current view.
			tabbedView.addChildView(newSectionReferenceOID, curSectionViewOID);
		}
	}



	/**
	 * Remove the current tab from the current panel.  Used by several menu functions.
	 */
	public void
	removeTab()
	throws RemoteException
	{
		// The dialog is modal and blocks until the user answers.
		Object[] message = {"This operation cannot be undone.", "Do you want to complete this operation?"};
		int response = JOptionPane.showOptionDialog(tabbedNotebookPanel, message, "Delete", 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Yes", "No"}, "Yes");

		// YES_OPTION is the first option, "Yes". "No" and closing the dialog (-1) delete nothing.
		if (response == JOptionPane.YES_OPTION) {
			basicRemoveTab();
		}
	}

	/**
	 * Remove the current tab from the current panel WITHOUT a user prompt.
	 */
	public OID
	basicRemoveTab()
	throws RemoteException
	{
		// Returns null with no selected tab; otherwise returns whatever the model's
		// removeTabSection gives for that position.
		int index = tabbedNotebookPanel.getTabSelectedIndex();
		if (index < 0) {return null;}

		TabbedNotebook section = (TabbedNotebook) getModelObject();

		// Only the model is changed here; the tab itself disappears when the model calls back into
		// removeChild.
		return section.removeTabSection(index);
	}



	/**
	 * Rename the tab at the current index to the given title.
	 */
	public void
	renameTab(String title)
	{
		// Unlike the dndListener setters, this does not check for a selected tab first.
		int index = tabbedNotebookPanel.getTabSelectedIndex();
		tabbedNotebookPanel.setTabTitle(index, title);
	}

	/**
	 * Rename the tab at the current index using an input dialog.
	 */
	public void
	renameTab()
	{
		int index = tabbedNotebookPanel.getTabSelectedIndex();
		String title = tabbedNotebookPanel.getTabTitle(index);

		// Cancelling the dialog returns null, which leaves the title unchanged.
		title = (String) JOptionPane.showInputDialog(tabbedNotebookPanel,"Enter the new section title",
				"Rename Section", JOptionPane.QUESTION_MESSAGE, null, null, title
		);
		
		if (title != null) {
			tabbedNotebookPanel.setTabTitle(index, title);
		}
	}



	/**
	 * Move the tab at the given index to the other given index.
	 */
    public void
	moveTab(int fromIndex, int toIndex)
	{
		try {
			TabbedNotebook section = (TabbedNotebook) getModelObject();
			// Positions are taken from the model's order; the tab moves when the model reports the
			// change through stateChanged.
			ObjectReference childRef = section.get(fromIndex);
			section.moveTabSectionTo(toIndex, childRef);
		} catch (RemoteException re) {
			MessageHandler.error(re);
		}
	}
	
	/**
	 * One choice in the move dialog: the target tab position, with the text the dialog shows for
	 * it.
	 */
	private class Entry
	{
		public final int    index;
		public final String name;

   		public Entry(int index, String name) {
    		this.index = index;
    		this.name = name;
  		}
  		
  			public String
  		toString() {
  			// JOptionPane displays each choice through toString, so this is the text the user
  			// sees.
  			return name;
  		}
	}
	
	/**
	 * Move the tab at the current index using an input dialog.
	 */
	public void
	moveTab()
	{
		int tabCount = tabbedNotebookPanel.getTabCount();
		if (tabCount == 0) {return;}
		int index = tabbedNotebookPanel.getTabSelectedIndex();
		if (index < 0) {return;}

		// One slot per tab: every tab but the selected one, plus a final "(move to end)" entry
		// whose index is tabCount. For example, with tabs A, B, C and B selected, the choices are
		// A(0), C(2) and "(move to end)"(3).
		Object[] entries = new Object[tabCount];
		int entryLoc = 0;
		for (int i = 0; i < tabCount; ++i) {
			if (i != index) {
				entries[entryLoc++] = new Entry(i, tabbedNotebookPanel.getTabTitle(i));
			}
		}
		entries[entryLoc] = new Entry(tabCount, "(move to end)");
		
		// The dialog returns the chosen Entry object, or null when cancelled.
		Entry entry = (Entry) JOptionPane.showInputDialog(tabbedNotebookPanel, "Move selected section before",
				"Move Section", JOptionPane.QUESTION_MESSAGE, null, entries, null
		);
		
		if (entry == null) 
		{
			return;
		}
		else
		{
			// The target is the chosen tab's position before the move; how that position is
			// applied depends on the model's moveTabSectionTo.
			moveTab(index, entry.index);
		}
	}



	/**
	 * Utility methods
	 */


	/**
	 * Create a popup menu with constant actions for moving, renaming, deleting, etc. tabs.
	 */
		protected JPopupMenu
	createPopupMenu()
	{
		JPopupMenu tabsMenu = new JStandardPopupMenu();
		JMenuItem item;
	
		item = new JMenuItem("Change View...");
		item.getAccessibleContext().setAccessibleDescription("Change view of current tab");
		item.addActionListener(
			new ActionListener() {
					public void
				actionPerformed(ActionEvent e)
				{
					// The event names this adapter itself rather than the inner listener, which is
					// why the outer this is used.
					fireNeedViewChange(new ComponentAdapterImpl.NeedViewChangeEvent(TabbedNotebookAdapterImpl.this));
				}
			}
		);
	
		item.setEnabled(true);
		tabsMenu.add(item);

		tabsMenu.addSeparator();

		item = new JMenuItem("Properties...");
		item.getAccessibleContext().setAccessibleDescription("Change properties of current section");
		item.addActionListener(
			new ActionListener() {
					public void
				actionPerformed(ActionEvent e)
				{
					// Passes the point where the popup was triggered, as stored by
					// tabMouseListener.
					fireNeedPropertyChange(new ComponentAdapterImpl.NeedPropertyChangeEvent(TabbedNotebookAdapterImpl.this, mouseX, mouseY));
				}
			}
		);
	
		item.setEnabled(true);
		tabsMenu.add(item);

		tabsMenu.addSeparator();

		item = new JMenuItem("Insert New Section");
		// Menu items get fixed names so they can be found by name rather than by position.
		item.setName("INSERT_SECTION");
		item.getAccessibleContext().setAccessibleDescription("Insert new section");

		item.setEnabled(true);
		item.addActionListener(
			new ActionListener() {
					public void
				actionPerformed(ActionEvent e) 
				{
					try {
						// Uses the default section model and selects the new tab.
						addTab();
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
		);

		tabsMenu.add(item);

		// this is a submenu to show a list of insert special commands
		JMenu submenu = new JMenu("Insert Special");
		submenu.setName("INSERT_SPECIAL");
		submenu.getAccessibleContext().setAccessibleDescription("Insert special menu");

		submenu.setEnabled(true);
		tabsMenu.add(submenu);
     


			item = new JMenuItem("Same View of This Section");
			item.setName("SAME_VIEW_OF_SECTION");
			item.getAccessibleContext().setAccessibleDescription("Insert same view of section");

			item.setEnabled(true);
			item.addActionListener(
				new ActionListener() {
						public void
					actionPerformed(ActionEvent e) 
					{
						try {
							// A null copy rule makes the new tab share the current tab's view.
							addCurrentTabWithView(null);
						} catch (RemoteException re) {
							MessageHandler.error(re);
						}
					}
				}
			);

			submenu.add(item);

		// ---
 
			item = new JMenuItem("New View of This Section");
			item.setName("NEW_VIEW_OF_SECTION");
			item.getAccessibleContext().setAccessibleDescription("Insert new view of Section");

			item.setEnabled(true);
			item.addActionListener(
				new ActionListener() {
						public void
					actionPerformed(ActionEvent e) 
					{
						try {
							// A non-null copy rule makes the new tab get a deep copy of the
							// current view.
							addCurrentTabWithView("deepCopyOfView");
						} catch (RemoteException re) {
							MessageHandler.error(re);
						}
					}
				}
			);
	
			submenu.add(item);

		tabsMenu.addSeparator();

		item = new JMenuItem("Delete Section");
		item.setName("DELETE_SECTION");
		item.getAccessibleContext().setAccessibleDescription("Delete current section");

		item.setEnabled(true);
		item.addActionListener(
			new ActionListener() { 
					public void
				actionPerformed(ActionEvent e) 
				{
					try {
						// Deletion asks for confirmation first; basicRemoveTab is the path without
						// a prompt.
						removeTab();
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
		);
		tabsMenu.add(item);

		item = new JMenuItem("Rename Section...");
		item.setName("RENAME_SECTION");
		item.getAccessibleContext().setAccessibleDescription("Rename current section");

		item.setEnabled(true);
		item.addActionListener(
			new ActionListener() { 
					public void
				actionPerformed(ActionEvent e) 
				{
					renameTab();
				}
			}
		);
		tabsMenu.add(item);


			item = new JMenuItem("Move Section...");
			item.setName("MOVE_SECTION");

			item.setEnabled(true);
			item.addActionListener(
				new ActionListener() 
				{
						public void
					actionPerformed(ActionEvent e) 
					{
						moveTab();
					}
				}
			);

			tabsMenu.add(item);

		return tabsMenu;
	}
	
	
	   /**
     * Creation Tool has been dropped in our area.
     */
    	public void
	toolCreatingGO(final GFCreatingGOEvent anEvent)
    {
		// A new panel is built on every creation event, using the shared list of reference OIDs.
		tabbedNotebookPanel = new TabbedNotebookPanel(referenceOIDList);
		tabbedNotebookPanel.addMouseListener(tabMouseListener);  // not a transient, should be remembered. 
		tabbedNotebookPanel.setTabEditable(true);	
		
		try {
			
			// Accessors are disabled while the children are loaded, so addChild inserts the tabs
			// without selecting and realizing each one; the finally block turns them back on on
			// both the success and the veto path.
			disableComponentAccessors();
			
			TabbedNotebook section = (TabbedNotebook) getModelObject();

			Collection<OID<? extends ObjectReference>> children = section.valuesAsOIDs();
			addChildren(children.iterator());
			
			// The host GO wraps the panel, so the graphics framework places the whole tab panel as
			// one object.
			anEvent.setGraphicObject(new GFHostContainerGO(tabbedNotebookPanel));
		} catch (RemoteException re) {	// Model Inaccessible
			// If the model cannot be reached, vetoing stops creation of this graphic object.
			anEvent.veto();
			return;
		} finally {
			enableComponentAccessors();
		}
		
	}
    
    	public void
	toolCreatedGO(GFCreationToolEvent anEvent)
    {
		// Constructing the DropTarget attaches it to the panel, so the panel keeps the only
		// reference needed.
		new DropTarget( // no need to retain reference
			tabbedNotebookPanel, 
			acceptableDndActions, 
			dndListener, true
		);

		DragSource dragSource = DragSource.getDefaultDragSource();
		// only do this for the JTabbedPane
		Component[] components = tabbedNotebookPanel.getComponents();
		// Drags start only from the first JTabbedPane child found, and only as copies; any other
		// child components get no gesture recognizer.
		for (int i = 0; i < components.length; ++i)
		{
			if (components[i] instanceof JTabbedPane) 
			{
				dragSource.createDefaultDragGestureRecognizer(
					components[i], DnDConstants.ACTION_COPY, dndListener
				);
				
				break;
			}
		}		

    }

    public void
    toolGOCreationCompleted(GFCreationToolEvent anEvent) 
    {
		// With no selected tab, a default tab is added only when the model has no sections, so an
		// empty notebook always ends up with at least one tab.
		int index = tabbedNotebookPanel.getTabSelectedIndex();
		if (index < 0) {
			try {
				Organizer organizer = (Organizer) getModelObject();
				if (organizer.isEmpty()) {
					addTab();
				}
			} catch (RemoteException ex) {
				MessageHandler.error(ex);
			}
		} else {
			// select the current tab
			try {
				// this will realize the gfg and adapter.
				selectTab(index);
			} catch (IndexOutOfBoundsException ex) {               
				MessageHandler.error(ex);
			}
		}
    }
        
    
    	public GFDrawingCanvas
	getDrawingCanvas()
	{
		// Returns null in four cases: no panel, no selected tab, no OID for the selected section,
		// or no child adapter for it yet. Callers must handle every one of them.
		if (tabbedNotebookPanel == null) 
		{
			MessageHandler.debug("TabbedNotebookAdapterImpl: panel is null when canvas requested.  Lost a race condition?");
			return null;
		}
	
		int index = tabbedNotebookPanel.getTabSelectedIndex();
		if (index < 0) {
			return null;
		}
		else
		{
			try 
			{
				TabbedNotebook section = (TabbedNotebook) getModelObject();
				// The selected position is used as an index into the model's order here, relying
				// on the model and the panel being in sync.
				ObjectReference childRef = section.get(index);
            	OID<ObjectReference> childRefOID = childRef.getOID();

				if (childRefOID == null)
				{
					return null;
				}
		
				ComponentAdapterImpl childCA = getChildAdapter(childRefOID);
				return (childCA == null) ? null : childCA.getDrawingCanvas();

			} catch (IndexOutOfBoundsException ex) {              
				MessageHandler.error(ex);
				return null;
			} catch (RemoteException ex) {              
				MessageHandler.error(ex);
				return null;
			}
		}
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // ComponentAdapterImpl Methods
    //
    /////////////////////////////////////////////////////////////////////////////


    	public void 
	setContext(OID<? extends ObjectView> objectViewOID, OID<? extends ObjectReference> objectReferenceOID)
	throws RemoteException, UnsupportedOperationException
	{
        // The superclass sets the context first; the accessor, which is named by class and loaded
        // by name, is added afterwards.
        super.setContext(objectViewOID, objectReferenceOID);
        
        try {
			addModelAccessor("com.valranix.alliance.component.accessor.ChangeListenerAccessorImpl");
		}
		catch (ClassNotFoundException ex) {
			// If the accessor class is missing, the error is reported and the context stays set
			// without it.
			MessageHandler.error(ex);
		}
	}


    	public void
	addChild(OID<? extends ObjectReference> objectReferenceOID)
	throws RemoteException
    {
    	try {
			TabbedNotebook section = (TabbedNotebook) getModelObject();

			// Only references the model already holds can be added; for any other the method
			// throws IllegalArgumentException.
			int index = section.indexOf(objectReferenceOID.getObject());

			if (index < 0)
			{
				throw new IllegalArgumentException("Reference not in organizer");
			}

			int modelIndex = index;
			// The model position is clamped to the current list length, since tabs may be added in
			// any order. For example, model position 5 with only two tabs present inserts at
			// position 2, while the title and icon are still read from position 5.
			index = Math.min( referenceOIDList.size(), index );

			// An empty placeholder panel; the child's component is put in its Center only when
			// selectTab realizes the tab.
			JPanel childPane = new JPanel();
			childPane.setLayout(new AllianceBorderLayout());

			String title = section.getTabTitleAt(modelIndex);
			Icon icon = section.getTabIconAt(modelIndex);
	        
			if (title == null) {
				// For example, an untitled reference with object ID 7 becomes "Tab 7".
				title = "Tab " + objectReferenceOID.getObjectID();
			}

			// The list entry is inserted before the tab, so listeners triggered by insertTab find
			// the OID at the new index.
			referenceOIDList.add(index, objectReferenceOID);

			tabbedNotebookPanel.insertTab(title, icon, childPane, null, index);
	       
	        	// Just select first tab if there are no children and there is an adapter listening.
			if (childComponentAdapterMap.size() == 0 && componentAccessorsEnabled) 
			{
				selectTab(index);
			}
	    } catch (RemoteException re) {
	    	throw re;
	    }
    }


    	public void
	removeChild(OID<? extends ObjectReference> objectReferenceOID)
    {
	    	// The position comes from this adapter's own list, not from the model, because the
	    	// model may already have dropped the reference.
	    	int index = referenceOIDList.indexOf(objectReferenceOID);
		if (index < 0)
		{
			throw new IllegalArgumentException("Reference not in organizer");
		}

		super.removeChild(objectReferenceOID);

		// The list entry and the tab are removed at the same position, which keeps list index i
		// matched to tab i.
		referenceOIDList.remove(index);
		tabbedNotebookPanel.removeTab(index);
	
		// realize the tab that now occupies the removed position if it is selected.
		if (index == tabbedNotebookPanel.getTabSelectedIndex() && componentAccessorsEnabled) 
		{
			selectTab(index);
		}
	}


	/**
	 * This subclassed method removes the existing child and loads the new adapter and view.
	 */
	    	public void
	replaceChild(OID<? extends ObjectReference> objectReferenceOID)
	{
	    	// The tab and its placeholder panel stay in place; only the child adapter's displayed
	    	// component is removed.
	    	int index = referenceOIDList.indexOf(objectReferenceOID);
	    	
		if (index < 0)
		{
			throw new IllegalArgumentException("Reference not in organizer");
		}

		// Let all the listeners know.
		ComponentAdapterImpl ca = getChildAdapter(objectReferenceOID);
		if (ca != null) {
			// The outgoing adapter is told first, before its component is taken out of the tab.
			ca.beingReplaced();
		}

		JPanel panel = (JPanel) tabbedNotebookPanel.getTabComponent(index);
		Component c = ((AllianceBorderLayout) panel.getLayout()).getLayoutComponent("Center");

		if (c != null)
		{
			panel.remove(c);
		}

		// reload the replaced tab if it is selected.
		if (index == tabbedNotebookPanel.getTabSelectedIndex() && componentAccessorsEnabled) 
		{
			// Only the selected tab is reloaded now; an unselected tab is left empty until
			// selectTab runs for it.
			selectTab(index);
		}
	}


	public ComponentAdapterImpl
    getSelectedTabChildAdapter() 
    {
    	// Null when there is no selection or when the selected tab has not been realized yet.
    	ComponentAdapterImpl selectedAdapter = null;
    	
        int selectedIndex = this.tabbedNotebookPanel.getTabSelectedIndex();
		if (selectedIndex == -1) {
			return selectedAdapter;
		}
        
		final OID<? extends ObjectReference> childRefOID =  referenceOIDList.get(selectedIndex);
        if (childRefOID == null) {             
			return selectedAdapter;
		}
        
		selectedAdapter = getChildAdapter(childRefOID);
        return selectedAdapter;
    }


		/**
		 * Does nothing for an index outside the tab range. Otherwise it selects the tab, builds
		 * the child adapter on first selection, checks that the tab shows the adapter's host
		 * component, and moves focus to its canvas when one exists. Because it is synchronized,
		 * callers from other threads wait for it.
		 */
		@SuppressWarnings({"unchecked"})
	public synchronized void
	selectTab(int index)
	throws IndexOutOfBoundsException
	{
		if (!(index >= 0 && index < tabbedNotebookPanel.getTabCount()))
		{
			return;
		}

		// The index is set only if it changed, so callers that already changed the selection do
		// not cause a second selection change.
		if (index != tabbedNotebookPanel.getTabSelectedIndex()) {
			tabbedNotebookPanel.setTabSelectedIndex(index);
		}

		try {
			OID<? extends ObjectReference> childRefOID = referenceOIDList.get(index);
			if (childRefOID == null) {
				return;	// This better not occur
			}

			// get the tab and child adapter
			JPanel tabPanel = (JPanel) tabbedNotebookPanel.getTabComponent(index);
			ComponentAdapterImpl childCA = getChildAdapter(childRefOID);

    		if (childCA == null) {
    			// clone the previous section's view, but only if the sections are of the same TYPE (model).
		    	HashMap<String, Object> viewArgs = new HashMap<String, Object>();
		    	if (index > 0) {
		    		OID prevSectionReferenceOID = referenceOIDList.get(index - 1);
					String prevSectionModel = prevSectionReferenceOID.getResolvedObjectClassName();
					String sectionModel = childRefOID.getResolvedObjectClassName();
					if (prevSectionModel.equals(sectionModel)) {
						OrganizerView tabView = getObjectViewOID().getObject();
				    	OID<? extends ObjectView> prevSectionViewOID = tabView.getChildView(prevSectionReferenceOID);
						if (prevSectionViewOID != null) {
							viewArgs.put("cloneOfView", prevSectionViewOID);
						}
					}
		    	}
    		
				childCA = newChildForModel(childRefOID, viewArgs);
								
				/*
				 * Add the host component back
                 */
				// set up for graphic creation.
				GFCreationTool viewTool = childCA.getViewCreationTool(new Integer(index));
				// Runs the adapter's view creation tool; after this, getComponent is expected to
				// be a GFHostGO holding the Swing component.
				new CreationToolRunner(viewTool);

				GFHostGO childHostGO = (GFHostGO) childCA.getComponent();
				Component childComponent = childHostGO.getHostComponent();

				// Whatever was in Center before, such as a component left from a replaced adapter,
				// is removed before the new one is added.
				Component c = ((AllianceBorderLayout) tabPanel.getLayout()).getLayoutComponent("Center");
				if (c != null) {
					tabPanel.remove(c);
				}

				tabPanel.add("Center", childComponent);
				tabPanel.validate();
			}

			GFGO childGO = (GFGO) childCA.getComponent();

			// Consistency check for both new and existing adapters: the tab's Center must be
			// exactly the host component of the adapter. On a mismatch the error is reported and
			// focus is not moved.
			if (childGO instanceof GFHostGO) 
			{
				GFHostGO childHostGO = (GFHostGO) childGO;
				Component c = ((AllianceBorderLayout) tabPanel.getLayout()).getLayoutComponent("Center");
				if (c == null) {
					MessageHandler.error("missing hostComponent!");
					return;
				}

				Component hostComponent = childHostGO.getHostComponent();
				if (c != childHostGO.getHostComponent()) {
					MessageHandler.error("hostComponent(" + hostComponent.getName() + ") != selectedComponent(" + c.getName() + ")!");
					return;
				}
			}
			else
			{
				MessageHandler.error("bad childGO: " + childGO);
				return;
			}
			
			final GFDrawingCanvas canvas = childCA.getDrawingCanvas();	// could be null.

			if (canvas != null) {

				setDrawingCanvasFocus(canvas);

			}
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
		} catch (GFException ex) {
			MessageHandler.error(ex);
		} catch (IllegalAccessException ex) {
			MessageHandler.error(ex);
		} catch (InstantiationException ex) {
			MessageHandler.error(ex);
		} catch (IOException ex) {
			MessageHandler.error(ex);
		}
    }


    	public void 
	childReshaped(ComponentAdapterImpl childCA, Object extent, int anchorPoint)
    {
		// The anchor point is ignored; only the new extent is passed on.
		childCA.reshapedAndTranslated(null, extent);
    }


    /**
	 * Moves the tab when the model reports a location change, on the event dispatch thread.
	 */
		public void
	stateChanged(ChangeEvent e)
	{
		// Only location changes are handled; every other ChangeEvent is ignored.
		if ( !(e instanceof Organizer.LocationChangedEvent) ) { return; }

		final Organizer.LocationChangedEvent lce = (Organizer.LocationChangedEvent)e;
			
		// A call made off the event thread posts itself again onto the event thread and returns,
		// so the tab move always runs there.
		if ( ! EventQueue.isDispatchThread() ) 
		{
			EventQueue.invokeLater(
				new Runnable() {
						public void
					run()
					{
						stateChanged(lce);
					}
				}
			);
			
			return;
		}

		// The locators of a LocationChangedEvent are cast to Integer tab positions.
		int fromIndex = (Integer)lce.fromLocator;
		int toIndex = (Integer)lce.toLocator;
		
		// Accessors are off during the move, so the accessor-guarded selectTab calls in this class
		// are skipped while tabs are being shuffled.
		this.disableComponentAccessors();
		tabbedNotebookPanel.moveTab(fromIndex, toIndex);
	
		this.enableComponentAccessors();
		
		// sync property notification
		tabbedNotebookPanel.firePropertyChange("tabSelectedIndex", fromIndex, tabbedNotebookPanel.getTabSelectedIndex());
	}


    	public void 
	propertyChange(PropertyChangeEvent evt)
    {
		// Only changes that come from this adapter's component are looked at; every event also
		// goes on to the superclass.
		if (isComponentPropertyChange(evt) )
		{
			if ( "tabSelectedIndex".equals(evt.getPropertyName()) )
			{
				// A tab inserted by a server callback changes the selection off the event thread:
				// the tab is realized on it later, as selectTab holds this adapter while it adds
				// components.
				if (EventQueue.isDispatchThread())
					selectTab(tabbedNotebookPanel.getTabSelectedIndex());
				else
					SwingUtilities.invokeLater(new Runnable() { public void run() { selectTab(tabbedNotebookPanel.getTabSelectedIndex()); }});
			}
		}
    	super.propertyChange(evt);
    }
    
    

    /////////////////////////////////////////////////////////////////////////////
    //
    // Organizer Methods
    //
    /////////////////////////////////////////////////////////////////////////////


    /** 
     * Dump the adapter reference and model objects.
     */
		public void
	dump()
	{
		// Debug output: for each tab, its reference OID and the class and OID of the object it
		// points to, followed by the model's own ordered dump.
		try {
			MessageHandler.debug("Adapter cache:");
			
			// The list is null after clear, in which case only the model dump is written.
			if (referenceOIDList != null) {
				for (Iterator itr = referenceOIDList.iterator(); itr.hasNext();) {
					OID refOID = ( OID) itr.next();
					ObjectReference ref = (ObjectReference) refOID.getObject();
	
					Object obj = ref.getObject();
					OID objOID = ref.getObjectOID();
	
					MessageHandler.debug(" refOID("+refOID.getObjectID()+") -> object reference"+" -> "+obj.getClass().getName()+"("+objOID.getObjectID()+")");
				}
			}
	
			TabbedNotebook tn = (TabbedNotebook) getModelObject();
			MessageHandler.debug(tn.fullyOrderedOrganizerDump()); 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

}  // end of class
