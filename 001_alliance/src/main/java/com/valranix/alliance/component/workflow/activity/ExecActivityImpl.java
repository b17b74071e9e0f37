/*
 * Starts an external process from the evaluated "command", feeds it optional input and waits for
 * it to exit, then hands its captured output, error output and exit value to workflow properties
 * through output(). Both output streams go to temporary files that are read only after the exit
 * and deleted in the finally block.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Runs the system command "command" (a list of words, or a text split at blanks) and waits for
 * it. Like a script activity (see WorkflowScriptActivitySupport) "stdin" is the text it reads,
 * and "stdout", "stderr" and "result" name the properties that receive its output, error output
 * and exit value.
 */
public class ExecActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 2208419744393530071L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("command", "java.lang.String", null, "The command and its arguments."),
		new AlliancePropertyDescriptor("stdin", "java.lang.String", null, "Text given to the command as input."),
		new AlliancePropertyDescriptor("stdout", "java.lang.String", null, "Property that receives its output."),
		new AlliancePropertyDescriptor("stderr", "java.lang.String", null, "Property that receives its error output."),
		new AlliancePropertyDescriptor("result", "java.lang.String", null, "Property that receives its exit value.")
	};

	protected void performActivity() throws Exception
	{
		Object command = evaluate("command");
		List<String> words = new ArrayList<String>();
		// Each collection item becomes one argument, so an item with blanks stays whole; a string
		// is trimmed and split at runs of whitespace, so "sort  -r data.txt" gives the three words
		// sort, -r and data.txt.
		if (command instanceof Collection)
			for (Object word : (Collection<?>)command)
				words.add(String.valueOf(word));
		else
			words.addAll(Arrays.asList(String.valueOf(command).trim().split("\\s+")));
		// Redirecting to files keeps the child from stalling on a full pipe while this thread sits
		// in waitFor.
		File out = File.createTempFile("exec", ".out");
		File err = File.createTempFile("exec", ".err");
		try
		{
			Process process = new ProcessBuilder(words).redirectOutput(out).redirectError(err).start();
			// Unlike "command", the input text is read raw, not evaluated; getBytes encodes it in
			// the platform default charset.
			String stdin = (String)getActivityPropertyValue("stdin");
			OutputStream in = process.getOutputStream();
			if (stdin != null)
				in.write(stdin.getBytes());
			// Closing input even when there is none gives the command end of input, so a command
			// that reads it does not wait forever.
			in.close();
			int exitValue;
			try
			{
				exitValue = process.waitFor();
			}
			catch (InterruptedException ex)
			{
				// stopped from outside
				process.destroy();
				// After an interrupt the process is killed and no output property is set, but the
				// finally block still deletes both files.
				return;
			}
			output("stdout", new String(Files.readAllBytes(out.toPath())));
			output("stderr", new String(Files.readAllBytes(err.toPath())));
			output("result", Integer.valueOf(exitValue));
		}
		finally
		{
			out.delete();
			err.delete();
		}
	}

	/**
	 * Trims the target name and skips unset or blank targets, so each of stdout, stderr and result
	 * is optional.
	 */
	private void output(String propertyName, Object value) throws Exception
	{
		String target = (String)getActivityPropertyValue(propertyName);
		if (target != null && target.trim().length() > 0)
			PropertyUtil.setProperty(workflowInterpreter, target.trim(), value);
	}
}
