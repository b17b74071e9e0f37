/*
 * Shows and edits one document's access-control list as a three-column table of name, owner flag
 * and permission text, inside an option-pane dialog. The constructor lays out the widgets.
 * infoInit then reads the security manager, the requester's user name, the document's ACL file
 * name and its name-to-privilege map, and fills a table model sorted by name. Each cell edit
 * passes through the model's setValueAt, and its UPDATE event makes the table listener call
 * setAuthorization and then refresh the label and buttons through manageGUI. The Add and Delete
 * buttons run addRow and deleteRow, which confirm with the user and write to the security manager
 * before they change the table. The shared isOwner flag decides whether buttons and editors are
 * enabled.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.object.DocObjectModel;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.storage.document.DocumentManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.acl.AclNotFoundException;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.jini.core.lookup.ServiceID;

/**
 * Its state lives in package fields that the inner editors and anonymous listeners read and write
 * directly.
 */
public class WorkspaceAuthorizationPanel extends JPanel {

  /**
   * result starts at this value and showDialog returns result.
   */
  public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

  /**
   * Set in infoInit; every read and write of authorizations in this class goes through it.
   */
  com.valranix.alliance.service.security.SecurityManager xm = null;
  ServiceID ownerSessionID = null;
  String ownerName = null;
  /**
   * Whether the requester's session owns the ACL. It is read again when the requester's own row is
   * edited or deleted, and it enables or disables the buttons and both cell editors.
   */
  boolean isOwner = false;
  /**
   * Repository file name of the document, used as the ACL key in every security-manager call.
   */
  String docACL = null;

  int result = CLOSED_OPTION;

  protected final JButton addButton = new JButton();
  protected final JButton deleteButton = new JButton();

  /**
   * Static, so all panels share it: jbInit sizes a new panel with it, and showDialog stores the
   * panel's size back on close, so the next dialog opens at the last size.
   */
  static Dimension savedSize = new Dimension(450, 150); // width x height.

  protected final JButton doneButton = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable authorizationTable = new JTable();
  JLabel effectiveAuthorizationLabel = new JLabel();

  public WorkspaceAuthorizationPanel(OID docModelOID, ServiceID ownerSessionID) throws AclNotFoundException,
      RemoteException {
    // jbInit must run before infoInit, which must run before manageGUI, because manageGUI reads
    // xm, docACL and ownerName set by infoInit. AclNotFoundException and RemoteException are
    // rethrown as they are; any other exception is rethrown unchecked.
    try {
      jbInit();
      infoInit(ownerSessionID, docModelOID);
      manageGUI();
    }
    catch (Exception ex) {
      if (ex instanceof AclNotFoundException) {
        throw (AclNotFoundException) ex;
      }
      else if (ex instanceof RemoteException) {
        throw (RemoteException) ex;
      }
      else if (ex instanceof RuntimeException) {
        // This path carries the IllegalArgumentException that infoInit throws for a non-document
        // OID.
        throw (RuntimeException) ex;
      }
      else {
        throw new IllegalStateException(ex);
      }
    }
  }

  //
  // Contained Classes
  //

