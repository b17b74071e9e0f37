/*
 * Lays out an installer page as two transparent columns in a GridBagLayout: a fixed-size left
 * column holding an optional logo, and a right column that takes any extra space and places
 * header, body and footer components in its BorderLayout. The logo comes from a class-wide URL,
 * which must be set with setLeftPanelIconURL before a panel is constructed, because the
 * constructor reads it only once.
 */
package com.valranix.alliance.installer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Content panel with a logo on the left (128 x 150) and header, body and
 * footer components on the right.
 */
public class InstallerContentPanel
     extends JPanel
{
    static final long serialVersionUID = -7956962885374325163L;

    final static int maxIconDimension = 96; // square max dimension of the logo icon
    final static int leftPanelWidth = 128; 
    final static int rightPanelWidth = 450; 
    final static int panelHeight = 150; 

    /**
     * Static, so one URL serves every panel built after it is set; null leaves the logo label
     * empty.
     */
    static URL leftPanelIconURL = null;

    JLabel              leftPanelLogo                = new JLabel();
    JPanel	            leftPanel                    = new JPanel();
    JPanel	            rightPanel                   = new JPanel();

    GridBagLayout       gridBagLayout1               = new GridBagLayout();
    BorderLayout        borderLayout1                = new BorderLayout();
    BorderLayout        borderLayout2                = new BorderLayout();

    /**
     * Exceptions from jbInit are printed and swallowed, so a failure yields a partly built panel
     * instead of a failed construction.
     */
    public InstallerContentPanel() {
        try {
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);

        rightPanel.setLayout(borderLayout1);
        rightPanel.setOpaque(false);
        rightPanel.setMinimumSize(new Dimension(rightPanelWidth, panelHeight));

        leftPanelLogo.setOpaque(false);
        if (leftPanelIconURL != null) {
            ImageIcon leftPanelIcon = new ImageIcon(leftPanelIconURL);

            if (leftPanelIcon != null) {
                // Scale the icon so that its longer side is maxIconDimension pixels
                int iconWidth = leftPanelIcon.getIconWidth();
                int iconHeight = leftPanelIcon.getIconHeight();
                // Example: a 200 by 100 image gives scale 96/200 = 0.48 and a 96 by 48 icon, while
                // a 50 by 80 image gives 96/80 = 1.2 and a 60 by 96 icon, so small images are
                // enlarged too. Square images take the width branch.
                double scale = (iconHeight > iconWidth) ? (double)maxIconDimension/(double)iconHeight:(double)maxIconDimension/(double)iconWidth;
                iconWidth = (int)(iconWidth * scale);
                iconHeight = (int)(iconHeight * scale);
                leftPanelIcon.setImage(leftPanelIcon.getImage().getScaledInstance(iconWidth, iconHeight, Image.SCALE_DEFAULT));
                leftPanelLogo.setIcon(leftPanelIcon);
            }
        }      

        leftPanel.setLayout(borderLayout2);
        leftPanel.setOpaque(false);
        leftPanel.setPreferredSize(new Dimension(leftPanelWidth, panelHeight));
        leftPanel.setMinimumSize(new Dimension(leftPanelWidth, panelHeight));
        leftPanel.setMaximumSize(new Dimension(leftPanelWidth, panelHeight));
        leftPanel.add(leftPanelLogo, BorderLayout.NORTH);

        this.setOpaque(false);

        // The left column has weight 0 and fills only vertically, so it keeps its fixed 128-pixel
        // width, while the right panel has weights of 1.0 and fills both ways, taking all extra
        // space.
        this.add(leftPanel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(10, 10, 10, 5), 0, 0));
        this.add(rightPanel, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 10, 10), 0, 0));
    }

    public static void setLeftPanelIconURL(URL leftPanelIconURL) {
        InstallerContentPanel.leftPanelIconURL = leftPanelIconURL;
    }

    /**
     * Calling this again places the new component in NORTH; BorderLayout then lays out only the
     * newest one there, though the earlier one stays a child of rightPanel.
     */
    public void addHeaderComponent(JComponent headerComponent) {
        rightPanel.add(headerComponent, BorderLayout.NORTH);
        validate();
    }
    
    public void addBodyComponent(JComponent bodyComponent) {
        rightPanel.add(bodyComponent, BorderLayout.CENTER);
        validate();
    }
    
    public void addFooterComponent(JComponent footerComponent) {
        rightPanel.add(footerComponent, BorderLayout.SOUTH);
        validate();
    }
}
