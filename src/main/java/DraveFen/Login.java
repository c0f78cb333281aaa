/*
 * Holds a login's cn and dn, copied at construction and read back through getters.
 */
package DraveFen;

public class Login {

  private String m_cn = null;
  private String m_dn = null;

  /**
   * Both arguments must be non-null, since new String throws NullPointerException on null.
   */
  public Login (String cn, String dn) {
    m_cn = new String (cn);
    m_dn = new String (dn);
  }

  public String getCn () {
    return m_cn;
  }

  public String getDn () {
    return m_dn;
  }
}
