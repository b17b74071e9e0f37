package com.valranix.alliance.util;

import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.valranix.alliance.service.workspace.event.WorkspaceVetoException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.jini.core.lookup.ServiceID;

/**
 * The AllianceAdministrator provides administrative utilities
 */
public class AllianceAdministrator extends AllianceUtility {

    /**
     * This name is used for the version line and the context title. productInfo carries its own,
     * different product name.
     */
    private static final String productName = "Nouveau Alliance Administrator";

    /**
     * The instance initializer fills the fields inherited from AllianceProductInfo.
     * serialVersionUID is fixed so the serialized form of this subclass stays stable.
     */
    static final AllianceProductInfo productInfo = new AllianceProductInfo() {

        private static final long serialVersionUID = 0L;
        {
            productID = "allianceadmin";
            productName = "Nouveau Alliance Administration Tool";
            shortProductName = "Nouveau Alliance Administrator";
        }
    };

    /**
     * Holds the code chosen by -admin. -1 means none was given.
     */
    private static int operation = NO_ADMIN_OPERATION;
    private static String oldPassword = null;
    private static String newPassword = null;
    private static String verifyPassword = null;
    private static String password = null;

    private static String workspaceName = null;
    private static String templateName = null;
    private static String applicationName = null;

    /**
     * Process arguments.
     *
     * @param args String[] array of arguments to be processed.
     */
    protected static void processArguments(String[] args)
    {
        // First process common arguments...

        String[] remainingArgs = processCommonCommandLineArguments(args);

        // Now process the rest of the arguments

        boolean helpOrErrorEncountered = false;

        try {
            for (int i = 0; i < remainingArgs.length; i++)
            {
                String arg = remainingArgs[i];
                if (arg.compareToIgnoreCase("-admin") == 0)
                {
                    // Each value flag advances i before reading its value. If the flag is the last
                    // token, the read throws ArrayIndexOutOfBoundsException, which the catch below
                    // turns into a usage error.
                    i++;
                    admin = true;
                    setOperation(remainingArgs[i]);
                }
                else if (arg.compareToIgnoreCase("-oldPassword") == 0)
                {
                    i++;
                    oldPassword = remainingArgs[i];
                }
                else if (arg.compareToIgnoreCase("-newPassword") == 0)
                {
                    i++;
                    newPassword = remainingArgs[i];
                }
                else if (arg.compareToIgnoreCase("-verifyPassword") == 0)
                {
                    i++;
                    verifyPassword = remainingArgs[i];
                }
                else if (arg.compareToIgnoreCase("-password") == 0)
                {
                    i++;
                    password = remainingArgs[i];
                }
                else if (arg.compareToIgnoreCase("-workspace") == 0)
                {
                    i++;
                    workspaceName = remainingArgs[i];
                }
                else if (arg.compareToIgnoreCase("-template") == 0)
                {
                    i++;
                    templateName = remainingArgs[i];
                }
                else if (arg.compareToIgnoreCase("-application") == 0)
                {
                    i++;
                    applicationName = remainingArgs[i];
                }

                // Common options not handled by processCommonCommandLineArguments
                else if (arg.compareToIgnoreCase("-help") == 0)
                {
                    // -help only sets the flag, so parsing continues. The usage page chosen
                    // therefore reflects an -admin option appearing later on the line.
                    helpOrErrorEncountered =  true;
                }
                else if (arg.compareToIgnoreCase("-version") == 0)
                {
                    // -version prints and exits at once. Arguments after it are never processed.
                    System.out.println(productName + " - Version " + AllianceAdministrator.productInfo.getProductVersion());
                    exitAdministrator(0);
                }
                else
                {
                    MessageHandler.information("Unknown argument: "+ arg);
                    helpOrErrorEncountered =  true;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ae) {
            helpOrErrorEncountered =  true;
        }

        // Print apropriate error message and usage

        if (helpOrErrorEncountered)
        {
            // The usage page follows the operation parsed so far. When -admin was never seen or
            // was unknown, operation is NO_ADMIN_OPERATION or unchanged, and the general ALL_ADMIN page is shown.
            switch (operation)
            {
                case SET_PASSWORD:
                    usageError(SET_PASSWORD);
                    break;
                case CHANGE_PASSWORD:
                    usageError(CHANGE_PASSWORD);
                    break;
                case REMOVE_PASSWORD:
                    usageError(REMOVE_PASSWORD);
                    break;
                case EXPORT:
                    usageError(EXPORT);
                    break;
                case IMPORT:
                    usageError(IMPORT);
                    break;
                case ENCRYPT:
                    usageError(ENCRYPT);
                    break;
                case DECRYPT:
                    usageError(DECRYPT);
                    break;
                case CREATE_WORKSPACE:
                    usageError(CREATE_WORKSPACE);
                    break;
                case STOP_SERVER:
                    usageError(STOP_SERVER);
                    break;

                default:
                    usageError(ALL_ADMIN);
                    break;
            }
        }
    }

    /**
     * Set the operation type based on the specified operation name.
     * @param operationTypeName
     */
    private static void setOperation(String operationTypeName)
    {
        // Operation names are matched case-insensitively. Codes run 2 through 12, with no
        // operation using 9 or 11. These are the same codes that processArguments, checkFlags and
        // performOperation switch on.
        if (operationTypeName.toLowerCase().equals("setpassword"))
        {
            operation = SET_PASSWORD;
        }
        else if (operationTypeName.toLowerCase().equals("changepassword"))
        {
            operation = CHANGE_PASSWORD;
        }
        else if (operationTypeName.toLowerCase().equals("removepassword"))
        {
            operation = REMOVE_PASSWORD;
        }
        else if (operationTypeName.toLowerCase().equals("stopserver"))
        {
            operation = STOP_SERVER;
        }
        else if (operationTypeName.toLowerCase().equals("export"))
        {
            operation = EXPORT;
        }
        else if (operationTypeName.toLowerCase().equals("import"))
        {
            operation = IMPORT;
        }
        else if (operationTypeName.toLowerCase().equals("encrypt"))
        {
            operation = ENCRYPT;
        }
        else if (operationTypeName.toLowerCase().equals("decrypt"))
        {
            operation = DECRYPT;
        }
        else if (operationTypeName.toLowerCase().equals("createworkspace"))
        {
            operation = CREATE_WORKSPACE;
        }
        else
        {
            MessageHandler.information("Unknown administrative operation '" + operationTypeName + "'");
            usageError(ALL_ADMIN);
        }
    }
    /*
     * Combine the configuration file arguments with the command line arguments and process them.
     */
    public static void setArgumentsFromConfigurationFileAndCommandLine(String[] mainargs)
    {
        setArgumentsFromConfigurationFile();

        ArrayList<String> argList = new ArrayList<String>();

        // Process the arguments saved from the configuration file
        Iterator<Map.Entry<String, String>> iter = administratorConfigurationAppArgs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String arg1 = entry.getKey();
            String arg2 = entry.getValue();

            // Each map entry contributes its key and then its value. A null value lets an entry
            // stand for a flag that takes no argument.
            if (arg1 != null)
                argList.add(arg1);
            if (arg2 != null)
                argList.add(arg2);
        }

        // Configuration file tokens come first and command line tokens follow. Later values
        // overwrite earlier ones during parsing, so a command line flag wins. For example, config
        // "-workspace A" with command line "-workspace B" leaves workspaceName as "B".
        Object[] objects = argList.toArray();
        String[] args = new String[objects.length + mainargs.length];

        // Combine the command line args with configuration file args
        int i;
        for (i = 0; i < objects.length; i++)
        {
            args[i] = (String)objects[i];
        }

        // i equals objects.length after the first loop, so command line tokens start right after
        // the configuration tokens. With 4 config tokens and 2 command line tokens, args has
        // length 6 and the command line fills indexes 4 and 5.
        for (int j = 0; j < mainargs.length; j++)
        {
            args[i + j] = mainargs[j];
        }

        // Apply alias mappings from the preferences file

        args = applyAliases(args);

        processArguments(args);

        // makeFinalSettings fills in a default server name; -host/-port select the server unless -serverName was given
        String givenServerName = serverName;
        makeFinalSettings();
        if (hostFlag || portFlag) serverName = givenServerName;
    }

    /**
     * Sets a new password on the server.
     * @return boolean true if the operation was successful; otherwise false.
     */
    private static boolean setPassword()
    {
        MessageHandler.information("Setting a new password on the server...");

        String rootDirectoryName = getAllianceRootDirectory();

        // checkFlags rejects a null newPassword for this operation. Without that check, this
        // method would return true without doing anything.
        if (newPassword != null)
        {
            // setPassword refuses to overwrite an existing password. Replacing one goes through
            // changePassword, which checks the old password.
            if (SecurityUtilities.hasServerPassword(rootDirectoryName))
            {
                MessageHandler.information("ERROR: The server already has a password.");
                MessageHandler.information("Please use 'alliance -admin changePassword' to change the server password.");
                return false;
            }

            if (!SecurityUtilities.setServerPassword(rootDirectoryName, newPassword))
            {
                MessageHandler.information("Problems encountered in setting the server password.");
                MessageHandler.information("Please cheack file permissions in the Alliance root directory.");
                return false;
            }
        }

        return true;
    }

    /**
     * Change the password on the server.
     *
     * @return boolean true if the operation was successful; otherwise false.
     */
    private static boolean changePassword()
    {
        // Change a password on the server machine

        MessageHandler.information("Changing the password on the server...");

        String rootDirectoryName = getAllianceRootDirectory();

        if (!SecurityUtilities.hasServerPassword(rootDirectoryName))
        {
            MessageHandler.information("ERROR: The server does not have a password to change.");
            MessageHandler.information("Please use 'alliance -admin setPassword' to set the server password.");
            return false;
        }

        // The old password must be verified before setServerPassword replaces it. Afterwards it
        // could no longer be checked against the stored key.
        if (!SecurityUtilities.isServerPassword(rootDirectoryName, oldPassword))
        {
            MessageHandler.information("ERROR: The specified oldPassword is not correct.");
            MessageHandler.information("Please specify the correct server password.");
            return false;
        }

        if (!SecurityUtilities.setServerPassword(rootDirectoryName, newPassword))
        {
            MessageHandler.information("ERROR: Cannot create or replace existing server password.");
            MessageHandler.information("Please check permissions on serverkey.ser.");
            return false;
        }

        // Change the encryptions of all workspaces to the newPassword

        String typeDirectory = "workspaces";
        String typeName = null;

        String workspacesDirectoryName = rootDirectoryName + File.separator + typeDirectory;
        File workspacesDirectory = new File(workspacesDirectoryName);
        File[] workspaces = workspacesDirectory.listFiles();

        // Results of the per-item export and import are collected. The method returns false if
        // any item could not be moved to the new password.
        boolean allConverted = true;
        for (int i = 0; i < workspaces.length; i++)
        {
            typeName = workspaces[i].getName();

            // An item with a protected document key is exported with the old password and then
            // imported with the new one. If the export fails, the item is left as it was. An item
            // that already holds an open document key only needs the import.
            if (SecurityUtilities.hasDocumentKey(typeDirectory, typeName, rootDirectoryName))
            {
                if (!SecurityUtilities.exportWorkspace(typeDirectory, typeName, rootDirectoryName, oldPassword)
                    || !SecurityUtilities.importWorkspace(typeDirectory, typeName, rootDirectoryName, newPassword))
                {
                    allConverted = false;
                }
            }
            else if (SecurityUtilities.hasOpenDocumentKey(typeDirectory, typeName, rootDirectoryName))
            {
                if (!SecurityUtilities.importWorkspace(typeDirectory, typeName, rootDirectoryName, newPassword))
                {
                    allConverted = false;
                }
            }
        }

        typeDirectory = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME;

        String applicationTemplatesDirectoryName = rootDirectoryName + File.separator + typeDirectory;
        File applicationTemplatesDirectory = new File(applicationTemplatesDirectoryName);
        File[] applicationTemplates = applicationTemplatesDirectory.listFiles();

        // Templates sit two levels deep: the templates directory, then one directory per
        // application, then the templates. Non-directory entries at the application level are
        // skipped. Entries at the template level are not filtered.
        for (int i = 0; applicationTemplates != null && i < applicationTemplates.length; i++)
        {
            File templatesDirectory = applicationTemplates[i];

            if (templatesDirectory.isDirectory())
            {
                String apptypeDirectory = typeDirectory + File.separator + templatesDirectory.getName();

                File[] templates = templatesDirectory.listFiles();

                for (int j = 0; j < templates.length; j++)
                {
                    typeName = templates[j].getName();

                    if (SecurityUtilities.hasDocumentKey(apptypeDirectory, typeName, rootDirectoryName))
                    {
                        if (!SecurityUtilities.exportWorkspace(apptypeDirectory, typeName, rootDirectoryName, oldPassword)
                            || !SecurityUtilities.importWorkspace(apptypeDirectory, typeName, rootDirectoryName, newPassword))
                        {
                            allConverted = false;
                        }
                    }
                    else if (SecurityUtilities.hasOpenDocumentKey(apptypeDirectory, typeName, rootDirectoryName))
                    {
                        if (!SecurityUtilities.importWorkspace(apptypeDirectory, typeName, rootDirectoryName, newPassword))
                        {
                            allConverted = false;
                        }
                    }
                }
            }
        }

        return allConverted;
    }

    /**
     * Remove the server password..
     *
     * @return boolean true if the operation was successful; otherwise false.
     */
    private static boolean removePassword()
    {
        MessageHandler.information("Removing the password on the server...");

        String rootDirectoryName = getAllianceRootDirectory();

        // Removal needs an existing server password. The supplied current password is passed on,
        // and its result is returned directly.
        if (!SecurityUtilities.hasServerPassword(rootDirectoryName))
        {
            MessageHandler.information("...The workspace server does not a server password.");
            return false;
        }

        return SecurityUtilities.removeServerPassword(rootDirectoryName, password);
    }

    /**
     * Stop a workspace server by name.
     *
     * @param serverName the servername to stop.
     * @return boolean true if the specified server was stopped; otherwise false.
     */
    private static boolean stopServer(String serverName)
    {

        MessageHandler.information ("Stopping server \"" + serverName + "\"...");

        WorkspaceServer foundServer = null;

        // First check the local workspace server on this host
        try
        {
             // The local server is tried first, so a local server with the requested name is
             // chosen over a remote one of the same name. Any failure here just falls through to
             // the general lookup.
             ServiceID workspaceServerID = getLocalWorkspaceServerID();
             if ( workspaceServerID != null)
             {
                 WorkspaceServer wss = WorkspaceServerManager.getWorkspaceServerByID(workspaceServerID);
                 if ( wss != null)
                 {
                     String localServerName = wss.getWorkspaceServerName();
                      if ( serverName.equals(localServerName) )
                           foundServer = wss;

                 }
             }

        }
        catch (Exception e)
        {
            // no problem, we will check all of the servers
        }

        // if no local server, then try all the servers
        if ( foundServer == null)
        {
            try
            {
                Collection<WorkspaceServer> workspaceServers = WorkspaceServerManager.getWorkspaceServersByName(serverName);
                if (!workspaceServers.isEmpty())
                {
                    // When several servers share the name, only the first one returned is stopped.
                    foundServer = workspaceServers.iterator().next();
                }
            }
            catch (Exception e)
            {
                // no problem
            }
        }

        if ( foundServer == null)
        {
            MessageHandler.information("...Server \"" + serverName + "\" cannot be found.");
            return false;
        }
        
        // Stop the workspace server
        try
        {
           // A failure while closing is swallowed. The server is still reported as stopped and
           // true is returned.
           foundServer.close();
        }
        catch (Exception e)
        {
            // Errors while closing are ignored
        }

        MessageHandler.information("...Server \"" + serverName + "\" was stopped.");

        return true;
    }

    /**
     * Stop a server by host name and port.
     *
     * @param host the host of the server to stop.
     * @param port the port of the server to stop.
     * @return boolean true if the specified server was stopped; otherwise false.
     */
    private static boolean stopServer(String host, int port)
    {
        MessageHandler.information ("Stopping server on host \"" + host + "\" and port \"" + port + "\" ...");

        try
        {
            // Any exception from the lookup is treated the same as no server at that host and
            // port.
            WorkspaceServer wss = WorkspaceServerManager.getWorkspaceServerByHost(host, port);
            
	    if ( wss != null)
	    {
           try
           {
              wss.close();
           }
           catch (Exception e)
           {
              // Errors while closing are ignored
           }

           MessageHandler.information("...Server on host \"" + host + "\" and port \"" + port + "\" was stopped.");

           return true;
	    }
        }
        catch (Exception ex)
        {
            // no problem, report as not able to find
        }

        MessageHandler.information("...Server on host \"" + host + "\" and port \"" + port + "\" cannot be found.");

        return false;
    }
    
    /**
     * Create a workspace by name from the specified template.
     *
     * @param applicationName the application of the template used for the workspace.
     * @param serverName the servername on which to create the workspace.
     * @return boolean true if the specified workspace was created; otherwise false.
     */
    private static boolean createWorkspace(String applicationName, String serverName)
    {
        MessageHandler.information ("Creating workspace \"" + workspaceName + "\" on server \"" + serverName +
                                     "\" from template \"" + templateName + "\" ...");

	// This lookup is outside the try below, so an exception from it is not handled in this method.
	// When several servers match, the workspace is created on the first.
	Collection workspaceServers = WorkspaceServerManager.getWorkspaceServersByName(serverName);
	
	if ( workspaceServers.size() == 0 ) 
 	{
		MessageHandler.information ("...Server named \"" + serverName + "\" cannot be found.");
		return false;
	}
	
	WorkspaceServer wss = (WorkspaceServer)workspaceServers.iterator().next();
	
        try
        {
            // The profile records which host and user created the workspace. The new workspace is
            // then registered by ID with WorkspaceServerManager.
            Map<String, Object> profile = new HashMap<String, Object>();
            profile.put("CREATED_HOST", WorkspaceServerManager.getLocalHostName());
            profile.put("CREATED_BY", WorkspaceServerManager.getLocalUserFullName());
            Workspace ws = wss.createWorkspace(workspaceName, applicationName, templateName, false, null, profile);
            WorkspaceServerManager.setWorkspaceByID(ws);
            MessageHandler.information("...Workspace \"" + workspaceName + "\" was created.");
            return true;
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            MessageHandler.information("...Workspace \"" + workspaceName + "\" was not created.");
            return false;
        }
    }

    /**
     * Create a workspace by name from the specified template.
     *
     * @param applicationName the application of the template used for the workspace.
     * @param hostName the hostname of the workspace server.
     * @param port the port of the workspace server.
     * @return boolean true if the specified workspace was created; otherwise false.
     */
    private static boolean createWorkspace(String applicationName, String hostName, int port)
    {
        MessageHandler.information ("Creating workspace \"" + workspaceName + "\" on host \"" + hostName +
                                     "\" and port \"" + port + "\" from template \"" + templateName + "/" + applicationName + "\" ...");

        try
        {
	        WorkspaceServer wss = WorkspaceServerManager.getWorkspaceServerByHost(hostName, port);
			

            Map<String, Object> profile = new HashMap<String, Object>();
            profile.put("CREATED_HOST", WorkspaceServerManager.getLocalHostName());
            profile.put("CREATED_BY", WorkspaceServerManager.getLocalUserFullName());
	        Workspace ws = wss.createWorkspace(workspaceName, applicationName, templateName, false, null, profile);
	        WorkspaceServerManager.setWorkspaceByID(ws);
        	MessageHandler.information("...Workspace \"" + workspaceName + "\" was created.");
            return true;
        }
        catch (WorkspaceServerUnavailableException ex)
        {
            MessageHandler.information ("...Server on \"" + hostName + "\" and port \"" + port + "\" cannot be found.");
        }
        catch (WorkspaceVetoException ex)
        {
            MessageHandler.information("...Workspace \"" + workspaceName + "\" was not created.");
        }
        catch (Exception ex )
        {
            MessageHandler.error(ex, "Creating Workspace \"" + workspaceName + "\".");
        }

        return false;
    }

    /**
     * Export the workspace.
     *
     * @param typeDirectory the type of the item to be exported - either 'workspaces' or a workspace templates directory.
     * @return boolean true if the export was successful; otherwise false.
     */
    private static boolean exportWorkspace(String typeDirectory)
    {
        String rootDirectoryName = getAllianceRootDirectory();
        String typeName = workspaceName;

        // A typeDirectory under the templates directory switches the item name from workspaceName
        // to templateName. performOperation always passes "workspaces", so from main this always
        // exports workspaceName.
        if (typeDirectory.startsWith(WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME))
        {
            typeName = templateName;
        }

        // Check first to see if the workspace is currently encrypted

        if (!SecurityUtilities.hasDocumentKey(typeDirectory, typeName, rootDirectoryName))
        {
            MessageHandler.information("...The specified workspace/template does not have a protected document key.");
            return false;
        }

        MessageHandler.information("...Exporting '" + typeDirectory + File.separator + typeName + "'...");

        // OK, lets process the export
        
        if (!SecurityUtilities.exportWorkspace(typeDirectory, typeName, rootDirectoryName, password))
        {
            MessageHandler.information("...Unable to export '" + typeDirectory + File.separator + typeName + "'");
            return false;
        }
        
        return true;
    }
    
    /**
     * Import the workspace.
     *
     * @param typeDirectory the type of the item to be imported - either 'workspaces' or a workspace templates directory.
     * @return boolean true if the import was successful; otherwise false.
     */
    private static boolean importWorkspace(String typeDirectory)
    {
        String rootDirectoryName = getAllianceRootDirectory();
        String typeName = workspaceName;

        if (typeDirectory.startsWith(WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME))
        {
            typeName = templateName;
        }

        // Check first to see if the workspace has an open document key

        if (!SecurityUtilities.hasOpenDocumentKey(typeDirectory, typeName, rootDirectoryName))
        {
            MessageHandler.information("...The specified workspace/template does not have an open document key.");
            return false;
        }

        MessageHandler.information("Importing '" + typeDirectory + File.separator + typeName + "'...");

        // OK, lets process the import

        if (!SecurityUtilities.importWorkspace(typeDirectory, typeName, rootDirectoryName, password))
        {
            MessageHandler.information("...Unable to import '" + typeDirectory + File.separator + typeName + "'");
            return false;
        }

        return true;
    }

    /**
     * Encrypt the specified workspaces/templates.
     *
     * @return boolean true if the operation was successful; otherwise false.
     */
    private static boolean encrypt()
    {
        MessageHandler.information("Encrypting the specified workspaces/templates...");

        // OK, lets process the encryptions

        String rootDirectoryName = getAllianceRootDirectory();
        String typeDirectory = null;
        Vector<String> typeNames = new Vector<String>();
        Vector<String> typeNames1 = new Vector<String>();

        // There are three modes. A workspace name selects that single workspace. A missing
        // template or application name selects every workspace and every template. Otherwise one
        // template of one application is selected.
        if (workspaceName != null)
        {
            typeDirectory = "workspaces";
            typeNames.add(workspaceName);
        }
        else if ((templateName == null) || (applicationName == null))
        {
            // ...First do all of the workspaces

            String workspacesDirectoryName = rootDirectoryName + File.separator + "workspaces";
            File workspacesDirectory = new File(workspacesDirectoryName);
            File[] workspaceDirectories = workspacesDirectory.listFiles();

            for (int i = 0; i < workspaceDirectories.length; i++)
            {
                typeNames.add(workspaceDirectories[i].getName());
            }

            // ...now do all of the templates

            /*
            ** Note: In this case the template names are collected in typeNames1.
            ** These names are prefixed by the application name, separated by File.separator
            */

            String applicationTemplatesDirectoryName = rootDirectoryName + File.separator + WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME;
            File applicationTemplatesDirectory = new File(applicationTemplatesDirectoryName);
            File[] applicationTemplateDirectories = applicationTemplatesDirectory.listFiles();

            for (int i = 0; i < applicationTemplateDirectories.length; i++)
            {
                File applicationDirectory = applicationTemplateDirectories[i];

                if (applicationDirectory.isDirectory())
                {
                    String applicationDirectoryName = applicationDirectory.getName();

                    File[] templateDirectories = applicationDirectory.listFiles();

                    for (int j = 0; j < templateDirectories.length; j++)
                    {
                        // In the all mode, template names are relative to the templates directory
                        // and carry their application directory. Application "A" and template "T"
                        // give "A/T" on a '/' separator system.
                        typeNames1.add(applicationDirectoryName + File.separator + templateDirectories[j].getName());
                    }
                }
            }
        }
        else
        {
            // encrypt for specified application/templateName

            typeDirectory = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;
            typeNames.add(templateName);
        }

        boolean rstatus = false;

        // typeDirectory stays null only in the all mode. In that mode, workspaces and templates
        // are processed in two calls.
        if (typeDirectory != null) // encrypt either the workspaces or specified template
        {
            rstatus = SecurityUtilities.encryptWorkspaces(typeDirectory, typeNames, rootDirectoryName, password);
        }
        else // encrypt both the workspaces and templates
        {
            rstatus = SecurityUtilities.encryptWorkspaces("workspaces", typeNames, rootDirectoryName, password);

            // Templates are encrypted only if every workspace succeeded. A failure leaves the
            // templates untouched and returns false.
            if (rstatus)
            {
                rstatus = SecurityUtilities.encryptWorkspaces(WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME, typeNames1, rootDirectoryName, password);
            }
        }

        return rstatus;
    }

    /**
     * Decrypt the specified workspaces/templates.
     *
     * @return boolean true if the operations was successful; otherwise false.
     */
    private static boolean decrypt()
    {
        MessageHandler.information("Decrypting the specified workspaces/templates...");

        // OK, lets process the decryptions

        String rootDirectoryName = getAllianceRootDirectory();
        String typeDirectory = null;
        Vector<String> typeNames = new Vector<String>();
        Vector<String> typeNames1 = new Vector<String>();

        if (workspaceName != null)
        {
            typeDirectory = "workspaces";
            typeNames.add(workspaceName);
        }
        else if ((templateName == null) || (applicationName == null))
        {
            // ...First do all of the workspaces

            String workspacesDirectoryName = rootDirectoryName + File.separator + "workspaces";
            File workspacesDirectory = new File(workspacesDirectoryName);
            File[] workspaceDirectories = workspacesDirectory.listFiles();

            for (int i = 0; i < workspaceDirectories.length; i++)
            {
                typeNames.add(workspaceDirectories[i].getName());
            }

            // ...now do all of the templates

            /*
            ** Note: In this case the template names are collected in typeNames1.
            ** These names are prefixed by the application name, separated by File.separator
            */

            String applicationTemplatesDirectoryName = rootDirectoryName + File.separator + WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME;
            File applicationTemplatesDirectory = new File(applicationTemplatesDirectoryName);
            File[] applicationTemplateDirectories = applicationTemplatesDirectory.listFiles();

            for (int i = 0; i < applicationTemplateDirectories.length; i++)
            {
                File applicationDirectory = applicationTemplateDirectories[i];

                if (applicationDirectory.isDirectory())
                {
                    String applicationDirectoryName = applicationDirectory.getName();

                    File[] templateDirectories = applicationDirectory.listFiles();

                    for (int j = 0; j < templateDirectories.length; j++)
                    {
                        typeNames1.add(applicationDirectoryName + File.separator + templateDirectories[j].getName());
                    }
                }
            }
        }
        else
        {
            // decrypt for specified application/templateName

            typeDirectory = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;
            typeNames.add(templateName);
        }

        boolean rstatus = false;

        if (typeDirectory != null) // decrypt either the workspaces or specified template
        {
            rstatus = SecurityUtilities.decryptWorkspaces(typeDirectory, typeNames, rootDirectoryName, password);
        }
        else // decrypt both the workspaces and templates
        {
            rstatus = SecurityUtilities.decryptWorkspaces("workspaces", typeNames, rootDirectoryName, password);

            // Templates are decrypted only if the workspaces call succeeded. This mirrors encrypt.
            if (rstatus)
            {
                rstatus = SecurityUtilities.decryptWorkspaces(WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME, typeNames1, rootDirectoryName, password);
            }
        }

        return rstatus;
    }

    /**
     * Perform the requested adminstration operation.
     *
     * @return boolean true if the operation was successful; otherwise false.
     */
    private static boolean performOperation()
    {
        // Initialize security settings

        SecurityUtilities.initializeSecuritySettings();
       
        // Update the context title to indicate that the operation is being performed

        String titleString = productName + " - " + operations[operation + 1] + "...";
        MessageHandler.setContextTitle(titleString);

        // We will process each of the different options, setting the return status

        boolean rstatus = false;

        switch (operation)
        {
            case SET_PASSWORD:
                rstatus = setPassword();
                break;
            case CHANGE_PASSWORD:
                rstatus = changePassword();
                break;
            case REMOVE_PASSWORD:
                rstatus = removePassword();
                break;
            case EXPORT:
                rstatus = exportWorkspace("workspaces");
                break;
            case IMPORT:
                rstatus = importWorkspace("workspaces");
                break;
            case ENCRYPT:
                rstatus = encrypt();
                break;
            case DECRYPT:
                rstatus = decrypt();
                break;
            case CREATE_WORKSPACE:
                // When no -application was given, createWorkspace falls back to "FlowSpace".
                if (applicationName == null)
                {
                        applicationName = "FlowSpace";  // default to FlowSpace
                }

                // -serverName selects lookup by name. Otherwise host and port are used, with
                // missing values filled in below.
                if ( serverName != null )
                {
                    rstatus = createWorkspace(applicationName, serverName);
                }
                else
                {
                    if ( !hostFlag )
                    {
                        // If the local host name cannot be obtained, the error is reported and
                        // hostName keeps whatever value it already had.
                        try
                        {
                            hostName = WorkspaceServerManager.getLocalHostName();
                        }
                        catch (Exception ex)
                        {
                            MessageHandler.error(ex);
                        }
                    }

                    if ( !portFlag )
                    {
                        // Without -port, both the create and the stop paths use port 8081.
                        port = DEFAULT_SERVER_PORT;
                    }

                    rstatus = createWorkspace(applicationName, hostName, port);
                }

                break;
            case STOP_SERVER:
                // This reduces to "-server not given and -host or -port given". Only then is the
                // host/port lookup used. Otherwise the server is stopped by name, including when
                // no selector was given at all.
                if ( !server && ( server || hostFlag || portFlag ) )
                {
                    if ( !hostFlag )
                    {
                        try
                        {
                            hostName = WorkspaceServerManager.getLocalHostName();
                        }
                        catch (Exception ex)
                        {
                            MessageHandler.error(ex);
                        }
                    }

                    if ( !portFlag )
                    {
                        port = DEFAULT_SERVER_PORT;
                    }

                    rstatus = stopServer(hostName, port);
                }                
                else
                {
                    rstatus = stopServer(serverName);
                }
                break;
            default:
                MessageHandler.error ("Unknown opertation: " + operation);
                break;
        }

        // Set the final context title

        if (rstatus)
        {
            // Only the trailing "..." is replaced. For example, "Name - Op..." becomes "Name - Op
            // SUCCEEDED.".
            titleString = titleString.substring(0, titleString.lastIndexOf("...")) + " SUCCEEDED.";
        }
        else
        {
            titleString = titleString.substring(0, titleString.lastIndexOf("...")) + " FAILED.";
        }

        MessageHandler.setContextTitle(titleString);

        return rstatus;
    }

    /**
     * Check the specified flags to make sure there are no inconsistencies.
     *
     * @return String error message if there are any problems found; otherwise null to indicate no problems found.
     */
    private static String checkFlags()
    {
        String errors = null;

        switch (operation)
        {
            // For setPassword, the checks run in this order: new password present, verify password
            // present, both equal, then at least 8 characters.
            case SET_PASSWORD:
                if(newPassword == null)
                {
                    errors = "A new password must be specified via -newpassword password.";
                }
                else if (verifyPassword == null)
                {
                    errors = "A verify password must be specified via -verifypassword password.";
                }
                else if (!newPassword.equals(verifyPassword))
                {
                    errors = "The new password does not match the verify password.";
                }
                else if (newPassword.length() < 8)
                {
                    errors = "The new password must be at least 8 characters long.";
                }
                break;
            case CHANGE_PASSWORD:
                if(newPassword == null)
                {
                    errors = "A new password must be specified via -newpassword password.";
                }
                else if (oldPassword == null)
                {
                    errors = "The old password must be specified via -oldpassword password.";
                }
                else if (newPassword.equals(oldPassword))
                {
                    errors = "The new password must be different than the old password.";
                }
                else if (!newPassword.equals(verifyPassword))
                {
                    errors = "The new password does not match the verify password.";
                }
                else if (newPassword.length() < 8)
                {
                    errors = "The new password must be at least 8 characters long.";
                }
                break;
            case REMOVE_PASSWORD:
                if ( password == null)
                {
                    errors =  "The current password must be specified via -password password.";
                }
                break;
            case EXPORT:
            // Export and import both need a workspace name and the current password.
            case IMPORT:
                if (workspaceName == null)
                {
                    errors = "A workspace name must be specified via -workspace workspaceName.";
                }
                else if ( password == null)
                {
                    errors =  "The current password must be specified via -password password.";
                }
                break;
            case ENCRYPT:
            case DECRYPT:
                if ( password == null)
                {
                    errors =  "The current password must be specified via -password password.";
                }
                break;
            case CREATE_WORKSPACE:
            {
                // -server takes a class name, not a server name, so it is rejected for create and
                // stop operations.
                if (server)
                {
                    errors = "The '-serverName serverName' option should be used instead of '-server className'.";
                }

                if ((serverName != null) && (hostFlag || portFlag) )
                {
                    errors = "The -serverName option cannot be used with -host or -port options." ;
                }
                
                // Checks in this case do not stop at the first failure. Each later failure
                // overwrites errors, so a missing workspace or template message replaces a server
                // or host conflict message.
                if (workspaceName == null)
                {
                    errors = "A workspace name must be specified via -workspace workspaceName.";
                }
                else if ((templateName == null))
                {
                    errors = "A template name must be specified via -template templateName.";
                }
                
                break;
            }
            case STOP_SERVER:
            {
                if( server )
                {
                    errors = "The '-serverName serverName' option should be used instead of '-server className'.";
                }
                
                // if both -host and -serverName are specified serverName is ignored
                if ((serverName!=null) && hostFlag)  
                {
                    // checkFlags has a side effect here. When both -host and -serverName are
                    // present, the name is dropped, so checkFlags must run before
                    // performOperation.
                    serverName = null;
                }
                
                break;
            }  
            default:
                MessageHandler.error ("Unknown operation: " + operation);
                break;
        }

        return errors;
    }

    /**
     * Exit with the specified exit status.
     *
     * @param status the exit status to be used.
     */
    static void exitAdministrator (int status)
    {
        // If using the GUI, pause for confirmation of the sucessful update or error message displayed

        if (useGUI)
        {
            MessageHandler.messageWait();
        }

        // Now exit

        System.exit(status);
    }

    /**
     * main(), the main entry point for the Alliance Administrator.
     *
     * @param args String[] the array of command line arguments.
     */
    public static void main (String[] args)    
    {
        // Common setup runs before argument merging. The lookup service is initialized after the
        // arguments are known.
        main_common(args);
        
        setArgumentsFromConfigurationFileAndCommandLine (args);
                     
        // Initialize the lookup service
        
        try
        {
            initializeLookupService();
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            exitAdministrator(1);
        }

        if (useGUI)
        {
            MessageHandler.setGUILogging(true);
        }

        // NO_ADMIN_OPERATION is the initial value of operation, meaning no -admin option was parsed.
        if (operation == NO_ADMIN_OPERATION)
        {
            MessageHandler.information("No adminitration operation specified via -admin option.");
            usageError(ALL_ADMIN); 
        }
        
        // Only stopServer and createWorkspace may be performed while the server is running
        
        if (isServerRunning() && (operation != STOP_SERVER) && (operation != CREATE_WORKSPACE))
        {
            MessageHandler.information ("The Nouveau Alliance server is still running. Please stop the " + 
                                        "server before performing any administrator operation");
            exitAdministrator(-1);
        }        
        
        // Flag checks run after the running-server gate and before performOperation. The
        // serverName adjustment in checkFlags must happen before performOperation uses it.
        String flagErrors = checkFlags();

        if (flagErrors != null)
        {
            MessageHandler.information(flagErrors);

            // The usage text shown matches the requested operation. Operations without their own
            // page use the general page 1.
            switch(operation)
            {
                case SET_PASSWORD:
                    usageError(SET_PASSWORD);
                    break;
                case CHANGE_PASSWORD:
                    usageError(CHANGE_PASSWORD);
                    break;
                case REMOVE_PASSWORD:
                    usageError(REMOVE_PASSWORD);
                    break;
                case EXPORT:
                    usageError(EXPORT);
                    break;
                case IMPORT:
                    usageError(IMPORT);
                    break;
                case ENCRYPT:
                    usageError(ENCRYPT);
                    break;
                case DECRYPT:
                    usageError(DECRYPT);
                    break;
                case CREATE_WORKSPACE:
                    usageError(CREATE_WORKSPACE);
                    break;
                case STOP_SERVER:
                    usageError(STOP_SERVER);
                    break;

                default:
                    usageError(ALL_ADMIN);
                    break;
            }
        }
        
        if (performOperation())
        {
            MessageHandler.information("Nouveau Alliance Administrator completed successfully.");
            exitAdministrator(0);
        }
        else
        {
            MessageHandler.information("Nouveau Alliance Administrator completed with errors.");
            exitAdministrator(-1);
        }
    }
}
