package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.propertysheet.editors.IconEditor;
import com.valranix.alliance.component.client.transferable.AllianceGFToolPaletteDTListener;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * <p>Implements the GUI component for creating new
 * Categories in the WorkflowOrganizer.</p>
 */

public class WorkflowNodeCategoryPanel extends JPanel implements ContentPanel, IconPanel {
   /** Width used to display Icon (default=32). */
   public static final int ICON_WIDTH   = 32;
   /** Height used to display Icon (default=32). */
   public static final int ICON_HEIGHT  = 32;
   
   /** Internal use - do not modify. */
   int mode = 0;
   /** Internal use - do not modify. */
   Map propertyMap = null;

   /** Internal use - do not modify. */
   Icon unscaledIcon = null;

   /** Internal Use. */
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   /** Internal Use. */
   JPanel iconPanel = new JPanel();
   /** Internal Use. */
   JPanel textPanel = new JPanel();
   /** Internal Use. */
   GridBagLayout gridBagLayout2 = new GridBagLayout();
   /** Internal Use. */
   GridBagLayout gridBagLayout3 = new GridBagLayout();
   /** Internal Use. */
   JLabel iconLabel = new JLabel();
   /** Internal Use. */
   JButton iconButton = new JButton();
   /** Internal Use. */
   JTextField nameField = new JTextField();
   /** Internal Use. */
   JTextField descriptionField = new JTextField();
   /** Internal Use. */
   JLabel nameLabel = new JLabel();
   /** Internal Use. */
   JLabel descriptionLabel = new JLabel();
   /** Internal Use. */
   JCheckBox deleteCheckBox = new JCheckBox();

   /** Constructs a new, empty WorkflowNodeCategoryPanel. */
   public WorkflowNodeCategoryPanel() {
      try {
         jbInit();

         myInit();
      } catch (Exception ex) {
         // Any initialization failure is reported, and the panel is left partly built.
         MessageHandler.error(ex);
      }
   }
   
