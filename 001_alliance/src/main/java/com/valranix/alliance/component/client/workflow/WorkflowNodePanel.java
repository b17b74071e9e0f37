/*
 * Edits a workflow node's label, description and icon through a shared property map.
 * setPropertyMap copies the "label", "description" and "icon" entries into the text fields and the
 * icon label, and loadPropertyMap writes the current field text and original icon back into that
 * same map, so a map must be set before loading. A new icon arrives either from the modal dialog
 * behind the Icon... button or from a drop onto the icon label. setIcon keeps the original icon
 * for reading back and shows only a 32 by 32 scaled copy.
 */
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Panel for editing the following attributes of a workflow node ...
 * <ul>
 * <li> Icon 
 * <li> Label
 * <li> Description
 * </ul>
 * The values are read from and written to the property map.
 *
 */
public class WorkflowNodePanel extends JPanel implements ContentPanel, IconPanel {

    /**
     * Pixel size that setIcon scales every displayed icon to; it is also the size of the blank
     * image used when no placeholder resource is found.
     */
    public static final int ICON_WIDTH = 32;
    public static final int ICON_HEIGHT = 32;
    /**
     * Starts at 0 and changes only through setMode, which also announces the change as the bound
     * property "mode".
     */
    int mode = 0;
    // all bindings must be stored in this map
    Map propertyMap = null;
    /**
     * The icon exactly as last passed to setIcon; getIcon returns it and loadPropertyMap stores
     * it, never the scaled copy. It stays null when no icon is set, even while the label shows a
     * placeholder.
     */
    Icon unscaledIcon = null;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel iconPanel = new JPanel();
    JPanel textPanel = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JLabel iconLabel = new JLabel();
    JButton iconButton = new JButton();
    JTextField labelField = new JTextField();
    JTextField descriptionField = new JTextField();
    JLabel labelLabel = new JLabel();
    JLabel descriptionLabel = new JLabel();

