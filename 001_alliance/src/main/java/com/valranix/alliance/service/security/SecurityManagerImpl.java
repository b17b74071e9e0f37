/*
 * Tracks login sessions, user groups and named access control lists for a workspace, and grants
 * leases that keep each session alive. A login either authenticates through a JAAS LoginContext
 * built from the workspace's etc/login.config or admits an anonymous user when no password is
 * given. It then records the principal, hands out a lease whose cookie is the session's ServiceID,
 * and starts a reaper thread that cancels leases left unrenewed. Groups are kept by name without
 * the "group:" prefix, while ACLs are keyed by full names such as "group:Staff", and owning a
 * group's ACL is what lets a session change that group. Most updates to session, group and ACL
 * state synchronize on smLock; only groups and ACLs are serialized, and the three built-in groups
 * are rebuilt rather than stored.
 */
package com.valranix.alliance.service.security;

import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.util.MessageHandler;
import com.sun.jini.landlord.Landlord.RenewResults;
import com.sun.jini.landlord.LeaseFactory;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.AclNotFoundException;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import sun.security.acl.AclEntryImpl;
import sun.security.acl.GroupImpl;
import sun.security.acl.PermissionImpl;
import sun.security.acl.PrincipalImpl;

/**
 * Implements the Service workspace SecurityManager interface.
 **/

public class SecurityManagerImpl extends WorkspaceManagerImpl implements SecurityManager, Serializable {

	static final long serialVersionUID = -372500307832L;

	/**
	 * Lease length in milliseconds; the static block below replaces it with the system property
	 * value, which also defaults to 180000.
	 */
	static long maxLeaseDuration = 180 * 1000; // use 180 sec for Alliance

	static {
		// try looking for configured maxLeaseDuration
		String dur = System.getProperty("com.valranix.alliance.maxLeaseDuration", "180000"); // 3 minutes
		
		// A value that does not parse keeps 180000; zero or a negative value sets Long.MAX_VALUE,
		// so a property of "0" makes leases unlimited.
		try {
			maxLeaseDuration = Long.parseLong(dur);
		} catch (NumberFormatException ex) {
		}
		if (maxLeaseDuration <= 0)
			maxLeaseDuration = Long.MAX_VALUE;
	}

	/**
	 * Each new Boolean is a distinct object, so configLock and smLock are separate monitors;
	 * configLock only serializes the swap of the JVM-wide JAAS Configuration in getLoginContext.
	 */
	static final Boolean configLock = new Boolean(true);
	// guards the session, group and ACL state
	static final Boolean smLock = new Boolean(true);

	//
	// These maps are transient. Session data exists only at runtime; the
	// groups and ACLs are written out by writeObject.
	//
	private transient Map<ServiceID, Principal> sessionIDToPrincipal = new HashMap<ServiceID, Principal>(); // session -> principal

	/**
	 * Created on the first successful login and reused for every later lease; being transient, it
	 * is null again after deserialization and is rebuilt by the next login.
	 */
	private transient LeaseFactory leaseFactory;
	/**
	 * Holds a LoginContext only for password logins; cancel treats a session with no entry here as
	 * anonymous.
	 */
	private transient Map<ServiceID, LoginContext> sessionIDToLoginContext = new HashMap<ServiceID, LoginContext>(); // session -> context
	/**
	 * Keyed by Object because lease cookies reach cancel and renew as plain objects; an entry here
	 * is what makes a lease active, and the reaper stops once the map is empty.
	 */
	private transient Map<Object, Long> sessionIDToExpirationTime = new HashMap<Object, Long>(); // session -> lease expiration

	/**
	 * Keys carry the full ACL name, for groups "group:" plus the group name, matching the keys
	 * built by createGroup and validateGroupOperation.
	 */
	private transient Map<String, Acl> aclMap = new HashMap<String, Acl>(); // acl name -> acl
	/**
	 * Keys are group names without the "group:" prefix; createPrincipalForName looks groups up
	 * here so an existing Group object is reused rather than duplicated.
	 */
	private transient Map<String, Group> groupMap = new HashMap<String, Group>(); // group name -> group object
	/**
	 * Holds authenticatedUsers and unauthenticatedUsers as members, plus every user who logs in or
	 * is given an authorization.
	 */
	private transient Group allUsers;
	private transient Group authenticatedUsers;
	private transient Group unauthenticatedUsers;

	// the configured login modules and config data
	private transient AllianceConfigFile config;

	/**
	 * Does not build the base groups; initialize must be called before any login or group call, or
	 * allUsers and the other base groups stay null.
	 */
	public SecurityManagerImpl(WorkspaceImpl workspace) throws RemoteException {
		super(workspace);
	}

	/**
	 * As with the single-argument constructor, the base groups are built only by a later call to
	 * initialize.
	 */
	public SecurityManagerImpl(WorkspaceImpl workspace, int port) throws RemoteException {
		super(workspace, port);
	}

	public void initialize() {
		initSecurityManagerGroups();
	}

	/**
	 * Builds the base groups itself, so no separate initialize call is needed after this
	 * constructor.
	 */
	public SecurityManagerImpl(WorkspaceImpl workspace, RMIClientSocketFactory csf, RMIServerSocketFactory ssf)
			throws RemoteException {
		super(workspace, csf, ssf);
		initSecurityManagerGroups();
	}

	protected SecurityManagerImpl(WorkspaceImpl workspace, int port, RMIClientSocketFactory csf,
			RMIServerSocketFactory ssf) throws RemoteException {
		super(workspace, port, csf, ssf);
		initSecurityManagerGroups();
	}

