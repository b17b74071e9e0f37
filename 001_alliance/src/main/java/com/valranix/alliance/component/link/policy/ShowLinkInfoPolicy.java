/*
 * A link info policy that makes the label show as soon as the policy starts, with no listener of
 * its own.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;

public class ShowLinkInfoPolicy extends LinkInfoPolicyAdapter {

	@Override
	public void startLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI) {
		aGO.setLinkInfoShowing(linkLabelGUI, true);
	}
}
