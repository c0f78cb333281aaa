/*
 * Manages groups held in an LDAP directory for a multi-level admin layer. It creates, renames and
 * removes groups, adds and removes members, lists members, checks superuser status and
 * authenticates users by binding as them. Setup runs in a fixed order: init stores the session id
 * and gets the shared tracer. initRegistryReader then loads the manager credentials, URL and
 * superuser group name, and initSystemProfile reads the profile's user base. Only after that are
 * the Groups and Users contexts built from those values. initUserGroups runs the whole chain, but
 * initLogin never builds the Groups context. Failures are exceptions from LoadException that carry
 * a DisplayMsg code.
 */
package DraveFen;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.directory.DirContext;

//
// This class provides MultiLevel Admin interfaces.
//
public class DraveFen_2
{

	private String traceLevel = "Debug";

	String sessionId = null; // unique session identifier

	/**
	 * Also acts as the run-once guard: while it is null, initRegistryReader loads every connection
	 * field below, and once it is set later calls reuse the cached values.
	 */
	RegistryReader ra = null;
	String dirManager = null;
	String passwd = null;
	String dirType = null;
	String ldapUrl = null;
	// user base read from the system profile
	String sysUserBase = null;
	// default value, replaced by the registry value in initRegistryReader
	String ciscoBase = "o=cisco.com";

	/**
	 * Holds nothing until init or setTraceLevel runs, so almost every method here needs one of
	 * them to be called first.
	 */
	Tracer tracer = null;

	Directory dir = null;

	boolean superUser = false;

	/**
	 * Set only in initUserGroups, so every group method fails if the object was only set up
	 * through initLogin.
	 */
	private Groups groups;

	private DisplayMsg displayMsg = new DisplayMsg();

	private SystemProfile systemProfile;

	// Superuser group name read from registry
	private String superUserGroupName = "SuperUserGroup";

	/**
	 * Built once by initUserContext with whatever user base the system profile holds at that
	 * moment; later calls to setUserBase do not rebuild it.
	 */
	private Users users;

	public void setSessionId(String sid)
	{
		sessionId = sid;
	}

	/**
	 * The mla base is required and a blank one throws MlaBaseNotSpecified before any directory
	 * work. The registry must be read before the profile and the Groups context, since both are
	 * built from the manager DN, password and URL it loads. The user context comes last because
	 * setUserBase writes into the system profile.
	 */
	public void initUserGroups(String sid, String mlaBase, String userBase) throws Exception
	{
		init(sid);
		tracer.info("initUserGroups:user groups base=" + mlaBase, sid);

		// remove spaces before and after the comma (,) between rdns
		mlaBase = Util.killSpaceInDn(mlaBase);
		userBase = Util.killSpaceInDn(userBase);

		// The check comes after the space removal, so a base made only of spaces is still rejected
		// here.
		if ((mlaBase == null) || (mlaBase.trim().equals(""))) {
			LoadException thisException = new LoadException();
			Exception comException = thisException.throwLoadedException("" + DisplayMsg.MlaBaseNotSpecified);
			comException.fillInStackTrace();
			tracer.error("Invalid mla base value in " + "User->Access Rights-> Configure MLA Parameters", sessionId);

			tracer.exit("init", sessionId);
			throw comException;
		}
		initRegistryReader(sid);
		initSystemProfile(sid);

		groups = new Groups(dirManager, passwd, ldapUrl, mlaBase, sid, this);
		tracer.debug("Groups context initialized", sessionId);

		initUserContext(sid, userBase);

		tracer.info("DraveFen object is initialized " + "for LDAP user groups access", sessionId);
	}

	/**
	 * Does nothing when a Users context already exists. Otherwise setUserBase may first replace
	 * the profile's base, and the new context is then rooted at the resulting getUserBase value,
	 * so systemProfile must already be initialized.
	 */
	public void initUserContext(String sid, String userBase) throws Exception
	{

		if (users == null) {
			setUserBase(userBase);
			users = new Users(dirManager, passwd, ldapUrl, getUserBase(), sid, this);
			tracer.info("Users context initialized", sessionId);
		}

	}

