package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.service.object.OID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ContainerListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.net.URL;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TabbedNotebookPanel is a GUI component (sub-class of {@link javax.swing.JPanel}) that
 * organizes sets of components as tabs of a {@link JRotatedTabbedPane}, decorated
 * with a spiral on the side opposite to the tabs.  It delegates the tab behavior to
 * the tabbed pane and provides additional API so that GUI property
 * editors can change the properties of the panel instances.
 */
public class TabbedNotebookPanel extends JPanel  {
    /**
     * The list of OID's for each component in the notebook panel
     */
    protected transient List referenceOIDList;

    /**
     * The currently selected tab index.  A -1 means no tab is selected.
     * @serial
     */
    protected int selectedIndex = -1;
    /**
     * All tab behavior is delegated to this pane. It stays null after the no-argument constructor,
     * and only getFont and setFont check for that.
     */
    protected transient JRotatedTabbedPane tabbedPane;

    /*
      State variable(s) that is recorded when tab title changed
    */
    protected transient boolean tabTitlesChanged = false;

    /**
     * Each of these flags turns true the first time its property is set, and no shown code sets it
     * back to false. Once a flag is true, insertTab, removeTab and moveTab broadcast that
     * property's whole array.
     */
    protected transient boolean tabIconsChanged = false;

    protected transient boolean tabDisabledIconChanged = false;

    protected transient boolean tabForegroundColorChanged = false;

    protected transient boolean tabBackgroundColorChanged = false;

    /**
     * Field initializers run before either constructor body, so all four strips exist before
     * setTabPlacement swaps them. Top and bottom strips take their height from the image (fill 1),
     * and side strips take their width (fill 2).
     */
    final Component topSpiral = makeSpiral("images/htabTopSpiral.gif",
					   JImagePanel.TILE_HORIZONTAL);
    final Component bottomSpiral = makeSpiral("images/htabBottomSpiral.gif",
					      JImagePanel.TILE_HORIZONTAL);
    final Component leftSpiral = makeSpiral("images/vtabLeftSpiral.gif",
					    JImagePanel.TILE_VERTICAL);
    final Component rightSpiral = makeSpiral("images/vtabRightSpiral.gif",
					     JImagePanel.TILE_VERTICAL);

    /**
     * Bit 2 of fill grows the width to the image width, bit 1 grows the height to the image
     * height, and 0 grows both. For example, starting from a 0 by 0 panel with fill 2 and an image
     * 16 pixels wide, the size becomes 16 by 0, and BorderLayout stretches the other side.
     */
    Component makeSpiral(String spiralName, int fill) {
	JImagePanel spiralPanel = new JImagePanel();
	spiralPanel.setBackground(Color.white);
	spiralPanel.setBackgroundImageFill(fill);

	// The name is resolved from the class loader root, so it has no leading slash. A missing
	// resource yields a null URL.
	String spiralIconResourceName = "com/valranix/alliance/component/client/" + spiralName;
	URL spiralIconURL =
	    this.getClass().getClassLoader().getResource(spiralIconResourceName);
	spiralPanel.setBackgroundImage(spiralIconURL);
	Dimension size = spiralPanel.getSize();

        int width = size.width;
        int height = size.height;

        if (fill == 0 || (fill & 2) != 0)
            width = Math.max(width, spiralPanel.getBackgroundImageWidth());

        if (fill == 0 || (fill & 1) != 0)
            height = Math.max(height, spiralPanel.getBackgroundImageHeight());

	Dimension newSize = new Dimension(width, height);
	spiralPanel.setSize(newSize);
	spiralPanel.setPreferredSize(newSize);
	return spiralPanel;
    }
    
    public TabbedNotebookPanel() {
    }

