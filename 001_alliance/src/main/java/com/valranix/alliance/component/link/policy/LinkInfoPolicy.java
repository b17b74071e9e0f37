/*
 * Contract for label-info visibility policies; LinkLabelGUI stops the outgoing policy before
 * starting its replacement. Implementations are Serializable.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;

public interface LinkInfoPolicy
    extends java.io.Serializable {
	
    public void startLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI);
    
    public void stopLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI);
	
}
