/*
 * Finds journal entries ending in .jar.pack, .jar.pack.gz or .jar.gz, matched without regard to
 * case, that are not directories. Each one is unpacked through AllianceIOUtil, and the absolute
 * path of each unpacked file is appended to the uninstall journal while a progress bar advances.
 * Nothing happens when stepping backward.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.util.AllianceIOUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unpack all file in the uninstall journal with the filename extensions
 * .jar.pack, .jar.pack.gz or .jar.gz.
 * It is assumed that the uninstall journal contains absolute paths names.
 */
public class UnpackCompressedJARFiles
extends AllianceInstallerActivityImpl{
  static final long serialVersionUID = -8802173323679431505L;

  @Override
  protected void performActivity(){
    if (installer.getStepDirection() < 0)
      return;

    // Candidates are gathered into a separate list before any unpacking, so the journal is not
    // appended to while its iterator is still in use.
    List<String> fileList = new ArrayList<String>();
    List<String> uninstallJournal = installer.getUninstallJournal();
    for (Iterator itr = installer.getUninstallJournal().iterator();
        itr.hasNext(); ){
      String filePath = (String)itr.next();
      if (filePath.toLowerCase().endsWith(".jar.pack")
          || filePath.toLowerCase().endsWith(".jar.pack.gz")
          || filePath.toLowerCase().endsWith(".jar.gz")){
        File file = new File(filePath);
        if (!file.isDirectory()){
          fileList.add(file.getAbsolutePath());
        }
      }
    }

    // With no matching entries, the method returns before any progress message is shown.
    if (fileList.size() <= 0)
      return;

    float percent = 0F;
    installer.updateProgress("Unpacking compressed files...", 0F);
    // With 4 files, incr is 0.25. Progress only advances for files whose unpack returned non-null,
    // so with one failure the bar ends at 0.75.
    float incr = 1.0f / fileList.size();

    for (String filePath : fileList){
      File unpackedJARFile = AllianceIOUtil.unpackCompressedJARFile(filePath);
      if (unpackedJARFile != null){
        uninstallJournal.add(unpackedJARFile.getAbsolutePath());
        installer.updateProgress("Unpacking compressed files...",percent += incr);
      }
    }
  }
}
