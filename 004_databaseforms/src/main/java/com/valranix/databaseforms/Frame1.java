/*
 * Provides the main Swing window that turns the fields of an HTML form into a SQL table definition
 * the user can edit, view, save to a file or create in a database. Opening a file asks for a URL,
 * reads the page, lets the user pick one form by name, and loads the rows HTMLSupport parses from
 * it into a seven-column table model. The row order of that model becomes the column order of the
 * generated CREATE TABLE text. Listeners on the table-name field and on the row selection keep
 * boolean flags current, and updateGUI turns those flags into the enabled state of menus and
 * buttons, so each change to them is followed by a call to updateGUI. Database settings live in
 * static fields of HTMLSupport, which the preferences dialog reads and overwrites, and the names
 * list is written to a local file or sent to an HTTP URL with PUT.
 */
package com.valranix.databaseforms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jnlp.UnavailableServiceException;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

public class Frame1 extends JFrame {
  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileNew = new JMenuItem();
  JMenuItem jMenuFileOpen = new JMenuItem();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JPanel jPanel1 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable1 = new JTable();
  JLabel jLabel1 = new JLabel();
  JTextField jTextTableName = new JTextField();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  HTMLSupport hs = new HTMLSupport();
  /**
   * Created in myInit, so it is still null if construction fails before that point; updateGUI and
   * the New and Open handlers test for null before using it.
   */
  DefaultTableModel dtm;
  /**
   * Set only after the database type list has been fetched without an exception; until then
   * updateGUI keeps the SQL and save menus disabled.
   */
  boolean gotConnection = false;
  /**
   * Selection flags kept by the table's selection listener: whether any row is selected, and
   * whether that row is the first or the last, which disable Move Up and Move Down.
   */
  boolean gotSelection = false;
  boolean topSelection = false;
  boolean bottomSelection = false;
  /**
   * True while the table-name field holds non-blank text, kept current by the document listener
   * added in myInit.
   */
  boolean gotTableName = false;
  /**
   * Form chosen during the last Open; reset to null before each choice so that a cancelled choice
   * stops the load.
   */
  String formName = null;
  /**
   * Written by the OK button of selectURL's dialog and read back after the modal dialog closes;
   * null means the dialog was cancelled.
   */
  URL selectedURL = null;
  JPanel jPanel2 = new JPanel();
  JButton jButtonClose = new JButton();
  JButton jButtonDelete = new JButton();
  JButton jButtonInsert = new JButton();
  JButton jButtonMoveDown = new JButton();
  JButton jButtonMoveUp = new JButton();
  JMenuItem jMenuPreferences = new JMenuItem();
  JMenu jMenu1 = new JMenu();
  JMenuItem jMenuViewSQL = new JMenuItem();
  JMenuItem jMenuSaveAsSQLTable = new JMenuItem();
  JMenuItem jMenuSaveNames = new JMenuItem();

  /**
   * Cell editor that shows a drop-down of the given items; myInit installs it on the Type Name
   * column with the list from HTMLSupport.getDatabaseTypes.
   */
  public class MyComboBoxEditor extends DefaultCellEditor {
    public MyComboBoxEditor(Vector items) {
      super(new JComboBox(items));
    }
  }
  /**
   * File chooser filter that accepts directories, so the user can still navigate, and files whose
   * extension matches one of the given ones, ignoring case.
   */
  public class GenericFileFilter extends FileFilter {
  
    private final String[] filesExtensions;
    private final String description;
  
