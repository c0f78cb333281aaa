package DraveFen;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 *Class SystemProfile encapsulates all the system wide attributes from
 * the directory. The attributes include
 *  - userbase which specifies the directory location to search for a user
 *  - user object class
 *  - user search attribute usually mail, uid etc.  It is the attribute used
 *    when doing a search of the user object.
 *
 *  This class also has other methods that return the userObjectClass, groupObjectClass
 *
 */
public class SystemProfile extends Directory {

    private DirContext ctx = null;
    private String base = null;
    private String dirManager = null;
    private String url = null;
    private String sessionId = null;
    private String dirType = null;
    private String passwd = null;

    private static String RDN_FOR_SYSTEM_PROFILE  = "ou=systemProfile, ou=CCN";

    // each profile keeps its own values, read from its own directory
    String userBase = "ou=Users, o=company.example" ;
    String userObjectClass = "inetOrgPerson";
    String userSearchAttr = "mail";
    String departmentAttr  = "departmentNumber";
    String userNamingAttribute = "ciscoCCNatNamingAttribute";

    static String userObjectClassDefaultAD = "User";
    static String userObjectClassDefault = "inetOrgPerson";

    public DirContext getContext() {
        return ctx;
    }

    public String getUserNamingAttribute() {
        return userNamingAttribute;
    }


    /**
     * Constructor - computes system wide information from the directory
     * like userbase, user object class etc.
     *
     * It can throw exceptions if there is a connection error or if there is
     * error reading the attributes
     *
     * @param _dirManager the directory manager's dn
     * @param _passwd the directory managers password
     * @param _url directory server url
     * @param _base base dn for all the objects to be read
     * @param _dirType -- The type of directory server being read from
     * @param _sessionId -- The session Id used by MLA
     * @exception if unable to connect to the ldap server.
     *
     *
     */
    public SystemProfile(String _dirManager, String _passwd, String _url,
                         String _base, String _dirType,String _sessionId) throws Exception {
        base = _base;
        dirManager = _dirManager;
        url = _url;
        passwd = _passwd;
        sessionId = _sessionId;
        dirType   = _dirType;
        tracer = Tracer.getInstance();
        tracer.enter("SystemProfile", sessionId);
        tracer.args("dirType=" +dirType, sessionId);
        ctx = createContext(dirManager, passwd, url, base, sessionId);
        LoadException loadException = new LoadException();
        Exception comException = null;
        try {
            tracer.debug("Context initialized successfully", sessionId);
            tracer.debug("Reading System Profile", sessionId);

            SearchControls constraints = new SearchControls();
            constraints.setReturningAttributes(new String[] {
                "ciscoCCNatUserBase",
                "ciscoCCNatUserObjectClass",
                "ciscoCCNatUserObjectClassHierarchy",
                "ciscoCCNatUserSearchAttr",
                "ciscoCCNatNamingAttribute" });
            //Create the search filter
            String filter = "(" + "ObjectClass"
                            + "="
                            + "ciscoCCNocSystemProfile" + ")";
            tracer.debug("filter="+filter, sessionId);
            constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            String relativeDn = RDN_FOR_SYSTEM_PROFILE;
			tracer.info("Searching System Profile for userbase , etc", sessionId);
            tracer.info("relativeDn=" + relativeDn, sessionId);
            tracer.info("filter=" + filter, sessionId);
            NamingEnumeration results = ctx.search(relativeDn, filter, constraints);
			tracer.debug("Search done", sessionId);

            while(results != null && results.hasMore()){

                SearchResult dirEntry = (SearchResult) results.next();

                //get the attributes
                Attributes attrs = dirEntry.getAttributes();
                Attribute attrValue = attrs.get("ciscoCCNatUserBase");
                if (attrValue != null) {
                    userBase = (String) attrValue.get();
                }else {
                	tracer.warn("user base is not set", sessionId);
                }

                attrValue = attrs.get("ciscoCCNatUserObjectClass");
                if (attrValue != null) {
                    userObjectClass = (String) attrValue.get();
                }
                else {
                    if (isActiveDirectory())
                        userObjectClass = new String (userObjectClassDefaultAD);
                    else
                        userObjectClass = new String(userObjectClassDefault);
                	tracer.warn("userObjectClass is not set in System Profile. " +
                	"Setting it to default value of " + userObjectClass,
                	sessionId);
                }

                attrValue = attrs.get("ciscoCCNatUserSearchAttr");
                if (attrValue != null) {
                    String tmp = (String) attrValue.get();
                    if (tmp != null)
                        userSearchAttr = new String(tmp);
                    else
                        userSearchAttr = null;
                }
                else {
                    userSearchAttr = null;
                }
                attrValue = attrs.get("ciscoCCNatNamingAttribute");
                if (attrValue != null) {
                	userNamingAttribute = (String) attrValue.get();
                }
                else
		  tracer.warn("user Naming Attribute is not set; Using the default value="+userNamingAttribute, sessionId);
            }

            if(userSearchAttr == null){
                if(isActiveDirectory())
                    userSearchAttr = "sAMAccountName";
                else
                    userSearchAttr = "mail";

				tracer.warn("User Search attribute is not set in System Profile. " +
							"Setting it to default value of "+ userSearchAttr, sessionId);
            }
            tracer.info("Read the following attributes from System Profile", sessionId);
            tracer.info("User Attributes:" , sessionId);
            tracer.info(" - Base="+userBase, sessionId);
            tracer.info(" - Object Class="+userObjectClass, sessionId);
            tracer.info(" - Search Attribute="+userSearchAttr, sessionId);
            tracer.info(" - Naming Attribute="+userNamingAttribute, sessionId);

         } catch (ServiceUnavailableException  e) {
            comException = loadException.throwLoadedException(
                            ""+ DisplayMsg.DirServUnavail);
            tracer.error(e.toString(), sessionId);
         } catch (CommunicationException e) {
            comException = loadException.throwLoadedException(
                                ""+ DisplayMsg.DirCommuFail);
            tracer.error(e.toString(), sessionId);
         } catch (NamingException e) {
            comException = loadException.throwLoadedException(
                                ""+ DisplayMsg.DirNamingExcpt);
            tracer.error(e.toString(), sessionId);
        } catch (Exception e) {
            comException = loadException.throwLoadedException(
                   ""+ DisplayMsg.DirGeneralExcpt);
            tracer.error(e.toString(), sessionId);
        }finally {
                if (comException != null) {
                tracer.info("..failed to initialize the context", sessionId);
                close(); // the context opened above is not used after a failure
		  comException.fillInStackTrace();
		  throw comException;
		  }

        }
        tracer.exit("SystemProfile", sessionId);
    }


     /**
      * Returns the department attribute for the directory server
      */
     public String getDepartmentAttr() {
         if (isActiveDirectory())
             departmentAttr  = "department";

         return departmentAttr;
     }

    /**
     * returns the userBase read from the directory
     */
    public String getUserBase() {
        return userBase;
    }

    /**
      * sets the userBase
      */
     public void setUserBase(String ubase) {
         userBase = ubase;
     }

    /**
     * @returns userSearchAttr
     */

    public String getUserSearchAttr() {
        return userSearchAttr;
    }


    public boolean isActiveDirectory() {
        return dirType.equalsIgnoreCase("");
    }

    /**
     * @return the object class for a user
     */
    public String getUserObjectClass() {
        return userObjectClass;
    }

    /**
     * @return the object class for a Group
     */
    public String getGroupObjectClass() {
        if(isActiveDirectory())
            return "group";
        else
            return "groupOfNames";
    }


    public void resetContext() {
    }


}
