/*
 * Lists a workflow's instances by name so the user can pick one in a modal JOptionPane dialog.
 * infoInit fetches the instances' info maps from the workflow's manager, sorts them with xcmp into
 * sortedWorkflowInstanceInfoMapList and fills the list model in that same order. A list index
 * therefore names the map at the same position, which getSelectedWorkflowInstanceOID relies on.
 * manageGUI keeps the OK button enabled only while a row is selected. showDialog wraps the panel
 * in the pane from createJOptionPane and turns the pressed button into OK_OPTION, CANCEL_OPTION or
 * CLOSED_OPTION.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.JScrollList;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowInstance;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WorkflowInstanceChooserPanel extends JPanel {

    /**
     * These use the same values as JOptionPane's constants of the same names.
     */
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 2;
    public static final int CLOSED_OPTION = -1;

    /**
     * Holds the outcome of the last showDialog call; it stays CLOSED_OPTION until then.
     */
    int result = CLOSED_OPTION;

    /**
     * Shared by all instances; showDialog stores the panel's size here when the dialog window
     * closes.
     */
    static Dimension savedSize = new Dimension(450, 150);

    protected final JButton okButton = new JButton();

    protected final JButton cancelButton = new JButton();

    /**
     * Null until infoInit runs; its order must match the rows of instanceList.
     */
    protected ArrayList sortedWorkflowInstanceInfoMapList = null;

    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JScrollList instanceList = new JScrollList();

    /**
     * Orders info maps by their "name" entry. Names made of a non-digit prefix and a trailing
     * number compare numerically when their prefixes match: "run2" against "run10" gives 2 - 10 =
     * -8, so run2 sorts first, where plain string order would put "run10" first. All other names
     * use String.compareTo.
     */
    Comparator xcmp = new Comparator() {
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof HashMap) && (o2 instanceof HashMap)) {
            	HashMap map1 = (HashMap)o1;
                String name1 = (String)map1.get("name");
                HashMap map2 = (HashMap)o2;
                String name2 = (String)map2.get("name");
                // The pattern means one or more non-digits followed by one or more digits up to
                // the end, such as "run12".
                if (name1.matches("^[\\D]+[\\d]+$") && name2.matches("^[\\D]+[\\d]+$")) {
                    // Splitting on digits leaves the prefix as the first piece, for example "run"
                    // from "run12".
                    String[] parts = name1.split("\\d");
                    String prefix1 = new String(parts[0]);
                    parts = name2.split("\\d");
                    String prefix2 = new String(parts[0]);
                    if (prefix1.equals(prefix2)) {
                        // Splitting "run12" on non-digits gives empty pieces and then "12", so the
                        // last piece is the trailing number.
                        parts = name1.split("\\D");
                        int value1 = Integer.parseInt(parts[parts.length-1]);
                        parts = name2.split("\\D");
                        int value2 = Integer.parseInt(parts[parts.length-1]);
                        return (value1 - value2);
                    }
                    else {
                        return name1.compareTo(name2);
                    }
                }
                else {
                    return name1.compareTo(name2);
                }
            }
            // Any pair that is not two HashMaps reports the first as smaller.
            return -1;
        }

        // Any object of the same class as this comparator counts as equal to it.
        public boolean equals(Object obj) {
            return (this.getClass().isInstance(obj));
        }
    };

    /**
     * Creates a new, empty <code>WorkflowInstanceChooserPanel</code>.
     */
    public WorkflowInstanceChooserPanel() {
        // Only the layout is built here, so the list stays empty and
        // sortedWorkflowInstanceInfoMapList stays null. Errors are printed rather than thrown.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new <code>WorkflowInstanceChooserPanel</code> for the
     * specified workflow.  Once constructed, use <code>getSelectedWorkflowInstanceOID()</code>
     * to get the selected workflow instance's OID.
     */
    public WorkflowInstanceChooserPanel(Workflow workflow) throws RemoteException {
        // A RemoteException is rethrown as is; any other exception is rethrown wrapped in a
        // RuntimeException.
        try {
            // manageGUI runs after infoInit so the OK button's state matches the newly filled
            // list.
            jbInit();
            infoInit(workflow);
            manageGUI();
        }
        catch (Exception ex) {
        	if (ex instanceof RemoteException) {
                throw (RemoteException)ex;
        	}
        	throw new RuntimeException(ex);
        }
    }

    /**
     * Replaces the list contents and the sorted list for another workflow, then updates the OK
     * button again.
     */
    public void setWorkflowInstance(Workflow workflow) throws RemoteException {
        infoInit(workflow);
        manageGUI();
    }

    private void jbInit() throws Exception {

        setLayout(borderLayout2);

        // OK starts disabled because nothing is selected yet.
        okButton.setEnabled(false);
        okButton.setText("Select Workflow Instance");
        cancelButton.setText("Cancel");

        // Single selection lets one index identify exactly one instance in
        // getSelectedWorkflowInstanceOID.
        instanceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(instanceList, BorderLayout.CENTER);

        // Added once here, so repeated calls to setWorkflowInstance register no further pair.
        instanceList.getJList().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                manageGUI();
            }
        });
        instanceList.getJList().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click confirms the choice. The button is enabled first because doClick
                // on a disabled button does nothing, and invokeLater lets the click's own
                // selection change finish before OK fires.
                if (e.getClickCount() == 2) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            okButton.setEnabled(true);
                            okButton.doClick();
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on every selection change and after each refill of the list.
     */
    protected void manageGUI() {
        int selectedIndex = instanceList.getSelectedIndex();
        okButton.setEnabled(selectedIndex >= 0);
        // The default button is set only once the panel is inside a root pane.
        if (getRootPane() != null) {
            // Makes Enter press OK while it is enabled.
            getRootPane().setDefaultButton(okButton);
        }
    }

    /**
     * @return    the selected workflow instance OID
     */
    public OID<WorkflowInstance> getSelectedWorkflowInstanceOID() {
        // Steps an iterator index places through the sorted list. For example, index 2 skips two
        // maps and returns the third map's "oid" entry.
        int index = instanceList.getSelectedIndex();
        if (index < 0) {
        	return null;
        }
        Iterator itr = sortedWorkflowInstanceInfoMapList.iterator();
        for (int i=0; i<index; i++) {
        	itr.next();
        }
        Map instanceInfoMap = (Map)itr.next();
        return (OID<WorkflowInstance>)instanceInfoMap.get("oid");
    }

    private void infoInit(Workflow workflow) throws RemoteException {
        DefaultListModel model = new DefaultListModel();
        // ** Note: getWorkflowInstanceInfoMaps() will throw RemoteException if necessary.
        Collection workflowInstanceInfoMaps = workflow.getWorkspace().getWorkflowManager().getWorkflowInstanceInfoMaps(workflow);
        // The fetched collection is copied into a new ArrayList, and only that copy is sorted.
        sortedWorkflowInstanceInfoMapList = new ArrayList(workflowInstanceInfoMaps);
        Collections.sort(sortedWorkflowInstanceInfoMapList, xcmp);
        Iterator itr = sortedWorkflowInstanceInfoMapList.iterator();
        while (itr.hasNext()) {
        	Map workflowInstanceInfoMap = (Map)itr.next();
            String workflowInstanceName = (String)workflowInstanceInfoMap.get("name");
            // Appending at model.size() keeps the rows in the sorted order, one row per map.
            model.add(model.size(), workflowInstanceName);
        }
        instanceList.setModel(model);
    }

    public JOptionPane createJOptionPane() {
        final JOptionPane pane;

        // The 1x1 image replaces the pane's standard message icon.
        Icon noIcon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/1x1.gif"));
        // Passing the panel's own buttons as options means the pane adds no buttons of its own.
        // The listeners below set its value, and Cancel is the initial value.
        pane = new JOptionPane(this, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, noIcon, new Object[] { okButton, cancelButton }, cancelButton);
        
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Setting the pane's value to the pressed button closes a dialog made by
                // createDialog and lets showDialog tell which button was pressed.
                pane.setValue(okButton);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pane.setValue(cancelButton);
            }
        });
        
        pane.setInitialValue(cancelButton);
        // Asks for focus on Cancel, so the dialog opens with Cancel focused.
        pane.selectInitialValue();
        return pane;
    }
    
    /**
     * Creates a dialog and displays it to the user.
     * 
     * @return int specifying the option selected by the user
     */
    public int showDialog(Component parentComponent, String title) {
        JOptionPane pane = createJOptionPane();
        // The dialog from createDialog is modal, so setVisible below blocks until it closes.
        JDialog dialog = pane.createDialog(parentComponent, title);

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // WindowAdapter has no getSize, so this call reads the size of the enclosing
                // panel.
                savedSize = getSize();
            }
        });
        dialog.setResizable(true);
        dialog.setVisible(true);
        
        // Check to see which button was pressed
        Object value = pane.getValue();
        // Closing the window without pressing a button leaves some other value in the pane, which
        // maps to CLOSED_OPTION.
        if (value == okButton) {
            result = OK_OPTION;
        }
        else if (value == cancelButton) {
            result = CANCEL_OPTION;
        }
        else {
            result = CLOSED_OPTION;
        }
        return result;
    }
}
