package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;

/**
 * Empty implementations of both LinkInfoPolicy methods; a policy overrides only what it needs.
 */
public abstract class LinkInfoPolicyAdapter implements LinkInfoPolicy {

	public void startLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI) {
	}

	public void stopLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI) {
	}
}