    /**
     * Creates a "visualized" notebook panel.
     * @param referenceOIDList List of {@link OID} for the tab components
     */
    public TabbedNotebookPanel(List referenceOIDList) {
	// The OID list is kept in tab order. moveTab removes and reinserts entries at the same indices
	// as the tabs.
	this.referenceOIDList = referenceOIDList;
            
        setLayout(new BorderLayout());

	// Create tabbedPane
	tabbedPane = new JRotatedTabbedPane();
	tabbedPane.setEditable(true);
	// Tabs on the right pair with the left spiral added below, which is the same strip
	// setTabPlacement uses for RIGHT.
	tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
	// changeListener is assigned by a field initializer, so it is already set here even though it
	// is declared further down.
	tabbedPane.addChangeListener(changeListener);
	tabbedPane.addPropertyChangeListener(propertyChangeListener);

	// super.setFont sets only the panel's own font, because the pane already uses this font.
	super.setFont(tabbedPane.getFont());

	// Layout all GUI components
	add(leftSpiral, BorderLayout.WEST);
	add(tabbedPane, BorderLayout.CENTER);
	validate();
	setVisible(true);
    }

    /**
     * @see java.awt.Container#addContainerListener
     */
    public void addContainerListener(final ContainerListener listener) {
	// Container events come from the pane, so they report tabs being added and removed, not the
	// spiral strips swapped on this panel.
	tabbedPane.addContainerListener(listener);
    }
 
    /**
     * @see java.awt.Container#removeContainerListener
     */
    public void removeContainerListener(final ContainerListener listener) {
	tabbedPane.removeContainerListener(listener);
    }

    /**
     * @see java.awt.Component#getFont
     */
    public Font getFont() {
	// The superclass constructor can query and set the font before tabbedPane is assigned, hence
	// the null check here and in setFont.
	return (tabbedPane != null)?tabbedPane.getFont():super.getFont();
    }

    /**
     * @see javax.swing.JTabbedPane#setFont
     */
    public void setFont(Font font) {
	super.setFont(font);
	if (tabbedPane != null)
	    tabbedPane.setFont(font);
    }

    /**
     * @see javax.swing.JTabbedPane#getTabPlacement
     */
    public int getTabPlacement() {
	return tabbedPane.getTabPlacement();
    }

    /**
     * Sets the location of tabs along
     * the top (JTabbedPane.TOP), bottom (JTabbedPane.BOTTOM),
     * left (JTabbedPane.LEFT) or right (JTabbedPane.RIGHT) side of the pane,
     * relative to the pane's content area.
     */
    public void setTabPlacement(int placement) {
	// The old placement is read before the change so the event can carry it.
	int oldPlacement = tabbedPane.getTabPlacement();
	tabbedPane.setTabPlacement(placement);

	// Adjust the spiral to accommodate the change of tab placement
	remove(topSpiral);
	remove(bottomSpiral);
	remove(leftSpiral);
	remove(rightSpiral);
	// Each case adds the strip opposite the tabs, and a value outside the four cases leaves no
	// spiral. Removing all four strips first does no harm, because removing a component that is
	// not a child does nothing.
	switch (placement) {
	case JTabbedPane.TOP:
	    add(bottomSpiral, BorderLayout.SOUTH);
	    break;
	case JTabbedPane.BOTTOM:
	    add(topSpiral, BorderLayout.NORTH);
	    break;
	case JTabbedPane.LEFT:
	    add(rightSpiral, BorderLayout.EAST);
	    break;
	case JTabbedPane.RIGHT:
	    add(leftSpiral, BorderLayout.WEST);
	    break;
	}
	validate();

	// No event is sent when the placement is unchanged, since equal old and new values are
	// dropped.
	firePropertyChange("tabPlacement", oldPlacement, placement);
	    
    }

    /**
     * Every per-tab array is captured before the insert so listeners receive both the before and
     * after arrays. Titles and icons are broadcast when the new tab has one or the property was
     * set earlier, and from then on they stay flagged.
     */
    public void insertTab(String title, Icon icon, Component component,
			  String tip, int index) {

	String[] oldTitles = getTabTitles();
	Icon[] oldIcons = getTabIcons();
	Icon[] oldDisabledIcons = getTabDisabledIcon();
	Color[] oldForegroundColors = getTabForegroundColor();
	Color[] oldBackgroundColors = getTabBackgroundColor();

	// The change listener stays attached, so any selection change caused by the insert goes
	// through setTabSelectedIndex.
	tabbedPane.insertTab(title, icon, component, tip, index);
	tabbedPane.validate();

	if (title != null || tabTitlesChanged) {
	    // Each getter builds a new array and arrays compare by identity, so these events fire even
	    // when the contents are equal.
	    firePropertyChange("tabTitles",oldTitles,getTabTitles());
	    tabTitlesChanged = true;
	}

	if (icon != null || tabIconsChanged) {
	    firePropertyChange("tabIcons",oldIcons,getTabIcons());
	    tabIconsChanged = true;
	}

	if (tabDisabledIconChanged)
	    firePropertyChange("tabDisabledIcon",oldDisabledIcons,
			       getTabDisabledIcon());

	if (tabForegroundColorChanged)
	    firePropertyChange("tabForegroundColor",oldForegroundColors,
			       getTabForegroundColor());

	if (tabBackgroundColorChanged)
	    firePropertyChange("tabBackgroundColor",oldBackgroundColors,
			       getTabBackgroundColor());

    }
    
