/*
 * Loads an LDAP group's membership when constructed by walking nested groups depth-first, then
 * answers membership questions and adds or removes values of the group entry's member attribute.
 * The constructor derives the group's cn and relative search base, and init calls
 * getMembers(String). That method searches one level under the group's container, recurses into
 * members that are groups and records members that are user DNs. detectLoops holds the lowercased
 * DNs on the current recursion path, so meeting one again aborts with a cyclic-nesting error.
 * groupMembersList, filled in visiting order, backs isDirectMember, isInheritedMember and
 * getMembers(); the add and remove calls do not update it.
 */
package DraveFen;

import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

public class Group extends Directory {
  /**
   * One GroupMembers per group visit, in visiting order; the top group is always first because
   * getMembers adds its entry before recursing.
   */
  private Vector groupMembersList = new Vector();
  /**
   * Lowercased DNs of the groups on the current recursion path; each is added on entering a group
   * and removed once its members are read without error.
   */
  private Vector detectLoops = new Vector();
	/**
	 * Aliases the members vector of the top group's entry, so it holds only user DNs stored
	 * directly in this group; stays null until getMembers visits groupDn.
	 */
	private Vector directMembers = null;

	private String groupCn = "";
  private String groupDn = "";
  private String sessionId = "";
  private String groupClass = "";
  private Groups groups;
  private Tracer tracer;
  DirContext ctx;
  /**
   * When non-empty it is appended after a comma to groupCn to form the relative DN that add and
   * remove modify.
   */
  String subCtxBase = "";


	/**
	 * Entries for this group itself are skipped, so only users recorded under nested groups count.
	 * For top group G containing subgroup S, which lists user u, the entry for S holds u and the
	 * result is true. The contains check is case-sensitive.
	 */
	public boolean isInheritedMember(String userDn) throws Exception {
		for (int i =0; i < groupMembersList.size(); i++) {
			GroupMembers gm = (GroupMembers)groupMembersList.elementAt(i);
			if (gm.groupDn.equalsIgnoreCase(this.groupDn)) {
				continue;
			}
			for (int j = 0; j < gm.members.size(); j++) {
				if (gm.members.contains(userDn)) {
					tracer.info("user="+name(userDn)+" is inherited from group="+name(gm.groupDn), sessionId);
					return true;
				}
			}
		}

		tracer.info("user="+name(userDn)+" is not an inherited from any other group",sessionId);
		return false;
	}

	/**
	 * Only users stored for this group are checked; members reached through nested groups are not.
	 */
	public boolean isDirectMember(String userDn) throws Exception {
		// checks if the userDn is a direct member of this group
		boolean ret = false;
		for (int i = 0; i < directMembers.size(); i++) {
			String member = (String)directMembers.elementAt(i);
			// The whole DN must match, ignoring case.
			if (member.equalsIgnoreCase(userDn)) {
				ret = true;
				break;
			}
		}
		tracer.info("user="+name(userDn)+" is"+(ret?"":"not")+" a direct member of the group="+name(groupDn), sessionId);
		return ret;
	}


	/**
	 * groupCn, subCtxBase and ctx are set before init because the walk and the later modify calls
	 * depend on them; init runs last so the members are loaded when the constructor returns.
	 */
	public Group(String _groupDn, Groups _groups, String _gClass, String _sessionId) throws Exception {
		tracer = Tracer.getInstance();
		sessionId = _sessionId;
		tracer.enter("Group",sessionId);
		groups  = _groups;
		groupClass = _gClass;
		groupDn = _groupDn;
		// get the contextBase for the user group.
		String mlaGroupBase = _groups.getContextBase();
		// first the container where in the group needs to be searched.
		groupCn = "cn=" + getCnValue(groupDn);
		tracer.debug("groupCn="+groupCn,sessionId);
		String groupBase = stripOffCnValue(groupDn);
		// get the relative context base.
		subCtxBase = getRelativeContextBase(groupBase, mlaGroupBase);
		tracer.debug("subCtxBase="+ subCtxBase, sessionId);
		ctx  = _groups.getContext();
		// load the members of the group.
	  init(groupDn);
		tracer.exit("Group",sessionId);
	}


