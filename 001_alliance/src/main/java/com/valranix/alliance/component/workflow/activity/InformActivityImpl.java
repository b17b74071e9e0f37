/*
 * Blocks the interpreter's thread on a modal Swing dialog until someone dismisses it; it writes no
 * property.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

import javax.swing.JOptionPane;

/**
 * Shows "message" in an information dialog on the server and waits until it is closed.
 */
public class InformActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 4154734010937012232L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("message", "java.lang.String", null, "The message."),
		new AlliancePropertyDescriptor("title", "java.lang.String", "Inform", "Title of the dialog.")
	};

	protected void performActivity() throws Exception
	{
		// A null parent makes JOptionPane use its default frame; where no display exists, Swing
		// throws a HeadlessException.
		JOptionPane.showMessageDialog(null, evaluateString("message"), evaluateString("title"), JOptionPane.INFORMATION_MESSAGE);
	}
}
