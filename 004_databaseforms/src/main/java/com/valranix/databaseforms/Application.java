/*
 * Starts the program: it reads the workspace and host arguments, builds a Derby client connection
 * URL, and then runs Application1 in a new class loader. That loader sees this jar and an HTTP
 * class directory on the host. The workspace name is required, and the host falls back to
 * Application1.getHostName() and then to "localhost". The URL is placed in front of the user's
 * arguments as a -databaseConnectionURL pair. If loading or invoking Application1 throws, the
 * stack trace is printed and main returns.
 */
package com.valranix.databaseforms;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;

public class Application {
    //Main method
    public static void main(String[] args) {
    	
        // Both stay null unless their flag appears. Flags match without regard to case, and the
        // value is the next element, so "-HOSTNAME srv -workspaceName ws" gives "srv" and "ws".
        String hostName = null;
        String workspaceName = null;
        
        // Parse the host and workspace parameters.
        for (int i = 0; i < args.length; i++) {
        	String arg = args[i];
        	if (arg.compareToIgnoreCase("-hostName") == 0) {
        		// The pre-increment consumes the value so the loop does not test it as a flag.
        		// Other arguments are skipped here and are left for Application1 to parse.
        		hostName = args[++i];
        	}
        	else if (arg.compareToIgnoreCase("-workspaceName") == 0) {
        		workspaceName = args[++i];
        	}
        }
        if (workspaceName == null) {
            System.out.println("Usage:");
            System.out.println(" -workspaceName workspaceName is REQUIRED.");
            return;
        }
        if (hostName == null) {
			try {
				hostName = Application1.getHostName();
			} catch (Exception ex) {
				hostName = "localhost";
			}
		}
        
        String databaseConnectionURL = "jdbc:derby://"+hostName+":1527/"+workspaceName+"/defaultDB;create=true";
        
        // Add the database URL in front, so a -databaseConnectionURL given by the user comes later
        // and is the one that counts
        int argslen = args.length;
        // Two slots are reserved at index 0 and 1, and the original arguments are shifted to start
        // at index 2.
        String[] newargs = new String[argslen+2];
        System.arraycopy(args, 0, newargs, 2, argslen);
        newargs[0] = "-databaseConnectionURL";
        newargs[1] = databaseConnectionURL;
        args = newargs;
        
        try {
        	
            URL serverURL = new URL("http://"+hostName+":8081/server/classes/");
        	
            // Obtain the location of the jar file
            ClassLoader cl = Application.class.getClassLoader();
            // For a class in a jar this resource URL has the form
            // "jar:file:/dir/app.jar!/com/...", and getFile() keeps everything after "jar:". The
            // part before "!/" is therefore the jar's own URL.
            URL classURL = cl.getResource("com/valranix/databaseforms/Application.class");
            String fileName = classURL.getFile();
            int jarTag = fileName.indexOf("!/");
            if (jarTag == -1) {
                System.out.println("The Application class must be contained in a jar file.");
                System.out.println("Terminating -- Please contact Nouveau Systems Support");
                return;
            }
            // URLDecoder turns "+" into a space, so literal plus signs are escaped to "%2B" first.
            // That keeps a path such as "c++/app.jar" intact while "%20" still becomes a space.
            URL jarURL = new URL(URLDecoder.decode(fileName.substring(0, jarTag).replace("+", "%2B"), "UTF8"));
            
            // Load Application1 through a class loader that also sees the server classes
            cl = new URLClassLoader(new URL[]{jarURL,serverURL}, cl.getParent());
            // The new loader's parent is the original loader's parent, not the original loader.
            // Application1 and the classes it uses are therefore resolved from the jar and server
            // URLs.
            Class app1Class = Class.forName("com.valranix.databaseforms.Application1", true, cl);
            Method app1mainMethod = app1Class.getMethod("main",  String[].class);
            Object[] mainArgs = new Object[1];
            mainArgs[0] = args;
            // The receiver is null because main is static. The String[] is wrapped in an Object[]
            // so it arrives as the single main argument rather than being spread as separate
            // arguments.
            app1mainMethod.invoke(null, mainArgs);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }
}