	/**
	 * REMOVE_ATTRIBUTE with a value deletes only that value of member; the result is whatever
	 * modifyAttributes returns.
	 */
	public boolean removeMember(String userDn) throws Exception {
    boolean ret = false;
		tracer.enter("removeMember",sessionId);
		tracer.args("userDn="+userDn,sessionId);

		BasicAttribute memberAttr = new BasicAttribute("member",userDn);
		ModificationItem[] mods = new ModificationItem[1];
		mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, memberAttr);

		String relativeDn = groupCn;
		if(subCtxBase != "") {
			relativeDn = relativeDn + "," + subCtxBase;
		}

		ret = modifyAttributes(relativeDn, mods);
		tracer.exit("removeMember",sessionId);
		return ret;
	}

  /**
   * Both sides are lowercased, so the match ignores case. getMembers() rebuilds and logs the
   * flattened list on every call.
   */
  public boolean isMember(String uid) throws Exception {
    tracer.enter("isMember",sessionId);
    tracer.args("uid="+uid, sessionId);
		boolean ret = false;
		uid = uid.toLowerCase();

		// This checks the flattened list of direct and inherited users for the DN, ignoring case.
		Vector members = getMembers();
		for (int i = 0; i < members.size(); i++) {
			String member = (String)members.elementAt(i);
			member = member.toLowerCase();
			if (member.equals(uid)) {
				ret = true;
				break;
			}
		}
		tracer.info("=>"+ret, sessionId);
		tracer.exit("isMember", sessionId);
		return ret;
	}

	/**
	 * One ADD_ATTRIBUTE item per DN, all sent in a single modification on the group entry.
	 */
	public boolean addMembers(String []usersDn) throws Exception {
		boolean ret = false;
		tracer.enter("addMembers",sessionId);
		ModificationItem[] mods = null;
		if(usersDn.length > 0)
			mods = new ModificationItem[usersDn.length];

		for (int i = 0; i < usersDn.length; i++) {
			BasicAttribute memberAttr = new BasicAttribute("member",usersDn[i]);
			mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE, memberAttr);
		}
		String relativeDn = groupCn;
		if(subCtxBase != "") {
			relativeDn = relativeDn + "," + subCtxBase;
		}
		ret = modifyAttributes(relativeDn, mods);
		tracer.exit("addMembers",sessionId);
		return ret;
	}



	/**
	 * Single-value form of addMembers, sent through the same relative DN.
	 */
	public boolean addMember(String userDn) throws Exception {
		boolean ret = false;
		tracer.enter("addMember",sessionId);
		tracer.args("userDn="+userDn,sessionId);

		BasicAttribute memberAttr = new BasicAttribute("member",userDn);
		ModificationItem[] mods = new ModificationItem[1];
		mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, memberAttr);
		String relativeDn = groupCn;
		if(subCtxBase != "") {
			relativeDn = relativeDn + "," + subCtxBase;
		}
		ret = modifyAttributes(relativeDn, mods);
		tracer.exit("addMember",sessionId);
		return ret;
	}


  public void init(String thisGroupDn) throws Exception {
    // add the members of this group including the sub groups.
    tracer.info("Getting members of group="+name(thisGroupDn),sessionId);
    getMembers(thisGroupDn);
    // Each finished level removes its own path entry, so after a successful walk the path should
    // be empty again.
    if (detectLoops.size() != 0) {
      tracer.error("DFS is not reset.", sessionId);
    }
    tracer.info("Successfully retrieved the members of group="+name(thisGroupDn),sessionId);
  }

  /**
   * Depth-first walk. If A contains B and B contains A, the path grows to [a, b], and visiting A
   * again finds a in detectLoops and throws CyclicNestingFound.
   */
  public void getMembers(String thisGroupDn) throws Exception {
    tracer.enter("getMembers("+name(thisGroupDn)+")", sessionId);
    if(detectLoops.contains(thisGroupDn.toLowerCase()) ){
      // there is a cycle
      tracer.error("Detected Cyclic Nesting of groups", sessionId);
      tracer.error("DFS="+Util.toString(detectLoops, " -> ") + " -> "+thisGroupDn, sessionId);

      LoadException thisException = new LoadException();
      Exception comException = thisException.throwLoadedException( ""+DisplayMsg.CyclicNestingFound);
      comException.fillInStackTrace();
      throw comException;
    }

    detectLoops.addElement(thisGroupDn.toLowerCase());
		GroupMembers groupMembers = new GroupMembers(thisGroupDn);
    groupMembersList.addElement(groupMembers);
		// directMembers is bound to this same vector, so users added below appear in it too.
		if (thisGroupDn.equalsIgnoreCase(this.groupDn)) {
			directMembers = groupMembers.members;
		}

    String mlaGroupBase = groups.getContextBase();
    // These locals shadow the fields, so a nested group is searched in its own container without
    // changing the values that add and remove use.
    String groupCn = "cn=" + getCnValue(thisGroupDn);
    tracer.debug("groupCn="+groupCn, sessionId);
    String groupBase = stripOffCnValue(thisGroupDn);
    String subCtxBase = getRelativeContextBase(groupBase, mlaGroupBase);
    tracer.debug("subCtxBase="+ subCtxBase, sessionId);

    // get a context
    ctx  = groups.getContext();

    String attributeToReturn = "member";

    // With group class groupOfNames and cn admins, this yields
    // (&(ObjectClass=groupOfNames)(cn=admins)). The cn is unescaped from its DN form first, so DN
    // escapes do not reach the filter escaping.
    String filter = "(&(ObjectClass=" + groupClass + ")";

    // add the filter to get the group object. with cn=xxxx
    // the cn value is taken out of its DN form and escaped for the filter
    filter = filter + "(cn="
        + Groups.escapeFilterValue((String) Rdn.unescapeValue(getCnValue(thisGroupDn))) + "))";
    tracer.debug("filter="+filter, sessionId);
    tracer.debug("attribute to return="+attributeToReturn, sessionId);
    NamingEnumeration resultsEnum = null;

    LoadException loadException = new LoadException();
    Exception comException = null;
    String [] attrsToReturn = new String[1];
    attrsToReturn[0] = attributeToReturn;
    try {

        SearchControls constraints = new SearchControls();
        constraints.setReturningAttributes(attrsToReturn);
        // Only direct children of the relative base match, so the group entry must sit right in
        // that container.
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);

        // Search for objects that have those matching attributes
				boolean flag = false;
				int retryCnt = 0;
				// Up to three attempts, with the context refreshed after each
				// CommunicationException. If all three fail, the walk ends in a general directory
				// error.
				while (!flag && (retryCnt < CONNECTION_RETRY_CNT)) {
					try {
						resultsEnum =  ctx.search(subCtxBase, filter, constraints);
						flag = true;
					} catch (CommunicationException e) {
						tracer.info("..need to refresh context", sessionId);
						// The refreshed context replaces the field, so later searches in this walk
						// use it as well.
						ctx = refreshContext();
						retryCnt ++;
					}
				}
				if (!flag) {
					tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
					throw loadException.throwLoadedException(""+DisplayMsg.DirGeneralExcpt);
				}

				while (resultsEnum != null && resultsEnum.hasMore()) {
					SearchResult sr = (SearchResult)resultsEnum.next();
					Attributes groupAttrs = sr.getAttributes();
					Attribute groupCnAttr = groupAttrs.get(attributeToReturn);
					// Entries returned without a member attribute contribute nothing.
					if(groupCnAttr == null)
						continue;
					NamingEnumeration e = groupCnAttr.getAll();
					while (e.hasMore())	{
						String member = (String)e.next();
						tracer.info("member="+member, sessionId);
						if(member.length() == 0)
							continue;
						// The group test comes first, so a DN accepted by both contexts is walked
						// as a group.
						if (groups.isValidDn(member)) {
							// the member is a group. so get the members of that group.
							tracer.info("member="+member+" is a group", sessionId);
							tracer.debug("get members of the sub group="+name(member), sessionId);
							// A cyclic error raised deeper passes through the catch below, which
							// rethrows it unchanged, so every level reports the same message.
							getMembers(member);
						} else if(groups.getUserContext().isValidDn(member) ) {
							tracer.info("member="+member+" is a user, belonging to group="+name(groupCn), sessionId);
							// Only user DNs are stored; a nested group gets its own GroupMembers
							// entry instead of appearing here.
							groupMembers.members.addElement(member);
						} else {
							tracer.info("group="+name(groupCn)+" has a member="+member+" that's neither an user nor a group", sessionId);
              tracer.info(" ... ignoring member="+member,sessionId);
						}
					}// while more
				} // more results

				if(resultsEnum != null)
					resultsEnum.close();

      } // try
      catch (NamingException e) {
        comException = loadException.throwLoadedException(""+DisplayMsg.NamingException);
				tracer.error(e.toString(), sessionId);
			} catch(Exception  e) {
        // Compares the message as text so a cyclic-nesting error is not replaced by the general
        // directory error.
        if((DisplayMsg.CyclicNestingFound+"").equals(e.getMessage()) ) {
					tracer.error("..bubbling up CyclicNestingFound Exception", sessionId);
					throw e;
        } else {
  				comException = loadException.throwLoadedException( ""+DisplayMsg.DirGeneralExcpt);
					tracer.error(e.toString(),sessionId);
				}
      } finally {
				// the enumeration is closed on every way out, failures included
				if(resultsEnum != null)
					try { resultsEnum.close(); } catch (NamingException e) {}
				 // A mapped failure is thrown here after the close; on these paths the removal of
				 // this group from detectLoops below is skipped.
				 if(comException != null) {
					 comException.fillInStackTrace();
					 tracer.exit("getMembers", sessionId);
           throw comException;
         }
       }
    tracer.debug("Removing from detect loops", sessionId);
    tracer.debug("DFS="+ Util.toString(detectLoops, " -> "), sessionId);
    // Removing the entry lets a group be reached again through another branch. If A contains B and
    // C, and both contain D, D is visited twice without a cycle and gets two entries.
    detectLoops.removeElement(thisGroupDn.toLowerCase() );
    tracer.debug("DFS="+ Util.toString(detectLoops, " -> "), sessionId);
    tracer.debug("group="+name(thisGroupDn)+" has members = {"+Util.toString(groupMembers.members, "; ") +"]", sessionId);
    tracer.exit("getMembers("+name(thisGroupDn)+"}", sessionId);
  }// getMembers


	/**
	 * Duplicates are dropped ignoring case and the first spelling wins. If A lists uid=Bob and
	 * nested B lists uid=bob, only uid=Bob is returned.
	 */
	public Vector getMembers() throws Exception {
		Vector members = new Vector();
		Vector seenMembers = new Vector();
		tracer.info("Composition of the group="+name(groupCn),sessionId);
		tracer.info("-----------------------------------------", sessionId);
		for (int i = 0; i < groupMembersList.size(); i++) {
			GroupMembers gm = (GroupMembers)groupMembersList.elementAt(i);
			tracer.info(" - Group="+name(gm.groupDn)+" with members:",sessionId);
			if(gm.members.size() == 0)
				tracer.info("   ----> No members", sessionId);
			for (int j = 0; j <  gm.members.size(); j++) {
				String m = (String)gm.members.elementAt(j);
				tracer.info("   ---->"+m, sessionId);
				if (!seenMembers.contains(m.toLowerCase())) {
					seenMembers.addElement(m.toLowerCase());
					members.addElement(gm.members.elementAt(j));
				}
			}
		}


		tracer.info("-----------------------------------------", sessionId);

		tracer.info("Members of the group="+name(groupCn),sessionId);
		for (int i = 0; i < members.size(); i++) {
			tracer.info("Member="+members.elementAt(i), sessionId);
		}
		return (members);
	}

	  // get and refresh the context for naming service.
  public DirContext getContext() {
  	return ctx;
  }

  /**
   * Replaces the shared context, so searches and later callers of getContext use the new
   * connection.
   */
  public DirContext refreshContext() throws Exception {
  	ctx = groups.refreshContext();
  	return ctx;
  }

	/**
	 * Users found directly in one visited group; nested groups are not listed in members.
	 */
	class GroupMembers {
		public String groupDn;
		public Vector members;
		public Vector groups;

		GroupMembers(String _gDn) {
			members = new Vector();
			groupDn = _gDn;
		}

	}


}
