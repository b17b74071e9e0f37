/*
 * Checks AllianceAclImpl against the java.security.acl rules. entry builds a positive or negative
 * entry for one principal from permission names. The first test shows that a grant to a group
 * reaches members of nested groups, and that a principal's own negative entry overrides it. The
 * second shows that only owners may change entries or owners, and that the last owner cannot be
 * removed.
 */
package com.valranix.alliance.service.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;

import org.junit.Test;

import sun.security.acl.AclEntryImpl;
import sun.security.acl.GroupImpl;
import sun.security.acl.PermissionImpl;

public class AllianceAclImplTest
{
   static AclEntry entry(java.security.Principal p, boolean negative, String... perms)
   {
      AclEntry e = new AclEntryImpl(p);
      // A negative entry denies its permissions, and the Write check below expects bob's own
      // denial to win over the group's grant.
      if (negative) e.setNegativePermissions();
      for (String perm : perms) e.addPermission(new PermissionImpl(perm));
      return e;
   }

   @Test
   public void groupGrantsAndOwnDenialOverrides() throws Exception
   {
      UserID owner = new UserID("owner@local"), bob = new UserID("bob@local"), eve = new UserID("eve@local");
      Group staff = new GroupImpl("staff"), all = new GroupImpl("All Users");
      all.addMember(staff);
      staff.addMember(bob);
      AllianceAclImpl acl = new AllianceAclImpl(owner, "ws");
      acl.addEntry(owner, entry(all, false, "Read", "Write"));
      acl.addEntry(owner, entry(bob, true, "Write"));

      assertTrue(acl.checkPermission(bob, new PermissionImpl("Read")));      // through staff inside All Users
      assertFalse(acl.checkPermission(bob, new PermissionImpl("Write")));    // denied to bob himself
      assertFalse(acl.checkPermission(eve, new PermissionImpl("Read")));     // in no group
      // Membership is read when a permission is checked: eve joins staff after the entries exist
      // and still gains Write.
      staff.addMember(eve);
      assertTrue(acl.checkPermission(eve, new PermissionImpl("Write")));
   }

   @Test
   public void onlyOwnersChangeTheList() throws Exception
   {
      UserID owner = new UserID("owner@local"), bob = new UserID("bob@local");
      AllianceAclImpl acl = new AllianceAclImpl(owner, "ws");
      try { acl.addEntry(bob, entry(bob, false, "Read")); fail(); } catch (NotOwnerException expected) { }
      // The constructor's principal is the sole owner, so removing it must fail.
      try { acl.deleteOwner(owner, owner); fail(); } catch (LastOwnerException expected) { }
      acl.addOwner(owner, bob);
      assertTrue(acl.addEntry(bob, entry(bob, false, "Read")));
      // Acl.addEntry returns false when the principal already has an entry of the same sign, so
      // this Write entry is not added.
      assertFalse(acl.addEntry(bob, entry(bob, false, "Write")));           // one positive entry per principal
      assertTrue(acl.deleteOwner(bob, owner));
      assertFalse(acl.isOwner(owner));
   }
}
