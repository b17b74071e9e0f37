/*
 * Lets a user choose, for one referenced workspace object, either an existing view to open or
 * copy, or a component adapter type from which to create a new view. Construction fetches view and
 * type data once through remote calls. It fills an "Available Views" table and a "View Types" list
 * in a tabbed pane, then drops whichever tab the allowed actions rule out. Tab switches and
 * selection changes all go through manageButtons, which relabels, hides and enables the buttons. A
 * button press or double-click sets result and notifies the registered ActionListeners, which then
 * read getResult and getSelection.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * For browsing, opening, creating, and/or copying views for a workspace
 * object edited by a Reference Organizer.
 */
public class ViewChooserPanel extends JPanel
{
    private static final long serialVersionUID = 8629171644401845318L;

    /**
     * Constant for actions allowed on this component.
     */
    public static final int BROWSE_VIEW = 0;
    /**
     * Constant for actions allowed on this component.
     */
    public static final int CREATE_VIEW = 1;
    /**
     * Constant for actions allowed on this component.
     */
    public static final int OPEN_VIEW = 2;
    /**
     * Constant for actions allowed on this component.
     */
    public static final int OPEN_OR_CREATE_VIEW = 3;
    /**
     * Constant for actions allowed on this component.
     */
    public static final int COPY_VIEW = 4;
    /**
     * Constant for actions allowed on this component.
     */
    public static final int COPY_OR_CREATE_VIEW = 5;
    /**
     * Constant for actions allowed on this component.
     */
    public static final int OPEN_OR_COPY_VIEW = OPEN_VIEW + COPY_VIEW;
    /**
     * Constant for actions allowed on this component.
     */
    public static final int OPEN_COPY_OR_CREATE_VIEW = OPEN_OR_COPY_VIEW + CREATE_VIEW;

    /**
     * Constant for view data
     */
    public static final int USERS_COLUMN = 0;
    /**
     * Constant for view data
     */
    public static final int VIEW_CREATOR_COLUMN = 1;
    /**
     * Constant for view data
     */
    public static final int VIEW_OID_COLUMN = 2;
    /**
     * Constant for view data
     */
    public static final int VIEW_CLASS_NAME_COLUMN = 3;

    /**
     * Type of action to be performed (default is OPEN_OR_COPY_VIEW).
     */
    int type;
    
    /**
     * Result of user interaction with this component
     */
    int result;
    
    /**
     * The reference being edited.
     */
    OID<? extends ObjectReference> refOID;
    
    /**
     * The view (optional) that is already opened on that reference.
     */
    OID<? extends ObjectView> viewOID;
    
    /**
     * The map of action commands for events to be fired.
     */
    Map<Integer,String> actionCommand;
    
    /**
     * Non-zero if there are available views found.
     */
    int viewCount;
    
    /**
     * Snapshot of the views found, in the order the table shows them, so row i of viewTable is
     * viewNames[i]; stays null when viewsInit finds no view or fails.
     */
    ViewName[] viewNames;
    
    /**
     * Non-zero if there are available view types found.
     */
    int viewTypesCount;
    
    /**
     * Holds one view's table data, read through remote calls once when built, so the table model
     * renders rows without further remote access; a RemoteException from any of these calls
     * propagates to viewsInit's handler.
     */
    private static class ViewName implements Serializable
    {
        private static final long serialVersionUID = 8569054056658389474L;
        
        OID<? extends ObjectView> viewOID;
        String viewOIDString;
        String componentAdapterClassName;
        String users;
        String creatorName;
        
        /**
         * Reads the OID's external form, the view's component adapter class name, its "creator"
         * property and its user set.
         */
        public ViewName(OID<? extends ObjectView> viewOID)
        		throws RemoteException {
            this.viewOID = viewOID;
            viewOIDString = viewOID.toExternalForm();
            ObjectView view = viewOID.getObject();
            componentAdapterClassName = view.getComponentAdapterClassName();
            Object creator = viewOID.getObjectProperty("creator");
            // A view with no "creator" property shows an empty Creator cell rather than "null".
            creatorName = (creator == null) ? "" : creator.toString();
            Set userIDs = view.getUsers();
            // Joins the user IDs with ", " in the set's iteration order, e.g. users {a, b} give
            // "a, b", a single user gives "a", and an empty set gives "".
            StringBuffer buf = new StringBuffer();
            Iterator userIterator = userIDs.iterator();
            while (userIterator.hasNext()) {
            	buf.append("" + userIterator.next());
            	if (userIterator.hasNext()) {
            		buf.append(", ");
            	}
            }
            users = buf.toString();
        }
        
