package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal URLChooser panel that is displayed by URLChooser.
 * After displayed, user can enter choice of file or URL in text
 * field.  If user presses the browse button, a file chooser is displayed
 * with a 'Select File' approve button.  If user
 * presses the 'Cancel' button, dialog is dismissed with choice results
 * set to CANCEL_OPTION.  If user presses 'OK', dialog is dismissed, choices
 * is verified against set of rules and results is set to APPROVE_OPTION
 * or ERROR_OPTION
 *
 */
public class URLChooserPanel extends JPanel {
    /**
     * getResult returns one of these codes. ERROR_OPTION is also the value before any button is
     * pressed.
     */
    public final static int CANCEL_OPTION = 0;
    public final static int APPROVE_OPTION = 1;
    public final static int ERROR_OPTION = 2;

    /**
     * the initial URL passed to the constructor
     */
    protected URL initialURL = null;

    /**
     * the result URL
     */
    protected URL resultURL = null;

    /**
     * the result user choice
     */
    protected int result = ERROR_OPTION;

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel urlPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    JLabel jLabel1 = new JLabel();
    JTextField jTextField1 = new JTextField();
    JButton browseButton = new JButton();

    /**
     * Constructor
     */
    public URLChooserPanel() {
	try {
	    jbInit();
	}
	catch(Exception e) {
	}
    }

    /**
     * Constructor
     * @param initialURL the initial URL
     */
    public URLChooserPanel(URL initialURL) {
	this();
	this.initialURL = initialURL;
	if (initialURL != null)
	    jTextField1.setText(initialURL.toString());
    }

    /**
     * Retrieve choosen URL.  If user did not press 'OK'
     * null is returned.
     * @return the url choosen by user
     */
    public URL getURL() {
	return resultURL;
    }

    /**
     * Retrieve user's choice.  The user choice is one
     * of APPROVE_OPTION, CANCEL_OPTION, or ERROR_OPTION.  ERROR_OPTION
     * indicates that user choice did not pass verification.
     * @return the user choice
     */
    public int getResult() {
	return result;
    }

    /**
     * Retrieve the default button for dialog containing this
     * panel.
     * @return the default button
     */
    public JButton getDefaultButton() {
	return okButton;
    }

    /**
     * Called when the dialog containing this panel is closed.
     * Does nothing.
     */
    public void dispose() {
    }

    /**
     * Add an ActionListener for when user presses 'OK' or 'CANCEL'
     * @param l the action listener
     */
    public void addActionListener(ActionListener l) {
	listenerList.add(ActionListener.class, l);
    }

    /**
     * Remove the action listener
     * @param l the action listener
     */
    public void removeActionListener(ActionListener l) {
	listenerList.remove(ActionListener.class, l);
    }

    /**
     * Fire an ActionEvent to all listeners.  Command string is
     * copied from initiating event.
     * @param evt the initiating event
     */
    protected void fireActionEvent(ActionEvent evt) {
	Object[] listeners = listenerList.getListenerList();
	String actionCommand = evt.getActionCommand();
	ActionEvent e = null;

	// process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2) {
	    // listenerList stores a class and its listener in alternating slots, hence the step of
	    // two. One event is built when first needed and shared by all listeners. It keeps the
	    // button's action command, so OK passes "okButton" and Cancel passes its text.
	    if (listeners[i] == ActionListener.class) {
		if (e == null)
		    e = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,
					actionCommand);
		((ActionListener) listeners[i+1]).actionPerformed(e);
	    }
	}
    }

    // Component initialization
    private void jbInit() throws Exception  {
	this.setLayout(borderLayout1);
	cancelButton.setText("Cancel");
	cancelButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    cancelButton_actionPerformed(e);
		}
	    });
	okButton.setActionCommand("okButton");
	okButton.setText("OK");
	okButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    okButton_actionPerformed(e);
		}
	    });
	jLabel1.setText("Enter File or URL:");
	browseButton.setActionCommand("browseButton");
	browseButton.setText("Browse...");
	browseButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    browseButton_actionPerformed(e);
		}
	    });
	
	jTextField1.setPreferredSize(new Dimension(200, 21));
	add(urlPanel, BorderLayout.CENTER);
	urlPanel.add(jLabel1, null);
	urlPanel.add(jTextField1, null);
	urlPanel.add(browseButton, null);
	add(buttonPanel, BorderLayout.SOUTH);
	buttonPanel.add(okButton, null);
	buttonPanel.add(cancelButton, null);
    }

    /**
     * invoke JFileChooser for user to browse the filesystem
     * for a file
     */
    void browseButton_actionPerformed(ActionEvent e) {
	// Only one file can be picked. Any result other than approval leaves the text field unchanged.
	JFileChooser fileChooser = new AllianceJFileChooser();
	fileChooser.setMultiSelectionEnabled(false);
	int result = fileChooser.showDialog(this, "Select File");
	if (result != JFileChooser.APPROVE_OPTION)
	    return;
	File selectedFile = fileChooser.getSelectedFile();
	jTextField1.setText(selectedFile.toString());
    }

    /**
     * screen 'OK' user choice
     * @param e the action event
     */
    void okButton_actionPerformed(ActionEvent e) {
	// if the string is a file, then it must be absolute
	String fileOrURLStr = jTextField1.getText().trim();
	File resultFile = new File(fileOrURLStr);
	if (resultFile.isAbsolute()) {
	    try {
		// APPROVE_OPTION is set first and replaced if the conversion throws.
		result = APPROVE_OPTION;
		resultURL = resultFile.toURL();
	    }
	    catch (MalformedURLException ex) {
		result = ERROR_OPTION;
	    }
	}
	else {
	    try {
		// must be a non-file URL
		resultURL = new URL(fileOrURLStr);
		result = APPROVE_OPTION;
	    }
	    catch (Exception ex) {
		try {
		    // try prepending 'http://'
		    resultURL = new URL("http://"+fileOrURLStr);
		    result = APPROVE_OPTION;
		}
		catch (Exception ex2) {
		    result = ERROR_OPTION;
		}
	    }
	}
	// The event fires for every outcome, including ERROR_OPTION.
	fireActionEvent(e);
    }

    /**
     * screen the user cancel choice
     * @param e the action event
     */
    void cancelButton_actionPerformed(ActionEvent e) {
	result = CANCEL_OPTION;
	fireActionEvent(e);
    }

}