	/**
	 * Runs only once. It records the profile's user base in sysUserBase before setUserBase can
	 * override it, which is what isMLAAdminEnterpriseUser later compares against.
	 */
	private void initSystemProfile(String sid) throws Exception
	{
		if (systemProfile == null) {
			systemProfile = new SystemProfile(dirManager, passwd, ldapUrl, ciscoBase, dirType, sid);
			systemProfile.close();
			tracer.info("System Profile context initialized", sessionId);
			sysUserBase = systemProfile.getUserBase();
		}
	}

	private void usage()
	{
		System.out.println("Usage: mla.exe ");
		System.out.println("     -getGroups <user> // groups user belongs");
		System.out.println("     -add <groupName> <user> // to add a user to " + "group ");
		System.out.println("     -rem <groupName> <user> // to remove an user " + "from a group");
	}

	public void SessionLog(String filePrefix, String msg)
	{
		Tracer.SessionLog(filePrefix, msg);
	}

	// return the users of a group
	public Vector getUsers(String groupName) throws Exception
	{
		String member = null;
		Vector usersList = new Vector();
		Vector membersList = null;

		Group thisGroup = groups.getGroup(groupName);
		if (thisGroup != null) {
			membersList = thisGroup.getMembers();
		}
		if ((thisGroup == null) || (membersList == null) || (membersList.size() <= 0)) {
			tracer.debug("There are no users in the group=" + groupName, sessionId);

			tracer.exit("getUsers", sessionId);
			return null;
		}

		for (int i = 0; i < membersList.size(); i++) {
			member = (String) membersList.elementAt(i);
			User thisUser = users.getUserInfo(member);
			// just in case that user no longer exists
			if (thisUser == null) {
				tracer.info("user=" + member + " is no longer exists. " + "Removing from group=" + groupName,
						sessionId);
				// remove the user from group that no longer exists
				thisGroup.removeMember(member);
				continue;
			}

			usersList.addElement(thisUser);
		}

		for (int i = 0; i < usersList.size(); i++) {
			User u = (User) usersList.elementAt(i);
			tracer.info("f=" + u.getFirstName(), sessionId);
			tracer.info("l=" + u.getLastName(), sessionId);
		}

		return usersList;
	}

	// check if MLA admins use enterprise base
	public boolean isMLAAdminEnterpriseUser()
	{
		boolean flag = false;
		String adminUserBase = systemProfile.getUserBase().toLowerCase();
		String enterpriseUserBase = sysUserBase.toLowerCase();

		adminUserBase = killSpacesInDn(adminUserBase);
		enterpriseUserBase = killSpacesInDn(enterpriseUserBase);

		tracer.info("Comparing MLA base with enterprise base", sessionId);
		tracer.info(adminUserBase + " and " + enterpriseUserBase, sessionId);

		if (adminUserBase.indexOf(enterpriseUserBase) == -1) {
			tracer.info("MLA Administrators are not enterprise users", sessionId);
		} else {
			flag = true;
			tracer.info("MLA Administrators are enterprise users", sessionId);
		}

		return flag;
	}

	public String getMessage(int errorCode)
	{
		return displayMsg.getMessage(errorCode);
	}

	public String getMessage(String errorCode)
	{
		return displayMsg.getMessage(errorCode);
	}

	// To support renaming a group
	public boolean renameGroup(String orig, String dest) throws Exception
	{
		boolean ret = false;

		tracer.enter("removeGroup", sessionId);
		tracer.args("groupName=" + orig, sessionId);
		ret = groups.renameGroup(orig, dest);

		tracer.info("=>" + ret, sessionId);
		tracer.exit("removeGroup", sessionId);

		return ret;
	}