        /**
         * The OID's external form is the text used whenever a ViewName is shown as a plain string.
         */
        public String toString()
        {
            return viewOIDString;
        }
    }
    
    /**
     * Holds viewPane and viewTypePane as tabs; the selected one decides both what manageButtons
     * offers and what the OK button does.
     */
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel viewTypePane = new JPanel();
    JPanel viewPane = new JPanel();
    /**
     * Strip across the top that tiles an image horizontally; it is set up in jbInit.
     */
    JImagePanel spiralPane = new JImagePanel();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    /**
     * Button row holding copy, OK and cancel, in that order.
     */
    JPanel jPanel1 = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    
    /**
     * Uses OPEN_OR_COPY_VIEW (2 + 4 = 6) with no preselected view.
     */
    public ViewChooserPanel(OID<? extends ObjectReference> refOID) {
        this(refOID, null, OPEN_VIEW + COPY_VIEW);
    }

    /**
     * Same default action set, but preselects viewOID's row if that view is listed.
     */
    public ViewChooserPanel(OID<? extends ObjectReference> refOID, OID<? extends ObjectView> viewOID)
    {
        this(refOID, viewOID, OPEN_VIEW + COPY_VIEW);
    }

    /**
     * Creates a new instance of ViewChooserPanel.
     */
    public ViewChooserPanel(
            OID<? extends ObjectReference> refOID,
            OID<? extends ObjectView> viewOID,
            int type)
        throws IllegalArgumentException
    {
        super();
        // CREATE_VIEW (1), OPEN_VIEW (2) and COPY_VIEW (4) act as bit flags, so every combination
        // falls in 0..7; for example OPEN_COPY_OR_CREATE_VIEW = (2 + 4) + 1 = 7.
        if (type < BROWSE_VIEW || type > OPEN_COPY_OR_CREATE_VIEW) {
            throw new IllegalArgumentException("Wrong type: " + type);
        }
        this.type = type;
        this.refOID = refOID;
        this.viewOID = viewOID;
        // Only single actions get a command string, because result only ever takes the values 0,
        // 1, 2 or 4.
        actionCommand = new HashMap<>();
        actionCommand.put(BROWSE_VIEW, "BROWSE_VIEW");
        actionCommand.put(OPEN_VIEW, "OPEN_VIEW");
        actionCommand.put(COPY_VIEW, "COPY_VIEW");
        actionCommand.put(CREATE_VIEW, "CREATE_VIEW");
        
        try
        {
            // jbInit must run first because it adds both tabs, which the two init methods may then
            // remove. manageButtons runs last because it reads the tab that ends up selected.
            jbInit();
            viewsInit();
            viewTypesInit();
            // Shows the types tab when no views exist but types do, and the views tab when views
            // exist but no types. Otherwise the tabbed pane keeps its default, the first remaining
            // tab.
            if (viewCount == 0)
            {
            	if (viewTypesCount > 0)
                    jTabbedPane1.setSelectedComponent(viewTypePane);
            } else if (viewTypesCount == 0) {
                jTabbedPane1.setSelectedComponent(viewPane);
            }
            manageButtons();
            setPreferredSize(new Dimension(500,250));
        }
        catch(Exception ex)
        {
            // Any exception thrown during setup, runtime ones included, is only printed. The
            // constructor still returns, and the panel holds whatever was built up to that point.
            ex.printStackTrace();
        }
    }
    
