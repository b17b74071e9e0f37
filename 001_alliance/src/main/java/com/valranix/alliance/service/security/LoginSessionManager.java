package com.valranix.alliance.service.security;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

/**
 * Manages login sessions on a workspace basis.
 *
 */
public class LoginSessionManager {

  protected final NameCallback nameCallback =
    new NameCallback("User name:", WorkspaceServerManager.getLocalUserName().toString());
  protected final PasswordCallback passwordCallback =
    new PasswordCallback("Password:", true);
  /**
   * Slot 0 holds the per-prompt message and is set on each pass of login; slots 1 and 2 are fixed
   * in the constructors. The array and callbacks are shared by every login call on this manager.
   */
  protected final Callback[] callbacks = new Callback[3];
  protected CallbackHandler callbackHandler;

  /**
   * Static, so one renewal manager serves every session in the JVM.
   */
  protected final static LeaseRenewalManager loginLeaseManager =
    new LeaseRenewalManager();
  protected final LeaseListener loginLeaseListener = new LeaseListener() {
      public void notify(LeaseRenewalEvent lre) {
        // Called when the lease can no longer be renewed. The old mapping is dropped first, and a
        // successful re-login caches the new lease.
        Lease loginLease = lre.getLease();
        // Find the workspace ID corresponding to the expired lease.
        ServiceID workspaceID = leaseToWorkspaceID.remove(loginLease);

        try {
          Workspace workspace = WorkspaceServerManager.getWorkspaceByID(workspaceID);

          try {
            //-- Login to the workspace again. 
            login(workspace);  // This will establish a new login lease.
            MessageHandler.debug(101, "Logged in after lease expiration.");
          } catch (Exception ex) {
            // Looking up names for the message can itself fail remotely. In that case the fallback
            // message reports only the ID.
            try {
              String workspaceName = workspace.getWorkspaceName();
              String workspaceServerName = workspace.getWorkspaceServer().getWorkspaceServerName();
              MessageHandler.debug(101, ex,
                "Error logging in to workspace after lease expired: " +
                workspaceName + " on " + workspaceServerName);
            } catch (Exception ex2) {
              MessageHandler.debug(101, ex,
                "Error logging in to workspace after lease expired: " +
                workspaceID);
            }
          }
        } catch (WorkspaceUnavailableException ex) {
          MessageHandler.debug(101, ex,
            "Error logging in to workspace after lease expired: " + workspaceID);
        }
      }
    };

  /**
   * One session ID per manager. It is used for login, isLoggedIn and logout on every workspace.
   */
  protected final ServiceID loginSessionID;

  /**
   * These maps are written both by callers and by the lease listener.
   */
  Map<Lease, ServiceID> leaseToWorkspaceID = Collections.synchronizedMap(new HashMap<> ());   // Lease to Service ID.
  Map<ServiceID, UserID> workspaceIDToUserID = Collections.synchronizedMap(new HashMap<> ());    // Workspace ID to user ID.
  /**
   * Passwords are cached as given, so leases can be re-established after expiry without prompting.
   */
  Map<ServiceID, char[]> workspaceIDToPassword = Collections.synchronizedMap(new HashMap<> ());  // Workspace ID to password.

  /**
   * Creates a new LoginSessionManager.  Proxies wishing to manage a login
   * session on behalf of a user must use this in conjunction with
   * having a callback handler to use during the login.
   */
  public LoginSessionManager() {
    callbacks[1] = nameCallback;
    callbacks[2] = passwordCallback;
    loginSessionID = WorkspaceServerManager.newServiceID();
  }

  /**
   * Creates a new LoginSessionManager.
   * @param callbackHandler Use this callback handler during login.
   */
  public LoginSessionManager(CallbackHandler callbackHandler) {
    callbacks[1] = nameCallback;
    callbacks[2] = passwordCallback;
    setCallbackHandler(callbackHandler);
    loginSessionID = WorkspaceServerManager.newServiceID();
  }

  public void setCallbackHandler(CallbackHandler callbackHandler) {
    this.callbackHandler = callbackHandler;
  }

  public CallbackHandler getCallbackHandler() {
    return callbackHandler;
  }

