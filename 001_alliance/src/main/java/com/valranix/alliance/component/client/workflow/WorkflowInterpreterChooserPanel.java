package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.OID;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
* WorkflowInterpreterChooserPanel is a GUI that presents a list of Workflow Interpreter Names to the User.
* The WorkflowInterpreterChooserPanel can be used to create a dialog box (see createJOptionPane & showDialog)
* or the WorkflowInterpreterChooserPanel can be embedded in another GUI component.
*/
public class WorkflowInterpreterChooserPanel extends JPanel {

   /** Option Value that indicates that the Option Pane was closed using the OK Button. */
   public static final int OK_OPTION = 0;
   /** Option Value that indicates that the Option Pane was closed using the CANCEL Button. */
   public static final int CANCEL_OPTION = 2;
   /** Option Value that indicates that the Option Panel was NOT Closed using either OK or CANCEL. */
   public static final int CLOSED_OPTION = -1;
   
   /** Indicator of result returned by dialog. */
   int result = CLOSED_OPTION;
   
   /** Saved Size of WorkflowInterpreterChooserPanel. */
   static Dimension savedSize = new Dimension(450, 150);
   
   /** The press OK to complete the dialog. */
   protected final JButton	okButton	= new JButton();
   /** The press CANCEL to close the dialog w/o completing it. */
   protected final JButton	cancelButton	= new JButton();
   
   /** List of WorkflowInterpreter Names. */
   protected Collection workflowInterpreterNames = null;
    
   /** Layout Manager for WorkflowInterpreterChooserPanel. */
   BorderLayout borderLayout1 = new BorderLayout();
   BorderLayout borderLayout2 = new BorderLayout();
   /** Table of WorkflowInterpreters. */
   JScrollPane interpreterPane = new JScrollPane();
   JTable interpreterTable = new JTable();
   
