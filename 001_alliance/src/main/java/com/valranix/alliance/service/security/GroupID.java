package com.valranix.alliance.service.security;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;

/**
 * GroupID implements java.security.acl.Group.
 *
 */
public class GroupID implements Group, Serializable {
  /** The value computed before hashCode was added, so stored GroupIDs still load. */
  private static final long serialVersionUID = -822224023545203207L;

  /** Name of this Group. */
  private String groupName;

  /** Construct a Group from the String representation of its name.
   * @param groupName The String representation of the Group name
   */
  public GroupID(String groupName) {
    // A null name is rejected, so getName(), toString() and equals() never see null.
    if (groupName == null)
      throw new IllegalArgumentException("Null groupName");
    this.groupName = groupName;
  }

  /** This method is not supported on this class. */
  public boolean addMember(Principal user) {
    // This group is identified by name only and holds no members.
    throw new UnsupportedOperationException();
  }

  /** This method is not supported on this class. */
  public boolean isMember(Principal member) {
    throw new UnsupportedOperationException();
  }

  /** This method is not supported on this class. */
  public Enumeration members() {
    throw new UnsupportedOperationException();
  }

  /** This method is not supported on this class. */
  public boolean removeMember(Principal user) {
    throw new UnsupportedOperationException();
  }

  /** The group name of this Group. */
  public String getName() {
    return (groupName);
  }

  /** The name of this GroupID. */
  @Override
  public String toString() {
    return (groupName);
  }

  /** Compare this GroupID with another Group by name. */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;

    // Matches any Group whose toString() equals this name, not its getName().
    if (obj != null && obj instanceof Group) {
      String name = obj.toString();

      if (groupName.equals(name)) {
        result = true;
      }
    }

    return (result);
  }

  /** Hash code based on the group name, consistent with equals. */
  @Override
  public int hashCode() {
    return (groupName.hashCode());
  }
}
