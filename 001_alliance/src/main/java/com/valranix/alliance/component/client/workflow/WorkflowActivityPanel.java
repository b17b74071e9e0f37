/*
 * A Swing panel that shows and edits one workflow activity's properties, swapping values with its
 * caller through a shared property map. The constructor runs jbInit, which builds the widgets
 * common to every mode, and then myInit, which reads the map, asks the workflow manager under key
 * "wm" for categories, languages or unregistered classes, and adds the widgets for the chosen
 * mode. Radio buttons refill the extends list from the workflow manager. In import mode, choosing
 * a package refills the class list, and choosing a class reloads its profile through the language
 * manager under key "lm". loadPropertyMap copies the widget values back into the map, and the
 * categories dialog updates selectedCategories and the map's "categories" entry directly.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A panel used to display and edit the detailed properties of a workflow activity
 */
public class WorkflowActivityPanel extends JPanel implements ContentPanel {

    private static final long
        serialVersionUID = -7236324067587447937L;

    /**
     * Fully qualified interface and base class names: myInit compares "implementsInterfaceName"
     * against the interface names to pick a radio button, the radio handlers pass them to
     * getWorkflowActivities, and loadPropertyMap writes one of them back.
     */
    public static final String
        DEFAULT_EXTENDS_ACTIVITY_NAME = "com.valranix.alliance.component.workflow.activity.WorkflowActivityImpl",
        ANY_INTERFACE_ACTIVITY_NAME = "com.valranix.alliance.component.workflow.activity.TopologyWorkflowActivity",
        ENTER_INTERFACE_ACTIVITY_NAME = "com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity",
        BODY_INTERFACE_ACTIVITY_NAME = "com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity",
        EXIT_INTERFACE_ACTIVITY_NAME = "com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity";

    /**
     * Stores mode of the panel:
     * 0 = Constructor mode
     * 1 = Viewer mode
     * 2 = Default mode
     */
    int
        mode = CREATE_MODE;

    /**
     * The property map to use for this panel. This map contains, among other items,
     * the name, description, scripting language, etc. properties. Some of these properties are used by the panel
     * on the display (inputs) and some of them are set by the panel as the result of the user's input
     * actions.
     */
    Map<String,Object>
        propertyMap = null;

    /**
     * For Default mode: This map stores a Map of workflow activity class names keyed off of package names.
     */
    Map<String, List<String>>
        unregisteredWorkflowActivitiesMap = null;

    /**
     * Set of previously selected categories
     */
    Set
        selectedCategories = Collections.EMPTY_SET;

    /**
     * Default constructor.
     */
    public WorkflowActivityPanel() {
        // Passes mode 0 and a new empty map; because that map has no "wm" entry, myInit reports
        // the missing Workflow Manager and returns, leaving only the widgets built by jbInit.
        this(0,new HashMap<String,Object>());
    }

    /**
     * Alternative constructor with a property map
     * @param propertyMap This maps contains among other things the minimum
     * properties information needed to intialize this panel.
     */
    public WorkflowActivityPanel(Map<String, Object> propertyMap) {
        // Uses mode 0 as well, so the given map decides what myInit can load; it must hold "wm"
        // for anything past the error message.
        this(0,propertyMap);
    }

    /**
     * Constructs a WorkflowActivityPanel object with the specified mode and property map.
     */
    public WorkflowActivityPanel(int mode, Map<String,Object> propertyMap) {
        // mode and propertyMap must be set before jbInit and myInit run, because myInit branches
        // on mode and reads every input value from the map.
        try {
            this.mode=mode;
            this.propertyMap = propertyMap;
            jbInit();
            myInit();
        } catch (Exception ex) {
            // Any exception from building or loading, including remote calls made by myInit, is
            // printed here and the panel is left as far as it got.
            ex.printStackTrace();
        }
    }

    /** Visual component panels */
    JPanel
        activityPanel = new JPanel(),
        classPanel = new JPanel();

    /**
     * Border Titles
     */
    TitledBorder
        titledBorder1,
        titledBorder2;

    BorderLayout
        borderLayout = new BorderLayout();

    GridBagLayout
        activityGridBagLayout = new GridBagLayout(),
        classGridBagLayout = new GridBagLayout();

    FlowLayout
        flowLayout = new FlowLayout(FlowLayout.LEFT);
    
    /**
     * The "...ValueLabel" labels show values read-only in viewer mode; in import mode the extends
     * and implements labels are also filled from the selected class's profile.
     */
    JLabel
        nameLabel = new JLabel(),
        descriptionLabel = new JLabel(),
        categoriesLabel = new JLabel(),
        categoriesValueLabel = new JLabel(),
        packageNameLabel = new JLabel(),
        packageNameValueLabel = new JLabel(),
        classNameLabel = new JLabel(),
        classNameValueLabel = new JLabel(),
        extendsLabel = new JLabel(),
        extendsValueLabel = new JLabel(),
        implementsLabel = new JLabel(),
        scriptingLanguageLabel = new JLabel(),
        scriptingLanguageValueLabel = new JLabel(),
        implementsValueLabel = new JLabel();

    JTextField
        nameValueField = new JTextField(),
        descriptionValueField = new JTextField(),
        classNameValueField = new JTextField();

