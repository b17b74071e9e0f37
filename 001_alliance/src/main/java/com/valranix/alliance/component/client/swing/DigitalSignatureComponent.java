package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * This class provides a Component for displaying digital signatures.
 */
public class DigitalSignatureComponent extends JPanel {
	long timeStamp = -1; // The signing time.
	Object signer = null; // The signer (place holder object instead of a certificate)
	boolean isValid = false; // Is the signature valid - required another signature (or revocation) if false
	Icon unsignedIcon = null;
	Icon signedIcon = null;
    protected transient Principal principal;
    /**
     * Superclass construction runs before field initializers, so overrides called from the JPanel
     * constructor see jButton1 as null. That is why every delegating method checks it first.
     */
    JButton jButton1 = new JButton();
    /**
     * This explicit initializer runs after the JPanel constructor, so it discards any pcs created
     * by addPropertyChangeListener during that constructor. Until a listener is added, this class
     * fires no property events.
     */
    PropertyChangeSupport pcs = null;
    
    /**
     * Constructor.
     */
    public DigitalSignatureComponent() {
    	jButton1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    	setLayout(new BorderLayout());
    	add(jButton1);
    	// A click marks the signature valid. updateInfo enables the button only for an invalid
    	// signature made by the current user.
    	jButton1.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			setValid(true);
    		}
    	});
    	
    	// Load up icons
    	String signedIconResourceName = "com/valranix/alliance/component/client/images/SignatureSignedIconColor16.gif";
        // The images are looked up through this class's loader, and getResource returns null when
        // the path is not found.
        signedIcon = new ImageIcon(this.getClass().getClassLoader().getResource(signedIconResourceName));
    	String unsignedIconResourceName = "com/valranix/alliance/component/client/images/SignatureUnsignedIconColor16.gif";
        unsignedIcon = new ImageIcon(this.getClass().getClassLoader().getResource(unsignedIconResourceName));

    	// Handle overrides
        super.setBackground(jButton1.getBackground());
        // These calls and the setBackground call above go to the superclass directly. The panel
        // copies the button's look without writing the values back into the button or firing
        // events.
        super.setForeground(jButton1.getForeground());
        super.setOpaque(jButton1.isOpaque());
        super.setFont(jButton1.getFont());
        // Shows the initial unsigned state and disables both the panel and the button.
        updateInfo();
    }
    
    /**
     * This is too opaque to me to extend, because the delegate state is not within the superclass hierarchy.
     * We override all the property "get" and "set" methods and delegate them to the JButton control inside.
     */
    public void setOpaque(boolean isOpaque) {
        // The superclass fires the change, so listeners hear it once.
        super.setOpaque(isOpaque);
        if (this.jButton1 != null) {
            this.jButton1.setOpaque(isOpaque);
        }
    }
    public boolean isOpaque() {
        // Once built, the button holds the real state for every delegated property.
        return (this.jButton1 != null) ? this.jButton1.isOpaque() : super.isOpaque();
    }
    
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.jButton1 != null) {
            this.jButton1.setEnabled(enabled);
        }
    }
    public boolean isEnabled() {
        return (this.jButton1 != null) ? this.jButton1.isEnabled() : super.isEnabled();
    }

    public void setToolTipText(String textString) {
        super.setToolTipText(textString);
        if (this.jButton1 != null) {
            this.jButton1.setToolTipText(textString);
        }
    }
    public String getToolTipText() {
	    return (this.jButton1 != null) ? this.jButton1.getToolTipText() : super.getToolTipText();
    }
    
    public void setBackground(Color color) {
        super.setBackground(color);
        if (this.jButton1 != null) {
            this.jButton1.setBackground(color);
        }
    }
    public Color getBackground() {
        return (this.jButton1 != null) ? this.jButton1.getBackground() : super.getBackground();
    }
    
    public void setForeground(Color color) {
        super.setForeground(color);
        if (this.jButton1 != null) {
            this.jButton1.setForeground(color);
        }
    }
    public Color getForeground() {
        return (this.jButton1 != null) ? this.jButton1.getForeground() : super.getForeground();
    }
    
    public void setFont(Font font) {
        super.setFont(font);
        if (this.jButton1 != null) {
            this.jButton1.setFont(font);
        }
    }
    public Font getFont() {
        return (this.jButton1 != null) ? this.jButton1.getFont() : super.getFont();
    }
    
	//
	// Aliasing accessor methods
	//
    public void setHorizontalAlignment(int alignment) {
        // Check here because we see install invoked from super constructor
        if (this.jButton1 != null) {
        	int oldValue = this.getHorizontalAlignment();
        	this.jButton1.setHorizontalAlignment(alignment);
        	if (pcs != null) {
        		pcs.firePropertyChange("horizontalAlignment", oldValue, alignment);
        	}
        }
    }
    /* Return the the jButton1 horizontal alignment if the button has been constructed */
    public int getHorizontalAlignment() {
        // RIGHT here, and CENTER for the text positions, are reported only before jButton1 exists.
        // Values set before then are dropped.
        return (this.jButton1 != null) ? this.jButton1.getHorizontalAlignment() : JLabel.RIGHT;
    }
    public void setVerticalAlignment(int alignment) {
        // Check here because we see install invoked from super constructor
        if (this.jButton1 != null) {
        	int oldValue = this.getVerticalAlignment();
        	this.jButton1.setVerticalAlignment(alignment);
        	if (pcs != null) {
        		pcs.firePropertyChange("verticalAlignment", oldValue, alignment);
        	}
        }
    }
    /* Return the the jButton1 vertical alignment if the button has been constructed */
    public int getVerticalAlignment() {
        return (this.jButton1 != null) ? this.jButton1.getVerticalAlignment() : JLabel.RIGHT;
    }
    public void setHorizontalTextPosition(int textPosition) {
        if (this.jButton1 != null) {
        	int oldValue = this.jButton1.getHorizontalTextPosition();
        	this.jButton1.setHorizontalTextPosition(textPosition);
        	if (pcs != null) {
        		pcs.firePropertyChange("horizontalTextPosition", oldValue, textPosition);
                }
        }
    }
    /* Return the the jButton1 horizontal text position if the button has been constructed */
    public int getHorizontalTextPosition() {
        return (this.jButton1 != null) ? this.jButton1.getHorizontalTextPosition() : JLabel.CENTER;
    }
    public void setVerticalTextPosition(int textPosition) {
        // Check here because we see install invoked from super constructor
        if (this.jButton1 != null) {
        	int oldValue = this.jButton1.getVerticalTextPosition();
        	this.jButton1.setVerticalTextPosition(textPosition);
        	if (pcs != null) {
        		pcs.firePropertyChange("verticalTextPosition", oldValue, textPosition);
                }
        }
    }
    /* Return the the jButton1 vertical text position if the button has been constructed */
    public int getVerticalTextPosition() {
        return (this.jButton1 != null) ? this.jButton1.getVerticalTextPosition() : JLabel.CENTER;
    }

	//
	// Bound (maintained) properties
	//
	
    /**
     * Set the signed icon.
     * 
     * @param icon the signed icon to set
     */
    public void setSignedIcon(Icon icon) {
    	Icon oldValue = this.signedIcon;
    	signedIcon = icon;
    	// The button is refreshed before listeners hear of the change.
    	updateInfo();
		if (pcs != null) {
			pcs.firePropertyChange("signedIcon", oldValue, icon);
		}
    }
    /**
     * Get the signed icon.
     * 
     * @return the signed icon
     */
    public Icon getSignedIcon() {
    	return signedIcon;
    }
    /**
     * Set the unsigned icon.
     * 
     * @param icon the unsigned icon to set
     */
    public void setUnsignedIcon(Icon icon) {
    	Icon oldValue = this.unsignedIcon;
    	unsignedIcon = icon;
    	updateInfo();
		if (pcs != null) {
			pcs.firePropertyChange("unsignedIcon", oldValue, icon);
        }
    }
    /**
     * Get the unsigned icon.
     * 
     * @return the unsigned icon
     */
    public Icon getUnsignedIcon() {
    	return unsignedIcon;
    }
    /**
     * Set the principal of the current user so we can match it to the signer.
     * @param principal the current principal
     */
    public void setPrincipal(Principal principal) {
    	// Once a non-null principal is set, any further call throws, while a null leaves it
    	// settable. The display is refreshed so the button's enabled state follows the new
    	// principal at once.
    	if (this.principal != null) {
    		throw new UnsupportedOperationException("Cannot reset principal");
    	}
        this.principal = principal;
        updateInfo();
    }
    /**
     * Set the time stamp on the signature.
     * 
     * @param timeStamp a timestamp
     */
    public void setTimeStamp(long timeStamp) {
    	long oldValue = this.timeStamp;
    	this.timeStamp = timeStamp;
    	updateInfo();
		if (pcs != null) {
			// PropertyChangeSupport fires nothing when old and new are equal, so setting the same
			// timestamp again gives no event.
			pcs.firePropertyChange("timeStamp", new Long(oldValue), new Long(timeStamp));
        }
    }
    /**
     * Get the timestamp on the signature.
     * 
     * @return the timestamp
     */
    public long getTimeStamp() {
    	return this.timeStamp;
    }
    /**
     * Set the signer of the signature.
     * 
     * @param signer the signer of the signature.
     */
    public void setSigner(Object signer) {
    	Object oldValue = this.signer;
    	this.signer = signer;
    	updateInfo();
		if (pcs != null) {
			pcs.firePropertyChange("signer", oldValue, signer);
        }
    }
    /**
     * Get the signer of the signature.
     * 
     * @return the signer
     */
    public Object getSigner() {
    	return signer;
    }
    /**
     * Set the status of the signature.
     * 
     * @param isValid true if signature was valid when validated otherwise false
     */
    public void setValid(boolean isValid) {
    	boolean oldValue = this.isValid;
    	this.isValid = isValid;
    	updateInfo();
		if (pcs != null) {
			pcs.firePropertyChange("valid", oldValue, isValid);
        }
    }
    /**
     * Get the status of the signature.
     * 
     * @return true if signature is good otherwise false
     */
    public boolean isValid() {
        return this.isValid;
    }
 	
   
    /**
     * Show the information on the display.
     */
    protected void updateInfo() {
    	Icon icon = isValid?signedIcon:unsignedIcon;
        jButton1.setIcon(icon);
        // To disable the icon properly, we need to set both the icon and the disabled icon
        jButton1.setDisabledIcon(icon);
    	if (signer == null) {
    		jButton1.setText("Unsigned");
    		jButton1.setToolTipText(null);
    		// This goes through the override and disables the panel as well as the button. The
    		// other branches change only the button.
    		setEnabled(false);
    		// Make it look non-clickable
            jButton1.setBorderPainted(false);
    	}
    	else if (! isValid) {
    		jButton1.setText(signer.toString());
    		// See if it's made by this user (we compare to a String or a Principal)
    		boolean isEnabled = false;
    		// A String signer is matched against the local user name and any other signer against
    		// principal. By the equals contract, a non-String signer never matches while no
    		// principal is set.
    		if (signer instanceof String) {
    			isEnabled = signer.equals(WorkspaceServerManager.getLocalUserName());
    		}
    		else {
        		isEnabled = signer.equals(principal);
    		}
    		// Only the current user's own invalid signature gets a live, bordered button, and its
    		// click re-signs through setValid(true).
    		jButton1.setEnabled(isEnabled);
    		// Make it look clickable
            jButton1.setBorderPainted(isEnabled);
    		if (isEnabled) {
    			jButton1.setToolTipText("Please re-sign");
    		}
    		else {
    			jButton1.setToolTipText("Signer must re-sign");
    		}
    	}
    	else {
    		// Some good signature of what was supposed to be.
    		jButton1.setText(signer.toString());
    		jButton1.setEnabled(false);
    		// Make it look non-clickable
            jButton1.setBorderPainted(false);
    		// 0 and the initial -1 hide the tooltip. Any other value is shown as a
    		// date.
    		if (timeStamp == 0 || timeStamp == -1) {
    			jButton1.setToolTipText(null);
    		}
    		else {
    			// This uses the JVM's default pattern and locale.
    			SimpleDateFormat dateFormat = new SimpleDateFormat();
    			String dateString = dateFormat.format(new Date(timeStamp));
    			// The html wrapper makes Swing render the tooltip as HTML.
    			jButton1.setToolTipText("<html>"+dateString+"</html>");
    		}
    	}
    }
    
 	/**
 	 * Listeners go into pcs, which is created on first use, and into the superclass support, so
 	 * they hear both the events this class fires through pcs and the inherited ones.
 	 */
 	public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
		super.addPropertyChangeListener(listener);
		if (pcs == null) {
			pcs = new java.beans.PropertyChangeSupport(this);
		}
    	pcs.addPropertyChangeListener(listener);
	}
	public void addPropertyChangeListener(String propName, java.beans.PropertyChangeListener listener) {
		super.addPropertyChangeListener(propName, listener);
		if (pcs == null) {
			pcs = new java.beans.PropertyChangeSupport(this);
		}
    	pcs.addPropertyChangeListener(propName, listener);
	}
	/**
	 * Before any listener was added pcs holds nothing to remove.
	 */
	public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
		super.removePropertyChangeListener(listener);
		if (pcs == null) {
			return;
		}
		pcs.removePropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(String propName, java.beans.PropertyChangeListener listener) {
		super.removePropertyChangeListener(propName, listener);
		if (pcs == null) {
			return;
		}
		pcs.removePropertyChangeListener(propName, listener);
	}
	

}