    public void removeTab(int index) {
	// The selection is captured before the removal shifts it.
	int oldSelectedIndex = getTabSelectedIndex();
	String[] oldTitles = getTabTitles();
	Icon[] oldIcons = getTabIcons();
	Icon[] oldDisabledIcons = getTabDisabledIcon();
	Color[] oldForegroundColors = getTabForegroundColor();
	Color[] oldBackgroundColors = getTabBackgroundColor();
		
	// Let Swing manipulate the tab but avoid change listener invocation
	tabbedPane.removeChangeListener(changeListener);
	tabbedPane.removeTabAt(index);
	tabbedPane.validate();
	// With the listener detached, the selection shift from the removal does not reach
	// setTabSelectedIndex. selectedIndex is therefore refreshed here, and a single event is fired
	// from the captured value.
	selectedIndex = getTabSelectedIndex();
	tabbedPane.addChangeListener(changeListener);
	firePropertyChange("tabSelectedIndex",
			   oldSelectedIndex, selectedIndex);

	if (tabTitlesChanged)
	    firePropertyChange("tabTitles",oldTitles,getTabTitles());

	if (tabIconsChanged)
	    firePropertyChange("tabIcons",oldIcons,getTabIcons());

	if (tabDisabledIconChanged)
	    firePropertyChange("tabDisabledIcon",oldDisabledIcons,
			       getTabDisabledIcon());

	if (tabForegroundColorChanged)
	    firePropertyChange("tabForegroundColor",oldForegroundColors,
			       getTabForegroundColor());

	if (tabBackgroundColorChanged)
	    firePropertyChange("tabBackgroundColor",oldBackgroundColors,
			       getTabBackgroundColor());

	tabbedPane.validate();
    }

    /**
     * The tab is removed and reinserted, and referenceOIDList is kept in the same order. toIndex
     * counts positions before the removal, so the tab lands before the tab that was at toIndex.
     * With four tabs, moving 0 to 3 inserts at 2, just before the former tab 3. Moving 1 to 4
     * inserts at 3, the end.
     */
    public void moveTab(int fromIndex, int toIndex) {
	int oldSelectedIndex = getTabSelectedIndex();
	String[] oldTitles = getTabTitles();
	Icon[] oldIcons = getTabIcons();
	Icon[] oldDisabledIcons = getTabDisabledIcon();
	Color[] oldForegroundColors = getTabForegroundColor();
	Color[] oldBackgroundColors = getTabBackgroundColor();
		

	// The component of the tab being moved
	Component component = getTabComponent(fromIndex);
	String tip = tabbedPane.getToolTipTextAt(fromIndex);

	// Remove and re-insert the tab without change listener invocation
	tabbedPane.removeChangeListener(changeListener); // Take out the listener
	tabbedPane.removeTabAt(fromIndex);
	tabbedPane.validate();
	// The OID list is edited with the same indices as the tabs so the two lists stay aligned.
	OID fromChildRefOID =
	    (OID)referenceOIDList.remove(fromIndex);
	// Removing the tab shifted every later position down by one.
	if (toIndex > fromIndex)
	    --toIndex;
	// The title and icon come from the arrays captured before the removal, still indexed by the
	// old position.
	tabbedPane.insertTab(oldTitles[fromIndex], oldIcons[fromIndex], component,
			     tip, toIndex);
	tabbedPane.setDisabledIconAt(toIndex, oldDisabledIcons[fromIndex]);
	tabbedPane.setForegroundAt(toIndex, oldForegroundColors[fromIndex]);
	tabbedPane.setBackgroundAt(toIndex, oldBackgroundColors[fromIndex]);
	tabbedPane.validate();

	referenceOIDList.add(toIndex,fromChildRefOID);
	// The moved tab becomes selected. The listener is still detached, so only the single broadcast
	// below reports the move.
	tabbedPane.setSelectedIndex(toIndex);
	selectedIndex = getTabSelectedIndex();
	tabbedPane.addChangeListener(changeListener);

	// Broadcast tab selection change
	firePropertyChange("tabSelectedIndex", oldSelectedIndex,
			   getTabSelectedIndex());

	if (oldTitles[fromIndex] != null || tabTitlesChanged) {
	    firePropertyChange("tabTitles",oldTitles,getTabTitles());
	    tabTitlesChanged = true;
	}

	if (oldIcons[fromIndex] != null || tabIconsChanged) {
	    firePropertyChange("tabIcons",oldIcons,getTabIcons());
	    tabIconsChanged = true;
	}

	if (tabDisabledIconChanged)
	    firePropertyChange("tabDisabledIcon",oldDisabledIcons,
			       getTabDisabledIcon());

	if (tabForegroundColorChanged)
	    firePropertyChange("tabForegroundColor",oldForegroundColors,
			       getTabForegroundColor());

	if (tabBackgroundColorChanged)
	    firePropertyChange("tabBackgroundColor",oldBackgroundColors,
			       getTabBackgroundColor());
    }

