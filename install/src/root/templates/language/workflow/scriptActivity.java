package {4};

import {5};
import {6};
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.WorkflowScriptActivitySupport;

/**
 * {1}
 * <p>
 * Runs the script {7}.{10} beside this class in the script engine of its language. Properties
 * added to the activity are script variables.
 * Created on {2} by {3}.
 */
public class {7} extends {8} implements {9}
'{'
	public static final AlliancePropertyDescriptor[] defaultProperties = '{'
		new AlliancePropertyDescriptor("stdin", "java.lang.String", null, "Text given to the script as input."),
		new AlliancePropertyDescriptor("stdout", "java.lang.String", null, "Property that receives its output."),
		new AlliancePropertyDescriptor("stderr", "java.lang.String", null, "Property that receives its error output."),
		new AlliancePropertyDescriptor("result", "java.lang.String", null, "Property that receives its value.")
	'}';

	protected void performActivity() throws Exception
	'{'
		WorkflowScriptActivitySupport.performActivity(this, "{10}");
	'}'
'}'
