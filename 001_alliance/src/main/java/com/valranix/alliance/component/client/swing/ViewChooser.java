/*
 * Holds the settings for a modal view chooser and shows it on demand: showDialog wraps a
 * ViewChooserPanel for the given reference, optional view and type in a dialog owned by the parent
 * frame, waits until the panel fires an action, and returns the panel's result, keeping its
 * selection for getSelection.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.view.ObjectView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class ViewChooser extends JComponent {

	private static final long serialVersionUID = -2377229366766668703L;
	JFrame parent = null;
	String title = "Workspace View Chooser";
	int type;
	OID<? extends ObjectReference> refOID = null;
	OID<? extends ObjectView> viewOID = null;
	Object selection;

	public ViewChooser(JFrame parent, String title, OID<? extends ObjectReference> refOID, int type) {
		this(parent, title, refOID, null, type);
	}

	public ViewChooser(JFrame parent, String title, OID<? extends ObjectReference> refOID,
			OID<? extends ObjectView> viewOID, int type) {
		this.parent = parent;
		this.title = title;
		this.type = type;
		this.refOID = refOID;
		this.viewOID = viewOID;
	}

	public int showDialog() {
		// Modal, so setVisible(true) below blocks until the panel's action listener hides and
		// disposes the dialog.
		final JDialog d = new JDialog(parent, title, true);
		ViewChooserPanel p = new ViewChooserPanel(refOID, viewOID, type);
		p.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				d.setVisible(false);
				d.dispose();
			}});
		d.getRootPane().setDefaultButton(p.getDefaultButton());
		d.getContentPane().add(p);
		d.setSize(p.getPreferredSize());

		d.pack();
		d.setVisible(true);

		// only these results carry a selection
		switch (p.getResult()) {
		case ViewChooserPanel.CREATE_VIEW:
			selection = p.getSelection();
			break;
		case ViewChooserPanel.OPEN_VIEW:
			selection = p.getSelection();
			break;
		case ViewChooserPanel.COPY_VIEW:
			selection = p.getSelection();
			break;
		}

		// For any other result, selection keeps its earlier value, null before the first create,
		// open or copy.
		return p.getResult();
	}


	public Object getSelection() {
		return selection;
	}
}
