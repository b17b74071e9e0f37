package com.valranix.alliance.service.security;

import com.valranix.alliance.service.workspace.WorkspaceManager;
import com.sun.jini.landlord.Landlord;

import java.rmi.RemoteException;
import java.security.Principal;
import java.security.acl.AclNotFoundException;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lookup.ServiceID;

/**
 * The SecurityManager interface.
 */
public interface SecurityManager extends WorkspaceManager, Landlord
{
    /**
     * "All Users"
     */
    public static final String ALL_USERS = "All Users";
    /**
     * "Authenticated Users"
     */
    public static final String AUTHENTICATED_USERS = "Authenticated Users";
    /**
     * "Unauthenticated Users"
     */
    public static final String UNAUTHENTICATED_USERS = "Unauthenticated Users";
    /**
     * "other"
     */
    public static final String DEFAULT_CONFIG_LABEL = "other";
    /**
     * "documentkey"
     */
    public static final String DOCUMENT_KEY = "documentkey";
    /**
     * "opendocumentkey"
     */
    public static final String OPEN_DOCUMENT_KEY = "opendocumentkey";
    /**
     * "login.config"
     */
    public static final String LOGIN_CONFIG_FILE = "login.config";

    /**
     * Returns a Set of known domain names.
     */
    public Set<String> getDomainNames() throws RemoteException;

    /**
     * Returns true if the specified Service is authenticated.
     */
    public boolean isLoggedIn(ServiceID serviceID) throws RemoteException;

    /**
     * Logs in.
     */
    public Lease login(ServiceID serviceID, UserID userID, char[] password)
    throws RemoteException, AlreadyLoggedInException, LoginException, LeaseDeniedException;

    /**
     * Logs out.
     */
    public void logout(ServiceID serviceID)
    throws RemoteException, LoginException;

    /**
     * Returns the user name of the specified service.
     */
    public String getUserName(ServiceID serviceID)
    throws RemoteException;

    /**
     * Retrieves the user Principal for the given ServiceID.
     */
    public Principal getPrincipal(ServiceID serviceID)
    throws RemoteException;

    /**
     * Retrieves the user Principal for the given user name.
     */
    public Principal getPrincipal(String userName)
    throws RemoteException;

    /**
     * Returns a Set of known group names.
     */
    public Set<String> getGroupNames() throws RemoteException;

    /**
     * Returns a Set of all known GroupIDs.
     */
    public Set<GroupID> getGroups() throws RemoteException;

    /**
     * Creates a new group.
     */
    public void createGroup(ServiceID serviceID, String groupName)
    throws RemoteException;

    /**
     * Deletes the specified group. Returns true if the group existed.
     */
    public boolean removeGroup(ServiceID serviceID, String groupName)
    throws RemoteException, NotOwnerException;

    /**
     * Deletes the specified group. Returns true if the group existed.
     */
    public boolean removeGroup(ServiceID serviceID, GroupID groupID)
    throws RemoteException, NotOwnerException;

    /**
     * Adds the specified member name to the specified group.
     */
    public void addMember(ServiceID serviceID, String name, String groupName)
    throws RemoteException, NotOwnerException;

    /**
     * Adds the specified member principal to the specified group.
     */
    public void addMember(ServiceID serviceID, Principal member, String groupName)
    throws RemoteException, NotOwnerException;

    /**
     * Removes the specified member name from the specified group.
     */
    public void removeMember(ServiceID serviceID, String name, String groupName)
    throws RemoteException, NotOwnerException;

    /**
     * Removes the specified member name from the specified group.
     */
    public void removeMember(ServiceID serviceID, String name, GroupID groupID)
    throws RemoteException, NotOwnerException;

    /**
     * Removes the specified member principal from the specified group.
     */
    public void removeMember(ServiceID serviceID, Principal member, String groupName)
    throws RemoteException, NotOwnerException;

    /**
     * Removes the specified member principal from the specified group.
     */
    public void removeMember(ServiceID serviceID, Principal member, GroupID groupID)
    throws RemoteException, NotOwnerException;

    /**
     * Returns true if the given member is a member of the given group.
     */
    public boolean isMemberOf(String name, String groupName)
    throws RemoteException;

