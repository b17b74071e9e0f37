/*
 * Fully ordered organizer whose entries are tab sections, each addressed by an integer index and
 * carrying a title and an icon. Sections can be set at an index or added from an object or from a
 * class name with optional properties, and are returned as ObjectReference OIDs. Titles and icons
 * can be read and written one at a time or as whole arrays.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

public interface TabbedNotebook extends FullyOrderedOrganizer {

	/**
	 * Methods that take an index declare ArrayIndexOutOfBoundsException or
	 * IndexOutOfBoundsException for an index out of range.
	 */
	public OID<? extends ObjectReference> getTabSection(int index) throws ArrayIndexOutOfBoundsException, RemoteException;
	
	public OID<? extends ObjectReference> setTabSection(int index, Object section) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;
		
	public OID<? extends ObjectReference> setTabSection(int index, Object section, String tabTitle) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;
	
	public OID<? extends ObjectReference> setTabSection(int index, Object section, String tabTitle, Icon tabIcon) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;
		
	/**
	 * The add overloads differ in whether they take an index and whether the section is a class
	 * name, with or without a properties map, or an existing object. The class-name forms declare
	 * ClassNotFoundException and IOException.
	 */
	public OID<? extends ObjectReference> addTabSection(String className, String tabTitle, Icon tabIcon) throws RemoteException, ClassNotFoundException, IOException;
	
	public OID<? extends ObjectReference> addTabSection(String className, Map propertiesMap, String tabTitle, Icon tabIcon) throws RemoteException, ClassNotFoundException, IOException;

	public OID<? extends ObjectReference> addTabSection(Object section, String tabTitle, Icon tabIcon) throws RemoteException;

	public OID<? extends ObjectReference> addTabSection(int index, String className, String tabTitle, Icon tabIcon) throws RemoteException, ClassNotFoundException, IOException;

	public OID<? extends ObjectReference> addTabSection(int index, String className, Map propertiesMap, String tabTitle, Icon tabIcon) throws RemoteException, ClassNotFoundException, IOException;

	public OID<? extends ObjectReference> addTabSection(int index, Object section, String tabTitle, Icon tabIcon) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;
	
	/**
	 * Sections, titles and icons come as three separate collections starting at startIndex, while
	 * the two-argument form takes only sections.
	 */
	public boolean addAllTabSections(int startIndex, Collection<? extends ObjectReference> sections, Collection<String> tabTitles, Collection<Icon> tabIcons) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;
	
	public boolean addAllTabSections(int index, Collection<? extends ObjectReference> sections) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;

	/**
	 * Returns OID<?> instead of a reference OID, unlike the other section methods.
	 */
	public OID<?> removeTabSection(int index) throws IndexOutOfBoundsException, RemoteException;
	
	public boolean moveTabSectionTo(int index, Object toSection) throws IndexOutOfBoundsException, RemoteException;
	
	/**
	 * Title and icon accessors also declare NullPointerException, and the array setters declare
	 * IllegalArgumentException for an array they reject.
	 */
	public String getTabTitleAt(int index) throws IndexOutOfBoundsException, NullPointerException, RemoteException;
	
	public void setTabTitleAt(int index, String title) throws IndexOutOfBoundsException, NullPointerException, RemoteException;
	
	public String[] getTabTitles() throws NullPointerException, RemoteException;
	
	public void setTabTitles(String[] tabTitles) throws IllegalArgumentException, RemoteException;
	
	public Icon getTabIconAt(int index) throws IndexOutOfBoundsException, NullPointerException, RemoteException;

	public void setTabIconAt(int index, Icon icon) throws IndexOutOfBoundsException, NullPointerException, RemoteException;
	
	public Icon[] getTabIcons() throws NullPointerException, RemoteException;
	
	public void setTabIcons(Icon[] tabIcons) throws IllegalArgumentException, RemoteException;
}
