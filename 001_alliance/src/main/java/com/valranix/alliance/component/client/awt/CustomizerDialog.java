package com.valranix.alliance.component.client.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Customizer;

/**
 * Modal dialog around a bean's Customizer (which must be a Component); the customizer changes the
 * bean as the user works, "Done" closes it. The constructor returns when the dialog is closed.
 */
public class CustomizerDialog extends Dialog implements ActionListener {
	public CustomizerDialog(Frame owner, Customizer customizer) {
		super(owner, "Customize", true);
		Component body = (Component) customizer;
		setLayout(new BorderLayout());
		add(body, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		Button done = new Button("Done");
		done.addActionListener(this);
		buttons.add(done);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent evt) {
		dispose();
	}
}