  public ServiceID getLoginSessionID() {
    return loginSessionID;
  }

  /**
   * Returns null for a workspace with no successful login through this manager.
   */
  public Principal getPrincipalForWorkspaceID(ServiceID workspaceID) {
    Principal result = workspaceIDToUserID.get(workspaceID);
    return (result);
  }

  /**
   * Attempt to login using the passed workspace.
   */
  protected Exception doLogin(ServiceID workspaceID, SecurityManager xm, UserID userID, char[] password) {
    // Returns the failure instead of throwing, so callers can move on to other credentials.
    // Nothing is cached on failure.
    Exception result;

    try {
      // On success the lease is renewed indefinitely. loginLeaseListener handles any renewal
      // failure.
      Lease login = xm.login(loginSessionID, userID, password);
      // Renew the login for this workspace until further notice.
      loginLeaseManager.renewUntil(login, Long.MAX_VALUE, loginLeaseListener);
      // Cache the login and its workspace ID.
      leaseToWorkspaceID.put(login, workspaceID);
      workspaceIDToUserID.put(workspaceID, userID);
      workspaceIDToPassword.put(workspaceID, password);
      result = null;
    } catch (Exception ex) {
      result = ex;
    }

    return result;
  }

  /**
   * Login using the passed user ID and password.
   */
  public void login(Workspace workspace, UserID userID, char[] password)
    throws RemoteException, LoginException
  {
    SecurityManager xm = workspace.getSecurityManager();

    // Only this overload checks for an existing login; the callback path relies on
    // AlreadyLoggedInException instead.
    if (xm.isLoggedIn(loginSessionID)) {
      return; // Already logged in to this workspace.
    }
    ServiceID workspaceID = workspace.getWorkspaceID();
    
    Exception e = doLogin(workspaceID, xm, userID, password);

    if (e != null) {
      if (e instanceof LoginException) {
        throw (LoginException) e;
      } else {
        // Non-login failures keep only their message, not the cause.
        throw new FailedLoginException("Failed to login in: " + e.getMessage());
      }
    }
  }

  /**
   * Login to a workspace using the registered callback handler.
   */
  public void login(Workspace workspace)
    throws RemoteException, LoginException, IllegalStateException
  {
    login(workspace, callbackHandler);
  }

