package com.valranix.alliance.util;

import com.valranix.alliance.component.client.swing.MessageDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * All-static message router. Each message may go to a log file, a GUI log dialog, a modal
 * JOptionPane, a MessageDialog or standard output; output and most state changes synchronize on
 * the class.
 */
public class MessageHandler
{
	// logging stuff
	public static boolean logging = false;
	public static PrintStream pstr;

	// GUI stuff
	private static boolean gui = false;
	private static Frame guiParent = null;
	private static MessageHandlerDialog mhd = null;

	/**
	 * A message is shown only when its level is at most m_level; this value lets every level
	 * through.
	 */
	public static final int ALLOW_ALL_LEVELS = 0x7fffffff;
	public static final int ALLOW_ONLY_USER_LEVELS = 0;
	/**
	 * Below the user level 0, so every message is filtered.
	 */
	public static final int ALLOW_NO_LEVELS = -1;

	/** This is the default debug level. It can be set with the com.valranix.alliance.debuglevel JVM parameter.  */
	public static final int DEFAULT_LEVEL = initializeDefaultLevel();
	/** This is the current debug level. */
	public static int m_level = DEFAULT_LEVEL;

	/** The NO_LOCATION constant is used to not output the class.method(source:line#) information. */
	public static final int NO_LOCATION = 0;
	/** The SHORT_LOCATION constant is used to output the class.method information. */
	public static final int SHORT_LOCATION = 1;
	/** The LONG_LOCATION constant is used to output the class.method(source:line#) information. */
	public static final int LONG_LOCATION = 2;
	/** The CALLING_LOCATION constant is used to output the class.method(source:line#) information of the caller. */
	public static final int CALLING_LOCATION = 3;

	// output controls
	public static boolean m_stackTrace = false;
	public static boolean m_timeStamp = false;
	public static int m_location = NO_LOCATION;

	public static int initializeDefaultLevel()
	{
		int newDefaultlevel = 0;
		// Read once at class load. A non-numeric value makes parseInt throw, which fails class
		// initialization.
		String JVMValue = System.getProperty("com.valranix.alliance.debuglevel");
		if (JVMValue != null)
			newDefaultlevel = Integer.parseInt(JVMValue);
		return(newDefaultlevel);
	}

	/**
	 * Get the current debug level.
	 * @return The current debug level.
	 */
	public static int getDebugLevel()
	{
		return(m_level);
	}

	/**
	 * This will enable routing of messages to the passed Frame instance.
	 * @param _guiParent The frame used for the GUI.
	 */
	public static synchronized void enableGUI(Frame _guiParent)
	{
		// The GUI route is taken only for level-0 messages sent without a parent component.
		gui = true;
		guiParent = _guiParent;     // note: can be null
	}

	/**
	 * This will disable routing of messages to the GUI instance.
	 */
	public static synchronized void disableGUI()
	{
		gui = false;
		guiParent = null;
	}

	/**
	 * Set GUI logging to on or off.
	 * @param GUILogging Whether GUI logging is on or off.
	 * @return The MessageHandlerDialog instance or null if it was not created.
	 */
	public static synchronized MessageHandlerDialog setGUILogging(boolean GUILogging)
	{
		// Returns the open dialog, or null after turning GUI logging off.
		if (GUILogging)
		{
			if (mhd == null)
			{
				mhd = new MessageHandlerDialog();
				mhd.addWindowListener(new WindowAdapter()
				{
					// Closing the window clears the reference so the next setGUILogging(true)
					// builds a new dialog.
					public void windowClosed(WindowEvent evt) { if (mhd == evt.getWindow()) mhd = null; }
					public void windowClosing(WindowEvent evt) { if (mhd == evt.getWindow()) mhd = null; }
				});
				mhd.setVisible(true);
			}
		}
		else
		{
			if (mhd != null)
				mhd.dispose();
			mhd = null;
		}
		return(mhd);
	}

	/**
	 * Set the GUI MessageHandlerDialog title.
	 * @param title The context title.
	 */
	public static synchronized void setContextTitle(String title)
	{
		if (mhd != null)
			mhd.setMessageTitle(title);
	}

