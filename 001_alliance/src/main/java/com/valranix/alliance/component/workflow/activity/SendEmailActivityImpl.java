/*
 * Evaluates each property as an expression and passes all of them to SystemUtil.sendMail in one
 * call. Nothing is stored in the workflow, and a failure from sendMail reaches the interpreter
 * through start().
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.util.SystemUtil;

import java.util.Collections;

/**
 * Sends an email to one recipient through SMTP (SystemUtil.sendMail, which takes the mail.smtp.*
 * system properties), with the file at "EmailAttachment" attached when one is given.
 */
public class SendEmailActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -8797000233785766394L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("to", "java.lang.String", null, "Address of the recipient."),
		new AlliancePropertyDescriptor("from", "java.lang.String", null, "Address of the sender."),
		new AlliancePropertyDescriptor("subject", "java.lang.String", null, "Subject."),
		new AlliancePropertyDescriptor("message", "java.lang.String", null, "Text of the email."),
		new AlliancePropertyDescriptor("EmailAttachment", "java.lang.String", null, "URL of a file to attach.")
	};

	protected void performActivity() throws Exception
	{
		// Null and empty both mean no attachment; otherwise the one URL becomes a single-element
		// list, since sendMail takes a list.
		String attachment = evaluateString("EmailAttachment");
		// The argument order is subject, message, attachments, from, to, which differs from the
		// order of the property table.
		SystemUtil.sendMail(evaluateString("subject"), evaluateString("message"),
			attachment == null || attachment.length() == 0 ? null : Collections.singletonList(attachment),
			evaluateString("from"), evaluateString("to"));
	}
}
