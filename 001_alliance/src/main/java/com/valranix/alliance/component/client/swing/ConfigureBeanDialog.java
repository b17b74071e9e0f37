package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.accessor.PropertyAccessorImpl;
import com.valranix.alliance.component.client.propertysheet.APDMapValuesCollection;
import com.valranix.alliance.component.client.propertysheet.JPropertyTable;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObjectImpl;
import com.valranix.alliance.component.client.propertysheet.PropertyTableModel;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.beans.BeanManager;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Works with the user to customize a bean model.
 */

public class ConfigureBeanDialog extends JDialog implements PropertyChangeListener {

  /**
   * Indicates that the dialog was cancelled.
   */
  static public final int CANCELLED = 0;

  /**
   * Indicates that the dialog was not cancelled.
   */
  static public final int NOT_CANCELLED = 1;

  /**
   * The return status of this dialog (either CANCELLED or NOT_CANCELLED).
   */
  transient int returnStatus = NOT_CANCELLED;

  /**
   * The initial values of the view properties, keyed by property name.
   */
  SortedMap initializedViewProperties = new TreeMap();

  /**
   * The initial values of the model properties, keyed by property name.
   */
  SortedMap initializedModelProperties = new TreeMap();

  /**
   * A map of property names to APDs.
   */
  Map propertyNames2APDMap = null;

  /**
   * A map of ignored APDs.
   */
  Map ignoredAPDs = new HashMap();

  /**
   * Support for the Java Beans Property Change Model.
   */
  PropertyChangeSupport pcs = null;

  /**
   * The parent frame.
   */
  Frame owner;

  /**
   * The bean manager.
   */
  BeanManager bm;

  /**
   * The name of the bean being configured.
   */
  String beanName;

  /**
   * The class of the bean being configured.
   */
  Class beanClass;

  /**
   * The name of the model selected by the user.
   */
  String selectedModelName;

  /**
   * The main panel for this dialog (holds the 3 "panels").
   */
  JPanel panel1 = new JPanel();

  /**
   * The layout used for the main panel.
   */
  CardLayout cardLayout1 = new CardLayout();

  /**
   * The first panel in the dialog.
   */
  JPanel Card1 = new JPanel();

  /**
   * The second panel in the dialog.
   */
  JPanel Card2 = new JPanel();

  /**
   * The layout for the first panel.
   */
  BorderLayout borderLayout1 = new BorderLayout();

  /**
   * The layout for the second panel.
   */
  BorderLayout borderLayout2 = new BorderLayout();

  /**
   * The pane that holds the instruction text.
   */
  JPanel InstructionPane = new JPanel();

  /**
   * The pane that holds the three property lists.
   */
  JPanel PropertyPane = new JPanel();

  /**
   * The pane that holds the buttons used on the first panel.
   */
  JPanel ButtonPane = new JPanel();

  /**
   * The pane that holds the ignore list.
   */
  JPanel IgnorePane = new JPanel();

  /**
   * The layout for the property list pane.
   */
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  /**
   * The pane that holds the two "mover" buttons between the ignore list
   * pane and the view list pane.
   */
  JPanel IVPane = new JPanel();

  /**
   * The pane that holds the view list.
   */
  JPanel ViewPane = new JPanel();

  /**
   * The pane that holds the two "mover" buttons between the view list pane
   * and the model list pane.
   */
  JPanel VMPane = new JPanel();

  /**
   * The pane that holds the model list.
   */
  JPanel ModelPane = new JPanel();

  /**
   * The layout for the ignore list pane.
   */
  BorderLayout borderLayout3 = new BorderLayout();

  /**
   * The layout for the view list pane.
   */
  BorderLayout borderLayout4 = new BorderLayout();

  /**
   * The layout for the model list pane.
   */
  BorderLayout borderLayout5 = new BorderLayout();

  /**
   * The instruction text label.
   */
  JLabel jLabel1 = new JLabel();

  /**
   * Moves the page forward.
   */
  JButton NextButton1 = new JButton();

  /**
   * Exits the dialog.
   */
  JButton CancelButton1 = new JButton();

  /**
   * The layout for the instruction pane.
   */
  GridLayout gridLayout1 = new GridLayout();

  /**
   * The button that moves ignored properties into the view property list.
   */
  JButton IToVButton = new JButton();

  /**
   * The button that moves view properties into the ignored property list.
   */
  JButton VToIButton = new JButton();

  /**
   * The layout for the pane that holds the ignore/view "mover" buttons.
   */
  GridLayout gridLayout2 = new GridLayout();

  /**
   * The "Ignore" label.
   */
  JLabel jLabel2 = new JLabel();

  /**
   * The "View" label.
   */
  JLabel jLabel3 = new JLabel();

