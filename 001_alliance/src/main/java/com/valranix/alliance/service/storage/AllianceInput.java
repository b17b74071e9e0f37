package com.valranix.alliance.service.storage;

import java.io.ObjectInput;

/**
 * Defines amonst other things methods to set additional information such as the workspace being loaded for application specific reasons. 
 * 
 * 
 */
public interface AllianceInput extends ObjectInput
{
	public AllianceInputInfo getInputInfo();
}