  class BooleanTableCellEditor extends AbstractCellEditor
      implements TableCellEditor, ItemListener {

    /**
     * The Owner? column edits through this one check box, and each toggle is written straight to
     * the model instead of waiting for stopCellEditing.
     */
    final JCheckBox cb = new JCheckBox();
    /**
     * Remembered from the last getTableCellEditorComponent call so itemStateChanged knows which
     * cell to write.
     */
    int row, column;
    JTable table;

    public BooleanTableCellEditor() {
      super();
      cb.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Fires on both check and uncheck. The model's setValueAt fires UPDATE only for a real change,
     * and the table listener then stores the authorization.
     */
    public void itemStateChanged(ItemEvent e) {
      Object obj = getCellEditorValue();

      TableModel model = table.getModel();
      model.setValueAt(obj, row, column); // Firing event...
    }

    // Implement the one CellEditor method that AbstractCellEditor doesn't.
    public Object getCellEditorValue() {
      // The owner column holds Boolean values, so the state is returned as a Boolean.
      return new Boolean(cb.getModel().isSelected());
    }

    // Implement the one method defined by TableCellEditor.
    public Component getTableCellEditorComponent(JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {
      this.column = column;
      this.row = row;
      this.table = table;

      // The listener is detached while the box is primed with the cell's value, so that priming
      // does not count as a user edit and write back to the model.
      cb.removeItemListener(this);
      // Boolean.TRUE.equals treats null or a non-Boolean value as unchecked.
      cb.setSelected(Boolean.TRUE.equals(value));
      // For non-owners the box is disabled and cannot be toggled.
      cb.setEnabled(isOwner);
      cb.addItemListener(this);
      return cb;
    }
  }

  class PermissionsTableCellEditor extends AbstractCellEditor
      implements TableCellEditor, ItemListener {
    /**
     * One combo box is reused for every permissions cell and refilled each time editing starts.
     */
    final JComboBox cb = new JComboBox();
    int row, column;
    JTable table;

    public PermissionsTableCellEditor() {
      super();
    }

    public void itemStateChanged(ItemEvent e) {
      // A change of selection also fires DESELECTED for the old item, so only SELECTED is handled;
      // otherwise the old value would be written too.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        Object obj = getCellEditorValue();

        TableModel model = table.getModel();
        model.setValueAt(obj, row, column); // Firing event...
      }
    }

    // Implement the one CellEditor method that AbstractCellEditor doesn't.
    public Object getCellEditorValue() {
      Object value = cb.getSelectedItem();
      if (cb == null) {
        value = table.getModel().getValueAt(row, column);
      }
      return value;
    }

    // Implement the one method defined by TableCellEditor.
    public Component getTableCellEditorComponent(JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {
      this.column = column;
      this.row = row;
      this.table = table;

      cb.removeItemListener(this);
      // The list is rebuilt on every opening because an earlier opening may have appended a custom
      // value.
      cb.removeAllItems();
      cb.addItem("+Read");
      cb.addItem("-Read");
      cb.addItem("+Read +Write");
      cb.addItem("+Read -Write");
      cb.addItem("-Read +Write");
      cb.addItem("-Read -Write");
      cb.addItem("+Write");
      cb.addItem("-Write");
      // On a non-editable combo box, setSelectedItem ignores a value that is not in the list, and
      // the selection stays on "+Read", which was selected automatically when it was added first.
      cb.setSelectedItem(value);
      // A value not among the standard choices is added to the list.
      if (!(cb.getSelectedItem().equals(value))) {
        cb.addItem(value);
        if (!value.equals("")) {
          cb.addItem("");
        }
        cb.setSelectedItem(value);
      }
      else {
        // A standard value was found, so a blank entry is appended to let the user clear the
        // permissions.
        cb.addItem("");
      }
      cb.setEnabled(isOwner);
      cb.addItemListener(this);
      return cb;
    }
  }

  //
  // Methods
  //

  private void manageGUI() {
    // Runs after construction, on each selection change and after each table update, so the label
    // and buttons follow the current row and the current isOwner.
    int selectedRow = this.authorizationTable.getSelectedRow();
    String userName = this.ownerName;
    if (selectedRow >= 0) {
      DefaultTableModel tableModel =
          (DefaultTableModel) this.authorizationTable.getModel();
      userName = (String) tableModel.getValueAt(selectedRow, 0);
    }
    // "--Unknown--" stays if the lookup throws; an empty result is shown as "--None--".
    String auths = "--Unknown--";
    try {
      auths = this.xm.getEffectiveAuthorization(this.docACL,
          userName);
      if (auths.equals("")) {
        auths = "--None--";
      }
    }
    catch (RemoteException | AclNotFoundException e) {
      // Do nothing--auths defaults to "--Unknown--"
    }

    // The comparison is by name, so selecting the requester's own row also shows "Your".
    if (userName.equals(this.ownerName)) {
      this.effectiveAuthorizationLabel.setText("Your effective authorization: "
          + auths);
    }
    else {
      this.effectiveAuthorizationLabel.setText("User's effective authorization: "
          + auths);
    }
    this.addButton.setEnabled(this.isOwner);
    // Delete needs both ownership and a selected row; Add needs only ownership.
    this.deleteButton.setEnabled(this.isOwner && (selectedRow >= 0));
  }

  /**
   * Ownership is stored as a leading word "owner", either alone or followed by a space: "owner"
   * and "owner +Read" match, "owners" does not.
   */
  private boolean isOwner(String privStr) {
    return privStr.startsWith("owner ") || privStr.equals("owner");
  }

  /**
   * Strips that prefix: "owner +Read" gives "+Read", "owner" gives "", and any other string is
   * returned unchanged. The table listener later joins the two columns back as "owner " + p,
   * trimmed.
   */
  private String getPrivileges(String privStr) {
    String result = privStr;
    if (privStr.startsWith("owner ")) {
      result = privStr.substring("owner ".length());
    }
    else if (privStr.equals("owner")) {
      result = "";
    }
    return result;
  }

  private void infoInit(ServiceID ownerSessionID, OID docModelOID)
      throws AclNotFoundException, RemoteException {
    try {
      // Any OID whose object is not a DocObjectModel is rejected; if the class cannot be loaded,
      // the error is only reported and setup continues.
      if (!docModelOID.isObjectInstanceOf("com.valranix.alliance.component.object.DocObjectModel")) {
        throw new IllegalArgumentException("Can only authorize documents.");
      }
    }
    catch (ClassNotFoundException ex) {
      MessageHandler.error(ex);
    }

    // JTable keeps its selection model across setModel, so this listener stays attached after the
    // model built below is installed.
    ListSelectionModel selectionModel = this.authorizationTable.getSelectionModel();
    selectionModel.addListSelectionListener( new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent evt) {
        manageGUI();
      }
    } );

    //
    // Gather the data.
    //
    this.ownerSessionID = ownerSessionID;

    // SecurityManager
    this.xm = docModelOID.getObjectWorkspace().getSecurityManager();
    // Compared against row names to detect edits to the requester's own entry.
    this.ownerName = this.xm.getUserName(ownerSessionID);

    // URL
    DocumentManager dm = (DocumentManager) docModelOID.getObjectWorkspace().
        getManager("StorageManager/DocumentManager");
    DocObjectModel doc = (DocObjectModel) docModelOID.getObject();
    URL docRepositoryURL = doc.getUrl();
    // The document manager turns the URL's external form into the ACL key.
    this.docACL = dm.getDocumentRepositoryFileName( docRepositoryURL.
                                                   toExternalForm());

    // ACL
    Map authMap = this.xm.getAuthorizationsByName( this.docACL);
    this.isOwner = this.xm.isOwner( this.docACL, ownerSessionID);

    // A mismatch between ownership and an empty or non-empty map is only logged at level 2 and
    // changes nothing.
    if (this.isOwner && authMap.isEmpty()) {
      MessageHandler.debug(2,
                           "Document: \"" + this.docACL + "\": owner," +
                           " but authMap is empty!");
    }
    else if (!this.isOwner && !authMap.isEmpty()) {
      MessageHandler.debug(2,
                           "Document: \"" + this.docACL +
                           "\": not owner, but authMap not empty!");
    }

    // Scan the existing ACL and build up the physical table.
    DefaultTableModel tableModel = new DefaultTableModel() {

      /**
       * Sets the object value for the cell at (row, column).
       * This method fires a tableChanged event only if the
       * new value is different from the old value.
       */
      @Override
      public void setValueAt(Object aValue, int row,
          int column) {
        // Writes and fires an event only when the old and new values are both non-null and not
        // equal, so setting the same value again, or null on either side, fires no UPDATE and
        // causes no storage call.
        Object obj = getValueAt(row, column);
        if ( obj != aValue && obj != null && aValue != null &&
            !obj.equals(aValue)) {
          super.setValueAt(aValue, row, column);
        }
      }

      /**
       * The "Users/Groups" column is read-only;
       * all others are editable.
       */
      @Override
      public boolean isCellEditable(int row, int col) {
        // Column 0 is the entry's name and key, so it is never edited in place.
        return (col != 0);
      }
    };
    this.authorizationTable.setModel(tableModel);
    // Only UPDATE events are handled. The INSERT from addRow and the DELETE from removeRow are
    // ignored, so those paths write to the security manager themselves.
    TableModelListener tableModelListener = new TableModelListener() {

      public void tableChanged(TableModelEvent evt) {

        switch (evt.getType()) {

          case (TableModelEvent.UPDATE):
            // setColumnCount fires a structure change, which arrives as UPDATE with first row -1;
            // the row test skips storage for it, but manageGUI still runs.
            int row = evt.getFirstRow();
            if (row >= 0) {
              DefaultTableModel model =
                  (DefaultTableModel) WorkspaceAuthorizationPanel.this.authorizationTable.getModel();
              String userName = (String) model.getValueAt(row, 0);
              boolean userIsOwner =
                  ( (Boolean) model.getValueAt(row, 1)).booleanValue();
              String p = (String) model.getValueAt(row, 2);
              // Example: owner ticked with p "+Read" gives "owner +Read"; owner ticked with p ""
              // gives "owner" after trim; unticked with "" gives "".
              String perms = (userIsOwner ? ("owner " + p) : p).trim();
              try {
                WorkspaceAuthorizationPanel.this.xm.
                    setAuthorization(WorkspaceAuthorizationPanel.this.docACL,
                    ownerSessionID,
                    userName,
                    perms);
                // Only an edit to the requester's own row can change the requester's ownership, so
                // isOwner is read again only then.
                if (WorkspaceAuthorizationPanel.this.ownerName.equals(
                    userName)) {
                  WorkspaceAuthorizationPanel.this.isOwner =
                      WorkspaceAuthorizationPanel.this.xm.isOwner(
                      WorkspaceAuthorizationPanel.this.docACL,
                      ownerSessionID);
                }
              }
              catch (LastOwnerException ex) {
                MessageHandler.warning("Cannot remove the last owner.");
                // un-doit.
                TableColumnModel authorizationTableColumnModel =
                    WorkspaceAuthorizationPanel.this.authorizationTable.
                    getColumnModel();
                TableColumn ownerTableColumn =
                    authorizationTableColumnModel.getColumn(1);
                TableCellEditor editor = ownerTableColumn.getCellEditor();
                // The owner editor's box is primed to ticked so it no longer shows the refused
                // unticked state; its item listener is detached during priming.
                editor.getTableCellEditorComponent(
                    WorkspaceAuthorizationPanel.this.authorizationTable,
                    new Boolean(true),
                    true,
                    row,
                    1);
                // The value goes from false to true, so the model fires another UPDATE, and this
                // listener runs again, nested, with the owner prefix on the permissions.
                model.setValueAt(new Boolean(true),
                    row,
                    1);
                try {
                  WorkspaceAuthorizationPanel.this.xm.
                      setAuthorization(WorkspaceAuthorizationPanel.this.
                      docACL,
                      ownerSessionID,
                      userName,
                      perms);
                }
                catch (Exception e) {} // Don't complain.
              }
              catch (NotOwnerException ex) {
                // Only a warning is shown; the table keeps the edited value.
                MessageHandler.warning(
                    "Not authorized to modify this entry.");
              }
              catch (Exception ex) {
                MessageHandler.error(ex);
              }
            }
            manageGUI();
            break;
        }
      }
    };
    // The listener is added before columns and rows are filled, but loading triggers no writes:
    // the structure event has row -1 and addRow's INSERT events are ignored.
    tableModel.addTableModelListener(tableModelListener);
    tableModel.setColumnCount(3);
    // The TreeMap copy orders rows by name in natural String order.
    for (Iterator i =
         new TreeMap(authMap).entrySet().iterator(); i.hasNext(); ) { // sorted by name
      Map.Entry entry = (Map.Entry) i.next();
      String user = (String) entry.getKey();
      String priv = (String) entry.getValue();
      // This local shadows the isOwner field, which is left unchanged here.
      boolean isOwner = isOwner(priv);
      if (isOwner) {
        priv = getPrivileges(priv);
      }
      tableModel.addRow(new Object[] {
                        user, new Boolean(isOwner), priv}
          );
    }

    //
    // Format the display.
    //
    JTableHeader authorizationTableHeader =
        this.authorizationTable.getTableHeader();
    authorizationTableHeader.setReorderingAllowed(true);
    authorizationTableHeader.setResizingAllowed(true);
    // The header is made 3 pixels taller than its preferred height.
    Dimension size = authorizationTableHeader.getPreferredSize();
    authorizationTableHeader.setPreferredSize(new Dimension(size.width,
        size.height + 3));

    DefaultTableCellRenderer authorizationHeaderRenderer =
        new DefaultTableCellRenderer() {

      // Labels are indexed by model column, so they follow their columns when the user reorders
      // them.
      final String[] tableColumnLabels = new String[] {
      "Users/Groups", "Owner?", "Permissions"};

      final Icon userIcon = new ImageIcon(this.getClass().getClassLoader().
          getResource("com/valranix/alliance/" +
                      "component/client/images/ViewUsersIcon16.gif"));

      public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
        if (table != null) {
          JTableHeader header = table.getTableHeader();
          if (header != null) {
            this.setForeground(header.getForeground());
            this.setBackground(header.getBackground());
            this.setFont(header.getFont());
          }
        }
        // The view index is converted to the model index, because header reordering is allowed and
        // the view order can differ.
        int modelColumn = (table != null) ? table.convertColumnIndexToModel(column) : column;
        this.setIcon( (modelColumn == 0) ? this.userIcon : null);
        this.setHorizontalAlignment( (modelColumn == 0) ? SwingConstants.LEFT :
            SwingConstants.CENTER);
        this.setText(this.tableColumnLabels[modelColumn]);
        this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
      }
    };
    authorizationTableHeader.setDefaultRenderer(authorizationHeaderRenderer);
    TableColumnModel authorizationTableColumnModel =
        this.authorizationTable.getColumnModel();