    /**
     * Sets up the viewpane list to contain available views for the selected
     * object, unless it's supposed to include only one of the creator types.
     * If the view list is limited to only one view creator type, the viewPane
     * tab is removed entirely.
     */
    private void viewsInit()
    {
        // Only a type of exactly CREATE_VIEW removes the views tab. Other types keep it even
        // without the OPEN or COPY bit; BROWSE_VIEW, for example, lists views with only a Close
        // button.
        if (type == CREATE_VIEW)
        {
            jTabbedPane1.remove(viewPane);
            return;
        }
        
        try
        {
            // Object OIDs whose views are gathered below.
            Set<OID> oids = new HashSet<>();
            if (refOID != null)
            {
                oids.add(refOID);
                // When the reference resolves into a different workspace, the resolved object is
                // added as well, so views held in that workspace are found; in the same workspace
                // the reference alone is searched.
                OID objOID = refOID.getResolvedObjectOID();
                if (!refOID.getObjectWorkspaceID().equals(objOID.getObjectWorkspaceID()))
                {
                    oids.add(objOID);
                }
            }
    
            Set<OID<? extends ObjectView>> viewOIDs = new HashSet<>();
            // The given view is always listed. If it lives outside the reference's workspace, or
            // there is no reference, the objects it covers are added to the search so their views
            // appear next to it.
            if (viewOID != null) {
                viewOIDs.add(viewOID);
                if (refOID != null
                        && viewOID.getObjectWorkspaceID().equals(refOID.getObjectWorkspaceID())) {
                    // Nothing more to do
                } else {
                    // Need to search for matching object oids
                    ObjectView view = viewOID.getObject();
                    Set<OID<?>> oidsForViewOID = view.getObjects();
                    oids.addAll(oidsForViewOID);
                }
            }
            
            // Each OID asks its own workspace's view manager, and the HashSet merges views reached
            // through more than one OID.
            for (Iterator itr = oids.iterator(); itr.hasNext();)
            {
                OID anOID = (OID)itr.next();
                Workspace workspace = anOID.getObjectWorkspace();
                ViewManager viewManager = workspace.getViewManager();
                Set<OID<? extends ObjectView>>  views = viewManager.getViewsForResolvedObject(anOID);
                viewOIDs.addAll(views);
            }
            
            if (!viewOIDs.isEmpty())
            {
                // Entries that StringComparator ranks as equal are kept only once, so viewCount is
                // the tree's size, which can be smaller than viewOIDs.
                TreeSet<ViewName> viewOIDTree = new TreeSet<>(new StringComparator());
                ViewName viewName = null;
                for (OID<? extends ObjectView> aViewOID : viewOIDs)
                {
                    // Makes one remote snapshot per view; a failure here skips the rest of this
                    // block, so no model is set and viewCount stays 0.
                    ViewName aViewName = new ViewName(aViewOID);
                    // Keeps the snapshot of the preselected view so its row can be selected once
                    // the array is built.
                    if (aViewOID.equals(viewOID))
                    {
                        viewName = aViewName;
                    }
                    viewOIDTree.add(aViewName);
                }
                viewCount = viewOIDTree.size();
                // The array order is the row order. No row sorter is installed, so a table row
                // index is a valid index into viewNames, which getSelection relies on.
                viewNames = viewOIDTree.toArray(new ViewName[viewCount]);
                
                // Read-only model over viewNames, with one row per view and columns indexed by the
                // *_COLUMN constants.
                TableModel viewTableModel = new AbstractTableModel()
                {
                    private static final long serialVersionUID = -6627995986568790715L;
                                     
                    final String[] columnNames = {"Users","Creator","ViewID","View Type"};
                
                    public int getColumnCount() { return columnNames.length; }
                    public int getRowCount() { return viewNames.length; }
                    public String getColumnName(int col) {return columnNames[col];}
                    public Object getValueAt(int row, int col)
                    {
                    	switch (col)
                    	{
                    		case USERS_COLUMN:
                    			return viewNames[row].users;
                    		case VIEW_CREATOR_COLUMN:
                    			return viewNames[row].creatorName;
                    		case VIEW_OID_COLUMN:
                    			return viewNames[row].viewOIDString;
                    		case VIEW_CLASS_NAME_COLUMN:
                    			return viewNames[row].componentAdapterClassName;
                    		default:
                    			throw new IndexOutOfBoundsException();
                    	}
                    }
                    // Row 0 always exists here, because this model is installed only when at least
                    // one view was found; every cell value is a String.
                    public Class<?> getColumnClass(int c) {
                        return getValueAt(0, c).getClass();
                    }
                };
                viewTable.setModel(viewTableModel);
                
                // Lets the user drag and resize header columns, and makes the header 3 pixels
                // taller than its default preferred height.
                JTableHeader viewTableHeader = viewTable.getTableHeader();
                viewTableHeader.setReorderingAllowed(true);
                viewTableHeader.setResizingAllowed(true);
                Dimension size = viewTableHeader.getPreferredSize();
                viewTableHeader.setPreferredSize(new Dimension(size.width, size.height + 3));
                // Gives the Users and Creator headers an icon and left alignment, and centres the
                // other headers. Checks use the model index, so the styling follows a column when
                // it is dragged.
                DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer()
                {
                    private static final long serialVersionUID = -4900141500313702276L;
                    
                    Icon userIcon =
                        new ImageIcon(getClass().getClassLoader().getResource(
                            "com/valranix/alliance/component/client/images/ViewUsersIcon16.gif"));
                    public Component getTableCellRendererComponent(
                        javax.swing.JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column)
                    {
                        if (table != null)
                        {
                            JTableHeader header = table.getTableHeader();
                            if (header != null)
                            {
                                setForeground(header.getForeground());
                                setBackground(header.getBackground());
                                setFont(header.getFont());
                            }
                        }
                        // If Creator is dragged to view position 0, column 0 maps to model column
                        // 1, so that header still gets the icon; with no table the view index is
                        // used as is.
                        int modelColumn = (table == null)
                                ? column : table.convertColumnIndexToModel(column);
                        setIcon((modelColumn == USERS_COLUMN || modelColumn == VIEW_CREATOR_COLUMN)
                        		? userIcon : null);
                        setHorizontalAlignment(
                        		(modelColumn == USERS_COLUMN || modelColumn == VIEW_CREATOR_COLUMN)
                                    ? SwingConstants.LEFT : SwingConstants.CENTER);
                        setText((value == null) ? "" : value.toString());
                        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                        return this;
                    }
                };
                viewTableHeader.setDefaultRenderer(headerRenderer);
                
                // Sets preferred widths of 75 for Users, 100 for ViewID and 50 for Creator; the
                // View Type column keeps its default width.
                TableColumnModel viewTableColumnModel = viewTable.getColumnModel();
                TableColumn userTableColumn = viewTableColumnModel.getColumn(USERS_COLUMN);
                userTableColumn.setPreferredWidth(75);
                TableColumn viewIDTableColumn = viewTableColumnModel.getColumn(VIEW_OID_COLUMN);
                viewIDTableColumn.setPreferredWidth(100);
                TableColumnModel viewCreatorTableColumnModel = viewTable.getColumnModel();
                TableColumn viewCreatorTableColumn = viewCreatorTableColumnModel.getColumn(VIEW_CREATOR_COLUMN);
                viewCreatorTableColumn.setPreferredWidth(50);

                TableColumn caClassTableColumn =
                	viewTableColumnModel.getColumn(VIEW_CLASS_NAME_COLUMN);
                // Shows only the text after the last dot and puts the full name in the tooltip;
                // for example "pkg.sub.MapAdapter" shows "MapAdapter". Text without a dot gives
                // lastIndexOf of -1, so substring(0) shows all of it, and a null value renders as
                // "null".
                DefaultTableCellRenderer caClassRenderer =
                	new DefaultTableCellRenderer()
                	{
        				private static final long serialVersionUID = 5780126099966504928L;

        				@Override
                		public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                		{
                			String text = "" + value;
                			int classNameDot = text.lastIndexOf('.');
                			Component c =
                				super.getTableCellRendererComponent(table, text.substring(classNameDot+1), isSelected, hasFocus, row, column);
                			if (c instanceof JComponent)
                			{
                				((JComponent)c).setToolTipText(text);
                			}
                			return c;
                		}
                	};
                caClassTableColumn.setCellRenderer(caClassRenderer);
                
                // Matches on identity with the remembered snapshot. If the TreeSet dropped that
                // entry as equal to another, no row is selected. Selecting a row fires the
                // selection listener added in jbInit, which runs manageButtons.
                if (viewName != null)
                {
                    for (int i = 0; i < viewNames.length; i++)
                    {
                        if (viewNames[i] == viewName)
                        {
                            viewTable.setRowSelectionInterval(i,i);
                            break;
                        }
                    }
                }
            }
        }
        catch(RemoteException ex)
        {
            // The error is reported through MessageHandler instead of being thrown, so
            // construction goes on with whatever was set before the failure.
            MessageHandler.error(ex);
        }
    }