   /**
   * Creates the new instance of the WorkflowInterpreterChooserPanel.
   */
   public WorkflowInterpreterChooserPanel() {
      // Leaves the table with its default empty model until setWorkflowInstance or
      // setWorkflowInterpreter is called.
      try {
         jbInit();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
   * Creates the new instance of a WorkflowInterpreterChooserPanel initialized
   * to the WorkflowInterpreters associated with the WorkflowInstance provided.
   *
   * @param workflowInstance WorkflowInstance to construct GUI for.
   * @throws RemoteException if a Remote Communication error occurs.
   */
   public WorkflowInterpreterChooserPanel(WorkflowInstance workflowInstance) throws RemoteException {
      try {
         jbInit();
      
         setWorkflowInstance(workflowInstance);
      } catch(Exception ex) {
         // A RemoteException reaches the caller as is; any other exception is rethrown wrapped in
         // a RuntimeException.
         if (ex instanceof RemoteException) {
            throw (RemoteException) ex;
         }
         throw new RuntimeException(ex);
      }
   }
   
   /**
   * Creates the new instance of a WorkflowInterpreterChooserPanel initialized
   * to the WorkflowInterpreters associated with the WorkflowInstance provided.
   * Set the current selection to the associated WorkflowInterpreter.
   *
   * @param workflowInterpreter WorkflowInterpreterChooserPanel to get WorkflowInstance from.
   * @throws RemoteException if a Remote Communication error occurs.
   */
   public WorkflowInterpreterChooserPanel(WorkflowInterpreter workflowInterpreter) throws RemoteException {
      try {
         jbInit();

		setWorkflowInterpreter(workflowInterpreter);
      } catch(Exception ex) {
         if (ex instanceof RemoteException) {
            throw (RemoteException) ex;
         }
         throw new RuntimeException(ex);
      }
   }
   
   /**
   * Set the WorkflowInstance of the WorkflowInterpreterChooserPanel to the provided WorkflowInstance.
   *
   * @param workflowInstance WorkflowInstance to construct GUI for.
   * @throws RemoteException if a Remote Communication error occurs.
   */
   public void setWorkflowInstance(WorkflowInstance workflowInstance) throws RemoteException {
      // Initialize the GUI Components
      infoInit(workflowInstance);
      
      // Manage the Display
      manageGUI();
   }

   /**
    * A null workflowInterpreter fails here, before the table is filled.
    */
   public void setWorkflowInterpreter(WorkflowInterpreter workflowInterpreter) throws RemoteException {
      WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
      // Initialize the GUI Components
      infoInit(workflowInstance);
      
      // Select the correct interpreter from the List of Interpreters.
      String interpName = workflowInterpreter.getName();
      TableModel model  = interpreterTable.getModel();
      for (int i = 0; i < model.getRowCount(); i++) {
         // Column 0 holds the map key, so names are unique and non-null, and the first match is
         // the only one.
         if (model.getValueAt(i, 0).equals(interpName)) {
            // Changing the selection fires valueChanged, which already calls manageGUI. The call
            // at the end still covers the case where no row matched.
            interpreterTable.clearSelection();
            interpreterTable.setRowSelectionInterval(i, i);
            break;
         }
      }
      
      // Manage the Display
      manageGUI();
   }
   
   /**
   * Initialize screen elements of WorkflowInterpreterChooserPanel.
   *
   *  @throws Exception If an Error occurs.
   */
   private void jbInit() throws Exception{
      // Create objects comprising the interpreter list.
      
      setLayout(borderLayout2);
      // Kept disabled until a row is selected; see manageGUI.
      okButton.setEnabled( false );
      okButton.setText( "Select Workflow Interpreter" );
      
      cancelButton.setText( "Cancel" );
      
      interpreterTable.setColumnSelectionAllowed(false);
      interpreterTable.setRowSelectionAllowed(true);
      interpreterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      interpreterPane.setViewportView(interpreterTable);
      interpreterPane.setPreferredSize(new Dimension(454, 200));

      add(interpreterPane, BorderLayout.CENTER);

      // Add a List Selection Listener to manage Selection Changed events.
      interpreterTable.getSelectionModel().addListSelectionListener(
         new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               manageGUI();
            }
         }
      );

      // Add a Mouse Listener to catch double-click select of WorkflowInterpreter.
      interpreterTable.addMouseListener(
         new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               if (e.getClickCount() == 2) {
                  // Deferred so the selection change from this click is processed before OK is
                  // pressed. The button is enabled first because doClick has no effect on a
                  // disabled button.
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        okButton.setEnabled(true);
                        okButton.doClick();
                     }
                  });
               }
            }
         }
      );
   }
   
   /**
   * Manage the state of the GUI components.
   */
   protected void manageGUI() {
      // Determine if a WorkflowInterpreter is selected. Enable OK button if so.
      int selectedIndex = interpreterTable.getSelectedRow();
      okButton.setEnabled(selectedIndex >= 0);
      // The root pane is null until the panel sits in a window. Until then, Enter is not bound to
      // OK.
      JRootPane rootPane = getRootPane();
      if (rootPane != null) {
         rootPane.setDefaultButton(okButton);
      }
   }
   
   /**
   * Get the Name of the selected WorkflowInterpreter.
   * @return the name of the workflowInterpreter at the selected list index.
   *         Null is returned if nothing is selected.
   */
   public String getSelectedWorkflowInterpreterName() {
      int index = interpreterTable.getSelectedRow();
      if (index < 0) {
         return null;
      }
      // No row sorter is installed, so the view row equals the model row. Column 0 is always the
      // name string built in infoInit.
      return (String) interpreterTable.getModel().getValueAt(index, 0);
   }
   
   /**
   * Initialize and populate the screen elements of the WorkflowInterpreterChooserPanel.
   */
   private void infoInit(WorkflowInstance workflowInstance) throws RemoteException {
   
      // Get a list of WorkflowInterpreter Names.
      Map<String, OID<WorkflowInterpreter>> interpreterMap = new TreeMap<String, OID<WorkflowInterpreter>>(workflowInstance.getInterpreterMap());
      
      // Create an ObjectArray for the Table Data.
      Object[][] tableData = new Object[interpreterMap.size()][3];
      
      // Build Table data from WorkflowInterpreters.
      int row = 0;
      for (Map.Entry<String, OID<WorkflowInterpreter>> interpEntry : interpreterMap.entrySet()) {
         String interpName = interpEntry.getKey();
         // Each row makes several remote calls. A RemoteException here leaves the previous table
         // model in place, because setModel is only reached after every row is built.
         WorkflowInterpreter interp = interpEntry.getValue().getObject();
         
         Workflow workflow = interp.getCurrentWorkflow();
         WorkflowNodeReference nodeRef = interp.getCurrentWorkflowNodeReference();
         // For a workflow "Review" at node label "Approve", this gives "Review (Approve)". A null
         // workflow or node reference throws here.
         String location = workflow.getName() + " (" + nodeRef.getLabel() + ")";
         tableData[row][0] = interpName;
         tableData[row][1] = location;
         tableData[row][2] = interp.getState();
         
         row++;
      }
      
      // Create a TableModel to manage the Interpreter Table.
      DefaultTableModel tableModel = new DefaultTableModel(tableData, new Object[] {"Name", "Location", "State"}) {
         // Read-only, so a double-click selects the interpreter instead of starting a cell edit.
         public boolean isCellEditable(int i, int c) {
            // Disable direct editing of Table Cells.
            return false;
         }
      };
      
      // Hand the TableModel to the Interpreter Table.
      interpreterTable.setModel(tableModel);
   }
   
   /**
   * The createJOptionPane method can be used to create an OptionPane containing the
   * WorkflowInterpreterChooserPanel
   * @return JOptionPane to be used to contain the WorkflowInterpreterChooserPanel
   */
   public JOptionPane createJOptionPane() {
      // The image from this resource replaces the look-and-feel information icon beside the panel.
      Icon noIcon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/1x1.gif"));
      final JOptionPane pane = new JOptionPane(this, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, noIcon,
                                               new Object[] { okButton, cancelButton }, cancelButton);
      
      // Setting the pane's value is what closes a dialog built by createDialog. The listener is
      // added on every call, so each created pane gets its own listener on the shared buttons.
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            pane.setValue(okButton);
         }
      });
      
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            pane.setValue(cancelButton);
         }
      });
      
      // Keyboard focus starts on Cancel, while manageGUI makes OK the default button once a root
      // pane exists.
      pane.setInitialValue(cancelButton);
      pane.selectInitialValue();
      
      return pane;
   }
      
   /**
   * The showDialog method can be used to show a Modal WorkflowInterpreterChooserPanel
   * dialog at the specified location.
   *
   * @param    parentComponent The parent element of the modal dialog.
   * @param    title  The title displayed on the modal dialog.
   * @return    OK_OPTION if the OK Button was pressed,
   *            CANCEL_OPTION if the CANCEL Button was pressed,
   *            CLOSED_OPTION if neither the OK nor CANCEL Button were pressed.
   */
   public int showDialog(Component parentComponent, String title) {
      final JOptionPane pane = createJOptionPane();      
      // createDialog returns a modal dialog, so setVisible below blocks until the pane's value is
      // set or the window is closed.
      final JDialog dialog = pane.createDialog(parentComponent, title);
      dialog.addWindowListener(new WindowAdapter() {
         public void windowClosed(WindowEvent e) {
            // getSize is this panel's size, not the dialog's. The value is static and shared by
            // all instances.
            WorkflowInterpreterChooserPanel.savedSize = getSize();
         }
      });
      dialog.setVisible(true);
      
      // Compared by identity with the two buttons. Closing the window any other way leaves a
      // different value, which maps to CLOSED_OPTION.
      Object value = pane.getValue();
      if (value == okButton) {
         result = OK_OPTION;
      } else if (value == cancelButton) {
         result = CANCEL_OPTION;
      } else {
         result = CLOSED_OPTION;
      }

      return result;
   }
}
