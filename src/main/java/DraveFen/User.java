package DraveFen;

public class User {
  private String firstName = null;
  private String lastName = null;
  private String department = null;
  private String commonName = null;
  private String email = null;
  private String dn = null;

  public String getFirstName() {
    return firstName;
  }

  public String getDistinguishingName() {
      return dn;
  }
  /**
   * Every argument but the department goes through new String, so a null one throws
   * NullPointerException. A null department becomes "".
   */
  public User(String _f, String _l, String _e, String _cn, String _d, String _dn) {
    firstName = new String(_f);
    lastName = new String(_l);
    commonName = new String(_cn);
    if (_d == null) {
        department = new String("");
    } else {
        department = new String(_d);
    }
    email = new String(_e);
    dn = new String(_dn);
  }

  public String getLastName() {
    return lastName;
  }

  public String getDepartment() {
    return department;
  }

  public String getEmail() {
    return email;
  }

  public String getCommonName() {
    return commonName;
  }


}