  /**
   * Login to a workspace using a callback handler.
   */
  public void login(Workspace workspace, CallbackHandler callbackHandler)
    throws RemoteException, LoginException, IllegalStateException
  {
    SecurityManager xm = workspace.getSecurityManager();
    ServiceID workspaceID = workspace.getWorkspaceID();
    UserID userID;
    char[] password;

    //-- Try the credentials used on the target workspace.
    userID = workspaceIDToUserID.get(workspaceID);

    // Order is: this workspace's cached credentials, then any other cached ones, then prompting.
    if (userID != null) {
      password = workspaceIDToPassword.get(workspaceID);

      if (doLogin(workspaceID, xm, userID, password) == null) {
        return;
      }
    }

    //-- Try logging in using any other cached credentials.
    synchronized (workspaceIDToUserID) {
      for (Iterator i = workspaceIDToUserID.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry entry = (Map.Entry) i.next();
        if (workspaceID != entry.getKey()) {
          userID = (UserID) entry.getValue();
          password = workspaceIDToPassword.get(entry.getKey());

          // On success doLogin adds to the map being iterated. The immediate return keeps the
          // iterator from being used again.
          if (doLogin(workspaceID, xm, userID, password) == null) {
            return;
          }
        }
      }
    }

    //-- Interact with the user to establish credentials
    WorkspaceServer ws = workspace.getWorkspaceServer();
    int authenticationMode = ws.getAuthenticationMode();
    boolean retryable = false;

    // Mode 0 is anonymous authentication; mode 1 requires a login.
    if (authenticationMode != WorkspaceServer.NEVER_AUTHENTICATE) {
      if (callbackHandler == null) {
        throw new IllegalStateException("No callback handler registered.");
      }

      // Only a RetryableCallbackHandler is prompted again after a failed login.
      retryable = (callbackHandler instanceof RetryableCallbackHandler);
    }

    Exception e;

    Callback textOutputCallback =
      new TextOutputCallback(TextOutputCallback.INFORMATION, workspace.getWorkspaceName());
    try {
      do {
        // Re-set on each pass because it is cleared after prompting. The message is INFORMATION
        // the first time and ERROR after a failure.
        callbacks[0] = textOutputCallback;

        if (authenticationMode == WorkspaceServer.NEVER_AUTHENTICATE) {
          // Do anonymous authentication.
          userID = new UserID(WorkspaceServerManager.getLocalHostName(),
            WorkspaceServerManager.getLocalUserName().toString(),
            WorkspaceServerManager.getLocalUserFullName().toString());
          password = null;
          // Anonymous login is tried once and never retried.
          retryable = false;
        } else {
          // Calling back to the client
          try {
            callbackHandler.handle(callbacks);
          } catch (CancelledCallbackException
                   ccex) {
            if (authenticationMode == WorkspaceServer.ALWAYS_AUTHENTICATE) {
              throw new LoginException("Login required.");
            }

            // Fall back to anonymous authentication mode.
            authenticationMode = WorkspaceServer.NEVER_AUTHENTICATE;
            // In a do-while, continue jumps to the while test, so retryable is set to let the
            // anonymous pass run.
            retryable = true;
            continue; // Don't want to fall into following code.
          }

            String userName = nameCallback.getName();
            password = passwordCallback.getPassword();
            // Clears the shared callback so the password does not linger for the next prompt.
            passwordCallback.setPassword(null);
            callbacks[0] = null;

          try {
            // No password yields an unauthenticated UserID in the local host's domain.
            if (password == null) {
              // Create unauthenticated one at this point.
              userID = new UserID(WorkspaceServerManager.getLocalHostName(), userName,
                WorkspaceServerManager.getLocalUserFullName().toString());
            } else {
              // The name may be rejected as malformed. A missing display name defaults to the
              // local user's full name.
              userID = new UserID(userName);
              String displayName = userID.getDisplayName();
              if (displayName == null) {
                displayName = WorkspaceServerManager.getLocalUserFullName().toString();
                userID = new UserID(userID.getDomain(), userID.getName(), displayName);
              }
            }
          } catch (MalformedUserIDException
                   muidex) {
            throw new LoginException("Malformed UserID: " + muidex.getMessage());
          }
        }

        e = doLogin(workspaceID, xm, userID, password);

        if (e == null) {
          return;
        }

        // An existing login is reported, never retried.
        if (e instanceof AlreadyLoggedInException) {
          throw (AlreadyLoggedInException) e;
        }

        if (! retryable) {
          if (e instanceof LoginException) {
            throw (LoginException) e;
          } else {
            // Wraps a non-login failure while keeping it as the cause.
            LoginException le = new LoginException();
            le.initCause(e);
            throw le;
          }
        }

        // Re-prompt the user.
        textOutputCallback =
          new TextOutputCallback(TextOutputCallback.ERROR, workspace.getWorkspaceName());
      } while (retryable);
    } catch (UnsupportedCallbackException
             ucex) {
      // Only non-cancel I/O failures reach here; cancels are handled inside the loop.
      throw new IllegalStateException(ucex.getMessage());
    } catch (IOException
             ioex) {
      throw new IllegalStateException(ioex.getMessage());
    }

  }

  public void logout(Workspace workspace)
    throws RemoteException, LoginException
  {
    SecurityManager xm = workspace.getSecurityManager();

    // Cached credentials and their mappings stay, so a later login(workspace) can reuse them
    // without prompting.
    if (xm.isLoggedIn(loginSessionID)) {
      ServiceID workspaceID = workspace.getWorkspaceID();
      synchronized (leaseToWorkspaceID) {
        for (Iterator<Map.Entry<Lease, ServiceID>> i = leaseToWorkspaceID.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry<Lease, ServiceID> entry = i.next();
          if (workspaceID.equals(entry.getValue())) {
            i.remove();
            try {
              loginLeaseManager.remove(entry.getKey());
            } catch (UnknownLeaseException ex) {
              // Not being renewed.
            }
          }
        }
      }
      xm.logout(loginSessionID);
    }
  }
}