	// To add multiple users to the group-groupName
	public boolean addUsersToGroup(String usersList, String groupName) throws Exception
	{
		tracer.enter("addUsersToGroup", sessionId);
		tracer.args("groupName=" + groupName, sessionId);
		tracer.args("usersList=" + usersList, sessionId);
		Group thisGroup = null;
		boolean ret = false;

		if ((groupName != "") && (groupName != null)) {
			thisGroup = groups.getGroup(groupName);
		}

		if ((groupName == "") || (groupName == null) || (thisGroup == null)) {
			tracer.debug("in valid group name", sessionId);
			tracer.exit("addUserToGroup", sessionId);
			return ret;
		}

		StringTokenizer st = new StringTokenizer(usersList, ";");
		while (st.hasMoreTokens()) {
			String userInfo = st.nextToken();
			String userId = userInfo.trim();
			User u = users.getUserDn(null, null, userId);
			// an unknown id is skipped, and the remaining ids are still added
			if (u == null) {
				tracer.debug("user=" + userId + " doesn't exist", sessionId);
				continue;
			}
			String userDN = u.getDistinguishingName();
			{
				// The membership check stops the same DN from being added to the group twice.
				if (!thisGroup.isMember(userDN)) {
					thisGroup.addMember(userDN);
					tracer.debug("user=" + userDN + "is added to the group=" + groupName, sessionId);
				} else {
					tracer.debug("user=" + userDN + "is already a member of the group=" + groupName, sessionId);
				}
			}
		}

		tracer.exit("addUsersToGroup", sessionId);
		return ret;
	}

	// kill spaces between the rdns.
	public String killSpacesInDn(String dn)
	{
		return Util.killSpaceInDn(dn);
	}

	// validate a dn special for UCT to validate that a node exists.
	public int validateDn(String dn) throws Exception
	{
		int ret = 1;
		// The registry values must be loaded before the bind below, which uses the manager DN,
		// password and URL.
		initRegistryReader(sessionId);

		int index = dn.indexOf(",");
		String base = dn.substring(index + 1, dn.length());
		String findThisNode = dn.substring(0, index);

		tracer.debug("Checking if node=" + findThisNode + "exists under the tree=" + base, sessionId);

		// A local Directory subclass that binds at the parent base. Its context is used only for
		// the nodeExist lookup and is closed right after.
		class Validate extends Directory
		{
			private DirContext ctx = null;

			private String sessionId = "";

			public Validate(String dm, String pwd, String url, String base, String sid) throws Exception
			{

				this.sessionId = sid;
				ctx = createContext(dm, pwd, url, base, sid);
			}

			public DirContext getContext()
			{
				return ctx;
			}

		}

		Validate validate = new Validate(dirManager, passwd, ldapUrl, base, sessionId);
		boolean exists = validate.nodeExist(findThisNode);
		validate.close();
		if (!exists) {
			// create a exception on the fly
			LoadException loadException = new LoadException();
			Exception comException = loadException.throwLoadedException("" + DisplayMsg.InvalidDN);
			comException.fillInStackTrace();
			tracer.error(dn + " is not a valid dn", sessionId);
			tracer.error("Invalid dn error code: " + DisplayMsg.InvalidDN, sessionId);
			throw comException;
		} else {
			ret = 0;
			tracer.info(dn + " is a valid dn", sessionId);
		}

		return ret;
	}

	public static void main(String[] args)
	{
		try {
			DraveFen_2 mla = new DraveFen_2();
			mla.init("TEST Base");
			System.out.println("calling init()");

			mla.initUserGroups("NestedGroup Test", "ou=Admins,o=cisco.com", "ou=Users,o=cisco.com");

			System.out.println("Reading contents of MLAGroups");
			mla.getUsers("MLAGroups");

			System.out.println("Getting groups of testuser1");
			mla.getGroups("testuser1");

		} catch (Exception e) {
			System.out.println("message=" + e.getMessage());
			System.out.println(e.toString());
		}
	}

	public void deleteFile(String filename)
	{
		Tracer.deleteFile(filename);
	}

	public void getUserInfo(String uid) throws Exception
	{
		users.getUserInfo(uid);
	}

