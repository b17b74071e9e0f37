package com.valranix.alliance.service.storage;

import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.jini.core.lookup.ServiceID;

/**
 * A helper class with utility methods needed during the unmarshalling of a workspace.
 * 
 * 
 */
public class AllianceInputUtil implements AllianceInputInfo 
{	
	private static final IllegalStateException illegalStateException = new IllegalStateException();
	
	private ObjectInput in = null;
	
	private final ClassLoader loader;

	private boolean mappingWorkspace = false;
	private ServiceID newWorkspaceID = null;
	private Workspace workspace = null;
	private Map<Integer, List<AllianceInputListener>> priorityLists = null;
	private String workspaceName = null;
	
	public static final Map<String, String> mappedPackagesMap = loadMapSUIDFile();
	public static final Set<String> ignorePackages = loadIgnoreSUIDFile();
	public static final boolean printClassNames = Boolean.getBoolean("com.valranix.alliance.service.storage.printClassNames");
	
	/**
	 * Creates an instance of the <code>AllianceInputUtil</code> without a ClassLoader, for when
	 * you do not want to load classes relative to a specified ClassLoader.
	 * 
	 * @param ois The ObjectInput stream to use during unmarshalling.
	 * @see {@link #AllianceInputUtil(ObjectInput, ClassLoader)}
	 */
	public AllianceInputUtil(ObjectInput ois)
	{
		this.in = ois;
		this.loader = null;
	}

	/**
	 * Creates an instance of the <code>AllianceInputUtil</code> to be used with the specified ClassLoader, when
	 * you want to load classes relative to a specified ClassLoader.
	 * 
	 * @param in The ObjectInput stream to use during unmarshalling.
	 * @param loader The ClassLoader to use when attempting to load classes and resources.
	 */
	//NOTE: use this constructor when you pass the classloader of the local service
	public AllianceInputUtil(ObjectInput in, ClassLoader loader)
	{
		this.in = in;
		this.loader = loader;
	}
	
