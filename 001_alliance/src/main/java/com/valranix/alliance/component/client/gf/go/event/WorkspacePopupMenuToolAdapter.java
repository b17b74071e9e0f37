/*
 * Builds the workspace's right-click popup menu: a repeat-insert item, the superclass's items,
 * then authorization, bean add/remove and bean customizer items, chosen by whether a graphic
 * object was clicked and by what the client reports. The Add Bean submenu is filled from the bean
 * manager's jar and serialized-model maps, reached through the drawing's component adapter, with
 * one submenu per jar and one per bean. Each action reads getViewX and getViewY when the item is
 * chosen, not when the menu is built. The inherited client field is cast to WorkspaceClient
 * throughout, so the adapter must be built with one.
 */
package com.valranix.alliance.component.client.gf.go.event;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.WorkspaceClient;
import com.valranix.alliance.service.beans.BeanMaker;
import com.valranix.alliance.service.beans.BeanManager;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class WorkspacePopupMenuToolAdapter extends ContextPopupMenuToolAdapter {

	// The platform's modifier key for menu shortcuts
	protected static final int keyModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	/**
	 * Takes a WorkspaceClient because createMenu and configureAddBeanMenu cast the inherited
	 * client field to that type.
	 */
	public WorkspacePopupMenuToolAdapter(final WorkspaceClient client) {
		super( client );
	}

	@Override
	protected GFDrawingManager getManager() {
		return client.getManager();
	}

	@Override
	public JPopupMenu createMenu(final JPopupMenu popupMenu, final GFGO aGO) {

		final WorkspaceClient client = (WorkspaceClient) this.client;
		// When the menu is opened with no graphic object, aGO is null and the client's manager is
		// used; otherwise the object's own manager is used. That manager is later unselected or
		// handed to BeanMaker.
		final GFDrawingManager mgr = ( aGO == null ? getManager() : aGO.getManager() );
		String msg = "Repeat Insert Another "+client.getRepeatInsertDescription();
		JMenuItem item = new JMenuItem(msg);
		item.setName("REPEAT_INSERT");
		item.setMnemonic(java.awt.event.KeyEvent.VK_R);
		item.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Y, keyModifier));
		item.getAccessibleContext().setAccessibleDescription(msg);
		String imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
		// One icon lookup serves every item built here; if the resource is not found, the items
		// are shown without an icon.
		URL imageURL = getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null)
			item.setIcon(new ImageIcon(imageURL));
		item.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The selection is cleared before the insert is repeated at the current view
					// coordinates.
					mgr.unselectAll();
					client.repeatInsert(getViewX(), getViewY());
				}
			}
		);
		item.setEnabled(true);
		popupMenu.add(item);

		popupMenu.addSeparator();

		// The superclass's items are added here, so they fall between the separator and the
		// authorization item.
		super.createMenu(popupMenu, aGO);
		
		if (client.canAuthorize()) {
			item = new JMenuItem("Authorizations...");
			item.setName("AUTHORIZATIONS");
			item.getAccessibleContext().setAccessibleDescription("Edit authorizations of selected item");
			item.setMnemonic('z');
			if (imageURL != null) {
				item.setIcon(new ImageIcon(imageURL));
			}
			item.addActionListener(
				new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						client.setAuthorizationsFromDialog(aGO, getViewX(), getViewY());
					}
				}
			);
			// Disabled unless the client reports exactly one selected item.
			item.setEnabled(client.isSingleSelection());
			popupMenu.add(item);
		}

		// Adding and removing beans is offered only when no graphic object was clicked.
		if (aGO == null) {

	    	popupMenu.addSeparator();

	    	// Add Bean Menu
			JMenu addBeanMenu = new JMenu("Add Bean");
			// Forces a heavyweight popup window for the submenu, which Swing can draw over
			// heavyweight components; the jar and bean submenus do the same.
			addBeanMenu.getPopupMenu().setLightWeightPopupEnabled(false);
			addBeanMenu.setName("ADD_BEAN");
			addBeanMenu.getAccessibleContext().setAccessibleDescription("Add a bean");
			addBeanMenu.setMnemonic('A');
			if (imageURL != null)
				addBeanMenu.setIcon(new ImageIcon(imageURL));
			addBeanMenu.setEnabled(true);

			configureAddBeanMenu(addBeanMenu, mgr);

			popupMenu.add(addBeanMenu);

			item = new JMenuItem("Remove Bean...");
			item.setName("REMOVE_BEAN");
			item.getAccessibleContext().setAccessibleDescription("Remove a bean");
			item.setMnemonic('R');
			if (imageURL != null)
				item.setIcon(new ImageIcon(imageURL));
			item.addActionListener(
				new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						client.removeBean();
					}
				}
			);
			item.setEnabled(true);
			popupMenu.add(item);

		}

		// The customizer item appears only for a clicked object that the client says has a
		// customizer.
		if (aGO != null && client.hasCustomizer(aGO)) {// add bean customizer option
			item = new JMenuItem("Bean Customizer...");
			item.setName("BEAN_CUSTOMIZER");
			item.getAccessibleContext().setAccessibleDescription("Access bean customizer");
			if (imageURL != null)
				item.setIcon(new ImageIcon(imageURL));
			item.setMnemonic('B');
			item.setEnabled(true);
			popupMenu.add(item);

			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					client.displayCustomizer(aGO, getViewX(), getViewY());
				}
			});

		} // add bean customizer option

		return popupMenu;
	}


	/**
	 * This method will be used during construction of the Context Menu to
	 * configure the Add Bean menu.
	 * The default implementation will display all beans loaded with alliance
	 */
	protected void configureAddBeanMenu(final JMenu addBeanMenu, final GFDrawingManager mgr) {
		final WorkspaceClient client = (WorkspaceClient) this.client;
		try {
			// Clearing first means calling this again on the same menu rebuilds it instead of
			// appending duplicate entries.
			addBeanMenu.removeAll();

			// Get Bean Manager Registry for Bean Javabeans
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(mgr.getDrawing());
			BeanManager bm = ca.getModelOID().getObjectWorkspace().getBeanManager();
			// jmap maps a jar name to its bean names; sermap maps a bean name to its serialized
			// model names.
			Map<String, Set<String>> jmap = bm.getJarFileMap();
			Map<String, Set<String>> sermap = bm.getSERFileMap();

			// Add Bean JavaBeans Type
			Iterator<Map.Entry<String, Set<String>>> itr = jmap.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, Set<String>> entry = itr.next();
				final String jarName = entry.getKey();
				Set<String> beanset = entry.getValue();
				// A jar with no beans gets no submenu.
				if (beanset.isEmpty())
					continue;

				// Now process beans in this jar file
				JMenu jarmenu = new JMenu(jarName);
	    		jarmenu.getPopupMenu().setLightWeightPopupEnabled(false);
				addBeanMenu.add(jarmenu);

				Iterator<String> bitr = beanset.iterator();
				while (bitr.hasNext()) {
					final String beanName = bitr.next();

					// Add process the bean and any models
					JMenu beanmenu = new JMenu(beanName);
		    		beanmenu.getPopupMenu().setLightWeightPopupEnabled(false);

		    		// Create Default Bean Menu Option
		    		JMenuItem defaultItem = new JMenuItem("Default");
		    		defaultItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// client is the final cast local captured by this listener; the check
							// skips creation when it is null.
							if (client != null) {
								int x = getViewX();
								int y = getViewY();
								try {
									BeanMaker maker = new BeanMaker(client.getWorkspace(), mgr);
									maker.addDefaultBean(beanName, x, y);
								}
								catch (Exception ex) {
									// Errors are reported through MessageHandler so they do not
									// escape the Swing action handler.
									MessageHandler.error(ex, "Error creating new bean");
								}
							}
						}
					});
	    			defaultItem.setEnabled(true);
					beanmenu.add(defaultItem);

					// Now add Models for the bean
					Set<String> modelNameSet = sermap.get(beanName);
					// A missing or empty model set leaves only the Default and Custom entries.
					if (modelNameSet != null && !modelNameSet.isEmpty()) {
						beanmenu.addSeparator();
						Iterator<String> mitr = modelNameSet.iterator();
						while (mitr.hasNext()) {
							final String modelName = mitr.next();
				    		JMenuItem modelitem = new JMenuItem(modelName);
				    		modelitem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									if (client != null) {
										int x = getViewX();
										int y = getViewY();
										try {
											BeanMaker maker = new BeanMaker(client.getWorkspace(), mgr);
											maker.instantiateBean(beanName, modelName, x, y);
										}
										catch (Exception ex) {
											MessageHandler.error(ex, "Error creating new bean");
										}
									}
								}
							});
							modelitem.setEnabled(true);
							beanmenu.add(modelitem);
						}
					}

					beanmenu.addSeparator();

					// Create Custom Bean Menu Option
					JMenuItem customItem = new JMenuItem("Custom...");
					customItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (client != null) {
								int x = getViewX();
								int y = getViewY();
								try {
									BeanMaker maker = new BeanMaker(client.getWorkspace(), mgr);
									maker.addCustomBean(beanName, x, y);
								}
								catch (Exception ex) {
									MessageHandler.error(ex, "Error creating new bean");
								}
							}
						}
					});
	    			customItem.setEnabled(true);
					beanmenu.add(customItem);

					// Add bean type to jar menu
					jarmenu.add(beanmenu);

				} // BeanNameSet
			} // JarMap

			// Add Bean from Jar file option
			if (addBeanMenu.getItemCount() > 0)
				addBeanMenu.addSeparator();
			// This item is always added last; the separator before it appears only when jar
			// submenus were added, so an empty registry leaves it as the sole entry.
			JMenuItem item = new JMenuItem("Add Bean from Jar...");
			item.setName("ADD_BEAN_FROM_JAR");
			item.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (client != null) {
							try {
								client.addBeanFromJarfile();
							}
							catch (Exception ex) {
		    					MessageHandler.error(ex);
							}
						}
					}
				}
			);
			item.setEnabled(true);
			addBeanMenu.add(item);

		}
		catch (RemoteException ex) {
		    // Only remote failures from the bean manager lookups are caught here; other exceptions
		    // from building the menu propagate to the caller.
		    MessageHandler.error(ex);
		}
	}

}