    // Column 1
    TableColumn userTableColumn = authorizationTableColumnModel.getColumn(0);
    userTableColumn.sizeWidthToFit();
    // Column 2
    TableColumn ownerTableColumn = authorizationTableColumnModel.getColumn(1);
    ownerTableColumn.sizeWidthToFit();
    // Reads model column 1 for the row directly and does not use the value argument.
    TableCellRenderer ownerRenderer = new DefaultTableCellRenderer() {

      JCheckBox cb = new JCheckBox();

      public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
        this.cb.setHorizontalAlignment(SwingConstants.CENTER);
        boolean sel = ( (Boolean) table.getModel().getValueAt(row, 1)).
            booleanValue();
        this.cb.setSelected(sel);
        if (hasFocus) {
          this.cb.requestFocusInWindow();
        }
        return this.cb;
      }
    };
    ownerTableColumn.setCellRenderer(ownerRenderer);
    // The owner column edits through the check-box editor, the permissions column through the
    // combo editor below, and the name column is read-only in the model.
    TableCellEditor ownerEditor = new BooleanTableCellEditor();
    ownerTableColumn.setCellEditor(ownerEditor);

    // Column 3 - No conversion necessary
    TableColumn permissionsTableColumn =
        authorizationTableColumnModel.getColumn(2);
    TableCellEditor permissionsEditor = new PermissionsTableCellEditor();
    permissionsTableColumn.setCellEditor(permissionsEditor);
  }

  public JOptionPane createJOptionPane() {
    // A classpath image is passed as the icon in place of the default icon for
    // INFORMATION_MESSAGE.
    Icon noIcon = new ImageIcon(this.getClass().getClassLoader().
                                getResource("com/valranix/alliance/" +
                                "component/client/images/1x1.gif"));
    // The panel is the message and the three buttons are the options, with Done as the initial
    // value. Add and Delete never set the pane's value, so only Done closes the dialog.
    final JOptionPane pane = new JOptionPane(this,
                                       JOptionPane.INFORMATION_MESSAGE,
                                       JOptionPane.CLOSED_OPTION,
                                       noIcon,
                                       new Object[] {
                                       this.addButton,
                                       this.deleteButton,
                                       this.doneButton},
                                       this.doneButton);
    this.doneButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // A dialog made by JOptionPane.createDialog hides itself when the pane's value changes, so
        // this closes the dialog.
        pane.setValue(WorkspaceAuthorizationPanel.this.doneButton);
      }
    });
    pane.setInitialValue(this.doneButton);
    pane.selectInitialValue();
    return pane;
  }

  public int showDialog(Component parentComponent, String title) {
    final JOptionPane pane = createJOptionPane();
    JDialog dialog = pane.createDialog(parentComponent, title);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        // dispose below fires windowClosed, which records the user's last panel size.
        WorkspaceAuthorizationPanel.savedSize =
            WorkspaceAuthorizationPanel.this.getSize();
      }
    }
    );

    dialog.setVisible(true); // blocks until user selects one of the buttons...
    dialog.dispose();
    return this.result;
  }

  /**
   * Done gets two listeners: this one, and the one that createJOptionPane adds to close the
   * dialog.
   */
  private void jbInit() throws Exception {
    this.setLayout(this.borderLayout1);
    this.addButton.setText("Add");
    this.addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addButton_actionPerformed(e);
      }
    });
    this.deleteButton.setText("Delete");
    this.deleteButton.
        addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteButton_actionPerformed(e);
      }
    });
    this.doneButton.setText("Done");
    this.doneButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doneButton_actionPerformed(e);
      }
    });
    this.effectiveAuthorizationLabel.setText("  ");
    this.add(this.jScrollPane1, BorderLayout.CENTER);
    this.add(this.effectiveAuthorizationLabel, BorderLayout.SOUTH);
    // The table sits in the scroll pane's viewport, so its header is shown above it.
    this.jScrollPane1.getViewport().add(this.authorizationTable, null);
    this.authorizationTable.setVisible(true);
    this.authorizationTable.setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);
    // Uses the size left by the last closed dialog, or 450 by 150 the first time.
    this.setPreferredSize(savedSize);
    this.setSize(savedSize);
    this.validate();
  }

  public void addRow() {
    Set groupSet;
    Set userSet;
    try {
      // The TreeSets sort and drop duplicates. Group names are removed from the "All Users"
      // members, so a name that is also a group appears once, as a group.
      groupSet = new TreeSet(this.xm.getGroupNames()); // remove redundancy
      userSet =
          new TreeSet(this.xm.getMemberNamesOf("All Users"));
      userSet.removeAll(groupSet);
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
      return;
    }

    // The choice order is the sentinel first, then groups, then users.
    List list = new ArrayList(userSet.size() + 3);
    list.add("--other user--");
    list.addAll(groupSet);
    list.addAll(userSet);

    DefaultTableModel model =
        (DefaultTableModel) this.authorizationTable.getModel();

    // Remove existing entries from list.
    for (int row = model.getRowCount() - 1; row >= 0; row--) {
      // Names already in the table are removed, so an existing entry cannot be picked again.
      list.remove(model.getValueAt(row, 0));
    }

    Object[] options = list.toArray();
    String newUserName =
        (String) JOptionPane.showInputDialog(this,
        "Select the name of the user or group"
        + "\nthat you want to assign permissions.",
        "Add Permissions",
        JOptionPane.INFORMATION_MESSAGE,
        null,
        options,
        "--new user--");
    // null means the user cancelled.
    if (newUserName == null) {
      return;
    }

    if (newUserName.equals("--other user--")) {
      newUserName =
          JOptionPane.showInputDialog(this,
          "Enter the name of an other user to assign permissions",
          "Add Permissions",
          JOptionPane.INFORMATION_MESSAGE);
      if ( (newUserName == null) || ( (newUserName = newUserName.trim()).
          length() == 0)) {
        return;
      }
      // A bare name gets the "user:" prefix: "name" becomes "user:name", while a name typed as
      // "group:name" is kept.
      if (!newUserName.startsWith("user:") &&
          !newUserName.startsWith("group:")) {
        newUserName = "user:" + newUserName;
      }

      // Check for duplicate
      for (int row = model.getRowCount() - 1; row >= 0; row--) {
        if (newUserName.equals(model.getValueAt(row, 0))) {
          return;
        }
      }
    }

    // Non-owners can walk through the dialogs, but nothing is stored or added.
    if (this.isOwner) {
      try {
        // The entry's stored authorization is read, its owner prefix stripped, and written back,
        // so the new row starts as a non-owner with any plain permissions it already had; "owner
        // +Read" becomes "+Read".
        String newPermissions =
            this.xm.getAuthorization(this.docACL, newUserName);
        String privs = getPrivileges(newPermissions);
        this.xm.setAuthorization(this.docACL,
                                 this.ownerSessionID,
                                 newUserName,
                                 privs);

        // This INSERT is ignored by the table listener, so the entry is not written twice.
        model.addRow(new Object[] {
                     newUserName, Boolean.FALSE, privs}
            );

        ListSelectionModel selModel = this.authorizationTable.getSelectionModel();
        int index = model.getRowCount() - 1;
        selModel.setLeadSelectionIndex(index);
        // Opens the permissions editor on the new last row so the user can choose permissions at
        // once.
        this.authorizationTable.editCellAt(index,2, new ChangeEvent(this));
      }
      catch (AclNotFoundException ex) {
        MessageHandler.warning("This document no longer requires authorization.");
      }
      catch (Exception ex) {
        MessageHandler.error(ex);
      }
    }
  }

  public void deleteRow() {
    DefaultTableModel model =
        (DefaultTableModel) this.authorizationTable.getModel();
    int selectedRow = this.authorizationTable.getSelectedRow();
    if (this.isOwner && (selectedRow >= 0)) {
      String userName = (String) model.getValueAt(selectedRow, 0);
      int results;
      // Deleting the only row clears the whole ACL through setAllAuthorizations instead of
      // removing one entry.
      if (model.getRowCount() == 1) {
        results =
            JOptionPane.showConfirmDialog(this,
            "Do you want to remove ALL authorizations from this document?\nThis operation cannot be undone.");
      }
      else if (this.ownerName.equals(userName)) {
        results =
            JOptionPane.showConfirmDialog(this,
            "Do you want to remove YOUR OWN ownership and authorizations?");
      }
      else {
        results =
            JOptionPane.showConfirmDialog(this,
            "Do you want to remove this user's authorizations?");
      }
      // Any other answer (No, Cancel or closing the dialog) leaves everything unchanged.
      if (results == JOptionPane.YES_OPTION) {
        // The permission text is kept for the rollback below.
        String auths = (String) this.authorizationTable.getModel().getValueAt(
            selectedRow, 2);
        try {
          if (model.getRowCount() == 1) {
            this.xm.setAllAuthorizations(this.docACL,
                this.ownerSessionID,
                null);
          }
          else {
            this.xm.setAuthorization(this.docACL,
                this.ownerSessionID,
                userName,
                null);
          }
          // The row is removed only after the security manager accepted the change.
          model.removeRow(selectedRow);
          if (this.ownerName.equals(userName)) {
            this.isOwner = this.xm.isOwner(this.docACL,
                this.ownerSessionID);
            manageGUI();
          }
          // Once the document no longer requires authorization, clicking Done sets the pane's
          // value and closes the dialog.
          if (!this.xm.requiresAuthorization(this.docACL)) {
            this.doneButton.doClick(); // No more view--close it up!
          }
        }
        catch (LastOwnerException ex) {
          MessageHandler.warning("Cannot delete this entry because it is the last owner.");
          // un-do the delete
          try {
            // The entry is written back as owner with its saved permissions; the table row is
            // still present when the first write is the one that threw.
            this.xm.setAuthorization(this.docACL,
                this.ownerSessionID,
                userName,
                "owner " +
                auths);
          }
          catch (Exception e) {} // Should not happen!!!
        }
        catch (NotOwnerException ex) {
          MessageHandler.warning(
              "Not authorized to delete this entry.");
        }
        catch (Exception ex) {
          MessageHandler.error(ex);
        }
      }
    }
  }

  /**
   * Button handlers wired in jbInit; Add and Delete forward to the public addRow and deleteRow.
   */
  void addButton_actionPerformed(ActionEvent e) {
    addRow();
  }

  void deleteButton_actionPerformed(ActionEvent e) {
    deleteRow();
  }

  void doneButton_actionPerformed(ActionEvent e) {
  }
}