    /**
     * @see javax.swing.JTabbedPane#getTabCount
     */
    public int getTabCount() {
	return tabbedPane.getTabCount();
    }

    /**
     * @see javax.swing.JTabbedPane#getSelectedComponent
     */
    public Component getTabSelectedComponent() {
	return tabbedPane.getSelectedComponent();
    }

    /**
     * Returns underlying instance of {@link JRotatedTabbedPane} used
     * by this panel.
     */
    public JRotatedTabbedPane getTabbedPane() {
	return tabbedPane;
    }

    public int indexOfComponent(Component component) {
	return tabbedPane.indexOfComponent(component);
    }

    /**
     * Return Component that maps to the tab index passed into method.
     */
    public Component getTabComponent(int index) {
	return tabbedPane.getComponentAt(index);
    }

    public void setTabComponent(int index, Component component) {
	tabbedPane.setComponentAt(index,component);
    }

    /**
     * Add MouseListener to underlying {@link JRotatedTabbedPane} instance.
     * @see java.awt.Component#addMouseListener
     */
    public void addMouseListener(MouseListener l) {
	tabbedPane.addMouseListener(l);
    }

    /**
     * Remove MouseListener that is monitoring mouse click from GUI
     * components managed by the underlying {@link JRotatedTabbedPane}.
     * @see java.awt.Component#removeMouseListener
     */
    public void removeMouseListener(MouseListener l) {
	tabbedPane.removeMouseListener(l);
    }

    /**
     * Selects the tab at the given index and broadcasts the
     * "tabSelectedIndex" property change.
     */
    public void setTabSelectedIndex(int index) {
	// This guard ends re-entry. When the pane notifies changeListener, the listener calls back
	// here with the same index, finds it already selected, and records and broadcasts it. The
	// outer call then sees selectedIndex unchanged, so it fires nothing.
	if (index != tabbedPane.getSelectedIndex())
	    tabbedPane.setSelectedIndex(index);

	// No matter if 'selectedIndex' is the same as index, a property
	// change is forced to reflect possible tab changes (removal/insertion,
	// selection, and movement.
	int oldSelectedIndex = selectedIndex;
	selectedIndex = index;
	firePropertyChange("tabSelectedIndex", oldSelectedIndex, selectedIndex);
    }

    /**
     * @return -1 if no tab is selected.
     */
    public int getTabSelectedIndex() {
	// This reads the pane rather than selectedIndex, which holds the last index recorded by this
	// panel.
	return tabbedPane.getSelectedIndex();
    }

    /**
     * @param index Index the targeted tab
     * @return title of the targeted tab
     * @see javax.swing.JTabbedPane#getTitleAt
     */
    public String getTabTitle(int index) {
	return tabbedPane._getTitleAt(index);
    }

    public void setTabTitle(int index, String title) {
	tabbedPane.setTitleAt(index, title);
    }