  /**
   * The "Model" label.
   */
  JLabel jLabel4 = new JLabel();

  /**
   * The button that moves view properties into the model property list.
   */
  JButton VToMButton = new JButton();

  /**
   * The button that moves model properties into the view property list.
   */
  JButton MToVButton = new JButton();

  /**
   * The layout for the pane that holds the view/model "mover" buttons.
   */
  GridLayout gridLayout3 = new GridLayout();

  /**
   * The scroll pane that the ignore property list is contained in.
   */
  JScrollPane jScrollPane1 = new JScrollPane();

  /**
   * The list that displays the ignored properties.
   */
  JList IgnoreList = new JList();

  /**
   * The scroll pane that the view property list is contained in.
   */
  JScrollPane jScrollPane2 = new JScrollPane();

  /**
   * The list that displays the view properties.
   */
  JList ViewList = new JList();

  /**
   * The scroll pane that the model property list is contained in.
   */
  JScrollPane jScrollPane3 = new JScrollPane();

  /**
   * The list that displays the model properties.
   */
  JList ModelList = new JList();

  /**
   * The pane that holds the instruction text for the second panel
   * (for defining initial properties).
   */
  JPanel IPane = new JPanel();

  /**
   * The pane that holds the main pane for the second panel
   * (for defining initial properties).
   */
  JPanel MPPane = new JPanel();

  /**
   * The pane that holds the buttons for the second panel
   * (for defining initial properties).
   */
  JPanel BPane = new JPanel();

  /**
   * The cancel button on the second pane.
   */
  JButton CancelButton2 = new JButton();

  /**
   * The next button on the second panel.
   */
  JButton NextButton2 = new JButton();

  /**
   * The previous button on the second panel.
   */
  JButton PreviousButton2 = new JButton();

  /**
   * The instruction text on the second panel.
   */
  JLabel jLabel5 = new JLabel();

  /**
   * The scroll pane that contains the property table
   * (on the second panel).
   */
  JScrollPane jScrollPane4 = new JScrollPane();

  /**
   * The property table that allows the user to initialize
   * properties (both view and model).
   */
  JPropertyTable jTable1 = new JPropertyTable();

  /**
   * The layout for the pane that contains the instructions
   * text (on the second panel).
   */
  GridLayout gridLayout4 = new GridLayout();

  /**
   * The layout for the main pane on the second panel.
   */
  GridLayout gridLayout5 = new GridLayout();

  /**
   * The model that holds the ignored properties.
   */
  PropertyListModel IgnoreListModel = new PropertyListModel();

  /**
   * The model that holds the view properties.
   */
  PropertyListModel ViewListModel = new PropertyListModel();

  /**
   * The model that holds the model properties.
   */
  PropertyListModel ModelListModel = new PropertyListModel();

  /**
   * The third pane for specifying the name of the bean model.
   */
  JPanel Card3 = new JPanel();

  /**
   * The layout for the third panel.
   */
  BorderLayout borderLayout6 = new BorderLayout();

  /**
   * The pane that contains the instruction text for the third panel
   * (specifying the model name).
   */
  JPanel IPane3 = new JPanel();

  /**
   * The main pane for the third panel (specifying the model name).
   */
  JPanel MPane3 = new JPanel();

  /**
   * The pane that contains the buttons for the third pane
   * (specifying the model name).
   */
  JPanel BPane3 = new JPanel();

  /**
   * The layout for the instruction text pane on the third panel
   * (specifying the model name).
   */
  GridLayout gridLayout6 = new GridLayout();

  /**
   * The instruction text for the third panel (specifying the model name).
   */
  JLabel jLabel6 = new JLabel();

  /**
   * The cancel button for the third panel (specifying the model name).
   */
  JButton CancelButton3 = new JButton();

  /**
   * The finish button for the third panel (specifying the model name).
   */
  JButton FinishButton3 = new JButton();

  /**
   * The "previous" button for the third panel
   * (specifying the model name).
   */
  JButton PreviousButton3 = new JButton();

  /**
   * The model name text field.
   */
  JTextField ModelNameField = new JTextField();

  /**
   * The model name text label.
   */
  JLabel jLabel7 = new JLabel();


  /**
   * A list model for containing and displaying properties.
   */
  protected class PropertyListModel extends AbstractListModel {
    
    /**
     * The internal collection to contain items for this model.
     */
    ArrayList data = new ArrayList();
 
    /**
     * Constructs an empty PropertyListModel.
     */
    public PropertyListModel() {
    }

    /**
     * Constructs a PropertyListModel containing the items from
     * the specified Set.
     * @param contents the Set containing items to be contained in this model.
     */
    public PropertyListModel(Set contents) {
      // Collections.sort needs mutually comparable elements, such as property-name strings.
      // Anything else throws ClassCastException. Duplicates cannot arise from a Set.
      data = new ArrayList(contents);
      Collections.sort(data);
    }

