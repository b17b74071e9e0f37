/*
 * Runs a workflow activity written as a script. The script is a resource named after the
 * activity's class plus the language extension. The engine for that extension comes from the
 * workspace's language manager. The activity and its extra properties are bound as script
 * variables, and the script's stdin, stdout and stderr are connected to strings set by activity
 * properties. After evaluation, the result and captured output are written back as interpreter
 * properties.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.activity.WorkflowActivityImpl;
import com.valranix.alliance.service.language.LanguageManagerImpl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleBindings;
import javax.script.SimpleScriptContext;

public class WorkflowScriptActivitySupport {
	public static void performActivity(WorkflowActivityImpl activity, String languageExtension) throws Exception {
		String className = activity.getClass().getName();
		// Example: activity class a.b.Copy with extension groovy is looked up as a/b/Copy.groovy
		// through the activity's class loader.
		String sourceName = className.replace('.', '/') + '.' + languageExtension;
		ClassLoader classLoader = activity.getClass().getClassLoader();
		URL sourceURL = classLoader.getResource(sourceName);
		if (sourceURL == null) {
			throw new IllegalStateException("Script not found: " + sourceName);
		}
		// The workspace's language manager must be a LanguageManagerImpl, or the cast throws
		// ClassCastException.
		LanguageManagerImpl languageManager = (LanguageManagerImpl)activity.getWorkspace().getLanguageManager();
		ScriptEngineManager scriptEngineManager = languageManager.getScriptEngineManager();
	    ScriptEngine scriptEngine = scriptEngineManager.getEngineByExtension(languageExtension);
	    Reader reader = null;
	    try {
	    	reader = new InputStreamReader(sourceURL.openStream());
	    	performActivity(activity, reader, sourceName, scriptEngine);
	    } finally {
	    	// This overload opened the reader, so it also closes it; the other overload leaves
	    	// closing to its caller.
	    	try {reader.close();} catch (Exception ex2) {};
	    }
	}
	public static void performActivity(WorkflowActivityImpl activity, Reader reader, String sourceName, ScriptEngine scriptEngine) throws Exception {
		StringReader stdinReader = null;
		// The stdin property holds the input text itself, while stdout, stderr and result hold
		// names of interpreter properties to write into.
		String stdinVal = (String)activity.getActivityPropertyValue("stdin");
		if (stdinVal != null) {
			stdinReader = new StringReader(stdinVal);
		}
		StringWriter stdoutWriter = null;
		String stdoutPropName = (String)activity.getActivityPropertyValue("stdout");
		if (stdoutPropName != null) {
			stdoutPropName = stdoutPropName.trim();
			// A blank or whitespace-only name disables capture of that stream.
			if (stdoutPropName.length() > 0) {
				stdoutWriter = new StringWriter();
			}
		}
		StringWriter stderrWriter = null;
		String stderrPropName = (String)activity.getActivityPropertyValue("stderr");
		if (stderrPropName != null) {
			stderrPropName = stderrPropName.trim();
			if (stderrPropName.length() > 0) {
				stderrWriter = new StringWriter();
			}
		}
		WorkflowInterpreter workflowInterpreter = activity.getWorkflowInterpreter();
		SimpleBindings bindings = new SimpleBindings();
		bindings.put("activity", activity);
		// Properties beyond the default ones are bound as script variables
		List<AlliancePropertyDescriptor> activityAPDs = activity.getActivityAlliancePropertyDescriptors();
		// Example: with a default size of 5 and 7 descriptors, indices 5 and 6 are bound under
		// their names, each valued from the interpreter property named by the descriptor's value.
		for (int i = activity.getDefaultPropertySize(); i < activityAPDs.size(); i++) {
			AlliancePropertyDescriptor descriptor = activityAPDs.get(i);
			Object propertyValue = PropertyUtil.getProperty(workflowInterpreter, descriptor.getValue());
			bindings.put(descriptor.getName(), propertyValue);
		}
		SimpleScriptContext scriptContext = new SimpleScriptContext();
		// The engine's global bindings are shared across runs, while engine scope is a new set per
		// call.
		Bindings globalBindings = scriptEngine.getBindings(ScriptContext.GLOBAL_SCOPE);
		if (globalBindings != null) {
			scriptContext.setBindings(globalBindings, ScriptContext.GLOBAL_SCOPE);
		}
		scriptContext.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
		scriptContext.setReader(stdinReader);
		// Output that is not captured still goes to a throwaway StringWriter, so it is discarded.
		scriptContext.setWriter(stdoutWriter != null ? stdoutWriter : new StringWriter());
		scriptContext.setErrorWriter(stderrWriter != null ? stderrWriter : new StringWriter());
		// The engine-scope filename attribute lets the engine name the script source in its
		// messages.
		scriptContext.setAttribute("javax.script.filename", sourceName, ScriptContext.ENGINE_SCOPE);
		try {
			Object result = scriptEngine.eval(reader, scriptContext);
			String resultPropName = (String)activity.getActivityPropertyValue("result");
			if (resultPropName != null) {
				resultPropName = resultPropName.trim();
				if (resultPropName.length() > 0) {
					// The result and stdout are written only when eval returns normally.
					PropertyUtil.setProperty(workflowInterpreter, resultPropName, result);
				}
			}
			if (stdoutWriter != null) {
				String stdoutStr = stdoutWriter.toString();
				PropertyUtil.setProperty(workflowInterpreter, stdoutPropName, stdoutStr);
			}
		} finally {
			// Stderr is written in finally, so error output is kept even when the script throws.
			if (stderrWriter != null) {
				String stderrStr = stderrWriter.toString();
				PropertyUtil.setProperty(workflowInterpreter, stderrPropName, stderrStr);
			}
		}
	}
}
