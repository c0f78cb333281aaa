/*
 * Checks RegistryReader's settings and stored passwords over the registry file written by reset,
 * whose LDAPURL points at the live server's port, and Password's encryption round trip. Each test
 * gets a fresh copy of the file, so a password written in one test is gone in the next.
 */
package DraveFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** RegistryReader and Password, over the registry stand-in. */
class RegistryReaderTest {

  @BeforeEach
  void freshRegistry() throws Exception {
    LocalDirectory.reset();
  }

  @Test
  void readsEverySettingAndTheStoredPasswords() throws Exception {
    RegistryReader registry = new RegistryReader("test");
    assertEquals("ldap://localhost:" + LocalDirectory.server.getListenPort(), registry.ldapUrl());
    assertEquals("cn=Directory Manager", registry.managerDn());
    assertEquals("manager", registry.managerPassword());
    assertEquals("o=cisco.com", registry.ciscoBase());
    assertFalse(registry.isActiveDirectory());
    assertEquals("ou=Users,o=cisco.com", registry.usersBase());
    assertEquals("mladbuser", registry.getdbUser());
    assertEquals("mladb-pw", registry.getdbPswd());
    assertEquals("SuperUserGroup", registry.getSuperUserGroupName());
    assertEquals("DBPUBLISHER", registry.getPublisher());
    assertEquals("DBSUBSCRIBER1", registry.getSubscribers().trim());
    assertEquals("MLADB", registry.getCCMDBname());

    // The administrator name matches in any case, as "MLAAdmin" and "mlaadmin" show, while a wrong
    // password fails.
    assertTrue(registry.isCCMAdministrator("MLAAdmin", "mlaadmin-pw"));
    assertFalse(registry.isCCMAdministrator("mlaadmin", "other"));
  }

  @Test
  void aNewAdministratorPasswordIsStoredForTheNextReader() throws Exception {
    // The new password is written back to the file, and a new reader reads the file anew, so it
    // sees the change.
    new RegistryReader("test").setCCMAdminPassword("new");
    RegistryReader next = new RegistryReader("test");
    assertTrue(next.isCCMAdministrator("mlaadmin", "new"));
    assertFalse(next.isCCMAdministrator("mlaadmin", "mlaadmin-pw"));
  }

  @Test
  void aMissingKeyGivesItsCode() throws Exception {
    // Renaming a key's header to "Missing]" removes that key; each loss must give its own code,
    // and key[0] labels a failing case.
    String[][] keys = {
        {"Directory Configuration]", "" + DisplayMsg.RRNoDirConfigKey},
        {"Directory Configuration\\AppUsers\\DraveFen]", "" + DisplayMsg.RRNoCCMAppUserKey},
        {"Multilevel Admin]", "" + DisplayMsg.RRNoMLAKey},
        {"DBL]", "" + DisplayMsg.RRNoDBLKey}};
    for (String[] key : keys) {
      LocalDirectory.useRegistry(LocalDirectory.registryText.replace(key[0], "Missing]"));
      Exception e = assertThrows(Exception.class, () -> new RegistryReader("test"), key[0]);
      assertEquals(key[1], e.getMessage(), key[0]);
    }
  }

  @Test
  void aPasswordDecryptsToItself() {
    String encrypted = Password.encryptPassword("s3cret-Pass");
    assertNotEquals("s3cret-Pass", encrypted);
    assertEquals("s3cret-Pass", Password.decryptPassword(encrypted));
    // Characters beyond ASCII survive the round trip.
    assertEquals("pässwört", Password.decryptPassword(Password.encryptPassword("pässwört")));
  }
}
