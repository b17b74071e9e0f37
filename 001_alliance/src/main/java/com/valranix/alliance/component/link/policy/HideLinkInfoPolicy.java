/*
 * Policy whose start hides the label's info at once; stop comes from LinkInfoPolicyAdapter.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;

public class HideLinkInfoPolicy extends LinkInfoPolicyAdapter{

	public void startLinkPolicy(AllianceLinkGO aGO,
			LinkLabelGUI linkLabelGUI) {
			aGO.setLinkInfoShowing(linkLabelGUI, false);
	}

}
