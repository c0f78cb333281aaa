package DraveFen;

import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Manages group entries kept under the mla node, the first RDN of base. ctx points at that node
 * after construction and is replaced whenever a search hits a CommunicationException.
 */
class Groups extends Directory {
  private DraveFen_2 mla = null;
  private DirContext ctx = null;
  private String base = null;
  private String dirManager = null;
  private String url = null;
  private String sessionId = null;
  private String passwd = null;
  private String groupClass = "";
  private boolean isActiveDir = false;
  private Tracer tracer = null;
  // placeholder value for the member attribute of new groups
  private static String defaultMember = " ";

public Groups (String _dirManager, String _passwd,
   String _url, String _base, String _sessionId, DraveFen_2 _mla)
                        throws Exception{

  tracer = Tracer.getInstance();
  sessionId = _sessionId;
  tracer.enter ("Groups ctor()", sessionId);

  base = _base;
  dirManager = _dirManager;
  url = _url;
  passwd = _passwd;
  mla = _mla;
  groupClass = mla.getSystemProfile().getGroupObjectClass();
  isActiveDir = mla.getSystemProfile().isActiveDirectory();

  tracer.args ("base="+base, sessionId);
  // split base into the mla node (first rdn) and its parent;
  // if the mla node exists get context for it,
  // otherwise create the node
  int index = base.indexOf(",");
  // base must contain a comma, or substring(0, -1) throws. Example: base "ou=mla,o=example" gives
  // mlaNode "ou=mla" and toMlaNode "o=example".
  String toMlaNode = base.substring(index+1, base.length());
  String mlaNode = base.substring(0, index);
  tracer.debug("mlaNode="+mlaNode, sessionId);
  tracer.debug("toMlaNode="+toMlaNode, sessionId);

  // Opens the parent first so the mla node can be tested and created by a name relative to it.
  ctx = createContext(dirManager, passwd, url, toMlaNode, sessionId);
  String relativeDn = mlaNode;
  if (!nodeExist(relativeDn)) {
    // create mla node if it does not exist
    tracer.debug("Creating Multi Level Admin node", sessionId);
    // The context returned for the new node becomes ctx, so group names resolve relative to the
    // mla node, and the parent context is closed.
    DirContext parentCtx = ctx;
    ctx = createMLAnode(relativeDn);
    parentCtx.close();

  } else {
    // The parent context is closed before reopening at base, so every later relative name is taken
    // under the mla node.
    ctx.close();
    ctx = createContext(dirManager, passwd, url, base, sessionId);
  }
  tracer.debug("Successfully created group context", sessionId);
  tracer.exit("Groups ctor()", sessionId);
}

  /**
   * removes the group named orig; dest is not used
   *
   * @param orig original name
   *
   * @param dest new name for the group
   *
   * @return true if the group node is successfully removed and false if it fails
   */
  public boolean renameGroup(String orig, String dest) throws Exception {
    // Only deletes "cn=orig" directly under ctx and returns destroyNode's result. dest is ignored
    // and no entry is created under the new name.
    boolean ret = false;

    tracer.enter("Groups:removeGroup", sessionId);
    tracer.args ("groupName="+orig, sessionId);

    String relativeDn = "cn"+"="+orig;

    ret = destroyNode(relativeDn);

    tracer.info("=>"+ret, sessionId);
    tracer.exit("removeGroup", sessionId);
    return ret;
  }

  /**
   * returns the base context for groups
   *
   * @return base context for groups
   */
  public String getContextBase() {
    return base;
  }

  public String whoAmI() {
    return "group";
  }


  public DirContext getContext() {
    return ctx;
  }
  public Users getUserContext() {
    return mla.getUserContext();
  }

  /**
   * checks if a group exists in the directory
   *
   * @param groupName name of the group to check
   */
  public boolean exists(String groupName) throws Exception {
    // Any search failure propagates from getGroupDn instead of producing false.
    String groupDn = getGroupDn(groupName);
    if (groupDn == null)
      return false;
    else 
      return true;
  }