    /**
     * Sets up the view types list to contain available view types for the
     * selected object. If CREATE_VIEW is not among the allowed actions, the
     * viewTypePane tab is removed entirely.
     */
    private void viewTypesInit()
    {
        // Tests the CREATE bit: types 1, 3, 5 and 7 keep the tab. OPEN_OR_COPY_VIEW (6 & 1 = 0),
        // for example, removes it.
        if ((type & CREATE_VIEW) != CREATE_VIEW)
        {
            jTabbedPane1.remove(viewTypePane);
            return;
        }
        
        try
        {
            // Looks up adapter types for the resolved object's class name in the reference's
            // workspace, passing null as the first argument.
            String objTypeName = refOID.getResolvedObjectClassName();
            TypeManager typeManager = refOID.getObjectWorkspace().getTypeManager();
            Set<String> caTypeNames = typeManager.getComponentAdapterTypeNames(null, objTypeName);
            if (caTypeNames != null)
            {
                // The list shows the names in natural String order. If the type manager returns
                // null, the list stays empty and viewTypesCount stays 0.
                viewTypeList.setListData(new TreeSet(caTypeNames).toArray());
                viewTypesCount = caTypeNames.size();
            }
        } catch(RemoteException ex) {
            // A remote failure leaves viewTypesCount at 0, so the constructor will not switch to
            // this tab.
            MessageHandler.error(ex);
        }
    }
    
