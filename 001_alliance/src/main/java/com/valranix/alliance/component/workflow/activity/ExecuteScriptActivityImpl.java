package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.WorkflowScriptActivitySupport;
import com.valranix.alliance.service.language.LanguageManagerImpl;

import java.io.StringReader;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Runs the text of "script" in the script engine named by "language" (an engine name or file
 * extension) through WorkflowScriptActivitySupport: properties added to the activity are script
 * variables, "stdin" is the text the script reads, and "stdout", "stderr" and "result" name the
 * properties that receive its output, error output and value.
 */
public class ExecuteScriptActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -2553102359470813434L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("language", "java.lang.String", null, "Name or file extension of the script language."),
		new AlliancePropertyDescriptor("script", "java.lang.String", null, "The script."),
		new AlliancePropertyDescriptor("stdin", "java.lang.String", null, "Text given to the script as input."),
		new AlliancePropertyDescriptor("stdout", "java.lang.String", null, "Property that receives its output."),
		new AlliancePropertyDescriptor("stderr", "java.lang.String", null, "Property that receives its error output."),
		new AlliancePropertyDescriptor("result", "java.lang.String", null, "Property that receives its value.")
	};

	protected void performActivity() throws Exception
	{
		String language = evaluateString("language");
		ScriptEngineManager engines = ((LanguageManagerImpl)getWorkspace().getLanguageManager()).getScriptEngineManager();
		ScriptEngine engine = engines.getEngineByName(language);
		if (engine == null)
			engine = engines.getEngineByExtension(language);
		if (engine == null)
			throw new IllegalArgumentException("Unknown language: " + language);
		WorkflowScriptActivitySupport.performActivity(this, new StringReader((String)getActivityPropertyValue("script")), getClass().getName(), engine);
	}
}
