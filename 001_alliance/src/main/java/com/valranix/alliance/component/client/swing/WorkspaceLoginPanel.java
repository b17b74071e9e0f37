/*
 * Builds a login form with a user name, a domain list, a password and an unconfirmed-user
 * checkbox, and shows it in a modal option-pane dialog. The constructor lays out the widgets, then
 * fills the domain list and sets the checkbox from the workspace's security manager and its
 * server's authentication mode; a failure is passed to MessageHandler, and the error label is
 * hidden either way. Checkbox and text changes keep the password and domain fields and the Login
 * button in step. showDialog stores the outcome in result, and the getters then read the entered
 * values, returning null for disabled fields.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>Allows an individual to log in to a workspace server.</p>
 */
public class WorkspaceLoginPanel extends JPanel
{
    /**
     * Placeholder item shown in place of the "other" domain; getDomain turns it back into null,
     * and setDomain turns null into it.
     */
    private final static String DEFAULT_DOMAIN = "--default--";

    public final static int LOGIN_OPTION  = JOptionPane.OK_OPTION;
    public final static int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
    /**
     * Not a JOptionPane value; result holds it only until a button handler or showDialog assigns
     * another.
     */
    public final static int CLOSED_OPTION = -1;

    /**
     * Supplies the security manager and the server that infoInit and showDialog consult.
     */
    Workspace workspace = null;
    int       result    = CLOSED_OPTION;

    BorderLayout  borderLayout1 = new BorderLayout();
    JPanel        jPanel1       = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel        promptLabel1  = new JLabel();
    JLabel        promptLabel2  = new JLabel();
    JLabel        userNameLabel = new JLabel();
    JTextField    userNameField = new JTextField();
    JLabel        domainLabel   = new JLabel();
    JComboBox     domainComboBox = new JComboBox();
    JLabel        passwordLabel = new JLabel();
    JPasswordField passwordField = new JPasswordField();
    JCheckBox     asGuestCheckbox = new JCheckBox();
    JLabel        errorLabel      = new JLabel();
    /**
     * Shared by this panel's own handlers and the pane from createJOptionPane, so one press both
     * sets result and closes the pane.
     */
    protected final JButton loginButton  = new JButton();
    protected final JButton cancelButton = new JButton();

    /**
     * <p>Creates a new WorkspaceLoginPanel.</p>
     *
     * @param workspace a <code>Workspace</code> value
     */
    public WorkspaceLoginPanel(Workspace workspace)
    {
        this.workspace = workspace;

        try {
            jbInit();
            infoInit();
        }
        catch (Exception e) {
            // If jbInit fails, infoInit is skipped; either way the panel is still constructed.
            MessageHandler.error(e);
        }
        finally {
            // Runs on success and failure alike, so the error label starts hidden until a caller
            // shows it.
            displayError(false);
        }
    }

