package com.valranix.alliance.component.client;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.network.Lookups;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import javax.swing.SwingUtilities;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;

/**
 * The Alliance client.
 */
public class AllianceClient
  extends AllianceRootPane
{
  protected static AllianceProductInfo productInfo      = new AllianceProductInfo();
  protected static Class               clientClass      = AllianceClient.class;

  protected static ServiceID defaultWorkspaceID = null;
  
  static int webport = 0;
  
  /** Frame size read from the saved user settings */
  protected static Dimension defaultFrameSize = null;
  protected static Object    defaultToolbarConstraint = null;
  
  static String serFileName = null;
  
  /**
   * The OID used to lookup the root reference for the expected workspace
   */
  protected OID<? extends ObjectReference> rootRefOID = null;

  
  /**
   * Determines the default workspace from the given spec ("+" means the last used one)
   * and reads the saved frame settings.
   */
  protected static void initDefaultWorkspaceID(String defaultWorkspaceSpec)
  {
    if ( defaultWorkspaceSpec != null && !"+".equals(defaultWorkspaceSpec) && !"-".equals(defaultWorkspaceSpec))
    {
      defaultWorkspaceID = getWorkspaceID(defaultWorkspaceSpec);
    } /* end of if */
 
    ObjectInputStream in = null;
    
    try
    {
      
      if ( serFileName == null )
      {
        serFileName   = BeanFactory.getFileNameForFormat(productInfo.getProductID());
      }
      
      File userDir = AllianceUtility.getAllianceUserDirectory(productInfo.getProductID());
      File path = new File(userDir, serFileName);
      if (path.exists()) 
      {
        try 
        {
          FileInputStream istream = new FileInputStream(path);
          in = new ObjectInputStream(istream);
          int inVersionID = in.readInt();
          defaultFrameSize = (Dimension) in.readObject();
          defaultToolbarConstraint = (String) in.readObject();
          if (inVersionID > 1) 
          {
            ServiceID lastWorkspaceID = (ServiceID) in.readObject();
            if (defaultWorkspaceID == null && "+".equals(defaultWorkspaceSpec)) 
            {
              defaultWorkspaceID = lastWorkspaceID;
            } /* end of if */
          } /* end of if */
        } catch (Exception e) {
        } finally {
          if (in != null) 
          {
            try { in.close(); } catch (Exception exc) { }
          } /* end of if */
        } /* end of finally */
      }
      
      if (defaultWorkspaceID == null && "+".equals(defaultWorkspaceSpec))
      {
        Collection workspaceEntries = WorkspaceServerManager.getWorkspaceEntries();
        if (workspaceEntries.size() == 1) 
        {
          defaultWorkspaceID = (ServiceID) 
            ((WorkspaceEntry) workspaceEntries.iterator().next()).getWorkspaceID();
        } /* end of if */
      } /* end of if */
    } 
    catch (Exception ex) 
    {
      MessageHandler.debug(ex, "Reading default values");
    } 
  }
  
  /**
   * Resolves a workspace spec to the workspace server ID and the workspace name.
   * 
   * @param workspaceSpec
   * @return the server ID and workspace name, or null if not found
   */
  protected static Object[] getWorkspaceServerIDAndWorkspaceName(String workspaceSpec)
  {
    StringTokenizer t = new StringTokenizer(workspaceSpec, "/");
    List<String> toks = new ArrayList();
    while ( t.hasMoreTokens() )
    {
      toks.add(t.nextToken());
    }
    int ntoks = toks.size();
    if ( ntoks == 1 )
    {
      try
      {
        String workspaceName = toks.get(0);
        // try without a lookup service
        WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
        if ( server != null )
        {
          WorkspaceServerManager.addBrowseLookupLocator(WorkspaceServerManager.getLocalHostName());
          return new Object[] { server.getWorkspaceServerID(), workspaceName };
        } /* end of if */    
      } catch ( Exception ex ) {}
      if ( defaultWorkspaceID == null )
      {
        try
        {
          ServiceID workspaceID = WorkspaceServerManager.parseServiceID(toks.get(0));
          if ( workspaceID == null ) { return null; }
          Workspace ws = WorkspaceServerManager.getWorkspaceByID(workspaceID);
          return new Object[] { ws.getWorkspaceServer().getWorkspaceServerID(), ws.getWorkspaceName() };
        } catch ( Exception ex ) {}      
      } /* end of if */
      return null;
    } 
    else if ( ntoks == 2 )
    {
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        String hostName = toks.get(0);
        int port = 8081;
        int i = hostName.indexOf(':');
        if ( i > 0 )
        {
          port = Integer.parseInt(hostName.substring(i + 1));
          hostName = hostName.substring(0,i);
        } /* end of if */

        WorkspaceServer wss = WorkspaceServerManager.getWorkspaceServerByURL(
          "http://" + hostName + ":" + port);
        // add this host as a browse lookup locator
        WorkspaceServerManager.addBrowseLookupLocator(hostName);
        return new Object[] { wss.getWorkspaceServerID(), workspaceName };
      } catch ( Exception ex ) {}      
      if ( defaultWorkspaceID == null )
      {
        String serverName = toks.get(0);
        if ( serverName.equals("") || serverName.equals("*") )
        {
          serverName = null;
        } /* end of if */
        Collection<WorkspaceServer> c = WorkspaceServerManager.getWorkspaceServersByName(serverName);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            return new Object[] { wss.getWorkspaceServerID(), workspaceName };
          } catch ( Exception ex ) {}
        }
      } /* end of if */
      return null;
    } 
    else if ( ntoks == 3 )
    {
      String groupSpec = toks.get(0);
      String[] groupNames = groupSpec.equals("") ? null : WorkspaceServerManager.parseGroups(groupSpec);
      String serverName = toks.get(1);
      if ( serverName.equals("") || serverName.equals("*") )
      {
        serverName = null;
      } /* end of if */
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        Collection<WorkspaceServer> c = WorkspaceServerManager.getWorkspaceServersByName(
          WorkspaceServerManager.getFindLookupDiscoveryManager(),
          serverName,
          groupNames);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            return new Object[] { wss.getWorkspaceServerID(), workspaceName };
          } catch ( Exception ex ) {}
        }
      } catch ( IOException ex ) {}
      return null;
    } // ntoks == 3
    else 
    {
      return null;
    } /* end of else */
  }
  
  /**
   * Identify the corresponding WorkspaceID from the workspaceSpec value passed in.
   * 
   * @param workspaceSpec
   * @return the workspace ID, or null if not found
   */
  protected static ServiceID getWorkspaceID(String workspaceSpec)
  {
    ServiceID workspaceID = null;
    StringTokenizer t = new StringTokenizer(workspaceSpec, "/");
    List<String> toks = new ArrayList();
    while ( t.hasMoreTokens() )
    {
      toks.add(t.nextToken());
    }
    int ntoks = toks.size();
    int defaultPort = 8081;
    if ( ntoks == 1 )
    {
      try
      {
        String workspaceName = toks.get(0);
        // try checking if workspace is on this computer
        String localHostName = WorkspaceServerManager.getLocalHostName();
        Workspace ws = WorkspaceServerManager.getWorkspaceByHost(
          workspaceName, localHostName, defaultPort);
        workspaceID = ws.getWorkspaceID();
        // add this host as a browse lookup locator
        WorkspaceServerManager.addBrowseLookupLocator(localHostName);
      } catch ( Exception ex ) {}
      if ( defaultWorkspaceID == null )
      {
        // treat the token as a workspace service ID
        try
        {
          workspaceID = WorkspaceServerManager.parseServiceID(toks.get(0));
        }  catch ( Exception ex ) {}      
      }
    } 
    else if ( ntoks == 2 )
    {
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        String hostName = toks.get(0);
        int port = 8081;
        int i = hostName.indexOf(':');
        if ( i > 0 )
        {
          port = Integer.parseInt(hostName.substring(i + 1));
          hostName = hostName.substring(0,i);
        } /* end of if */
        Workspace ws = WorkspaceServerManager.getWorkspaceByURL(
          "http://" + hostName + ":" + port 
          + "/workspaces/"
          + workspaceName);
        workspaceID = ws.getWorkspaceID();
        // add this host as a browse lookup locator
        WorkspaceServerManager.addBrowseLookupLocator(hostName);
      } catch ( Exception ex ) {}
      
      if ( defaultWorkspaceID == null )
      {
        String serverName = toks.get(0);
        if ( serverName.equals("") || serverName.equals("*") )
        {
          serverName = null;
        } /* end of if */
        Collection c = WorkspaceServerManager.getWorkspaceServersByName(serverName);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            workspaceID = wss.getWorkspaceIDByName(workspaceName);
            break;  
          } catch ( Exception ex ) {}
        } /* end of while */
      } /* end of if */
    } 
    else if ( ntoks == 3 )
    {
      String groupSpec = toks.get(0);
      String[] groupNames = groupSpec.equals("") ? null : WorkspaceServerManager.parseGroups(groupSpec);
      String serverName = toks.get(1);
      if ( serverName.equals("") || serverName.equals("*") )
      {
        serverName = null;
      } /* end of if */
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        Collection c = WorkspaceServerManager.getWorkspaceServersByName(
          WorkspaceServerManager.getFindLookupDiscoveryManager(),
          serverName,
          groupNames);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            workspaceID = wss.getWorkspaceIDByName(workspaceName);
            break;
          } catch ( Exception ex ) {}
        } /* end of while */
      } catch ( IOException ex ) {}
    } /* end of else */
    return workspaceID;
  }




  /**
   * This initializes JINI and the lookup discovery managers.
   * 
   * Catch the exceptions, display an error message, and exit.
   * 
   * @param jiniGroup the Workspace Server groups that should be shown in the client
   * @param jiniHost a hostname running the lookup daemon process, or null for this computer
   * @param jiniPort the port of the lookup daemon
   */
  protected static void initJINI(String jiniGroup, String jiniHost, int jiniPort)
  {
    // check to see if this computer is running a workspace server
    // if yes, make sure group of workspace is listed in browse group
    ServiceID workspaceServerID = AllianceUtility.getLocalWorkspaceServerID();
    if ( workspaceServerID != null )
    {
      if ( !jiniGroup.equals("") )
      {
        jiniGroup += ",";
      } /* end of if */
      jiniGroup += workspaceServerID;
    } /* end of if */
    System.setProperty("JINI.group", jiniGroup);
    initSecurityForRMIandReggie();
    try 
    {
      Lookups lookupSpec = WorkspaceServerManager.getBrowseLookupDiscoveryManager();
      // IF THE BROWSE LOOKUP LOCATOR CAN NOT BE FOUND, TERMINATE THE PROGRAM
      if ( lookupSpec == null ) 
      {
        MessageHandler.error("Unable to initialize lookup service.");
        System.exit(-1);
      }
      if ( jiniHost == null )
      {
        try
        {
          jiniHost = InetAddress.getLocalHost().getHostName();
        } catch ( UnknownHostException ex ) {
          jiniHost = InetAddress.getLocalHost().getHostAddress();
        }
      } /* end of if */
      lookupSpec.addLocators(new 
        LookupLocator[] { new LookupLocator(jiniHost, jiniPort) });          
      // Create the lookup discovery manager for finding.
      WorkspaceServerManager.getFindLookupDiscoveryManager();
      // Create the lookup discovery manager for joining.
      WorkspaceServerManager.getJoinLookupDiscoveryManager();
      
    } 
    catch (IOException ex) 
    {
      MessageHandler.error(ex);
      System.exit(-1);
    }
  }
  
  
	protected static void initClientWebServer()
	{
		try
		{
		  ServerSocket ssocket = new ServerSocket(webport, 0, InetAddress.getByName("localhost"));
		  Thread t = new Thread(new Runnable()
		  {
			  public void run()
			  {
			  	Socket socket = null;
			  	while ( true )
			  	{
				  	try
						{
							socket = ssocket.accept();
						} catch (IOException e) { break; }
						try
						{
							handleRequest(socket);
						} catch (Throwable e) {}
		  			finally
		  			{
		  				try
		  				{
		  					socket.close();
		  				} catch (IOException e) {}
		  			}
			  	}
			  }
		  });
		  t.setName("AllianceClient Web Server" + t.getName().substring("Thread".length()));			  
		  t.start();
		} catch (IOException e) {}
	}
	
	protected static void handleRequest(Socket socket)
		throws Throwable
	{
		InputStream in  = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String cmdprefix = "GET /" + productInfo.getProductID();
			String line = reader.readLine();
			
			if ( line == null )
			{
				out.write(("Unknown command: \"" + line + "\"\r\n").getBytes());
			}
			else if ( line.startsWith(cmdprefix) )
			{
				String cmd;
				Map<String, String> argmap;
				String s = line.substring(cmdprefix.length(), line.lastIndexOf(' '));
				if ( s.startsWith("/") )
				{
					int i = s.indexOf('?', 1);
					if ( i >= 0 )
					{
						cmd = s.substring(1, i);
						String[] arglist = s.substring(i + 1).split("&");
						argmap = new LinkedHashMap<String, String>(arglist.length);
						for ( int argIndex = 0; argIndex < arglist.length; argIndex++ )
						{
							int eq = arglist[argIndex].indexOf('=');
							if ( eq > 0 )
							{
								String name = arglist[argIndex].substring(0, eq);
								String value = URLDecoder.decode(arglist[argIndex].substring(eq + 1), "UTF-8");
								argmap.put(name, value);
							}
							else
							{
								argmap.put(arglist[argIndex], null);
							}
						}
					}
					else
					{
						cmd = s.substring(1);
						argmap = Collections.emptyMap();
					}
				}
				else
				{
					cmd = "";
					argmap = Collections.emptyMap();
				}
				// look up doCommand from the client class up to AllianceRootPane
				Class cls = clientClass;
				Object[] args = new Object[] { cmd, argmap, in, out };
				Class[] argTypes = new Class[] { String.class, Map.class, InputStream.class, OutputStream.class };
				boolean handled = false;
				command: for ( ; ; )
				{
					try
					{
						Method doCommand = cls.getDeclaredMethod("doCommand", argTypes);
						if ( ((Boolean)doCommand.invoke((Object)null, args)).booleanValue() )
						{
							handled = true;
							break command;
						}
						cls = cls.getSuperclass();
					}
					catch ( NoSuchMethodException ex)
					{
						cls = cls.getSuperclass();
					}
					catch ( InvocationTargetException ex)
					{
						out.write(("Error performing command \"" + cmd + "\" (" + ex.getTargetException().getMessage() + ")\r\n").getBytes());
						handled = true;
						break command;
					}
					catch ( Throwable ex)
					{
						out.write(("Error performing command \"" + cmd + "\" (" + ex.getMessage() + ")\r\n").getBytes());
						handled = true;
						break command;
					}
					if ( cls == AllianceRootPane.class )
					{
						break command;
					}
				}
				if ( !handled )
				{
					out.write(("Unknown command \"" + cmd + "\"\r\n").getBytes());
				}
			}
			else
			{
				out.write(("Unknown request: \"" + line + "\"\r\n").getBytes());
			}
	  }
	  catch (Throwable ex)
	  {
	  	out.write(("Error handling request: " + ex.getMessage()).getBytes());
	  }
	  finally
	  {
	  	try
	  	{
	  		out.close();
	  	} catch (IOException e) {}	  	
	  }
	}
	
	protected static boolean doCommand(String cmd, Map<String, String> args, InputStream in, OutputStream out)
	    throws Throwable
	{
		if ( "openclient".equals(cmd) )
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.newClientWindow();
				}
			});
			out.write((productInfo.getShortProductName() + ": Open Client\r\n").getBytes());
			return true;
		}
		if ( "openworkspace".equals(cmd) )
		{
			/* Example request, spaces encoded as %20:
			 * curl -s -X GET "http://localhost:<webport>/<productID>/openworkspace?serverName=tet&workspaceName=te%20st"
			 */
			WorkspaceServer server = null;
			if ( args.containsKey("workspaceName") )
			{
				Workspace ws = null;
				String workspaceName = args.get("workspaceName");
				if ( workspaceName == null || workspaceName.equals("") )
				{
					if ( defaultWorkspaceID != null )
					{
						ws = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
					}
				}
				else
				{
					if ( args.containsKey("serverName") )
					{
						Collection<WorkspaceServer> c  = WorkspaceServerManager.getWorkspaceServersByName(args.get("serverName"));
						if ( c.size() > 0 )
						{
					    server = c.iterator().next();
						}
					}
					else if ( args.containsKey("hostName") )
					{
						int port = args.containsKey("port") ?
								Integer.parseInt(args.get("port")) : 8081; 
				    server = WorkspaceServerManager.getWorkspaceServerByHost(args.get("hostName"), port);
					}
					else
					{
				    server = WorkspaceServerManager.getLocalWorkspaceServer();
					}
				  if ( server != null )
				  {
				  	ws =  server.getWorkspaceByName(workspaceName);
				  }
				}
		    if ( ws != null )
		    {
		    	final AllianceClient newClient = (AllianceClient) clientClass.newInstance();
		    	newClient.rootRefOID = ws.getRootReferenceOID();
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							newClient.runStandalone();
						}
					});
					out.write((productInfo.getShortProductName() + ": Open Workspace \"" + workspaceName + "\"\r\n").getBytes());
					return true;
		    } /* end of if */
			}
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.openClientWorkspace();
				}
			});
			out.write((productInfo.getShortProductName() + ": Open Workspace\r\n").getBytes());
			return true;
		}
		if ( "newworkspace".equals(cmd) )
		{
			/* Example request, spaces encoded as %20:
			 * curl -s -X GET "http://localhost:<webport>/<productID>/newworkspace?serverName=tet&workspaceName=te%20st&typeName=..."
			 */
			WorkspaceServer server = null;
			if ( args.containsKey("workspaceName") )
			{
				Workspace ws = null;
				if ( args.containsKey("serverName") )
				{
					Collection<WorkspaceServer> c  = WorkspaceServerManager.getWorkspaceServersByName(args.get("serverName"));
					if ( c.size() > 0 )
					{
				    server = c.iterator().next();
					}
				}
				else if ( args.containsKey("hostName") )
				{
					int port = args.containsKey("port") ?
						Integer.parseInt(args.get("port")) : 8081; 
			    server = WorkspaceServerManager.getWorkspaceServerByHost(args.get("hostName"), port);
				}
				else
				{
			    server = WorkspaceServerManager.getLocalWorkspaceServer();
				}
			  if ( server != null )
			  {
			  	String typeName = args.get("typeName");
			  	if ( typeName != null )
			  	{
			  		String workspaceName = args.get("workspaceName");
						boolean	encryptDocuments = "true".equals(args.get("encryptDocuments"));
						String appName = productInfo.getShortProductName();
				    Map<String, Object> profile = new HashMap<String, Object>();
						profile.put("CREATED_HOST", WorkspaceServerManager.getLocalHostName());
						profile.put("CREATED_BY", WorkspaceServerManager.getLocalUserFullName());
						ws = server.createWorkspace(workspaceName, appName, typeName, encryptDocuments, profile);
				    final AllianceClient newClient = (AllianceClient) clientClass.newInstance();
				    newClient.rootRefOID = ws.getRootReferenceOID();
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								newClient.runStandalone();
							}
						});
						out.write((productInfo.getShortProductName() + ": New Workspace \"" + workspaceName + "\"\r\n").getBytes());
						return true;
			  	}
			  }
			}
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.newClientWorkspace();
				}
			});
			out.write((productInfo.getShortProductName() + ": New Workspace\r\n").getBytes());
			return true;
		}
		if ( "about".equals(cmd) )
		{
			out.write((productInfo.getShortProductName() + ": About\r\n").getBytes());
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.showAboutDialog(null);
				}
			});
			return true;
		}
		if ( "exit".equals(cmd) )
		{
			out.write((productInfo.getShortProductName() + ": Exit\r\n").getBytes());
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.terminate();
				}
			});
			return true;
		}
		if ( "".equals(cmd) )
		{
			out.write((productInfo.getShortProductName() + "\r\n").getBytes());
			return true;
		}
		return false;
	}
  
  
  
	

} /* end of class */