	//
	// Custom serialized persistence of groups and authorization entries.
	//

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		synchronized (smLock) {

			// Reads the non-transient fields first; the group map and then the ACL map follow, in
			// the order writeObject wrote them.
			in.defaultReadObject();

			// read the group membership data
			Map gMap = (Map) in.readObject();

			// Transient fields skip their initializers during deserialization, so the maps are
			// recreated here before initSecurityManagerGroups or any lookup uses them.
			groupMap = new HashMap<String, Group>(gMap.size());
			Map aMap = (Map) in.readObject();
			aclMap = new HashMap<String, Acl>(aMap.size());

			// restore simple base groups
			initSecurityManagerGroups();

			// create Group objects, with GroupImpl being the default type.

			Iterator gMapItr = gMap.entrySet().iterator();
			while (gMapItr.hasNext()) {
				Map.Entry entry = (Map.Entry) gMapItr.next();
				String groupName = (String) entry.getKey(); // stored without the group: prefix
				Set groupEntries = (Set) entry.getValue();
				// Resolves through createPrincipalForName, so a group already registered earlier
				// as a member of another group is reused and its nested membership points at this
				// same object.
				Group group = (Group) createPrincipalForName("group:" + groupName);
				if (!groupMap.containsKey(group.getName())) {
					groupMap.put(group.getName(), group);
				}
				Iterator groupItr = groupEntries.iterator();
				while (groupItr.hasNext()) {
					String name = (String) groupItr.next();
					Principal princ = createPrincipalForName(name);
					group.addMember(princ); // could be a User or a Group
					if ((princ instanceof Group) && (!groupMap.containsKey(princ.getName()))) {
						groupMap.put(princ.getName(), (Group) princ);
					}
				}
			}

			// Re-establish ACLs with a dummy owner, then delete the dummy.

			Principal dummyPrinc = new PrincipalImpl(toString());

			// If the stored data lists no "owner" for an ACL, deleting the placeholder owner
			// throws LastOwnerException, which is ignored, and the placeholder stays as that ACL's
			// only owner.
			Iterator aMapItr = aMap.entrySet().iterator();
			while (aMapItr.hasNext()) {
				Map.Entry entry = (Map.Entry) aMapItr.next();
				String aclName = (String) entry.getKey();
				Map authMap = (Map) entry.getValue();

				// Owner problems while restoring are ignored.

				try {
					AllianceAclImpl acl = setAllAuthorizations(aclName, dummyPrinc, authMap);
					acl.deleteOwner(dummyPrinc, dummyPrinc);
				} catch (LastOwnerException ex) {
				} catch (NotOwnerException ex) {
				}
			}

			// Sessions are never persisted, so every restored manager starts with no logins and
			// each client must log in again.
			sessionIDToLoginContext = new HashMap<ServiceID, LoginContext>();
			sessionIDToPrincipal = new HashMap<ServiceID, Principal>();
			sessionIDToExpirationTime = new HashMap<Object, Long>();
		} // synchronized smLock
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		// Default fields are written first; the two maps follow inside smLock, so the group and
		// ACL snapshots come from one locked pass.
		out.defaultWriteObject();