    /**
     * Recomputes button labels, visibility and enabled state from type, the selected tab and the
     * current selection. It runs at the end of construction and on every tab or selection change.
     */
    void manageButtons()
    {
        Component c = jTabbedPane1.getSelectedComponent();
        // In browse mode only a Close button is offered, whatever the tab.
        if (type == BROWSE_VIEW)
        {
            copyButton.setVisible(false);
            okButton.setVisible(false);
            cancelButton.setText("Close");
        }
        else if (c.equals(viewPane))
        {
            cancelButton.setText("Cancel");
            // Tests the OPEN bit. When it is set, OK is relabelled and enabled only while a row is
            // selected; its visibility is left as it was.
            if ((type & OPEN_VIEW) != OPEN_VIEW)
            {
                okButton.setVisible(false);
            }
            else
            {
                okButton.setText("Open View");
                okButton.setEnabled(viewTable.getSelectedRow() != -1);
            }
            // Tests the COPY bit; copy is shown when the bit is set and enabled only while a row
            // is selected.
            if ((type & COPY_VIEW) != COPY_VIEW)
            {
                copyButton.setVisible(false);
            }
            else
            {
                copyButton.setVisible(true);
                copyButton.setEnabled(viewTable.getSelectedRow() != -1);
            }
        } 
        else if (c.equals(viewTypePane))
        {
            // Copying only applies to existing views, so copy is hidden on the types tab.
            cancelButton.setText("Cancel");
            copyButton.setVisible(false);
            // With the CREATE bit set, OK becomes "Create View" and is enabled only while a type
            // name is selected.
            if ((type & CREATE_VIEW) != CREATE_VIEW)
            {
                okButton.setVisible(false);
            }
            else
            {
                okButton.setVisible(true);
                okButton.setText("Create View");
                okButton.setEnabled(viewTypeList.getSelectedValue() != null);
            }
        } 
        else
        {
            // When neither known tab is selected, only Close is offered.
            copyButton.setVisible(false);
            okButton.setVisible(false);
            cancelButton.setText("Close");
        }
    }
    
    /**
     * Exposes the OK button to a container, for example to make it a root pane's default button;
     * manageButtons keeps setting its label and enabled state.
     */
    public JButton getDefaultButton()
    {
        return okButton;
    }

