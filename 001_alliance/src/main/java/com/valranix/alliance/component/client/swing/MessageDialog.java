/*
 * Builds a dialog that shows a message next to an icon chosen by message type, with an OK button
 * that disposes it. When exception text is given, it also adds a "Details >>" toggle that grows
 * the dialog and shows the text in a scrollable stacktrace panel. The first constructor stores the
 * message, type and exception text before calling jbInit, because jbInit reads all three while
 * building the components and wiring the button listeners. pack() then sizes the dialog from the
 * preferred sizes that jbInit set.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class MessageDialog extends JDialog
{
    String message = null;
    // 0 = error, 2 = warning, anything else is informational
    int messageType = 0;
    /**
     * When non-null, this fills the stacktrace area and is the only case in which the Details
     * toggle is added to the button row.
     */
    String exceptionText = null;

    JPanel TopPanel = new JPanel();
    JPanel StandardPanel = new JPanel();
    JPanel MessagePanel = new JPanel();
    JPanel ButtonPanel = new JPanel();
    /**
     * Built in jbInit but attached to TopPanel only while the Details toggle is selected.
     */
    JPanel StacktracePanel = new JPanel();

    JButton OKButton = new JButton();
    JToggleButton StacktraceButton = new JToggleButton();

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel IconPanel = new JPanel();
    JScrollPane MessageScrollPanel = new JScrollPane();
    JLabel IconLabel = new JLabel();
    JTextArea MessageArea = new JTextArea();
    JScrollPane StacktraceScrollPane = new JScrollPane();
    GridLayout gridLayout1 = new GridLayout();
    TitledBorder titledBorder1;
    JTextArea StacktraceArea = new JTextArea();

    /**
     * The dialog is modal (third super argument true), so showing it blocks the caller until OK
     * disposes it. An exception thrown while building is printed and the dialog is left partly
     * built.
     */
    public MessageDialog(Frame frame, String message, String title, int messageType, String exceptionText)
    {
        super(frame, title, true);
        this.message = message;
        this.messageType = messageType;
        this.exceptionText = exceptionText;
        try
        {
            jbInit();
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves message and exceptionText null and messageType 0, so jbInit shows the error icon and
     * no Details toggle.
     */
    public MessageDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            jbInit();
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * No owner, an empty title and non-modal.
     */
    public MessageDialog()
    {
        this(null, "", false);
    }

    void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),
            " Stacktrace ");

        TopPanel.setLayout(borderLayout1);
        // Font style 1 is Font.BOLD.
        OKButton.setFont(new java.awt.Font("Dialog", 1, 12));
        // Minimum, maximum and preferred are all pinned to 51x40, so the button keeps that size
        // under a GridBagConstraints fill of NONE.
        OKButton.setMaximumSize(new Dimension(51, 40));
        OKButton.setMinimumSize(new Dimension(51, 40));
        OKButton.setPreferredSize(new Dimension(51, 40));
        OKButton.setMnemonic('O');
        OKButton.setText("OK");
        OKButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    OKButton_actionPerformed(e);
                }
            });

        StacktraceButton.setPreferredSize(new Dimension(90, 40));
        StacktraceButton.setMaximumSize(new Dimension(90, 40));
        StacktraceButton.setMinimumSize(new Dimension(90, 40));
        StacktraceButton.setText("Details >>");
        StacktraceButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    StacktraceButton_actionPerformed(e);
                }
            });

        ButtonPanel.setLayout(gridBagLayout2);
        StacktracePanel.setLayout(gridLayout1);

        TopPanel.setMinimumSize(new Dimension(450, 160));
        TopPanel.setPreferredSize(new Dimension(450, 160));
        ButtonPanel.setMinimumSize(new Dimension(95, 60));
        ButtonPanel.setPreferredSize(new Dimension(95, 60));
        MessagePanel.setLayout(gridBagLayout1);
        IconLabel.setVerticalAlignment(SwingConstants.TOP);

        // Word wrapping together with a horizontal scrollbar policy of NEVER makes long messages
        // wrap and scroll only vertically.
        MessageArea.setLineWrap(true);
        // Clearing the preferred size lets the text area compute it from its wrapped content.
        MessageArea.setPreferredSize(null);
        MessageArea.setWrapStyleWord(true);
        MessageArea.setMargin(new Insets(5, 5, 5, 5));
        MessageArea.setBorder(null);
        MessageArea.setMinimumSize(new Dimension(17, 20));
        MessageArea.setText(message);
        MessageArea.setEditable(false);
        MessageArea.setFont(new java.awt.Font("Dialog", 1, 12));

        IconPanel.setLayout(gridBagLayout3);
        MessageScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        MessageScrollPanel.setBorder(null);

        StacktraceScrollPane.setBorder(titledBorder1);

        // With null exception text the stacktrace area keeps its empty default text.
        if(exceptionText != null)
            StacktraceArea.setText(exceptionText);
        StacktraceArea.setEditable(false);

        MessagePanel.setMinimumSize(new Dimension(299, 100));
        MessagePanel.setPreferredSize(new Dimension(356, 100));
        StacktracePanel.setMinimumSize(new Dimension(32, 100));
        // setSize gives the panel a height of 200 before it is ever laid out, so the first Details
        // toggle can read getHeight() and grow the dialog by 200.
        StacktracePanel.setPreferredSize(new Dimension(96, 200));
        StacktracePanel.setSize(new Dimension(96, 200));
        getContentPane().add(TopPanel);
        StandardPanel.setLayout(borderLayout2);

        StandardPanel.add(MessagePanel, BorderLayout.CENTER);
        StandardPanel.add(ButtonPanel, BorderLayout.SOUTH);
        // The standard panel sits in NORTH, which leaves CENTER free for the stacktrace panel when
        // Details is selected.
        TopPanel.add(StandardPanel, BorderLayout.NORTH);

        // The OK button spans grid columns 0 to 2, centred; the Details toggle goes in column 1,
        // anchored EAST with a 10-pixel right inset.
        ButtonPanel.add(OKButton, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
        if(exceptionText != null)
            ButtonPanel.add(StacktraceButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
        StacktracePanel.add(StacktraceScrollPane, null);
        StacktraceScrollPane.getViewport().add(StacktraceArea, null);

        // The icon column has weightx 0, so it stays as wide as the icon. The message column has
        // weightx 5.0 and takes the extra width.
        MessagePanel.add(IconPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        IconPanel.add(IconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(20, 10, 10, 10), 0, 0));
        MessagePanel.add(MessageScrollPanel, new GridBagConstraints(1, 0, 1, 1, 5.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        MessageScrollPanel.getViewport().add(MessageArea, null);

        // Giving both text areas the panel's background makes them read as labels rather than
        // input fields.
        Color dialogColor = TopPanel.getBackground();
        MessageArea.setBackground(dialogColor);
        StacktraceArea.setBackground(dialogColor);

        // The icon is resolved from the classpath: type 0 gives Error.gif, type 2 gives Warn.gif,
        // and any other value, for example 1, gives Inform.gif.
        URL iconFileURL = null;
        if(messageType == 0)
        {
            iconFileURL = this.getClass().getClassLoader().getResource(
                    "com/valranix/alliance/component/client/images/Error.gif");
        }
        else if(messageType == 2)
        {
            iconFileURL = this.getClass().getClassLoader().getResource(
                    "com/valranix/alliance/component/client/images/Warn.gif");
        }
        else
        {
            iconFileURL = this.getClass().getClassLoader().getResource(
                    "com/valranix/alliance/component/client/images/Inform.gif");
        }
        ImageIcon icon = new ImageIcon(iconFileURL);
        IconLabel.setIcon(icon);
    }

    /**
     * Disposing ends the modal wait of the code that showed the dialog.
     */
    void OKButton_actionPerformed(ActionEvent e)
    {
        dispose();
    }

    /**
     * Selecting the toggle adds the stacktrace panel's current height to the dialog, then places
     * the panel in CENTER. For example, a dialog 220 high becomes 420 on the first toggle.
     * Deselecting subtracts the height the panel got while it was shown, before removing it, so
     * the dialog returns to its former height.
     */
    void StacktraceButton_actionPerformed(ActionEvent e)
    {
        Dimension currentSize = getSize();
        if(StacktraceButton.isSelected())
        {
            currentSize.height += StacktracePanel.getHeight();
            setSize(currentSize);
            TopPanel.add(StacktracePanel, BorderLayout.CENTER);
        }
        else
        {
            currentSize.height -= StacktracePanel.getHeight();
            setSize(currentSize);
            TopPanel.remove(StacktracePanel);
        }
        // Both containers are validated so that the layout is recomputed after the panel is added
        // or removed.
        TopPanel.validate();
        validate();
    }
}
