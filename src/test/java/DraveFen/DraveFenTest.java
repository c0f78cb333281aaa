/*
 * Exercises DraveFen_2's login, group, user and message jobs against LocalDirectory's in-memory
 * server. Each test starts from reset, and most build the object with userGroups, which calls init
 * and then initUserGroups. Results are checked through DraveFen_2's own answers and also by
 * reading or changing server entries directly. Expected failures are exceptions whose message is a
 * DisplayMsg code, checked by assertCode.
 */
package DraveFen;

import static DraveFen.LocalDirectory.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The group and user jobs of DraveFen_2, against the in-memory directory server. */
class DraveFenTest {

  /**
   * Reloading before each test keeps members added, groups removed or a rewritten registry in one
   * test from reaching the next.
   */
  @BeforeEach
  void freshDirectory() throws Exception {
    LocalDirectory.reset();
  }

  /**
   * Any Exception type passes, but its whole message must equal the code as text: code 133 must
   * throw exactly "133", and a message with extra words fails.
   */
  static void assertCode(int code, Executable job) {
    Exception e = assertThrows(Exception.class, job);
    assertEquals(String.valueOf(code), e.getMessage());
  }

  /**
   * The TreeSet drops order and duplicates, so the checks do not depend on the order of the
   * returned Vector.
   */
  static Set<String> commonNames(Vector users) {
    Set<String> names = new TreeSet<>();
    for (Object u : users) {
      names.add(((User) u).getCommonName());
    }
    return names;
  }

  /**
   * An empty string gives a set holding one empty name, which is why empty results are compared
   * with "" directly.
   */
  static Set<String> split(String list) {
    Set<String> names = new TreeSet<>();
    for (String name : list.split(",")) {
      names.add(name.trim());
    }
    return names;
  }

  @Test
  void initUserGroupsCreatesAMissingMlaNodeAndRefusesABlankBase() throws Exception {
    DraveFen_2 mla = new DraveFen_2();
    mla.init("test");
    // The base has a space after the comma, yet the node is found without it, so the base is
    // expected to be normalized before the node is made.
    mla.initUserGroups("test", "ou=NewAdmins, o=cisco.com", USER_BASE);
    assertNotNull(server.getEntry("ou=NewAdmins,o=cisco.com"));
    mla.createGroup("First");
    assertNotNull(server.getEntry("cn=First,ou=NewAdmins,o=cisco.com"));
    assertEquals("First", mla.getGroups());

    // A base of only spaces counts as not given.
    assertCode(DisplayMsg.MlaBaseNotSpecified, () -> new DraveFen_2().initUserGroups("test", "  ", USER_BASE));
  }

  @Test
  void initLoginThenAuthenticate() throws Exception {
    DraveFen_2 mla = new DraveFen_2();
    mla.init("login");
    mla.initLogin("login", USER_BASE);
    Login login = mla.authenticate("testuser1", "password1");
    assertEquals("testuser1", login.getCn());
    assertEquals(userDn("testuser1"), login.getDn());

    // A wrong password, an empty password and an unknown user each give their own code.
    assertCode(DisplayMsg.AuthenticationException, () -> mla.authenticate("testuser1", "wrong"));
    assertCode(DisplayMsg.InvalidPassword, () -> mla.authenticate("testuser1", ""));
    assertCode(DisplayMsg.UserDoesntExist, () -> mla.authenticate("nobody", "password1"));
  }

  @Test
  void createGroupListsTheNewGroupAndAcceptsItAgain() throws Exception {
    DraveFen_2 mla = userGroups();
    assertTrue(mla.createGroup(" Sales "));
    assertEquals(Set.of("MLAGroups", "NestedGroup", "Sales"), split(mla.getGroups()));
    assertTrue(server.getEntry(groupDn("Sales")).hasObjectClass("groupOfNames"));
    // Creating a group that already exists still returns true and adds no second entry, so the
    // list keeps three names.
    assertTrue(mla.createGroup("Sales"));
    assertEquals(3, split(mla.getGroups()).size());
  }

  @Test
  void addedUsersAndNestedGroupMembersAreTheGroupsUsers() throws Exception {
    DraveFen_2 mla = userGroups();
    mla.createGroup("Team");
    // addUserToGroup takes DNs joined by ";", and a group DN among them is nested; addUsersToGroup
    // takes trimmed names and skips an unknown one such as nobody without failing.
    mla.addUserToGroup(userDn("testuser4") + ";" + groupDn("NestedGroup"), "Team");
    mla.addUsersToGroup("nobody; testuser2 ;testuser4", "Team");
    mla.addUserToGroup(userDn("testuser4"), "Team");

    assertEquals(Set.of("testuser1", "testuser2", "testuser3", "testuser4"), commonNames(mla.getUsers("Team")));
    // testuser4 was given three times and stands once
    List<String> members = Arrays.asList(members(groupDn("Team")));
    assertEquals(1, members.stream().filter(userDn("testuser4")::equals).count());
    // An unknown group gives null, not an exception.
    assertNull(mla.getUsers("NoSuchGroup"));
  }

