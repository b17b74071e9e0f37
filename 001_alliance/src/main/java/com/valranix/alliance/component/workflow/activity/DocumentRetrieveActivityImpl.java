/*
 * Turns the string form of an OID into a document object and stores where that document can be
 * fetched. The evaluated "documentOID" builds an OIDImpl, whose getObject yields the
 * DocObjectModel, and its URL goes to the target property as a string.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.object.DocObjectModel;
import com.valranix.alliance.component.workflow.PropertyUtil;
import com.valranix.alliance.service.object.OIDImpl;

import java.net.URL;

/**
 * Stores the external URL of the document whose OID (a string) is "documentOID" in the property
 * named by "propertyName".
 */
public class DocumentRetrieveActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -750294106553216384L;

	/**
	 * The defaults line up with DocumentStoreActivityImpl, which writes the OID to a property
	 * named documentOID by default.
	 */
	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("documentOID", "java.lang.String", "$documentOID", "OID of the document."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", "documentURL", "Property that receives its URL.")
	};

	protected void performActivity() throws Exception
	{
		DocObjectModel document = new OIDImpl<DocObjectModel>(evaluateString("documentOID")).getObject();
		URL url = document.getUrl();
		// A document with no URL stores null instead of failing; the target name is read raw, not
		// evaluated.
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), url == null ? null : url.toExternalForm());
	}
}
