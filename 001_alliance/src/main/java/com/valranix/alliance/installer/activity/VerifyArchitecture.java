/*
 * Aborts installation when the host architecture reported by AlliancePlatformInfo differs from
 * expectedArch. Its main method serializes an instance configured with a chosen architecture into
 * a .ser file under a given directory, so the activity can later be loaded with that value.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.util.AlliancePlatformInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Compares the expected architecture value of the <code>AllianceInstaller</code>
 * package with the architecture of the host in which it is executing.
 */
public class VerifyArchitecture
extends AllianceInstallerActivityImpl{
  static final long serialVersionUID = -2648477550553384642L;

  /**
   * A null value skips the check entirely, and a null host architecture also passes.
   */
  public String expectedArch;

  @Override
  protected void performActivity(){
    if (expectedArch != null){
      String hostArch = AlliancePlatformInfo.getOSArchName();
      if (hostArch != null && ! hostArch.equals(expectedArch))
        installer.abort("This installer is for the " + expectedArch + " architecture only.");
    }
  }

  /**
   * Exits with 1 on a wrong argument count, a failure to create the output directory, or any
   * exception; otherwise exits with 0.
   */
  public static void main(String[] args){
    if (args.length != 2){
      System.err.println("usage: VerifyArchitecture <architecture> <path>");
      System.exit(1);
    }

    try{
      VerifyArchitecture v = new VerifyArchitecture();
      v.expectedArch = args[0];
      File pathFile = new File(args[1]);
      // For example, args "x86 out" write
      // out/com/valranix/alliance/installer/activity/VerifyArchitecture.ser.
      File serFile = new File(pathFile,VerifyArchitecture.class.getName()
              .replace('.',File.separatorChar) + ".ser");
      // mkdirs is only attempted when the directory is missing, so an existing directory is not
      // treated as a failure.
      File serFileDir = serFile.getParentFile();
      if (! serFileDir.exists() && ! serFileDir.mkdirs()){
        System.err.println("Cannot create output directories: "
                + serFile.getParentFile().getAbsolutePath());
        System.exit(1);
      }
      ObjectOutputStream os =
        new ObjectOutputStream(new FileOutputStream(serFile));
      os.writeObject(v);
      os.close();
    } catch (Exception ex){
      ex.printStackTrace(System.err);
      System.exit(1);
    }

    System.exit(0);
  }
}