  @Test
  void getGroupsOfAUserIncludesThoseReachedThroughNesting() throws Exception {
    DraveFen_2 mla = userGroups();
    // testuser1 is in NestedGroup, itself a member of MLAGroups, so both are listed; a user in no
    // group gets "", while a blank name gets null.
    assertEquals(Set.of("MLAGroups", "NestedGroup"), split(mla.getGroups("testuser1")));
    assertEquals(Set.of("MLAGroups"), split(mla.getGroups("testuser2")));
    assertEquals("", mla.getGroups("testuser4"));
    assertNull(mla.getGroups(" "));
  }

  @Test
  void usersAreFoundByNameOrIdWithTheirDepartment() throws Exception {
    Users users = userGroups().getUserContext();
    User ann = users.getUserDn("Ann", "Archer", null);
    assertEquals(userDn("testuser1"), ann.getDistinguishingName());
    assertEquals("Sales", ann.getDepartment());
    assertEquals("Sales", users.getUserDistingushingName("testuser1").getDepartment());
  }

  @Test
  void removeUsersFromGroupRemovesDirectMembersAndReportsTheOthers() throws Exception {
    DraveFen_2 mla = userGroups();
    mla.removeUserFromGroup(userDn("testuser2"), "MLAGroups");
    assertEquals(List.of(groupDn("NestedGroup")), Arrays.asList(members(groupDn("MLAGroups"))));

    // testuser1 is in MLAGroups only through NestedGroup
    assertCode(DisplayMsg.NotDirectMemberDeleteFail, () -> mla.removeUsersFromGroup(userDn("testuser1"), "MLAGroups"));

    // testuser1 is now both direct and inherited; the call throws MemberBothInheritedAndDirect yet
    // still removes the direct entry, leaving only NestedGroup.
    addMember(groupDn("MLAGroups"), userDn("testuser1"));
    assertCode(DisplayMsg.MemberBothInheritedAndDirect,
        () -> mla.removeUsersFromGroup(userDn("testuser1"), "MLAGroups"));
    assertEquals(1, members(groupDn("MLAGroups")).length);

    addMember(groupDn("MLAGroups"), userDn("testuser1"));
    // testuser1 is both direct and inherited and testuser3 only inherited, so the combined code is
    // thrown; again only testuser1's direct entry goes.
    assertCode(DisplayMsg.NotDirectMemberAndMemberBothInheritedAndDirect,
        () -> mla.removeUsersFromGroup(userDn("testuser1") + ";" + userDn("testuser3"), "MLAGroups"));
    assertEquals(1, members(groupDn("MLAGroups")).length);

    // false is expected although testuser3 still leaves NestedGroup.
    assertFalse(mla.removeUsersFromGroup(userDn("testuser3"), "NestedGroup"));
    assertEquals(List.of(userDn("testuser1")), Arrays.asList(members(groupDn("NestedGroup"))));
  }

  @Test
  void deleteUserFromUserGroupsLeavesEveryDirectGroup() throws Exception {
    DraveFen_2 mla = userGroups();
    // testuser1 is now a direct member of both groups, and true means it left both; a user with no
    // group or no entry gives false.
    addMember(groupDn("MLAGroups"), userDn("testuser1"));
    assertTrue(mla.deleteUserFromUserGroups("testuser1"));
    assertEquals("", mla.getGroups("testuser1"));
    assertFalse(mla.deleteUserFromUserGroups("testuser4"));
    assertFalse(mla.deleteUserFromUserGroups("nobody"));
  }

  @Test
  void removeGroupSparesTheSuperUserGroupAndRenameGroupRemovesTheOriginal() throws Exception {
    DraveFen_2 mla = userGroups();
    mla.createGroup("SuperUserGroup");
    // Removing SuperUserGroup is refused and its entry stays; other names are trimmed before
    // removal.
    assertFalse(mla.removeGroup("SuperUserGroup"));
    assertNotNull(server.getEntry(groupDn("SuperUserGroup")));

    assertTrue(mla.removeGroup(" NestedGroup "));
    assertNull(server.getEntry(groupDn("NestedGroup")));

    // The rename returns true and leaves neither the old nor the new DN on the server.
    assertTrue(mla.renameGroup("MLAGroups", "Renamed"));
    assertNull(server.getEntry(groupDn("MLAGroups")));
    assertNull(server.getEntry(groupDn("Renamed")));
  }

  @Test
  void superUsersAreTheSuperUserGroupsMembers() throws Exception {
    DraveFen_2 mla = userGroups();
    // Before SuperUserGroup exists the answer is false, not an error; afterwards only its members
    // count, and a DN that is not a user, such as the user base, gives false.
    assertFalse(mla.isSuperUser(userDn("testuser1")));
    mla.createGroup("SuperUserGroup");
    mla.addUserToGroup(userDn("testuser1"), "SuperUserGroup");
    assertTrue(mla.isSuperUser(userDn("testuser1")));
    assertFalse(mla.isSuperUser(userDn("testuser2")));
    assertFalse(mla.isSuperUser(USER_BASE));

    // The name is trimmed, but compared case-sensitively.
    assertTrue(mla.isSuperUserGroup(" SuperUserGroup "));
    assertFalse(mla.isSuperUserGroup("superusergroup"));
  }

