/*
 * Runs the form-design window. main queues all its work on the Swing event thread. There it sets
 * the system look and feel and parses the arguments into HTMLSupport's static connection settings
 * and into openURL and nameURL. If no URL was given, it builds a Derby URL from the host and
 * workspace, and then constructs Application1, whose constructor creates, centers and shows a
 * Frame1. getHostName picks the database host: the local machine normally, or the code base host
 * under Java Web Start. usage prints the accepted flags and ends the JVM.
 */
package com.valranix.databaseforms;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Application1 {
    /**
     * Field initializers run before the constructor body, so this is false there and the frame is
     * validated at its preset size, not packed.
     */
    boolean packFrame = false;

    /**
     * These stay null unless -openURL or -nameURL is given.
     */
    public static String openURL = null;
    public static String nameURL = null;

    //Construct the application
    public Application1() {
        Frame1 frame = new Frame1();
        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packFrame) {
            frame.pack();
        }
        else {
            frame.validate();
        }
        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Each dimension is clamped to the screen so the centering offsets below cannot go
        // negative.
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // A 1024x768 screen and an 800x600 frame give the location (112, 84).
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        frame.setVisible(true);
    }

    public static String getHostName() throws UnavailableServiceException, UnknownHostException {
        String hostName;
        // Java Web Start sets this property, so when it is absent the local machine's name is
        // used.
        if (System.getProperty("javawebstart.version") == null) {
            // getLocalHost can throw UnknownHostException, which reaches the caller. Both callers
            // in this program then use "localhost".
            InetAddress localHost = InetAddress.getLocalHost();
            try {
                // Any Throwable falls back first to the numeric address and then to "localhost".
                hostName = localHost.getCanonicalHostName();
            }
            catch (Throwable ex) {
                try {
                    hostName = localHost.getHostAddress();
                }
                catch (Throwable ex2) {
                    hostName = "localhost";
                }
            }
        } 
        else {
            // Under Web Start the host is the code base host the application was loaded from.
            // lookup throws UnavailableServiceException when the service cannot be found.
            BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            URL codeBaseURL = bs.getCodeBase();
            hostName = codeBaseURL.getHost();
        }
        return hostName;
    }


    public static void usage() {
        System.out.println("Usage:");
        System.out.println(" {-databaseConnectionURL databaseConnectionURL || // Database connection URL");
        System.out.println("  -workspaceName workspaceName} // Database URL workspace name");
        System.out.println(" [-databaseDriver databaseDriver} // Database driver (org.apache.derby.jdbc.ClientDriver)");
        System.out.println(" [-hostName] hostName] // Database URL host(localHost)");
        System.out.println(" [-databaseUser databaseUser] // Database user (APP)");
        System.out.println(" [-databasePassword databasePassword] // Database password (APP)");
        System.out.println(" [-openURL openURL] // Partial URL to HTML file");
        System.out.println(" [-nameURL nameURL] // Partial URL to names file");
        System.out.println(" [-help] // this usage message");
        System.out.println(" Note: -databaseConnectionURL overrides -hostName and -workspaceName");
        // Exit status 2 ends the whole JVM, so -help or any unknown argument stops the program
        // from inside the event thread.
        System.exit(2);
    }

    public static void main(String[] args) {
        final String[] f_args = args;
        // main returns at once; parsing, connection setup and window creation all happen later on
        // the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // A failure is only printed, and the default look and feel stays in effect.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }

                // Parse the command-line parameters
                boolean gotURL = false;
                String hostName = null;
                String workspaceName = null;
                // Every argument must be a known flag or the value of the flag before it; anything
                // else prints a message and exits through usage. When started through Application,
                // the prepended URL pair sets gotURL.
                for (int i = 0; i < f_args.length; i++) {
                    String arg = f_args[i];
                    if (arg.compareToIgnoreCase("-databaseDriver") == 0) {
                        HTMLSupport.databaseDriver = f_args[++i];
                    }
                    else if (arg.compareToIgnoreCase("-databaseConnectionURL") == 0) {
                        // If the flag appears more than once, the last value is kept.
                        HTMLSupport.databaseConnectionURL = f_args[++i];
                        gotURL = true;
                    }
                    else if (arg.compareToIgnoreCase("-databaseUser") == 0) {
                        HTMLSupport.databaseUser = f_args[++i];
                    }
                    else if (arg.compareToIgnoreCase("-databasePassword") == 0) {
                        HTMLSupport.databasePassword = f_args[++i];
                    }
                    else if (arg.compareToIgnoreCase("-hostName") == 0) {
                        hostName = f_args[++i];
                    }
                    else if (arg.compareToIgnoreCase("-workspaceName") == 0) {
                        workspaceName = f_args[++i];
                    }
                    else if (arg.compareToIgnoreCase("-openURL") == 0) {
                        Application1.openURL = f_args[++i];
                    }
                    else if (arg.compareToIgnoreCase("-nameURL") == 0) {
                        Application1.nameURL = f_args[++i];
                    }
                    else if (arg.compareToIgnoreCase("-help") == 0) {
                        usage();
                    }
                    else {
                        System.out.println("Unknown argument: " + arg);
                        usage();
                    }
                }

                // The host and workspace are used only when no URL was supplied, so a given URL
                // makes them irrelevant.
                if (!gotURL) {
                    if (workspaceName == null) {
                        System.out.println("Usage:");
                        System.out.println(" Either -workspaceName or -databaseCOnnectionURL is REQUIRED.");
                        // Returning here leaves the event thread without creating a window.
                        return;
                    }
                    if (hostName == null) {
                        try {
                            hostName = Application1.getHostName();
                        }
                        catch (Exception ex) {
                            hostName = "localhost";
                        }
                    }
                    HTMLSupport.databaseConnectionURL = "jdbc:derby://" + hostName + ":1527/" + workspaceName + "/defaultDB;create=true";
                }

                new Application1();
            }
        });
    }
}