    /**
     * Returns all of the elements contained in this model.
     * @return a Set containing all of the elements contained in this model.
     */
    public Set getData() {
      // A fresh set is returned on every call, so callers cannot change the model through it.
      // Equal entries collapse into one.
      return new HashSet(data);
    }

    /**
     * Sets the items contained in this model to those contained in the
     * specified Set.
     * @param contents the items to be contained in this model.
     */
    public void setData(Set contents) {
      data = new ArrayList(contents);
      Collections.sort(data);
      // For an empty model this fires the range 0 to -1.
      fireContentsChanged(this,0,getSize()-1);
    }

    /**
     * Adds the specified object to this model.
     * @param o the object to add to this model.
     */
    public void add(Object o) {
      data.add(o);
      // The list is re-sorted after every add so display order stays alphabetical however items
      // arrive.
      Collections.sort(data);
      fireContentsChanged(this,0,getSize()-1);
    }

    /**
     * Removes the object from this model.
     * @param o the object to be removed.
     */
    public void remove(Object o) {
      // Removing keeps the remaining items in sorted order, so no re-sort is needed. An absent
      // item leaves the data unchanged but still fires a change.
      data.remove(o);
      fireContentsChanged(this,0,getSize()-1);
    }

    /**
     * Returns the number of elements in this model.
     * @return the number of elements in this model.
     */
    public int getSize() {
      return data.size();
    }

    /**
     * Retrives the object at the specified index position.
     * @param index the index position to retrive the object from.
     * @return the object at the specified index.
     */
    public Object getElementAt(int index) {
      return data.get(index);
    }

  }

