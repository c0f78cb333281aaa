/*
 * Holds a person's first, last and common name, email, department and dn, all fixed at
 * construction and exposed only through getters.
 */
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
   * Each argument is copied with new String, which throws NullPointerException on null; only
   * department accepts null, and it becomes an empty string.
   */
  public User(String _firstName, String _lastName, String _email, String _commonName, String _department, String _dn) {
    firstName = new String(_firstName);
    lastName = new String(_lastName);
    commonName = new String(_commonName);
    if (_department == null) {
        department = new String("");
    } else {
        department = new String(_department);
    }
    email = new String(_email);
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