   /**
    * This method performs all initialization necessary for this
    * component to display properly on the screen.
    *
    * @throws Exception Problem initializing the GUI properly.
    */
   void jbInit() throws Exception {
      descriptionLabel.setText("Description:");
      nameLabel.setText("Name:");
      
      this.setLayout(gridBagLayout1);
      this.setPreferredSize(new Dimension(400, 100));
      iconPanel.setLayout(gridBagLayout2);
      textPanel.setLayout(gridBagLayout3);
      iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
      iconLabel.setHorizontalTextPosition(SwingConstants.CENTER);
      iconLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
      iconButton.setText("Icon...");
      iconButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            iconButton_actionPerformed(e);
         }
      });
      iconPanel.setBorder(BorderFactory.createEtchedBorder());
      textPanel.setBorder(BorderFactory.createEtchedBorder());
      deleteCheckBox.setText("Category is Deletable");
      // New categories default to deletable unless the property map says otherwise.
      deleteCheckBox.setSelected(true);
      add(iconPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(10, 10, 10, 5), 0, 0));
      // The text panel takes all extra width and height, while the icon panel keeps its preferred
      // width.
      add(textPanel, new GridBagConstraints(1, 0, 4, 1, 1.0, 1.0
              ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 5, 10, 10), 0, 0));
      iconPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
      iconPanel.add(iconButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
      textPanel.add(nameField, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 10), 2, 0));
      textPanel.add(descriptionField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 10, 10), 2, 0));
      textPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
      textPanel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
      textPanel.add(deleteCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
   }

   /** Internal use - initializes Non-automated Components. */
   void myInit() throws Exception {
      DropTargetListener dtListener = new AllianceGFToolPaletteDTListener(this);
      // Drops onto the icon label are accepted as copies and handled by a listener that is given
      // this panel.
      new DropTarget(iconLabel, DnDConstants.ACTION_COPY, dtListener, true);
   }

   /**
    * Get the Icon to be used to visually represent the Node Category.
    * @return the Icon to be used to visually represent the Node Category.
    */
   public Icon getIcon() {
      // Returns the original, unscaled icon, never the 32x32 copy shown in the label. It is null
      // when no icon is set, even while the placeholder is displayed.
      return unscaledIcon;
   }

   /**
    * Set the Icon to be used to visually represent the Node Category.
    * @param icon the Icon to be used to visually represent the Node Category.
    */
   public void setIcon(ImageIcon icon) {
      unscaledIcon = icon;
      
      if (icon != null) {
         // The label shows the original size, for example "64 x 48", while the image is drawn at
         // 32x32.
         String unscaledSize = unscaledIcon.getIconWidth() + " x " + unscaledIcon.getIconHeight();
         iconLabel.setText(unscaledSize);
         
         // A new ImageIcon is scaled so the stored unscaled icon keeps its own image. Hint 0 is
         // Image.SCALE_DEFAULT, and aspect ratio is not preserved, so 64x48 is stretched to 32x32.
         ImageIcon scaledIcon = new ImageIcon(icon.getImage());
         scaledIcon.setImage(scaledIcon.getImage().getScaledInstance(ICON_WIDTH, ICON_HEIGHT, 0));
         iconLabel.setIcon(scaledIcon);
      } else {
         String unscaledSize = "No Icon";
         iconLabel.setText(unscaledSize);

         // Display-only placeholder; unscaledIcon stays null. If the resource is missing, a blank
         // transparent 32x32 image is used.
         URL imageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/icon_question-32x32.gif");
         if (imageURL != null) {
            icon = new ImageIcon(imageURL);
         } else {
            icon = new ImageIcon(new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB));
         }
         
         iconLabel.setIcon(icon);
      }
   }
      
   /**
    * Set the mode of the content panel.
    * @param mode mode of the content panel.
    */
   public void setMode(int mode) {
      int oldMode = this.mode;   
      this.mode = mode;
      // No event is delivered when the old and new mode are equal.
      firePropertyChange("mode", oldMode, mode);
   }
      
   /**
    * Get the mode of the content panel.
    * @return the mode of the content panel.
    */
   public int getMode() {
      return mode;
   }
      
   /**
    * Set the Map of the content panel.
    * @param propertyMap Map of the content panel.
    */
   public void setPropertyMap(Map propertyMap) {
      // A null map is stored as is and no field changes; loadPropertyMap then reports an error.
      this.propertyMap = propertyMap;
      if( propertyMap!=null ) {
         // Keys match those written by loadPropertyMap. A missing text or flag key keeps the
         // current field value, but a missing icon key resets the display to the placeholder.
         String name = (String)propertyMap.get("categoryName");
         if(name!=null)
            nameField.setText(name);

         String description = (String)propertyMap.get("categoryDescription");
         if(description!=null)
            descriptionField.setText(description);

         Boolean deletable = (Boolean)propertyMap.get("categoryDeletable");
         if( deletable!=null )
            deleteCheckBox.setSelected(deletable.booleanValue());

         ImageIcon icon = (ImageIcon)propertyMap.get("categoryIcon");
         this.setIcon(icon);
      }
   }
      
   /**
    * Get the Map of the content panel.
    * @return the propertyMap of the content panel.
    */
   public Map getPropertyMap() {
      return propertyMap;
   }
      
   /**
    * Load the Map of the content panel. This
    * is done when the action event occurs to process data stored on
    * the panel.
    */
   public void loadPropertyMap() {
      // Writes into the caller's map in place, overwriting the four category keys.
      if (propertyMap == null) {
         MessageHandler.error("ERROR - The property Map is null.");
         return;
      }
      
      String name = nameField.getText();
      propertyMap.put("categoryName", name);
      
      String description = descriptionField.getText();
      propertyMap.put("categoryDescription", description);
      
      // Stores the unscaled icon, which may be null.
      propertyMap.put("categoryIcon", unscaledIcon);
      
      Boolean deletable = new Boolean(deleteCheckBox.isSelected());
      propertyMap.put("categoryDeletable", deletable);
   }
      
   /**
    * Button used to get a new Icon from them for use with the
    * Category.
    * @param e Information about the Action Event that triggered
    *          this method to be called.
    */
   void iconButton_actionPerformed(ActionEvent e) {
      Component parentButton = (Component)e.getSource();
      
      final IconEditor editorPanel = new IconEditor();
      editorPanel.setValue(getIcon());
      
      JButton okButton = new JButton("OK");
      // The OK option is a custom component, so it is given the option pane's button font to match
      // the "Cancel" button.
      okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      
      // Only the custom OK button applies the icon. "Cancel" and closing the window leave the
      // current icon unchanged.
      final JOptionPane optionPane = new JOptionPane(editorPanel, JOptionPane.PLAIN_MESSAGE,
                                           JOptionPane.DEFAULT_OPTION, null, new Object[] {okButton, "Cancel"});
      final JDialog dialog = optionPane.createDialog(parentButton, "Select Icon for Workflow Node Category");
      // Modal, so setVisible below blocks until the dialog is closed.
      dialog.setModal(true);
      dialog.setResizable(true);
      
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // A null value from the editor clears the icon and shows the placeholder.
            ImageIcon icon = (ImageIcon) editorPanel.getValue();
            setIcon(icon);
            
            // A custom component option does not close the pane by itself, so the dialog is
            // disposed here.
            dialog.dispose();
         }
      });
      
      dialog.setVisible(true);
   }
}