	/**
	 * Loads the serialVersionUIDs from a file, which can be used during unmarshalling to map from incorrect classes
	 * to correct classes that have been serialized with different serialVersionUIDs. 
	 * 
	 * @return An Object containing the map of serialVersionUIDs.
	 */
	public static Map<String, String> loadMapSUIDFile() 
	{
		String configFileName = AllianceUtility.getAllianceRootPath() + "/etc/mapSUID.ini";

		InputStream in = null;
		try 
		{
			URL configFileURL = new URL(configFileName);
			in = configFileURL.openStream();
			MessageHandler.debug("Processing the SUID mapping file '" + configFileName + "'");
			return getMapFromFile(in);
		} 
		catch (Exception ex) 
		{
			return Collections.emptyMap();
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
				//intentionally ignored: the stream may never have been opened
			}
		}
	}

	/**
	 * Loads the serialVersionUIDs from a file, which can be used during unmarshalling to set the local serialVersionUID
	 * of an incorrect serialVersionUID to the local classes. 
	 * 
	 * @return An Object containing the local serialVersionUIDs.
	 */
	public static Set<String> loadIgnoreSUIDFile() 
	{
		String configFilePath = AllianceUtility.getAllianceRootPath() + "/etc/ignoreSUID.ini";
		
		InputStream in = null;
		try 
		{
			URL configFileURL = new URL(configFilePath);
			in = configFileURL.openStream();
			MessageHandler.debug("Processing the SUID ignoring file '" + configFilePath + "'...");
			Map<String, String> map = getMapFromFile(in);
			return map.keySet();
		} 
		catch (Exception ex) 
		{
			return Collections.emptySet();
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
				//intentionally ignored: the stream may never have been opened
			}
		}
	}

	/**
	 * Adds a listener for operations pertaining directly to Alliance services, such as workspace management.
	 * Using this interface the user can respond to operations in a timely manner.
	 * 
	 * @param iaListener The Alliance oriented listener to add (<code>AllianceInputListener</code>)
	 */
	public void addAllianceInputListener(AllianceInputListener iaListener)
	{
		addAllianceInputListener(0, iaListener);
	}

	/**
	 * Adds a listener for operations pertaining directly to Alliance services, such as workspace management.
	 * Using this interface the user can respond to operations in a timely manner.
	 * 
	 * @param iPriority The priority in which we should notify the <code>AllianceInputListener</code>? Can be an
	 * 				   	integer >= 0.
	 * @param iaListener The Alliance oriented listener to add (<code>AllianceInputListener</code>)
	 */
	public void addAllianceInputListener(int iPriority, AllianceInputListener iaListener)
	{
		if (iPriority < 0)
		{
			throw new IndexOutOfBoundsException("Priority "+iPriority+" invalid: must be greater than 0");
		}

		if (priorityLists == null)
		{
			priorityLists = new TreeMap<Integer, List<AllianceInputListener>>();
		}

		List<AllianceInputListener> priorityList = priorityLists.get(iPriority);
		if (priorityList == null) 
		{
			priorityList = new ArrayList<AllianceInputListener>();
			priorityLists.put(iPriority, priorityList);
		}

		priorityList.add(iaListener);
	}

	/**
	 * Spreads the information that a request has been completed to the registered listeners regarding
	 * operations pertaining directly to Alliance services, such as workspace management.
	 * Using this interface the listeners can respond to operations in a timely manner.
	 */
	public void fireAllianceInputCompleted()
	{
		if (priorityLists == null) 
		{
			return;
		}
		AllianceInputEvent evt = new AllianceInputEvent(this);
		for (List<AllianceInputListener> priorityList : priorityLists.values()) 
		{
			for (AllianceInputListener listener : priorityList)
			{
				try 
				{
					listener.readObjectCompleted(evt);
				} 
				catch (Throwable ex) 
				{
					MessageHandler.error(ex);
				}
			}
		}
		priorityLists = null;
	}

	/**
	 * A getter method for the <code>Workspace</code> associated with this <code>AllianceInputUtil</code>.
	 * 
	 * @return The <code>Workspace</code>.
	 */
	public Workspace getWorkspace() 
	{
		return workspace;
	}

	/**
	 * A setter method for the <code>Workspace</code> associated with this <code>AllianceInputUtil</code>.
	 * 
	 * @param workspace The <code>Workspace</code> to set.
	 */
	public void setWorkspace(Workspace workspace) 
	{
		this.workspace = workspace;
	}

	/**
	 * A setter method for the new <code>ServiceID</code> associated with the <code>Workspace</code>.
	 * 
	 * @param siNewID The <code>ServiceID</code> to set as the new ID.
	 */
	public void setNewWorkspaceID(ServiceID siNewID) 
	{
		newWorkspaceID = siNewID;
	}
	
	/**
	 * A getter method for the new <code>ServiceID</code> associated with the <code>Workspace</code>.
	 * 
	 * @return The new <code>ServiceID</code> to set as the new ID.
	 */
	@Override
	public ServiceID getNewWorkspaceID() 
	{
		return newWorkspaceID;
	}

	public void setMappingWorkspace(boolean bIsMapping)
	{
		mappingWorkspace = bIsMapping;
	}
	
	@Override
	public boolean isMappingWorkspace()
	{
		return mappingWorkspace;
	}
	
	/**
	 * A getter method for the new name to set as the name associated with the <code>Workspace</code>.
	 * 
	 * @return The new <code>String</code> to set as the name.
	 */
	@Override
	public String getNewWorkspaceName() 
	{
		return workspaceName;
	}
	
	/**
	 * A setter method for the new name to set as the name associated with the <code>Workspace</code>.
	 * 
	 * @param sName The new <code>String</code> to set as the name.
	 */
	@Override
	public void setNewWorkspaceName(String sName) 
	{
		workspaceName = sName;
	}
	
	@Override
	public ClassLoader getLoader()
	{
		return loader;
	}

	/**
	 * Method that performs a resolve on the unmarshalled <code>Object</code>.  Currently, we use this
	 * to map legacy <code>alliance.</code> package names in strings to the <code>com.valranix.alliance.</code>
	 * packages in order to provide backwards compatibility.
	 * 
	 * @param o The unmarshalled <code>Object</code> to potentially resolve.
	 * @return Either the original <code>Object</code> or the resolved <code>Object</code>.
	 */
	protected Object resolveObject(Object o) 
	{
		if (o instanceof String) 
		{
			String s = (String)o;
			int i = s.indexOf("alliance.");
			if (i >= 0) 
			{
				//--- bypasses new Alliance packages
				if (s.indexOf("com.valranix.alliance.") < 0) 
				{
					StringBuffer sb = new StringBuffer(s.length());
					int j = 0;
					while (true) 
					{
						int nextj = i + "alliance.".length();
						if (s.startsWith("components.", nextj)
								||  s.startsWith("services.", nextj)
								||  s.startsWith("util.", nextj)) 
						{
							sb.append(s.substring(j, i));
							sb.append("com.valranix.alliance.");
							j = nextj;
							i = s.indexOf("alliance.", j);
							if (i < 0) 
							{
								break;
							}
						} 
						else 
						{
							break;
						}
					}
					sb.append(s.substring(j));

					return sb.toString();
				}
			}
		}
		return o;
	}

	/**
	 * Resolves the class of the specified <code>ObjectStreamClass</code> using the ClassLoader of this
	 * <code>AllianceInputUtil</code>.
	 * 
	 * @param classDesc The <code>ObjectStreamClass</code> to resolve.
	 * @return The <code>Class</code> for the specified <code>ObjectStreamClass</code>.
	 * @throws IllegalStateException If no ClassLoader is set; the caller should then use its default resolution.
	 */
	protected Class resolveClass(ObjectStreamClass classDesc) throws ClassNotFoundException, IllegalStateException 
	{
		if (loader == null)	{
			throw illegalStateException;//tells the caller to fall back to super.resolveClass(ObjectStreamClass)
		}
		
		String cname = classDesc.getName();

		//NOTE: ClassLoader.loadClass cannot load array classes, so arrays are resolved through AllianceClassUtil
		Class rc;
		if (cname.startsWith("[")) {
			rc = AllianceClassUtil.forName(cname, loader);
		} 
		else {
			rc = loader.loadClass(cname);
		}
		
		return rc;
	}

	private boolean pushedBackLong = false;
	private long longPushedBack;
	
	public long readLong() throws IllegalStateException{
		if (pushedBackLong){
			pushedBackLong = false;
			return longPushedBack;
		}
		throw illegalStateException;//tells the caller to fall back to super.readLong
	}
	
	private boolean pushedBackUTF = false;
	private String utfPushedBack;

	public String readUTF() throws IllegalStateException {
		if (pushedBackUTF){
			String returnValue = utfPushedBack;
			utfPushedBack = null;//to help GC
			pushedBackUTF = false;
			return returnValue;
		}
		throw illegalStateException;//tells the caller to fall back to super.readUTF
	}
	
	protected void fixupClassDescriptor() throws IOException, ClassNotFoundException {
		//intercept long and UTF
		utfPushedBack = in.readUTF();
		pushedBackUTF = true;
		if (printClassNames) {
			MessageHandler.information("Reading '" + utfPushedBack + "'...");
		}
		longPushedBack = in.readLong();
		pushedBackLong = true;
		
		if (mappedPackagesMap != null) {
			if(mappedPackagesMap.containsKey(utfPushedBack+"/"+longPushedBack)) {
				utfPushedBack = mappedPackagesMap.get(utfPushedBack+"/"+longPushedBack);
			}
			else if (mappedPackagesMap.containsKey(utfPushedBack)) {
				utfPushedBack = mappedPackagesMap.get(utfPushedBack);
			}
		}
		
		if (utfPushedBack.startsWith("alliance."))
		{
			utfPushedBack = "com.valranix." + utfPushedBack;
		}
		for (String ignorePackage : AllianceInputUtil.ignorePackages) {
			if (utfPushedBack.startsWith(ignorePackage))
			{
				Class cl = loader == null ? Class.forName(utfPushedBack) 
						: loader.loadClass(utfPushedBack);
				ObjectStreamClass osc = ObjectStreamClass.lookup(cl);
				if (osc != null)
				{
					long localClassUID;				
					localClassUID = osc.getSerialVersionUID();
					
					if (localClassUID != longPushedBack)
					{
						MessageHandler.debug("Changing serialUID from " + longPushedBack + " to " + localClassUID);
						longPushedBack = localClassUID;				}
				}

			}
		}
	}



	/**
	 * <code>getMapFromFile</code> reads the specified stream and creates a map. Expects
	 * properties of the following format: "keyword" "argument". If the value contains
	 * white-space it must be enclosed in quotation marks.
	 * @param fileInputStream This is the stream to process.
	 * @return The map which was created.
	 */
	public static Map<String, String> getMapFromFile(InputStream fileInputStream)
	{
		Map<String, String> outputMap = new HashMap<String, String>();

		try
		{
			// Open the mapping file
			BufferedReader in = new BufferedReader(new InputStreamReader(fileInputStream));
			
			String aline;
			while ((aline = in.readLine()) != null)
			{
				// ignore comment lines and empty lines
				if (aline.length() == 0)
				{
					continue;
				}
				if (aline.startsWith("#"))
				{
					continue;
				}

				String keyword = null;
				String argument = null;
				String copy = aline;
				StringTokenizer st = new StringTokenizer(copy);
				String token = null;
				int actualNumberTokens = 0;
				while (st.hasMoreTokens())
				{
					token = st.nextToken();
					if ((token.charAt(0) == '"') && (token.charAt(token.length()-1) != '"'))
					{
						boolean gotCloseQuote = false;
						String quotedToken = token;
						while (st.hasMoreTokens())
						{
							token = st.nextToken();
							quotedToken = quotedToken + " " + token;
							if (token.charAt(token.length()-1) == '"')
							{
								gotCloseQuote = true;
								break;
							}
						}
						if (!gotCloseQuote)
						{
							quotedToken = quotedToken + "\"";
						}
						token = quotedToken;
					}//endif is quoted token
					switch(actualNumberTokens++)
					{
						case 0: keyword = token; break;
						case 1: argument = token; break;
						default:
							MessageHandler.warning(" *** WARNING: Wrong number of arguments on line. ("+ //NLS-1
									actualNumberTokens + ") \nLine="+aline); //NLS-1
					}
				}
				if (keyword != null)
				{
					outputMap.put(keyword, argument);
				}
			}//endwhile
		}
		catch (IOException ex)
		{
			MessageHandler.error(ex);
		}
		return outputMap;

	}//end getMapFromFile
}