	/**
	 * Takes DNs separated by ";" and uses them without trimming. Only direct members are removed.
	 * Each token is processed before any exception is raised, so removals that succeeded stay in
	 * place even when the call throws. Example: one DN that is both direct and inherited, plus one
	 * DN that is only inherited, ends in NotDirectMemberAndMemberBothInheritedAndDirect.
	 */
	public boolean removeUsersFromGroup(String listOfusers, String groupName) throws Exception
	{
		tracer.enter("removeUsersFromGroup", sessionId);
		tracer.args("groupName=" + groupName, sessionId);
		tracer.args("listOfusers=" + listOfusers, sessionId);

		Group thisGroup = null;
		boolean ret = false;
		boolean notDirectMembersFound = false;
		Vector notDeletedUsers = new Vector();
		boolean IsDeletedUserInheritedMember = false;
		Vector deletedDirectButAlsoInheritedUsers = new Vector();
		if ((groupName != "") && (groupName != null)) {
			thisGroup = groups.getGroup(groupName);
		}

		if ((groupName == "") || (groupName == null) || (thisGroup == null)) {
			tracer.debug("in valid group name", sessionId);
			tracer.exit("removeUserFromGroup", sessionId);
			return ret;
		}

		StringTokenizer st = new StringTokenizer(listOfusers, ";");
		while (st.hasMoreTokens()) {
			String userDn = st.nextToken();

			String userName = Users.getUserName(userDn);

			// check if member is a direct member
			if (thisGroup.isDirectMember(userDn)) {
				thisGroup.removeMember(userDn);

				// if the user is deleted but still appears in show group
				// due to being it being an inherited member, flag it
				if (thisGroup.isInheritedMember(userDn)) {
					deletedDirectButAlsoInheritedUsers.addElement(userDn);
					IsDeletedUserInheritedMember = true;
				}

				tracer.debug("user=" + userName + " is removed from the group=" + groupName, sessionId);
			}
			else
				if (thisGroup.isMember(userDn)) { // not a direct member
					notDirectMembersFound = true;
					notDeletedUsers.addElement(userDn);
					tracer.info("userDn=" + userDn + " is not a direct member of " + groupName + " ; Cannot be deleted",
							sessionId);
				} else {
					// not a member of this group, no action taken
					tracer.debug(
							"user=" + userName + " cannot be deleted as it is not a member of the group=" + groupName,
							sessionId);
				}
		}

		// create a exception on the fly
		LoadException thisException = new LoadException();
		Exception comException;

		if (deletedDirectButAlsoInheritedUsers.size() > 0) {
			tracer.info("Following users are deleted, however they may still"
					+ " appear as they are also inherited", sessionId);
			tracer.info("         [ " + Util.toString(deletedDirectButAlsoInheritedUsers, ";") + " ]", sessionId);
		}

		if (notDeletedUsers.size() > 0) {
			tracer.info("Following users are not deleted as they are not " + "direct members of the group="
					+ groupName, sessionId);
			tracer.info("         [ " + Util.toString(notDeletedUsers, ";") + " ]", sessionId);
		}

		// just deleted a inherited member
		if (IsDeletedUserInheritedMember && !notDirectMembersFound) {
			comException = thisException.throwLoadedException("" + DisplayMsg.MemberBothInheritedAndDirect);
			comException.fillInStackTrace();
			throw comException;
		}

		// tried to delete a not direct member
		if (!IsDeletedUserInheritedMember && notDirectMembersFound) {
			comException = thisException.throwLoadedException("" + DisplayMsg.NotDirectMemberDeleteFail);
			comException.fillInStackTrace();
			throw comException;
		}

		// deleted a inherited member and not direct too
		if (IsDeletedUserInheritedMember && notDirectMembersFound) {
			comException = thisException.throwLoadedException("" + DisplayMsg.NotDirectMemberAndMemberBothInheritedAndDirect);
			comException.fillInStackTrace();
			throw comException;
		}

		tracer.exit("removeUsersFromGroup", sessionId);
		return ret;
	}

	/**
	 * return true if it is super user group
	 */
	public boolean isSuperUserGroup(String groupName)
	{
		boolean ret = false;

		tracer.enter("isSuperUserGroup", sessionId);
		tracer.args("groupName=" + groupName, sessionId);
		groupName = groupName.trim();

		if (groupName.equals(superUserGroupName)) {
			ret = true;
		}

		tracer.info("=>" + ret, sessionId);
		tracer.exit("isSuperUserGroup", sessionId);
		return ret;
	}

	public Users getUserContext()
	{
		return users;
	}

