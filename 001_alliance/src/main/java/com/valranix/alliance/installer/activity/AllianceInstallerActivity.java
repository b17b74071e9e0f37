package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.activity.Activity;
import com.valranix.alliance.installer.AllianceInstaller;

/**
 *  Item that represents a task that is to be performed during a Alliance installation
 */
public interface AllianceInstallerActivity extends Activity {
	/**
	 *  Gets the current AllianceInstaller
	 *
	 * @return    The AllianceInstaller
	 */
	public AllianceInstaller getAllianceInstaller();

	/**
	 *  Sets the current AllianceInstaller
	 *
	 */
	public void setAllianceInstaller(AllianceInstaller installer);
}