	/**
	* Add message to GUI log. 
	* @param message The message to log.
	*/
	private static void addMessageToGUILog(String message)
	{
		MessageHandlerDialog dialog = mhd;
		if (dialog != null)
			dialog.appendMessage(message);
	}

	/**
	* Wait for user to clear all messages.
	*/
	public static void messageWait()
	{
		MessageHandlerDialog dialog = mhd;
		if (dialog != null)
			dialog.messageWait();
	}

	/**
	* Returns the full pathname of the log file. The filename is created using
	* the following pattern: log_Year_Month_Day_Hour24MinuteSecond.txt
	* If the com.valranix.alliance.logFileName JVM parameter has been set
	* then the log filename will be what is set in that parameter.
	* @param logDirPath The path to the directory to place the log filename.
	* @return The full pathname of the log file.
	*/
	public static String getLogFileName(String logDirPath)
	{
		// When the property is set it is used as the full path and logDirPath is ignored.
		String fullLogFileName = System.getProperty("com.valranix.alliance.logFileName");
		if (fullLogFileName == null)
		{
			// Locale.US keeps the fields independent of the default locale, giving names of the
			// form log_yyyy_MM_dd_HHmmss.txt.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US);
			String logFileName = "log_" + dateFormat.format(new Date()) + ".txt";
			fullLogFileName = logDirPath + File.separator + logFileName;
		}
		// A bare file name has no parent, so no directory is created.
		File parentDir = (new File(fullLogFileName)).getParentFile();
		if (parentDir != null)
			parentDir.mkdirs();
		return(fullLogFileName);
	}

	/**
	* Enables all the messages logging to the file specified in the filename parameter.
	* @param fullLogFileName The filename to log all messages to.
	* @return true if the log file was successfully opened; otherwise, false
	*/
	public static synchronized boolean enableLogging(String fullLogFileName)
	{
		boolean status = true;
		try
		{
			// The warning goes through outputMessage and so also lands in the open log file; the
			// call still reports success.
			if (logging)
			{
				warning("Logging is already enabled. Request ignored.");
				return(status);
			}

			// The path is split on the platform separator, and the directory is created before the
			// stream is opened.
			int lastFS = fullLogFileName.lastIndexOf(File.separatorChar);
			String logDirName = (lastFS < 0) ? "." : fullLogFileName.substring(0, lastFS);
			String logFileName = fullLogFileName.substring(lastFS + 1);
			File logDir = new File(logDirName);
			if (!logDir.exists())
				logDir.mkdirs();
			File logFile = new File(logDir, logFileName);
			// FileOutputStream truncates an existing file. pstr is assigned before logging turns
			// true so the opening line below has a stream to go to.
			pstr = new PrintStream(new FileOutputStream(logFile));
			logging = true;
			logMessage("Message logging enabled to file " + logFile.getPath() + " on " + new Date());
		}
		catch (IOException e) { status = false; }
		return(status);
	}

	/**
	* Disable logging of all messages.
	*/
    public static synchronized void disableLogging()
	{
		if (logging) 
		{
			// Written before the stream closes, so the closing line still reaches the file.
			information("Message logging disabled on " + new Date());
			pstr.close();
		}
		logging = false;
	}

	/**
	* Log the message to the file if log file is open.
	* @param message The message to log.
	*/
	public static synchronized void logMessage(String message)
	{
		if (logging)
			pstr.println(message);
	}	

	/**
	* Get a timestamp in the MM-dd-yyyy hh:mm:ss a format.
	* @return The formatted current date/time.
	*/
	public static synchronized String getTimeStamp() 
	{
		// 12-hour clock with an AM/PM marker, formatted in the default locale.
		SimpleDateFormat formatter=new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");
		Date currentTime = new Date();
		String fullDate = formatter.format(currentTime);
		return(fullDate);  
	}

