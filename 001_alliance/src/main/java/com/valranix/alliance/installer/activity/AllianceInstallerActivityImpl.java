package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.activity.ActivityImpl;
import com.valranix.alliance.installer.AllianceInstaller;

/**
 *  Item that represents a task that is to be performed during a Alliance installation
 */
public abstract class AllianceInstallerActivityImpl extends ActivityImpl implements AllianceInstallerActivity {
	static final long serialVersionUID = 1474708132128626548L;
	/**
	 * Not serialized, so after deserialization this is null until setAllianceInstaller is called
	 * again, and subclasses use it without a null check.
	 */
	protected transient AllianceInstaller installer;

	/**
	 * Gets the current AllianceInstaller
	 *
	 * @return    The Alliance Installer
	 */
	public AllianceInstaller getAllianceInstaller() {
		return installer;
	}

	/**
	 * Sets the current AllianceInstaller
	 */
	public void setAllianceInstaller(AllianceInstaller installer) {
		this.installer = installer;
	}

	/**
	 * Runs this installation task. This method overrides superclass method
	 * and calls the performActivity method.
	 *
	 * @see #performActivity
	 */
	public void start() {
		// The superclass start always runs before performActivity.
		super.start();
		performActivity();
	}

	/**
	 * Subclasses should implement this method to do their work.
	 */
	protected abstract void performActivity();
}