    /**
     * Returns the result of user interaction with this component.
     */
    public int getResult()
    {
        // Returns 0 (BROWSE_VIEW) before any press, after cancel, or after a press with nothing
        // selected; otherwise it returns CREATE_VIEW, OPEN_VIEW or COPY_VIEW.
        return result;
    }
    
    /**
     * When result is OPEN_VIEW or COPY_VIEW, returns a viewOID,
     * and when result is CREATE_VIEW, returns a String value
     * representing the name of a component adapter type to be used
     * in creating the view.
     */
    public Object getSelection()
    {
        // The row is read again at call time, so call this while the row that produced result is
        // still selected; with no selection the index would be -1.
        if (result == OPEN_VIEW || result == COPY_VIEW) {
            int selectedRow = viewTable.getSelectedRow();
            ViewName selectedViewName = viewNames[selectedRow];
            return selectedViewName.viewOID;
        } else if (result == CREATE_VIEW) {
            // The list holds the adapter type names, so this is the chosen name as a String.
            return viewTypeList.getSelectedValue();
        }
        // A BROWSE_VIEW result carries no selection.
        return null;
    }

    /**
     * Like the other component fields, this is initialized before the constructor body runs,
     * whatever its place in the class.
     */
    javax.swing.JTable viewTable = new javax.swing.JTable();
    /**
     * Builds the layout and wires every listener. Each listener routes into manageButtons or the
     * button handlers.
     */
    private void jbInit() throws Exception
    {
        setLayout(gridBagLayout3);
        // Tabs sit at the bottom of the pane.
        jTabbedPane1.setTabPlacement(SwingConstants.BOTTOM);
        jTabbedPane1.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                jTabbedPane1_stateChanged(e);
            }
        });
        spiralPane.setBackground(Color.white);
        spiralPane.setForeground(Color.white);
        spiralPane.setOpaque(true);
        // Tiles the image horizontally and takes its preferred height from the image, so the strip
        // is as tall as one image.
        spiralPane.setBackgroundImageFill(JImagePanel.TILE_HORIZONTAL);

        String spiralIconResourceName =
            "com/valranix/alliance/component/client/images/htabTopSpiral.gif";
        URL spiralIconURL =
            getClass().getClassLoader().getResource(spiralIconResourceName);
        spiralPane.setBackgroundImage(spiralIconURL);
        spiralPane.setPreferredSize(new Dimension(10,spiralPane.getBackgroundImageHeight()));
        spiralPane.setSize(spiralPane.getPreferredSize());

        viewTypePane.setBackground(Color.white);
        viewTypePane.setLayout(borderLayout2);
        viewPane.setBackground(Color.white);
        viewPane.setLayout(borderLayout1);
        // OK starts disabled with a blank label; manageButtons sets its real state once the tabs
        // are filled.
        okButton.setEnabled(false);
        okButton.setText(" ");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setSelected(true);
        cancelButton.setText(" ");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        copyButton.setText("Copy View");
        copyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                copyButton_actionPerformed(e);
            }
        });
        // Single selection, so the table's selected row identifies exactly one view.
        viewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel rowSM = viewTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                viewList_valueChanged(e);
            }
        });
        // Double-clicks on a view row act like pressing OK.
        viewTable.addMouseListener(new MouseAdapter() {
    		@Override
    		public void mouseClicked(MouseEvent e) {
    			viewList_mouseClicked(e);
    		}
        });
        viewTypeList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                viewTypeList_valueChanged(e);
            }
        });
        viewTypeList.addMouseListener(new MouseAdapter() {
    		@Override
    		public void mouseClicked(MouseEvent e) {
    			viewTypeList_mouseClicked(e);
    		}
        });
        jPanel1.setOpaque(false);
        // Uses a single-column grid: row 0 holds the image strip, row 1 the tabbed pane (which
        // takes all extra space and gets internal padding), and row 2 the buttons.
        add(jTabbedPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 2, 110));
        // "Available Views" is added first, so it is the default selected tab when both tabs
        // remain.
        jTabbedPane1.addTab("Available Views", null, viewPane, null);
        viewPane.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(viewTable, null);
        jTabbedPane1.addTab("View Types", null, viewTypePane, null);
        viewTypePane.add(jScrollPane2, BorderLayout.CENTER);
        jScrollPane2.getViewport().add(viewTypeList, null);
        add(spiralPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), -562, 0));
        add(jPanel1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The buttons appear in the order they are added: copy, OK, cancel.
        jPanel1.add(copyButton, null);
        jPanel1.add(okButton, null);
        jPanel1.add(cancelButton, null);
    }
    
    /**
     * Adds the specified action listener to recieve action events
     * from this Component.
     *
     * @param l The action listener.
     */
    public void addActionListener(ActionListener l)
    {
        // Stores the listener in the component's EventListenerList under ActionListener.class, the
        // key fireActionEvent looks for.
        listenerList.add(ActionListener.class, l);
    }


    /**
     * Removes the specified action listener so that it no longer
     * receives action events from this Component.
     *
     * @param l The action listener.
     */
    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }


    /**
     * Notifies all registered listeners that an action has occurred.
     */
    protected void fireActionEvent(ActionEvent evt)
    {
        // The listener list holds class and listener pairs, walked from last to first. One event
        // is created lazily and shared by all listeners, and its command comes from result; for
        // example, result 2 gives "OPEN_VIEW".
        Object[] listeners = listenerList.getListenerList();
        String cmd = actionCommand.get(new Integer(result));
        ActionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ActionListener.class)
            {
                if (e == null)
                {
                    e = new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED,cmd);
                }
                ((ActionListener)listeners[i + 1]).actionPerformed(e);
            }
        }
    }
    
    /**
     * Cancel reports result 0, which fireActionEvent sends with the command "BROWSE_VIEW".
     */
    private void cancelButton_actionPerformed(ActionEvent e)
    {
        result = BROWSE_VIEW;
        fireActionEvent(e);
    }
    
    /**
     * Starts from BROWSE_VIEW and upgrades the result only when the active tab has a selection. A
     * press with nothing selected is still reported, as result 0.
     */
    private void okButton_actionPerformed(ActionEvent e)
    {
        result = BROWSE_VIEW;
        // The selected tab decides the action: a view row means OPEN_VIEW, and a type name means
        // CREATE_VIEW.
        if (viewPane.equals(jTabbedPane1.getSelectedComponent()))
        {
            if (viewTable.getSelectedRow() != -1) {
                result = OPEN_VIEW;
            }
        }
        else if (viewTypePane.equals(jTabbedPane1.getSelectedComponent()))
        {
            if (viewTypeList.getSelectedValue() != null)
                result = CREATE_VIEW;
        }
        fireActionEvent(e);
    }
    
    /**
     * Reports COPY_VIEW only when the views tab is active and a row is selected; otherwise it
     * reports 0.
     */
    private void copyButton_actionPerformed(ActionEvent e)
    {
        result = BROWSE_VIEW;
        if (viewPane.equals(jTabbedPane1.getSelectedComponent()))
        {
            if (viewTable.getSelectedRow() != -1) {
                result = COPY_VIEW;
            }
        }
        fireActionEvent(e);
    }

    JScrollPane jScrollPane1 = new JScrollPane();
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane2 = new JScrollPane();
	BorderLayout borderLayout2 = new BorderLayout();
	JList viewTypeList = new JList();
    JButton copyButton = new JButton();

    /**
     * Switching tabs changes which buttons apply, so the buttons are recomputed.
     */
    void jTabbedPane1_stateChanged(ChangeEvent e)
    {
        manageButtons();
    }
    
    void viewList_valueChanged(ListSelectionEvent e)
    {
        manageButtons();
    }
    
    void viewTypeList_valueChanged(ListSelectionEvent e)
    {
        manageButtons();
    }
    
    /**
     * Refreshes the buttons for the row just selected, then goes through OK, so the result is
     * chosen exactly as for a button press.
     */
    public void viewList_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
        	manageButtons();
        	performOkAction();
        }
    }
    
    /**
     * Same double-click behaviour for the type list, leading to CREATE_VIEW when a name is
     * selected.
     */
    public void viewTypeList_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
        	manageButtons();
        	performOkAction();
        }
    }
    
    /**
     * Uses doClick so the OK button's listener sets result and fires the event. A disabled OK
     * button ignores doClick.
     */
    void performOkAction() {
    	okButton.doClick();
    }
}
