/*
 * Looks up user entries in an LDAP-style directory through a JNDI DirContext and turns each match
 * into a User. The constructor opens the shared context with the manager credentials, URL and base
 * it is given. Each search method runs a subtree search against that context. On a
 * CommunicationException it calls refreshContext, which builds a replacement context and closes
 * the old one, and then retries up to CONNECTION_RETRY_CNT times. Every filter starts with the
 * profile's user object class and adds either an escaped attribute=value term, JNDI {n}
 * placeholders, or the cn of a known DN. Failures are traced and rethrown as an exception produced
 * by LoadException with a DisplayMsg code.
 */
package DraveFen;

import java.util.ArrayList;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
  This class holds functions to assist with constructing a user filter which
  will be used to search for users.
**/

public class Users extends Directory {
  /**
   * Shared directory context used by every search. refreshContext replaces it after a
   * communication failure, and resetContext closes it and sets it to null.
   */
  private DirContext ctx = null;
  /**
   * Search base with spaces around ',' and '=' removed by the constructor; it is appended to
   * relative result names to form full DNs.
   */
  private String base = null;
  private String dirManager = null;
  private String url = null;
  private String sessionId = null;
  private String dirType = null;
  /**
   * Manager password kept so refreshContext can open a new context with the same credentials the
   * constructor used.
   */
  private String passwd = null;
  /**
   * Source of the system profile that supplies the user object class, search attribute, department
   * attribute and the Active Directory switch.
   */
  private DraveFen_2 mla = null;

  /**
   * Returns the live shared context, which refreshContext may replace and resetContext may set to
   * null.
   */
  public DirContext getContext(){
    return this.ctx;
  }

  /**
   * Reconnects with the stored manager, password, URL and base, and rethrows any failure as a
   * loaded exception. The original exception is kept only in the trace.
   */
  public DirContext refreshContext()
          throws Exception {

    tracer.enter("Users:refreshContext", sessionId);

    DirContext newCtx = null;
    LoadException loadException = new LoadException();
    Exception comException = null;

    try {
      tracer.info("..re-initializing context", sessionId);
      newCtx = createContext(
            this.dirManager, 
            this.passwd,
            this.url, 
            this.base, 
            this.sessionId);
      // The old context is closed only after the new one exists, so a failed reconnect leaves ctx
      // unchanged.
      resetContext();
      this.ctx = newCtx;
      tracer.info("..re-initialization done", sessionId);
    } catch (CommunicationException e) {
            // A CommunicationException maps to the DirCommuFail message, and any other failure
            // maps to DirGeneralExcpt.
            comException = loadException.
                  throwLoadedException("" + DisplayMsg.DirCommuFail);
            tracer.error(e.toString(), sessionId);
            throw comException;
    } catch (Exception e) {
            comException = loadException.
                              throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
            tracer.error(e.toString(), sessionId);
            throw comException;
    }

    tracer.exit("Users:refreshContext", sessionId);
    // The returned context is the same one already stored in ctx; callers assign it to ctx again.
    return newCtx;
  }