    /**
     * Get the title of all underlying components.
     * For any unassigned tab title, null is returned.
     */
    public String[] getTabTitles() {
	// The array is sized by the pane's component count, and a tab without a title gives null.
	int nTitles = tabbedPane.getComponentCount();
	String[] titles = new String[nTitles];
	for (int i = 0; i < nTitles; ++i)
	    titles[i] = getTabTitle(i);
	return titles;
    }

    /**
     * Assign the new array of tab titles.
     * Only indices with elements in parameter are changed.
     */
    public void setTabTitles(String[] titles) {
	String[] oldTitles = getTabTitles();
	int nComponents = tabbedPane.getComponentCount();
	// titles must not be null. Only the first min(components, titles) entries are applied. With 3
	// tabs and 5 titles the last two titles are ignored; with 3 tabs and 1 title, tabs 1 and 2
	// keep their titles.
	int nTitles = titles.length; 
	int count = Math.min(nComponents, nTitles);
	// Disable listener changes and avoid priming listener again
	tabbedPane.removePropertyChangeListener(propertyChangeListener);
	for (int i = 0; i < count; ++i)
	    tabbedPane.setTitleAt(i, titles[i]);
	// Removing the listener before adding it keeps a single registration. The constructor
	// attaches it first.
	tabbedPane.addPropertyChangeListener(propertyChangeListener);

	// Announce the title change broadcast
        firePropertyChange("tabTitles", oldTitles, getTabTitles());
	tabTitlesChanged = true;
    }

    /**
     * @return GUI clue for the tab
     */
    public Icon getTabIcon(int index) {
	return tabbedPane._getIconAt(index);
    }

    /**
     * No event is fired here. The flag makes later inserts, removals and moves broadcast tabIcons.
     */
    public void setTabIcon(int index, Icon icon) {
	tabbedPane.setIconAt(index, icon);
	tabIconsChanged  = true;
    }

    public Icon[] getTabIcons() {
	int nIcons = tabbedPane.getComponentCount();
	Icon[] icons = new Icon[nIcons];
	for (int i = 0; i < nIcons; ++i)
	    icons[i] = getTabIcon(i);
	return icons;
    }

    public void setTabIcons(Icon[] icons) {
	Icon[] oldIcons = getTabIcons();

	int nComponents = tabbedPane.getComponentCount();
	int nIcons = icons.length;
	int count = Math.min(nComponents, nIcons);

	// Disable listener changes and avoid priming listener again
	tabbedPane.removePropertyChangeListener(propertyChangeListener);
	for (int i = 0; i < count; ++i)
	    tabbedPane.setIconAt(i,icons[i]);
	tabbedPane.addPropertyChangeListener(propertyChangeListener);

	// Announce the icon change broadcast
        firePropertyChange("tabIcons",oldIcons, getTabIcons()); 
	tabIconsChanged = true;
    }

    /**
     * @see javax.swing.JTabbedPane#getDisabledIconAt
     */
    public Icon getTabDisabledIcon(int index) {
	return tabbedPane.getDisabledIconAt(index);
    }

    public void setTabDisabledIcon(int index, Icon icon) {
	Icon[] oldIcons = getTabDisabledIcon();
	tabbedPane.setDisabledIconAt(index, icon);
        firePropertyChange("tabDisabledIcon",oldIcons, getTabDisabledIcon()); 
	tabDisabledIconChanged  = true;
    }

    public Icon[] getTabDisabledIcon() {
	int nIcons = tabbedPane.getComponentCount();
	Icon[] icons = new Icon[nIcons];
	for (int i = 0; i < nIcons; ++i)
	    icons[i] = getTabDisabledIcon(i);
	return icons;
    }

    public void setTabDisabledIcon(Icon[] icons) {
	Icon[] oldIcons = getTabDisabledIcon();
	int nComponents = tabbedPane.getComponentCount();
	int nIcons = icons.length;
	int count = Math.min(nComponents, nIcons);
	// No listener toggling is needed here, because propertyChangeListener reacts only to title and
	// icon changes.
	for (int i = 0; i < count; ++i)
	    tabbedPane.setDisabledIconAt(i,icons[i]);

	// Announce the disabled icon change broadcast
        firePropertyChange("tabDisabledIcon",oldIcons, 
			   getTabDisabledIcon());
	tabDisabledIconChanged = true;
    }