  /**
   * adds a group with the name specified in group name
   *
   * @param groupName name of the group to insert
   *
   * @return context of the new group, or null if the group already exists
   */
  public DirContext createGroup(String groupName) throws Exception {
    tracer.enter("Groups:createGroup", sessionId);
    tracer.args ("groupName="+groupName, sessionId);
    //trim leading and trailing blanks
    groupName = groupName.trim();
    String relativeDn = "cn"+"="+groupName;

    // Only checks directly under the mla node. A clash elsewhere in the directory surfaces from
    // createNode and is mapped in the catch below.
    if (nodeExist(relativeDn)) {
      tracer.info("group="+groupName+" already exists", sessionId);
      tracer.exit("Groups:createGroup", sessionId);
      return null;
    }

    // Entries carry the configured group class plus top.
    Attribute ocAttr = new BasicAttribute("ObjectClass");
    ocAttr.add(groupClass);
    ocAttr.add("top");
    Attribute groupCnAttr = new BasicAttribute("cn", groupName);
    Attributes attribs = new BasicAttributes();
    attribs.put(ocAttr);
    attribs.put(groupCnAttr);

    // if active directory add sAMAccountName attribute
    if (isActiveDir) {
      Attribute samAttr = new BasicAttribute ("sAMAccountName", groupName);
      attribs.put(samAttr);
    }

    // otherwise add a placeholder member attribute
    if (!isActiveDir) {
      // Non Active Directory groups start with one member value, the single blank in
      // defaultMember.
      Attribute memberAttr = new BasicAttribute ("member", defaultMember);
      attribs.put(memberAttr);
    }

    DirContext dc = null;

    // the group is created directly under the mla node
    try {
      dc = createNode(relativeDn, attribs);
    } catch (Exception e) {
     // Matching is on exact message text, so createNode must report an existing name with this
     // message. Any other exception is rethrown unchanged.
     String groupAlreadyExists = DisplayMsg.NameAlreadyBoundException+"";
     if (e.getMessage().equals(groupAlreadyExists)) {
      tracer.info("group="+groupName+" already exists under a node, other than mla node, in the directory", sessionId);
      LoadException thisException = new LoadException();
      Exception comException  = thisException.throwLoadedException(DisplayMsg.GroupAlreadyExists+"");
      comException.fillInStackTrace();
      tracer.error(e.toString(), sessionId);
      tracer.exit("Groups:createGroup", sessionId);
      throw comException;
     } else {
      tracer.info("group="+groupName+" is not created", sessionId);
      tracer.exit("Groups:createGroup", sessionId);
      throw e;
     }
    }

    tracer.info("group="+groupName+" is successfully created", sessionId);
    tracer.exit("Groups:createGroup", sessionId);
    return dc;
  }

