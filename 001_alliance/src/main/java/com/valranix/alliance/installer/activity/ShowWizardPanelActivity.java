/*
 * Sets up the shared wizard buttons and the first and last flags before each panel activity, then
 * defers to the base start().
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;

public abstract class ShowWizardPanelActivity
extends AllianceInstallerActivityImpl{
  static final long serialVersionUID = 591436300921727745L;

  @Override
  public void start(){
    int installSequenceIndex = installer.getInstallSequenceIndex();
    int installSequenceSize = installer.getInstallSequenceSize();

    JWizardPanel wizPanel = installer.getWizardPanel();

    wizPanel.setButtonText("BACK","<Back");
    wizPanel.setButtonText("NEXT","Next>");
    // Only the last step of the sequence gets Finish; with a size of 8, index 7 is last.
    if (installSequenceIndex == installSequenceSize - 1){
      wizPanel.setButtonText("CANCEL","Finish");
      wizPanel.setLast(true);
    }
    else{
      wizPanel.setButtonText("CANCEL","Cancel");
      wizPanel.setLast(false);
    }

    // The first panel that starts stores its index. Later panels compare against it, so if that
    // index was 3, only index 3 is marked first.
    String firstVisibleIndex = installer.getProperty("firstVisibleIndex");
    if (firstVisibleIndex == null){
      firstVisibleIndex = Integer.toString(installSequenceIndex);
      installer.setProperty("firstVisibleIndex",firstVisibleIndex);
    }
    wizPanel.setFirst(firstVisibleIndex.equals(Integer.toString(installSequenceIndex)));
    super.start();
  }
}
