package {4};

import {5};
import {6};

/**
 * {1}
 * <p>
 * Created on {2} by {3}.
 */
public class {7} extends {8} implements {9}
'{'
	/** The work of the activity. */
	protected void performActivity() throws Exception
	'{'
	'}'
'}'
