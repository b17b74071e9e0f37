package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.object.DocObjectModel;
import com.valranix.alliance.component.workflow.PropertyUtil;
import com.valranix.alliance.service.object.RemoteFileObjectImpl;

import java.io.IOException;
import java.net.URL;

/**
 * Stores the file at "URLspecifier" as a new document of the workspace's document manager and
 * stores the document's OID, as a string, in the property named by "propertyName".
 */
public class DocumentStoreActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 4669011719001312532L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("URLspecifier", "java.lang.String", null, "URL of the file to store."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", "documentOID", "Property that receives the document's OID.")
	};

	protected void performActivity() throws Exception
	{
		String spec = evaluateString("URLspecifier");
		DocObjectModel document = getWorkspace().getStorageManager().getDocumentManager().newDocument(new RemoteFileObjectImpl(new URL(spec)));
		if (document == null)
			throw new IOException("Cannot store document: " + spec);
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), document.getOID().toExternalForm());
	}
}