	public static synchronized String  getStackTrace(Throwable e)
	{
		// A null throwable yields "unknown" rather than an empty string.
		if (e == null)
			return("unknown");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream outps = new PrintStream(out);
		e.printStackTrace(outps);
		// Closing flushes the print stream so the buffer holds the whole trace before it is read;
		// toString decodes with the platform default charset.
		outps.close();
		return(out.toString());
	}

	/**
	* Get the location of the current method the user was executing in.
	* @param location The type of location.
	* @return The location of the current method the user was executing in.
	* @valid locations;
	*		   NO_LOCATION - does not add location to message.
	*		   SHORT_LOCATION - adds the "classname.methodname" location to message.
	*		   LONG_LOCATION - adds the "classname.methodname(filename:linenum)" location to message.
	*		   CALLING_LOCATION - adds the "classname.methodname(filename:linenum) called by classname.methodname(filename:linenum)" 
	*							  location to message.
	*/
	public static synchronized String getLocation(int location)
	{
		// The exception is built only to read the current call stack and is never thrown.
		StackTraceElement[] ste = new Exception().getStackTrace();
		String  locationString = "unknown";

		switch(location)
		{
			case NO_LOCATION:
				locationString = "";
				break;

			case SHORT_LOCATION:
				// Index 3 is the code that called the public wrapper. Frame 0 is this method, 1 is
				// outputMessage, and 2 is the error, warning, information or debug overload;
				// calling outputMessage directly shifts the reported frame one level out.
				locationString = leafName(ste[3].getClassName(), '.') + "." + ste[3].getMethodName();
				break;

			case LONG_LOCATION:
				locationString = leafName(ste[3].getClassName(), '.') + "." +
								 ste[3].getMethodName() + "(" + ste[3].getFileName() + 
								 ":" + ste[3].getLineNumber() + ")";
				break;

			case CALLING_LOCATION:
				// Index 4 adds the caller of that code, so this case needs a stack at least five
				// frames deep.
				locationString = leafName(ste[3].getClassName(), '.') + "." +
								 ste[3].getMethodName() + "(" + ste[3].getFileName() +
								 ":" + ste[3].getLineNumber() + ")" + " called by " +
								 leafName(ste[4].getClassName(), '.') + "." +
								 ste[4].getMethodName() + "(" + ste[4].getFileName() +
								 ":" + ste[4].getLineNumber() + ")";
				break;

			default:
				break;
		}
		return(locationString);
	}

	/**
	 * Returns the string to the right of the rightmost delimiter in the original string.
	 */
	public static String leafName(String fqname, char delimiter)
	{
		// With no delimiter lastIndexOf gives -1 and the whole string is returned; "a.b.C" with
		// '.' gives "C".
		int lastDelim = fqname.lastIndexOf(delimiter);
		return(fqname.substring(lastDelim + 1));
	}