    public GenericFileFilter(String[] filesExtensions, String description) {
      this.filesExtensions = filesExtensions;
      this.description = description;
    }
  
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      }
      // A name with no usable extension gives null and is rejected.
      String extension = getExtension(f);
      if (extension != null) {
        for (int i = 0;i < filesExtensions.length;i++) {
          if (extension.equalsIgnoreCase(filesExtensions[i])) {
            return true;
          }
        }
        return false;
      }
      return false;
    }
  
    public String getDescription() {
      return description;
    }
    
    /**
     * Takes the text after the last dot, lowercased: 'Table.SQL' gives 'sql', while '.hidden' (dot
     * at index 0) and 'name.' (dot at the end) give null.
     */
    private String getExtension(File file) {
      String filename = file.getName();
      int i = filename.lastIndexOf('.');
      if (i>0 && i<filename.length()-1) {
        return filename.substring(i+1).toLowerCase();
      } else {
        return null;
      }
    }
  }
  /**
   * EXIT_ON_CLOSE ends the process when the window closes. A failure while building the layout or
   * the model is shown as a message, and updateGUI then runs on whatever state was reached, which
   * is why it checks dtm for null.
   */
  public Frame1() {
    try {
      this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      jbInit();
      myInit();
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(this, ex.toString());
      updateGUI();
    }
  }
  /**
   * Builds the menus, the table-name row, the scrolling table and the button bar; listeners go
   * through the adapter classes at the end of this class. The table sits in CENTER so it takes the
   * space left by the name panel in NORTH and the buttons in SOUTH.
   */
  private void jbInit() throws Exception {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(560, 300));
    this.setTitle("Form To SQL");
    jMenuFile.setText("File");
    jMenuFileNew.setText("New SQL File");
    jMenuFileNew.addActionListener(new Frame1_jMenuFileNew_ActionAdapter(this));
    jMenuFileOpen.setText("Open HTML File...");
    jMenuFileOpen.addActionListener(new Frame1_jMenuFileOpen_ActionAdapter(this));
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(new Frame1_jMenuFileExit_ActionAdapter(this));
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("About...");
    jMenuHelpAbout.addActionListener(new Frame1_jMenuHelpAbout_ActionAdapter(this));
    jLabel1.setText("Table Name");
    jTextTableName.setText("");
    jPanel1.setLayout(gridBagLayout1);
    jButtonClose.setText("Close");
    jButtonClose.addActionListener(new Frame1_jButtonClose_actionAdapter(this));
    jButtonDelete.setText("Delete Row");
    jButtonDelete.addActionListener(new Frame1_jButtonDelete_actionAdapter(this));
    jButtonInsert.setText("Insert Row");
    jButtonInsert.addActionListener(new Frame1_jButtonInsert_actionAdapter(this));
    jButtonMoveDown.setText("Move Down");
    jButtonMoveDown.addActionListener(new Frame1_jButtonMoveDown_actionAdapter(this));
    jButtonMoveUp.setActionCommand("Move Up");
    jButtonMoveUp.setText("Move Up");
    jButtonMoveUp.addActionListener(new Frame1_jButtonMoveUp_actionAdapter(this));
    jMenuPreferences.setText("Preferences...");
    jMenuPreferences.addActionListener(new Frame1_jMenuPreferences_actionAdapter(this));
    jMenu1.setText("View");
    jMenuViewSQL.setText("View SQL...");
    jMenuViewSQL.addActionListener(new Frame1_jMenuViewSQL_actionAdapter(this));
    jMenuSaveAsSQLTable.setText("Save As SQL Table");
    jMenuSaveAsSQLTable.addActionListener(new Frame1_jMenuSaveAsSQLTable_actionAdapter(this));
    jMenuSaveNames.setText("Save Names...");
    jMenuSaveNames.addActionListener(new Frame1_jMenuSaveNames_actionAdapter(this));
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenu1);
    jMenuFile.add(jMenuFileNew);
    jMenuFile.add(jMenuFileOpen);
    jMenuFile.add(jMenuSaveAsSQLTable);
    jMenuFile.add(jMenuSaveNames);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuPreferences);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuFileExit);
    jMenuBar1.add(jMenuHelp);
    jMenuHelp.add(jMenuHelpAbout);
    contentPane.add(jScrollPane1, BorderLayout.CENTER);
    jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    jPanel1.add(jTextTableName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(jTable1, null);
    contentPane.add(jPanel1, BorderLayout.NORTH);
    contentPane.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jButtonMoveUp, null);
    jPanel2.add(jButtonMoveDown, null);
    jPanel2.add(jButtonInsert, null);
    jPanel2.add(jButtonDelete, null);
    jPanel2.add(jButtonClose, null);
    jMenu1.add(jMenuViewSQL);
    this.setJMenuBar(jMenuBar1);
  }
  /**
   * Must run after jbInit: it sets the model on jTable1 and then configures that table's columns,
   * which exist only once the model is set.
   */
  private void myInit() throws Exception {
    Object[] columnNames = {
      "Column Name", "Type Name", "Size", "Nullable", "Key",
      "Other", "Element"
    };
    // Seven columns in a fixed order; generateCreateTableStatement and jMenuSaveNames read cells
    // by these indices (0 name, 1 type, 2 size, 3 nullable, 4 key, 5 other, 6 element).
    dtm = new DefaultTableModel(columnNames,  0) {
      // Only the Element column is read-only; its value comes with the parsed or new row, and
      // jMenuSaveNames reads it to mark radio, checkbox and select fields.
      public boolean isCellEditable(int row, int column) {
              //Note that the data/cell address is constant,
              //no matter where the cell appears on screen.
              if (column == 6) {
                return false;
              } else {
                return true;
              }
          }
          // The declared class picks the renderer and editor JTable uses, so Boolean columns show
          // check boxes and the Integer column takes numbers. Cases without a return fall through
          // to the next group.
          public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
              case 0:
                // Column Name
              case 1:
                // Type Name
              case 5:
                // Other
              case 6:
                // Element
                return String.class;
              case 2:
                // Size
                return Integer.class;
              case 3:
                // Nullable
              case 4:
                // Key
                return Boolean.class;
            }
            return Object.class;
          }
    };
    jTable1.setModel(dtm);
    jTable1.setRowSelectionAllowed(true);
    jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // getColumn(i) below addresses view positions, which equal the model indices only while
    // columns cannot be dragged into another order.
    jTable1.getTableHeader().setReorderingAllowed(false);
    jTable1.getColumnModel().getColumn(0).setPreferredWidth(120);
    jTable1.getColumnModel().getColumn(1).setPreferredWidth(120);
    jTable1.getColumnModel().getColumn(2).setPreferredWidth(50);
    jTable1.getColumnModel().getColumn(3).setPreferredWidth(70);
    jTable1.getColumnModel().getColumn(4).setPreferredWidth(40);
    jTable1.getColumnModel().getColumn(5).setPreferredWidth(100);
    jTable1.getColumnModel().getColumn(6).setPreferredWidth(70);
    // If fetching the types throws, construction stops here and gotConnection stays false, so the
    // SQL and save menus stay disabled.
    Vector dataTypes = hs.getDatabaseTypes();
    gotConnection = true;
    jTable1.getColumnModel().getColumn(1).setCellEditor(new MyComboBoxEditor(dataTypes));
    // Any insert, removal or attribute change in the name field re-evaluates gotTableName; text
    // made only of whitespace counts as empty.
    jTextTableName.getDocument().addDocumentListener(new DocumentListener() {
              public void changedUpdate(DocumentEvent e) {
                doit();
              }
              public void insertUpdate(DocumentEvent e) {
                doit();
              }
              public void removeUpdate(DocumentEvent e) {
                doit();
              }
              private void doit() {
                gotTableName = !jTextTableName.getText().trim().equals("");
                updateGUI();
              }
    });
    jTable1.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
              public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a mouse drag are skipped; only the settled selection
                // updates the flags.
                if (e.getValueIsAdjusting()) {
                  return;
                }
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                gotSelection = !lsm.isSelectionEmpty();
                if (gotSelection) {
                  // With single selection the lead index is the selected row: in a 5-row table row
                  // 0 sets topSelection, row 4 sets bottomSelection, and in a 1-row table row 0
                  // sets both.
                  int selectionIndex = lsm.getLeadSelectionIndex();
                  if (selectionIndex == 0) {
                    topSelection = true;
                  } else {
                    topSelection = false;
                  }
                  if (selectionIndex == dtm.getRowCount() - 1) {
                    bottomSelection = true;
                  } else {
                    bottomSelection = false;
                  }
                } else {
                  topSelection = bottomSelection = false;
                }
                updateGUI();
              }
    });
    // Sets the initial enabled states; with no name, no rows and no selection the SQL menus and
    // the Delete and Move buttons start disabled.
    updateGUI();
  }
  /**
   * Copies the four static database settings of HTMLSupport into a map for PreferencesPanel and
   * writes the edited values back only when OK is pressed; Cancel or closing the window leaves
   * them unchanged.
   */
  public void displayPreferencesDialog() {
    Map<String, String> propertyMap = new HashMap<String, String>();
    propertyMap.put("databaseDriver", HTMLSupport.databaseDriver);
    propertyMap.put("databaseConnectionURL", HTMLSupport.databaseConnectionURL);
    propertyMap.put("databaseUser", HTMLSupport.databaseUser);
    propertyMap.put("databasePassword", HTMLSupport.databasePassword);
    final PreferencesPanel preferencesPanel = new PreferencesPanel(propertyMap);
    // A button component is used as the OK option so its listener can copy the values; JOptionPane
    // does not close its dialog for such a component, so the listener disposes it, while the plain
    // 'Cancel' string option closes it as usual.
    JButton okButton = new JButton("OK");
    okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    okButton.setToolTipText("Set the License and Database options for the generator.");
    final JOptionPane optionPane = new JOptionPane(preferencesPanel, JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION, null, new Object[]{okButton, "Cancel"});
    final JDialog dialog = optionPane.createDialog(this, "License Generator Preferences");
    dialog.setModal(true);
    dialog.setResizable(true);
    dialog.pack();
    okButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                Map<String, String> newPropertyMap = preferencesPanel.getPropertyMap();
                HTMLSupport.databaseDriver = newPropertyMap.get("databaseDriver");
                HTMLSupport.databaseConnectionURL = newPropertyMap.get("databaseConnectionURL");
                HTMLSupport.databaseUser = newPropertyMap.get("databaseUser");
                HTMLSupport.databasePassword = newPropertyMap.get("databasePassword");
                dialog.dispose();
              }
    });
    // Blocks until the modal dialog is disposed or cancelled.
    dialog.setVisible(true);
  }
  /**
   * Builds the CREATE TABLE text once before showing it, so later edits to the table are not
   * reflected in an open dialog, and Save writes exactly this text. An IllegalStateException from
   * a malformed row propagates to the caller.
   */
  public void displayViewSQLDialog() {
    final String contents = generateCreateTableStatement();
    JScrollPane contentsPanel = new JScrollPane();
    JTextArea jTextArea1 = new JTextArea();
    contentsPanel.getViewport().add(jTextArea1, null);
    jTextArea1.setText(contents);
    JButton saveButton = new JButton("Save");
    saveButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    saveButton.setToolTipText("Save the data representation to an SQL file.");
    JButton closeButton = new JButton("Close");
    closeButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    closeButton.setToolTipText("Close the SQL View Dialog.");
    final JOptionPane optionPane = new JOptionPane(contentsPanel, JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION, null, new Object[]{saveButton, closeButton});
    final JDialog dialog = optionPane.createDialog(this, "Form Data SQL Representation");
    dialog.setModal(true);
    dialog.setResizable(true);
    dialog.pack();
    // Sizes the dialog to half the screen in each direction and centres it: on a 1920 by 1080
    // screen it becomes 960 by 540 at (480, 270).
    int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
    int newDialogWidth = (int)(0.5f * screenWidth);
    int newDialogHeight = (int)(0.5f * screenHeight);
    dialog.setLocation((screenWidth - newDialogWidth) / 2, (screenHeight - newDialogHeight) / 2);
    dialog.setSize(newDialogWidth, newDialogHeight);
    // Save keeps the dialog open; a write error is shown over the dialog rather than the frame.
    saveButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                try {
                  saveFile(contents);
                } catch (IOException ex) {
                  JOptionPane.showMessageDialog(dialog, ex.toString());
                }
              }
    });
    closeButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                dialog.dispose();
              }
    });
    dialog.setVisible(true);
  }
  /**
   * Offers a save chooser that starts in the working directory, preset to the table name plus
   * '.sql'. A chosen name not ending in 'sql' gets '.sql' appended, so 'report' becomes
   * 'report.sql'. An existing file is overwritten only after OK, and the writer is closed even
   * when writing fails.
   */
  public void saveFile(String contents) throws IOException {
    File currentDir = new File(new File(".").getCanonicalPath());
    JFileChooser chooser = new JFileChooser(currentDir);
    String filterExtension = "sql";
    String[] filterExtensions = {filterExtension};
    String description = "SQL files";
    chooser.addChoosableFileFilter(new GenericFileFilter(filterExtensions, description));
    chooser.setSelectedFile(new File(jTextTableName.getText()+".sql"));
    int result = chooser.showSaveDialog(this);
    if (result == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      if (!file.getName().endsWith(filterExtension)) {
        file = new File(file.getParent(), file.getName() + "." + filterExtension);
      }
      boolean okToWrite = true;
      if (file.exists()) {
        int choice = JOptionPane.showConfirmDialog(this,
                "OK to overwrite this file?",
                "Please respond", JOptionPane.OK_CANCEL_OPTION);
        // Cancel or closing the dialog declines the overwrite.
        okToWrite = (choice == JOptionPane.OK_OPTION);
      }
      if (okToWrite) {
        FileWriter out = new FileWriter(file);
        try {
          out.write(contents);
        } finally {
          out.close();
        }
      }
    }
  }
  /**
   * Always removes row 0, so the count is read first; removing by a rising index would skip rows
   * as the model shrinks.
   */
  public void clearTable() {
    int numRows = dtm.getRowCount();
    for (int i=0;i < numRows;i++) {
      dtm.removeRow(0);
    }
  }
  /**
   * Walks the model rows in display order; each becomes '    name type(size)', plus ' NOT NULL'
   * when Nullable is unchecked and a space and Other when Other is not null, joined by a comma and
   * newline. Example: table 'T' with rows (id, INT, 10, false, true, null) and (nm, VARCHAR, 40,
   * true, false, null) gives the lines 'CREATE TABLE T (', '    id INT(10) NOT NULL,', '    nm
   * VARCHAR(40),', '    PRIMARY KEY(id)' and ')'.
   */
  public String generateCreateTableStatement() throws IllegalStateException {
    StringBuffer sb = new StringBuffer();
    sb.append("CREATE TABLE "+ jTextTableName.getText().trim()+" (\n");
    Set primarySet = new HashSet();
    boolean isFirst = true;
    Vector data = dtm.getDataVector();
    Iterator itr = data.iterator();
    while(itr.hasNext()) {
      Vector colData = (Vector) itr.next();
      int csize = colData.size();
      // Every row must have exactly seven cells; otherwise the whole generation fails, naming the
      // row's first cell, or 'unknown' for an empty row.
      if(csize != 7) {
        throw new IllegalStateException("Illegal number of field segments ("+csize+") for field '"+
                (csize > 0 ? colData.get(0) : "unknown")+"'.");
      }
      String name = (String) colData.get(0);
      String typeName = (String) colData.get(1);
      Integer typeSize = (Integer) colData.get(2);
      Boolean isNullable = (Boolean) colData.get(3);
      Boolean isPrimary = (Boolean) colData.get(4);
      // Nullable and Key are unboxed, so a null in either throws a NullPointerException; a null
      // Size is printed as 'null'.
      if(isPrimary) {
        primarySet.add(name);
      }
      String other  = (String) colData.get(5);
      if(isFirst) {
        sb.append("    "+name+" "+typeName+"("+typeSize+")"+
                (isNullable ? "" : " NOT NULL")+(other != null ? " "+other : ""));
        isFirst = false;
      } else {
        sb.append(",\n    "+name+" "+typeName+"("+typeSize+")"+
                (isNullable ? "" : " NOT NULL")+(other != null ? " "+other : ""));
      }
    }
    isFirst = true;
    // Key names come from a HashSet, so a repeated name appears once and the order inside PRIMARY
    // KEY(...) follows the set's iteration order, not the row order. With no key column the body
    // simply ends with a newline.
    if(!primarySet.isEmpty()) {
      sb.append(",\n    PRIMARY KEY(");
      Iterator itr1 = primarySet.iterator();
      while(itr1.hasNext()) {
        String key = (String) itr1.next();
        if(isFirst) {
          sb.append(key);
          isFirst = false;
        } else  {
          sb.append(","+key);
        }
      }
      sb.append(")\n");
    } else {
      sb.append("\n");
    }
    sb.append(")");
    return sb.toString();
  }
  /**
   * Replaces all rows with the parsed fields; each inner list is copied into a new Vector for the
   * model, and each needs seven entries for generateCreateTableStatement to accept it.
   */
  public void populateTable(List<List> formFields) {
    clearTable();
    Iterator itr = formFields.iterator();
    while(itr.hasNext()) {
      List lr = (List) itr.next();
      Vector rowData = new Vector(lr);
      dtm.addRow(rowData);
    }
  }
  /**
   * The SQL view, database save and names save need a non-blank name, a fetched type list and at
   * least one row; Delete needs a selection, and Move Up and Move Down also need the row not to be
   * first or last. Insert and Close are never disabled here.
   */
  public void updateGUI() {
    boolean gotTable = false;
    if(gotTableName && gotConnection && dtm != null && dtm.getRowCount() != 0 && dtm.getColumnCount() != 0) {
      gotTable = true;
    }
    jMenuViewSQL.setEnabled(gotTable);
    jMenuSaveAsSQLTable.setEnabled(gotTable);
    jMenuSaveAsSQLTable.setEnabled(gotTable);
    jMenuSaveNames.setEnabled(gotTable);
    jButtonDelete.setEnabled(gotSelection);
    jButtonMoveDown.setEnabled(gotSelection & !bottomSelection);
    jButtonMoveUp.setEnabled(gotSelection & !topSelection);
  }
  /**
   * Asks before discarding a named or non-empty table; any answer but Yes, including closing the
   * question, keeps the table.
   */
  void jMenuFileNew_actionPerformed(ActionEvent actionEvent) {
    if(gotTableName || (dtm != null && dtm.getRowCount() != 0 && dtm.getColumnCount() != 0)) {
      Object[] message = {
        "A partially defined table has been detected.",
        "Do you want to complete this operation?"
      };
      int response = JOptionPane.showOptionDialog(this, message, "New Table",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
              null, new Object[]{"Yes", "No"}, "Yes");
      if(response != JOptionPane.YES_OPTION) {
        return;
      }
    }
    // Setting the text fires the name listener, which sets gotTableName and calls updateGUI before
    // the rows are cleared; the last updateGUI reflects the emptied table.
    jTextTableName.setText("MyTable");
    clearTable();
    updateGUI();
  }
  /**
   * Shows a modal dialog with a URL field and a file browser, returning the URL typed or picked,
   * or null when cancelled. The field starts as an HTTP address on the host from
   * Application1.getHostName with a fixed port, followed by seedURLSpecifier when one is given.
   */
  protected URL selectURL(final String[] fileExtensions,
                          final String extensionType,
                          final String selectedFileName,
                          final String seedURLSpecifier,
                          final int dialogType)
          throws UnavailableServiceException, UnknownHostException, IOException {
    // Cleared first so that a cancelled dialog returns null rather than the previous choice.
    selectedURL = null;
    JPanel browserPanel = new JPanel();
    browserPanel.setLayout(new BorderLayout(10, 10));
    JLabel urlLabel = new JLabel("URL: ");
    String URLString = "http://"+Application1.getHostName()+":8081/";
    if(seedURLSpecifier != null) {
      URLString += seedURLSpecifier;
    }
    final JTextField urlField = new JTextField(URLString, 50);
    JButton browseButton = new JButton("Browse...");
    browserPanel.add(urlLabel, BorderLayout.WEST);
    browserPanel.add(urlField, BorderLayout.CENTER);
    browserPanel.add(browseButton, BorderLayout.EAST);
    // Browse replaces the field text with the chosen file's file: URL; cancelling the chooser
    // leaves the field as it was, and a failure is shown as a message.
    browseButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                try {
                  File currentDir = new File(new File(".").getCanonicalPath());
                  JFileChooser fileChooser = new JFileChooser(currentDir);
                  fileChooser.setMultiSelectionEnabled(false);
                  fileChooser.addChoosableFileFilter(new GenericFileFilter(fileExtensions, extensionType));
                  if(selectedFileName != null) {
                    fileChooser.setSelectedFile(new File(selectedFileName));
                  }
                  int result = 0;
                  // OPEN_DIALOG opens a file, anything else saves one
                  if(dialogType == JFileChooser.OPEN_DIALOG) {
                    fileChooser.setDialogTitle("Select a file to be opened.");
                    result = fileChooser.showOpenDialog(Frame1.this);
                  } else {
                    fileChooser.setDialogTitle("Select a file to be saved.");
                    result = fileChooser.showSaveDialog(Frame1.this);
                  }
                  if(result == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    String newSpecifier = selectedFile.toURI().toURL().toExternalForm();
                    urlField.setText(newSpecifier);
                  }
                } catch (IOException ex) {
                  JOptionPane.showMessageDialog(Frame1.this, ex.toString());
                }
              }
    });
    JButton okButton = new JButton("OK");
    okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    final JOptionPane optionPane = new JOptionPane(browserPanel, JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION, null, new Object[]{okButton, "Cancel"});
    final JDialog dialog = optionPane.createDialog(this, "Select URL");
    dialog.setModal(true);
    dialog.setResizable(true);
    okButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                try {
                  // A malformed URL shows an error and keeps the dialog open so the text can be
                  // corrected.
                  selectedURL = new URL(urlField.getText());
                  dialog.dispose();
                } catch (MalformedURLException mex) {
                  JOptionPane.showMessageDialog(Frame1.this, mex.toString());
                }
              }
    });
    // Blocks until OK or Cancel closes the dialog; the field then holds the URL the OK listener
    // parsed, or null.
    dialog.setVisible(true);
    return selectedURL;
  }
  /**
   * Loads an HTML page from a URL, lets the user pick one of its forms, and fills the table from
   * that form's fields, after the same discard question as New.
   */
  void jMenuFileOpen_actionPerformed(ActionEvent actionEvent) {
    if(gotTableName || (dtm != null && dtm.getRowCount() != 0 && dtm.getColumnCount() != 0)) {
      Object[] message = {
        "A partially defined table has been detected.",
        "Do you want to complete this operation?"
      };
      int response = JOptionPane.showOptionDialog(this, message, "Open HTML File",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
              null, new Object[]{"Yes", "No"}, "Yes");
      if(response != JOptionPane.YES_OPTION) {
        return;
      }
    }
    try {
      String[] fileExtensions = {"html", "htm"};
      URL selectedURL = selectURL(fileExtensions, "HTML Files", null, Application1.openURL, JFileChooser.OPEN_DIALOG);
      if(selectedURL == null) {
        return;
      }
      // Reads the whole page into a string in chunks of up to 9999 characters with the platform
      // default charset; the reader is closed even if a read fails.
      InputStream in = selectedURL.openStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      StringBuffer buffer = new StringBuffer();
      int bufferSize = 10000;
      char[] cb = new char[bufferSize];
      int cbLen = 0;
      try {
        int charsRead = br.read(cb, 0, bufferSize-1);
        while(charsRead != -1) {
          cbLen += charsRead;
          buffer.append(cb, 0, charsRead);
          charsRead = br.read(cb, 0, bufferSize-1);
        }
      } finally {
        br.close();
      }
      String HTMLText = buffer.toString();
      // formName is a field because the OK listener of the modal list dialog sets it, and a
      // selected name also becomes the table name.
      List<String> formNames = hs.getFormNames(HTMLText);
      // With several forms the user picks one. Cancelling leaves formName null and nothing is
      // parsed.
      formName = null;
      if(formNames.size() > 1) {
        JPanel selectPanel = new JPanel();
        selectPanel.setLayout(new BorderLayout());
        JLabel selectLabel  = new JLabel("Select the form name to process:");
        final JList selectList  = new JList(formNames.toArray());
        selectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane selectScrollPane = new JScrollPane(selectList);
        selectPanel.add(selectLabel, BorderLayout.NORTH);
        selectPanel.add(selectScrollPane, BorderLayout.CENTER);
        JButton okButton = new JButton("OK");
        okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
        final JOptionPane optionPane = new JOptionPane(selectPanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[]{okButton, "Cancel"});
        final JDialog dialog = optionPane.createDialog(this, "Select Form Name");
        dialog.setModal(true);
        dialog.setResizable(true);
        okButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    Object selectedItem = selectList.getSelectedValue();
                    if(selectedItem != null) {
                      formName = (String) selectedItem;
                      jTextTableName.setText(formName);
                      dialog.dispose();
                    } else {
                      JOptionPane.showMessageDialog(dialog, "Please select a form name to extract.");
                    }
                  }
        });
        dialog.setVisible(true);
      } else if(formNames.size() == 1) {
        // A single form is taken without asking, and its name becomes the table name.
        formName = formNames.get(0);
        jTextTableName.setText(formName);
      } else {
        // Nothing is parsed after this message.
        JOptionPane.showMessageDialog(this, "There are no forms present in the selected file.");
      }
      if(formName == null) {
        return;
      }
      // The parsed rows replace the table, and updateGUI enables the menus now that rows exist;
      // any exception on the way, from the URL dialog to populating, is shown as a message.
      List<List> formFields = hs.parseHTMLFile(HTMLText, formName);
      populateTable(formFields);
      updateGUI();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ex.toString());
    }
  }  
  /**
   * Ends the whole process at once, as the Close button does; nothing is saved first.
   */
  void jMenuFileExit_actionPerformed(ActionEvent actionEvent) {
    System.exit(0);
  }  
  /**
   * Centres the About box over this frame: a 560 by 300 frame at (100, 100) and a 300 by 200 box
   * give (230, 150).
   */
  void jMenuHelpAbout_actionPerformed(ActionEvent actionEvent) {
    Frame1_AboutBox dlg = new Frame1_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.pack();
    dlg.setVisible(true);
  }  
  /**
   * Inserts a blank row from HTMLSupport.getNewFormField at the top when nothing is selected,
   * otherwise at the selected index, which pushes the selected row down by one.
   */
  public void jButtonInsert_actionPerformed(ActionEvent e) {
    int selectedRow = jTable1.getSelectedRow();
    Object[] rowData = hs.getNewFormField();
    if(selectedRow == -1) {
      dtm.insertRow(0, rowData);
    } else {
      dtm.insertRow(selectedRow, rowData);
    }
    updateGUI();
  }
  /**
   * Reached only with a selection, since updateGUI disables the button otherwise; the selected row
   * is removed only after a Yes.
   */
  public void jButtonDelete_actionPerformed(ActionEvent e) {
    Object[] message = {
      "The deletion of a row cannot be undone.",
      "Do you want to delete the selected row?"
    };
    int response = JOptionPane.showOptionDialog(this, message, "Delete ROw",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
            null, new Object[]{"Yes", "No"}, "Yes");
    if(response != JOptionPane.YES_OPTION) {
      return;
    }
    int selectedRow = jTable1.getSelectedRow();
    dtm.removeRow(selectedRow);
    updateGUI();
  }
  /**
   * Ends the process without asking, like Exit in the File menu.
   */
  public void jButtonClose_actionPerformed(ActionEvent e) {
    System.exit(0);
  }
  /**
   * Moves the selected row one place up; the button is disabled on the first row, so selectedRow-1
   * is not negative. Row 3 moves to 2, the lead selection is set to 2, and makeRowVisible scrolls
   * it into view.
   */
  public void jButtonMoveUp_actionPerformed(ActionEvent e) {
    int selectedRow = jTable1.getSelectedRow();
    if(selectedRow != -1) {
      dtm.moveRow(selectedRow, selectedRow, selectedRow-1);
      jTable1.getSelectionModel().setLeadSelectionIndex(selectedRow-1);
      makeRowVisible(jTable1, selectedRow-1);
      updateGUI();
    }
  }
  /**
   * Mirror of Move Up; the button is disabled on the last row, so selectedRow+1 stays inside the
   * table.
   */
  public void jButtonMoveDown_actionPerformed(ActionEvent e) {
    int selectedRow = jTable1.getSelectedRow();
    if(selectedRow != -1) {
      dtm.moveRow(selectedRow, selectedRow, selectedRow+1);
      jTable1.getSelectionModel().setLeadSelectionIndex(selectedRow+1);
      makeRowVisible(jTable1, selectedRow+1);
      updateGUI();
    }
  }
  /**
   * Scrolls the table only as far as needed to show the whole of the given row; an index out of
   * range throws IndexOutOfBoundsException from checkRow.
   */
  public static void makeRowVisible(JTable table, int row) {
    scrollVertically(table, getRowBounds(table, row));
  }
  public static void scrollVertically(JComponent c, Rectangle r) {
    scrollVertically(c, r.y, r.y + r.height);
  }
  /**
   * Returns early when the span from..to already lies inside the visible rectangle, otherwise asks
   * for exactly that span. With visible y 0 to 100 and a row spanning 120 to 136, it requests y
   * 120 with height 16.
   */
  public static void scrollVertically(JComponent c, int from, int to) {
    Rectangle visible = c.getVisibleRect();
    if (visible.y <= from && (visible.y + visible.height) >= to) {
      // Already visible.
      return;
    }
    visible.y = from;
    visible.height = to - from;
    c.scrollRectToVisible(visible);
  }
  /**
   * Column -1 is used only for the row's vertical extent; x and width are then set to cover the
   * table between its left and right insets.
   */
  public static Rectangle getRowBounds(JTable table, int row) {
    checkRow(table, row);
    Rectangle result = table.getCellRect(row, -1, true);
    Insets i = table.getInsets();
    result.x = i.left;
    result.width = table.getWidth() - i.left - i.right;
    return result;
  }
  private static void checkRow(JTable table, int row) {
    if (row < 0) {
      throw new IndexOutOfBoundsException(row + " < 0");
    }
    if (row >= table.getRowCount()) {
      throw new IndexOutOfBoundsException(row + " >= " + table.getRowCount());
    }
  }
  public void jMenuPreferences_actionPerformed(ActionEvent e) {
    displayPreferencesDialog();
  }
  public void jMenuViewSQL_actionPerformed(ActionEvent e) {
    displayViewSQLDialog();
  }
  /**
   * Writes bytes[start..start+length) to the URL. A file: URL is written directly; any other URL
   * goes through its connection, using PUT when it is HTTP, whose answer must not be an error.
   */
  public void putBytes(URL url, byte[] bytes, int start, int length) throws IOException {
    OutputStream os = null;
    URLConnection connection = null;
    try {
      if ("file".equals(url.getProtocol())) {
        // URLDecoder turns '+' into a space, so plus signs are first escaped as %2B to survive
        // decoding; 'a+b%20c.txt' becomes 'a+b c.txt'. Slashes are then turned into the platform
        // separator.
        String fileName = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8").replace('/', File.separatorChar);
        os = new FileOutputStream(fileName);
      } else {
        connection = url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Fixed-length streaming sends the body without buffering it and expects exactly length
        // bytes, which the single write below supplies.
        if (connection instanceof HttpURLConnection) {
          ((HttpURLConnection)connection).setFixedLengthStreamingMode(length);
          ((HttpURLConnection)connection).setRequestMethod("PUT");
        } 
        os = connection.getOutputStream();
      }
      os.write(bytes, start, length);
      // The status is read once the body is sent, so a refused PUT is reported.
      if (connection instanceof HttpURLConnection && ((HttpURLConnection)connection).getResponseCode() >= 300) {
        throw new IOException(url + ": " + ((HttpURLConnection)connection).getResponseCode() + " "
            + ((HttpURLConnection)connection).getResponseMessage());
      }
    } finally {
      // A failure while closing is not rethrown; the connection is disconnected instead, and any
      // error from that is ignored.
      try {
        os.close();
      } catch (Exception ex2) {
        try {
          ((HttpURLConnection)connection).disconnect();
        } catch (Exception e) {}
      }
    }
  }
  /**
   * Calls HTMLSupport.dropTable with the field's name and then createTable with the generated
   * statement; a failure in either step, including a malformed row, is shown as a message.
   */
  public void jMenuSaveAsSQLTable_actionPerformed(ActionEvent e) {
    try {
      String tableName = jTextTableName.getText();
      hs.dropTable(tableName);
      hs.createTable(generateCreateTableStatement());
      JOptionPane.showMessageDialog(this, "Successfully created table '"+tableName+"'.");
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ex.toString());
    }
  }
  /**
   * Builds one comma-separated line that starts with the table name and lists each column name,
   * marked by its key flag and element kind, then saves it to a URL the user picks.
   */
  public void jMenuSaveNames_actionPerformed(ActionEvent e) {
    try {
      String names = jTextTableName.getText();
      for(int i = 0; i < dtm.getRowCount(); i++) {
        String name = (String) dtm.getValueAt(i, 0);
        Boolean isPrimaryKey = (Boolean) dtm.getValueAt(i, 4);
        // The Element cell is dereferenced, so a null there throws and the save stops with a
        // message.
        Boolean isRadio = dtm.getValueAt(i, 6).equals("radio");
        Boolean isCheckBox = dtm.getValueAt(i, 6).equals("checkbox");
        Boolean isSelect = dtm.getValueAt(i, 6).equals("select");
        // Keys get a trailing '*', element types a leading '*', '#' or '@'
        if(isPrimaryKey) {
          name = name+"*";
        }
        if(isRadio) {
          name = "*"+name;
        } else if(isCheckBox) {
          name = "#"+name;
        } else if(isSelect) {
          name = "@"+name;
        }
        // Table 'T' with key 'id' of a plain kind and a radio field 'color' gives 'T,id*,*color';
        // a radio key would become '*id*'.
        names = names+","+name;
      }
      String[] fileExtensions = {"txt"};
      URL selectedURL = selectURL(fileExtensions, "Text Files", "names.txt", Application1.nameURL, JFileChooser.SAVE_DIALOG);
      if(selectedURL == null) {
        return;
      }
      boolean okToWrite = true;
      // If the URL can be read it is taken to exist and the user is asked; any failure to open it
      // counts as absent and the write goes ahead.
      try {
        // An existing resource can be read, so ask before overwriting it
        selectedURL.openConnection().getInputStream().close();
        int choice = JOptionPane.showConfirmDialog(this,
                "OK to overwrite this file?",
                "Please respond", JOptionPane.OK_CANCEL_OPTION);
        okToWrite = (choice == JOptionPane.OK_OPTION);
      } catch (Exception ex) {
        okToWrite = true;
      }
      if(okToWrite) {
        // getBytes encodes with the platform default charset.
        byte[] nameBytes = names.getBytes();
        putBytes(selectedURL, nameBytes, 0, nameBytes.length);
      }
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ex.toString());
    }
  }

  /**
   * Each adapter holds the frame it was given and forwards every action event to the matching
   * handler method on it.
   */
  class Frame1_jMenuSaveNames_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jMenuSaveNames_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jMenuSaveNames_actionPerformed(e);
    }
  }

  class Frame1_jMenuSaveAsSQLTable_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jMenuSaveAsSQLTable_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jMenuSaveAsSQLTable_actionPerformed(e);
    }
  }

  class Frame1_jMenuViewSQL_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jMenuViewSQL_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jMenuViewSQL_actionPerformed(e);
    }
  }

  class Frame1_jMenuPreferences_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jMenuPreferences_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jMenuPreferences_actionPerformed(e);
    }
  }

  class Frame1_jButtonMoveUp_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jButtonMoveUp_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jButtonMoveUp_actionPerformed(e);
    }
  }

  class Frame1_jButtonClose_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jButtonClose_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jButtonClose_actionPerformed(e);
    }
  }

  class Frame1_jButtonDelete_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jButtonDelete_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jButtonDelete_actionPerformed(e);
    }
  }

  class Frame1_jButtonInsert_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jButtonInsert_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jButtonInsert_actionPerformed(e);
    }
  }

  class Frame1_jButtonMoveDown_actionAdapter implements ActionListener {
    private Frame1 adaptee;
    Frame1_jButtonMoveDown_actionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jButtonMoveDown_actionPerformed(e);
    }
  }

  /**
   * Same forwarding as the adapters above, for the File and Help menu items.
   */
  class Frame1_jMenuFileNew_ActionAdapter implements java.awt.event.ActionListener {
    Frame1 adaptee;
    Frame1_jMenuFileNew_ActionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent actionEvent) {
      adaptee.jMenuFileNew_actionPerformed(actionEvent);
    }
  }

  class Frame1_jMenuFileOpen_ActionAdapter implements java.awt.event.ActionListener {
    Frame1 adaptee;
    Frame1_jMenuFileOpen_ActionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent actionEvent) {
      adaptee.jMenuFileOpen_actionPerformed(actionEvent);
    }
  }

  class Frame1_jMenuFileExit_ActionAdapter implements java.awt.event.ActionListener {
    Frame1 adaptee;
    Frame1_jMenuFileExit_ActionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent actionEvent) {
      adaptee.jMenuFileExit_actionPerformed(actionEvent);
    }
  }

  /**
   * Routes the About menu item to jMenuHelpAbout_actionPerformed, which shows the box centred over
   * the frame.
   */
  class Frame1_jMenuHelpAbout_ActionAdapter implements java.awt.event.ActionListener {
    Frame1 adaptee;
    Frame1_jMenuHelpAbout_ActionAdapter(Frame1 adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent actionEvent) {
      adaptee.jMenuHelpAbout_actionPerformed(actionEvent);
    }
  }
}