    /**
     * Wraps this panel in an information pane whose only options are the two shared buttons. A
     * dialog made from the pane closes when the pane's value is set, so each button's listener
     * stores that button as the value. Each call adds another such pair of listeners to the same
     * buttons.
     */
    public JOptionPane createJOptionPane() {
        final JOptionPane pane = new JOptionPane(this, JOptionPane.INFORMATION_MESSAGE,
                                    JOptionPane.DEFAULT_OPTION, null, new Object[]{loginButton, cancelButton}, loginButton);
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pane.setValue(loginButton);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pane.setValue(cancelButton);
            }
        });
        // Making Login the initial value gives it focus when the pane is shown.
        pane.setInitialValue(loginButton);
        pane.selectInitialValue();
        return pane;
    }
    
    /**
     * Shows the form modally until a final choice is made and returns LOGIN_OPTION or
     * CANCEL_OPTION; this method never returns CLOSED_OPTION. Login ends the loop at once. Cancel
     * or closing the window asks whether to log in as an unconfirmed user, unless the server
     * always authenticates. No sends the user back to a new dialog, and Yes ends with
     * CANCEL_OPTION.
     */
    public int showDialog(Component parentComponent, String title) {
        JOptionPane pane = createJOptionPane();
        
        for (;;) {
	    // A new dialog is made on each pass because the previous one was disposed; the same pane
	    // and panel, with their typed text, are reused.
	    JDialog dialog = pane.createDialog(parentComponent, title);
	    dialog.setVisible(true);
	    dialog.dispose();
            // Anything but loginButton, including whatever value closing the window leaves, takes
            // the else branch.
            Object value = pane.getValue();

            if (value == loginButton) {
                result = LOGIN_OPTION;
            } else {
                try {
                    WorkspaceServer ws = workspace.getWorkspaceServer();
                    int authenticationMode = ws.getAuthenticationMode();
                    
                    if (authenticationMode != WorkspaceServer.ALWAYS_AUTHENTICATE) {
                        int answer = JOptionPane.showConfirmDialog(parentComponent, "Attempt to login as an unconfirmed user?", title, JOptionPane.YES_NO_OPTION);

                        if (answer != JOptionPane.YES_OPTION) {
                            // Skips the break, so the login form is shown again.
                            continue;
                        }
                    }
                }
                catch (Exception e) {
                }
                
                result = CANCEL_OPTION;
            }
            
            break;
	}
        
	return result;
    }
    
    public void displayError(boolean showError) {
        errorLabel.setVisible(showError);
    }

    public String getUserName() {
        return userNameField.getText();
    }

    public void setUserName(String userName) {
        userNameField.setText(userName);
    }

    /**
     * Returns null while the unconfirmed-user checkbox has disabled the field; otherwise returns
     * the typed characters.
     */
    public char[] getPassword() {
        char[] password = (char[])null;
        
        if (passwordField.isEnabled()) {
            password = passwordField.getPassword();
        }

        return password;
    }

    /**
     * Null means the field is disabled for an unconfirmed user, or the placeholder for the "other"
     * domain is selected.
     */
    public String getDomain() {
        String domain = null;

        if (domainComboBox.isEnabled()) {
            domain = (String)domainComboBox.getSelectedItem();

            if (domain != null && domain.equals(DEFAULT_DOMAIN)) {
                domain = null;
            }
        }
                
        return domain;
    }

    /**
     * The combo box is not made editable, so a name that is not in the list leaves the selection
     * unchanged.
     */
    public void setDomain(String domain) {
        if (domain == null) {
            domain = DEFAULT_DOMAIN;
        }

        domainComboBox.setSelectedItem(domain);
    }

    public int getResult() {
        return result;
    }

    /**
     * Checking the box disables the password and domain fields, which makes getPassword and
     * getDomain return null.
     */
    private void manageFields() {
        boolean asGuest = asGuestCheckbox.isSelected();

	passwordField.setEnabled(!asGuest);
	domainComboBox.setEnabled(!asGuest);
    }

    /**
     * Login is enabled only while the user name is non-empty; this runs on every insert into or
     * removal from the name field.
     */
    private void manageButtons() {
        String text = userNameField.getText();
        int    len  = text.length();
        
        loginButton.setEnabled(len > 0);
    }

    /**
     * Refills the domain list and sets the checkbox from the server's authentication mode, then
     * brings the fields and the button in line with that state. Exceptions from the workspace
     * services reach the constructor.
     */
    private void infoInit() throws Exception {
        domainComboBox.removeAllItems();

        com.valranix.alliance.service.security.SecurityManager securityManager = workspace.getSecurityManager();
        Set             domainNames     = securityManager.getDomainNames();

        // If the set held "other", that name is taken out of the returned set and the placeholder
        // goes first. The other names follow in the set's iteration order.
        if (domainNames.remove("other")) {
            domainComboBox.addItem(DEFAULT_DOMAIN);
        }

        for (Iterator domainIterator = domainNames.iterator(); 
             domainIterator.hasNext(); ) {
            String domain = (String)domainIterator.next();

            domainComboBox.addItem(domain);
        }

        WorkspaceServer ws                 = workspace.getWorkspaceServer();
        int             authenticationMode = ws.getAuthenticationMode();

        // Both fixed modes lock the checkbox; any other mode leaves it unchecked and free for the
        // user to toggle.
        if (authenticationMode == WorkspaceServer.ALWAYS_AUTHENTICATE) {
            asGuestCheckbox.setSelected(false);
            asGuestCheckbox.setEnabled(false);
        }
        else if (authenticationMode == WorkspaceServer.NEVER_AUTHENTICATE) {
            asGuestCheckbox.setSelected(true);
            asGuestCheckbox.setEnabled(false);
        }

        // setSelected does not fire the checkbox's action listener, so these calls are the only
        // way the fields and button match the mode set above.
        manageFields();
        manageButtons();
    }

    /**
     * <p>Builds the components and their layout.</p>
     *
     * @exception Exception an exception.
     */
    private void jbInit() throws Exception
    {
	setLayout(borderLayout1);
	jPanel1.setLayout(gridBagLayout1);
	promptLabel1.setText("Please login with your user name, domain, and password,");
	promptLabel2.setHorizontalAlignment(SwingConstants.LEFT);
	promptLabel2.setHorizontalTextPosition(SwingConstants.LEFT);
	promptLabel2.setText("or enter user name and check \"As an unconfirmed user\"");
	userNameLabel.setText("User Name:");
	userNameLabel.setLabelFor(userNameField);
	domainLabel.setText("Domain:");
	domainLabel.setLabelFor(domainComboBox);
	passwordLabel.setText("Password:");
	passwordLabel.setLabelFor(passwordField);
	asGuestCheckbox.setText("As an unconfirmed user");
	asGuestCheckbox.setActionCommand("asGuestCheckbox");
	asGuestCheckbox.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
		    asGuestCheckbox_actionPerformed(e);
		}
	    });
	errorLabel.setForeground(Color.red);
	errorLabel.setText("*Login incorrect.  Please try again.");
	// Only text insertions and removals affect the Login button, so attribute changes are ignored.
	userNameField.getDocument().addDocumentListener(new DocumentListener() {
		public void changedUpdate(DocumentEvent e) {
		}
		public void insertUpdate(DocumentEvent e) {
		    userNameField_insertUpdate(e);
		}
		public void removeUpdate(DocumentEvent e) {
		    userNameField_removeUpdate(e);
		}
	    });
	// Grid rows from the top: the prompts at 0 and 1, the error label at 2, then name, domain and
	// password at 3 to 5, and the checkbox at 6. The error label is added last but is placed at
	// row 2.
	add(jPanel1, BorderLayout.CENTER);
	jPanel1.add(promptLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                                                         , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	jPanel1.add(promptLabel2, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                                                         , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	jPanel1.add(userNameLabel,  new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                                           , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), 0, 0));
	jPanel1.add(userNameField,  new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
                                                           , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 0, 0), 0, 0));
	jPanel1.add(domainLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	jPanel1.add(domainComboBox, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                                                           , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
	jPanel1.add(passwordLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                                          , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	jPanel1.add(passwordField, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                                                          , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
	jPanel1.add(asGuestCheckbox, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
                                                            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	jPanel1.add(errorLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                                                       , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

	// Neither button is added to this panel; they appear only in the pane built by
	// createJOptionPane.
	loginButton.setText("Login");
	loginButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
		    loginButton_actionPerformed(e);
		}
	    });
	cancelButton.setText("Cancel");
	cancelButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
		    cancelButton_actionPerformed(e);
		}
	    });
    }
    
    /**
     * Sets result whenever Login is pressed, whether or not the press happens inside showDialog.
     */
    void loginButton_actionPerformed(ActionEvent e)
    {
	result = LOGIN_OPTION;
    }

    void cancelButton_actionPerformed(ActionEvent e)
    {
	result = CANCEL_OPTION;
    }

    void asGuestCheckbox_actionPerformed(ActionEvent e)
    {
	manageFields();
    }

    void userNameField_insertUpdate(DocumentEvent e)
    {
	manageButtons();
    }

    void userNameField_removeUpdate(DocumentEvent e)
    {
	manageButtons();
    }
    
}
