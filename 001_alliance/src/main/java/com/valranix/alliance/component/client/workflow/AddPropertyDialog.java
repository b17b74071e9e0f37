/*
 * Modal Swing dialog that gathers a property name, description and Java type, can build an initial
 * value, and can check the name against one of several named scopes. The constructor builds the
 * form through jbInit and adds listeners. These show the class-name field only for "Other:" and
 * the array size field only when both checkboxes are ticked. Pressing OK copies the form into the
 * property fields, runs validateInput, then derives the final class name and value before closing.
 * Any failure leaves propertyName null and the dialog open. Afterwards the caller reads the
 * getters and can call hasProperty, which looks the stored name up in the scope reached through
 * dataPane.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Modal dialog that collects a property name, description and type for the scope named by
 * selectedType, and can also create an initial value. After it closes, a null getPropertyName()
 * means it was cancelled. Until OK succeeds, the name is null and the other getters return whatever
 * the last OK press stored.
 */
public class AddPropertyDialog extends JDialog {
    /**
     * Parallel to typeClassNames by index: the combo box shows these labels and OK maps the
     * selected index back to a class name, so both arrays must keep the same order and length.
     */
    String[] typeNames = {"Boolean", "Byte", "Character", "Date", "Double",
                          "Float", "Integer", "Long", "Object", "Short", "String", "Other:"};

    /**
     * The last entry is never used as a class name; for "Other:" OK reads typeField instead, and
     * this text only appears as the combo tooltip.
     */
    String[] typeClassNames = {
                                  "java.lang.Boolean",
                                  "java.lang.Byte",
                                  "java.lang.Character",
                                  "java.util.Date",
                                  "java.lang.Double",
                                  "java.lang.Float",
                                  "java.lang.Integer",
                                  "java.lang.Long",
                                  "java.lang.Object",
                                  "java.lang.Short",
                                  "java.lang.String",
                                  "User-specified class name below"
                              };


    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel inputPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton();
    JButton OKButton = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel nameLabel = new JLabel();
    JTextField nameField = new JTextField();
    JLabel typeLabel = new JLabel();