  @Test
  void validateDnFindsExistingEntriesOnly() throws Exception {
    DraveFen_2 mla = userGroups();
    assertEquals(0, mla.validateDn(userDn("testuser1")));
    // 0 means the entry exists; a missing one throws InvalidDN.
    assertCode(DisplayMsg.InvalidDN, () -> mla.validateDn(userDn("nobody")));
  }

  @Test
  void mlaAdminsAreEnterpriseUsersWhileTheirBaseLiesInTheProfilesBase() throws Exception {
    DraveFen_2 other = userGroups();
    DraveFen_2 mla = userGroups();
    // The check holds while the user base equals USER_BASE or lies below it, even with a space
    // after a comma; setUserBase changes only this object.
    assertTrue(mla.isMLAAdminEnterpriseUser());
    mla.setUserBase("ou=Admins, ou=Users,o=cisco.com");
    assertTrue(mla.isMLAAdminEnterpriseUser());
    mla.setUserBase("ou=Others,o=cisco.com");
    assertFalse(mla.isMLAAdminEnterpriseUser());
    // each object keeps its own profile
    assertEquals(USER_BASE, other.getUserBase());
  }

  @Test
  void messagesAndServerDownCodes() throws Exception {
    DraveFen_2 mla = new DraveFen_2();
    mla.init("test");
    // A code with no text, such as 125, gives default_msg; 101 and 102 count as server down, 103
    // does not.
    assertEquals("Cyclic nesting of user groups found.", mla.getMessage(133));
    assertEquals("Invalid search base.", mla.getMessage("134"));
    assertEquals(DisplayMsg.default_msg, mla.getMessage(125));
    DisplayMsg msg = new DisplayMsg();
    assertTrue(msg.isServerDown("101"));
    assertTrue(msg.isServerDown(102));
    assertFalse(msg.isServerDown(103));
    assertCode(DisplayMsg.DirGeneralExcpt, mla::catchMe);
  }

  @Test
  void cyclicNestingIsReported() throws Exception {
    DraveFen_2 mla = userGroups();
    // MLAGroups and NestedGroup now contain each other, so expanding MLAGroups meets itself.
    addMember(groupDn("NestedGroup"), groupDn("MLAGroups"));
    assertCode(DisplayMsg.CyclicNestingFound, () -> mla.getUsers("MLAGroups"));
  }

  @Test
  void aGroupNestingOneInASubContainerCanStillBeChanged() throws Exception {
    // These entries are added before userGroups builds the object: Local sits in a sub-container,
    // is nested in MLAGroups and is still found by its short name, so testuser4 and testuser3 come
    // through Local and testuser1 through NestedGroup.
    server.add("dn: ou=Region," + MLA_BASE, "objectClass: organizationalUnit", "ou: Region");
    server.add("dn: cn=Local,ou=Region," + MLA_BASE, "objectClass: groupOfNames", "cn: Local",
        "member: " + userDn("testuser4"));
    addMember(groupDn("MLAGroups"), "cn=Local,ou=Region," + MLA_BASE);
    DraveFen_2 mla = userGroups();
    mla.addUserToGroup(userDn("testuser3"), "Local");
    mla.removeUserFromGroup(userDn("testuser2"), "MLAGroups");
    assertEquals(Set.of("testuser1", "testuser3", "testuser4"), commonNames(mla.getUsers("MLAGroups")));
  }

  @Test
  void getUsersDropsAMemberWhoseEntryIsGone() throws Exception {
    DraveFen_2 mla = userGroups();
    // A member whose entry is gone is dropped from the result, not reported.
    server.delete(userDn("testuser3"));
    assertEquals(Set.of("testuser1", "testuser2"), commonNames(mla.getUsers("MLAGroups")));

    // A "(" is special in LDAP search filters; a user and a group whose names hold one must still
    // be added and found.
    server.add("dn: " + userDn("Lee (Sales"), "objectClass: inetOrgPerson", "cn: Lee (Sales", "uid: lee",
        "givenName: Lee", "sn: Lee");
    mla.createGroup("Sales (EU");
    mla.addUserToGroup(userDn("Lee (Sales"), "Sales (EU");
    assertEquals(Set.of("Lee (Sales"), commonNames(mla.getUsers("Sales (EU")));
  }

  @Test
  void activeDirectoryGroupsHaveClassGroupAndAnAccountName() throws Exception {
    // With DIRTYPE blank, a new group gets class group, a sAMAccountName equal to its name and no
    // member attribute while it is empty.
    useRegistry(registryText.replaceFirst("DIRTYPE=.*", "DIRTYPE="));
    DraveFen_2 mla = userGroups();
    mla.createGroup("ADGroup");
    var entry = server.getEntry(groupDn("ADGroup"));
    assertTrue(entry.hasObjectClass("group"));
    assertEquals("ADGroup", entry.getAttributeValue("sAMAccountName"));
    assertFalse(entry.hasAttribute("member"));
    assertEquals("ADGroup", mla.getGroups());
  }
}