    /**
     * @see javax.swing.JTabbedPane#getForegroundAt
     */
    public Color getTabForegroundColor(int index) {
	return tabbedPane.getForegroundAt(index);
    }

    public void setTabForegroundColor(int index, Color color) {
	Color[] oldColors = getTabForegroundColor();
	tabbedPane.setForegroundAt(index, color);
        firePropertyChange("tabForegroundColor",oldColors, getTabForegroundColor()); 
	tabForegroundColorChanged = true;
    }

    public Color[] getTabForegroundColor() {
	int nColors = tabbedPane.getComponentCount();
	Color[] colors = new  Color[nColors];
	for (int i = 0; i < nColors; ++i)
	    colors[i] = getTabForegroundColor(i);
	return colors;
    }

    public void setTabForegroundColor(Color[] colors) {
	Color[] oldColors = getTabForegroundColor();

	int nComponents = tabbedPane.getComponentCount();
	int nColors = colors.length;
	int count = Math.min(nComponents, nColors);

	for (int i = 0; i < count; ++i)
	    tabbedPane.setForegroundAt(i,colors[i]);

	// Notify color change with broadcast
        firePropertyChange("tabForegroundColor",oldColors, 
			   getTabForegroundColor());
	tabForegroundColorChanged = true;
    }

    /**
     * @see javax.swing.JTabbedPane#getBackgroundAt
     */
    public Color getTabBackgroundColor(int index) {
	return tabbedPane.getBackgroundAt(index);
    }

    public void setTabBackgroundColor(int index, Color color) {
	Color[] oldColors = getTabBackgroundColor();
	tabbedPane.setBackgroundAt(index, color);
        firePropertyChange("tabBackgroundColor",oldColors, 
			   getTabBackgroundColor()); 
	tabBackgroundColorChanged = true;
    }

    public Color[] getTabBackgroundColor() {
	int nColors = tabbedPane.getComponentCount();
	Color[] colors = new  Color[nColors];
	for (int i = 0; i < nColors; ++i)
	    colors[i] = getTabBackgroundColor(i);
	return colors;
    }

    public void setTabBackgroundColor(Color[] colors) {
	Color[] oldColors = getTabBackgroundColor();

	int nComponents = tabbedPane.getComponentCount();
	int nColors = colors.length;
	int count = Math.min(nComponents, nColors);

	for (int i = 0; i < count; ++i)
	    tabbedPane.setBackgroundAt(i,colors[i]);
        firePropertyChange("tabBackgroundColor",oldColors, 
			   getTabBackgroundColor());
	tabBackgroundColorChanged = true;
    }

    public void setTabEditable(boolean editable) {
	boolean oldEditable = tabbedPane.isEditable();
	tabbedPane.setEditable(editable);

	// Notify title editable change
	firePropertyChange("editable", oldEditable, editable);

    }

    public boolean isTabEditable() {
	return tabbedPane.isEditable();
    }

    public void setTabPropertyEditor(PropertyEditor propertyEditor) {
	tabbedPane.setPropertyEditor(propertyEditor);
    }

    /**
     * Listener to listen tab selection event.
     */
    protected final ChangeListener changeListener = new ChangeListener() {
	    // Every selection change in the pane is routed through setTabSelectedIndex so it is
	    // recorded and broadcast.
	    public void stateChanged(ChangeEvent e) {
		setTabSelectedIndex(tabbedPane.getSelectedIndex());
			
	    }
	};
    
    
    /**
     * Listener to listen changes at the {@link JRotatedTabbedPane}.
     * Only title and icon changes at the pane are of interest.
     */
    protected final PropertyChangeListener propertyChangeListener =
     new PropertyChangeListener() {
	 public void propertyChange(PropertyChangeEvent e) {
	     String propName = e.getPropertyName();
	     if ("indexForTitle".equals(propName)) {
		 // A null old value means the event is always delivered.
		 firePropertyChange("tabTitles", null, getTabTitles());
		 tabTitlesChanged = true;
	     } else if ("indexForIcon".equals(propName)) {
		 firePropertyChange("tabIcons", null, getTabIcons());
		 tabIconsChanged = true;
	     } 
	 }
     };
    
}
