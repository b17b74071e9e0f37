/*
 * Boots a client under Java Web Start. It refuses to run outside Web Start or without a class
 * name, sets platform and root-path system properties, and loads the named class. It then applies
 * an optional license check, merges arguments from a local config.ini with the command line and
 * the trailing -log, and calls the class's static main. processConfigurationFile turns client and
 * selected launcher entries into arguments and clientJVM/launcherJVM -D entries into system
 * properties. Any Throwable in main ends the process with exit code 1.
 */
package com.valranix.alliance.util;

import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

public class AllianceWebStartBoot
{


    /**
     * Falls back to the numeric address when a SecurityManager refuses the name lookup.
     * UnknownHostException from getLocalHost propagates to the caller.
     */
    public static String getLocalHostName() throws UnknownHostException
    {
        InetAddress localHost = InetAddress.getLocalHost();
        String serverName;
        try
        {
           serverName =  localHost.getHostName();
        }
        catch (SecurityException ex)
        {
             serverName = localHost.getHostAddress();
        }
        return serverName;
    }

	/**
	 * Returns arguments in file order. Lines with an unknown keyword or a missing argument add
	 * nothing; -D entries are applied as system properties as a side effect.
	 */
	public static String[] processConfigurationFile()
		throws IOException
	{
		List< String > argList = new ArrayList< String >();

		String line;

		BufferedReader in = null;

		try
		{

			// If the file cannot be opened, FileReader throws before in is assigned, and the
			// exception reaches main, which exits with code 1.
			String configFilePath =
				AllianceUtility.getLocalAllianceFile(
					"etc",
					"config.ini");

			in = new BufferedReader(new FileReader(configFilePath));
			while ((line = in.readLine()) != null)
			{
				// Only empty lines and lines whose first character is '#' are skipped. A
				// whitespace-only line yields no tokens and ends in the missing-argument warning.
				if (line.length() == 0)
					continue;
				if (line.startsWith("#"))
					continue;


				String keyword=null;
				String argument=null, value=null;
				String copy = line;
				StringTokenizer st = new StringTokenizer(copy);
				String token=null;
				int actualNumberTokens=0;
				while (st.hasMoreTokens())
				{
					token = st.nextToken();
					// Quoted words are joined with single spaces because StringTokenizer drops the
					// separators. For example, tokens "My and App" give My App. Without a closing
					// quote, the rest of the line is joined and a warning is printed.
					if (token.charAt(0) == '"')
					{
						if (token.charAt(token.length() - 1) != '"')
						{
							//
							// multiple words within quotes as one token
							//
							String extendedToken = token.substring(1);
							boolean gotCloseQuote = false;
							while (st.hasMoreTokens())
							{
								token = st.nextToken();

								if (token.charAt(token.length() - 1) == '"')
								{
									gotCloseQuote = true;
									extendedToken = extendedToken + " " + token.substring(0, token.length() - 1);
									break;
								}

								extendedToken = extendedToken + " " + token;
							}
							token = extendedToken;
							if (gotCloseQuote == false)
							{
								System.err.println(
									"Missing close quote on line."
										+ " \nLine=" + line);
							}
						}
						else
						{
							token = token.substring(1, token.length() - 1);
						}
					}

					// The first three tokens fill keyword, argument and value. A fourth or later
					// token only prints a warning and is dropped; the count shown is already
					// incremented, so a fourth token reports 4.
					switch (actualNumberTokens++)
					{
						case 0 :
							keyword = token;
							break;
						case 1 :
							argument = token;
							break;
						case 2 :
							value = token;
							break;
						default :
							System.err.println(
								" *** WARNING: Wrong number of arguments on line. ("
									+ actualNumberTokens
									+ ") \nLine="
									+ line);
					}
				}

				//
				// Done processing the line, now produce the results
				//
				if (argument == null)
				{
					// Reached when the line had fewer than two tokens, so keyword alone cannot
					// form an argument.
					System.err.println(" *** WARNING: Wrong number of arguments on line. ("
						+ actualNumberTokens +")\nLine="
						+ line);
				}
				else if(keyword.equals("client"))
				{

					//
					// Pass on every client argument except -display.
					//
					if (!argument.equals("-display"))
					{
						// The value is appended only when the line had a third token, so a flag
						// without a value is passed as a single argument.
						argList.add(argument);
						if (value != null)
							argList.add(value);
					}
				}
				else if(keyword.equals("launcher"))
				{
					// From launcher lines only these three options are forwarded; all other
					// launcher options are ignored.
					if( argument.equals("-jiniHost")
						|| argument.equals("-jiniPort")
						|| argument.equals("-jiniGroup"))
						{
							argList.add(argument);
							if (value != null)
								argList.add(value);
						}
				}
				else if(keyword.equals("clientJVM")
					|| keyword.equals("launcherJVM"))
				{
					//
					// Turn -D arguments into system properties
					//
					if( argument.startsWith("-D"))
					{
						//
						// make a property out of the equal sign
						//
						int lastEqualSign = argument.indexOf('=');
						// The split is at the first '='. For example, "-Dfoo=a=b" sets property
						// "foo" to "a=b". Index 0 is the '-', so any '=' gives a value above 0.
						if( lastEqualSign > 0 )
						{
							value = argument.substring(lastEqualSign+1);
							argument = argument.substring(2, lastEqualSign);
							// Properties are set immediately, before the main class is loaded, so
							// its static initialisers can read them.
							System.setProperty(argument,value);
						}
						else
						{
							//
							// No '=' given: set the property to an empty value.
							//
							System.setProperty(argument.substring(2),"");
						}
					}
				}
			}
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
			}
		}
		return argList.toArray( new String[ argList.size() ] );
	}


	/**
	 * Web Start entry point. Loads the class named by the first argument and
	 * invokes its main method with the configured arguments.
	 */
	public static void main(String[] args)
	{
		try
		{
			//
			// Check that this is webstart
			//
			if (System.getProperty("javawebstart.version") == null)
			{
				// The Web Start runtime sets javawebstart.version, so its absence means a plain
				// launch, which is refused.
				String msg = "Use WebStart to start this client.";
				System.err.println(msg);
				System.exit(1);
			}

			//
			// Parse the command line arguments.
			//
			if (args.length == 0)
			{
				// args[0] must name the class to start; the remaining entries are passed on to it.
				String msg = "Usage: startClass [startClass arguments]";
				System.err.println(msg);
				System.exit(1);
			}
			//
			// Mac OS look and feel settings
			//
			if( System.getProperty("os.name").startsWith("Mac") )
			{
				System.setProperty("apple.awt.brushMetalLook", "true");
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				System.setProperty("apple.awt.showGrowBox", "true");
				System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
			}

            ClassLoader containerClassLoader =
				AllianceWebStartBoot.class.getClassLoader();

			// ServiceManager.lookup throws UnavailableServiceException when the service is
			// missing, and that exception ends in the catch below.
			BasicService bs = (BasicService)ServiceManager.lookup ("javax.jnlp.BasicService");
			URL codebaseURL = bs.getCodeBase();
			String codebaseURLPath = codebaseURL.toExternalForm();
			// The root path is the codebase up to the first "/webstart", so a codebase path of
			// /app/webstart/ gives /app.
			System.setProperty("com.valranix.alliance.rootpath",codebaseURLPath.substring(0, codebaseURLPath.indexOf("/webstart")));

			//
			// Check for attempt to start server
			//
			if(args[0].equals("com.valranix.alliance.service.workspace.WorkspaceServerImpl"))
			{
				// The workspace server class is rejected by exact name, so this entry point only
				// starts clients.
				String msg = "Cannot start Nouveau Alliance Server remotely";
				System.err.println(msg);
				System.exit(1);
			}


			String policyFileName = AllianceUtility.getLocalAllianceFile(
							"etc",
							"policy.all");
			// The policy file path is set before the main class is loaded.
			System.setProperty("java.security.policy", policyFileName);

			// initialize=true runs the class's static initialisers here, after every property
			// above has been set.
			Class mainClass = Class.forName(args[0], true, containerClassLoader);

			//
			// Infer license type.
			//
			try
			{
				// The check applies only when the class has a public getLicense();
				// NoSuchMethodException skips it. invoke(null) works only if that method is
				// static.
				Method licenseMethod = mainClass.getMethod("getLicense");
				License license = (License) licenseMethod.invoke(null);
				if (license != null)
				{
					// A non-department license may start only when the codebase host equals the
					// local host name. The comparison is exact string equality, so a host name
					// against an address does not match.
					if (license.getLicenseType().equals(LicenseType.department) == false)
					{
						//
						// Check if this is a remote start
						//
						String serverHostName = codebaseURL.getHost();
						if (serverHostName != null)
						{
							String localHostName = getLocalHostName();
							if (serverHostName.equals(localHostName) == false)
							{
								String msg = "Remote start only available for department edition.";
								System.err.println(msg);
								System.exit(1);
							}
						}
					}
				}
			}
			catch (NoSuchMethodException msgSuppress)
			{
			}

			String[] mainClassArgs = null;

			// Config arguments are read only after the license check has passed.
			mainClassArgs = processConfigurationFile();

			//
			// Pass all args up except the class to start.
			//
			String[] cargs = new String[mainClassArgs.length + args.length - 1 + 1];
			// The layout is config arguments, then the command-line arguments without args[0],
			// then -log. For example, 3 config arguments and args {cls, -x} give 3+2-1+1=5 slots:
			// c1, c2, c3, -x, -log.
			System.arraycopy(mainClassArgs, 0, cargs, 0, mainClassArgs.length);
			System.arraycopy(args, 1, cargs, mainClassArgs.length, args.length - 1);

			// Append the -log option as the last argument
			cargs[cargs.length - 1] = "-log";

			mainClassArgs = cargs;

			// The parameter type String[] selects main(String[]).
			Class[] parameterTypes = { (new String[] {}).getClass() };
			Method mainMethod = mainClass.getMethod("main", parameterTypes);
			// The array is wrapped in Object[] so that invoke passes it as the single main
			// argument instead of spreading its elements.
			mainMethod.invoke(null, new Object[] { mainClassArgs });
		}
		catch (Throwable ex)
		{
			// The cause's message is added in parentheses when there is a cause, such as the
			// exception from the started main wrapped by invoke.
			String msg =
				ex.toString()
					+ ((ex.getCause() == null) ? "" : "(" + ex.getCause().getMessage() + ")");
			System.err.println(msg);
			ex.printStackTrace();
			System.exit(1);
		}
	}

}
