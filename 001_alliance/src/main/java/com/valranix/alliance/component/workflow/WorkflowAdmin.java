/*
 * Command-line client that starts a workflow instance by sending an HTTP GET to a workflow
 * servlet. main reads the command word and options into the static fields command, hostName, port
 * and parameterMap, then calls processCommand. processCommand dispatches only "start", to
 * processStart. processStart fills in a default host and port, turns parameterMap into a query
 * string, opens the connection and maps the outcome to an exit status. usage always ends the
 * process with exit code 2, so any bad argument stops the run before a request is made.
 */
package com.valranix.alliance.component.workflow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkflowAdmin
{
	/**
	 * Shared state written by main and read by processStart; main must finish parsing before
	 * processCommand runs.
	 */
	static String               command       = "start";
	static String               hostName      = null;
	static String               port          = null;

	/**
	 * A null value marks a bare key, which is sent without '='.
	 */
	static Map<String, String>  parameterMap  = new HashMap<String, String>();

	
	
	/**
	 * Returns the exit status of the chosen command. For anything but "start" (matched
	 * case-insensitively), usage exits the JVM, so the -1 is never returned.
	 */
	public static int processCommand()
	{
		int status = -1;
		
		if (command.compareToIgnoreCase("start") == 0)
		{
			status = processStart();
		}
		else
		{
			usage(command);
		}
		
		return(status);
	}
	
	/**
	 * Returns 0 on a 200 response and 1 on a non-200 status or any I/O failure, printing a message
	 * in each failure case.
	 */
	public static int processStart()
	{
	    try
	    {
			if (hostName == null)
			{
				hostName = getLocalHostName();
			}
			
			if (port == null)
			{
			    port = "8081";
			}
			
			String servletURLSpecifier = "http://"
				+ hostName
				+ ":"
				+ port
				+ "/servlet/"
		        + "com.valranix.alliance.servlet.WorkflowInstanceServlet";
			
			boolean          firstArg = true;
			
			// HashMap iteration order is unspecified, so query parameters may come out in any
			// order. Only values are URL-encoded; keys go in as given. Example: workflowName="a b"
			// plus a bare key verbose yields ?workflowName=a+b&verbose or the reverse.
			Iterator itr = parameterMap.entrySet().iterator();

			while(itr.hasNext())
			{
			    Map.Entry entry = (Map.Entry)itr.next();

			    String key   = (String)entry.getKey();
			    String value = (String)entry.getValue();
			    
			    String paramPair = null;
			    
			    if (value == null)
			    {
			        paramPair = key;
			    }
			    else
			    {
			        paramPair  = key + "=" + URLEncoder.encode(value, "ISO-8859-1");
			    }

				if (firstArg)
				{
				    servletURLSpecifier += "?" + paramPair;
				    
					firstArg = false;
				}
				else
				{
				    servletURLSpecifier += "&" + paramPair;
				}
			}
	
			URL                servletURL = new URL(servletURLSpecifier);
			HttpURLConnection  connection = (HttpURLConnection)servletURL.openConnection();
			
			// Getting the input stream sends the request. For statuses of 400 and above it throws
			// IOException, so those failures land in the IOException handler rather than in the
			// rcode check below.
			BufferedReader  reader    = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			int             rcode     = connection.getResponseCode();
			String          rmessage  = connection.getResponseMessage();

			if (rcode != 200)
			{
			    System.out.println(rmessage);
			    
			    return 1;
			}
			
			return 0;
	    }
	    catch (ConnectException ex)
	    {
	        // ConnectException is an IOException subclass, so its handler must come before the
	        // general one to give this connection message.
	        System.out.println("Cannot connect to the Harbor Suite server on '" + hostName + "' on port '" + port  + "'.");
	        System.out.println("Please start the server if it is not running.");
	        
	        return 1;
	    }
	    catch (UnknownHostException ex)
	    {
	        System.out.println(ex.toString());
	        return 1;
	    }
	    catch (IOException ex)
	    {
	        System.out.println(ex.toString());
	        return 1;
	    }
	}

	/**
	 * Returns the local host name, or its textual IP address if the lookup raises
	 * SecurityException. An unresolvable local host propagates UnknownHostException to
	 * processStart's handler.
	 */
	public static String getLocalHostName()
	throws UnknownHostException
	{
		InetAddress localHost = InetAddress.getLocalHost();
		String      serverName;
		
		try
		{
			serverName = localHost.getHostName();
		}
		catch (SecurityException ex)
		{
            serverName = localHost.getHostAddress();
		}
		
		return serverName;
	}
	
	/**
	 * Splits at the first '=' only, so "a=b=c" stores key a with value b=c. Text without '='
	 * becomes a key with a null value, and null input is ignored. The first value given for a key
	 * wins and later duplicates are dropped, so "-workflow x -workflowName y" keeps x.
	 */
	public static void addParameter(String specifier)
	{
	    if (specifier == null)
	    {
	        return;
	    }
	    
	    int      equalSign = specifier.indexOf('=');
	    String   key       = specifier;
	    String   value     = null;
	    
	    if (equalSign != -1)
	    {
		    key   = specifier.substring(0, equalSign);
		    value = specifier.substring(equalSign+1);
	    }
	    
	    if (parameterMap.containsKey(key) == false)
	        {
	            parameterMap.put(key, value);
	        }
	}
	
	/**
	 * Prints the option list only when command is "start", then always exits with status 2, so no
	 * caller continues past it.
	 */
	public static void usage(String operation)
	{
		System.out.println("Usage:");

		if (command.compareToIgnoreCase("start") == 0)
		{
			System.out.println("  [-host hostName}\t\t\t\t// workflow server host name");
			System.out.println("  [-port port#]\t\t\t\t\t// workflow server port number");
			System.out.println("  [-workspaceName wsname]\t\t\t// workflow workspace name");
			System.out.println("  [-workflowName wfname]\t\t\t// workflow name");
			System.out.println("  [-workflowInstanceName instanceName]\t\t// workflow instance name");
			System.out.println("  [-workflowInterpreterName interpreterName]\t// workflow interpreter name");
			System.out.println("  [-loadProperties {INTERPRETER | INSTANCE}]\t// workflow property scope");
			System.out.println("  [prop1=val1]...\t\t\t\t// workflow properties");
			System.out.println("  [-help]\t\t\t\t\t// this usage message");
		}
		
		System.exit(2);
	}
	
	/**
	 * With no arguments the command defaults to "start". Options are read from args[1] onward, so
	 * the first argument is always taken as the command word.
	 */
	public static void main (String[] args)
	{
		try
		{
			if (args.length == 0)
			{
				command = "start";
			}
			else
			{
				command = args[0];
			}
			
			for (int i = 1; i < args.length; i++)
			{
				String arg = args[i];

				// Options are matched case-insensitively, and paired names such as -host and
				// -hostName are aliases. Value-taking options read the next argument with ++i; a
				// missing value throws ArrayIndexOutOfBoundsException, which the handler below
				// turns into usage.
				if (arg.compareToIgnoreCase("-host")          == 0)
				{
					hostName = args[++i];
				}
				else if (arg.compareToIgnoreCase("-hostName") == 0)
				{
					hostName = args[++i];
				}
				else if (arg.compareToIgnoreCase("-port")     == 0)
				{
					port     = args[++i];
				}
				else if (arg.compareToIgnoreCase("-workspaceName") == 0)
				{
				    String workspaceName = args[++i];
                    addParameter("workspaceName=" + workspaceName);
				}
				else if (arg.compareToIgnoreCase("-workspace") == 0)
				{
				    String workspaceName = args[++i];
                    addParameter("workspaceName=" + workspaceName);
				}
				else if (arg.compareToIgnoreCase("-workflowName") == 0)
				{
				    String workflowName = args[++i];
                    addParameter("workflowName=" + workflowName);
				}
				else if (arg.compareToIgnoreCase("-workflow") == 0)
				{
				    String workflowName = args[++i];
                    addParameter("workflowName=" + workflowName);
				}
				else if (arg.compareToIgnoreCase("-workflowInstanceName") == 0)
				{
				    String workflowInstanceName = args[++i];
                    addParameter("workflowInstanceName=" + workflowInstanceName);
				}
				else if (arg.compareToIgnoreCase("-workflowInstance") == 0)
				{
				    String workflowInstanceName = args[++i];
                    addParameter("workflowInstanceName=" + workflowInstanceName);
				}
				else if (arg.compareToIgnoreCase("-workflowInterpreterName") == 0)
				{
				    String workflowInterpreterName = args[++i];
                    addParameter("workflowInterpreterName=" + workflowInterpreterName);
				}
				else if (arg.compareToIgnoreCase("-workflowInterpreter") == 0)
				{
				    String workflowInterpreterName = args[++i];
                    addParameter("workflowInterpreterName=" + workflowInterpreterName);
				}
				else if (arg.compareToIgnoreCase("-loadProperties") == 0)
				{
				    String loadProperties = args[++i];
				    
				    // Accepts either scope name in any letter case and passes it on exactly as
				    // typed.
				    if ((loadProperties.compareToIgnoreCase("INTERPRETER") != 0)
				    &&  (loadProperties.compareToIgnoreCase("INSTANCE") != 0))
				    	{
				    		usage(command);
				    	}
				    else
				    {
					    addParameter("loadProperties=" + loadProperties);
				    }
				}
                else if (arg.compareToIgnoreCase("-debug") == 0)
                {
                    // accepted but ignored
                }
				else if (arg.compareToIgnoreCase("-help")         == 0)
				{
					usage(command);
				}
				else if (arg.compareToIgnoreCase("-usage")        == 0)
				{
					usage(command);
				}
				else if (arg.startsWith("-"))
				{
					System.out.println("Unknown argument: " + arg);
					usage(command);
				}
				else
				{
				    addParameter(arg);
				}
			}
			
			// Added only after parsing and only if absent, so INTERPRETER never overrides a scope
			// the user gave.
			if (parameterMap.containsKey("loadProperties") == false)
			{
			    parameterMap.put("loadProperties", "INTERPRETER");
			}
		}
		catch (ArrayIndexOutOfBoundsException ae)
		{
			System.out.println(ae.toString());
			usage(command);
		}
		
		int status = processCommand();
		
		// The process exit status is processCommand's result: 0 for success, 1 for failure.
		System.exit(status);
	}
	
}
