/*
 * Starts uninstallation only when moving forward, pausing the installer first; a negative step
 * direction does nothing.
 */
package com.valranix.alliance.installer.activity;

public class StartUninstall
extends AllianceInstallerActivityImpl{
  static final long serialVersionUID = 5755327250574139591L;

  @Override
  protected void performActivity(){
    if (installer.getStepDirection() < 0)
      return;

    installer.pause();
    installer.uninstall();
  }
}