		synchronized (smLock) {

			// write out the groups:

			HashMap<String, Set<String>> gMap;
			gMap = new HashMap<String, Set<String>>(groupMap.size());

			for (Map.Entry<String, Group> entry : groupMap.entrySet() ) {
				String groupName = entry.getKey();
				Group group = entry.getValue();
				// Members are stored as names in "user:" or "group:" form, which readObject turns
				// back into principals with createPrincipalForName.
				Set<String> groupEntries = getMemberNamesOf(group);
				gMap.put(groupName, groupEntries);
			}

			// remove the base security groups created for convenience
			gMap.remove("All Users");
			// The three base groups are dropped because initSecurityManagerGroups rebuilds them on
			// every read.
			gMap.remove("Authenticated Users");
			gMap.remove("Unauthenticated Users");

			out.writeObject(gMap);

			// write out the ACLs

			HashMap<String, Map<String, String>> aMap;
			aMap = new HashMap<String, Map<String, String>>(aclMap.size());

			Iterator aclMapItr = aclMap.entrySet().iterator();
			while (aclMapItr.hasNext()) {
				Map.Entry entry = (Map.Entry) aclMapItr.next();
				String aclName = (String) entry.getKey();
				AllianceAclImpl acl = (AllianceAclImpl) entry.getValue();
				// Each ACL becomes a map from principal name to a permission string such as "owner
				// +Read -Write", the same form setAuthorization parses on restore.
				Map<String, String> aclEntries = getAuthorizationsByName(acl);
				aMap.put(aclName, aclEntries);
			}

			// remove the default security acls created for convenience
			aMap.remove("group:All Users");
			// Base ACLs are omitted for the same reason as the base groups.
			aMap.remove("group:Authenticated Users");
			aMap.remove("group:Unauthenticated Users");

			out.writeObject(aMap);
		}
	}

	//
	// SecurityManagerImpl methods
	//

	private void initSecurityManagerGroups() {
		// Replaces the three base ACLs on every call, each owned by a principal named after this
		// manager's toString(), but creates a base group only when none is registered, so groups
		// already present keep their members; All Users then gains the other two groups as
		// members.
		Acl acl;

		acl = new AllianceAclImpl(new PrincipalImpl(toString()), "Authenticated Users");
		aclMap.put("group:Authenticated Users", acl);
		if (!groupMap.containsKey("Authenticated Users")) {
			authenticatedUsers = (Group) createPrincipalForName("group:Authenticated Users");
			groupMap.put("Authenticated Users", authenticatedUsers);
		}

		acl = new AllianceAclImpl(new PrincipalImpl(toString()), "Unauthenticated Users");
		aclMap.put("group:Unauthenticated Users", acl);
		if (!groupMap.containsKey("Unauthenticated Users")) {
			unauthenticatedUsers = (Group) createPrincipalForName("group:Unauthenticated Users");
			groupMap.put("Unauthenticated Users", unauthenticatedUsers);
		}

		acl = new AllianceAclImpl(new PrincipalImpl(toString()), "All Users");
		aclMap.put("group:All Users", acl);
		if (!groupMap.containsKey("All Users")) {
			allUsers = (Group) createPrincipalForName("group:All Users");
			groupMap.put("All Users", allUsers);
		}

		allUsers.addMember(authenticatedUsers);
		allUsers.addMember(unauthenticatedUsers);
	}

	/**
	 * returns true if config file is successfully parsed
	 */

	private boolean initConfig() {
		// The parsed configuration is cached; while loading fails, config stays null and every
		// later call tries the file again.
		if (config == null) {
			WorkspaceImpl ws = getWorkspace();
			try {
				StorageManagerImpl sm = ws.getStorageManager();
				// The path is the workspace directory followed by etc/login.config; a missing or
				// unreadable file loads nothing and the method returns false.
				String loginConfigFilePath = sm.getWorkspaceDirectoryName() + File.separator + File.separator + "etc"
						+ File.separator + "login.config";
				File loginConfigFile = new File(loginConfigFilePath);
				if (loginConfigFile.exists() && loginConfigFile.canRead()) {
					try {
						// Any failure while parsing, errors included, is logged with the path
						// rather than thrown, leaving config null.
						config = new AllianceConfigFile(loginConfigFile.toURL());
					} catch (Throwable t) {
						MessageHandler.error(t, loginConfigFilePath);
					}
				}
			} catch (IOException ex) {
				MessageHandler.error(ex);
			}
		}
		if (config != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the set of login configuration names specified in the login
	 * configuration file.
	 */
	public Set<String> getDomainNames() {
		// Without a configuration the result is an empty set rather than an error.
		if (!initConfig())
			return new HashSet<String>();

		return new HashSet<String>(config.getAppConfigurationNames());
	}

	public boolean isLoggedIn(ServiceID sessionID) {
		// A session counts as logged in from a successful login until its lease is cancelled or
		// reaped.
		return sessionIDToPrincipal.containsKey(sessionID);
	}

	public LoginContext getLoginContext(String userName, String domain, char[] password) throws LoginException {

		LoginContext ctx = null;

		synchronized (configLock) { // limit to single thread processing
									// for Configuration processing
			//
			// Install our config in the JRE while the login context is created.
			//

			Configuration savedConfig = null;
			try {
				// If the current configuration cannot be read because of a SecurityException,
				// savedConfig stays null and that null is what the finally block sets back.
				savedConfig = Configuration.getConfiguration(); // restored afterwards
			} catch (SecurityException ex) {
			}
			// LoginContext reads the JVM-wide Configuration when it is constructed, so this one is
			// installed only around that construction and the previous one is put back in finally,
			// even if construction throws.
			Configuration.setConfiguration(config);
			try {
				LoginCallbackHandler cbh = new LoginCallbackHandler(userName, password);

				// The domain names an application entry in the login configuration; the callback
				// handler supplies the user name and password to its login modules.
				ctx = new LoginContext(domain, cbh);
			} finally {
				try {
					Configuration.setConfiguration(savedConfig);
				} catch (SecurityException ex) {
				}
			}
		}

		// The context is returned before any login attempt; callers run login on it themselves.
		return ctx;
	}

	public void authenticate(UserID userID, char[] password) throws LoginException {

		String userName = userID.getName();
		String domain = userID.getDomain();

		authenticate(userName, domain, password);
	}

	public void authenticate(String userName, String domain, char[] password) throws LoginException {

		if (!initConfig())
			throw new FailedLoginException("Missing login configuration file");

		// Checks credentials only: the context logs in and straight out again, and no session,
		// group membership or lease is recorded.
		LoginContext ctx = getLoginContext(userName, domain, password);
		ctx.login();
		ctx.logout();
	}

	public Lease login(ServiceID sessionID, UserID userID, char[] password) throws AlreadyLoggedInException,
			LoginException, LeaseDeniedException {

		// Checks run in order: null session, a session already logged in, then a null user, so a
		// repeated login fails before the user is examined.
		if (sessionID == null)
			throw new IllegalArgumentException("Invalid sessionID");

		if (sessionIDToPrincipal.containsKey(sessionID)) {
			throw new AlreadyLoggedInException();
		}

		if (userID == null) {
			throw new IllegalArgumentException("Invalid userID");
		}

		String userName = null;
		String domain = null;
		userName = userID.getName();
		domain = userID.getDomain();

		//
		// The workspace server's authentication mode decides which
		// kinds of login are allowed
		//

		WorkspaceImpl workspace = getWorkspace();
		WorkspaceServerImpl workspaceServer = workspace.getWorkspaceServer();

		// The server's mode picks the path: ALWAYS_AUTHENTICATE rejects an empty password,
		// NEVER_AUTHENTICATE rejects a non-empty one, and any other mode accepts both.
		int authenticationMode = workspaceServer.getAuthenticationMode();

		//
		// Handle unauthenticated user case (no password)
		//

		if ((password == null) || (password.length == 0)) {
			// A null or empty password makes the user anonymous; it joins unauthenticatedUsers and
			// no LoginContext is stored, which cancel later relies on.
			if (authenticationMode == WorkspaceServerImpl.ALWAYS_AUTHENTICATE) {
				throw new FailedLoginException("Only authenticated users allowed.");
			} else {
				synchronized (smLock) {
					unauthenticatedUsers.addMember(userID); // not
															// authenticated
				}
			}
		} else {

			if (authenticationMode == WorkspaceServerImpl.NEVER_AUTHENTICATE)
				throw new FailedLoginException("Only unauthenticated users allowed.");

			if (!initConfig())
				throw new FailedLoginException("Missing login configuration file");

			// A failed JAAS login throws here before any session state changes, so a rejected
			// password leaves nothing in the maps.
			LoginContext ctx = getLoginContext(userName, domain, password);
			ctx.login();

			// The context is kept for the life of the session so that cancel can log it out.
			synchronized (smLock) {
				sessionIDToLoginContext.put(sessionID, ctx);
				authenticatedUsers.addMember(userID);
			}
		}

		//
		// We've successfully logged in: return a lease and
		// add us to the allUser group
		//
		Lease lease;
		synchronized (smLock) {
			// Anonymous and authenticated users alike enter the session map and allUsers; from
			// here isLoggedIn is true for this session.
			sessionIDToPrincipal.put(sessionID, userID);
			allUsers.addMember(userID);

			if (leaseFactory == null) {
				// The factory is made once, with the Uuid of whichever session logs in first; each
				// lease is then identified by the Uuid of its own session ID.
				leaseFactory = new LeaseFactory(this, getUuid(sessionID));
			}
			// Adds the lease length to the current time without overflow: with 180000 the
			// expiration is now plus 180000 ms, and with Long.MAX_VALUE the minimum picks 0, so
			// the result is exactly Long.MAX_VALUE.
			long expiration = Math.min(System.currentTimeMillis(), Long.MAX_VALUE - maxLeaseDuration) + maxLeaseDuration;
			Uuid uuid = getUuid(sessionID);
			lease = leaseFactory.newLease(uuid, expiration); // could
																// throw
																// LeaseDenied..
			sessionIDToExpirationTime.put(sessionID, new Long(expiration));

			// Only one reaper runs at a time; a new one starts when none exists or the previous
			// one has exited after finding no leases.
			if (loginReaper == null || !loginReaper.isAlive()) {
				loginReaper = new LoginReaper();
				// Default thread names look like "Thread-7", so removing "Thread" gives a name
				// such as "SecurityManager Login Reaper-7".
				loginReaper.setName("SecurityManager Login Reaper" + loginReaper.getName().substring("Thread".length()));
				loginReaper.start();
			}
		}
 
		return lease;
	}

	/**
	 * Set by login and cleared by the reaper itself when it exits.
	 */
	transient Thread loginReaper = null;

	/**
	 * Wakes every half lease length, 90 seconds by default, and cancels sessions whose leases were
	 * not renewed; it ends itself when no leases remain, so an idle manager keeps no thread.
	 */
	class LoginReaper extends Thread { // leases cancelled in a batch
										// periodically
		public LoginReaper() {
			super();
		}

		public void run() {
			try {
				while (true) {
					Thread.sleep((maxLeaseDuration / 2));
					synchronized (smLock) {
						// Clearing loginReaper under smLock lets the next login see that no reaper
						// is running and start one.
						if (sessionIDToExpirationTime.size() == 0) { // none
																	// left
							loginReaper = null;
							return;
						}
					}
					reapExpiredLeases();
				}
			} catch (InterruptedException ex) {
			}
		}

		private void reapExpiredLeases() {
			Set<Object> expiredSet = null ;
			synchronized (smLock) {
				for (Map.Entry<Object, Long> entry : sessionIDToExpirationTime.entrySet()) {
					long expirationTime = (long) entry.getValue();
					// leases are only reaped one grace period after expiring
					int gracePeriodX = 1;
					// With the default 180000, a lease that expired at time T is cancelled on the
					// first pass after T + 180000, so three to four and a half minutes after T.
					long gracePeriod = gracePeriodX * maxLeaseDuration;
								
					if ((expirationTime + gracePeriod) < System.currentTimeMillis()) {
						if (expiredSet == null)
							expiredSet = new HashSet<Object>();
						// Expired keys are only gathered here and cancelled after the loop,
						// because cancel removes entries from the very map being iterated.
						expiredSet.add(entry.getKey());
					}
				}
			} // synchronized
			if (expiredSet != null) {
				MessageHandler.information( "Expiring some leases via the reaper.");
				// The failure map returned by cancelAll is not used; failed cancellations are
				// dropped.
				cancelAll(expiredSet.toArray());
			}
		}
	}

	public Uuid getUuid(ServiceID serviceID) {
		// The lease Uuid carries the same two 64-bit halves as the session ServiceID, so
		// getServiceID turns a Uuid from the landlord calls back into the session key.
		return UuidFactory.create(serviceID.getMostSignificantBits(), serviceID.getLeastSignificantBits());
	}

	private ServiceID getServiceID(Uuid uuid) {
		return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	public void logout(ServiceID sessionID) throws LoginException {
		// Logging out is cancelling the session's lease; an unknown or already reaped session
		// surfaces as a LoginException carrying the lease exception's message.
		try {                                                       
			cancel(sessionID);
		} catch (UnknownLeaseException ex) {
			throw new LoginException(ex.getMessage());
		}
	}

	//
	// Group methods
	//

	public Set<String> getGroupNames() {
		// Adds the "group:" prefix that groupMap keys lack, so key "Staff" becomes "group:Staff".
		Set<String> groupNameSet = new HashSet<String>(); Iterator i =
			groupMap.keySet().iterator(); while (i.hasNext()) { String gname = (String) i.next(); groupNameSet.add("group:" + gname); }
		return groupNameSet;
	}

	public Set<GroupID> getGroups() {
		Set<GroupID> groupSet = new HashSet<GroupID>();
		Iterator i = groupMap.keySet().iterator();
		while (i.hasNext()) {
			String gName = (String) i.next();
			// GroupID objects are built from the bare names, without the prefix.
			groupSet.add(new GroupID(gName));
		}
		return groupSet;
	}

	private Group validateGroupOperation(ServiceID sessionID, String groupName) throws NotOwnerException {
		if (groupName == null)
			throw new IllegalArgumentException("Invalid group name");
		if (groupName.startsWith("group:"))
			groupName = groupName.substring("group:".length());
		// Requires the session's principal to own the ACL "group:" plus the bare name; a group
		// with no ACL, such as one created by an anonymous user, fails with
		// IllegalArgumentException rather than NotOwnerException.
		try {
			if (!isOwner("group:" + groupName, sessionID)) {
				throw new NotOwnerException();
			}
		} catch (AclNotFoundException ex) {
			throw new IllegalArgumentException("Invalid group");
		}
		Group group;
		synchronized (smLock) {
			group = groupMap.get(groupName);
		}
		if (group == null)
			throw new IllegalArgumentException("Invalid group");
		return group;
	}

	public void createGroup(ServiceID sessionID, String groupName) {
		Principal ownerPrinc = getPrincipal(sessionID);
		// A session with no principal passes null, which still creates the group but gives it no
		// ACL.
		createGroup(ownerPrinc, groupName);

	}

	private Group createGroup(Principal ownerPrinc, String groupName) {
		Acl theACL;

		if (groupName == null)
			throw new IllegalArgumentException("Invalid group name");
		if (groupName.startsWith("group:"))
			groupName = groupName.substring("group:".length());
		// Duplicates are checked after the prefix is stripped, so "Staff" and "group:Staff" name
		// the same group.
		if (groupMap.containsKey(groupName)) {
			throw new IllegalArgumentException("Group name already exists");
		}

		//
		// If the principal is an authenticated user, establish a new
		// ACL owned by the creating user of the group
		//

		if ((ownerPrinc != null) && authenticatedUsers.isMember(ownerPrinc)) {
			// Only an authenticated creator gets an ACL that makes it the group's owner; otherwise
			// the group has no ACL and validateGroupOperation refuses every change to it.
			theACL = new AllianceAclImpl(ownerPrinc, groupName);
			synchronized (smLock) {
				aclMap.put("group:" + groupName, theACL);
			}
		}

		Group newGroup = new GroupImpl(groupName);
		groupMap.put(groupName, newGroup);

		// Marks the workspace changed so the new group is persisted.
		getWorkspace().setModified(true);

		return newGroup;
	}

	public boolean removeGroup(ServiceID sessionID, String groupName) throws NotOwnerException {

		if (groupName == null) {
			throw new IllegalArgumentException("Invalid group name");
		}

		if (groupName.startsWith("group:")) {
			groupName = groupName.substring("group:".length());
		}

		validateGroupOperation(sessionID, groupName);

		// The group's ACL goes with the group; validateGroupOperation above has already required
		// ownership.
		aclMap.remove("group:" + groupName);

		// Reports whether a group was actually in the map.
		boolean results = (groupMap.remove(groupName) != null);

		getWorkspace().setModified(true);

		return results;
	}

	public boolean removeGroup(ServiceID sessionID, GroupID groupID) throws NotOwnerException {
		if (groupID == null)
			throw new IllegalArgumentException("Invalid groupID");
		return removeGroup(sessionID, groupID.getName());
	}

	public void addMember(ServiceID sessionID, String princName, String groupName) throws NotOwnerException {

		// The name is parsed by createPrincipalForName, so "group:X" resolves to the registered
		// group X if one exists, and a malformed user name becomes null.
		Principal princ = createPrincipalForName(princName);
		addMember(sessionID, princ, groupName);
	}

	public void addMember(ServiceID sessionID, Principal princ, String groupName) throws NotOwnerException {

		Group group = validateGroupOperation(sessionID, groupName);
		// Ownership of the group's ACL is checked before the member is added.
		group.addMember(princ);
	}

	public void removeMember(ServiceID sessionID, String princName, String groupName) throws NotOwnerException {
		Principal princ = createPrincipalForName(princName);
		removeMember(sessionID, princ, groupName);
	}

	public void removeMember(ServiceID sessionID, String princName, GroupID groupID) throws NotOwnerException {
		Principal princ = createPrincipalForName(princName);
		removeMember(sessionID, princ, groupID);
	}

	public void removeMember(ServiceID sessionID, Principal princ, GroupID groupID) throws NotOwnerException {
		if (groupID == null)
			throw new IllegalArgumentException("Invalid groupID");
		removeMember(sessionID, princ, groupID.getName());
	}

	public void removeMember(ServiceID sessionID, Principal princ, String groupName) throws NotOwnerException {
		Group group = validateGroupOperation(sessionID, groupName);
		// The workspace is marked modified only when the member was really present.
		if (group.removeMember(princ)) {
			getWorkspace().setModified(true);
		}
	}

	//
	// Membership checks
	//

	public boolean isMemberOf(String princName, String groupName) {

		if (groupName == null)
			throw new IllegalArgumentException("Invalid group name");
		// A "user:" name can never be a group and is refused, as is an unknown group; a null
		// principal name, by contrast, just answers false.
		if (groupName.startsWith("user:"))
			throw new IllegalArgumentException("Invalid group name");
		if (groupName.startsWith("group:"))
			groupName = groupName.substring("group:".length());
		Group group = groupMap.get(groupName);
		if (group == null)
			throw new IllegalArgumentException("Invalid group name");

		if (princName == null)
			return false;
		Principal princ = createPrincipalForName(princName);
		boolean isMember = group.isMember(princ);

		return isMember;
	}

	public boolean isMemberOf(Principal princ, GroupID group) {

		if (princ == null)
			return false;
		// Unlike the string form, the GroupID's name is used as given, and a null principal
		// answers false before the group is even looked up.
		Group theGroup = groupMap.get(group.getName());
		if (theGroup == null)
			throw new IllegalArgumentException("Invalid group");

		boolean isMember = theGroup.isMember(princ);

		return isMember;
	}

	public Set<String> getMemberNamesOf(String groupName) {

		// No null check is made, so a null name throws NullPointerException at startsWith.
		if (groupName.startsWith("group:"))
			groupName = groupName.substring("group:".length());

		Group group = groupMap.get(groupName);

		if (group == null)
			throw new IllegalArgumentException("Invalid group name");

		return getMemberNamesOf(group);
	}

	public Set<String> getMemberNamesOf(GroupID groupID) {

		Group group = groupMap.get(groupID.getName());
		if (group == null)
			throw new IllegalArgumentException("Invalid group name");

		return getMemberNamesOf(group);
	}

	private Set<String> getMemberNamesOf(Group group) {
		Set<String> g = new HashSet<String>();

		synchronized (smLock) {
			// Members are read under smLock and each one is converted with createNameForPrincipal
			// into "group:" or "user:" form.
			Enumeration<? extends Principal> memberEnum = group.members();

			while (memberEnum.hasMoreElements()) {
				Principal princ = (Principal) memberEnum.nextElement();

				g.add(createNameForPrincipal(princ));
			}
		}

		return g;
	}

	public Set<Principal> getMembersOf(String groupName) {
		if (groupName.startsWith("group:")) {
			groupName = groupName.substring("group:".length());
		}
		Group group = groupMap.get(groupName);
		if (group == null) {
			throw new IllegalArgumentException("Invalid group name");
		}
		return getMembersOf(group);
	}

	public Set<Principal> getMembersOf(GroupID groupID) {
		Group group = groupMap.get(groupID.getName());
		if (group == null) {
			throw new IllegalArgumentException("Invalid group");
		}
		return getMembersOf(group);
	}

	private Set<Principal> getMembersOf(Group group) {
		Set<Principal> g = new HashSet<Principal>();

		synchronized (smLock) {
			Enumeration memberEnum = group.members();

			while (memberEnum.hasMoreElements()) {
				Principal princ = (Principal) memberEnum.nextElement();

				// Members are copied into new GroupID and UserID objects rather than returned
				// live; a member of any other Principal type is left out.
				if (princ instanceof Group) {
					g.add(new GroupID(((Group) princ).getName()));
				} else if (princ instanceof UserID) {
					UserID u = (UserID) princ;
					g.add(new UserID(u.getDomain(), u.getName(), u.getDisplayName()));
				}
			}
			return g;
		}
	}

	//
	// Utility methods
	//

	public String getUserName(ServiceID sessionID) {
		String userName;
		// A session with no principal yields null, since createNameForPrincipal returns null for
		// null.
		Principal princ = getPrincipal(sessionID);
		userName = createNameForPrincipal(princ);
		return userName;
	}

	public Principal getPrincipal(ServiceID sessionID) {
		// A null session ID yields null without touching the map, as does a session that is not
		// logged in.
		if (sessionID == null) {
			return null;
		}
		Principal princ;
		synchronized (smLock) {
			princ = sessionIDToPrincipal.get(sessionID);
		}
		return princ;
	}

	/**
	 * @return a Principal corresponding to name, where name can be either a
	 *         "user:" domain:name (expected) or a "group:" groupName
	 **/

	public Principal getPrincipal(String name) {

		Principal princ = createPrincipalForName(name);

		// A plain GroupImpl, such as the unregistered one createPrincipalForName makes for an
		// unknown group name, is swapped for a GroupID with the same name.
		if ((princ instanceof GroupImpl) && !(princ instanceof GroupID)) {
			princ = new GroupID(princ.getName());
		}
		return princ;
	}

	//
	// ACL methods
	//

	private AllianceAclImpl getAcl(String aclName) throws AclNotFoundException {
		AllianceAclImpl theACL;

		// A missing ACL is reported with the checked AclNotFoundException; each caller decides
		// whether that is an error or simply no protection.
		theACL = (AllianceAclImpl) aclMap.get(aclName);
		if (theACL == null) {
			throw new AclNotFoundException();
		}

		return theACL;
	}

	/*
	 * @return a Map keyed by "user:" domain:name or "group:" groupName -> set
	 * of permission, prefixed with "owner" if an owner
	 */

	public Map<String, String> getAuthorizationsByName(String aclName) throws AclNotFoundException {
		AllianceAclImpl theAcl = getAcl(aclName);
		return getAuthorizationsByName(theAcl);
	}

	/**
	 * Builds one string per principal name; an owner with a positive entry for Read and Write and
	 * a negative one for Delete gives "owner +Read +Write -Delete", in the order the entries
	 * enumerate.
	 */
	private Map<String, String> getAuthorizationsByName(AllianceAclImpl theAcl) {
		Map<String, String> authsByPrincipal = new HashMap<String, String>();
		Enumeration aclEnum = theAcl.entries();

		while (aclEnum.hasMoreElements()) {
			AclEntry entry = (AclEntry) aclEnum.nextElement();
			Principal princ = entry.getPrincipal();

			String name = createNameForPrincipal(princ);
			String auths = authsByPrincipal.get(name);

			if (auths == null) {
				// The "owner" word is added only with the first entry for a principal; later
				// entries for the same name are joined with a space.
				auths = theAcl.inOwnerGroup(princ) ? "owner " : "";
			} else {
				auths = auths + " ";
			}

			StringBuffer authBuf = new StringBuffer(auths);
			char entrySign = entry.isNegative() ? '-' : '+';

			Enumeration entryEnum = entry.permissions();
			while (entryEnum.hasMoreElements()) {
				Permission perm = (Permission) entryEnum
						.nextElement();
				// Concatenating with "" turns the sign char into a String before appending.
				authBuf.append(entrySign + "");
				authBuf.append(perm.toString());
				authBuf.append(" ");
			}
			// Trimming drops the trailing space left after the last permission.
			authsByPrincipal.put(name, authBuf.toString().trim());
		}
		return authsByPrincipal;
	}

	public Map<Principal, String> getAuthorizations(String aclName) throws AclNotFoundException {

		Map<String, String> authsByName = getAuthorizationsByName(aclName);

		// Create a principal keyed view of the info

		Map<Principal, String> auths = new HashMap<Principal, String>();

		for (Map.Entry<String, String> entry : authsByName.entrySet() ) {
			String name = entry.getKey();
			// Names are parsed back into principals, so group keys map to registered Group objects
			// where they exist and user keys to freshly parsed UserIDs.
			Principal princ = createPrincipalForName(name);
			String perms = entry.getValue();
			auths.put(princ, perms);
		}

		return auths;
	}

	protected String createNameForPrincipal(Principal princ) {
		if (princ == null) {
			return null;
		}
		String name = null;

		if (princ instanceof Group) {
			name = "group:" + princ.getName();
		} else {
			// Every non-Group principal must be a UserID, or the cast throws ClassCastException;
			// users come out as "user:" followed by the UserID's external form.
			name = "user:" + ((UserID) princ).toExternalForm();
		}
		return name;
	}

	protected Principal createPrincipalForName(String princName) {

		if (princName == null) {
			return null;
		}

		Principal princ = null;

		if (princName.startsWith("group:")) {
			String groupName = princName.substring("group:".length());
			// A registered group is returned itself, so membership changes reach the live group;
			// an unknown name gets a new GroupImpl that is not added to groupMap.
			princ = groupMap.get(groupName);
			if (princ == null) { // no pre-existing match. return
									// weaker
									// (usable) Group type
				princ = new GroupImpl(groupName);
			}
		} else if (princName.startsWith("user:")) {
			String userName = princName.substring("user:".length());
			try {
				// A malformed user name is swallowed and null is returned, so callers see null
				// rather than an exception.
				princ = new UserID(userName);
			} catch (MalformedUserIDException ex) {
			}
		} else {

			try {
				// A name with neither prefix is parsed as a user name, exactly as the text after
				// "user:" would be.
				princ = new UserID(princName); // default (best guess)
			} catch (MalformedUserIDException ex) {
			}
		}

		return princ;
	}

	public boolean isOwner(String aclName, ServiceID sessionID) throws AclNotFoundException {

		Principal princ = getPrincipal(sessionID);
		return isOwner(aclName, princ);
	}

	public boolean isOwner(String aclName, String princName) throws AclNotFoundException {
		Principal princ = createPrincipalForName(princName);
		return isOwner(aclName, princ);
	}

	public boolean isOwner(String aclName, Principal princ) throws AclNotFoundException {
		// A missing ACL throws before the principal is considered; ownership itself is decided by
		// the ACL's isOwner.
		Acl theACL = getAcl(aclName);	
		boolean isOwner = theACL.isOwner(princ);

		return isOwner;
	}

	public boolean requiresAuthorization(String aclName) {
		// An ACL name with no entry in aclMap means the resource is not protected by this manager.
		return aclMap.containsKey(aclName);
	}

	public boolean checkPermission(String aclName, ServiceID sessionID, String permission)
			throws AclNotFoundException {
		Principal princ = getPrincipal(sessionID);
		if (princ == null) {
			// Only logs; the null principal then makes the check return false once the ACL is
			// found.
			MessageHandler.information("Non-empty sessionID is not valid.  Expect all permissions to fail.");
		}
		return checkPermission(aclName, princ, permission);
	}

	public boolean checkPermission(String aclName, String princName, String permission) throws AclNotFoundException {
		Principal princ = createPrincipalForName(princName);
		return checkPermission(aclName, princ, permission);
	}

	public boolean checkPermission(String aclName, Principal princ, String permission) throws AclNotFoundException {
		// getAcl runs first, so a missing ACL throws AclNotFoundException even for a null
		// principal or an empty permission, which otherwise just answer false.
		Acl theACL = getAcl(aclName);
		if (princ == null) {
			return false;
		}
		if ((permission == null) || (permission.length() == 0)) {
			return false;
		}
		// The permission name is wrapped in PermissionImpl and the Acl decides, applying its own
		// rules for individual and group entries.
		boolean hasPermission = theACL.checkPermission(princ, new PermissionImpl(permission));

		return hasPermission;
	}

	public String getEffectiveAuthorization(String aclName, String princName) throws AclNotFoundException {
		Principal princ = createPrincipalForName(princName);
		return getEffectiveAuthorization(aclName, princ);
	}

	public String getEffectiveAuthorization(String aclName, ServiceID sessionID) throws AclNotFoundException {
		Principal princ = getPrincipal(sessionID);
		return getEffectiveAuthorization(aclName, princ);
	}

	public String getEffectiveAuthorization(String aclName, Principal principal) throws AclNotFoundException {

		if (principal == null)
			return "";

		AllianceAclImpl theACL = getAcl(aclName);

		// Uses isOwner, whereas getAuthorization uses inOwnerGroup, so the "owner" word follows
		// the ACL's own ownership test.
		boolean isOwner = theACL.isOwner(principal);
		StringBuffer permBuf = new StringBuffer(isOwner ? "owner " : "");

		Principal p = principal;

		if (principal instanceof Group) {
			// To read the permissions that reach a group's members, a temporary member named after
			// this manager's toString() is added, its permissions are read, and it is removed
			// again afterwards.
			p = new PrincipalImpl(toString()); // a temporary member used to
												// look up the group's
												// permissions
			((Group) principal).addMember(p);
		}

		// Only "+" terms appear because getPermissions returns the allowed set after negative
		// entries are applied.
		Enumeration perms = theACL.getPermissions(p);
		while (perms.hasMoreElements()) {
			Permission perm = (Permission) perms.nextElement();
			String permName = perm.toString();
			permBuf.append("+");
			permBuf.append(permName);
			permBuf.append(" ");
		}

		// The temporary member is removed only when one was actually added.
		if (p != principal) {
			((Group) principal).removeMember(p);
		}

		return permBuf.toString().trim();
	}

	public String getAuthorization(String aclName, String princName) throws AclNotFoundException {
		Principal princ = createPrincipalForName(princName);
		return getAuthorization(aclName, princ);
	}

	public String getAuthorization(String aclName, ServiceID sessionID) throws AclNotFoundException {
		Principal princ = getPrincipal(sessionID);
		return getAuthorization(aclName, princ);
	}

	/**
	 * Returns the permissions recorded directly for the principal, prefixed
	 * with "owner" if it is in the owner group.
	 **/

	public String getAuthorization(String aclName, Principal principal) throws AclNotFoundException {

		if (principal == null)
			return "";

		AllianceAclImpl theACL = getAcl(aclName);

		// inOwnerGroup looks only at the owner list, and only entries whose principal equals this
		// one are listed, so permissions reaching it through groups are left out.
		boolean isOwner = theACL.inOwnerGroup(principal);
		StringBuffer permBuf = new StringBuffer(isOwner ? "owner " : "");

		// collect the acl entries recorded for this principal

		Enumeration aclEntries = theACL.entries();
		while (aclEntries.hasMoreElements()) {
			AclEntry entry = (AclEntry) aclEntries.nextElement();
			if (principal.equals(entry.getPrincipal())) {
				char entrySign = entry.isNegative() ? '-' : '+';

				Enumeration entryEnum = entry.permissions();
				while (entryEnum.hasMoreElements()) {
					Permission perm = (Permission) entryEnum.nextElement();
					permBuf.append(entrySign + "");
					permBuf.append(perm.toString());
					permBuf.append(" ");
				}
			}
		}
		return permBuf.toString().trim();
	}

	public void setAuthorization(String aclName, ServiceID sessionID, String perms) throws AclNotFoundException,
			NotOwnerException, LastOwnerException {
		// The caller sets its own authorization, so it must already be an owner of the ACL.
		Principal princ = getPrincipal(sessionID);
		setAuthorization(aclName, sessionID, princ, perms);
	}

	public void setAuthorization(String aclName, ServiceID sessionID, String princName, String perms)
			throws AclNotFoundException, NotOwnerException, LastOwnerException {
		Principal princ = createPrincipalForName(princName);
		setAuthorization(aclName, sessionID, princ, perms);
	}

	public void setAuthorization(String aclName, ServiceID sessionID, Principal princ, String perms)
			throws AclNotFoundException, NotOwnerException, LastOwnerException {

		// Only a logged-in owner of an existing ACL may change an entry; an unknown ACL throws
		// AclNotFoundException.
		Principal ownerPrinc = getPrincipal(sessionID);

		if (ownerPrinc == null) {
			throw new NotOwnerException();
		}

		Acl theACL = getAcl(aclName);

		if (!theACL.isOwner(ownerPrinc)) {
			throw new NotOwnerException();
		}

		// Delete any existing entries for this principal.

		Enumeration aclEnum = theACL.entries();
		// All current entries for the principal are removed first, so the new permission string
		// replaces, rather than adds to, what was there.
		while (aclEnum.hasMoreElements()) {
			AclEntry aclEntry = (AclEntry) aclEnum.nextElement();
			if (princ.equals(aclEntry.getPrincipal())) {
				theACL.removeEntry(ownerPrinc, aclEntry);
			}
		}

		setAuthorization(theACL, ownerPrinc, princ, perms);
	}

	private void setAuthorization(Acl theACL, Principal ownerPrinc, Principal princ, String perms)
			throws NotOwnerException, LastOwnerException {

		boolean isOwner = false;

		// A group principal is replaced by the registered group, and an unknown one is created on
		// the spot with the caller as owner of its ACL; a user is added to allUsers instead.
		if (princ instanceof Group) { // could be a valid group with no
										// members yet
			Group g = groupMap.get(princ.getName());
			if (g == null) {
				g = createGroup(ownerPrinc, princ.getName());
			}
			princ = g;
		} else if (princ instanceof UserID) {
			allUsers.addMember(princ);
		}

		if (perms != null) {

			// Tokens are split on whitespace: "+Name" grants, "-Name" denies, "owner" marks
			// ownership and anything else is ignored, so "owner +Read -Write" gives a positive
			// entry for Read, a negative one for Write, and ownership.
			StringTokenizer st = new StringTokenizer(perms);

			AclEntry aclPositiveEntry = new AclEntryImpl(princ);
			AclEntry aclNegativeEntry = new AclEntryImpl(princ);
			aclNegativeEntry.setNegativePermissions();

			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				if (tok.startsWith("+") || tok.startsWith("-")) {
					Permission perm = new PermissionImpl(tok.substring(1));
					if (tok.startsWith("-")) {
						aclNegativeEntry.addPermission(perm);
					} else {
						aclPositiveEntry.addPermission(perm);
					}
				} else if ("owner".equals(tok)) {
					isOwner = true;
				}
			}

			// When both lists are empty an empty positive entry is still added, so the principal
			// keeps a listing in the ACL; a null perms string adds no entry at all.
			if (aclPositiveEntry.permissions().hasMoreElements()) {
				theACL.addEntry(ownerPrinc, aclPositiveEntry);
				if (aclNegativeEntry.permissions().hasMoreElements()) {
					theACL.addEntry(ownerPrinc, aclNegativeEntry);
				}
			}
			else if (aclNegativeEntry.permissions().hasMoreElements()) {
				theACL.addEntry(ownerPrinc, aclNegativeEntry);
				if (aclPositiveEntry.permissions().hasMoreElements()) {
					theACL.addEntry(ownerPrinc, aclPositiveEntry);
				}
			} else {
				theACL.addEntry(ownerPrinc, aclPositiveEntry);
			}
		}

		// An "owner" token adds the principal as owner; without it, a principal the ACL treats as
		// owner is first added to the owner list and then deleted from it.
		if (isOwner) {
			theACL.addOwner(ownerPrinc, princ);
		} else {
			if (theACL.isOwner(princ)) {
				theACL.addOwner(ownerPrinc, princ);
				try {
					// If that would remove the last owner, the LastOwnerException is passed on,
					// and for a null perms string the principal first gets back an empty entry,
					// since the caller removed its old entries.
					theACL.deleteOwner(ownerPrinc, princ);
				} catch (LastOwnerException ex) {
					//
					// The last owner stays; without perms, give it
					// back an empty entry
					//
					if (perms == null) {
						if (princ instanceof Group) {
							princ = groupMap.get(princ.getName());
						}

						if (princ != null) {
							theACL.addEntry(ownerPrinc, new AclEntryImpl(princ));
						} else {
							MessageHandler.error("Cannot find owner in group table.");
						}
					}
					throw ex;
				}
			}
		}

		// Marks the workspace changed so the new entries are persisted.
		getWorkspace().setModified(true);
	}

	public void resetAllAuthorizations(String aclName, ServiceID sessionID) throws AclNotFoundException,
			NotOwnerException {

		Map<Principal, String> ownerMap = new HashMap<Principal, String>(1);
		Principal princ = getPrincipal(sessionID);
		// An existing ACL requires the caller to own it; a name with no ACL can be reset by any
		// session.
		if (requiresAuthorization(aclName) && !isOwner(aclName, princ)) {
			throw new NotOwnerException();
		}
		// Only an authenticated caller resets: the ACL is rebuilt with that caller as sole owner
		// holding +Read and +Write, and an anonymous caller leaves everything unchanged.
		if (authenticatedUsers.isMember(princ)) {
			ownerMap.put(princ, "owner +Read +Write");
			try {
				setAllAuthorizations(aclName, sessionID, ownerMap);
			} catch (LastOwnerException ex) { // not reached when single
												// entry/owner is specified
				MessageHandler.error(ex);
				// The exception is logged and reported to the caller as NotOwnerException.
				throw new NotOwnerException();
			}
		}
	}

	public void removeAllAuthorizations(String aclName, ServiceID sessionID) throws NotOwnerException {
		try {
			// A null map makes setAllAuthorizations delete the ACL after its ownership check,
			// leaving the name unprotected.
			setAllAuthorizations(aclName, sessionID, null);
		} catch (LastOwnerException ex) { // not thrown when authMap is null
		}
	}

	// when an ACL already exists, the caller must be an owner of it

	public void setAllAuthorizations(String aclName, ServiceID sessionID, Map<Principal, String> authMap)
			throws NotOwnerException, LastOwnerException {

		if (aclName == null)
			throw new IllegalArgumentException("Invalid aclName");

		Principal ownerPrinc = getPrincipal(sessionID);

		if (ownerPrinc == null) {
			throw new NotOwnerException();
		}

		// A new ACL name may be claimed by any logged-in session; an existing one only by its
		// owner.
		Acl theAcl = aclMap.get(aclName);

		if ((theAcl != null) && !theAcl.isOwner(ownerPrinc))
		{
			throw new NotOwnerException();
		}

		//
		// Request to remove the access control list entirely.
		//

		if (authMap == null) {
			// With the ACL gone, requiresAuthorization returns false for this name.
			aclMap.remove(aclName);
			return;
		}

		setAllAuthorizations(aclName, ownerPrinc, authMap); // will throw a
															// last or not
															// owner exception
	}

	private AllianceAclImpl setAllAuthorizations(String aclName, Principal ownerPrinc, Map<Principal, String> authMap)
			throws LastOwnerException, NotOwnerException {

		// A fresh ACL owned by ownerPrinc replaces any old one in aclMap at once, before its
		// entries are added.
		AllianceAclImpl theAcl = new AllianceAclImpl(ownerPrinc, aclName);
		aclMap.put(aclName, theAcl);

		Iterator i = authMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			Object key = entry.getKey();

			Principal princ;

			// Keys may be principals or their names; a group not yet registered is registered, so
			// setAuthorization then finds and reuses that same group object.
			if (key instanceof Principal) {
				princ = (Principal) key;			
				if ((princ instanceof Group) && (groupMap.containsKey(princ.getName()) == false)) {
					princ = createPrincipalForName("group:" + princ.getName());
					groupMap.put(princ.getName(), (Group)princ);
				}
			} else { // name form (creates groups as well)
				princ = createPrincipalForName(key.toString()); // create
																// the	normal	(parsed)	form	of the	entry
				if ((princ instanceof Group) && (groupMap.containsKey(princ.getName()) == false)) {
					groupMap.put(princ.getName(), (Group)princ);
				}
			}

			String perms = (String) entry.getValue();
			// Each principal's string goes through the same parser as a single setAuthorization
			// call, with ownerPrinc acting as the ACL's owner.
			setAuthorization(theAcl, ownerPrinc, princ, perms);
		}

		return theAcl;
	}

	//
	// Lease related methods.
	//
	// The cookie will be the ServiceID session identifier.
	//

	public void cancel(Object cookie) throws UnknownLeaseException {
		synchronized (smLock) {
			// Removing the expiration entry both ends the lease and tests that it was active; a
			// cookie with no entry throws UnknownLeaseException.
			if (sessionIDToExpirationTime.remove(cookie) != null) { // returns
																	// null	if	not	an
																	// active	lease
				Principal princ = sessionIDToPrincipal.remove(cookie);
				if (princ == null) {
					MessageHandler.error("Missing sessionIDToPrincipal entry for sessionID=" + cookie);
				} else {
					MessageHandler.debug(10, "Cancelling lease for user: " + princ);
				}
				LoginContext context = sessionIDToLoginContext.remove(cookie);

				// If the user has no other session left, drop them from
				// the authenticated or unauthenticated group.

				boolean removePrinc = (princ != null) && (!sessionIDToPrincipal.values().contains(princ));

				// A user with another live session stays in its group, since values().contains
				// compares principals with equals; allUsers membership is kept in every case.
				if (context == null) { // anonymous user
					if (removePrinc) {
						unauthenticatedUsers.removeMember(princ);
					}
				} else { // have a context
					if (removePrinc) {
						authenticatedUsers.removeMember(princ);
					}
					try {
						// Logout failures are logged and not thrown, so the session is removed
						// regardless.
						context.logout();
					} catch (LoginException ex) {
						MessageHandler.debug("Exception logging out from login context: " + ex.getMessage());
					}
				}
			} else {
				throw new UnknownLeaseException();
			}
		}
	}

	/**
	 * Cleans up as many leases as possible.
	 * 
	 * @return Map of lease cookie (sessionID) to Exception, or null if all
	 *         were cancelled
	 */

	public Map<Object, Exception> cancelAll(Object[] cookies) {
		Map<Object, Exception> errorMap = null;
		// Every cookie is tried even after a failure; the error map is created on the first
		// failure, so null means all were cancelled.
		for (int k = 0; k < cookies.length; k++) {
			try {
				cancel(cookies[k]);
			} catch (Exception ex) {
				if (errorMap == null) {
					errorMap = new HashMap<Object, Exception>();
				}
				errorMap.put(cookies[k], ex);
			}
		}
		return errorMap;
	}

	public Map cancelAll(Uuid[] uuids) {
		Map<Object, Exception> errorMap = null;
		for (int k = 0; k < uuids.length; k++) {
			try {
				// Uuids are turned back into session IDs, but errors are keyed by the Uuid that
				// was passed in.
				cancel(getServiceID(uuids[k]));
			} catch (Exception ex) {
				if (errorMap == null) {
					errorMap = new HashMap<Object, Exception>();
				}
				errorMap.put(uuids[k], ex);
			}
		}
		return errorMap;
	}

	public RenewResults renewAll(Uuid[] uuids, long[] longs) {
		Object[] ids = new Object[uuids.length];
		// Converts each Uuid to its session ID and reuses the cookie-based renewAll, which checks
		// that the array lengths match.
		for (int k = 0; k < uuids.length; k++) {
			ids[k] = getServiceID(uuids[k]);
		}
		return renewAll(ids, longs);
	}

	public void cancel(Uuid uuid) throws UnknownLeaseException {
		cancel(getServiceID(uuid));
	}

	public long renew(Uuid uuid, long mylong) throws UnknownLeaseException {
		return renew(getServiceID(uuid), mylong);
	}

	/**
	 * @return amount of time granted (from now)
	 */
	public long renew(Object cookie, long duration) throws UnknownLeaseException {

		long grantedDuration;

		synchronized (smLock) {
			if (sessionIDToExpirationTime.get(cookie) == null) {
				throw new UnknownLeaseException();
			} else {
				// A negative request gets the maximum and others are capped; with defaults 60000
				// gives 60000, 600000 gives 180000 and -1 gives 180000, and the new expiration
				// uses the same overflow-free sum as login.
				grantedDuration = (duration < 0) ? maxLeaseDuration : Math.min(duration, maxLeaseDuration);

				long newTime = Math.min(System.currentTimeMillis(), Long.MAX_VALUE - grantedDuration) + grantedDuration;
				sessionIDToExpirationTime.put(cookie, newTime);

				Principal princ = sessionIDToPrincipal.get(cookie);
				MessageHandler.debug(10, "Renewing lease for user: " + princ );
			}
		}

		return grantedDuration;
	}

	public RenewResults renewAll(Object[] cookies, long[] durations) {

		// Null arrays or differing lengths are refused before any lease is touched.
		if ((cookies == null) || (durations == null) || (cookies.length != durations.length)) {
			throw new IllegalArgumentException();
		}

		long[] granted = new long[cookies.length];
		Exception[] denied = new Exception[cookies.length];

		for (int i = 0; i < cookies.length; i++) {
			try {
				granted[i] = renew(cookies[i], durations[i]);
				denied[i] = null;
			} catch (Exception e) {
				// A failed renewal is marked with -1 in granted and its exception in denied, while
				// the remaining leases are still renewed.
				granted[i] = -1L;
				denied[i] = e;
			}
		}

		return new RenewResults(granted, denied);
	}
}
