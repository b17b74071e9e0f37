package com.valranix.alliance.component.client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Tab text and icon live in the icons and titles lists and are painted into one image that becomes
 * the tab's only icon, so they can be drawn rotated for LEFT and RIGHT placement. Entry i of each
 * list belongs to tab i.
 */
public class JRotatedTabbedPane extends javax.swing.JTabbedPane implements Editable
{
    private List icons = new ArrayList();
    private List titles = new ArrayList();
    
    public JRotatedTabbedPane()
    {
        super();
        
        // Arm the editor only when the press lands on the selected tab.
        addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                boolean armed = false;
                int currentTab = getSelectedIndex();
                if (currentTab >= 0)
                {
                    javax.swing.plaf.TabbedPaneUI tabbedPaneUI = getUI();
                    // getTabBounds needs a valid tab index, which is why a negative selection
                    // skips this test and leaves the editor disarmed.
                    Rectangle rect = tabbedPaneUI.getTabBounds(JRotatedTabbedPane.this,currentTab);
                    if (rect.contains (evt.getPoint()))
                    {
                        armed = true;
                    }
                }
                editableSupport.setArmed(armed);
            }
        });
        
        super.updateUI();
    }
    
    /**
     * Renders the title and icon of tab index into a new ARGB image sized to the label's preferred
     * size. TOP and BOTTOM draw it upright. For LEFT and RIGHT on non-Mac platforms the image is h
     * wide and w+16 tall and the text reads bottom to top. On Mac, RIGHT is drawn upside down and
     * LEFT upright.
     */
    private Icon makeDisplayIcon(int index)
    {
        String title = _getTitleAt(index);
        Icon icon = _getIconAt(index);
        JLabel jlbl = new JLabel(title,icon,JLabel.CENTER);
        jlbl.setFont(getFont());
        jlbl.setBackground(getBackgroundAt(index));
        jlbl.setForeground(getForegroundAt(index));
        jlbl.setOpaque(false);
        
        // Obtain the height that is required to draw the title
        int w = jlbl.getPreferredSize().width;
        int h = jlbl.getPreferredSize().height;
        
        // Make sure that they can be used for a buffered image
        if (w == 0) w = 1;
        if (h == 0) h = getFont().getSize();
        
        Graphics2D g = null; // g will hold the Graphics2D object of the created image
        BufferedImage bi = null; // this is the image where the title will be drawn
        
        // setTabPlacement stores only TOP, BOTTOM, LEFT or RIGHT here; for any other value g would
        // stay null.
        switch (tabPlacement)
        {
            case TOP:
            case BOTTOM:
                // Create the buffered image and obtain the graphics to that image
                bi = new java.awt.image.BufferedImage(w,h,java.awt.image.BufferedImage.TYPE_INT_ARGB);
                g = bi.createGraphics();
                break;
            
            case RIGHT:
            case LEFT:
                // Width and height of the tab header are swapped
                if (!System.getProperty("os.name").startsWith("Mac"))
                {
                    w = w + 16; // extra pixels on non-Mac platforms
                    bi = new java.awt.image.BufferedImage(h,w,java.awt.image.BufferedImage.TYPE_INT_ARGB);
                    g = bi.createGraphics();
                    g.rotate(-90.0 * (java.lang.Math.PI / 180)); // Rotate the image by 90 degrees to the left
                    
                    // Together the translate and rotate take label point (x, y) to (y, w - x), so
                    // the label's w by h area fills the h by w image exactly. With w = 60 and h =
                    // 16, the label's left edge x = 0 lands at the image bottom, y = 60.
                    g.translate(-w,0);
                }
                else
                {
                    bi = new java.awt.image.BufferedImage(w,h,java.awt.image.BufferedImage.TYPE_INT_ARGB);
                    g = bi.createGraphics();
                    
                    if (tabPlacement == RIGHT)
                    {
                        g.rotate(-180.0 * (java.lang.Math.PI / 180)); // Rotate the image by 180 degrees
                        // The combined transform takes (x, y) to (w - x, h - y), which turns the
                        // label upside down within the same w by h image.
                        g.translate(-w,-h);
                    }
                }
                break;
        }
        
        // Set the width and height of the label to what has
        // been calculated for the graphic object
        jlbl.setSize(w,h);
        // Finally, draw the label to the created image.
        jlbl.paint(g);
        
        // Create the display icon for display on the tab pane.
        Icon displayIcon = new ImageIcon(bi);
        
        // The ImageIcon keeps only the image, so the graphics can be released once painting is
        // done.
        g.dispose();
        
        return displayIcon;
    }
    
    /**
     * Replaces the displayed icon of tab index with a freshly rendered image. The lists must
     * already hold that tab's title and icon.
     */
    private void updateTabAt(int index, javax.accessibility.AccessibleContext accesibleContext)
    {
        // This function is used to internally update an individual tab according to its index.  Its
        // main purpose is that when tab placement is switched to and from RIGHT or LEFT-placement, the
        // object needs to iterate through the individual tabs and update them.
        Icon icon = (Icon) icons.get(index);
        Icon displayIcon = makeDisplayIcon(index);
        // The superclass holds only the rendered image; its title stays null, so no separate text
        // is drawn.
        super.setIconAt(index,displayIcon);
        if (accessibleContext != null)
            accessibleContext.firePropertyChange
                    (javax.accessibility.AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,displayIcon,icon);
    }
    
    /**
     * Ends any edit in progress, then rebuilds one tab's image. Color setters call this as well.
     */
    public void updateTabAt(int index)
    {
        // This function is used to update where the program will not cause an exception
        // when a tab placement is set when there are no tabs.
        if (titles == null) return;
        
        // First, stop tab editing if a tab update is necessary
        editableSupport.stopEditing();
        
        javax.accessibility.AccessibleContext ac = getAccessibleContext();
        updateTabAt(index,ac);
    }
    
    public void updateTabs()
    {
        // titles is null only while the JTabbedPane constructor is still running, because this
        // class's field initializers run after it. A setFont reached from that constructor ends
        // here.
        if (titles == null) return;
        
        // Update each individual tab
        javax.accessibility.AccessibleContext ac = getAccessibleContext();
        // Every tab is redrawn, since font and placement affect all images. Unlike
        // updateTabAt(int), this does not stop editing.
        for (int i = 0; i < getTabCount(); i++)
        {
            updateTabAt(i,ac);
        }
    }
    
    /** Updates font
     */
    public void setFont(java.awt.Font font)
    {
        super.setFont(font);
        // The font is baked into each tab image, so a font change needs every image rebuilt.
        updateTabs();
    }
    
    public void setBackgroundAt(int index,Color color)
    {
        super.setBackgroundAt(index,color);
        // Tab colors are baked into the image too, so each change rebuilds it.
        updateTabAt(index);
    }
    
    public void setForegroundAt(int index,Color color)
    {
        super.setForegroundAt(index,color);
        updateTabAt(index);
    }
    
    /**
     * Holds the placement callers asked for. tabPlacement holds the one actually laid out; on
     * Metal and the Mac look and feel the two differ for LEFT and RIGHT.
     */
    protected int logicalTabPlacement = tabPlacement;
    
    public void setTabPlacement(int tabPlacement)
    {
        switch (tabPlacement)
        {
            case TOP:
            case LEFT:
            case BOTTOM:
            case RIGHT:
                // Fires "tabPlacement" only for the requested value; old and new are logical
                // placements.
                if (logicalTabPlacement != tabPlacement)
                {
                    int oldValue = logicalTabPlacement;
                    logicalTabPlacement = tabPlacement;
                    firePropertyChange("tabPlacement",oldValue,tabPlacement);
                }
                
                if (tabPlacement == LEFT || tabPlacement == RIGHT)
                {
                    // On these two looks and feels LEFT is laid out as TOP and RIGHT as BOTTOM,
                    // while application code still gets LEFT or RIGHT from getTabPlacement.
                    String lafClassName = javax.swing.UIManager.getLookAndFeel().getClass().getName();
                    if (lafClassName.equals("com.apple.mrj.swing.MacLookAndFeel") ||
                        lafClassName.equals("javax.swing.plaf.metal.MetalLookAndFeel"))
                    {
                        if (tabPlacement == RIGHT)
                        {
                            tabPlacement = BOTTOM;
                        }
                        else
                        {
                            tabPlacement = TOP;
                        }
                    }
                }
                
                if (this.tabPlacement != tabPlacement)
                {
                    // The field is assigned directly. The images are rebuilt because their
                    // rotation depends on the actual placement.
                    this.tabPlacement = tabPlacement;
                    updateTabs();
                }
                break;
                
            default:
                throw new IllegalArgumentException("illegal tab placement: must be TOP, " +
                        "BOTTOM, LEFT, or RIGHT");
        }
    }
    
    public int getTabPlacement()
    {
        // Returns the logical placement, except to the look and feel code,
        // which gets the actual placement.
        
        // Get the stack trace so that we can determine what called this function
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream outps = new java.io.PrintStream(out);
        (new Exception()).printStackTrace(outps);
        outps.close();
        String result = out.toString();
        
        // If it's called internally during the Look & Feel updates,
        // return the actual placement
        javax.swing.plaf.TabbedPaneUI tabbedPaneUI = (javax.swing.plaf.TabbedPaneUI) javax.swing.UIManager.getUI(this);
        // Every call formats the whole call stack and gets a UI instance from UIManager to learn
        // its class name, so this getter costs far more than a field read.
        String plafClassName = tabbedPaneUI.getClass().getName();
        
        // Example: LEFT under Metal gives LEFT to application code, but TOP when the trace shows
        // the UI class or BasicTabbedPaneUI.
        int placement = logicalTabPlacement;
        if (result.indexOf(plafClassName) >= 0 || result.indexOf("javax.swing.plaf.basic.BasicTabbedPaneUI") >= 0)
        {
            // The L&F system is calling this method so return
            // the actual placement
            placement = tabPlacement;
        }
        return placement;
    }
    
    /** Inserts a tab with the given <code>title</code>, <code>icon</code>,
     * <code>component</code> and <code>tip</code> at <code>index</code>.
     * The title and icon are drawn into the tab's display icon.
     *
     * @param  title      the title displayed in the tab
     * @param  icon       the icon displayed in the tab
     * @param  component  the component that is displayed when
     *                    the tab is pressed
     * @param  tip        the tooltip to be displayed for this tab
     * @param  index      the position where the tab will be inserted
     */
    public void insertTab(String title,Icon icon,Component component,String tip,int index)
    {
        // The lists must hold the new entries before updateTabAt renders them. The superclass gets
        // a null title and icon, so only the rendered image shows.
        icons.add(index,icon);
        titles.add(index,title);
        super.insertTab(null,null,component,tip,index);
        
        updateTabAt(index);
    }
    
    /** Sets the icon at <code>index</code> to <code>icon</code>,
     * which can be <code>null</code>.
     *
     * @exception   IndexOutOfBoundsException if index is out of range
     * (<code>index</code> &lt; 0 ||
     * index
     * &gt;= tab count)
     *
     * @see #_getIconAt
     */
    public void setIconAt(int index,Icon icon)
    {
        // The caller's icon is kept in the list. The superclass only ever holds the rendered
        // image, which is what super.getIconAt returns.
        Icon oldIcon = (Icon) icons.set(index,icon);
        
        Icon displayIcon = makeDisplayIcon(index);
        super.setIconAt(index,displayIcon);
        
        // This is an identity comparison, so an equal but distinct icon object still counts as a
        // change.
        if (oldIcon != icon)
        {
            if (accessibleContext != null)
            {
                accessibleContext.firePropertyChange(
                        javax.accessibility.AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                        displayIcon,icon);
            }
        }
        
        if (oldIcon != icon)
        {
            // An old value of -1 never equals a tab index, so this event is always delivered; the
            // new value is the changed index.
            firePropertyChange("indexForIcon",-1,index);
        }
    }
    
    /**
     * Returns the icon at <code>index</code>.
     *
     * @exception   IndexOutOfBoundsException if index is out of range
     * (<code>index</code> &lt; 0 ||
     * index
     * &gt;= tab count)
     *
     * @see #setIconAt
     */
    public Icon _getIconAt(int index)
    {
        // Returns the icon as set, which may be null, not the rendered image.
        return (Icon) icons.get(index);
    }
    
    /**
     * Sets the title at <code>index</code> to <code>title</code>
     * which can be <code>null</code>.
     *
     * @exception   IndexOutOfBoundsException if index is out of range
     * (<code>index</code> &lt; 0 ||
     * index
     * &gt;= tab count)
     *
     * @see #_getTitleAt
     */
    public void setTitleAt(int index,String title)
    {
        String oldTitle = (String) titles.set(index,title);
        
        Icon icon = (Icon) icons.get(index);
        Icon displayIcon = makeDisplayIcon(index);
        super.setIconAt(index,displayIcon);
        
        // Strings are compared by identity here, so equal text in a new String object still fires.
        if (oldTitle != title && accessibleContext != null)
        {
            accessibleContext.firePropertyChange(
                    javax.accessibility.AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                    oldTitle,title);
            accessibleContext.firePropertyChange(
                    javax.accessibility.AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                    displayIcon,icon);
        }
        
        if (oldTitle != title)
        {
            firePropertyChange("indexForTitle",-1,index);
        }
    }
    
    /**
     * Returns the title at <code>index</code>.
     *
     * @exception   IndexOutOfBoundsException if index is out of range
     * (<code>index</code> &lt; 0 ||
     * index
     * &gt;= tab count)
     *
     * @see #setTitleAt
     */
    public String _getTitleAt(int index)
    {
        return (String) titles.get(index);
    }
    
    /** Removes the tab at <code>index</code> together with its
     * stored title and icon.
     *
     * @see #insertTab
     */
    public void removeTabAt(int index)
    {
        // Entries leave the lists together with the tab, keeping list entry i aligned with tab i.
        icons.remove(index);
        titles.remove(index);
        super.removeTabAt(index);
    }
    
    public void removeAll()
    {
        super.removeAll();
        icons.clear();
        titles.clear();
    }
    
    /**
     * Searches tab components in index order and returns the first visible one found at x, y (this
     * pane's coordinates), descending into visible containers. Returns null outside the pane and
     * this when nothing matches; hidden tab components fail the isVisible test.
     */
    public Component findComponentAt(int x,int y)
    {
        if (!contains(x,y))
        {
            return null;
        }
        
        int ncomponents = this.getTabCount();
        for (int i = 0; i < ncomponents; i++)
        {
            Component comp = getComponentAt(i);
            if (comp != null)
            {
                if (comp instanceof Container)
                {
                    if (comp.isVisible())
                        comp = ((Container) comp).findComponentAt(x - comp.getX(),
                                y - comp.getY());
                }
                else
                {
                    comp = comp.getComponentAt(x - comp.getX(),y - comp.getY());
                }
                
                if (comp != null && comp.isVisible())
                {
                    return comp;
                }
            }
        }
        return this;
    }
    
    // Editable Interface Methods
    public void setEditable(boolean editable)
    {
        boolean oldEditable = editableSupport.isEditable();
        editableSupport.setEditable(editable);
        // A boolean property event is not delivered when the value is unchanged.
        firePropertyChange("editable",oldEditable,editable);
    }
    
    public boolean isEditable()
    {
        return editableSupport.isEditable();
    }
    
    public void setArmed(boolean armed)
    {
        editableSupport.setArmed(armed);
    }
    
    public boolean isArmed()
    {
        return editableSupport.isArmed();
    }
    
    public void setPropertyEditor(PropertyEditor propertyEditor)
    {
        editableSupport.setPropertyEditor(propertyEditor);
    }
    
    // Support for Editor component
    
    private final EditableSupport editableSupport =
            new EditableSupport(this)
            {
                // The edited value is the title of the selected tab, or of tab 0 when none is
                // selected. With no tabs, setting does nothing and getting yields null.
                protected void setPropertyValue(Object value)
                {
                    int selectedIndex = getSelectedIndex();
                    if (selectedIndex < 0) selectedIndex = 0;
                    if (selectedIndex < getTabCount())
                    {
                        String title = value == null ? null : value.toString();
                        String oldTitle = _getTitleAt(selectedIndex);
                        // This null-safe inequality means setTitleAt runs only when the text
                        // really changes, including to or from null.
                        if ((title != null && !title.equals(oldTitle)) || (oldTitle != null && !oldTitle.equals(title)))
                        {
                            setTitleAt(selectedIndex,title);
                        }
                    }
                }
                
                protected Object getPropertyValue()
                {
                    int selectedIndex = getSelectedIndex();
                    if (selectedIndex < 0) selectedIndex = 0;
                    if (selectedIndex < getTabCount())
                    {
                        return _getTitleAt(selectedIndex);
                    }
                    return null;
                }
                
                protected Class getPropertyType()
                {
                    Object propertyValue = getPropertyValue();
                    // With no tabs or a null title, the type falls back to String.
                    return propertyValue == null ? String.class : propertyValue.getClass();
                }
            };
}
