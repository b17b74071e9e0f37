package com.valranix.alliance.service.workspace;

import com.valranix.alliance.service.network.Lookups;
import com.valranix.alliance.service.workspace.event.WorkspaceEvent;
import com.valranix.alliance.service.workspace.event.WorkspaceListener;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;
import com.valranix.alliance.service.workspace.event.WorkspaceVetoException;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.SystemUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.lookup.entry.Name;

/**
 * Static methods to support Alliance.
 */
public class WorkspaceServerManager{
  private static final byte[] secRandBuf16 = new byte[16];
  private static final SecureRandom secRand = new SecureRandom();
  static HashMap<ServiceID,WorkspaceEntry> cachedWorkspaces = new HashMap<ServiceID,WorkspaceEntry>();
  static HashMap<ServiceID,WorkspaceServer> cachedWorkspaceServers = new HashMap<ServiceID,WorkspaceServer>();
  static String[] jiniGroups = null;
  public static final Entry workspaceServiceEntry = new com.sun.jini.lookup.entry.BasicServiceType("Workspace");
  public static final Entry workspaceServerServiceEntry = new com.sun.jini.lookup.entry.BasicServiceType("WorkspaceServer");
  public static final Entry jreVersionServiceEntry = new JREVersion();
  public static final Entry[] workspaceService = new Entry[]{
    workspaceServiceEntry,
    jreVersionServiceEntry,
  };
  public static final Entry[] workspaceServerService = new Entry[]{
    workspaceServerServiceEntry,
    jreVersionServiceEntry,
  };