  /**
   * escapes special characters of a value used in an LDAP search filter
   */
  static String escapeFilterValue(String value) {
    // Escapes backslash, '*', '(', ')' and NUL as a backslash plus two hex digits. Example: "a*b"
    // becomes "a\2ab". All other characters pass through.
    StringBuffer sb = new StringBuffer();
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

  /**
   * gets a group's dn given group name, a convenience function
   * giving group's dn
   * 
   * @param groupName: name of the group, group should be unique
   *
   * @throws Exception general low level exceptions
   *
   * @return Group's DN 
   */
  public String getGroupDn (String groupName) throws Exception {
    tracer.enter("Groups:getGroupDn", sessionId);
    tracer.args ("groupName="+groupName, sessionId);
    //trim leading and trailing spaces
    groupName = groupName.trim();
    // Example: class "groupOfNames" and name "Sales (EU)" give
    // "(&(ObjectClass=groupOfNames)(cn=Sales \28EU\29))".
    String groupObjClass = mla.getSystemProfile().getGroupObjectClass();
    // looking for objectclass groupObjClass
    String filter = "(&("+"ObjectClass"+"="+groupObjClass+")";
    // looking for group cn
    filter = filter + "(" + "cn"+ "=" + escapeFilterValue(groupName) + "))";
    tracer.debug("filter="+filter, sessionId);
    String groupDn = null;
    NamingEnumeration resultsEnum = null;
    LoadException loadException = new LoadException();
    Exception comException = null;
    String[] attrsToReturn = new String[1];
    // Only cn is requested, since only the entry name is needed.
    attrsToReturn[0] = "cn";

    boolean flag = false;
    int retryCnt = 0;

    try {
      SearchControls constraints = new SearchControls();
      constraints.setReturningAttributes(attrsToReturn);
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
      // At most three attempts, each CommunicationException refreshing ctx first. If
      // refreshContext itself throws, the outer generic catch maps it to DirGeneralExcpt.
      while ((!flag) && (retryCnt < CONNECTION_RETRY_CNT)) {
        try {
          resultsEnum = ctx.search("", filter, constraints);
          flag = true;
        } catch (CommunicationException e) {
             tracer.info("..need to refresh context", sessionId);
             ctx = refreshContext();
             // retry
             retryCnt ++;
        }
      }

      // If several entries match, the last one returned wins. Relative names are completed with
      // base to give a full DN.
      while (resultsEnum != null && resultsEnum.hasMore()) {
        SearchResult sr = (SearchResult)resultsEnum.next();
        if (sr.isRelative()) {
          groupDn = sr.getName()+","+base;
        }
        else { 
          groupDn = sr.getName();
        }
      }
      if (resultsEnum != null) { resultsEnum.close(); }
    } catch (NamingException e) {
      comException = loadException.throwLoadedException(DisplayMsg.NamingException+"");
      tracer.error(e.toString(), sessionId);
    } catch (Exception e) {
      comException = loadException.throwLoadedException(DisplayMsg.DirGeneralExcpt+"");
      tracer.error(e.toString(), sessionId);
    } finally {
      if (resultsEnum != null) try { resultsEnum.close(); } catch (NamingException e) {}
      // After three failed attempts resultsEnum is null and nothing was read. This check replaces
      // any earlier mapped exception with DirGeneralExcpt.
      if ((!flag) && (retryCnt == CONNECTION_RETRY_CNT)) {
        tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
        comException = loadException.throwLoadedException(DisplayMsg.DirGeneralExcpt+"");
      }
      if (comException != null) {
        comException.fillInStackTrace(); 
        tracer.exit("getGroupDn", sessionId);
        throw comException;
      }
    }
      

    tracer.debug("groupDn="+groupDn, sessionId);
    tracer.exit("Groups:getGroupDn", sessionId);
    return groupDn;
  }

  /**
   * retrieves group object references given group's name,
   * this function in implementation side exposes
   * the dn of the group, but the interface to the 
   * client abstracts out the group's dn
   * 
   * @param groupName: name of the group, group should be unique
   *
   * @throws Exception general low level exceptions
   *
   * @return Group object for group name passed in
   */
  public Group getGroup(String groupName) throws Exception {
    tracer.enter("Groups:getGroup", sessionId);
    tracer.args ("groupName="+groupName, sessionId);
    //trim leading and trailing spaces
    groupName = groupName.trim();
    // Returns null rather than throwing when no group matches.
    String groupDn = getGroupDn(groupName);
    if (groupDn == null) {
      tracer.debug(groupName+" is not found", sessionId);
      tracer.exit("getGroup", sessionId);
      return null;
    }
    Group thisGroup = new Group(groupDn, this, groupClass, sessionId);
    tracer.exit("Groups:getGroup", sessionId);
    return thisGroup;
  }

/* this is called only if the node does not exist */
private DirContext createMLAnode(String mlaNode) throws Exception{
  tracer.enter("Groups:createMLAnode", sessionId);
  tracer.args ("mlaNode="+mlaNode, sessionId);

  String mla = mlaNode.substring(3, mlaNode.length());
  tracer.debug("mla="+mla, sessionId);
  tracer.info("creating multi level admin node="+mla, sessionId);

  Attribute[] attribs = new BasicAttribute[2];
  attribs[0] = new BasicAttribute("ObjectClass");
  attribs[0].add("organizationalUnit");
  attribs[1] = new BasicAttribute ("ou");
  attribs[1].add(mla);

  try {
    ctx = createNode(mlaNode, attribs);
  } catch (Exception e) {
    LoadException thisException = new LoadException();
    Exception comException  = thisException.throwLoadedException(DisplayMsg.CouldNotCreateMLANode+"");
    comException.fillInStackTrace();
    tracer.error(e.toString(), sessionId);
    tracer.error("Couldn't create Multi Level admin node", sessionId);
    tracer.exit("Groups:createMLAnode", sessionId);
    throw comException;
  }
  tracer.info("creating multi level admin node="+(mla)+" done", sessionId);
  tracer.exit("Groups:createMLAnode", sessionId);
  return ctx;
}

  /**
   * retrieves all groups
   *
   * @return a Vector of all group names in the directory
   */

  public Vector getGroups() throws Exception{
    // Returns the cn of every entry of the group class anywhere below ctx, or an empty Vector if
    // there are none. Retry and failure handling match getGroupDn.
    tracer.enter("getGroups", sessionId);
    String groupObjClass = mla.getSystemProfile().getGroupObjectClass();
    String filter = "(&("+"ObjectClass"+"="+groupObjClass+"))";
    NamingEnumeration resultsEnum = null;
    LoadException loadException = new LoadException();
    Exception comException = null;
    String[] attrsToReturn = new String[1];
    attrsToReturn[0] = "cn";
    Vector results = new Vector();

    boolean flag = false;
    int retryCnt = 0;

    try {
      SearchControls constraints = new SearchControls();
      constraints.setReturningAttributes(attrsToReturn);
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
      while ((!flag) && (retryCnt < CONNECTION_RETRY_CNT)) {
        try {
          resultsEnum = ctx.search("", filter, constraints);
          flag = true;
        } catch (CommunicationException e) {
             tracer.info("..need to refresh context", sessionId);
             ctx = refreshContext();
             // retry
             retryCnt ++;
        }
      }

      while (resultsEnum != null && resultsEnum.hasMore()) {

        SearchResult sr = (SearchResult)resultsEnum.next();
        // groupDn is computed only for tracing.
        String groupDn = "empty";
        if (sr.isRelative()) {
          groupDn = sr.getName()+","+base;
        }
        else { groupDn = sr.getName(); }
        Attributes groupAttrs = sr.getAttributes();
        Attribute groupCnAttr = groupAttrs.get("cn");
        // Takes only the first cn value. An entry without cn ends in DirGeneralExcpt through the
        // generic catch.
        String thisValue = (String)groupCnAttr.get();
        tracer.debug("group="+thisValue+" @dn="+groupDn, sessionId);
        results.addElement(thisValue);
      }
      if (resultsEnum != null) { resultsEnum.close(); }
    } catch (NamingException e) {
      comException = loadException.throwLoadedException(DisplayMsg.NamingException+"");
      tracer.error(e.toString(), sessionId);
    } catch (Exception e) {
      comException = loadException.throwLoadedException(DisplayMsg.DirGeneralExcpt+"");
      tracer.error(e.toString(), sessionId);
    } finally {
      if (resultsEnum != null) try { resultsEnum.close(); } catch (NamingException e) {}
      if ((!flag) && (retryCnt == CONNECTION_RETRY_CNT)) {
        tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
        comException = loadException.throwLoadedException(DisplayMsg.DirGeneralExcpt+"");
      }
      if (comException != null) {
        comException.fillInStackTrace(); 
        tracer.exit("getGroups", sessionId);
        throw comException;
      }
    }
    tracer.exit("getGroups", sessionId);
    return results;
  }

  /**
   * removes a group from the directory
   *
   * @param groupName: name of the group to remove
   *
   * @throws Exception general low level exceptions
   *
   * @return returns true if the group is successfully removed
   *   false otherwise
   */

  public boolean removeGroup(String groupName) throws Exception {
    // A group that cannot be found raises GroupDoesntExist instead of returning false.
    boolean ret = false;

    tracer.enter("Groups:removeGroup", sessionId);
    groupName = groupName.trim();

    tracer.args ("groupName="+groupName, sessionId);
    String groupDn = getGroupDn(groupName);
    if (groupDn == null) {
      tracer.info("Couldn't locate group="+groupName+
	" to remove from the directory", sessionId); 
      LoadException thisException = new LoadException();
      Exception comException  = thisException.throwLoadedException(DisplayMsg.GroupDoesntExist+"");
      comException.fillInStackTrace();
      tracer.exit("Groups:removeGroup", sessionId);
      throw comException;
    }

    // Rebuilds the name relative to ctx, so groups found deeper in the subtree, not just directly
    // under the mla node, can be deleted.
    String groupCn = "cn"+"="+getCnValue(groupDn);
    String groupBase = stripOffCnValue(groupDn);
    String relativeCtxBase = getRelativeContextBase (groupBase);

    //relative Distinguished name of the group node to delete
    String relativeDn = groupCn;
    if (relativeCtxBase != "")
      relativeDn = relativeDn+","+relativeCtxBase;
    // Stays false when the rebuilt name does not resolve under ctx.
    if (true == nodeExist(relativeDn))
      ret = destroyNode(relativeDn);

    tracer.info("group="+groupName+
	(ret?" was successfully removed":" couldn't be removed"), sessionId); 

    tracer.exit("Groups:removeGroup", sessionId);
    return ret;
  }

/*
 * closes the current context and drops it
 */
  public void resetContext() {
    // Close errors are ignored. ctx stays null until refreshContext or a new Groups assigns one.
    if (ctx != null) {
        try {
          ctx.close();
        }
        catch (Exception e) {}
        ctx = null;
      }
    }

  /**
   * refreshes the stale connection to the directory
   *
   * @throws Exception general low level exceptions
   *
   * @return DirContext refreshed directory context
   */
  public DirContext refreshContext() throws Exception {
    // Always reopens at base, the mla node, closes the old ctx and makes the new context the
    // current ctx as well as returning it.
    tracer.enter("Groups:refreshContext", sessionId);

    DirContext newCtx = null;
    LoadException loadException = new LoadException();
    Exception comException = null;

    try {
      tracer.info("..re-initializing context", sessionId);
      newCtx = createContext(dirManager, passwd, url, base, sessionId);
      resetContext();
      ctx = newCtx;
      tracer.info("..re-initialization done", sessionId);
    } catch (CommunicationException e) {
      // Mapped to DirCommuFail. The retry loops only catch CommunicationException from search, so
      // this ends up in their generic catch.
      comException = loadException.throwLoadedException(DisplayMsg.DirCommuFail+"");
      tracer.error(e.toString(), sessionId);
      throw comException;
    } catch (Exception e) {
      comException = loadException.throwLoadedException(DisplayMsg.DirGeneralExcpt+"");
      tracer.error(e.toString(), sessionId);
      throw comException;
    }

    tracer.exit("Groups:refreshContext", sessionId);
    return newCtx;
  }

}
