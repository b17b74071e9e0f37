/*
 * Wizard-style panel with a replaceable message area in the center and Back, Next and Cancel
 * buttons right-aligned along the bottom. Every button click goes through one shared listener to
 * the panel's own listener list, and the button's action command tells NEXT, BACK and CANCEL
 * apart. The first and last flags decide which navigation buttons are visible, so they should be
 * changed through their setters, which re-run manageButtons. A listener can call vetoAction to
 * keep later listeners from seeing the current event.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JWizardPanel extends JImagePanel {

    public final static String NEXT = "NEXT";
    public final static String BACK = "BACK";
    public final static String CANCEL = "CANCEL";
    /**
     * Package-private; assigning this or first directly skips the button visibility update that
     * the setters perform.
     */
    boolean last = false;
    boolean first = true;
    private JButton backButton = new JButton();
    private JButton nextButton = new JButton();
    private JButton cancelButton = new JButton();
    /**
     * Blank label after Cancel that leaves a gap at the right edge of the button row.
     */
    private JLabel spacerLabel = new JLabel();
    private JPanel buttonPanel = new JPanel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JPanel messagePanel = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout borderLayout1 = new BorderLayout();
    private List<ActionListener> listeners = new ArrayList<ActionListener>();
    /**
     * Reset at the start of every dispatch, so a veto only affects the event being delivered.
     */
    private boolean actionVetoed = false; // allows an action listener to intercept

    /** Constructs a panel that looks like a panel from a wizard */
    public JWizardPanel() {
        try {
            jbInit();
            // Applies the initial flags: first is true and last is false, so Back starts hidden
            // and Next shown.
            manageButtons();
            // One listener serves all three buttons; listeners registered on the panel receive the
            // original button event and read its action command.
            ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    fireActionListener(evt);
                }
            };
            nextButton.addActionListener(actionListener);
            backButton.addActionListener(actionListener);
            cancelButton.addActionListener(actionListener);
        } catch (Exception e) {
        }
    }

    private void jbInit() throws Exception {
        setLayout(borderLayout1);
        messagePanel.setLayout(borderLayout2);
        add(messagePanel, BorderLayout.CENTER);
        messagePanel.setOpaque(false);

        backButton.setText("<Back");
        // The action commands are the public constants, which listeners compare against.
        backButton.setActionCommand(BACK);
        nextButton.setText("Next>");
        nextButton.setActionCommand(NEXT);
        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(CANCEL);
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(spacerLabel);
        add(buttonPanel, java.awt.BorderLayout.SOUTH);

        spacerLabel.setText("        ");
    }

    /**
     * labelID must be BACK, NEXT or CANCEL; any other value, including null, is ignored.
     */
    public void setButtonText(String labelID, String label) {
        if (BACK.equals(labelID)) {
            backButton.setText(label);
        } else if (NEXT.equals(labelID)) {
            nextButton.setText(label);
        } else if (CANCEL.equals(labelID)) {
            cancelButton.setText(label);
        }
    }

    /**
     * Returns null for an unknown labelID.
     */
    public String getButtonText(String labelID) {
        String text = null;
        if (BACK.equals(labelID)) {
            text = backButton.getText();
        } else if (NEXT.equals(labelID)) {
            text = nextButton.getText();
        } else if (CANCEL.equals(labelID)) {
            text = cancelButton.getText();
        }
        return text;
    }

    /**
     * Gives direct access to a button, for example to disable it; returns null for an unknown
     * labelID.
     */
    public JButton getButton(String labelID) {
        JButton button = null;
        if (BACK.equals(labelID)) {
            button = backButton;
        } else if (NEXT.equals(labelID)) {
            button = nextButton;
        } else if (CANCEL.equals(labelID)) {
            button = cancelButton;
        }
        return button;
    }

    protected void manageButtons() {
        backButton.setVisible(!first);
        nextButton.setVisible(!last);
        cancelButton.setVisible(true);
    }

    /** Call this from an ActionListener prior to completing an actionPerformed()
     * to stop further listeners
     */
    public void vetoAction() {
        actionVetoed = true;
    }

    protected void fireActionListener(ActionEvent evt) {
        actionVetoed = false;

        // iterate over a copy of the listener list
        List<ActionListener> currentListeners = new ArrayList<ActionListener>(listeners);

        for (ActionListener listener : currentListeners) {
            // Checked before each call, so the listener that vetoes still finishes and only the
            // listeners after it are skipped.
            if (actionVetoed) {
                break;
            }
            listener.actionPerformed(evt);
        }
    }

    public void addActionListener(ActionListener listener) {
        // Inserting at index 0 makes the most recently added listener run first, so it can veto
        // listeners registered before it.
        listeners.add(0, listener);
    }

    public void removeActionListener(ActionListener listener) {
        // If a listener was added more than once, only its first entry is removed.
        listeners.remove(listener);
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
        manageButtons();
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
        manageButtons();
    }

    /**
     * Strings and Icons are wrapped in a JLabel and Components are shown as given. Any other
     * value, including null, leaves the message area empty.
     */
    public void setMessage(Object message) {
        messagePanel.removeAll();
        Component messageComponent = null;
        if (message instanceof String) {
            messageComponent = new JLabel((String) message);
        } else if (message instanceof Icon) {
            messageComponent = new JLabel((Icon) message);
        } else if (message instanceof Component) {
            messageComponent = ((Component) message);
        }
        if (messageComponent != null) {
            messagePanel.add(messageComponent);
        }
        // Re-lays out the panel so the replaced message component is displayed.
        validate();
    }
}