  /**
   * Inserts userSearchValue verbatim as one filter term, so the caller must pass an already
   * escaped attribute=value pair. For example, object class person and "uid=jdoe" give
   * "(&(objectclass=person)(uid=jdoe))". Each match overwrites thisUser, so the last entry
   * returned wins, and null comes back when nothing matches.
   */
  public User getUserDn(String userSearchValue)
                      throws Exception {
    tracer.enter("Users:getUserDn:", sessionId);
    tracer.args("userSearchValue=" + userSearchValue, sessionId);
    String filter = "(&(objectclass=" + 
                    this.mla.getSystemProfile().
                    userObjectClass + ")";

    filter = filter + "(" + userSearchValue + ")";
    filter = filter + ")";

    tracer.info("filter=" + filter, sessionId);

    User thisUser = null;
    String commonName = "";
    String middleName = "";
    String department = "";
    // The profile's search attribute is both requested from the directory and read back as the
    // user id.
    String uidAttrName = this.mla.getSystemProfile().getUserSearchAttr();
    String userDN = "";

    boolean isActiveDirectory = false;

    NamingEnumeration resultsEnum = null;

    LoadException loadException = new LoadException();
    Exception comException = null;

    boolean flag = false;
    int retryCnt = 0;

    isActiveDirectory = this.mla.getSystemProfile().isActiveDirectory();

    String[] attrsToReturn = null;
    // Active Directory needs one extra slot for distinguishedName
    if (isActiveDirectory) {
      attrsToReturn = new String[7];
    } else {
      attrsToReturn = new String[6];
    }
    // Indexes 0 to 5 are filled the same way in both branches; index 6 exists only in the Active
    // Directory array.
    attrsToReturn[0] = uidAttrName;
    attrsToReturn[1] = "cn";
    attrsToReturn[2] = "givenName";
    attrsToReturn[3] = "middleName";
    attrsToReturn[4] = "sn";
    attrsToReturn[5] = this.mla.getSystemProfile().getDepartmentAttr();

    if (isActiveDirectory) {
      attrsToReturn[6] = "distinguishedName";
    }

  
    try {
      SearchControls constraints = new SearchControls();
      constraints.setReturningAttributes(attrsToReturn);
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

      // An empty name searches from the context's own base, which is the base given to
      // createContext.
      String relativeBase = "";
      
      tracer.debug("relativeBase =", sessionId);

      // Each CommunicationException swaps in a fresh context and counts one retry. If
      // refreshContext itself throws, that exception leaves the loop and the outer handlers
      // replace it. If the limit is reached without success, resultsEnum stays null, the result
      // loop is skipped, and the finally block raises the failure.
      while (!flag && retryCnt < CONNECTION_RETRY_CNT) {
        try {
          resultsEnum = this.ctx.search(relativeBase, filter, constraints);

          flag = true;
        } catch (CommunicationException e) {
          tracer.info("..need to refresh context", sessionId);
      
          this.ctx = refreshContext();
          retryCnt++;
        }
      }
    
      while ((resultsEnum != null) && resultsEnum.hasMore()) {
        SearchResult sr = (SearchResult) resultsEnum.next();
  
        Attributes attrs = sr.getAttributes();
    
        attrs.getAll();
        String userId = getValue(attrs, uidAttrName);

        tracer.info("UserId=" + ((userId == null) ? "NONE- " : userId), sessionId);

        commonName = getValue(attrs, "cn");

        tracer.info("Common Name=" + ((commonName == null) ? "-NONE- " : commonName), sessionId);

        String firstName = getValue(attrs, "givenName");

        tracer.info("First Name=" + ((firstName == null) ? "-NONE- " : firstName), sessionId);

        middleName = getValue(attrs, "middleName");

        tracer.info("Middle Name=" + ((middleName == null) ? "-NONE- " : middleName), sessionId);

        String lastName = getValue(attrs, "sn");

        tracer.info("Last Name=" + ((lastName == null) ? "-NONE- " : lastName), sessionId);

        department = getValue(attrs, this.mla.getSystemProfile().getDepartmentAttr());

        tracer.info("Department =" + ((department == null) ? "-NONE- " : department), sessionId);

        // Relative names are completed with the stored base. For example, "cn=Ann" under
        // "ou=people,o=org" becomes "cn=Ann,ou=people,o=org".
        if (sr.isRelative() == true) {
          userDN = sr.getName() + "," + this.base;
        } else {
          userDN = sr.getName();
        }

        tracer.info("userDN =" + userDN, sessionId);

        // For Active Directory, the entry's distinguishedName attribute replaces the computed DN;
        // it is null if the entry lacks that attribute.
        if (isActiveDirectory) {
          userDN = getValue(attrs, "distinguishedName");
          tracer.info("USERDN =" + ((userDN == null) ? "-NONE- " : userDN), sessionId);
        }
        
        thisUser = new User(firstName, lastName, userId, commonName, department, userDN);
      }
      if (resultsEnum != null) {
        resultsEnum.close();
      }
    } catch (NamingException e) {
      // The caller sees the loaded exception carrying the DisplayMsg code, not the
      // NamingException, which only goes to the trace.
      comException = loadException.
                            throwLoadedException("" + DisplayMsg.NamingException);
      tracer.error(e.toString(), sessionId);
    } catch (Exception e) {
      comException = loadException.
                            throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
      tracer.error(e.toString(), sessionId);
    } finally {
      if (resultsEnum != null) try { resultsEnum.close(); } catch (NamingException e) {}
      // No search succeeded and the retry limit was used up, so a general directory exception is
      // raised even if no other error was recorded.
      if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
        //we couldn't recover by re-initializing our context
        tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
        comException = loadException.
                            throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
      }

      // fillInStackTrace resets the stored trace to this point, and the exit trace is written
      // before the throw.
      if (comException != null) {
        comException.fillInStackTrace();
        tracer.exit("Users:getUserDn", sessionId);
        throw comException;
      }
    }

