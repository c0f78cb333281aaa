/*
 * Checks the DN clean-up: spaces around "=" and "," go, spaces inside a value and an escaped comma
 * stay, and null passes through.
 */
package DraveFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The DN clean-up that the bases go through. */
class UtilTest {

  @Test
  void killSpaceInDnDropsSpacesAroundSeparatorsOnly() {
    assertEquals("ou=Sales Team,o=cisco.com", Util.killSpaceInDn(" ou = Sales Team ,  o = cisco.com "));
    assertEquals("cn=Doe\\, John,o=x", Util.killSpaceInDn("cn= Doe\\, John , o=x"));
    assertNull(Util.killSpaceInDn(null));
  }

  @Test
  void removeWhiteSpaceInDnTrimsEveryRdnPart() {
    assertEquals("cn=someone,ou=x", Util.removeWhiteSpaceInDn("cn = someone , ou = x"));
  }
}