	/**
	 * Dumps a map one entry per line as 'key' -> 'value'. Map, List and array values are listed
	 * under their key with a two-space indent; inside a nested map, array values get a further
	 * indent while other values, lists included, print via toString. A null map returns a notice,
	 * an empty map "".
	 */
	public static String debugMap(Map map)
	{
		StringBuffer sb = new StringBuffer();
		if (map == null)
			return("The given Map is null.");
		Iterator itr = map.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry entry = (Map.Entry)itr.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			if (value == null)
				sb.append("'" + key.toString() + "' -> '(null)'\n");
            else if (value instanceof Map)
			{
				sb.append("'" + key.toString() + "' ->\n");
				Map mvalue = (Map)value;
	            Iterator mitr = mvalue.entrySet().iterator();
                while (mitr.hasNext())
				{
					Map.Entry mentry = (Map.Entry)mitr.next();
					Object mmkey = mentry.getKey();
					Object mmvalue = mentry.getValue();
					if (mmvalue == null)
						sb.append("  '" + mmkey.toString() + "' -> '(null)'\n");
                    else if (mmvalue instanceof Object[])
					{
						sb.append("  '" + mmkey.toString() + "' ->\n");
						Object[] avalue = (Object[])mmvalue;
                        for (int i=0; i < avalue.length; i++)
						{
							if (avalue[i] == null)
								sb.append("    '(null)'\n");
                            else
								sb.append("    '" + avalue[i].toString() + "'\n");
						}
					}
                    else
						sb.append("  '" + mmkey.toString() + "' -> '" + mmvalue.toString() + "'\n");
				}
			}
			else if (value instanceof List)
			{
				sb.append("'" + key.toString() + "' ->\n");
				List lvalue = (List)value;
				Iterator litr = lvalue.iterator();
				while (litr.hasNext())
				{
					Object llvalue = litr.next();
					if (llvalue == null)
						sb.append("  '(null)'\n");
                    else
						sb.append("  '" + llvalue.toString() + "'\n");
				}
			}
			else if (value instanceof Object[])
			{
				sb.append("'" + key.toString() + "' ->\n");
				Object[] avalue = (Object[])value;
				for (int i=0; i < avalue.length; i++)
				{
					if (avalue[i] == null)
						sb.append("  '(null)'\n");
					else
						sb.append("  '" + avalue[i].toString() + "'\n");
				}
			}
            else
				sb.append("'" + key.toString() + "' -> '" + value.toString() + "'\n");
		}
		return(sb.toString());
	}

	/**
	 * Inserts newlines so lines stay near wrapLength. A null or blank message gives ""; a blank
	 * delimiter set, a wrapLength below 2 or a message no longer than wrapLength comes back
	 * unchanged.
	 */
	public static String wrap(String message , String delimString, int wrapLength)
	{
		if (message == null || message.trim().equals(""))
			return("");

		if (delimString == null || delimString.trim().equals(""))
			return(message);

		if (wrapLength < 2)
			return(message);

		int messageLength = message.length();
		if (messageLength <= wrapLength)
			return(message);

		char[] delimiters = delimString.toCharArray();
		StringBuffer sb = new StringBuffer(messageLength + (wrapLength / 10));

		// Each pass cuts at the rightmost delimiter at or before index wrapLength and keeps the
		// delimiter on the upper line, so a line can reach wrapLength + 1 chars; with no delimiter
		// in range it cuts hard at wrapLength. Example: "aaaa bbbb cccc" with " " and 6 gives
		// "aaaa \nbbbb \ncccc".
		while (messageLength > wrapLength)
		{
			int chopPosition = -1;
			for (int i=0; i < delimiters.length; i++)
			{
				int position = message.lastIndexOf(delimiters[i], wrapLength);
				if (position != -1 && position > chopPosition)
					chopPosition = position;
			}
			// chopPosition is always at least 1 after this, so the remaining text shrinks on every
			// pass and the loop ends.
			if (chopPosition == -1)
				chopPosition = wrapLength;
			else
				chopPosition += 1;  // include delim on previous line
			sb.append(message.substring(0, chopPosition) + "\n");
			message = message.substring(chopPosition);
			messageLength = message.length();
		}
		if (messageLength > 0)
			sb.append(message);
		return(sb.toString());
	}

	/**
	* This method shows the message in a dialog if a parent component is given, in the
	* GUI if it is enabled, or otherwise sends it to the standard output PrintStream.
	* 
	* @param parentComponent The parent of the dialog.
	* @param message The message to output.
	* @param messageType The OptionDialog JOptionPane messageType.
	* @param title The title of the messages output.
	* @param e The throwable whose stack trace may be output.
	* @param level The debug level of this message.
	* @param location The type of location information to add.
	* @param timeStamp Whether or not to print to the timestamp that the call was made.
	* @param stackTrace Whether or not to display the stacktrace for caller.
	*/
	public static synchronized void outputMessage(Component parentComponent, String message, int messageType, String title, Throwable e, int level, final int location, boolean timeStamp, boolean stackTrace)
	{
		/* This method adds location information and timestamp information to the message. */
		
		if (level > m_level)
			return;

		// The level check above drops anything above m_level. At the default level 0 only
		// user-level (0) messages pass, ALLOW_ALL_LEVELS lets everything through and
		// ALLOW_NO_LEVELS blocks even level 0.
		String fullMessage = "";
		// The global and per-call flags are ORed, so a call can turn a timestamp or stack trace on
		// but never off.
		if (m_timeStamp || timeStamp)	
			fullMessage = getTimeStamp() + " ";
		// With SHORT_LOCATION at level 2 the prefix reads like "Foo.bar(2): " after any timestamp.
		if (location != NO_LOCATION)
			fullMessage += getLocation(location) + "(" + level + "): ";
		fullMessage += message;

		String throwableText = null;
		if (m_stackTrace || stackTrace)
		{
			if (e != null)
				throwableText = getStackTrace(e);
            else
				throwableText = getStackTrace(new Throwable());
		}

		// The file and the GUI log dialog get every message that passes the level check, whichever
		// of the three routes below is taken.
		if (logging)
		{
			logMessage(fullMessage);
			if (throwableText != null)
				logMessage(throwableText);
		}

		addMessageToGUILog(fullMessage + "\n");

		// Final copies let the anonymous runnables capture these values.
		final Component f_parentComponent = parentComponent;
		final String f_fullMessage = fullMessage;

		// Dialogs are built on the event dispatch thread via invokeLater, so this method returns
		// before the user sees them. The single "OK" option replaces the yes/no buttons.
		if (parentComponent != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					JOptionPane optionPane = new JOptionPane(f_fullMessage,
														messageType,
														JOptionPane.YES_NO_OPTION,
														null,
														new Object[] { "OK" } );
					JDialog dialog = optionPane.createDialog(f_parentComponent, title);
					dialog.setModal(true);
					dialog.setResizable(true);
					dialog.pack();
					dialog.setVisible(true);
				}
			});
		}
		else if (gui && level == ALLOW_ONLY_USER_LEVELS)
		{
			final String f_throwableText = throwableText;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// guiParent is read when the runnable runs, not when it is queued, so a
					// disableGUI call in between hands it null.
					MessageDialog dlg = new MessageDialog(guiParent, f_fullMessage, title, messageType, 
														  f_throwableText);
					dlg.setVisible(true);
				}
			});
		}
		else
		{
			System.out.println(fullMessage);
			if (throwableText != null)
				System.out.println(throwableText);
			System.out.flush();
		}
	}

	/**
	* This is a method to provide a custom way of using MessageDialog
	* @message The message to send to the MessageDailog.
	*/
	public static void error(String message)
	{
		// Without a component the stack trace defaults on; the Component overloads default it off.
		outputMessage(null, message, JOptionPane.ERROR_MESSAGE, "Error Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, true);
	}

	public static void error(Component parentComponent, String message)
	{
		outputMessage(parentComponent, message, JOptionPane.ERROR_MESSAGE, "Error Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	public static void error(String message, boolean stackTrace)
	{
		outputMessage(null, message, JOptionPane.ERROR_MESSAGE, "Error Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, stackTrace);
	}

	public static void error(Component parentComponent, String message, boolean stackTrace)
	{
		outputMessage(parentComponent, message, JOptionPane.ERROR_MESSAGE, "Error Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, stackTrace);
	}


	/**
	* This is a method to provide a custom way of using MessageDialog
	* @t The error to format and send to the MessageDailog.
	*/
	public static void error(Throwable e)
	{
		outputMessage(null, e.toString(), JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, true);
	}

	public static void error(Component parentComponent, Throwable e)
	{
		// Uses getMessage, unlike the other overloads, so the exception class name is left out of
		// the dialog text.
		outputMessage(parentComponent, e.getMessage(), JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	public static void error(Throwable e, boolean stackTrace)
	{
		outputMessage(null, e.toString(), JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, stackTrace);
	}
	
	public static void error(Component parentComponent, Throwable e, boolean stackTrace)
	{
		outputMessage(parentComponent, e.toString(), JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, stackTrace);
	}

	/**
	* This is a method to provide a custom way of using MessageDialog when
	* there is aThrowable and a message to discribe it.
	* @param e The error to format and send to the MessageDailog.
	* @param message The message to send to the MessageDailog.
	*/
	public static void error(Throwable e, String message)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(null, msg, JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, true);
	}

	public static void error(Component parentComponent, Throwable e, String message)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(parentComponent, msg, JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	public static void error(Throwable e, String message, boolean stackTrace)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(null, msg, JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, stackTrace);
	}
	
	public static void error(Component parentComponent, Throwable e, String message, boolean stackTrace)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(parentComponent, msg, JOptionPane.ERROR_MESSAGE, "Error Message", e, ALLOW_ONLY_USER_LEVELS, 0, false, stackTrace);
	}

	/**
	* This is a method to provide a custom way of using MessageDialog
	* @message The warning to send to the MessageDailog.
	*/
	public static void warning(String message)
	{
		outputMessage(null, message, JOptionPane.WARNING_MESSAGE, "Warning Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	public static void warning(Component parentComponent, String message)
	{
		outputMessage(parentComponent, message, JOptionPane.WARNING_MESSAGE, "Warning Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	/**
	* This is a method to provide a custom way of using MessageDialog
	* @message The warning to send to the MessageDailog.
	*/
	public static void warning(String message, int location, boolean timestamp)
	{
		outputMessage(null, message, JOptionPane.WARNING_MESSAGE, "Warning Message", null, ALLOW_ONLY_USER_LEVELS, location, timestamp, false);
	}

	public static void warning(Component parentComponent, String message, int location, boolean timestamp)
	{
		outputMessage(parentComponent, message, JOptionPane.WARNING_MESSAGE, "Warning Message", null, ALLOW_ONLY_USER_LEVELS, location, timestamp, false);
	}

	/**
	* This is a method to provide a custom way of using MessageDialog
	* @message The information to send to the MessageDailog. -- WITHOUT extra information added!
	*/
	public static void information(String message)
	{
		outputMessage(null, message, JOptionPane.INFORMATION_MESSAGE, "Information Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	public static void information(Component parentComponent, String message)
	{
		outputMessage(parentComponent, message, JOptionPane.INFORMATION_MESSAGE, "Information Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	/**
	* This version of information outputs each of the messages on its own line.
	* @param messages The messages to send to the MessageDailog.
	*/
	public static void information(Component parentComponent, Object[] messages)
	{
		// Each element is preceded by a newline, so the text starts with a blank line; null
		// elements print as "null".
		String message = "";
		for (int i=0; i < messages.length; i++)
			message +=  "\n" + messages[i];
		outputMessage(parentComponent, message, JOptionPane.INFORMATION_MESSAGE, "Information Message", null, ALLOW_ONLY_USER_LEVELS, 0, false, false);
	}

	/**
	* This is a method to provide a custom way of using MessageDialog
	* @message The information to send to the MessageDailog.
	*/
	public static void information(String message, int location, boolean timestamp)
	{
		outputMessage(null, message, JOptionPane.INFORMATION_MESSAGE, "Information Message", null, ALLOW_ONLY_USER_LEVELS, location, timestamp, false);
	}

	public static void information(Component parentComponent, String message, int location, boolean timestamp)
	{
		outputMessage(parentComponent, message, JOptionPane.INFORMATION_MESSAGE, "Information Message", null, ALLOW_ONLY_USER_LEVELS, location, timestamp, false);
	}

	/**
	* This is a message to provide a custom way of using MessageDialog
	* @param message The message to send to the MessageDailog.
	*/
	public static void debug(String message)
	{
		// Level 1 is hidden at the default level 0; the debuglevel property must be 1 or more to
		// show it.
		outputMessage(null, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, 1, SHORT_LOCATION, false, false);
	}

	public static void debug(String message, int location)
	{
		outputMessage(null, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, 1, location, false, false);
	}

	public static void debug(Component parentComponent, String message)
	{
		outputMessage(parentComponent, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, 1, SHORT_LOCATION, false, false);
	}

	public static void debug(int level, String message)
	{
		outputMessage(null, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(int level, String message, int location)
	{
		outputMessage(null, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, location, false, false);
	}

	public static void debug(Component parentComponent, int level, String message)
	{
		outputMessage(parentComponent, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(int level, String message, Object obj1)
	{
		// Checked early so the objects' toString calls and the concatenation are skipped for
		// filtered messages; outputMessage checks again.
		if (level > m_level)
			return;
		String fullMsg = message + obj1;
		outputMessage(null, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);                      
	}

	public static void debug(Component parentComponent, int level, String message, Object obj1)
	{
		if (level > m_level)
			return;
		String fullMsg = message + obj1;
		outputMessage(parentComponent, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);                      
	}

	public static void debug(int level, String message, Object obj1, Object obj2)
	{
		if (level > m_level)
			return;
		String fullMsg = message + obj1 + obj2;
		outputMessage(null, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(Component parentComponent, int level, String message, Object obj1, Object obj2)
	{
		if (level > m_level)
			return;
		String fullMsg = message + obj1 + obj2;
		outputMessage(parentComponent, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(int level, String message, Object obj1, Object obj2, Object obj3)
	{
		if (level > m_level)
			return;
		String fullMsg = message + obj1 + obj2 + obj3;
		outputMessage(null, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(Component parentComponent, int level, String message, Object obj1, Object obj2, Object obj3)
	{
		if (level > m_level)
			return;
		String fullMsg = message + obj1 + obj2 + obj3;
		outputMessage(parentComponent, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(int level, String message, Object obj1, Object obj2, Object obj3, Object obj4)
	{
		if (level > m_level)
			return;
		String fullMsg = message + obj1 + obj2 + obj3 + obj4;
		outputMessage(null, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(Component parentComponent, int level, String message, Object obj1, Object obj2, Object obj3, Object obj4)
	{
		if (level > m_level)
			return;
		String fullMsg = message + obj1 + obj2 + obj3 + obj4;
		outputMessage(parentComponent, fullMsg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, false, false);
	}

	public static void debug(int level, String message, boolean timestamp)
	{
		outputMessage(null, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, timestamp, false);
	}

	public static void debug(Component parentComponent, int level, String message, boolean timestamp)
	{
		outputMessage(parentComponent, message, JOptionPane.INFORMATION_MESSAGE, "Debug Message", null, level, SHORT_LOCATION, timestamp, false);
	}

	/**
	* This is a method to provide a custom way of using MessageDialog
	* @exception The exception to format and send to the MessageDailog.
	*/
	public static void debug(Throwable e)
	{
		outputMessage(null, e.toString(), JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, 1, SHORT_LOCATION, false, true);
	}

	public static void debug(Component parentComponent, Throwable e)
	{
		outputMessage(parentComponent, e.getMessage(), JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, 1, SHORT_LOCATION, false, true);
	}

	public static void debug(int level, Throwable e)
	{
		outputMessage(null, e.toString(), JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, level, SHORT_LOCATION, false, true);
	}

	public static void debug(Component parentComponent, int level, Throwable e)
	{
		outputMessage(parentComponent, e.toString(), JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, level, SHORT_LOCATION, false, true);
	}

	/**
	* This is a method to provide a custom way of using MessageDialog when
	* there is aThrowable and a message to discribe it.
	* @param e The exception to format and send to the MessageDailog.
	* @param message The message to send to the MessageDailog.
	*/
	public static void debug(Throwable e, String message)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(null, msg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, 1, SHORT_LOCATION, false, true);
	}

	public static void debug(Component parentComponent, Throwable e, String message)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(parentComponent, msg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, 1, SHORT_LOCATION, false, true);
	}

	public static void debug(int level, Throwable e, String message)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(null, msg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, level, SHORT_LOCATION, false, true);
	}

	public static void debug(Component parentComponent, int level, Throwable e, String message)
	{
		String msg = e.toString() + "\n" + message;
		outputMessage(parentComponent, msg, JOptionPane.INFORMATION_MESSAGE, "Debug Message", e, level, SHORT_LOCATION, false, true);
	}

}