  /**
   * Constructs a ConfigureBeanDialog with the Frame as the owner,
   * and the specified title and modality.
   * @param owner the owner of this dialog.
   * @param title the title of the dialog.
   * @param modal <code>true</code> if the dialog should be modal,
   * <code>false</code> otherwise.
   */
  public ConfigureBeanDialog(Frame owner, String title, boolean modal) {
    super(owner,title,modal);
    this.owner = owner;
    try {
      // GUI setup failures are only printed, so the dialog can still be shown with a partly built
      // layout. pack() runs after jbInit so sizes reflect the added components.
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Constructs a modal ConfigureBeanDialog with no owner and a title of
   * empty string.
   */
  public ConfigureBeanDialog() {
    this(null, "", true);
  }

  /**
   * Constructs a ConfigureBeanDialog using the Frame as the owner,
   * with the specified name and bean manager.
   * @param owner The frame that owns this dialog.
   * @param bm The bean manager responsible for the bean represented
   * by this dialog.
   * @param beanName The name of the bean represented by this
   * dialog.
   */
  public ConfigureBeanDialog(Frame owner, BeanManager bm, String beanName) {
    this(owner, "", true);
    this.bm = bm;
    this.beanName = beanName;

    // Set the model name to the leaf name of the bean
    // (i.e. to set a good default).
    String leafModelName = beanName.substring(beanName.lastIndexOf('.')+1);
    ModelNameField.setText(leafModelName);

    // Set the title of the dialog.
    setTitle("Configure Bean Properties - " + beanName);

    // Setup our list models
    try {
      // Get the workspace associated with this bean.
      Workspace workspace = bm.getWorkspace();
  
      // Get the type manager.
      TypeManager tm = workspace.getTypeManager();

      // Get the code base.
      String URLString = workspace.getCodeBase();
      // A malformed code base throws MalformedURLException, which is an IOException and is
      // reported by the handler below.
      URL[] urls = { new URL(URLString) };

      // Get a URL class loader to use to load the bean.
      URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());

      // Load the bean object.
      Object beanObject = BeanFactory.instantiate(loader, beanName);
  
      // Use the bean object to create a property accessor.
      PropertyAccessorImpl beanObjectAccessor = new PropertyAccessorImpl(beanObject);

      // Get the APDs and set up the proper list models.
      Map prop2APD = beanObjectAccessor.getAlliancePropertyDescriptors();
      // Every property starts in the view list. The ignore and model lists keep their empty
      // initial models.
      setViewListProperties(prop2APD.keySet());
      Map prop2Value = beanObjectAccessor.getProperties();
      // Every current bean value is seeded as an initial view value. Later moves and table edits
      // adjust this map rather than rebuild it.
      initializedViewProperties = new TreeMap(prop2Value);

      // Construct a map of property names to APDs.
      propertyNames2APDMap = new TreeMap(prop2APD);

      // Set up the property table.
      Collection beanPropertyAPDs = new APDMapValuesCollection(propertyNames2APDMap);
      PropertySheetObject propertySheetObject = new PropertySheetObjectImpl(
        beanPropertyAPDs, beanObject, tm);
      // The table is filled only if every step above succeeded. On a remote, I/O or class-loading
      // error the message handler reports it and the dialog stays usable with whatever lists were
      // set before the failure.
      PropertySheet.setPropertyTable(jTable1, propertySheetObject, null);
    }
    catch(RemoteException ex) { MessageHandler.error(ex); }
    catch(IOException ex) { MessageHandler.error(ex); }
    catch(ClassNotFoundException ex) { MessageHandler.error(ex); }
  }

  /**
   * Initializes the GUI.
   *
   * @throws Exception if an error occurs.
   */
  void jbInit() throws Exception {
    panel1.setLayout(cardLayout1);
    Card1.setLayout(borderLayout1);
    Card2.setLayout(borderLayout2);
    PropertyPane.setLayout(gridBagLayout1);
    IgnorePane.setLayout(borderLayout3);
    ViewPane.setLayout(borderLayout4);
    ModelPane.setLayout(borderLayout5);
    
    jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel1.setHorizontalTextPosition(SwingConstants.LEFT);
    jLabel1.setText("   Please select how each property is to be mapped.");
    NextButton1.setText("Next >");
    NextButton1.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        NextButton1_actionPerformed(e);
      }
    });
    CancelButton1.setText("Cancel");
    CancelButton1.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        CancelButton1_actionPerformed(e);
      }
    });
    
    InstructionPane.setLayout(gridLayout1);
    IToVButton.setText(">>");
    IToVButton.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        IToVButton_actionPerformed(e);
      }
    });
    VToIButton.setText("<<");
    VToIButton.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        VToIButton_actionPerformed(e);
      }
    });
    // The movers stack vertically: one column, two rows, with a gap of 10 between the buttons.
    IVPane.setLayout(gridLayout2);
    gridLayout2.setColumns(1);
    gridLayout2.setRows(2);
    gridLayout2.setVgap(10);
    jLabel2.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel2.setMaximumSize(new Dimension(35, 20));
    jLabel2.setMinimumSize(new Dimension(35, 20));
    jLabel2.setPreferredSize(new Dimension(35, 20));
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
    jLabel2.setText("Ignore");
    jLabel3.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel3.setMaximumSize(new Dimension(28, 20));
    jLabel3.setMinimumSize(new Dimension(28, 20));
    jLabel3.setPreferredSize(new Dimension(28, 20));
    jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
    jLabel3.setText("View");
    jLabel4.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel4.setMaximumSize(new Dimension(34, 20));
    jLabel4.setMinimumSize(new Dimension(34, 20));
    jLabel4.setPreferredSize(new Dimension(34, 20));
    jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
    jLabel4.setText("Model");
    VToMButton.setText(">>");
    VToMButton.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        VToMButton_actionPerformed(e);
      }
    });
    MToVButton.setText("<<");
    MToVButton.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        MToVButton_actionPerformed(e);
      }
    });
    VMPane.setLayout(gridLayout3);
    gridLayout3.setColumns(1);
    gridLayout3.setRows(2);
    gridLayout3.setVgap(10);
    InstructionPane.setFont(new Font("Dialog", Font.BOLD, 12));
    InstructionPane.setMinimumSize(new Dimension(273, 30));
    InstructionPane.setPreferredSize(new Dimension(273, 30));
    Card2.setMinimumSize(new Dimension(540, 244));
    Card2.setPreferredSize(new Dimension(540, 244));
    setTitle("Configure Bean Properties");
    panel1.setMinimumSize(new Dimension(540, 244));
    panel1.setPreferredSize(new Dimension(540, 244));
    Card1.setMinimumSize(new Dimension(540, 244));
    Card1.setPreferredSize(new Dimension(540, 244));
    jScrollPane1.setMinimumSize(new Dimension(130, 132));
    jScrollPane1.setPreferredSize(new Dimension(130, 132));
    jScrollPane2.setMinimumSize(new Dimension(130, 132));
    jScrollPane2.setPreferredSize(new Dimension(130, 132));
    jScrollPane3.setMinimumSize(new Dimension(130, 132));
    jScrollPane3.setPreferredSize(new Dimension(130, 132));
    CancelButton2.setText("Cancel");
    CancelButton2.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        CancelButton2_actionPerformed(e);
      }
    });
    NextButton2.setText("Next >");
    NextButton2.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        NextButton2_actionPerformed(e);
      }
    });
    PreviousButton2.setText("< Previous");
    PreviousButton2.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        PreviousButton2_actionPerformed(e);
      }
    });
    jLabel5.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel5.setHorizontalTextPosition(SwingConstants.LEFT);
    jLabel5.setText("   Please select initial property values to override.");
    IPane.setLayout(gridLayout4);
    IPane.setMinimumSize(new Dimension(267, 30));
    IPane.setPreferredSize(new Dimension(267, 30));
    MPPane.setLayout(gridLayout5);
    Card3.setLayout(borderLayout6);
    IPane3.setLayout(gridLayout6);
    jLabel6.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel6.setText("   Please specify the name of the bean model.");
    CancelButton3.setText("Cancel");
    CancelButton3.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        CancelButton3_actionPerformed(e);
      }
    });
    FinishButton3.setText("Finish");
    FinishButton3.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        FinishButton3_actionPerformed(e);
      }
    });
    PreviousButton3.setText("< Previous");
    PreviousButton3.addActionListener(new java.awt.event.ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        PreviousButton3_actionPerformed(e);
      }
    });
    IPane3.setMinimumSize(new Dimension(255, 30));
    IPane3.setPreferredSize(new Dimension(255, 30));
    jLabel7.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel7.setPreferredSize(new Dimension(108, 100));
    jLabel7.setText("Bean Model Name: ");
    ModelNameField.setMinimumSize(new Dimension(100, 30));
    ModelNameField.setPreferredSize(new Dimension(300, 30));
    
    getContentPane().add(panel1);
    // CardLayout shows the first card added and steps in add order, so the three cards must be
    // added mapping, initial values, then model name.
    panel1.add(Card1, "jPanel1");
    Card1.add(InstructionPane, BorderLayout.NORTH);
    InstructionPane.add(jLabel1, null);
    Card1.add(PropertyPane, BorderLayout.CENTER);
    // Columns 0 to 4 hold ignore list, ignore/view movers, view list, view/model movers and model
    // list. The lists take equal horizontal weight and the button columns do not stretch.
    PropertyPane.add(IgnorePane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    IgnorePane.add(jLabel2, BorderLayout.NORTH);
    IgnorePane.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(IgnoreList, null);
    PropertyPane.add(IVPane, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    // In each mover pane the "<<" button sits above the ">>" button.
    IVPane.add(VToIButton, null);
    IVPane.add(IToVButton, null);
    PropertyPane.add(ViewPane, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    ViewPane.add(jLabel3, BorderLayout.NORTH);
    ViewPane.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(ViewList, null);
    PropertyPane.add(VMPane, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    VMPane.add(MToVButton, null);
    VMPane.add(VToMButton, null);
    PropertyPane.add(ModelPane, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    ModelPane.add(jLabel4, BorderLayout.NORTH);
    ModelPane.add(jScrollPane3, BorderLayout.CENTER);
    jScrollPane3.getViewport().add(ModelList, null);
    Card1.add(ButtonPane, BorderLayout.SOUTH);
    ButtonPane.add(CancelButton1, null);
    ButtonPane.add(NextButton1, null);
    panel1.add(Card2, "Card2");
    Card2.add(IPane, BorderLayout.NORTH);
    IPane.add(jLabel5, null);
    Card2.add(MPPane, BorderLayout.CENTER);
    MPPane.add(jScrollPane4, null);
    jScrollPane4.getViewport().add(jTable1, null);
    Card2.add(BPane, BorderLayout.SOUTH);
    BPane.add(PreviousButton2, null);
    BPane.add(NextButton2, null);
    BPane.add(CancelButton2, null);
    panel1.add(Card3, "jPanel1");
    Card3.add(IPane3, BorderLayout.NORTH);
    IPane3.add(jLabel6, null);
    Card3.add(MPane3, BorderLayout.CENTER);
    MPane3.add(jLabel7, null);
    MPane3.add(ModelNameField, null);
    Card3.add(BPane3, BorderLayout.SOUTH);
    BPane3.add(PreviousButton3, null);
    BPane3.add(FinishButton3, null);
    BPane3.add(CancelButton3, null);
    // These models are replaced once the bean is loaded, because the setters install new model
    // objects.
    IgnoreList.setModel(IgnoreListModel);
    ViewList.setModel(ViewListModel);
    ModelList.setModel(ModelListModel);
  }

  /**
   * Sets the view property list to the specified collection of
   * properties.
   *
   * @param properties a Set containing the properties for the
   * view property list.
   */
  protected void setViewListProperties(Set properties) {
    // The list gets a new model object rather than new contents, so anything holding the old
    // ViewListModel no longer sees updates.
    ViewListModel = new PropertyListModel(properties);
    ViewList.setModel(ViewListModel);
  }

  /**
   * Returns a collection containing all of the elements contained
   * in the view property list.
   *
   * @return a Set containing all of the elements contained in the
   * view property list.
   */
  protected Set getViewListProperties() {
    return ViewListModel.getData();
  }

  /**
   * Sets the ignored property list to the specified collection of
   * properties.
   *
   * @param properties a Set containing the properties for the
   * ignored property list.
   */
  protected void setIgnoredListProperties(Set properties) {
    // As with the view list, this replaces the model object the JList uses.
    IgnoreListModel = new PropertyListModel(properties);
    IgnoreList.setModel(IgnoreListModel);
  }

  /**
   * Returns a collection containing all of the elements contained
   * in the ignored property list.
   *
   * @return a Set containing all of the elements contained in the
   * ignored property list.
   */
  public Set getIgnoredListProperties() {
    return IgnoreListModel.getData();
  } 

  /**
   * Sets the model property list to the specified collection of
   * properties.
   *
   * @param properties a Set containing the properties for the
   * model property list.
   */
  public void setModelListProperties(Set properties) {
    // As with the view list, this replaces the model object the JList uses.
    ModelListModel = new PropertyListModel(properties);
    ModelList.setModel(ModelListModel);
  }

  /**
   * Returns a collection containing all of the elements contained
   * in the model property list.
   *
   * @return a Set containing all of the elements contained in the
   * model property list.
   */
  public Set getModelListProperties() {
    return ModelListModel.getData();
  }

  /**
   * Adds a PropertyChangeListener to this Dialog.
   * 
   * @param listener the PropertyChangeListener to be added.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // The support object is created on first use, so add, remove and fire all work whichever is
    // called first.
    if(pcs == null) { pcs = new PropertyChangeSupport(this); }
    pcs.addPropertyChangeListener(listener);
  }

  /**
   * Removes a PropertyChangeListener from this Dialog.
   * 
   * @param listener the PropertyChangeListener to be removed.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    // Removing from a freshly created support object has no effect.
    if(pcs == null) { pcs = new PropertyChangeSupport(this); }
    pcs.removePropertyChangeListener(listener);
  }

  /**
   * Informs all registered Property Change Listeners that the
   * specified property has changed.
   *
   * @param propertyName the name of the property that has changed.
   * @param oldValue the old value of the property.
   * @param newValue the new value of the property.
   */
  public void firePropertyChange(String propertyName, Object oldValue,
            Object newValue) {
    // PropertyChangeSupport skips the event when the old and new values are equal and non-null.
    // Because this overrides Component's method with the same signature, bound-property changes on
    // the dialog itself are routed through this support object too.
    if(pcs == null) { pcs = new PropertyChangeSupport(this); }
    pcs.firePropertyChange(propertyName, oldValue, newValue);
  }

  /**
   * Responds to a propertyChange event.
   *
   * @param evt the property change event to be acted upon.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();
    // The model list is checked first, so a name in both lists is recorded as a model property.
    // Events for ignored or unknown names are dropped. Each check builds a fresh copy of the
    // list's contents.
    if(getModelPropertyNames().contains(propertyName)) {
      initializedModelProperties.put(propertyName, evt.getNewValue());
    }
    else if(getViewPropertyNames().contains(propertyName)) {
      initializedViewProperties.put(propertyName, evt.getNewValue());
    }
  }

  /**
   * Responds to the the view-to-ignore button being pressed.
   *
   * @param e the button press event to respond to.
   */
  void VToIButton_actionPerformed(ActionEvent e) {
    // With no selection nothing moves. The selected values are captured first, so clearing the
    // selection inside the loop does not affect the remaining items.
    if(ViewList.isSelectionEmpty()) { return; }
    // Get the elements that are to be moved to the ignore list.
    Object selectedValues[] = ViewList.getSelectedValues();
    // Move each element individually.
    for(int i=0; i<selectedValues.length; i++) {
      // The item is added to the target before it is removed from the source.
      IgnoreListModel.add(selectedValues[i]);
      ViewListModel.remove(selectedValues[i]);
      ViewList.clearSelection();
      // The removed descriptor is parked in ignoredAPDs under the same name so IToVButton can put
      // it back. If the name had no descriptor, null is parked and later restored as null.
      ignoredAPDs.put(selectedValues[i], propertyNames2APDMap.remove(selectedValues[i]));
      // The table model is notified after every single move, not once per button press.
      PropertyTableModel propTable = jTable1.getModel();
      propTable.propertySheetObjectChanged();
      // Ignoring a property drops its initial value from whichever map holds it. Moving it back to
      // the view list does not restore that value, so it falls back to whatever the table next
      // reports.
      if(initializedViewProperties.containsKey(selectedValues[i])) {
        initializedViewProperties.remove(selectedValues[i]); 
      }
      else if(initializedModelProperties.containsKey(selectedValues[i])) {
        initializedModelProperties.remove(selectedValues[i]);
      }
    }
  }

  /**
   * Responds to the the ignore-to-view button being pressed.
   *
   * @param e the button press event to respond to.
   */
  void IToVButton_actionPerformed(ActionEvent e) {
    if(IgnoreList.isSelectionEmpty()) { return; }
    // Get the elements that are to be moved to the view list.
    Object selectedValues[] = IgnoreList.getSelectedValues();
    // Move each element individually.
    for(int i=0; i<selectedValues.length; i++) {
      ViewListModel.add(selectedValues[i]);
      IgnoreListModel.remove(selectedValues[i]);
      IgnoreList.clearSelection();
      // This puts back the descriptor parked by VToIButton. The initial value discarded on ignore
      // is not recovered here.
      propertyNames2APDMap.put(selectedValues[i], ignoredAPDs.remove(selectedValues[i]));
      PropertyTableModel propTable = jTable1.getModel();
      propTable.propertySheetObjectChanged();
    }
  }

  /**
   * Responds to the the model-to-view button being pressed.
   *
   * @param e the button press event to respond to.
   */
  void MToVButton_actionPerformed(ActionEvent e) {
    if(ModelList.isSelectionEmpty()) { return; }
    // Get the elements that are to be moved to the view list.
    Object selectedValues[] = ModelList.getSelectedValues();
    // Move each element individually.
    for(int i=0; i<selectedValues.length; i++) {
      ViewListModel.add(selectedValues[i]);
      ModelListModel.remove(selectedValues[i]);
      ModelList.clearSelection();
      // A name's initial value is carried to the map that matches its new list, so each name is
      // kept in at most one of the two initialized maps. The descriptor map is left alone because
      // view and model properties both stay in the table.
      if(initializedModelProperties.containsKey(selectedValues[i])) {
        Object value = initializedModelProperties.get(selectedValues[i]);
        initializedViewProperties.put(selectedValues[i], value);
        initializedModelProperties.remove(selectedValues[i]);
      }
    }
  }

  /**
   * Responds to the the view-to-model button being pressed.
   *
   * @param e the button press event to respond to.
   */
  void VToMButton_actionPerformed(ActionEvent e) {
    if(ViewList.isSelectionEmpty()) { return; }
    // Get the elements that are to be moved to the model list.
    Object selectedValues[] = ViewList.getSelectedValues();
    // Move each element individually.
    for(int i=0; i<selectedValues.length; i++) {
      ModelListModel.add(selectedValues[i]);
      ViewListModel.remove(selectedValues[i]);
      ViewList.clearSelection();
      // This mirrors MToVButton: the value follows the name into the model map and leaves the view
      // map. Names with no recorded value move without adding an entry.
      if(initializedViewProperties.containsKey(selectedValues[i])) {
        Object value = initializedViewProperties.get(selectedValues[i]);
        initializedModelProperties.put(selectedValues[i], value);
        initializedViewProperties.remove(selectedValues[i]);
      }
    }
  }

  /**
   * Returns the return value of this dialog. It will be either
   * CANCELLED or NOT_CANCELLED.
   *
   * @return the return value of this dialog.
   */
  public int getReturnStatus() {
    return returnStatus;
  }

  /**
   * Closes the dialog and sets the return status to CANCELLED.
   */
  void cancel() {
    // The status is set before dispose(), so a caller blocked on a modal setVisible sees CANCELLED
    // once control returns.
    returnStatus = CANCELLED;
    dispose();
  }

  /**
   * Responds to the "cancel" button being pressed on the first panel.
   *
   * @param e the button press event to respond to.
   */
  void CancelButton1_actionPerformed(ActionEvent e) {
    cancel();
  }

  /**
   * Responds to the "next" button being pressed on the first panel.
   *
   * @param e the button press event to respond to.
   */
  void NextButton1_actionPerformed(ActionEvent e) {
    cardLayout1.next(panel1);
  }

  /**
   * Responds to the "previous" button being pressed on the second panel.
   *
   * @param e the button press event to respond to.
   */
  void PreviousButton2_actionPerformed(ActionEvent e) {
    // Clearing the selection and ending any open edit before the card changes commits a pending
    // cell value. That edit is only stopped when the editor component is itself a TableCellEditor.
    jTable1.clearSelection();                                                                                                                                     
    if(jTable1.isEditing()) {
      Component editorComponent = jTable1.getEditorComponent();
      if(editorComponent instanceof javax.swing.table.TableCellEditor) {
        ((javax.swing.table.TableCellEditor) editorComponent).stopCellEditing();
      }
    }
    // previous() and next() step through the cards in the order they were added to panel1:
    // mapping, initial values, then model name.
    cardLayout1.previous(panel1);
  }

  /**
   * Responds to the "next" button being pressed on the second panel.
   *
   * @param e the button press event to respond to.
   */
  void NextButton2_actionPerformed(ActionEvent e) {
    // As with the Previous button, this commits a pending table edit before the card changes.
    jTable1.clearSelection();
    if(jTable1.isEditing()) {
      Component editorComponent = jTable1.getEditorComponent();
      if(editorComponent instanceof javax.swing.table.TableCellEditor) {
        ((javax.swing.table.TableCellEditor) editorComponent).stopCellEditing();
      }
    }
    cardLayout1.next(panel1);
  }

  /**
   * Responds to the "cancel" button being pressed on the second panel.
   *
   * @param e the button press event to respond to.
   */
  void CancelButton2_actionPerformed(ActionEvent e) {
    cancel();
  }

  /**
   * Responds to the "previous" button being pressed on the third panel.
   *
   * @param e the button press event to respond to.
   */
  void PreviousButton3_actionPerformed(ActionEvent e) {
    cardLayout1.previous(panel1);
  }

  /**
   * Responds to the "finish" button being pressed on the third panel.
   *
   * @param e the button press event to respond to.
   */
  void FinishButton3_actionPerformed(ActionEvent e) {
    // Get the model name.
    selectedModelName = ModelNameField.getText();
    // Only an empty string is refused. A name made only of spaces passes and goes to
    // beanModelExists unchanged.
    if(selectedModelName.length() == 0) {
      // If the model name is the empty string, report an error and stay on panel 3.
      javax.swing.JOptionPane.showMessageDialog(owner,
        "No model name was specified. Please specify a model name.", "No Model File Name Error", 
        JOptionPane.ERROR_MESSAGE);
    }
    else {
      // If the model name is not the empty string, check to see if it already exists.
      try {
        if(bm.beanModelExists(selectedModelName)) {
          // Ask the user what they would like to do (replace or not replace the bean model).
          // This case only works if the model exists (otherwise we don't care).
          Object message[] = {
            "The chosen bean customization '" + selectedModelName + "' already exists.",
            "Do you wish to replace this customization?"
          };
          // "Replace" is option index 0, which equals YES_OPTION. Choosing "Do not Replace",
          // closing the prompt (CLOSED_OPTION) or pressing Escape all return here, and "Do not
          // Replace" is the default button.
          int response = JOptionPane.showOptionDialog(owner, message, 
            "Bean Customization Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
            null, new Object[] {"Replace", "Do not Replace"}, "Do not Replace");
          if(response != JOptionPane.YES_OPTION) {
            // We are done here. Let the user enter a different model name.
            return;
          }
        }
  
        // Add the custom model.
        String result = bm.addCustomBeanModel(beanName, selectedModelName, beanClass,
          getInitializedViewProperties(), getInitializedModelProperties(),
          getModelPropertyNames(), getIgnoredPropertyNames());
        // A non-null result is an error message from the bean manager. The dialog stays open on
        // the third card so the user can change the name or cancel.
        if(result != null) {
          // There was an error saving the model file.
          javax.swing.JOptionPane.showMessageDialog(owner,
            result, "Model File Exists Error", 
            JOptionPane.ERROR_MESSAGE);
          // On success the dialog closes without touching returnStatus, which therefore stays
          // NOT_CANCELLED. Only cancel() sets CANCELLED, so closing the window any other way also
          // reports NOT_CANCELLED.
          return;
        }
  
        // Close the ConfigureBeanDialog.
        dispose();
      }
      catch(RemoteException ex) { MessageHandler.error(ex); }
    }
  }

  /**
   * Responds to the "cancel" button being pressed on the third panel.
   *
   * @param e the button press event to respond to.
   */
  void CancelButton3_actionPerformed(ActionEvent e) {
    cancel();
  }

  /**
   * Returns the name of the model that was selected.
   *
   * @return the name of the model that was selected.
   */
  public String getSelectedModelName() {
    return selectedModelName;
  }

  /**
   * Returns the initialized view properties.
   *
   * @return the initialized view properties.
   */
  public Map getInitializedViewProperties() {
    // This returns the live map, not a copy, so changes made by the caller affect what Finish
    // saves.
    return initializedViewProperties;
  }

  /**
   * Returns the initialized model properties.
   *
   * @return the initialized model properties.
   */
  public Map getInitializedModelProperties() {
    // This returns the live map, not a copy, so changes made by the caller affect what Finish
    // saves.
    return initializedModelProperties;
  }

  /**
   * Returns the model property names.
   *
   * @return the model property names.
   */
  public Set getModelPropertyNames() {
    // Unlike the initialized maps, this is a copy of the list contents.
    return ModelListModel.getData();
  }

  /**
   * Returns the view property names.
   *
   * @return the view property names.
   */
  public Set getViewPropertyNames() {
    return ViewListModel.getData();
  }

  /**
   * Returns the ignored property names.
   *
   * @return the ignored property names.
   */
  public Set getIgnoredPropertyNames() {
    return IgnoreListModel.getData();
  }

}
