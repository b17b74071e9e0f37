/*
 * Writes the uninstall journal when moving forward, aborting the installer if writing fails.
 */
package com.valranix.alliance.installer.activity;

import java.io.IOException;

public class WriteUninstallJournal
extends AllianceInstallerActivityImpl{
  static final long serialVersionUID = -2236396169732400843L;

  @Override
  protected void performActivity(){
    if (installer.getStepDirection() < 0)
      return;

    installer.updateProgress("Generating uninstall journal...", 1.0f);
    try{Thread.sleep(2000);}catch(InterruptedException ie){}

    try{
      installer.writeUninstallJournal();
    } catch (IOException ex){
      // The reason falls back to the exception's class name when it has no message, and the cause
      // falls back to the exception itself.
      String reason = (ex.getMessage() != null)?ex.getMessage()
          :ex.getClass().getName();
      Throwable cause = (ex.getCause() != null)?ex.getCause():ex;
      installer.abort(reason,cause);
    }
  }
}