    /**
     * Returns true if the given member is a member of the given group.
     */
    public boolean isMemberOf(Principal member, GroupID groupID)
    throws RemoteException;

    /**
     * Returns a Set of member names belonging to the specified group.
     */
    public Set<String> getMemberNamesOf(String groupName)
    throws RemoteException;

    /**
     * Returns a Set of member names belonging to the specified group.
     */
    public Set<String> getMemberNamesOf(GroupID groupID)
    throws RemoteException;

    /**
     * Returns a Set of member Principals belonging to the specified group.
     */
    public Set<Principal> getMembersOf(String groupName)
    throws RemoteException;

    /**
     * Returns a Set of member Principals belonging to the specified group.
     */
    public Set<Principal> getMembersOf(GroupID groupID)
    throws RemoteException;

    /**
     * Returns a Map of set Authorizations, using principal name as a key.
     */
    public Map<String,String> getAuthorizationsByName(String aclName)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns a Map of set Authorizations, using the principal as a key.
     */
    public Map<Principal,String> getAuthorizations(String aclName)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns true if the specified service ID is an owner of the given ACL.
     */
    public boolean isOwner(String aclName, ServiceID serviceID)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns true if the specified user name is an owner of the given ACL.
     */
    public boolean isOwner(String aclName, String name)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns true if the specified user principal is an owner of the given ACL.
     */
    public boolean isOwner(String aclName, Principal user)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns true if the given ACL has modifications that require authorization first.
     */
    public boolean requiresAuthorization(String aclName)
    throws RemoteException;

    /**
     * Returns true if the specified serviceID has the given permission.
     */
    public boolean checkPermission(String aclName, ServiceID serviceID, String permission)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns true if the specified user name has the given permission.
     */
    public boolean checkPermission(String aclName, String name, String permission)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns true if the specified user Principal has the given permission.
     */
    public boolean checkPermission(String aclName, Principal user, String permission)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns the allowed permissions for the specified user name.
     */
    public String getEffectiveAuthorization(String aclName, String name)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns the allowed permissions for the specified service ID.
     */
    public String getEffectiveAuthorization(String aclName, ServiceID serviceID)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns the allowed permissions for the specified user principal.
     */
    public String getEffectiveAuthorization(String aclName, Principal user)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns the authorization string for the specified service ID, same as getEffectiveAuthorization,
     * but always based on User IDspace.
     */
    public String getAuthorization(String aclName, ServiceID serviceID)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns the authorization string for the specified principal, same as getEffectiveAuthorization,
     * but always based on User IDspace.
     */
    public String getAuthorization(String aclName, String name)
    throws RemoteException, AclNotFoundException;

    /**
     * Returns the authorization string for the specified principal, same as getEffectiveAuthorization,
     * but always based on User IDspace.
     */
    public String getAuthorization(String aclName, Principal user)
    throws RemoteException, AclNotFoundException;

    /**
     * Sets the permissions for the specified service ID.
     */
    public void setAuthorization(String aclName, ServiceID serviceID, String permissions)
    throws RemoteException, AclNotFoundException, NotOwnerException, LastOwnerException;

    /**
     * Sets the permissions for the specified service ID.
     */
    public void setAuthorization(String aclName, ServiceID serviceID, String name, String permissions)
    throws RemoteException, AclNotFoundException, NotOwnerException, LastOwnerException;

    /**
     * Sets the permissions for the specified user principal.
     */
    public void setAuthorization(String aclName, ServiceID serviceID, Principal user, String permissions)
    throws RemoteException, AclNotFoundException, NotOwnerException, LastOwnerException;

    /**
     * Resets the authorizations back to the ones used to create the ACL.
     */
    public void resetAllAuthorizations(String aclName, ServiceID serviceID)
    throws RemoteException, AclNotFoundException, NotOwnerException;

    /**
     * Removes all authorizations to the specified ACL.
     */
    public void removeAllAuthorizations(String aclName, ServiceID serviceID)
    throws RemoteException, AclNotFoundException, NotOwnerException;

    /**
     * Sets the authorizations to the given Map.
     */
    public void setAllAuthorizations(String aclName, ServiceID serviceID, Map<Principal,String> permissionsMap)
    throws RemoteException, NotOwnerException, LastOwnerException;
}