	/**
	 * Runs only while ra is null and overwrites the default base and superuser group name with
	 * registry values. It traces through tracer, so init must have run first.
	 */
	private void initRegistryReader(String sid) throws Exception
	{
		if (ra == null) {
			ra = new RegistryReader(sid);
			dirManager = ra.managerDn();
			passwd = ra.managerPassword();
			ciscoBase = ra.ciscoBase();
			dirType = ra.dirType();
			ldapUrl = ra.ldapUrl();
			superUserGroupName = ra.getSuperUserGroupName();

			tracer.info("Registry reading completed", sessionId);
		}
	}

	public boolean isSuperUser(String userDn) throws Exception
	{
		tracer.enter("isSuperUser", sessionId);
		tracer.args("userDn=" + userDn, sessionId);
		boolean ret = false;

		Group suGroup = groups.getGroup(superUserGroupName);
		if (suGroup != null) {
			ret = suGroup.isMember(userDn);
		}
		tracer.info(userDn + (ret ? " is a " : " is not a ") + " super user", sessionId);

		return ret;
	}

	public boolean fileExists(String filename)
	{
		return Tracer.fileExists(filename);
	}

	public boolean createGroup(String groupName) throws Exception
	{
		tracer.enter("createGroup", sessionId);
		tracer.args("groupName=" + groupName, sessionId);

		if (groups.exists(groupName) == false) {
			groups.createGroup(groupName);
		} else {
			tracer.debug("group=" + groupName + " already exists", sessionId);
		}

		tracer.exit("createGroup", sessionId);

		return true;
	}

	public boolean removeGroup(String groupName) throws Exception
	{
		boolean ret = false;

		tracer.enter("removeGroup", sessionId);

		groupName = groupName.trim();

		// the super user group cannot be removed
		if (groupName.equals(superUserGroupName) == true) {
			tracer.info(superUserGroupName + " is a super user group. " + "Cann't be deleted", sessionId);
			return ret;
		}

		if (groups.exists(groupName) == true) {
			ret = groups.removeGroup(groupName);
		} else {
			tracer.debug("group=" + groupName + " deosn't exist", sessionId);
		}

		tracer.info("=>" + ret, sessionId);

		tracer.exit("removeGroup", sessionId);

		return ret;
	}

	// same as initUserGroups() but does not initialize group contexts, used for
	// LDAP login
	public void initLogin(String sid, String userBase) throws Exception
	{
		init(sid);
		initRegistryReader(sid);

		// remove spaces before and after the comma (,) between rdns
		userBase = Util.killSpaceInDn(userBase);
		try {
			initSystemProfile(sid);
		} catch (Exception ex) {
			if ((DisplayMsg.DirCommuFail + "").equals(ex.getMessage()))
			{
				// create a exception on the fly
				LoadException thisException = new LoadException();
				Exception comException = thisException.throwLoadedException("" + DisplayMsg.OnlyCCMAdminAllowed);
				comException.fillInStackTrace();
				tracer.error("Unable to communicate with LDAP server." + "enum=" + DisplayMsg.OnlyCCMAdminAllowed,
						sessionId);
				throw comException;
			}
			throw ex;
		}
		initUserContext(sid, userBase);

		tracer.info("DraveFen object is initialized for LDAP login", sessionId);
	}

	public boolean removeUserFromGroup(String userDn, String groupName) throws Exception
	{
		tracer.enter("removeUserFromGroup", sessionId);
		tracer.args("groupName=" + groupName, sessionId);
		tracer.args("users=" + userDn, sessionId);

		Group thisGroup = null;
		boolean ret = false;

		if ((groupName != "") && (groupName != null)) {
			thisGroup = groups.getGroup(groupName);
		}

		if ((groupName == "") || (groupName == null) || (thisGroup == null)) {
			tracer.debug("in valid group name", sessionId);
			tracer.exit("removeUserFromGroup", sessionId);
			return ret;
		}

		String userName = Users.getUserName(userDn);

		if (thisGroup.isMember(userDn)) {
			thisGroup.removeMember(userDn);
			tracer.debug("user=" + userName + " is removed from the group=" + groupName, sessionId);
		} else {
			// not a member of this group, no action taken
			tracer.debug("user=" + userName + " cannot be deleted as it is not a member of the group=" + groupName,
					sessionId);
		}

		tracer.exit("removeUserFromGroup", sessionId);
		return ret;
	}

