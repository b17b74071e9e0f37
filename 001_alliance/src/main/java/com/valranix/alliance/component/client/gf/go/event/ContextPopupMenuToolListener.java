package com.valranix.alliance.component.client.gf.go.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.event.GFGOSelectionListener;
import com.objectshare.gf.tool.swing.event.GFJPopupMenuToolListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This combines selection listening with popup menu building. Implementations must also report
 * where the popup was opened, in both view and world coordinates.
 */
public interface ContextPopupMenuToolListener extends GFGOSelectionListener, GFJPopupMenuToolListener {

	/**
	 * Generally, a WorkspaceClient is the object that creates and configures this
	 * JPopupMenu; however, it needs to expose pieces of the JPopupMenu in order to
	 * communicate change values back through the GFJPopupMenuTool instance.  For
	 * example, if the user adds an attribute to a given object, then the WorkspaceClient
	 * can send the WorkspacePopupMenuToolAdapter a value that tells it to update the
	 * appearance of the JPopupMenu (enabled/disabled).  This type of communication
	 * dramatically decentralizes the operative code, and is very desirable.  The downside
	 * is that the code becomes more complicated.
	 * 
	 * @see GFJPopupMenuToolListener
	 */
	public abstract JPopupMenu createMenu();

	/**
	 * Generally, a WorkspaceClient is the object that creates and configures this
	 * JPopupMenu; however, it needs to expose pieces of the JPopupMenu in order to
	 * communicate change values back through the GFJPopupMenuTool instance.  For
	 * example, if the user adds an attribute to a given object, then the WorkspaceClient
	 * can send the WorkspacePopupMenuToolAdapter a value that tells it to update the
	 * appearance of the JPopupMenu (enabled/disabled).  This type of communication
	 * dramatically decentralizes the operative code, and is very desirable.  The downside
	 * is that the code becomes more complicated.
	 * 
	 * @see GFJPopupMenuToolListener
	 */
	public abstract JPopupMenu createMenu(JPopupMenu popupMenu);

	/**
	 * Generally, a WorkspaceClient is the object that creates and configures this
	 * JPopupMenu; however, it needs to expose pieces of the JPopupMenu in order to
	 * communicate change values back through the GFJPopupMenuTool instance.  For
	 * example, if the user adds an attribute to a given object, then the WorkspaceClient
	 * can send the WorkspacePopupMenuToolAdapter a value that tells it to update the
	 * appearance of the JPopupMenu (enabled/disabled).  This type of communication
	 * dramatically decentralizes the operative code, and is very desirable.  The downside
	 * is that the code becomes more complicated.
	 * 
	 * @see GFJPopupMenuToolListener
	 */
	public abstract JPopupMenu createMenu(GFGO aGO);

	/**
	 * Generally, a WorkspaceClient is the object that creates and configures this
	 * JPopupMenu; however, it needs to expose pieces of the JPopupMenu in order to
	 * communicate change values back through the GFJPopupMenuTool instance.  For
	 * example, if the user adds an attribute to a given object, then the WorkspaceClient
	 * can send the WorkspacePopupMenuToolAdapter a value that tells it to update the
	 * appearance of the JPopupMenu (enabled/disabled).  This type of communication
	 * dramatically decentralizes the operative code, and is very desirable.  The downside
	 * is that the code becomes more complicated.
	 * 
	 * @see GFJPopupMenuToolListener
	 */
	public abstract JPopupMenu createMenu(JPopupMenu popupMenu, GFGO aGO);

	/**
	 * Items built by WorkspacePopupMenuToolAdapter are named with setName, using names such as
	 * "REPEAT_INSERT", "AUTHORIZATIONS", "ADD_BEAN", "REMOVE_BEAN" and "BEAN_CUSTOMIZER". Callers
	 * use those names as the keys passed here.
	 */
	public abstract JMenuItem getMenuItem(JPopupMenu popup, String name);

	/**
	 * View coordinates are whole ints, while world coordinates are floats.
	 * WorkspacePopupMenuToolAdapter reads the view position inside its action listeners, at click
	 * time rather than when the menu is built. So this value must still describe where the popup
	 * was opened.
	 */
	public abstract int getViewX();

	public abstract int getViewY();

	/**
	 * This is the popup position in the drawing's float coordinate system, as opposed to the
	 * integer view position.
	 */
	public abstract float getWorldX();

	public abstract float getWorldY();

}