    JComboBox typesComboBox = new JComboBox(typeNames);
    JTextField typeField = new JTextField();
    JLabel typeLabel1 = new JLabel();
    /**
     * Filled in by OKButton_actionPerformed; propertyName also acts as the success flag and is set
     * to null on cancel or on any failed OK press.
     */
    String propertyName = null;
    String propertyDesc =null;
    String propertyClassName = null;
    Object propertyValue = null;
    WorkflowNodeDialogPanel dataPane = null;
    /**
     * Scope label compared in validateInput and hasProperty, such as "System", "Workflow", "Node"
     * or "Activity"; it is null only through the no-argument constructor.
     */
    String selectedType = null;
    JPanel optionsPanel = new JPanel();
    JCheckBox createInstanceCheckbox = new JCheckBox();
    JCheckBox arrayOfTypeCheckBox = new JCheckBox();
    JLabel arraySizeLabel = new JLabel();
    JTextField arraySizeTextField = new JTextField();
    JLabel descLabel = new JLabel();
    JTextField descField = new JTextField();
    public AddPropertyDialog(Dialog dialog, WorkflowNodeDialogPanel dataPane, String selectedType, String title, boolean modal) {
        super(dialog, title, modal);
        this.dataPane = dataPane;
        this.selectedType = selectedType;
        try {

            // Accept only digits in the array size field.
            AbstractDocument astfd = (AbstractDocument) arraySizeTextField.getDocument();
            // The whole inserted text is rejected if any character is not a digit, so pasting
            // "12a" inserts nothing. Deletions go through remove, which this filter does not
            // override, so the field can still be emptied; validateInput checks for that.
            astfd.setDocumentFilter(new DocumentFilter() {
                public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

                    for (int i = 0; i < text.length(); i++) {
                        if (!Character.isDigit(text.charAt(i))) {
                            return;
                        }
                    }
                    fb.replace(offset, length, text, attrs);
                }
            });

            // jbInit must run before the visibility and listener setup below, since it sets the
            // checkboxes' starting states and places every component.
            jbInit();


            // pack runs before the size row and the Other: row are hidden, so the window is sized
            // with them in place.
            pack();

            // jbInit checks Create instance and leaves Array of type unchecked, so this starts
            // false and the size row starts hidden.
            boolean arraySizeVisible = arrayOfTypeCheckBox.isSelected() && createInstanceCheckbox.isSelected();
            arraySizeLabel.setVisible(arraySizeVisible);
            arraySizeTextField.setVisible(arraySizeVisible);
            // For the "System" scope the user cannot change the type, but the programmatic String
            // selection below still applies, so System properties are always typed
            // java.lang.String.
            typesComboBox.setEnabled(!"System".equals(selectedType));
            // Fires on each selection change, including the programmatic one made at the end of
            // the constructor.
            typesComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    String selectedTypeName = (String) cb.getSelectedItem();

                    if (selectedTypeName != null && selectedTypeName.equals("Other:")) {
                        typeLabel1.setVisible(true);

                        typeField.setEditable(true);
                        typeField.setVisible(true);
                        // validate re-lays out inputPanel so the shown or hidden rows take effect
                        // at once.
                        inputPanel.validate();
                    } else {
                        typeLabel1.setVisible(false);

                        typeField.setEditable(false);
                        typeField.setVisible(false);
                        inputPanel.validate();
                    }
                    int selectedTypeIndex = cb.getSelectedIndex();
                    // The tooltip shows the full class name; for example, index 6 "Integer" shows
                    // "java.lang.Integer".
                    cb.setToolTipText(typeClassNames[selectedTypeIndex]);
                }
            });
            
            // The listener is already registered, so moving from the initial "Boolean" to "String"
            // fires it and hides the Other: prompt and field, which start out visible.
            typesComboBox.setSelectedItem("String");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a dialog with no owner, scope or data pane; OK on it never passes validateInput,
     * which stops at the name or data pane check.
     */
    public AddPropertyDialog() {
        this(null, null, null, "", false);
    }
    /**
     * Sets texts, listeners and starting states, then lays inputPanel out on a grid. Row 0 holds
     * the name, 1 the type, 2 the description and 3 the two checkboxes with the size label and
     * field. Row 4 holds the Other: prompt and row 5 the class-name field, with OK and Cancel
     * below.
     */
    void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent e) {
                                               cancelButton_actionPerformed(e);
                                           }
                                       });
        OKButton.setText("OK");
        OKButton.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent e) {
                                           OKButton_actionPerformed(e);
                                       }
                                   });
        typeLabel1.setText("Please enter a fully-qualified class name for the type:");
        typeField.setToolTipText("This field specifies a fully-qualified Java class name (package.class) for the type of the property.");
        nameField.setToolTipText("This field specifies the name of the property to add.");
        // LEADING places the label text before the box.
        createInstanceCheckbox.setHorizontalTextPosition(SwingConstants.LEADING);
        createInstanceCheckbox.setSelected(true);
        createInstanceCheckbox.setText("Create instance");
        createInstanceCheckbox.addItemListener(new ItemListener() {
                                                   public void itemStateChanged(ItemEvent e) {
                                                       createInstanceCheckbox_itemStateChanged(e);
                                                   }
                                               });
        arrayOfTypeCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        arrayOfTypeCheckBox.setText("Array of type");
        arrayOfTypeCheckBox.addItemListener(new ItemListener() {
                                                public void itemStateChanged(ItemEvent e) {
                                                    arrayOfTypeCheckBox_itemStateChanged(e);
                                                }
                                            });
        arraySizeLabel.setLabelFor(arraySizeTextField);
        arraySizeLabel.setText("Size:");
        arraySizeTextField.setPreferredSize(new Dimension(33, 21));
        // Starts at "0", so a size is present unless the user clears it.
        arraySizeTextField.setText("0");
        descLabel.setText("Description:");
        getContentPane().add(panel1);
        panel1.add(inputPanel, BorderLayout.CENTER);
        panel1.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(OKButton, null);
        buttonPanel.add(cancelButton, null);
        inputPanel.setLayout(gridBagLayout1);
        nameLabel.setText("Name:");
        typeLabel.setText("Type:");
        // Editable only while "Other:" is selected; the combo listener switches this.
        typeField.setEditable(false);
        inputPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.WEST,
                                                         GridBagConstraints.NONE,
                                                         new Insets(10, 5, 10, 5), 0, 0));
        inputPanel.add(nameField, new GridBagConstraints(1, 0, 5, 1, 1.0, 0.0,
                                                         GridBagConstraints.CENTER,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(10, 5, 10, 5), 0, 0));
        inputPanel.add(typeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.WEST,
                                                         GridBagConstraints.NONE,
                                                         new Insets(10, 5, 10, 5), 0, 0));


        inputPanel.add(typesComboBox, new GridBagConstraints(1, 1, 5, 1, 1.0, 0.0,
                                                             GridBagConstraints.CENTER,
                                                             GridBagConstraints.HORIZONTAL,
                                                             new Insets(10, 5, 10, 5), 0, 0));
        inputPanel.add(typeField, new GridBagConstraints(1, 5, 5, 1, 1.0, 0.0,
                                                         GridBagConstraints.CENTER,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 5, 10, 5), 0, 0));
        inputPanel.add(typeLabel1, new GridBagConstraints(1, 4, 5, 1, 1.0, 0.0,
                                                          GridBagConstraints.WEST,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(10, 5, 0, 5), 0, 0));
        inputPanel.add(optionsPanel, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0
                                                            , GridBagConstraints.CENTER,
                                                            GridBagConstraints.NONE,
                                                            new Insets(0, 0, 0, 0), 0, 0));
        inputPanel.add(createInstanceCheckbox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                                                                      , GridBagConstraints.CENTER,
                                                                      GridBagConstraints.NONE,
                                                                      new Insets(0, 0, 0, 0), 0, 0));
        inputPanel.add(arrayOfTypeCheckBox, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                                                                   , GridBagConstraints.CENTER,
                                                                   GridBagConstraints.NONE,
                                                                   new Insets(0, 40, 0, 0), 0, 0));
        inputPanel.add(arraySizeLabel, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                                                              , GridBagConstraints.CENTER,
                                                              GridBagConstraints.NONE,
                                                              new Insets(0, 10, 0, 0), 0, 0));
        inputPanel.add(arraySizeTextField, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0
                                                                  , GridBagConstraints.CENTER,
                                                                  GridBagConstraints.NONE,
                                                                  new Insets(0, 0, 0, 0), 0, 0));
        inputPanel.add(descLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                         , GridBagConstraints.CENTER,
                                                         GridBagConstraints.NONE,
                                                         new Insets(10, 5, 10, 5), 0, 0));
        inputPanel.add(descField, new GridBagConstraints(1, 2, 5, 1, 1.0, 0.0
                                                         , GridBagConstraints.CENTER,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(10, 5, 10, 5), 0, 0));

    }

    public String getPropertyName() {
        return this.propertyName;
    }

    /**
     * After a successful OK this has passed through AllianceClassUtil.internalClassName and may
     * carry an array suffix.
     */
    public String getPropertyClassName() {
        return this.propertyClassName;
    }

    /**
     * Assigned only when Create instance was checked at OK, so for a fresh dialog it otherwise
     * stays null.
     */
    public Object getPropertyValue() {
        return this.propertyValue;
    }
    public String getPropertyDesc() {
        return this.propertyDesc;
    }
    /**
     * Checks, in order: a non-empty name, a data pane, a selected activity for the "Activity"
     * scope, a loadable class, then a size when the size field is shown. Each failure shows an
     * error box and returns false; OKButton_actionPerformed then clears the name. The dataPane
     * check comes before selectedType is read, so the no-argument dialog stops there.
     */
    protected boolean validateInput() {

        if (propertyName == null || propertyName.equals("")) {
            JOptionPane.showMessageDialog(this, "Please specify a property name.",
                                          "Add Property Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (dataPane == null) {
            JOptionPane.showMessageDialog(this, "INTERNAL ERROR: Cannot locate the property scope.",
                                          "Add Property Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (selectedType.equals("Activity") &&
            dataPane.getSelectedWorkflowActivityIndex() == -1) {
            JOptionPane.showMessageDialog(this,
                                          "To add an Activity property, an activity must be selected.",
                                          "Add Property Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Loads the base class only, before any array suffix is added, so "java.lang.Integer" is
        // checked even when an array of it will be made.
        try {
            AllianceClassUtil.forName(propertyClassName);
        } catch(ClassNotFoundException ex) {
            JOptionPane.showMessageDialog(this,
                                          "Cannot find a class named '" + propertyClassName +
                                          "'. Please check and try again.",
                                          "Add Property Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The filter admits digits only, so an empty field is the one bad size left to catch.
        if (arraySizeTextField.isVisible() && arraySizeTextField.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please specify an array size.",
                                          "Add Property Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Looks up propertyName, which only OK sets, in the scope named by selectedType, using the
     * objects dataPane returns. Returns false with an error box when dataPane or selectedType is
     * missing.
     */
    public boolean hasProperty() {
        if (dataPane == null) {
            JOptionPane.showMessageDialog(this, "INTERNAL ERROR: Cannot locate the property scope.",
                                          "Add Property Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (selectedType == null) {
            JOptionPane.showMessageDialog(this,
                                          "INTERNAL ERROR: A selected property type is not specified.",
                                          "Add Property Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Stays true for a scope label not handled below, so an unknown scope reports the name as
        // present.
        boolean rstatus = true;

        try {
            // All five scope objects are fetched up front whatever the scope, so a RemoteException
            // from any of them lands in the catch below.
            Workflow workflow = dataPane.getWorkflow();
            WorkflowNodeReference node = dataPane.getWorkflowNodeReference();
            WorkflowInstance wi = dataPane.getWorkflowInstance();
            WorkflowInterpreter wn = dataPane.getWorkflowInterpreter();
            int selectedActivity = dataPane.getSelectedWorkflowActivityIndex();
            // The System scope checks JVM system properties; a name with any value, even an empty
            // one, counts as present.
            if (selectedType.equals("System")) {
                rstatus = System.getProperty(propertyName) != null;
            } else if (selectedType.equals("Workflow")) {
                rstatus = workflow.hasProperty(propertyName);
            } else if (selectedType.equals("Node")) {
                rstatus = node.hasProperty(propertyName);
            } else if (selectedType.equals("Activity")) {
                // With no activity selected, the result is true; for OK, validateInput already
                // rejects this case.
                if (selectedActivity < 0)
                    rstatus = true;
                else
                    rstatus = node.hasProperty(selectedActivity, propertyName);
            } else if (selectedType.equals("Instance")) {
                rstatus = wi.hasProperty(propertyName);
            } else if (selectedType.equals("Interpreter")) {
                rstatus = wn.hasProperty(propertyName);
            }
            else if(selectedType.equals("Instance Node")) {
                rstatus = wi.hasProperty(node, propertyName);
            } else if(selectedType.equals("Instance Workflow")) {
                rstatus = wi.getWorkflow().hasProperty(propertyName);
            } else if(selectedType.equals("Interpreter Node")) {
                rstatus = wn.hasProperty(node, propertyName);
            } else if(selectedType.equals("Interpreter Workflow")) {
                rstatus = wn.getCurrentWorkflow().hasProperty(propertyName);
            } else if(selectedType.equals("Context")) {
                rstatus = wn.getCurrentContext().hasObjectProperty(propertyName);
            } else if(selectedType.equals("Context Node")) {
                rstatus = wn.getCurrentContext().hasObjectProperty(node, propertyName);
            } else if(selectedType.equals("Context Workflow")) {
                rstatus = wn.getCurrentContextWorkflow().hasProperty(propertyName);
            } else if(selectedType.equals("Local Node")) {
                rstatus = wn.hasNodeProperty(propertyName);
            }
        } catch(RemoteException ex) {
            // After the error is reported, true is returned, the same answer as for a name that
            // already exists.
            MessageHandler.error(ex);
            rstatus = true;
        }

        return rstatus;
    }
    /**
     * Re-reads the whole form on each press, so a retry after a failed attempt starts again from
     * the plain class name. On success it stores the name, description, class name and optional
     * value, then hides and disposes the dialog.
     */
    void OKButton_actionPerformed(ActionEvent e) {

        propertyName = nameField.getText().trim();
        propertyDesc= descField.getText().trim();

        int selectedPropertyClassNameIndex = typesComboBox.getSelectedIndex();

        // Chooses by index; for example, index 6 gives "java.lang.Integer", while the last index
        // takes the typed name from typeField.
        if (typeNames[selectedPropertyClassNameIndex].equals("Other:")) {
            propertyClassName = typeField.getText().trim();
        } else {
            propertyClassName = typeClassNames[selectedPropertyClassNameIndex];
        }

        if (validateInput()) {
            if (createInstanceCheckbox.isSelected()) {
                try {
                    // The size field is visible only when Array of type is also checked, so this
                    // branch creates an array instance.
                    if (arraySizeTextField.isVisible()) {
                        // For example, Integer with size 5 gives "java.lang.Integer[5]", which is
                        // passed to newInstance.
                        propertyClassName = propertyClassName + "[" + arraySizeTextField.getText().trim() + "]";
                    }
                    propertyValue = AllianceClassUtil.newInstance(propertyClassName);
                } catch(ClassNotFoundException ex) {
                    // propertyClassName already carries any appended size here, so the message
                    // shows the array form.
                    JOptionPane.showMessageDialog(this, "Error creating instance of '" + propertyClassName + ": " + ex.getMessage(),
                                                  "Add Property Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    // The dialog stays open; with the name cleared, closing it without a later
                    // successful OK still reads as cancelled.
                    propertyName = null;
                    return;
                }
            } else if (arrayOfTypeCheckBox.isSelected()) {
                propertyClassName = propertyClassName + "[]";
            }
            // Runs on every successful path, so the stored class name is always in the form
            // internalClassName returns.
            propertyClassName = AllianceClassUtil.internalClassName(propertyClassName);
            setVisible(false);
            dispose();
        } else {
            // validateInput has already shown the reason; the dialog stays open for another try.
            propertyName = null;
        }
    }

    /**
     * The null name is what callers read as cancelled; the other result fields keep whatever they
     * held.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        propertyName = null;
        setVisible(false);
        dispose();
    }

    /**
     * Uses the event's new state for this box and the current state of the other, so the size row
     * shows only when both are checked.
     */
    void arrayOfTypeCheckBox_itemStateChanged(ItemEvent e) {
        boolean arraySizeVisible = e.getStateChange() == ItemEvent.SELECTED && createInstanceCheckbox.isSelected();

        arraySizeLabel.setVisible(arraySizeVisible);
        arraySizeTextField.setVisible(arraySizeVisible);
    }

    /**
     * Mirror of the array checkbox handler, with the roles of the two boxes swapped.
     */
    void createInstanceCheckbox_itemStateChanged(ItemEvent e) {
        boolean arraySizeVisible = e.getStateChange() == ItemEvent.SELECTED && arrayOfTypeCheckBox.isSelected();

        arraySizeLabel.setVisible(arraySizeVisible);
        arraySizeTextField.setVisible(arraySizeVisible);
    }
}