	public boolean catchMe() throws Exception
	{
		tracer.enter("catchMe", sessionId);

		boolean ret = false;

		// forcefully generate a exception
		if (ret == false) {
			// create a exception on the fly
			LoadException loadException = new LoadException();
			Exception comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			comException.fillInStackTrace();
			tracer.exit("catchMe", sessionId);
			throw comException;
		}

		return ret;
	}

	public DraveFen_2() throws Exception
	{

	}

	public String GetSessionFileInfo(String filename)
	{
		return Tracer.GetSessionFileInfo(filename);
	}

	public SystemProfile getSystemProfile()
	{
		return systemProfile;
	}

	// User Base DN - the root of Enterprise application Users
	public String getUserBase()
	{
		return systemProfile.getUserBase();
	}

	public void setUserBase(String userBase)
	{
		if ((userBase == null) || (userBase.trim().equals("")) == true) {
			tracer.info("User Base value is invalid. Keeping the base"
					+ " in system profile " + getUserBase(), sessionId);
		} else
			if (userBase.equalsIgnoreCase(systemProfile.getUserBase()) == true) {
				tracer.info("MLA User Base is the same as in system profile: " + userBase, sessionId);
			} else {
				tracer.info("Setting MLA User Base value in system profile: " + userBase, sessionId);
				systemProfile.setUserBase(userBase);
			}
	}

	public void setTraceLevel(String _traceLevel)
	{
		traceLevel = _traceLevel;
		if (tracer == null) {
			tracer = Tracer.getInstance();
		}
		tracer.info("Setting trace level to " + _traceLevel, sessionId);
		Tracer.setTraceLevel(traceLevel);
	}

	public boolean addUserToGroup(String users, String groupName) throws Exception
	{
		tracer.enter("addUserToGroup", sessionId);
		tracer.args("groupName=" + groupName, sessionId);
		tracer.args("users=" + users, sessionId);

		Group thisGroup = null;

		boolean ret = false;

		if ((groupName != null) && (groupName.trim().equals("") != true)) {
			thisGroup = groups.getGroup(groupName);
		}

		if ((groupName == null) || (groupName.trim().equals("")) || (thisGroup == null)) {
			tracer.debug("in valid group name", sessionId);
			tracer.exit("addUserToGroup", sessionId);
			return ret;
		}

		StringTokenizer st = new StringTokenizer(users, ";");
		while (st.hasMoreTokens()) {
			String userDn = st.nextToken();
			{
				String userName = Users.getUserName(userDn);

				if (thisGroup.isMember(userDn) != true) {
					thisGroup.addMember(userDn);
					tracer.debug("user=" + userName + "is added to the group=" + groupName, sessionId);
				} else {
					tracer.debug("user=" + userName + "is already a member of the group=" + groupName, sessionId);
				}
			}
		}

		tracer.exit("addUserToGroup", sessionId);
		return ret;
	}

	public void WriteLog(String filePrefix, String msg)
	{
		Tracer.WriteLog(filePrefix, msg);
	}

	// set the session id of this object and get the tracer
	public void init(String sid) throws Exception
	{

		sessionId = sid;
		tracer = Tracer.getInstance();
	}

	public Login authenticate(String userInfo, String password) throws Exception
	{
		tracer.debug("authenticating user=" + userInfo, sessionId);

		User thisUser = users.getUserDistingushingName(userInfo);

		if (thisUser == null) {
			// create a exception on the fly
			LoadException thisException = new LoadException();
			Exception comException = thisException.throwLoadedException("" + DisplayMsg.UserDoesntExist);
			comException.fillInStackTrace();
			tracer.info("user=" + userInfo + " doesn't exist", sessionId);
			throw comException;
		}

		tracer.debug("user=" + userInfo + " has dn=" + thisUser.getDistinguishingName(), sessionId);

		Directory authenticateUser = new Directory();
		// Binds as the user with the user's own DN and password. An empty password is not sent,
		// since LDAP takes it as an anonymous bind; it and a null context are treated as a wrong
		// password.
		DirContext ctx = ((password == null) || password.equals("")) ? null : authenticateUser.createContext(
				thisUser.getDistinguishingName(), password, RegistryReader.ldapURL, thisUser.getDistinguishingName(), sessionId);
		if (ctx == null) {
			// create a exception on the fly
			LoadException thisException = new LoadException();
			Exception comException = thisException.throwLoadedException("" + DisplayMsg.InvalidPassword);

			comException.fillInStackTrace();
			tracer.error("user=" + userInfo + " entered invalid password", sessionId);
			throw comException;
		}

		tracer.info("user=" + thisUser.getCommonName() + " is successully authenticated", sessionId);

		Login loginObj = new Login(thisUser.getCommonName(), thisUser.getDistinguishingName());

		ctx.close();

		return loginObj;
	}

