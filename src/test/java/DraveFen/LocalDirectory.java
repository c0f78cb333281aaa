package DraveFen;

import com.ms.wfc.app.Registry;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The directory and the registry of the tests: an in-memory directory server on a free local
 * port with the data of stubs/directory.ldif, and a copy of stubs/registry.ini whose LDAPURL
 * points at it.
 */
final class LocalDirectory {
  static final String LDIF = "stubs/directory.ldif";
  static final String MLA_BASE = "ou=Admins,o=cisco.com";
  static final String USER_BASE = "ou=Users,o=cisco.com";

  static InMemoryDirectoryServer server;
  static String registryText;

  private LocalDirectory() {}

  /** Starts the server once, then gives every caller fresh data and the default registry. */
  static synchronized void reset() throws Exception {
    if (server == null) {
      System.setProperty(Registry.FILE_PROPERTY, "stubs/registry.ini");
      RegistryReader stubRegistry = new RegistryReader("setup");
      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(stubRegistry.ciscoBase());
      config.setSchema(null);
      config.addAdditionalBindCredentials(stubRegistry.managerDn(), stubRegistry.managerPassword());
      server = new InMemoryDirectoryServer(config);
      server.startListening();
      registryText = Files.readString(Path.of("stubs/registry.ini"))
          .replaceFirst("LDAPURL=.*", "LDAPURL=ldap://localhost:" + server.getListenPort());
    }
    server.importFromLDIF(true, LDIF);
    useRegistry(registryText);
  }

  /** Points the registry stand-in at a new file holding the given text. */
  static void useRegistry(String text) throws Exception {
    Path file = Files.createTempFile("registry", ".ini");
    file.toFile().deleteOnExit();
    Files.writeString(file, text);
    System.setProperty(Registry.FILE_PROPERTY, file.toString());
  }

  /** A DraveFen_2 set up for group jobs, as a caller does. */
  static DraveFen_2 userGroups() throws Exception {
    DraveFen_2 mla = new DraveFen_2();
    mla.init("test");
    mla.initUserGroups("test", MLA_BASE, USER_BASE);
    return mla;
  }

  static String userDn(String cn) {
    return "cn=" + cn + "," + USER_BASE;
  }

  static String groupDn(String cn) {
    return "cn=" + cn + "," + MLA_BASE;
  }

  static void addMember(String groupDn, String memberDn) throws Exception {
    server.modify(groupDn, new Modification(ModificationType.ADD, "member", memberDn));
  }

  static String[] members(String groupDn) throws Exception {
    return server.getEntry(groupDn).getAttributeValues("member");
  }
}