  static Lookups browseLookupDiscoveryManager = null;
  static Lookups findLookupDiscoveryManager;
  static Lookups joinLookupDiscoveryManager;
  protected static EventListenerList classListenerList = new EventListenerList();

//@Doc$ parses the given String into a ServiceID
//@Doc$ @param str String to parse
//@Doc$ @return ServiceID from the specified String
//@Doc$ @exception ParseException specified String is invalid
  public static ServiceID parseServiceID(String str) throws ParseException{
  StringTokenizer tok = new StringTokenizer(str, "-");
  try{
   long msb = (Long.parseLong(tok.nextToken(),16) << 32) |
	      (Long.parseLong(tok.nextToken(),16) << 16) |
	       Long.parseLong(tok.nextToken(),16);
   long lsb = (Long.parseLong(tok.nextToken(),16) << 48) |
	       Long.parseLong(tok.nextToken(),16);
   ServiceID serviceID = new ServiceID(msb, lsb);
   return(serviceID);
  }catch(NumberFormatException ex){
   throw new ParseException("Malformed ServiceID number",0);
  }catch(NoSuchElementException ex){
   throw new ParseException("Malformed ServiceID",0);
  }
 }
//@Doc$ Generates a Secure Random (Version 4) ServiceID
//@Doc$ @return ServiceID
  public static ServiceID newServiceID(){
   secRand.nextBytes(secRandBuf16);
   secRandBuf16[6] &= 0x0F; // clear version bits
   secRandBuf16[6] |= 0x40; // version 4
   secRandBuf16[8] &= 0x3F; // 0011 1111 variant bits 
   secRandBuf16[8] |= 0x80; // 1000 0000
   secRandBuf16[10] |= 0x80; // 1000 0000, high bit of byte 10 set
   long mostSig = 0; long leastSig = 0;
   for(int i = 0; i < 8; i++)
    mostSig = (mostSig << 8) | (secRandBuf16[i] & 0xFF);
   for(int i = 8; i < 16; i++)
    leastSig = (leastSig << 8) | (secRandBuf16[i] & 0xFF);
   return(new ServiceID(mostSig,leastSig));
 }
//@Doc$ addWorkspaceListener operation
//@Doc$ @see WorkspaceEvent
//@Doc$ @see WorkspaceListener
//@Doc$ @see #fireWorkspaceAdded(WorkspaceEvent)
  public static void addWorkspaceListener(WorkspaceListener l){
  if(l == null) throw new NullPointerException();
  synchronized(classListenerList){
   classListenerList.add(WorkspaceListener.class,l);
  }
 }
//@Doc$ removeWorkspaceListener operation
//@Doc$ @see WorkspaceEvent
//@Doc$ @see WorkspaceListener
//@Doc$ @see #fireWorkspaceAdded(WorkspaceEvent)
  public static void removeWorkspaceListener(WorkspaceListener l){
  if(l == null) throw new NullPointerException();
  synchronized(classListenerList){
   classListenerList.remove(WorkspaceListener.class,l);
  }
 }
//@Doc$ fire Workspace Added to the listeners
//@Doc$ @see WorkspaceEvent
//@Doc$ @see WorkspaceListener
//@Doc$ @see #addWorkspaceListener(WorkspaceListener)
//@Doc$ @see #removeWorkspaceListener(WorkspaceListener)
  protected static void fireWorkspaceAdded(WorkspaceEvent workspaceEvent) throws WorkspaceVetoException{
  Object[] listeners = classListenerList.getListenerList();
  for(int i = listeners.length - 2; i >= 0; i-=2){
   if(listeners[i] == WorkspaceListener.class)
    ((WorkspaceListener) listeners[i + 1]).workspaceAdded(workspaceEvent);
  }
 }
//@Doc$ fire Workspace Removed to the listeners
//@Doc$ @see WorkspaceEvent
//@Doc$ @see WorkspaceListener
//@Doc$ @see #addWorkspaceListener(WorkspaceListener)
//@Doc$ @see #removeWorkspaceListener(WorkspaceListener)
  protected static void fireWorkspaceRemoved(WorkspaceEvent workspaceEvent){
  Object[] listeners = classListenerList.getListenerList();
  for(int i = listeners.length - 2; i >= 0; i-=2){
   if(listeners[i] == WorkspaceListener.class)
    ((WorkspaceListener) listeners[i + 1]).workspaceRemoved(workspaceEvent);
  }
 }
//@Doc$ registers the <code>Workspace</code> with the <code>WorkspaceServerManager</code>.
//@Doc$ @see #getWorkspaceByID(ServiceID)
//@Doc$ @see #getWorkspaceByID(Lookups,ServiceID)
//@Doc$ @exception WorkspaceVetoException if a <code>WorkspaceListener</code> vetoes the add.
  public static void setWorkspaceByID(Workspace workspace) throws WorkspaceVetoException{
  try{
   setWorkspaceByID(workspace.getWorkspaceID(),workspace);
  }catch(WorkspaceVetoException ex){
   throw ex;
  }catch(RemoteException ex){
   throw new WorkspaceVetoException("Vetoed because of exception",ex);
  }
 }
//@Doc$ registers the <code>Workspace</code> with the <code>WorkspaceServerManager</code>
//@Doc$ given the corresponding <code>ServiceID</code> and firing a workspaceAdded event.
//@Doc$ @see #getWorkspaceByID(ServiceID)
//@Doc$ @see #getWorkspaceByID(Lookups,ServiceID)
//@Doc$ @exception WorkspaceVetoException if a <code>WorkspaceListener</code> vetoes the add.
  public static void setWorkspaceByID(ServiceID workspaceID,Workspace workspace) throws WorkspaceVetoException{
  Workspace cachedWorkspace = (Workspace) cachedWorkspaces.put(workspaceID,workspace);
  if(cachedWorkspace == null){
   try{
    fireWorkspaceAdded(new WorkspaceEvent(workspace));
   }catch(WorkspaceVetoException ex){
    cachedWorkspaces.remove(workspaceID);
    throw ex;
   }
  }
 }
//@Doc$ Tests the Workspace by calling the RMI method workspaceEntry.getWorkspaceID() and ignoring the result
//@Doc$ @param workspaceEntry WorkspaceEntry to test
//@Doc$ @return <tt>true</tt> if the method returns successfully, <tt>false</tt> if a {@link RemoteException} is thrown.
  public static boolean testWorkspace(WorkspaceEntry workspaceEntry){
  try{
   workspaceEntry.getWorkspaceID();
   return true;
  }catch(java.rmi.RemoteException ex){
   return false;
  }
 }
//@Doc$ Gets the lookup manager used for browsing, listening to the default groups.
  public static Lookups getBrowseLookupDiscoveryManager() throws IOException{
  if(browseLookupDiscoveryManager == null){
   Logger.getLogger("net.jini.discovery.LookupLocatorDiscovery").setLevel(Level.WARNING);
   String[] groups = getDefaultGroups();
   browseLookupDiscoveryManager = new Lookups(groups);
   long waitPeriod = browseLookupDiscoveryManager.getWaitPeriod();
   waitPeriod = Long.getLong("com.valranix.alliance.browseLookupWaitPeriod",waitPeriod).longValue();
   if(waitPeriod >= 0) browseLookupDiscoveryManager.setWaitPeriod(waitPeriod);
  }
  return browseLookupDiscoveryManager;
 }
//@Doc$ Add looking-up Group that will be used by the browseLookupDiscoveryManager
//@Doc$ @param name group name to add
//@Doc$ @return <code>true</code> if the group was added
  public static boolean addBrowseLookupGroup(String name) throws IOException{
  String[] groups = getBrowseLookupDiscoveryManager().getGroups();
  if(groups != null && (groups.length <= 0 || !Arrays.asList(groups).contains(name))){
   getBrowseLookupDiscoveryManager().addGroups(new String[]{name});
   return true;
  }
  return false;
 }
//@Doc$ Add looking-up Locator that will be used by the browseLookupDiscoveryManager
//@Doc$ @param name locator host, with or without the "jini://" prefix
//@Doc$ @return <code>true</code> if the locator was added
  public static boolean addBrowseLookupLocator(String name) throws IOException{
  if(!name.startsWith("jini://")) name = "jini://"+name;
  LookupLocator loc = new LookupLocator(name);
  LookupLocator[] locators = getBrowseLookupDiscoveryManager().getLocators();
  if(locators.length > 0 && Arrays.asList(locators).contains(loc)) return false;
  getBrowseLookupDiscoveryManager().addLocators(new LookupLocator[]{loc});
  return true;
 }

//@Doc$ Converts an array of Jini group names to a comma separated string
//@Doc$ @param groups group names
//@Doc$ @return comma separated group names, or <code>null</code> if <tt>groups</tt> is <code>null</code>
  public static String groupsAsString(String[] groups){
  if(groups == null) return null;
  if(groups.length == 0) return "";
  StringBuffer sbuf = new StringBuffer();
  sbuf.append(groups[0]);
  for(int i = 1; i < groups.length; ++i) sbuf.append(",").append(groups[i]);
  return sbuf.toString();
 }
//@1.2$ Provides default Jini group configuration.
//@1.2$
//@1.2$ The group "NouveauAlliance" when the property JINI.group is not defined;
//@1.2$ no groups when it is empty; otherwise the groups parsed from JINI.group.
  public static String[] getDefaultGroups(){
  if(jiniGroups == null){
   String jiniGroupProp = System.getProperty("JINI.group");
   if(jiniGroupProp == null){
    jiniGroups = new String[]{"NouveauAlliance"};
   }else if(jiniGroupProp.equals("")){
    jiniGroups = new String[]{};
   }else{
    jiniGroups = parseGroups(jiniGroupProp);
   }
  }
  return jiniGroups;
 }
//@Doc$ Parses the group names from the specified <code>String</code>.
//@Doc$
//@Doc$ @param groupSpec A single group name, or a comma seperated list of group names, or an asterisk ("*") to signify ALL groups.
//@Doc$ @return A String array of group names.
  public static String[] parseGroups(String groupSpec){
  if(groupSpec.equals("")) return DiscoveryGroupManagement.NO_GROUPS;
  if(groupSpec.indexOf('*') >= 0)
   return DiscoveryGroupManagement.ALL_GROUPS;
  
  StringTokenizer st = new StringTokenizer(groupSpec, ",");
  String[] groups = new String[st.countTokens()];
  for(int i = 0; st.hasMoreTokens(); i++)
   groups[i] = st.nextToken().trim();
  return groups;
 }
//@Doc$ @return lookup manager used for joining, listening to the default groups
  public static Lookups getJoinLookupDiscoveryManager() throws IOException{
  if(joinLookupDiscoveryManager == null){
   Logger.getLogger("net.jini.discovery.LookupLocatorDiscovery").setLevel(Level.WARNING);
   String[] groups = getDefaultGroups();
   joinLookupDiscoveryManager = new Lookups(groups);
   long waitPeriod = joinLookupDiscoveryManager.getWaitPeriod();
   waitPeriod = Long.getLong("com.valranix.alliance.joinLookupWaitPeriod",waitPeriod).longValue();
   if(waitPeriod >= 0) joinLookupDiscoveryManager.setWaitPeriod(waitPeriod);
  }
  return joinLookupDiscoveryManager;
 }
//@Doc$ Gets the <tt>LookupDiscoveryManager</tt> for discovering registered services.
//@Doc$ This is initialized by listening to all groups.
  public static Lookups getFindLookupDiscoveryManager() throws IOException{
  if(findLookupDiscoveryManager == null){
   Logger.getLogger("net.jini.discovery.LookupLocatorDiscovery").setLevel(Level.WARNING);
   findLookupDiscoveryManager = new Lookups(net.jini.discovery.DiscoveryGroupManagement.ALL_GROUPS);
   long waitPeriod = findLookupDiscoveryManager.getWaitPeriod();
   waitPeriod = Long.getLong("com.valranix.alliance.findLookupWaitPeriod",waitPeriod).longValue();
   if(waitPeriod >= 0) findLookupDiscoveryManager.setWaitPeriod(waitPeriod);
  }
  return findLookupDiscoveryManager;
 }
//@Doc$ return an entry giving access to methods representing the workspace identified by the <tt>workspaceID</tt>.
//@Doc$ @param workspaceID of workspace entry to get.
//@Doc$ @return workspace entry.
//@Doc$ @exception WorkspaceUnavailableException if no longer exists.
  public static WorkspaceEntry getWorkspaceEntryByID(ServiceID workspaceID) throws WorkspaceUnavailableException{
  return getWorkspaceEntryByID(null,workspaceID);
 }
//@Doc$ return an entry giving access to methods representing the workspace identified by the <tt>workspaceID</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceID of workspace entry to get.
//@Doc$ @return workspace entry.
//@Doc$ @exception WorkspaceUnavailableException if no longer exists
  public static WorkspaceEntry getWorkspaceEntryByID(Lookups mgr,ServiceID workspaceID) throws WorkspaceUnavailableException{
  Workspace workspace = (Workspace)cachedWorkspaces.get(workspaceID);
  if(workspace != null){
   if(testWorkspace(workspace)) return workspace;
   MessageHandler.debug("stale="+workspaceID);
   cachedWorkspaces.remove(workspaceID);
  }
  try{
   if(mgr == null) mgr = getFindLookupDiscoveryManager();
   Collection items = mgr.getServices(new ServiceTemplate(workspaceID,null,workspaceService));
   Iterator i = items.iterator();
   while(i.hasNext()){
    ServiceItem item = (ServiceItem)i.next();
    WorkspaceEntry workspaceEntry = (WorkspaceEntry)item.service;
    if(testWorkspace(workspaceEntry)){
     try{
      setWorkspaceServerByID(workspaceEntry.getWorkspaceServer());
      if(workspaceEntry instanceof Workspace) setWorkspaceByID(workspaceID,(Workspace)workspaceEntry);
      return workspaceEntry;
     }catch(RemoteException ex){
      throw new WorkspaceUnavailableException(workspaceID.toString(),ex);
     }
    }
   }
  }catch(IOException ex){
   throw new WorkspaceUnavailableException("Cannot start lookup discovery.",ex);
  }
  throw new WorkspaceUnavailableException(workspaceID.toString());
 }
//@Doc$ return a collection of entries within the given Service <tt>groupNames</tt>.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of entries within the given groups.
  public static Collection<WorkspaceEntry> getWorkspaceEntriesByGroup(String[] groupNames){
  return getWorkspaceEntriesByName(null,null,groupNames);
 }
//@Doc$ return a collection of entries within the given Service <tt>groupNames</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of entries within the given groups.
  public static Collection<WorkspaceEntry> getWorkspaceEntriesByGroup(Lookups mgr,String[] groupNames){
  return getWorkspaceEntriesByName(mgr,null,groupNames);
 }
//@Doc$ return a collection of entries having a name matching the <tt>workspaceName</tt>.
//@Doc$ @param workspaceName name of entries to get.
//@Doc$ @return collection of entries having a matching name.
  public static Collection<WorkspaceEntry> getWorkspaceEntriesByName(String workspaceName){
  return getWorkspaceEntriesByName(null,workspaceName,null);
 }
//@Doc$ return a collection of entries having a name matching the <tt>workspaceName</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceName name of entries to get.
//@Doc$ @return collection of entries having a matching name.
  public static Collection<WorkspaceEntry> getWorkspaceEntriesByName(Lookups mgr,String workspaceName){
  return getWorkspaceEntriesByName(mgr,workspaceName,null);
 }
//@Doc$ return a collection of entries having a name matching the <tt>workspaceName</tt>.
//@Doc$ @param workspaceName name of entries to get.
//@Doc$ @param groupName group name to match.
//@Doc$ @return collection of entries having a matching name.
  public static Collection<WorkspaceEntry> getWorkspaceEntriesByName(String workspaceName,String groupName){
  return getWorkspaceEntriesByName(null,workspaceName,(groupName == null) ? null : new String[]{groupName});
 }
//@Doc$ return a collection of entries having a name matching the <tt>workspaceName</tt>,
//@Doc$ within the given Service <tt>groupNames</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceName name of entries to get.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of entries having a matching name.
  public static Collection<WorkspaceEntry> getWorkspaceEntriesByName(Lookups mgr,String workspaceName,String[] groupNames){
  if(mgr == null){
   try{
    if(groupNames == null) mgr = getBrowseLookupDiscoveryManager();
    else mgr = getFindLookupDiscoveryManager();
   }catch(IOException ex){
    MessageHandler.debug("Cannot start lookup discovery.");
    return Collections.emptySet();
   }
  }
  Set<WorkspaceEntry> workspaces = new HashSet<WorkspaceEntry>();
  Collection<ServiceItem> workspaceServices = getWorkspaceServices(mgr);
  Iterator workspaceServiceItr = workspaceServices.iterator();
  while(workspaceServiceItr.hasNext()){
   WorkspaceEntry workspaceEntry;
   ServiceItem item = (ServiceItem) workspaceServiceItr.next();
   Entry attributes[] = item.attributeSets;
   for(int i = 0; i < attributes.length; i++){
    if(attributes[i] instanceof Name){
     String sName = ((Name)attributes[i]).name;
     if(workspaceName == null || workspaceName.equals(sName)){
      try{
       workspaceEntry = (WorkspaceEntry) item.service;
       boolean matches = (groupNames == null);
       if(!matches){
        WorkspaceServer server = workspaceEntry.getWorkspaceServer();
        matches = matchServerGroups(server,groupNames);
       }
       if(matches){
        if(cachedWorkspaces.containsValue(workspaceEntry)) workspaceEntry = cachedWorkspaces.get(workspaceEntry.getWorkspaceID());
        workspaces.add(workspaceEntry);
       }
       break;
      }catch(Exception ex){
       break; }
     }
    }
   }
  }
  return workspaces;
 }
//@Doc$ test if the <tt>workspaceID</tt> exists.
//@Doc$ @param workspaceID of workspace to test.
//@Doc$ @return <code>true</code> if exits.
  public static boolean hasWorkspaceByID(ServiceID workspaceID){
  return hasWorkspaceByID(null,workspaceID);
 }
//@Doc$ return the workspace identified by the <tt>workspaceID</tt>.
//@Doc$ A <code>workspace</code> is the data/object/control integration
//@Doc$ point for applications and plugins.
//@Doc$ @param workspaceID of workspace to get.
//@Doc$ @return workspace.
//@Doc$ @exception WorkspaceUnavailableException if no longer exists.
//@Doc$ @see Workspace
  public static Workspace getWorkspaceByID(ServiceID workspaceID) throws WorkspaceUnavailableException{
  return getWorkspaceByID(null,workspaceID);
 }
//@Doc$ test if the <tt>workspaceID</tt> exists.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceID of workspace to test.
//@Doc$ @return <code>true</code> if exits.
  public static boolean hasWorkspaceByID(Lookups mgr,ServiceID workspaceID){
  try{
   getWorkspaceEntryByID(mgr,workspaceID);
   return true;
  }catch(WorkspaceUnavailableException ex){
   return false;
  }
 }
//@Doc$ return the workspace identified by the <tt>workspaceID</tt>.
//@Doc$ A <code>workspace</code> is the data/object/control integration
//@Doc$ point for applications and plugins.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceID of workspace to get.
//@Doc$ @return workspace.
//@Doc$ @exception WorkspaceUnavailableException if no longer exists.
//@Doc$ @see Workspace
  public static Workspace getWorkspaceByID(Lookups mgr,ServiceID workspaceID) throws WorkspaceUnavailableException{
  WorkspaceEntry entry = getWorkspaceEntryByID(mgr,workspaceID);
  try{
   return (entry instanceof Workspace) ? (Workspace)entry : entry.getWorkspace();
  }catch(RemoteException ex){
   throw new WorkspaceUnavailableException(workspaceID.toString(),ex);
  }
 }
//@Doc$ return a collection of all discovered workspaces.
//@Doc$ A <code>workspace</code> is the data/object/control integration
//@Doc$ point for applications and plugins.
//@Doc$ @return collection of all discovered workspaces.
//@Doc$ @see Workspace
  public static Collection<Workspace> getWorkspaces(){
  return getWorkspacesByName(null,null,null);
 }
//@Doc$ return a collection of all discovered workspaces.
//@Doc$ A <code>workspace</code> is the data/object/control integration
//@Doc$ point for applications and plugins.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @return collection of all discovered workspaces.
//@Doc$ @see Workspace
  public static Collection<Workspace> getWorkspaces(Lookups mgr){
  return getWorkspacesByName(mgr,null,null);
 }
//@Doc$ return a collection of workspaces within the given Service <tt>groupNames</tt>.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of workspaces within the given groups.
  public static Collection<Workspace> getWorkspacesByGroup(String[] groupNames){
  return getWorkspacesByName(null,null,groupNames);
 }
//@Doc$ return a collection of workspaces within the given Service <tt>groupNames</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of workspaces within the given groups.
  public static Collection<Workspace> getWorkspacesByGroup(Lookups mgr,String[] groupNames){
  return getWorkspacesByName(mgr,null,groupNames);
 }
//@Doc$ return a collection of workspaces having a name matching the <tt>workspaceName</tt>.
//@Doc$ @param workspaceName name of workspaces to get.
//@Doc$ @return collection of workspaces having a matching name.
  public static Collection<Workspace> getWorkspacesByName(String workspaceName){
  return getWorkspacesByName(null,workspaceName,null);
 }
//@Doc$ return a collection of workspaces having a name matching the <tt>workspaceName</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceName name of workspaces to get.
//@Doc$ @return collection of workspaces having a matching name.
  public static Collection<Workspace> getWorkspacesByName(Lookups mgr,String workspaceName){
  return getWorkspacesByName(mgr,workspaceName,null);
 }
//@Doc$ return a collection of workspaces having a name matching the <tt>workspaceName</tt>.
//@Doc$ @param workspaceName name of workspaces to get.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of workspaces having a matching name.
  public static Collection<Workspace> getWorkspacesByName(String workspaceName,String[] groupNames){
  return getWorkspacesByName(null,workspaceName,groupNames);
 }
//@Doc$ return a collection of workspaces having a name matching the <tt>workspaceName</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceName name of workspaces to get.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of workspaces having a matching name.
  public static Collection<Workspace> getWorkspacesByName(Lookups mgr,String workspaceName,String[] groupNames){
  if(mgr == null){
   try{
    if(groupNames == null) mgr = getBrowseLookupDiscoveryManager();
    else mgr = getFindLookupDiscoveryManager();
   }catch(IOException ex){
    MessageHandler.debug("Cannot start lookup discovery.");
    return Collections.emptySet();
   }
  }
  Set<Workspace> workspaces = new HashSet<Workspace>();
  Collection<ServiceItem> workspaceServices = getWorkspaceServices(mgr);
  Iterator workspaceServiceItr = workspaceServices.iterator();
  while(workspaceServiceItr.hasNext()){
   Workspace workspace;
   ServiceItem item = (ServiceItem) workspaceServiceItr.next();
   Entry attributes[] = item.attributeSets;
   for(int i = 0; i < attributes.length; i++){
    if(attributes[i] instanceof Name){
     String sName = ((Name)attributes[i]).name;
     if(workspaceName == null || workspaceName.equals(sName)){
      try{
       WorkspaceEntry workspaceEntry = (WorkspaceEntry) item.service;
       if(workspaceEntry instanceof Workspace){
        boolean matches = (groupNames == null);
        if(!matches){
         WorkspaceServer server = workspaceEntry.getWorkspaceServer();
         matches = matchServerGroups(server,groupNames);
        }
        if(matches){
         workspace = (Workspace) workspaceEntry;
         if(cachedWorkspaces.containsValue(workspace)) workspace = (Workspace) cachedWorkspaces.get(workspace.getWorkspaceID());
         workspaces.add(workspace);
        }
       }
       break;
      }catch(Exception ex){
       break; }
     }
    }
   }
  }
  return workspaces;
 }
//@Doc$ Gets a collection of discovered, responsive workspace services.
//@Doc$ This method uses the browse lookup manager.
//@Doc$ @return Collection discovered workspace services.
  public static Collection<ServiceItem> getWorkspaceServices(){
  return getWorkspaceServices(null);
 }
//@Doc$ Gets a collection of discovered, responsive workspace services.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @return Collection discovered workspace services.
  public static Collection<ServiceItem> getWorkspaceServices(Lookups mgr){
  Collection<ServiceItem> workspaceServices;
  try{
   if(mgr == null) mgr = getBrowseLookupDiscoveryManager();
   workspaceServices = mgr.getServices(new ServiceTemplate(null,null,workspaceService));
  }catch(IOException ex){
   MessageHandler.debug("Cannot start lookup discovery.");
   return new HashSet<ServiceItem>();
  }
  Iterator i = workspaceServices.iterator();
  while(i.hasNext()){
   WorkspaceEntry entry;
   ServiceItem item = (ServiceItem)i.next();
   entry = (WorkspaceEntry)item.service;
   // drop services that cannot be reached
   if(entry == null || !testWorkspace(entry)){
    i.remove();
   }
  }
  return workspaceServices;
 }
//@Doc$ return a collection of discovered workspace entries.
//@Doc$ @return collection of discovered workspace entries.
  public static Collection<WorkspaceEntry> getWorkspaceEntries(){
  return getWorkspaceEntriesByName(null,null,null);
 }
//@Doc$ return a collection of discovered workspace entries.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @return collection of discovered workspace entries.
  public static Collection<WorkspaceEntry> getWorkspaceEntries(Lookups mgr){
  return getWorkspaceEntriesByName(mgr,null,null);
 }
//@Doc$ Gets a collection of discovered, responsive workspace server services.
//@Doc$ This method uses the browse lookup manager.
//@Doc$ @return Collection discovered workspace server services.
  public static Collection<ServiceItem> getWorkspaceServerServices(){
  return getWorkspaceServerServices(null);
 }
//@Doc$ @param mgr group lookup manager.
//@Doc$ @return collection of discovered, responsive workspace server services.
  public static Collection<ServiceItem> getWorkspaceServerServices(Lookups mgr){
  Collection<ServiceItem> workspaceServerServices;
  try{
   if(mgr == null) mgr = getBrowseLookupDiscoveryManager();
   workspaceServerServices = mgr.getServices(new ServiceTemplate(null,null,workspaceServerService));
  }catch(IOException ex){
   MessageHandler.debug("Cannot start lookup discovery.");
   return new HashSet<ServiceItem>();
  }
  Iterator<ServiceItem> i = workspaceServerServices.iterator();
  while(i.hasNext()){
   ServiceItem item = i.next();
   WorkspaceServer serv = (WorkspaceServer) item.service;
   // drop servers that cannot be reached
   if(serv == null || !testWorkspaceServer(serv)){
    i.remove();
   }
  }
  return workspaceServerServices;
 }
//@Doc$ return a collection of discovered workspace servers.
//@Doc$ A <code>workspace server</code> manages workspace storage services.
//@Doc$ @return collection of discovered workspace servers.
//@Doc$ @see Workspace
  public static Collection<WorkspaceServer> getWorkspaceServers(){
  return getWorkspaceServersByName(null,null,null);
 }
//@Doc$ return a collection of discovered workspace servers.
//@Doc$ A <code>workspace server</code> manages workspace storage services.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @return collection of discovered workspace servers.
//@Doc$ @see Workspace
  public static Collection<WorkspaceServer> getWorkspaceServers(Lookups mgr){
  return getWorkspaceServersByName(mgr,null,null);
 }
//@Doc$ Tests the WorkspaceServer by calling the RMI method workspaceServer.getWorkspaceServerID() and ignoring the result.
//@Doc$ @param workspaceServer WorkspaceServer to test.
//@Doc$ @return true if the method returns successfully, false if it is null or a {@link RemoteException} is thrown.
  public static boolean testWorkspaceServer(WorkspaceServer workspaceServer){
  if(workspaceServer != null){
   try{
    workspaceServer.getWorkspaceServerID();
    return true;
   }catch(java.rmi.RemoteException ex){
    return false;
   }
  }
  return false;
 }
//@Doc$ return the workspace server running on the same VM.
//@Doc$ A <code>workspace server</code> manages workspace storage services.
//@Doc$ @return workspace server running on the same VM.
//@Doc$ @exception WorkspaceServerUnavailableException if not started in same VM.
//@Doc$ @see Workspace
  public static WorkspaceServer getLocalWorkspaceServer() throws WorkspaceServerUnavailableException{
  ServiceID workspaceServerID = AllianceUtility.getLocalWorkspaceServerID();
  if(workspaceServerID == null){
   throw new WorkspaceServerUnavailableException("Local workspace server unavailable.");
  }
  return getWorkspaceServerByID(null,workspaceServerID);
 }
//@Doc$ test if the <tt>workspaceServerID</tt> exists.
//@Doc$ @param workspaceServerID of workspace server to test.
//@Doc$ @return <code>true</code> if exits.
  public static boolean hasWorkspaceServerByID(ServiceID workspaceServerID){
  return hasWorkspaceServerByID(null,workspaceServerID);
 }
//@Doc$ return the workspace server given an <tt>workspaceServerID</tt>.
//@Doc$ A <code>workspace server</code> manages workspace storage services.
//@Doc$ @param workspaceServerID of workspace server to get.
//@Doc$ @return workspace server.
//@Doc$ @exception WorkspaceServerUnavailableException if no longer exists.
//@Doc$ @see Workspace
  public static WorkspaceServer getWorkspaceServerByID(ServiceID workspaceServerID) throws WorkspaceServerUnavailableException{
  return getWorkspaceServerByID(null,workspaceServerID);
 }
//@Doc$ test if the <tt>workspaceServerID</tt> exists.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceServerID of workspace server to test.
//@Doc$ @return <code>true</code> if exits.
  public static boolean hasWorkspaceServerByID(Lookups mgr,ServiceID workspaceServerID){
  try{
   getWorkspaceServerByID(mgr,workspaceServerID);
   return true;
  }catch(WorkspaceServerUnavailableException ex){
   return false;
  }
 }
//@Doc$ return the workspace server given an <tt>workspaceServerID</tt>.
//@Doc$ A <code>workspace server</code> manages workspace storage services.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param workspaceServerID of workspace server to get.
//@Doc$ @return workspace server.
//@Doc$ @exception WorkspaceServerUnavailableException if no longer exists.
//@Doc$ @see Workspace
  public static WorkspaceServer getWorkspaceServerByID(Lookups mgr,ServiceID workspaceServerID) throws WorkspaceServerUnavailableException{
  WorkspaceServer workspaceServer = cachedWorkspaceServers.get(workspaceServerID);
  if(workspaceServer != null){
   if(testWorkspaceServer(workspaceServer)) return workspaceServer;
   cachedWorkspaceServers.remove(workspaceServerID);
  }
  try{
   if(mgr == null) mgr = getFindLookupDiscoveryManager();
   Collection items = mgr.getServices(new ServiceTemplate(workspaceServerID,null,workspaceServerService));
   Iterator i = items.iterator();
   while(i.hasNext()){
    ServiceItem item = (ServiceItem)i.next();
    workspaceServer = (WorkspaceServer)item.service;
    if(testWorkspaceServer(workspaceServer)){
     cachedWorkspaceServers.put(workspaceServerID,workspaceServer);
     return workspaceServer;
    }
   }
  }catch(IOException ex){
   throw new WorkspaceServerUnavailableException("Cannot start lookup discovery.",ex);
  }
  throw new WorkspaceServerUnavailableException(workspaceServerID.toString());
 }
//@Doc$ return a collection of workspace servers having a name matching the <tt>serverName</tt>.
//@Doc$ @param serverName name of workspace servers to get.
//@Doc$ @return collection of workspace servers having a matching name.
  public static Collection<WorkspaceServer> getWorkspaceServersByName(String serverName){
  return getWorkspaceServersByName(null,serverName,null);
 }
//@Doc$ return a collection of workspace servers having a name matching the <tt>serverName</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param serverName name of workspace servers to get.
//@Doc$ @return collection of workspace servers having a matching name.
  public static Collection<WorkspaceServer> getWorkspaceServersByName(Lookups mgr,String serverName){
  return getWorkspaceServersByName(mgr,serverName,null);
 }
//@Doc$ @param groupName group names to match.
//@Doc$ @return collection of workspace servers within the given groups.
  public static Collection<WorkspaceServer> getWorkspaceServersByGroup(String[] groupName){
  return getWorkspaceServersByName(null,null,groupName);
 }
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param groupName group names to match.
//@Doc$ @return collection of workspace servers within the given groups.
  public static Collection<WorkspaceServer> getWorkspaceServersByGroup(Lookups mgr,String[] groupName){
  return getWorkspaceServersByName(mgr,null,groupName);
 }
//@Doc$ return a collection of workspace servers having a name matching the <tt>serverName</tt>.
//@Doc$ The <tt>groupName</tt> is not used.
//@Doc$ @param serverName name of workspace servers to get.
//@Doc$ @param groupName group name.
//@Doc$ @return collection of workspace servers having a name matching the <tt>serverName</tt>.
  public static Collection<WorkspaceServer> getWorkspaceServersByName(String serverName,String groupName){
  return getWorkspaceServersByName(null,serverName,null);
 }
 private static boolean matchServerGroups(WorkspaceServer server,String[] groupNames) throws java.rmi.RemoteException{
  boolean matches = (groupNames == null);
  if(!matches){
   String[] groups = server.getServiceGroups();
   if((groups == null && groupNames.length > 0) ||
      (groups.length == 0 && groupNames.length == 0)){
    matches = true;
   }
   if(!matches){
    for(String serverGroup : groups){
     for(String groupName : groupNames){
      if(groupName.equals(serverGroup)){
       matches = true;
       break;
      }
      if(matches) break;
     }
    }
   }
  }
  return matches;
 }
//@Doc$ return a collection of workspace servers having a name matching the <tt>serverName</tt>
//@Doc$ within the given Service <tt>groupNames</tt>.
//@Doc$ @param mgr group lookup manager.
//@Doc$ @param serverName name of workspace servers to get.
//@Doc$ @param groupNames group names to match.
//@Doc$ @return collection of workspace servers having a matching name.
  public static Collection<WorkspaceServer> getWorkspaceServersByName(Lookups mgr,String serverName,String[] groupNames){
  if(mgr == null){
   try{
    if(groupNames == null) mgr = getBrowseLookupDiscoveryManager();
    else mgr = getFindLookupDiscoveryManager();
   }catch(IOException ex){
    MessageHandler.debug("Cannot start lookup discovery.");
    return Collections.emptySet();
   }
  }
  Set<WorkspaceServer> workspaceServers = new HashSet<WorkspaceServer>();
  Collection<ServiceItem> workspaceServerServices = getWorkspaceServerServices(mgr);
  Iterator serviceItr = workspaceServerServices.iterator();
  while(serviceItr.hasNext()){
   WorkspaceServer server;
   ServiceItem item = (ServiceItem) serviceItr.next();
   Entry attributes[] = item.attributeSets;
   for(int i = 0; i < attributes.length; i++){
    if(attributes[i] instanceof Name){
     String sName = ((Name)attributes[i]).name;
     if(serverName == null || serverName.equals(sName)){
      try{
       server = (WorkspaceServer) item.service;
       if(matchServerGroups(server,groupNames)){
        if(cachedWorkspaceServers.containsValue(server)) server = cachedWorkspaceServers.get(server.getWorkspaceServerID());
        workspaceServers.add(server);
       }
       break;
      }catch(Exception ex){
       break; }
     }
    }
   }
  }
  return workspaceServers;
 }
//@Doc$ test if a workspace server is reachable on <tt>host</tt> and <tt>port</tt>.
//@Doc$ @return true if a server on <tt>host:port</tt> exists.
  public static boolean hasWorkspaceServerByHost(String host,int port){
  try{
   getWorkspaceServerByHost(host,port);
   return true;
  }catch(WorkspaceServerUnavailableException ex){
   return false;
  }
 }
//@Doc$ return a workspace server listening on a specified IP <tt>host</tt> and <tt>port</tt>.
//@Doc$ @throws WorkspaceServerUnavailableException if a server cannot be located for the given <tt>host:port</tt>.
  public static WorkspaceServer getWorkspaceServerByHost(String host,int port) throws WorkspaceServerUnavailableException{
  java.io.ObjectInputStream obs = null;
  try{
   String javaSpecVersion = System.getProperty("java.specification.version");
   URL requestURL = new URL("http",host,port,"/server/interface/RMI"+
			    "?javaSpecificationVersion="+URLEncoder.encode(javaSpecVersion,"ISO-8859-1"));
   obs = new java.io.ObjectInputStream(requestURL.openStream());
   MarshalledObject mobj = (MarshalledObject)obs.readObject();
   WorkspaceServer workspaceServer = (WorkspaceServer)mobj.get();
   setWorkspaceServerByID(workspaceServer);
   return workspaceServer;
  }catch(IOException ex){
   throw new WorkspaceServerUnavailableException(host+":"+port,ex);
  }catch(ClassCastException ex){
   throw new WorkspaceServerUnavailableException(host+":"+port,ex);
  }catch(ClassNotFoundException ex){
   throw new WorkspaceServerUnavailableException(host+":"+port,ex);
  }finally{
   try{ obs.close();  }catch(Exception ex){}
  }
 }
//@Doc$ probe if {@link Workspace workspace} exists on a specified 
//@Doc$ IP <tt>host</tt> and <tt>port</tt>.
//@Doc$ @return <code>true</code> iff workspace exists.
  public static boolean hasWorkspaceByHost(String workspaceName,String host,int port){
  try{
   getWorkspaceByHost(workspaceName,host,port);
   return true;
  }catch(WorkspaceUnavailableException ex){
   return false;
  }
 }
//@Doc$ return a Workspace listening on a specified IP <tt>host</tt> and <tt>port</tt>.
//@Doc$ @param workspaceName name of the workspace
//@Doc$ @param host host of the workspace server
//@Doc$ @param port HTTP port of the workspace server
//@Doc$ @return workspace
  public static Workspace getWorkspaceByHost(String workspaceName,String host,int port) throws WorkspaceUnavailableException{
  try{
   return WorkspaceServerManager.getWorkspaceByURL("http://"+host+":"+port+"/workspaces/"+URLEncoder.encode(workspaceName,"ISO-8859-1"));
  }catch(java.net.MalformedURLException ex){
   throw new WorkspaceUnavailableException(workspaceName,ex);
  }catch(IOException ex){
   throw new WorkspaceUnavailableException(workspaceName,ex);
  }
 }

//@Doc$ return an entry given an workspace URL.
//@Doc$ @param workspaceURLStr workspace URL string.
//@Doc$ @return workspace entry.
//@Doc$ @exception WorkspaceUnavailableException if no longer exists.
  public static WorkspaceEntry getWorkspaceEntryByURL(String workspaceURLStr) throws java.net.MalformedURLException,WorkspaceUnavailableException{
  java.io.ObjectInputStream obs = null;
  try{
   String s = "/workspaces/";
   int i = workspaceURLStr.indexOf(s);
   if(i < 0) throw new java.net.MalformedURLException("Invalid Workspace URL");
   String workspaceServerURLStr = workspaceURLStr.substring(0,i)+"/server";
   WorkspaceServer workspaceServer = getWorkspaceServerByURL(workspaceServerURLStr);
   String workspaceName = workspaceURLStr.substring(i+s.length());
   WorkspaceEntry workspaceEntry = workspaceServer.getWorkspaceEntryByName(workspaceName);
   if(workspaceEntry instanceof Workspace) setWorkspaceByID((Workspace)workspaceEntry);
   return workspaceEntry;
  }catch(RemoteException ex){
   throw new WorkspaceUnavailableException(workspaceURLStr,ex);
  }finally{
   try{ obs.close();  }catch(Exception ex){}
  }
 }
//@Doc$ test if workspace exists on a specified by this URL.
//@Doc$ @param workspaceURLStr workspace URL.
//@Doc$ @return <code>true</code> iff found.
  public static boolean hasWorkspaceByURL(String workspaceURLStr) throws java.net.MalformedURLException{
  try{
   getWorkspaceEntryByURL(workspaceURLStr);
   return true;
  }catch(WorkspaceUnavailableException ex){
   return false;
  }
 }
//@Doc$ return workspace given an workspace URL.
//@Doc$ @param workspaceURLStr workspace URL.
//@Doc$ @return workspace
//@Doc$ @exception WorkspaceUnavailableException if the workspace cannot be contacted.
//@Doc$ @exception MalformedURLException if the URL is malformed.
  public static Workspace getWorkspaceByURL(String workspaceURLStr) throws WorkspaceUnavailableException,java.net.MalformedURLException{
  java.io.ObjectInputStream obs = null;
  try{
   String javaSpecVersion = System.getProperty("java.specification.version");
   URL requestURL = new URL(workspaceURLStr+"/interface/RMI"+
			    "?javaSpecificationVersion="+URLEncoder.encode(javaSpecVersion,"ISO-8859-1"));
   obs = new java.io.ObjectInputStream(requestURL.openStream());
   MarshalledObject mobj = (MarshalledObject)obs.readObject();
   Workspace workspace = (Workspace)mobj.get();
   setWorkspaceByID(workspace);
   WorkspaceServer workspaceServer = workspace.getWorkspaceServer();
   setWorkspaceServerByID(workspaceServer);
   return workspace;
  }catch(IOException ex){
   throw new WorkspaceUnavailableException(workspaceURLStr,ex);
  }catch(ClassCastException ex){
   throw new WorkspaceUnavailableException(workspaceURLStr,ex);
  }catch(ClassNotFoundException ex){
   throw new WorkspaceUnavailableException(workspaceURLStr,ex);
  }finally{
   try{ obs.close();  }catch(Exception ex){}
  }
 }
//@Doc$ test if this workspace server exists on a specified 
//@Doc$ by this URL.
//@Doc$ @param workspaceServerURLStr workspace server URL.
//@Doc$ @return <code>true</code> iff found.
  public static boolean hasWorkspaceServerByURL(String workspaceServerURLStr) throws java.net.MalformedURLException{
  try{
   getWorkspaceServerByURL(workspaceServerURLStr);
   return true;
  }catch(WorkspaceServerUnavailableException ex){
   return false;
  }
 }
//@Doc$ return workspace server given a workspace server URL.
//@Doc$ @param workspaceServerURLStr workspace server URL.
//@Doc$ @return workspace server
//@Doc$ @exception MalformedURLException if the URL is malformed.
//@Doc$ @exception WorkspaceServerUnavailableException if the server cannot be contacted.
  public static WorkspaceServer getWorkspaceServerByURL(String workspaceServerURLStr) throws java.net.MalformedURLException,WorkspaceServerUnavailableException{
  java.io.ObjectInputStream obs = null;
  try{
   String javaSpecVersion = System.getProperty("java.specification.version");
   URL requestURL = new URL(workspaceServerURLStr+"/interface/RMI"+
			    "?javaSpecificationVersion="+URLEncoder.encode(javaSpecVersion,"ISO-8859-1"));
   obs = new java.io.ObjectInputStream(requestURL.openStream());
   MarshalledObject mobj = (MarshalledObject)obs.readObject();
   WorkspaceServer workspaceServer = (WorkspaceServer)mobj.get();
   setWorkspaceServerByID(workspaceServer);
   return workspaceServer;
  }catch(IOException ex){
   throw new WorkspaceServerUnavailableException(workspaceServerURLStr,ex);
  }catch(ClassCastException ex){
   throw new WorkspaceServerUnavailableException(workspaceServerURLStr,ex);
  }catch(ClassNotFoundException ex){
   throw new WorkspaceServerUnavailableException(workspaceServerURLStr,ex);
  }finally{
   try{ obs.close();  }catch(Exception ex){}
  }
 }
//@Doc$ registers the <code>WorkspaceServer</code> with the <code>WorkspaceServerManager</code>.
//@Doc$ @see #getWorkspaceServerByID(ServiceID)
//@Doc$ @see #getWorkspaceServerByID(Lookups,ServiceID)
  public static void setWorkspaceServerByID(WorkspaceServer workspaceServer){
  try{
   ServiceID workspaceServerID = workspaceServer.getWorkspaceServerID();
   cachedWorkspaceServers.put(workspaceServerID,workspaceServer);
  }catch(RemoteException ex){
   MessageHandler.error(ex);
  }
 }

//@Doc$ @return User name used for anonymous Client workspace operations
  public static Object getLocalUserName(){
  Object userName = System.getProperty("user.name");
  if(userName == null) userName = getUnknownLocalUserName();
  return userName;
 }
//@Doc$ @return Full Name used for anonymous Client workspace operations
  public static Object getLocalUserFullName(){
  Object userFullName = System.getProperty("user.fullname");
  if(userFullName == null) userFullName = getLocalUserNameAndHost();
  return userFullName;
 }
//@Doc$ @return Unknown User name used for anonymous Client workspace operations
  public static Object getUnknownLocalUserName(){
  return "nobody";
 }
//@Doc$ @return User name and local host name used for anonymous Client workspace operations
  public static Object getLocalUserNameAndHost(){
  String userName = System.getProperty("user.name");
  if(userName == null) userName = "nobody";
  try{
   String hostName = getLocalHostName();
   return userName+"@"+hostName;
  }catch(UnknownHostException ex){
   return userName;
  }
 }
//@Doc$ @return Host name used for display
//@Doc$ @exception UnknownHostException if the local host name
//@Doc$ could not be resolved into an address.
  public static String getLocalHostName() throws UnknownHostException{
  return SystemUtil.getLocalHostName();
 }
//@Doc$ @return Host address used for typing
//@Doc$ @exception UnknownHostException if the local host name
//@Doc$ could not be resolved into an address.
  public static String getLocalHostAddress() throws UnknownHostException{
  return SystemUtil.getLocalHostAddress();
 }

//@Doc$ calls {@link WorkspaceServer#releaseRemoteResources(Object) releaseRemoteResources}
//@Doc$ with the given processID for each cached workspace server.
//@Doc$ @param processID ID of the process that created the remote (exported) resources
  public static void releaseRemoteResources(Object processID){
  Set<WorkspaceServer> servers = new HashSet<WorkspaceServer>(cachedWorkspaceServers.values());
  for(WorkspaceServer server : servers){
   try{
    server.releaseRemoteResources(processID);
   }catch(RemoteException ex){
    MessageHandler.error(ex);
   }
  }
 }
//@Doc$ calls {@link WorkspaceServer#startClientExitStorageThread() startClientExitStorageThread()}
//@Doc$ for each cached workspace server.
  public static void storeWorkspaces(){
  Set<WorkspaceServer> servers = new HashSet<WorkspaceServer>(cachedWorkspaceServers.values());
  for(WorkspaceServer server : servers){
   try{
    server.startClientExitStorageThread();
   }catch(RemoteException ex){
    MessageHandler.error(ex);
   }
  }
 }

}