	public String getGroups() throws Exception
	{
		tracer.enter("getGroups", sessionId);
		String groupsList = null;

		Vector results = groups.getGroups();

		groupsList = Util.toString(results, ",");

		if (groupsList == null) {
			tracer.info("there are no groups", sessionId);
		} else {
			tracer.info("groups-list=" + groupsList, sessionId);
		}

		tracer.exit("getGroups", sessionId);
		return groupsList;
	}

	// return a text version of groups
	public String getGroups(String uid) throws Exception
	{
		tracer.enter("getGroups(uid)", sessionId);
		tracer.args("uid=" + uid, sessionId);
		Vector listOfGroups = groups.getGroups();

		if ((listOfGroups.size() > 0) && (uid != null) && (uid.trim().equals("") != true)) {
			// Membership is stored by DN, so the uid is resolved first. An unknown uid is matched as
			// it is given.
			User user = users.getUserDn("", "", uid);
			String userDn = (user == null) ? uid : user.getDistinguishingName();
			String groupName = "";
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < listOfGroups.size(); i++) {
				groupName = (String) listOfGroups.elementAt(i);
				Group g = groups.getGroup(groupName);
				if (g.isMember(userDn) == true) {
					sb.append(groupName + ",");
				}
			}

			if (sb.length() > 0) {
				// if last char is ',' remove it
				if (sb.charAt(sb.length() - 1) == ',')
					sb.setCharAt(sb.length() - 1, ' ');
			}

			tracer.info("User=" + uid + " is a member of the following groups = {" + sb.toString() + "}", sessionId);
			tracer.exit("getGroups", sessionId);

			return sb.toString();
		} else {
			tracer.info("uid=" + uid + " is not a member of any group", sessionId);
			tracer.exit("getGroups", sessionId);
			return null;
		}

	}

	// remove a user from all groups
	public boolean deleteUserFromUserGroups(String uid) throws Exception
	{
		tracer.enter("deleteUserFromUserGroups", sessionId);
		tracer.args("uid=" + uid, sessionId);

		boolean ret = false;

		Vector listOfGroups = groups.getGroups();

		if ((listOfGroups.size() <= 0) || (uid == null) || (uid.trim().equals("") == true)) {
			tracer.info("uid=" + uid + " doesn't belong to any group", sessionId);
			tracer.exit("deleteUserFromUserGroups", sessionId);
			return ret;
		}

		User userInfo = users.getUserDn("", "", uid);
		// if the user doesn't exist, just skip
		if (userInfo == null) {
			tracer.info("uid=" + uid + " doesn't even exist", sessionId);
			tracer.exit("deleteUserFromUserGroups", sessionId);
			return ret;
		}
		String userDn = userInfo.getDistinguishingName();
		String groupName = "";
		Vector userGroups = new Vector();

		for (int i = 0; i < listOfGroups.size(); i++) {
			groupName = (String) listOfGroups.elementAt(i);
			Group g = groups.getGroup(groupName);
			if (g.isDirectMember(userDn)) {
				tracer.debug("user=" + uid + " is removed from the group=" + groupName, sessionId);
				g.removeMember(userDn);
				userGroups.addElement(groupName); // record all
				// groups user
				// removed from
			}
		}

		// output logging message
		if (userGroups.size() > 0) {
			String groupsList = Util.toString(userGroups, ",");
			ret = true;
			tracer.info("uid=" + uid + " is removed from " + " groups=" + groupsList, sessionId);
		} else {
			tracer.info("uid=" + uid + " doesn't belong to any group", sessionId);
		}

		tracer.exit("deleteUserFromUserGroups", sessionId);
		return ret;
	}

}