    tracer.exit("Users:getUserDn", sessionId);

    return thisUser;
  }

  /**
   * Builds the filter with JNDI {n} placeholders and passes the values in filterArgs to
   * DirContext.search, which escapes them, so callers pass raw names. Null or blank arguments are
   * skipped. When all three are blank, only the object class term remains and every user under the
   * base matches.
   */
  public User getUserDn(String firstName, String lastName, String userId)
                      throws Exception {
    tracer.enter("Users:getUserDn", sessionId);
    tracer.args("firstName=" + firstName, sessionId);
    tracer.args("lastName=" + lastName, sessionId);
    tracer.args("userId=" + userId, sessionId);

    String filter = "(&(objectclass=" + 
                    this.mla.getSystemProfile().
                    userObjectClass + ")";

    List<Object> filterArgList = new ArrayList<Object>();

    if ((firstName != null) && (!firstName.trim().equals(""))) {
      firstName = firstName.trim();
      // The placeholder index is the list size before the add, which keeps the indexes
      // consecutive. For example, firstName " Ann ", lastName null and userId "a1" with search
      // attribute uid give "(givenName={0})(uid={1})" with args ["Ann","a1"].
      filter = filter + "(" + "givenName" + "={" + filterArgList.size() + "})";
      filterArgList.add(firstName);
    }

    if ((lastName != null) && (!lastName.trim().equals(""))) {
      lastName = lastName.trim();
      filter = filter + "(" + "sn" + "={" + filterArgList.size() + "})";
      filterArgList.add(lastName);
    }

    if ((userId != null) && (!userId.trim().equals(""))) {
      userId = userId.trim();
      filter = filter +
                  "(" + mla.getSystemProfile().getUserSearchAttr() + "={" + filterArgList.size() + "})";
      filterArgList.add(userId);
    }

    filter = filter + ")";
    Object[] filterArgs = filterArgList.toArray();

    tracer.info("filter=" + filter, sessionId);

    User thisUser = null;
    String commonName = "";
    String middleName = "";
    String department = "";
    String uidAttrName = this.mla.getSystemProfile().getUserSearchAttr();
    String userDN = "";

    boolean isActiveDirectory = this.mla.getSystemProfile().isActiveDirectory();

    NamingEnumeration resultsEnum = null;

    LoadException loadException = new LoadException();
    Exception comException = null;

    boolean flag = false;
    int retryCnt = 0;

    String[] attrsToReturn = null;
    // Active Directory needs one extra slot for distinguishedName
    
    if (isActiveDirectory) {
      attrsToReturn = new String[7];
    } else {
      attrsToReturn = new String[6];
    }
    attrsToReturn[0] = uidAttrName;
    attrsToReturn[1] = "cn";
    attrsToReturn[2] = "givenName";
    attrsToReturn[3] = "middleName";
    attrsToReturn[4] = "sn";
    attrsToReturn[5] = this.mla.getSystemProfile().getDepartmentAttr();

    if (isActiveDirectory) {
      attrsToReturn[6] = "distinguishedName";
    }
  
    try {
      SearchControls constraints = new SearchControls();
      constraints.setReturningAttributes(attrsToReturn);
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

      String relativeBase = "";
      
      tracer.debug("relativeBase =", sessionId);

      while (!flag && retryCnt < CONNECTION_RETRY_CNT) {
        try {
          // This four-argument search fills the {n} placeholders from filterArgs.
          resultsEnum = this.ctx.search(relativeBase, filter, filterArgs, constraints);

          flag = true;
        } catch (CommunicationException e) {
          tracer.info("..need to refresh context", sessionId);
      
          this.ctx = refreshContext();
          retryCnt++;
        }
      }
    
      while ((resultsEnum != null) && resultsEnum.hasMore()) {
        SearchResult sr = (SearchResult) resultsEnum.next();
  
        Attributes attrs = sr.getAttributes();
    
        attrs.getAll();
        // The parameters are reused to hold values read back from each entry; their input values
        // are no longer needed once filterArgs is built.
        userId = getValue(attrs, uidAttrName);

        tracer.info("UserId=" + ((userId == null) ? "NONE- " : userId), sessionId);

        commonName = getValue(attrs, "cn");

        tracer.info("Common Name=" + ((commonName == null) ? "-NONE- " : commonName), sessionId);

        firstName = getValue(attrs, "givenName");

        tracer.info("First Name=" + ((firstName == null) ? "-NONE- " : firstName), sessionId);

        middleName = getValue(attrs, "middleName");

        tracer.info("Middle Name=" + ((middleName == null) ? "-NONE- " : middleName), sessionId);

        lastName = getValue(attrs, "sn");

        tracer.info("Last Name=" + ((lastName == null) ? "-NONE- " : lastName), sessionId);

        department = getValue(attrs, this.mla.getSystemProfile().getDepartmentAttr());

        tracer.info("Department =" + ((department == null) ? "-NONE- " : department), sessionId);

        if (sr.isRelative() == true) {
          userDN = sr.getName() + "," + this.base;
        } else {
          userDN = sr.getName();
        }

        tracer.info("userDN =" + userDN, sessionId);

        if (isActiveDirectory) {
          userDN = getValue(attrs, "distinguishedName");
          tracer.info("USERDN =" + ((userDN == null) ? "-NONE- " : userDN), sessionId);
        }
        
        // As in the single-value lookup, the last matching entry wins.
        thisUser = new User(firstName, lastName, userId, commonName, department, userDN);
      }
      if (resultsEnum != null) {
        resultsEnum.close();
      }
    } catch (NamingException e) {
      comException = loadException.
                            throwLoadedException("" + DisplayMsg.NamingException);
      tracer.error(e.toString(), sessionId);
    } catch (Exception e) {
      comException = loadException.
                            throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
      tracer.error(e.toString(), sessionId);
    } finally {
      if (resultsEnum != null) try { resultsEnum.close(); } catch (NamingException e) {}
      if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
        //we couldn't recover by re-initializing our context
        tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
        comException = loadException.
                            throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
      }

      if (comException != null) {
        comException.fillInStackTrace();
        tracer.exit("Users:getUserDn", sessionId);
        throw comException;
      }
    }

    tracer.exit("Users:getUserDn", sessionId);

    return thisUser;
  }

  /**
   * Normalizes the base, stores the credentials for later reconnects, and opens the shared context
   * at once, so a failing createContext makes construction fail. tracer is assigned before its
   * first use here.
   */
  public Users(String _dirManager, String _passwd, String _url, String _base, String _sessionId, DraveFen_2 _mla)
          throws Exception {

    super();

    // For example, " ou = people , o = org " becomes "ou=people,o=org": the text is first split
    // and trimmed around ',', then around '='.
    this.base = 
        Util.removeWhiteSpaceInDn(_base);
    this.dirManager = _dirManager;
    this.url = _url;
    this.passwd = _passwd;
    this.sessionId = _sessionId;
    this.mla = _mla;
    this.tracer = Tracer.getInstance();

    tracer.enter("Users", sessionId);

    tracer.info("creating users context", sessionId);
    ctx = createContext(
                        _dirManager, 
                        _passwd, 
                        _url, 
                        this.base, 
                        _sessionId);
    tracer.info("creating users context done", sessionId);

    tracer.exit("Users", sessionId);
  }


  /**
   * Returns a user distinguishing name depending on supplied value
   * @param name name value e.g. cn.
   * @throws Exception.
   */
  public User getUserDistingushingName(String name)
                            throws Exception {
    // getSearchName escapes the value and prefixes the profile's search attribute, so getUserDn
    // receives a ready filter term. A User is returned, not a DN string.
    String nameValue = getSearchName(name);
    return getUserDn(nameValue);
  }


  /**
  *
  * Returns the user context base
  */
  public String getContextBase() {
    // Returns the base as normalized by the constructor.
    return base;
  }


  /**
   * Returns the "cn" value for persons.
   * @return the "cn" value
   */
  public String getUserNameValue(String dn) {
    // getCnValueEndIndex decides where the cn part ends; -1 means there is no cn part, and null is
    // returned.
    int index = getCnValueEndIndex(dn);

    if (index == -1) {
      return null;
    } else {
      return dn.substring(0, index-1);
    }
  }

  /**
  * Returns the identity of this holder
  */
  public String whoAmI()
  {
    return "user";
  }

  /**
   * Returns information of user from his/her distinguishing name.
   * @param distinguishName a user distinguishing name.
   * @throws any exception that is encountered while it is trying to
   * retrieve information from directory.
   */
  public User getUserInfo(String distinguishName)
                    throws Exception {

    tracer.enter("Users:getUserInfo", sessionId);
    tracer.args("userDn=" + distinguishName, sessionId);

    // When the DN has no cn part, userCn is null. The indexOf below then throws inside the try,
    // and the error is reported as a general directory exception.
    String userCn = getUserNameValue(distinguishName);
    String searchBase = stripOffCnValue(distinguishName);
    // The search runs under the DN's parent, expressed relative to the context base.
    String relativeBase = getRelativeContextBase(searchBase);

    User thisUser = null;
    String commonName = "";
    String firstName = "";
    String middleName = "";
    String userId = "";
    String lastName = "";
    String department = "";
    String uidAttrName = this.mla.getSystemProfile().getUserSearchAttr();

    NamingEnumeration resultsEnum = null;

    LoadException loadException = new LoadException();
    Exception comException = null;

    boolean flag = false;
    int retryCnt = 0;

    String[] attrsToReturn = new String[5];
    attrsToReturn[0] = uidAttrName;
    attrsToReturn[1] = "cn";
    attrsToReturn[2] = "givenName";
    attrsToReturn[3] = "middleName";
    attrsToReturn[4] = "sn";
  
    try {
      String filter = "(&(objectclass=" + 
                      this.mla.getSystemProfile().
                       userObjectClass + ")";
      // the cn value is taken out of its DN form and escaped for the filter, so that its special
      // characters are matched as they are
      int valueStart = userCn.indexOf("=") + 1;
      // Only the text after the first '=' is unescaped and then re-escaped. For example,
      // "cn=Smith\, John" yields the term "(cn=Smith, John)", and "cn=a*b" yields "(cn=a\2ab)" so
      // that the star is matched literally.
      filter = filter + "(" + userCn.substring(0, valueStart)
          + escapeFilterValue((String) Rdn.unescapeValue(userCn.substring(valueStart))) + "))";
      tracer.info("filter:" + filter, sessionId);
      // return all attributes
      attrsToReturn = null;

      SearchControls constraints = new SearchControls();
      constraints.setReturningAttributes(attrsToReturn);
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

      tracer.debug("relativeBase =" + relativeBase, sessionId);

      while (!flag && retryCnt < CONNECTION_RETRY_CNT) {
        try {
          resultsEnum = this.ctx.search(relativeBase, filter, constraints);

          flag = true;
        } catch (CommunicationException e) {
          tracer.info("..need to refresh context", sessionId);
      
          this.ctx = refreshContext();
          retryCnt++;
        }
      }
    
      while ((resultsEnum != null) && resultsEnum.hasMore()) {
         SearchResult sr = (SearchResult) resultsEnum.next();
  
        Attributes attrs = sr.getAttributes();
    
        attrs.getAll();
        tracer.info("User Details:",  sessionId);
        userId = getValue(attrs, uidAttrName);

        tracer.info("UserId=" + ((userId == null) ? "NONE- " : userId), sessionId);

        commonName = getValue(attrs, "cn");

        tracer.info("Common Name=" + ((commonName == null) ? "-NONE- " : commonName), sessionId);

        firstName = getValue(attrs, "givenName");

        tracer.info("First Name=" + ((firstName == null) ? "-NONE- " : firstName), sessionId);

        middleName = getValue(attrs, "middleName");

        tracer.info("Middle Name=" + ((middleName == null) ? "-NONE- " : middleName), sessionId);

        lastName = getValue(attrs, "sn");

        tracer.info("Last Name=" + ((lastName == null) ? "-NONE- " : lastName), sessionId);

        // The department is read from the full attribute set returned for the entry.
        department = getValue(attrs, this.mla.getSystemProfile().getDepartmentAttr());

        tracer.info("Department =" + ((department == null) ? "-NONE- " : department), sessionId);

        // The User carries the DN that was passed in, not a name built from the search result;
        // with several matches, the last one wins.
        thisUser = new User(firstName, lastName, userId, commonName, department, distinguishName);
      }
      if (resultsEnum != null) {
        resultsEnum.close();
      }
    } catch (NamingException e) {
      comException = loadException.
                            throwLoadedException("" + DisplayMsg.NamingException);
      tracer.error(e.toString(), sessionId);
    } catch (Exception e) {
      comException = loadException.
                            throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
      tracer.error(e.toString(), sessionId);
    } finally {
      if (resultsEnum != null) try { resultsEnum.close(); } catch (NamingException e) {}
      if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
        //we couldn't recover by re-initializing our context
        tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
        comException = loadException.
                            throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
      }

      if (comException != null) {
        comException.fillInStackTrace();
        tracer.exit("Users:getUserInfo", sessionId);
        throw comException;
      }
    }

    tracer.exit("Users:getUserInfo", sessionId);

    return thisUser;
  }


  /**
   * Returns the user getAttribute filter.
   * @param name the name of user
   */
  private String getSearchName(String name) {

    String nameValue = null;

    // Produces "attr=escapedValue" from the trimmed name. For example, " j*doe " with search
    // attribute uid gives "uid=j\2adoe".
    name = name.trim();
    if (name != null && name != "") {
      nameValue = mla.getSystemProfile().getUserSearchAttr() + "=" + escapeFilterValue(name);
    }
    return nameValue;
  }

  /**
   * Escapes the filter-special characters as a backslash plus two hex digits; for example, "a*(b)"
   * becomes "a\2a\28b\29". Each input character is handled once, so a backslash written by one
   * escape is never escaped again. value must not be null.
   */
  private static String escapeFilterValue(String value) {
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public String getNamingAttribute(){
    // Delegates to the system profile; nothing is cached here.
    return mla.getSystemProfile().getUserNamingAttribute();
  }

  /**
   * Exceptions from close are ignored, and ctx is set to null, so searches need a context assigned
   * again afterwards; refreshContext does this by storing the new context after the reset.
   */
  public void resetContext() {
    if ( ctx != null ){
      try { ctx.close(); } catch (Exception e){}
      ctx = null;
    }
  }

  /**
   * Returns the lower-cased "cn" value of a user DN, wherever it stands, or null if it has none.
   * @param userDn the user distinguishing name
   */
  public static String getUserName(String userDn)
  {
    int first;
    int last;
    int index;
    String userCn = null;

    userDn = userDn.toLowerCase();
    String searchString = "cn=";

    index = userDn.indexOf(searchString);

    if (index > -1){
      first = index + 3;
      last = userDn.indexOf(",", first);
      userCn = (last == -1) ? userDn.substring(first) : userDn.substring(first, last);
    }

    return userCn;
  }

}
