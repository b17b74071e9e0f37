/*
 * Adds a workspace-count limit to the base license. Validation reads an optional max-workspaces
 * element into the validated values. getActiveWorkspaceLimit turns that value into a number, or
 * falls back to a default set by the license type, or to 1 when the license is invalid. Both the
 * comparison in compareValidated and the printed summary rely on that number.
 */
package com.valranix.alliance.service.workspace;

import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseType;

import java.io.PrintStream;
import java.util.Map;

import org.jdom.Element;

public class WorkspaceServerLicense extends License {
	private static final long serialVersionUID = -6701073192918597514L;

	public WorkspaceServerLicense(String licenseName) {
		super(licenseName);
	}

	protected boolean validateElement() {
		Element e = getElement();
		// Element names are matched without regard to case, so Max-Workspaces is handled here too.
		String name = e.getName().toLowerCase();
		if (name.equals("max-workspaces")) {
			try {
				String elementText = e.getTextTrim();
				int maxWorkspaces = Integer.parseInt(elementText);
				if (maxWorkspaces <= 0)
					setInvalidated("Value must be positive", maxWorkspaces);

				setValidated("max-workspaces", maxWorkspaces);
			} catch (NumberFormatException ex) {
				setInvalidated(ex, "Cannot validate: max-workspaces");
			}
			// This element is claimed here whether or not its text parsed, so the base class never
			// sees it.
			return true;
		} else {
			return super.validateElement();
		}
	}

	protected int compareValidated(Map<String, Object> compareValidated,
			boolean compareValid) {
		int comp = super.compareValidated(compareValidated, compareValid);
		if (comp != 0)
			return comp;

		// The passed map is consulted only when compareValid is true; otherwise the value compared
		// against is 1.
		Integer maxWorkspaces = ((Integer) (compareValid ? compareValidated.get("max-workspaces")
				: 1));
		if (maxWorkspaces == null) {
			LicenseType licenseType = getLicenseType();
			switch (licenseType) {
			case professional:
				maxWorkspaces = 5;
				break;
			case department:
				maxWorkspaces = Integer.MAX_VALUE;
				break;
			default:
				maxWorkspaces = 1;
				break;
			}
		}
		int activeWorkspaceLimit = getActiveWorkspaceLimit();
		// Positive when this limit is larger; for example, a professional default of 5 against a
		// stored 2 gives 3.
		return activeWorkspaceLimit - (maxWorkspaces == null ? Integer.MAX_VALUE : maxWorkspaces);
	}

	public int getActiveWorkspaceLimit() {
		int maxWorkspaces;
		// An invalid license is held to one workspace, whatever its element says.
		if (!isValid())
			maxWorkspaces = 1; // invalid
		else if (isValidated("max-workspaces"))
			maxWorkspaces = (Integer) getValidated("max-workspaces");
		else {
			LicenseType licenseType = getLicenseType();
			switch (licenseType) {
			case professional:
				maxWorkspaces = 5;
				break;
			case department:
				maxWorkspaces = Integer.MAX_VALUE;
				break;
			default:
				maxWorkspaces = 1;
				break;
			}
		}
		return maxWorkspaces;
	}
	
	public void printLicense(PrintStream stream) {
		super.printLicense(stream);
		int maxWorkspaces = getActiveWorkspaceLimit();
		stream.println("Maximum workspaces: " + maxWorkspaces);
	}	

}
