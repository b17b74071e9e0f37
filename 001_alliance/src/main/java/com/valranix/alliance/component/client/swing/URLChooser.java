package com.valranix.alliance.component.client.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Wrapper class to the URLChooserPanel.  Displays URLChooserPanel
 * in a modal dialog, using the title and parent frame passed in the
 * constructor.
 *
 */
public class URLChooser extends JComponent {

    Frame parent = null;
    String title = "URL Chooser";
    URL initialURL = null;
    URLChooserPanel p = null;

    /**
     * Constructor
     * @param parent the parent frame
     * @param title the title for the modal dialog
     */
    public URLChooser(Frame parent, String title) {
	this(parent,title,null);
    }

    /**
     * Constructor
     * @param parent the parent frame
     * @param title the title for the modal dialog
     * @param initialURL the initial URL to display
     */
    public URLChooser(Frame parent, String title, URL initialURL) {
	this.parent = parent;
	this.title = title;
	this.initialURL = initialURL;
    }

    /**
     * This blocks until the modal dialog is hidden, then returns the panel's result. Closing the
     * window without pressing OK or Cancel leaves the panel's initial ERROR_OPTION.
     */
    public int showDialog() {
	final JDialog d = new JDialog(parent,title,true);
	p = new URLChooserPanel(initialURL);

	// Both OK and Cancel fire this, so either one closes the dialog and lets setVisible below
	// return.
	p.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    d.setVisible(false);
		    d.dispose();
		}
	    });

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Without a parent, the dialog is centred on the screen. For example, a 400 by 200 panel over
	// an 800 by 600 parent at (100, 50) is placed at (300, 250).
	Rectangle parentBounds = (parent != null) ? parent.getBounds() :
	    new Rectangle(0,0,screenSize.width,screenSize.height);
	
	Dimension dialogSize = p.getPreferredSize();
	if (dialogSize.width > parentBounds.width)
	    dialogSize.width = parentBounds.width;
	if (dialogSize.height > parentBounds.height)
	    dialogSize.height = parentBounds.height;
    
	int xUL = parentBounds.x + (parentBounds.width-dialogSize.width)/2;
	int yUL = parentBounds.y + (parentBounds.height-dialogSize.height)/2;
	
	d.getContentPane().add(p);
	d.addWindowListener(new WindowAdapter() {
		public void windowClosed(WindowEvent evt) {
		    p.dispose();
		}
		public void windowClosing(WindowEvent evt) {
		    p.dispose();
		}
	    });
	d.getRootPane().setDefaultButton(p.getDefaultButton());
	
	d.setSize(dialogSize);
	d.setLocation(xUL, yUL);
	d.pack();
	d.setVisible(true);

	return p.getResult();
    }

    public URL getURL() {
	// This returns null until showDialog has run.
	return (p == null) ? null : p.getURL();
    }
}
