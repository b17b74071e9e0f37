/*
 * Registers the server administrator's email for update notices by sending one HTTP GET with the
 * email, the OS and architecture name, and the server ID as query parameters. It runs only when
 * the notify flag is true and the email is not blank, and any failure is reported to the user
 * instead of stopping the installation.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.util.AlliancePlatformInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RegisterNotifyUpdates
    extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -2648477550553384642L;
public String expectedArch;


  protected void performActivity() {
    if (installer.getStepDirection() < 0) return;
    // Both properties default to empty strings, so the checks below never see null; the flag must
    // be exactly true in lower case.
    String adminEmail = installer.getProperty("allianceServerAdminEmail", "");
    String notifyAdmin = installer.getProperty("allianceServerNotifyAdmin", "");
    if (notifyAdmin.equals("true") && adminEmail.trim().length() != 0) {
      installer.updateProgress("Registering for update notification...", 1.0f);
      
      try { Thread.sleep(2000); } catch (InterruptedException e) {}
      
      try {
        String platform = AlliancePlatformInfo.getOSArchName();
        String serverID = installer.getProperty("serverID");
        StringBuffer addr = new StringBuffer("/servlet/CreateUpdateEmailList?");
        addr.append("email=");
        // Values are URL-encoded, e.g. ops team@corp becomes ops+team%40corp.
        addr.append(URLEncoder.encode(adminEmail, "UTF8"));
        addr.append("&platform=");
        addr.append(URLEncoder.encode(platform, "UTF8"));
        // A missing server ID is sent as the literal UNKNOWN.
        if (serverID != null) {
          addr.append("&serverID=");
          addr.append(URLEncoder.encode(serverID, "UTF8"));
        } else {
        	addr.append("&serverID=UNKNOWN");
        }
        URL registerURL = new URL("http", "updates.vendor.example", 8081, addr.toString());
        HttpURLConnection connection = (HttpURLConnection) registerURL.openConnection();
        try {
          // Reading the input stream sends the request; an error status can already throw here.
          BufferedReader buf = new BufferedReader(new InputStreamReader(connection.getInputStream()));
          try {
            int rcode = connection.getResponseCode();
            String rmessage = connection.getResponseMessage();
            // Any code other than 200 becomes an exception carrying the status message, which the
            // catch below reports.
            if (rcode != 200) throw new RuntimeException(rmessage);
          } finally {
            buf.close();
          }
        } finally {
          connection.disconnect();
        }
      } catch (Exception ex) {
        // Uses toString when the exception has no message, so the notice never shows null.
        installer.inform(
          "Unable to register for update notification (" + (ex.getMessage() == null ? ex.toString() : ex.getMessage())
          + "). Please contact Example Software customer support to "
          + "register for update notification."
        );
      }
    }
  }
}