    /**
     * Each combo box is tied to its DefaultComboBoxModel in jbInit, so the rest of the code fills
     * and clears the models rather than the combo boxes.
     */
    JComboBox
        packageNameValueComboBox = new JComboBox(),
        classNameValueComboBox = new JComboBox(),
        extendsComboBox = new JComboBox(),
        scriptingLanguageComboBox = new JComboBox();

    DefaultComboBoxModel
        packageNameValueComboBoxModel = new DefaultComboBoxModel(),
        classNameValueComboBoxModel = new DefaultComboBoxModel(),
        extendsComboBoxModel = new DefaultComboBoxModel(),
        scriptingLanguageComboBoxModel = new DefaultComboBoxModel();

    JButton
        categoriesButton = new JButton();

    JPanel
        radioPanel = new JPanel();

    /**
     * Joined into one ButtonGroup in jbInit, so selecting one deselects the others;
     * loadPropertyMap turns the selected one into an interface name.
     */
    JRadioButton
        exitRadioButton = new JRadioButton(),
        bodyRadioButton = new JRadioButton(),
        enterRadioButton = new JRadioButton();

    /**
     * Toggles the class panel in and out of the centre of this panel and resizes the enclosing
     * dialog to match.
     */
    JToggleButton
        advancedButton = new JToggleButton();

