/*
 * Starts installation only when moving forward, pausing the installer first; a negative step
 * direction does nothing.
 */
package com.valranix.alliance.installer.activity;

public class StartInstall
extends AllianceInstallerActivityImpl{
  static final long serialVersionUID = -7074913363006493486L;

  @Override
  protected void performActivity(){
    if (installer.getStepDirection() < 0)
      return;

    installer.pause();
    installer.install();
  }
}
