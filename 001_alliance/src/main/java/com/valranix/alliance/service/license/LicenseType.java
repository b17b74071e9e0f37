/*
 * Lists the three license editions, gives each a display name, and decides which edition results
 * when one edition is moved down to another.
 */
package com.valranix.alliance.service.license;

public enum LicenseType {

	personal, professional, department;

	public String toExternalForm() {
		switch (this) {
		case personal:
			return "Personal Edition";
		case professional:
			return "Professional Edition";
		case department:
			return "Department Edition";
		default:
			return "Unknown Edition";
		}
	}

	/**
	 * Examples: professional to department gives personal, department to professional gives
	 * professional, personal to professional stays personal, any edition to personal gives
	 * personal, and an edition to itself is unchanged.
	 */
	public LicenseType downGradeTo(LicenseType toLicenseType) {
		if (this != toLicenseType) {
			if (toLicenseType == LicenseType.department) {
				return LicenseType.personal;
			} else if (toLicenseType == LicenseType.professional) {
				if (this == LicenseType.department) {
					return toLicenseType;
				}
			} else if (toLicenseType == LicenseType.personal) {
				return toLicenseType;
			}
		}
		return this;
	}
}