    /**
     * Failures while building the layout or the drop target are reported through MessageHandler
     * instead of being thrown, so a panel can be returned only partly built.
     */
    public WorkflowNodePanel() {
        try {
            jbInit();
            myInit();
        } catch (Exception ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Lays out two etched panels side by side: the icon panel in column 0 with weight 0 keeps its
     * natural width, and the text panel spans columns 1 to 4 with weight 1.0 so it takes all extra
     * space.
     */
    void jbInit() throws Exception {
        descriptionLabel.setText("Description:");
        labelLabel.setText("Label:");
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
                WorkflowNodePanel.this.iconButton_actionPerformed(e);
            }
        });
        iconPanel.setBorder(BorderFactory.createEtchedBorder());
        textPanel.setBorder(BorderFactory.createEtchedBorder());
        this.add(iconPanel,
                new GridBagConstraints(0,
                        0,
                        1,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.VERTICAL,
                        new Insets(10, 10, 10, 5),
                        0,
                        0));
        this.add(textPanel,
                new GridBagConstraints(1,
                        0,
                        4,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.BOTH,
                        new Insets(10, 5, 10, 10),
                        0,
                        0));
        // The label spans rows 0 to 2, which places the button in row 3 directly beneath it.
        iconPanel.add(iconLabel,
                new GridBagConstraints(0,
                        0,
                        1,
                        3,
                        0.0,
                        0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(10, 10, 5, 10),
                        0,
                        0));
        iconPanel.add(iconButton,
                new GridBagConstraints(0,
                        3,
                        1,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(5, 10, 10, 10),
                        0,
                        0));
        // The label field spans three columns while the description field below spans one; ipadx 2
        // widens each by 2 pixels beyond its preferred size.
        textPanel.add(labelField,
                new GridBagConstraints(1,
                        0,
                        3,
                        1,
                        1.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 5, 10),
                        2,
                        0));
        textPanel.add(descriptionField,
                new GridBagConstraints(1,
                        1,
                        1,
                        1,
                        1.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.BOTH,
                        new Insets(10, 5, 10, 10),
                        2,
                        0));
        textPanel.add(labelLabel,
                new GridBagConstraints(0,
                        0,
                        1,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(10, 10, 5, 5),
                        0,
                        0));
        textPanel.add(descriptionLabel,
                new GridBagConstraints(0,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(5, 10, 10, 5),
                        0,
                        0));
    }

    /**
     * Registers an active drop target on the icon label that accepts copy drops only; the listener
     * is given this panel as its target.
     */
    void myInit() throws Exception {
        // Create an instance of the White Board drop target ...
        DropTargetListener dtListener =
                new AllianceGFToolPaletteDTListener(this);
        // now hook the target to the icon label ...
        new DropTarget(iconLabel, DnDConstants.ACTION_COPY, dtListener, true);
    }

    public Icon getIcon() {
        return unscaledIcon;
    }

    /**
     * The label text reports the original size while the image is scaled, so a 64 by 48 icon shows
     * "64 x 48" under a 32 by 32 picture.
     */
    public void setIcon(ImageIcon icon) {
        // Set the icon ...
        unscaledIcon = icon;
        if (icon != null) {
            // Get the unscaled size ...
            String unscaledSize =
                    unscaledIcon.getIconWidth() + " x " + unscaledIcon.getIconHeight();
            iconLabel.setText(unscaledSize);
            // Create a new icon ...
            ImageIcon scaledIcon = new ImageIcon(icon.getImage());
            scaledIcon.setImage(scaledIcon.getImage().getScaledInstance(
                    ICON_WIDTH,
                    ICON_HEIGHT,
                    0));
            iconLabel.setIcon(scaledIcon);
        } else {
            // The unscaled size ...
            String unscaledSize = "No Icon";
            // With no icon the label reads "No Icon"; the substitutes below go only into the
            // label, so unscaledIcon remains null.
            iconLabel.setText(unscaledSize);
            // Setup the default icon ...
            URL imageURL =
                    getClass().getClassLoader().getResource(
                            "com/valranix/alliance/component/client/workflow/images/icon_question-32x32.gif");
            // Test for null ...
            if (imageURL != null) {
                icon = new ImageIcon(imageURL);
            } else {
                // A transparent ARGB image of icon size keeps the label's layout stable when the
                // placeholder resource is missing.
                icon = new ImageIcon(new BufferedImage(ICON_WIDTH,
                        ICON_HEIGHT,
                        BufferedImage.TYPE_INT_ARGB));
            }
            iconLabel.setIcon(icon);
        }
    }

    public void setMode(int mode) {
        int oldMode = this.mode;
        this.mode = mode;
        // Values are boxed to Integer; firePropertyChange sends no event when the old and new mode
        // are equal.
        firePropertyChange("mode", oldMode, mode);
    }

    public int getMode() {
        return mode;
    }

    /**
     * A null map is stored but leaves every field as it was. A missing label or description keeps
     * the previous text, whereas the icon is always passed to setIcon, so a missing icon switches
     * to the placeholder. Entries must be String and ImageIcon or the casts throw
     * ClassCastException.
     */
    public void setPropertyMap(Map propertyMap) {
        this.propertyMap = propertyMap;
        // do all the bindings for subcomponents here.
        if (propertyMap != null) {
            // Now set each component of the interface 
            String label = (String) propertyMap.get("label");
            if (label != null) {
                labelField.setText(label);
            }
            String description = (String) propertyMap.get("description");
            if (description != null) {
                descriptionField.setText(description);
            }
            // Set the icon ....
            ImageIcon icon = (ImageIcon) propertyMap.get("icon");
            setIcon(icon);
        }
    }

    public Map getPropertyMap() {
        return propertyMap;
    }

    /**
     * Overwrites all three keys each time: empty fields store "" and a missing icon stores null.
     */
    public void loadPropertyMap() {
        // checking to make sure null property maps can be used
        // in the get, just in case a user has no way of creating
        // the initial property map
        if (propertyMap == null) {
            MessageHandler.error("ERROR - The property Map is null.");
            return;
        }
        String label = labelField.getText();
        propertyMap.put("label", label);
        String description = descriptionField.getText();
        propertyMap.put("description", description);
        propertyMap.put("icon", unscaledIcon);
    }

    /**
     * Only the OK button applies the editor's value; Cancel or closing the window leaves the icon
     * unchanged. Because OK is passed as a JButton option, its own listener must dispose the
     * dialog.
     */
    void iconButton_actionPerformed(ActionEvent e) {
        final Component parentButton = (Component) e.getSource();
        final IconEditor editorPanel = new IconEditor();
        final JButton okButton = new JButton("OK");
        // Set the button font ...
        okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
        // create the relavent button to the dialog ...
        JOptionPane optionPane =
                new JOptionPane(editorPanel,
                        JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.DEFAULT_OPTION,
                        null,
                        new Object[]{okButton, "Cancel"});
        // Now pass this to a dialog box ...
        final JDialog dialog =
                optionPane.createDialog(parentButton,
                        "Select Icon for Workflow Node");
        // Modal, so setVisible below blocks until the dialog closes.
        dialog.setModal(true);
        dialog.setResizable(true);
        // set the parent's selected object ...
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ImageIcon icon = (ImageIcon) editorPanel.getValue();
                setIcon(icon);
                // Finally dispose of the dialog ...
                dialog.dispose();
            }
        });
        dialog.setVisible(true);
    }
}