    /**
     * Builds the layout shared by all modes: labels sit in grid column 0, while value widgets in
     * columns 1 to 3 are added later by myInit, because which widget goes there depends on the
     * mode.
     */
    void jbInit() throws Exception {
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"Activity Information");
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"Class Information");

        activityPanel.setBorder(titledBorder1);
        activityPanel.setPreferredSize(new Dimension(600, 180));
        classPanel.setBorder(titledBorder2);
        classPanel.setPreferredSize(new Dimension(600, 180));

        setLayout(borderLayout);
        activityPanel.setLayout(activityGridBagLayout);
        classPanel.setLayout(classGridBagLayout);
        radioPanel.setLayout(flowLayout);

        nameLabel.setText("Name:");
        nameLabel.setToolTipText("A name used to represent the activity in lists.");
        descriptionLabel.setText("Description:");
        descriptionLabel.setToolTipText("A brief description of the activity's purpose.");
        categoriesLabel.setText("Categories:");
        categoriesLabel.setToolTipText("One or more activity categories that this activity is a member.");
        packageNameLabel.setText("Package Name:");
        packageNameLabel.setToolTipText("The packaging of the activity class (p.p...).");
        packageNameValueComboBox.setModel(packageNameValueComboBoxModel);
        classNameLabel.setText("Class Name:");
        classNameLabel.setToolTipText("The name of the activity class (minus packaging).");
        classNameValueComboBox.setModel(classNameValueComboBoxModel);
        extendsLabel.setText("Extends: ");
        extendsLabel.setToolTipText("The name of the base class for this activity class.");
        extendsComboBox.setModel(extendsComboBoxModel);
        implementsLabel.setText("Implements: ");
        implementsLabel.setToolTipText("The type of activity that the activity class implements.");
        enterRadioButton.setText("Enter Activity");
        // Each listener only forwards to a named handler method, so programmatic doClick calls in
        // myInit run the same code as a user click.
        enterRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enterRadioButton_actionPerformed(e);
            }
        });
        bodyRadioButton.setText("Body Activity");
        bodyRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bodyRadioButton_actionPerformed(e);
            }
        });
        // Body is the initial choice before myInit clicks the button that matches the stored
        // interface name.
        bodyRadioButton.setSelected(true);
        exitRadioButton.setText("Exit Activity");
        exitRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitRadioButton_actionPerformed(e);
            }
        });
        categoriesButton.setText("...");
        categoriesButton.setToolTipText("Select zero or more categories for this activity");
        categoriesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                categoriesButton_actionPerformed(e);
            }
        });

        // Create the button group object and add all the radio buttons to the group
        ButtonGroup
            group = new ButtonGroup();
        group.add(enterRadioButton);
        group.add(bodyRadioButton);
        group.add(exitRadioButton);
        scriptingLanguageLabel.setText("Language: ");
        scriptingLanguageLabel.setToolTipText("The scripting language for this activity.");
        scriptingLanguageComboBox.setModel(scriptingLanguageComboBoxModel);
        advancedButton.setAlignmentY(0.0F);
        advancedButton.setText("Advanced");
        String iconResourceName = "com/valranix/alliance/component/client/workflow/images/right_arrow_16x16.gif";
        // The icon is looked up on the class loader's resource path; while the toggle is selected,
        // the down-arrow selected icon replaces the right arrow.
        advancedButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource(iconResourceName)));
        advancedButton.setMargin(new Insets(2, 2, 2, 2));
        iconResourceName = "com/valranix/alliance/component/client/workflow/images/down_arrow_16x16.gif";
        advancedButton.setSelectedIcon(new ImageIcon(getClass().getClassLoader().getResource(iconResourceName)));
        advancedButton.setToolTipText("Show/Hide the advanced details of the activity.");
        advancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                advancedButton_actionPerformed(e);
            }
        });

        // Activity Panel Layout
        activityPanel.add(nameLabel,        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        activityPanel.add(nameValueField,        new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
        activityPanel.add(descriptionLabel,        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        activityPanel.add(descriptionValueField,         new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
        activityPanel.add(categoriesLabel,        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The categories text spans columns 1 and 2 so the "..." button fits in column 3; row 3
        // uses the same split for the language widget added by myInit and the Advanced toggle.
        activityPanel.add(categoriesValueLabel,        new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        activityPanel.add(categoriesButton,          new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        activityPanel.add(scriptingLanguageLabel,           new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        activityPanel.add(advancedButton,           new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));

        // Class Panel Layout
        classPanel.add(packageNameLabel,          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        classPanel.add(classNameLabel,          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	      classPanel.add(extendsLabel,          new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	      classPanel.add(implementsLabel,          new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        radioPanel.add(enterRadioButton);
        radioPanel.add(bodyRadioButton);
        radioPanel.add(exitRadioButton);

        // Only the activity panel is shown at first; import mode adds the class panel straight
        // away, and other modes add it only when the Advanced toggle is pressed.
        add(activityPanel, BorderLayout.NORTH);
    }

    /**
     * Reads the input properties, applies "(null)" placeholders for missing ones, and then fills
     * and places the widgets for the current mode. An early return leaves the panel as jbInit
     * built it.
     */
    void myInit() throws Exception {
        if (propertyMap==null) {
            MessageHandler.error(this,"Cannot locate any Workflow Activity properties.");
            return;
        }

        // Get a handle to the workflow manager
        WorkflowManager
            wm = (WorkflowManager) propertyMap.get("wm");
        // The workflow manager is needed here for categories and the language manager, and later
        // by every radio handler and both dialogs, which read it from the map again each time.
        if (wm==null) {
            MessageHandler.error(this,"Cannot locate the Workflow Manager property.");
            return;
        }

        // Get the name of the activity
        String
            name = (String) propertyMap.get("name");
        // Missing values become the literal "(null)", which viewer mode displays as text and which
        // the category lookup below treats as "no activity name".
        if (name==null) name="(null)";

        // Get the description of the activity
        String
            description = (String) propertyMap.get("description");
        if (description==null) description="(null)";

        // Get the categories that the activity may be associated with
        if (!name.equals("(null)")) {
            // Categories are looked up by activity name, so a new activity with no name starts
            // with an empty set; the result is also stored under "categories" so loadPropertyMap
            // and the OK handler keep the same key.
            selectedCategories = wm.getWorkflowActivityCategories(name);
        }
        else {
            selectedCategories = Collections.EMPTY_SET;
        }
        propertyMap.put("categories",selectedCategories);
        String
            categoriesValue = getCategoriesString(selectedCategories);

        // Get the package name and class name for the activity's class
        String
            fullClassName = (String) propertyMap.get("fullClassName"),
            packageName=null, className=null;

        if (fullClassName==null) {
            packageName = "(null)";
            className = "(null)";

        }
        else {
            // The name is expected to contain a dot: for "a.b.Foo", lastDot is 3, giving package
            // "a.b" and class "Foo".
            int
                lastDot = fullClassName.lastIndexOf('.');

            packageName = fullClassName.substring(0,lastDot);
            className = fullClassName.substring(lastDot+1);
        }

        // Get the name of the class which this activity extends (if any)
        String
            extendsClassName = (String) propertyMap.get("extendsClassName");
        if (extendsClassName==null) extendsClassName="(null)";

        // Get the type of activity that this class implements
        String
            implementsInterfaceName = (String) propertyMap.get("implementsInterfaceName");
        if (implementsInterfaceName==null) implementsInterfaceName="(null)";

        // Get the scripting language for this class
        String
            scriptingLanguageName = (String) propertyMap.get("languageName");
            if (scriptingLanguageName==null) scriptingLanguageName="(null)";

        // Get a handle to the Language Manager
        LanguageManager
            lm = wm.getWorkspace().getLanguageManager();

        // CREATE_MODE, MODIFY_MODE and IMPORT_MODE come from outside this class; any other value
        // reaches the default branch, which reports it and stops.
        switch (mode) {
            case CREATE_MODE : { // Constructor mode

                // Create mode: the package combo is editable so a new package can be typed, the
                // class name comes from the plain text field, and the extends list is chosen, not
                // typed.
                categoriesValueLabel.setText("None");
                packageNameValueComboBox.setEditable(true);
                classNameValueComboBox.setEditable(true);
                extendsComboBox.setEditable(false);
                scriptingLanguageComboBox.setEditable(false);

                // Update the package name pull-down menu with the list of packages in the activities sub-directory
                packageNameValueComboBoxModel.addElement("");
                // The package list starts with an empty entry, and adding that first element to
                // the empty model already selects it; the call below makes the selection explicit.
                List
                    packageNames = lm.getPackageNames("activities");
                Iterator
                    itr = packageNames.iterator();
                while (itr.hasNext()) {
                    String
                        packageItem = (String) itr.next();
                    packageNameValueComboBoxModel.addElement(packageItem);
                }
                packageNameValueComboBox.setSelectedItem("");

                // Update the scripting language pull-down menu with the list of available languages
                List
                    languageNames = lm.getLanguageNames();
                Iterator
                    languageIterator = languageNames.iterator();
                while (languageIterator.hasNext()) {
                    String
                        languageItem = (String) languageIterator.next();
                    scriptingLanguageComboBoxModel.addElement(languageItem);
                }
                // If the language manager offers no "Java" entry, this uneditable combo keeps its
                // current selection, which is the first language added.
                scriptingLanguageComboBox.setSelectedItem("Java");

                // In create mode the class name comes from classNameValueField, which is what
                // loadPropertyMap reads in this mode, and the radio panel fills the implements
                // row.
                classPanel.add(packageNameValueComboBox,   new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(classNameValueField,        new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(extendsComboBox,          new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(radioPanel,          new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                activityPanel.add(scriptingLanguageComboBox,        new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));

                // doClick fires the radio handler, which reloads the extends list for that
                // interface. Only the generic topology interface leaves all three choices open; an
                // enter, body or exit interface, or any unrecognised or "(null)" name (which falls
                // back to body), locks the choice by disabling the other two buttons.
                if (implementsInterfaceName.equals(ANY_INTERFACE_ACTIVITY_NAME)) {
                    bodyRadioButton.doClick();
                }
                else if (implementsInterfaceName.equals(ENTER_INTERFACE_ACTIVITY_NAME)) {
                    enterRadioButton.doClick();
                    bodyRadioButton.setEnabled(false);
 	                exitRadioButton.setEnabled(false);
               }
               else if (implementsInterfaceName.equals(BODY_INTERFACE_ACTIVITY_NAME)) {
                    bodyRadioButton.doClick();
                    enterRadioButton.setEnabled(false);
 	                exitRadioButton.setEnabled(false);
               }
               else if (implementsInterfaceName.equals(EXIT_INTERFACE_ACTIVITY_NAME)) {
                    exitRadioButton.doClick();
                    enterRadioButton.setEnabled(false);
 	                bodyRadioButton.setEnabled(false);
               }
               else {
                    bodyRadioButton.doClick();
                    enterRadioButton.setEnabled(false);
 	                exitRadioButton.setEnabled(false);
               }

                break;
            }
            // Viewer mode copies every value, placeholders included, into labels; the class panel
            // holding them is shown only once the Advanced toggle adds it.
            case MODIFY_MODE : { // Viewer mode
                nameValueField.setText(name);
                descriptionValueField.setText(description);
                categoriesValueLabel.setText(categoriesValue);
                packageNameValueLabel.setText(packageName);
                classNameValueLabel.setText(className);
                extendsValueLabel.setText(extendsClassName);
                implementsValueLabel.setText(implementsInterfaceName);
                scriptingLanguageValueLabel.setText(scriptingLanguageName);
                classPanel.add(packageNameValueLabel,               new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(classNameValueLabel,                 new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(extendsValueLabel,                 new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(implementsValueLabel,               new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                activityPanel.add(scriptingLanguageValueLabel,               new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                break;
            }
            // Import mode: the user picks an existing class that is not yet registered, so package
            // and class come from uneditable combo boxes filled from the activity manager.
            case IMPORT_MODE : { // Default mode

                categoriesValueLabel.setText("None");
                packageNameValueComboBox.setEditable(false);
                classNameValueComboBox.setEditable(false);
                scriptingLanguageComboBox.setEditable(false);

                // Load the unregistered activites per package map
                unregisteredWorkflowActivitiesMap = new HashMap<String,List<String>>();
                // Groups the unregistered class names by package, for example "a.b.Foo" and
                // "a.b.Bar" both end up in the list under "a.b", in the order the activity manager
                // returns them.
                ActivityManager
                    am = wm.getWorkspace().getActivityManager();
                List<String>
                    unregisteredClassNames = am.getUnregisteredActivityClassNames();
                for (String unregisteredFullClassName: unregisteredClassNames) {
                     int
                        lastDot = unregisteredFullClassName.lastIndexOf('.');

                     String
                        unregisteredPackageName = unregisteredFullClassName.substring(0,lastDot),
                        unregisteredClassName = unregisteredFullClassName.substring(lastDot+1);

                     // Add the className to the list associated with the packageName
                     List<String>
                         classNameList = null;
                     // A package seen for the first time gets a new list; later classes from the
                     // same package are appended to that stored list.
                     if (! unregisteredWorkflowActivitiesMap.containsKey(unregisteredPackageName)) {
                         classNameList = new ArrayList<String>();
                         unregisteredWorkflowActivitiesMap.put(unregisteredPackageName,classNameList);
                     }
                     else {
                         classNameList = unregisteredWorkflowActivitiesMap.get(unregisteredPackageName);
                     }
                     classNameList.add(unregisteredClassName);
                }

                // Add the listerners
                classNameValueComboBox.addItemListener(new ItemListener() {
                    // Only SELECTED events count, because a selection change also sends a
                    // DESELECTED event for the old item, which would otherwise reload the profile
                    // twice.
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() != ItemEvent.SELECTED) return;
                        refreshClassProfileInformation();
                    }
                });

                // The listeners are attached before the package model is filled, because adding
                // the first package to the empty model selects it. That fires this listener, which
                // fills the class list, and the first class added is selected in turn and loads
                // its profile.
                packageNameValueComboBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() != ItemEvent.SELECTED) return;
                        String
                            packageName = (String) packageNameValueComboBox.getSelectedItem();
                        refreshClassNamesPerPackage(packageName);
                    }
                });

                // Update the package name pull-down menu with the list of packages from the unregisteredWorkflowActivitiesMap
                Iterator
                    itr = unregisteredWorkflowActivitiesMap.keySet().iterator();
                // Package order follows HashMap key order, so it is not sorted.
                while (itr.hasNext()) {
                    String
                        packageItem = (String) itr.next();
                    packageNameValueComboBoxModel.addElement(packageItem);
                }

                classPanel.add(packageNameValueComboBox,   new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(classNameValueComboBox,        new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(extendsValueLabel,           new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                classPanel.add(implementsValueLabel,        new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
                activityPanel.add(scriptingLanguageComboBox,         new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));

                // The class panel starts visible in this mode, and the toggle is set to match so
                // that the next press removes it.
                advancedButton.setSelected(true);
                add(classPanel,BorderLayout.CENTER);
                break;
            }
            default : {
                // Unrecognised mode values get an error message and none of the mode-specific
                // widgets.
                MessageHandler.error(this,"Unknown mode type ("+mode+").");
                return;
            }
        }
    }

    /**
     * Generates the simple string representation of the categories set
     */
    public String getCategoriesString(Set categories) {
        // Joins category names with ", " in the set's iteration order, so categories named A and B
        // give "A, B"; a null or empty set gives "None".
        String
            categoriesValue = "None";

        if (categories!=null) {
            boolean
                firstPass = true;
            Iterator
                itr = categories.iterator();
            while (itr.hasNext()) {
                WorkflowActivityCategory
                    category = (WorkflowActivityCategory) itr.next();
                String
                    categoryName = category.getName();
                if (firstPass) {
                    categoriesValue = categoryName;
                    firstPass = false;
                }
                else {
                    categoriesValue += ", "+categoryName;
                }
            }
        }
        return categoriesValue;
    }

    /**
     * Only updates the field and notifies listeners; the layout built by myInit in the constructor
     * is not rebuilt, though loadPropertyMap reads the new mode.
     */
    public void setMode(int mode) {
        int
            oldMode = this.mode;
        this.mode = mode;
        firePropertyChange("mode",oldMode,mode);
    }

    public int getMode() {
        return mode;
    }

    public void setPropertyMap(Map<String,Object> propertyMap) {
        this.propertyMap = propertyMap;
    }

    /**
     * Returns a shallow copy, so callers can add or remove keys without touching the panel's own
     * map, while the values themselves are shared.
     */
    public Map<String,Object> getPropertyMap() {
        return new HashMap<String,Object>(propertyMap);
    }

    /**
     * Updates the property map based upon the current values in the panel
     */
    public void loadPropertyMap() {
        // Writes name, description and categories in every mode; create and import modes also
        // write the language, and all modes end by rebuilding "fullClassName" from whichever
        // widgets the mode uses.
        if (propertyMap==null) {
            MessageHandler.error("ERROR - The property Map is null.");
            return;
        }

        // Get the name of the workflow activity
        String
            name = nameValueField.getText();
        propertyMap.put("name",name);

        // Get the description of the workflow activity
        String
            description = descriptionValueField.getText();
        propertyMap.put("description",description);

        // Put the categories in the propertyMap
        propertyMap.put("categories", selectedCategories);

        // Extract the class itself
        String
            packageName = "<unknown>",
            className = "<unknown>";

        // Constructor mode
        if (mode==CREATE_MODE) {
            
            // Load the extended class name into the property map
            String
                extendsClassName = (String) extendsComboBox.getSelectedItem();
            // In create mode the extends, language and interface values come from the user's
            // choices rather than from the stored input values.
            propertyMap.put("extendsClassName",extendsClassName);

            // Load the scripting language
            String
                languageName = (String) scriptingLanguageComboBox.getSelectedItem();
            propertyMap.put("languageName",languageName);
            
            // Convert the radio buttons to interface names
            String
                implementsInterfaceName = "<unknown>";
            // With the ButtonGroup at most one button is selected; if none were, "<unknown>" would
            // be written.
            if (enterRadioButton.isSelected()) {
                implementsInterfaceName = ENTER_INTERFACE_ACTIVITY_NAME;
            }
            else if (bodyRadioButton.isSelected()) {
                implementsInterfaceName = BODY_INTERFACE_ACTIVITY_NAME;
            }
            else if (exitRadioButton.isSelected()) {
                implementsInterfaceName = EXIT_INTERFACE_ACTIVITY_NAME;
            }
            propertyMap.put("implementsInterfaceName",implementsInterfaceName);

            // Get the full class name
            packageName = (String) packageNameValueComboBox.getSelectedItem();
            // Create mode reads the class name from the text field and the package from the
            // editable combo, which may hold typed text.
            className = classNameValueField.getText();
        }

        // Default Mode
        else if (mode==IMPORT_MODE) {

            // Load the scripting language
            String
                languageName = (String) scriptingLanguageComboBox.getSelectedItem();
            propertyMap.put("languageName",languageName);
            
            // Get the full class name from the combo box
            packageName = (String) packageNameValueComboBox.getSelectedItem();
            // Import mode takes both parts from the combo boxes; either can be null if its list is
            // empty.
            className = (String) classNameValueComboBox.getSelectedItem();
        }

        // Read-only mode
        else {
            // Viewer mode reads back the labels set by myInit, so placeholders pass through: with
            // no stored "fullClassName" the result is "(null).(null)".
            packageName = packageNameValueLabel.getText();
            className = classNameValueLabel.getText();
        }

        // Build the full class name from the components
        packageName = (packageName==null)?"":packageName.replace('/','.');
        if (className==null) className = "";
        int
            suffix = className.indexOf(".class");
        // A trailing ".class" is cut off the class name, so "Foo.class" becomes "Foo".
        if (suffix!=-1) className = className.substring(0,suffix);
        String
            fullClassName = "";
        // The dot is added whenever either part is non-empty: package "a.b" and class "Foo" give
        // "a.b.Foo", an empty package with class "Foo" gives ".Foo", and two empty parts give "".
        if (!packageName.equals("") || !className.equals("")) {
            fullClassName  = packageName+"."+className;
        }
        propertyMap.put("fullClassName",fullClassName);
    }

    /**
     * Needs an enclosing Dialog, because showing or hiding the class panel changes the window's
     * size.
     */
    public void advancedButton_actionPerformed(ActionEvent e) {
        Dialog
            dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class,this);
        if (dialog==null) {
            MessageHandler.error("Unexpected null dialog parent");
            return;
        }

        // Adding the class panel
        if (advancedButton.isSelected()) {
            add(classPanel,BorderLayout.CENTER);
            Dimension
                dialogSize = dialog.getSize(),
                classPanelSize = classPanel.getPreferredSize();
            // The dialog takes the wider of its own width and the panel's preferred width, and
            // grows by the panel's preferred height: a 500x300 dialog with the 600x180 class panel
            // becomes 600x480.
            int
                newWidth = (int) Math.max(dialogSize.getWidth(),classPanelSize.getWidth()),
                newHeight = (int) (dialogSize.getHeight()+classPanelSize.getHeight());
            Dimension
                newSize = new Dimension(newWidth,newHeight);
            dialog.setSize(newSize);
 			dialog.validate();
        }

        // Removing the class panel
 	    else {
 	        // pack shrinks the dialog back to the preferred size of what remains once the class
 	        // panel is removed.
 	        remove(classPanel);
 			dialog.validate();
 			dialog.pack();
        }
    }

    /**
     * Fills the extends list with the default base class, followed by the class name of every
     * activity the workflow manager returns for the enter interface.
     */
    public void enterRadioButton_actionPerformed(ActionEvent e) {
        // Get a handle to the workflow manager
        WorkflowManager
            wm = (WorkflowManager) propertyMap.get("wm");
        if (wm==null) {
            MessageHandler.error(this,"Cannot get the Workflow Manager");
            return;
        }

        // Update the extends combo box
        extendsComboBoxModel.removeAllElements();
        // The default base class is added first, so it stays available even if the remote lookup
        // below fails.
        extendsComboBoxModel.addElement(DEFAULT_EXTENDS_ACTIVITY_NAME);

        try {
            SortedSet
                ifActivityInfos = wm.getWorkflowActivities(ENTER_INTERFACE_ACTIVITY_NAME);
            Iterator
                itr = ifActivityInfos.iterator();
            while (itr.hasNext()) {
                ActivityInfo
                    activityInfo = (ActivityInfo) itr.next();
                extendsComboBoxModel.addElement(activityInfo.getClassName());
            }
        }
        catch (java.rmi.RemoteException ex) {
            // A remote failure is reported, but the default entry remains and is still selected
            // below.
            MessageHandler.error(this,ex);
        }
        // Whichever interface is chosen, the selection always resets to the default base class.
        extendsComboBox.setSelectedItem(DEFAULT_EXTENDS_ACTIVITY_NAME);
    }

    /**
     * Same steps as the enter handler, but lists activities returned for the body interface.
     */
    public void bodyRadioButton_actionPerformed(ActionEvent e) {
        // Get a handle to the workflow manager
        WorkflowManager
            wm = (WorkflowManager) propertyMap.get("wm");
        if (wm==null) {
            MessageHandler.error(this,"Cannot get the Workflow Manager");
            return;
        }

        // Update the extends combo box
        extendsComboBoxModel.removeAllElements();
        extendsComboBoxModel.addElement(DEFAULT_EXTENDS_ACTIVITY_NAME);
        try {
            SortedSet
                ifActivityInfos = wm.getWorkflowActivities(BODY_INTERFACE_ACTIVITY_NAME);
            Iterator
                itr = ifActivityInfos.iterator();
            while (itr.hasNext()) {
                ActivityInfo
                    activityInfo = (ActivityInfo) itr.next();
                extendsComboBoxModel.addElement(activityInfo.getClassName());
            }
        }
        catch (java.rmi.RemoteException ex) {
            MessageHandler.error(this,ex);
        }
        extendsComboBox.setSelectedItem(DEFAULT_EXTENDS_ACTIVITY_NAME);
    }

    /**
     * Same steps as the enter handler, but lists activities returned for the exit interface.
     */
    public void exitRadioButton_actionPerformed(ActionEvent e) {
        // Get a handle to the workflow manager
        WorkflowManager
            wm = (WorkflowManager) propertyMap.get("wm");
        if (wm==null) {
            MessageHandler.error(this,"Cannot get the Workflow Manager");
            return;
        }

        // Update the extends combo box
        extendsComboBoxModel.removeAllElements();
        extendsComboBoxModel.addElement(DEFAULT_EXTENDS_ACTIVITY_NAME);
        try {
            SortedSet
                ifActivityInfos = wm.getWorkflowActivities(EXIT_INTERFACE_ACTIVITY_NAME);
            Iterator
                itr = ifActivityInfos.iterator();
            while (itr.hasNext()) {
                ActivityInfo
                    activityInfo = (ActivityInfo) itr.next();
                extendsComboBoxModel.addElement(activityInfo.getClassName());
            }
        }
        catch (java.rmi.RemoteException ex) {
            MessageHandler.error(this,ex);
        }
        extendsComboBox.setSelectedItem(DEFAULT_EXTENDS_ACTIVITY_NAME);
    }

    /**
     * Called when the user changes the current selection within the package name combo box.
     * @param packageName A String object that contains the name of the new selected package.
     */
    public void refreshClassNamesPerPackage(String packageName) {
        // Removes the elements from the class name combo box model
        classNameValueComboBoxModel.removeAllElements();

        // Search for matching package in HashMap and get its class list
        if (unregisteredWorkflowActivitiesMap!=null) {
            // A package with no stored list leaves the class combo empty. Adding the first name to
            // the emptied model selects it, which triggers the item listener and reloads the class
            // profile.
            List classNames = unregisteredWorkflowActivitiesMap.get(packageName);
            if (classNames!=null) {
                Iterator itr = classNames.iterator();
                while (itr.hasNext()) {
                    String className = (String) itr.next();
                    classNameValueComboBoxModel.addElement(className);
                }
            }
        }
    }

    /**
     * Loads the workflow activity class profile information for Default creation mode. This method
     * is called when the user clicks on a class name in the unregistered Workflow Activities combo box. 
     */
    public void refreshClassProfileInformation() {
        try {

            // Get the full class name of the selected item from the combo box
            String
                packageName = (String) packageNameValueComboBox.getSelectedItem();
            // Returns quietly while either combo has no selection, which happens while the models
            // are being cleared and refilled.
            if (packageName==null || packageName.length()==0) return;
            String
                className = (String) classNameValueComboBox.getSelectedItem();
            if (className == null || className.length() == 0) return;
            String
                fullClassName = packageName+"."+className;

            // Get a handle to the language manager
            LanguageManager
                lm = (LanguageManager) propertyMap.get("lm");
            // Uses the language manager stored under "lm", not the workspace one used by myInit,
            // so import mode needs the caller to provide both "wm" and "lm".
            if (lm==null) {
                MessageHandler.error(this,"Cannot get the Language Manager");
                return;
            }

            // Extract the possible languages from the target class and load it into
            // the scriptingLanguageComboBoxModel combo box.
            boolean
                firstPass = true;
            scriptingLanguageComboBoxModel.removeAllElements();
            // Each possible file extension for the class is turned into a language name; the first
            // name in the set's iteration order becomes the selection.
            Set
                exts = lm.getPossibleLanguageExtensions(fullClassName);
            Iterator
                itr = exts.iterator();
            while (itr.hasNext()) {
                String
                    ext = (String) itr.next(),
                    name = lm.getLanguageName(ext);
                scriptingLanguageComboBoxModel.addElement(name);

                // Select the first item in the list (preferred)
                if (firstPass) {
                    scriptingLanguageComboBox.setSelectedItem(name);
                    firstPass = false;
                }
            }

            // Get the name of the class that this activity extends.
            String
                extendsClassName = lm.getExtendsClassName(fullClassName);
            extendsValueLabel.setText(extendsClassName);

            // Get the names of the interfaces that this activity implements and show them as a
            // comma separated list.
            List
                implementsInterfaces = lm.getImplementsClassNames(fullClassName);
            // Interfaces are joined with "," and no space, so [A, B] gives "A,B"; an empty list
            // leaves the joined value null, which the label treats as empty text.
            String
                implementsInterfaceNames = null;
            Iterator
                interfaceIterator = implementsInterfaces.iterator();
            while (interfaceIterator.hasNext()) {
                String
                    activityInterfaceClassName = (String) interfaceIterator.next();
                if (implementsInterfaceNames==null) {
                    implementsInterfaceNames = activityInterfaceClassName;
                }
                else {
                    implementsInterfaceNames += "," + activityInterfaceClassName;
                }
            }
            implementsValueLabel.setText(implementsInterfaceNames);
        }
        catch (ClassNotFoundException ex) {
            // On a failed lookup the extends and implements labels are cleared, while the language
            // list keeps whatever was added before the failure.
            extendsValueLabel.setText("");
            implementsValueLabel.setText("");
            MessageHandler.error(this,"Cannot load the specified class.",false);
        }
        catch (java.rmi.RemoteException ex) {
            extendsValueLabel.setText("");
            implementsValueLabel.setText("");
            MessageHandler.error(this,ex.toString(),false);
        }
    }

    void categoriesButton_actionPerformed(ActionEvent e) {
        try {
            // Any failure while building or showing the dialog, including remote calls, is
            // reported here instead of reaching the event thread.
            displayActivityCategoriesDialog(categoriesButton);
        }
        catch (Exception ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Displays the dialog window that is used to select/edit the activity categories
     * that this activity may be associated with.
     */
    public void displayActivityCategoriesDialog(Component parent)
        throws IllegalStateException,WorkflowManagerException,java.rmi.RemoteException
    {
        // Get the workflow manager
        WorkflowManager
            wm = (WorkflowManager) propertyMap.get("wm");
        if (wm==null) {
            MessageHandler.error(parent,"Cannot acquire the Workflow Manager.");
            return;
        }
        // The categories panel starts with the current selection; nothing changes
        // selectedCategories unless OK is pressed.
        ActivityCategoriesPanel
            contentPanel = new ActivityCategoriesPanel(selectedCategories,wm);

        // Add the New and OK buttons and title
        final
            JButton
                newButton = new JButton("New..."),
                okButton = new JButton("OK");
        okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
        okButton.setToolTipText("Save the activity's categorization (subject to activity save)");
        newButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
        newButton.setToolTipText("Create a new category (not subject to the saving of the activity)");
        // The New and OK buttons are passed as components, so JOptionPane does not close the
        // dialog for them and their listeners must do it; the "Cancel" string option closes it
        // through JOptionPane's own handling.
        final
        JOptionPane
            optionPane = new JOptionPane(
                contentPanel,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                new Object[] {newButton,okButton,"Cancel"});
        final
        JDialog
            dialog = optionPane.createDialog(parent,"Select Workflow Activity Categories");
        dialog.setModal(true);
        dialog.setResizable(true);
        // The dialog is modal, so setVisible at the end blocks this method until OK disposes it or
        // Cancel closes it.
        dialog.pack();

        // Define the action when user presses the New button
        newButton.addActionListener(new ActionListener() {
            // Opens the new-category dialog, which adds the created category straight into this
            // categories panel.
            public void actionPerformed(ActionEvent e) {
                displayWorkflowCategoryDialog(contentPanel);
            }
        });

        // Define the action when user presses the OK button
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Update the selectedCategories set and the categories value string
                selectedCategories = contentPanel.getSelectedItems();
                String
                    categoriesValue = getCategoriesString(selectedCategories);
                categoriesValueLabel.setText(categoriesValue);
                // Place the categories in the propertyMap
                propertyMap.put("categories", selectedCategories);
                dialog.dispose();
            }
        });

        // Display the dialog window
        dialog.setVisible(true);
    }

    /**
     * Displays the dialog window that is used to create a new
     * workflow activity category.
     */
    void displayWorkflowCategoryDialog(final ActivityCategoriesPanel activityCategoriesPanel) {
        // Get a handle to the workflow manager
        final WorkflowManager
            wm = (WorkflowManager) propertyMap.get("wm");
        // Each press of New builds a fresh category form whose own map carries only the workflow
        // manager.
        if (wm==null) {
            MessageHandler.error(this,"Cannot acquire the Workflow Manager.");
            return;
        }

        final
            WorkflowActivityCategoryPanel
                contentPanel = new WorkflowActivityCategoryPanel();

        // Create a property map for the dialog
        Map<String,Object>
            inputPropertyMap = new HashMap<String,Object>();
        inputPropertyMap.put("wm",wm);
        contentPanel.setPropertyMap(inputPropertyMap);

        // Add an OK button
        final
            JButton
                okButton = new JButton("OK");
        okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));

        final
        JOptionPane
            optionPane = new JOptionPane(
                contentPanel,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                new Object[] {okButton,"Cancel"});

        final
        JDialog
            dialog = optionPane.createDialog(this,"Create a New Workflow Activity Category");
        // Modal as well, so it blocks the categories dialog until it is closed.
        dialog.setModal(true);
        dialog.setResizable(true);

        // Define the action when user presses the OK button
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The category is created through the workflow manager as soon as OK is pressed,
                // separately from saving the activity. It is then added and selected in the
                // categories panel, which still waits for that dialog's own OK.
                try {
                    // Load the contents of the content panel into the panel's property map
                    contentPanel.loadPropertyMap();
                    Map
                        newPropertyMap = contentPanel.getPropertyMap();
                    String
                        categoryName = (String) newPropertyMap.get("categoryName"),
                        categoryDescription = (String) newPropertyMap.get("categoryDescription");
                    // The flag is cast straight from the form's map, so its "categoryDeletable"
                    // value must be a Boolean or absent.
                    Boolean
                        categoryDeletable = (Boolean) newPropertyMap.get("categoryDeletable");

                    // Create the workflow activity category using the property map data
                    WorkflowActivityCategory
                        newCategory = wm.addWorkflowActivityCategory(categoryName,categoryDescription,categoryDeletable);

                    // Add the new category to the categories panel and dispose of the dialog
                    activityCategoriesPanel.addAndSelectCategory(newCategory);
                    dialog.dispose();
                }
                catch (WorkflowManagerException ex) {
                    // On a manager error the dialog stays open so the user can correct the input
                    // and press OK again.
                    MessageHandler.error(dialog,ex.getMessage());
                }
                catch (RemoteException ex) {
                    // A remote error shows its cause's message when there is one, else its own
                    // message, and also leaves the dialog open.
                    MessageHandler.information(dialog,(ex.getCause()!=null) ? ex.getCause().getMessage() : ex.getMessage());
                }
            }
        });

        // Display the dialog window
        dialog.setVisible(true);
    }
}
