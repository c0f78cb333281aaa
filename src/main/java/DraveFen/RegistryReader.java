package DraveFen;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The RegistryReader class extracts all the information and passwords from
 * the registry database. The values in each registry key in the associated
 * registry subkeys are stored in variables.
 */
public class RegistryReader {

    // REGISTRY CONSTANTS
    private static final String FAIL_TO_READ = "Couldn't read ";
    private static final String RR_EXCEPTION = "Couldn't read one of the registry keys";

    // Registry keys that have to do with the Cisco application
    public static final String CISCO_BASE_REGISTRY =
	"Software\\Cisco Systems, Inc.\\Directory Configuration";
    private static final String LDAP_URL = "LDAPURL";
    private static final String LDAP_DN = "LDAPDN";
    private static final String LDAP_PASSWD = "LDAPPASSWD";
    private static final String CISCO_BASE = "CISCOBASE";
    private static final String DIR_TYPE = "DIRTYPE";
    private static final String DIR_ACCESS = "DIRACCESS";
    private static final String CLUSTER_BASE = "CLUSTERBASE";
    
    // Registry keys that have to do with the CCM administrator
    // (UserID and Password) in Directory Configuration values
    public static final String APP_USERS_MLA_REGISTRY = CISCO_BASE_REGISTRY +
	"\\AppUsers\\DraveFen";
    private static final String USER_ID = "UserID";
    private static final String PASSWORD = "Password";

    // Registry keys that have to do with the MLA application
    public static final String MLA_BASE_REGISTRY =
	"Software\\Cisco Systems, Inc.\\Multilevel Admin";
    public static final String MLA_BASE = "MLABASE";
    private static final String MLA_USERS_BASE = "USERSBASE";
    private static final String MLA_DB_NAME = "DbName";
    private static final String MLA_DB_USER = "DbUser";
    private static final String MLA_DB_PSWD = "DbUserPassword";
    private static final String MLA_LDAP_SUPER_USER = "LdapSuperUser";
    private static final String MLA_VERSION = "Version";
    private static final String MLA_INSTALL_DIR = "InstallPath";
    private static final String MLA_SUPER_USER_GROUP = "SuperUserGroupName";
    private static final String MLA_SQL_REPL_ON = "SQLReplicationOn";

    // Registry constants for the database location configuration values
    public static final String DBL_REGISTRY =
	"Software\\Cisco Systems, Inc.\\DBL";
    private static final String PUBLISHER = "DBConnection0"; // Publisher's value name
    private static final String SUBSCRIBER_PREFIX = "DBConnection"; // Prefix of servers value names
    private static final String DBL_DELIMITER = ";"; // DBL delimiter

    // PLUG IN SPECIFIC CONSTANTS
    private static final String REGISTRY_CLASS_NAME = "com.ms.wfc.app.Registry";
    private static final String REGISTRY_KEY_CLASS_NAME =
	"com.ms.wfc.app.RegistryKey";

    // ERROR MESSAGES
    private static final String NO_REG_KEY_FOUND =
	"Couldn't find the registry key";

    // Infra values
    static String ldapURL = null;
    static String dn = "cn=Directory Manager, o=corp.example"; // Default
    static String passwd = "";
    static String encryptedpasswd = "";
    static String ciscoBase = null;
    static String clusterBase = null;
    static String dirType = null;
    static String dirAccess = null;
    static String userBase = null;
    static String namingAttr = null;
    static boolean dirAccessFlag = false;

    static String ccmAdmin = null; // AppUsers
    static String ccmAdminPassword = null; // AppUsers

    Tracer tracer = null;
    private String sessionId = null;
    private DisplayMsg displayMsg = new DisplayMsg();

    // Top of the users subtree.
    static String mlaBase = null;
    static String usersBase = null;
    
    private String superUser = null;
    private String version = null;
    private String installDir = null;
    private String dbName = null;
    private String dbUser = null;
    private String dbPswd = null;

    private String superUserGroup = null;
    private String sqlReplicationValue = "False";

    // List of SQL server names used for replication through the dbl service.
    private Vector subscribers = null; // no longer used
    private String publisher = null;
    private String CCMDBname = null;
    private String [] dblRegSubKeys = null;
    private String subscribersList = null;

    private static String msgRegKey = "Registry Key: ";
    private static String msgNotFound = " not found";

    private static final String defaultSuperUserGroupName = "SuperUserGroup";

    // Default values for corporateDirectoryType
    private static final String MLA_ADS_STR = "";
    private static final String MLA_NETSCAPE_STR = "Netscape";
    private static final String MLA_DEFAULT_STR = "Default";   

    public void setSessionId(String sid) {sessionId = sid;}
    public String managerDn() {return dn;}
    public String ciscoBase() {return ciscoBase;}
    public String dirType() {return dirType;}
    public String mlaBase() {return mlaBase;}
    public String getVersion() {return version;}
    public String getdbPswd() {return dbPswd;}

    /**
     * Retrieves the corresponding error message from the
     * Display Message Class
     * @param String errorCode
     * @returns String
     */
    public String getMessage(String errorCode) {
	return displayMsg.getMessage(errorCode);
    }

    /**
     * Retrieves the corresponding error message from the
     * Display Message Class
     * @param int errorCode
     * @returns String
     */
    public String getMessage(int errorCode) {
	return displayMsg.getMessage(errorCode);
    }
    /**
     * Obtains a new instance of the RegistryReader and retrieves the
     * database name
     * @param void
     * @returns void
     */
     
    public static void main (String [] args){
        RegistryReader ra = null;
        try{
                 ra = new RegistryReader("Test");
                 p("DBName="+ra.getCCMDBname());
                 p("isActiveDir="+ra.isActiveDirectory());
        }catch(Exception e){
        	 System.out.println("Exception "+e.toString());
        	 p("Exception"+e.toString());
        }
     }

    /**
     * Retrieves the database user name
     * @param void
     * @returns String dbUser
     */
    public String getdbUser() {return dbUser;}

    /**
     * Retrieves the contents of the superUserGroup or the default name
     * SuperUserGroup
     * @param void
     * @returns String superUserGroup
     */
    public String getSuperUserGroupName() {return superUserGroup;}
    
/**
     * This method returns the physical server name from the DBConnection value.
     * (DBConnection value contains delimiters)
     * @param String serverName
     * @returns String server
     */
    public String getServerName(String serverName) {
	StringTokenizer st = new StringTokenizer(serverName,DBL_DELIMITER);
	st.nextToken();
	String server = st.nextToken();
	server = server.substring(server.indexOf("=")+1,server.length());
	return server;
    }
   /**
     * This method returns true if the corporate directory can be modified
     * (the directory type is Default).
     * @param void
     * @returns boolean
     */
    public boolean canModifyCorporateDir() {
	tracer.debug("canModify?="+
		     dirType.equals(RegistryReader.MLA_DEFAULT_STR), sessionId);
	return dirType.equals(RegistryReader.MLA_DEFAULT_STR);
    }
    /**
     * This method retrieves the url of the corporate directory.
     * @param void
     * @returns String ldapURL
     */	
    public String ldapUrl() {return ldapURL;} 

    /**
     * This method converts the contents of the passed vector to a String
     * and returns the value.
     * @param Vector v
     * @returns String ret
     */
    private String toString(Vector v) {
	String ret = null;
	StringBuffer sb = new StringBuffer();
	for(int i=0; i < v.size(); i++) {	    
	    String str = (String)v.elementAt(i);
	    sb.append(str + ",");
	}
	if (sb.length() > 0) {
	    // replace the trailing ',' with ' '
	    sb.setCharAt(sb.length()-1,' ');
	    ret = sb.toString();
	}
	return(ret);
    }

    /**
     * This empty constructor allows invoking methods in this
     * class without it being initialized.
     * @param void
     * @returns void
     */
    public RegistryReader() {}
  
    /**
     * Initializes the variable sessionId by using the passed id and retrieves the
     * database names.
     * @param String sid
     * @returns void
     */
    public RegistryReader(String sid) throws Exception {
	init(sid);
    }

    public String getCCMDBname(){
	return CCMDBname;
    }
    
     /**
     * This method returns the databaseName from the DBConnection value
     * (DBConnection value contains delimiters)
     * @param String dbconnection
     * @returns String dbName
     */
    public String getDBName(String dbconnection) {
	StringTokenizer st = new StringTokenizer(dbconnection,DBL_DELIMITER);
	st.nextToken();st.nextToken(); // skip the first two tokens
	String dbToken = st.nextToken(); // DBName
	String dbName = dbToken.substring(dbToken.indexOf("=")+1,dbToken.length());
	return dbName;
    }

    public String usersBase() {return usersBase;}
    /** 
     * This method compares the passed in values with the ccmAdmin and
     * ccmAdminPassword values
     * @param String userId
     * @param String password
     * @returns boolean
     */
    public boolean isCCMAdministrator(String userId, String password) {
	if (userId == null || userId.trim().equals("") || password == null) {
	    return false;
	}
	return (userId.equalsIgnoreCase(ccmAdmin) &&
		password.equals(ccmAdminPassword));
    }

    /**
     * This method compares the passed user id with the ccmAdmin value.
     * @param String userId
     * @returns boolean
     */
    public boolean isCCMAdministrator(String userId) {
	if (userId == null || userId.trim().equals("")) {
	    return false;
	}
	return (userId.equalsIgnoreCase(ccmAdmin));
    }
    
   /** 
     * This method returns the dir where the application was installed to
     * @param void
     * @returns String installDir
     */
    public String getInstallPath() {return installDir;}
    
    public String getSubscribers() {return subscribersList;}
    
    /** 
     * This method prints messages to the screen
     * @param String msg
     * @returns void
     */
    public static void p(String msg){
	System.out.println(msg);
    }
     /** 
     * This method returns the managers password
     * @param void
     * @returns String passwd
     */
    public String managerPassword() {return passwd;}
    
    /** 
     * This method returns true if the value retrieved from the 
     * SQLReplicationOn parameter is equal to true
     * @param void
     * @returns boolean
     */
    public boolean isSqlReplicationOn() {
	return("True".equalsIgnoreCase(sqlReplicationValue));
    }
      /** 
     * This method returns the super user name
     * @param void
     * @returns String superUser
     */
    public String getSuperUser() {return superUser;}
    
    /** 
     * This method returns the publisher name
     * @param void
     * @returns String publisher
     */
    public String getPublisher() {return publisher;}

   /**
     * This method initializes the variables that store the registry values
     * Creates an instance of the registry class and uses the instance
     * to find the appropriate service, subservice and registry keys and then
     * retrieves the values.
     * @param String sid
     * @returns void
     */
    public void init(String sid) throws Exception {
	sessionId = sid;
	
	tracer = Tracer.getInstance();
	tracer.enter("RegistryReader", sessionId);
	
	// Dynamic Class Loading
	LoadDirClass classLoader = new LoadDirClass();
	Class registryClass;
	Field localMachine;
	Class registryKey;
	Object localMachineRegKey;
	Method getSubKey;
	Method getValue = null;
	
	LoadException thisException = new LoadException();
	Exception comException = null;
	
	try {
	    registryClass = classLoader.loadClass(REGISTRY_CLASS_NAME);
	    localMachine = registryClass.getDeclaredField("LOCAL_MACHINE");
	    localMachineRegKey = localMachine.get(registryClass.newInstance());
	    
	    registryKey = Class.forName(REGISTRY_KEY_CLASS_NAME);
	    
	    //Obtain the subkey of the service whose name is being sent to the
	    //method in this key.
	    Class [] stringParameter = new Class[1];
	    stringParameter[0] =  String.class;
	    getSubKey = registryKey.getMethod("getSubKey", stringParameter);
	    Object [] keyWord = new Object [1];
	    	    
	    // Directory Configuration
	    tracer.debug("Reading registry data..", sessionId);
	    tracer.debug("Reading \""+CISCO_BASE_REGISTRY+"\"", sessionId);
	    keyWord[0] = CISCO_BASE_REGISTRY;
	    Object directoryConfigRegKey = getSubKey.invoke(localMachineRegKey, keyWord);
	    if (directoryConfigRegKey == null) {
		comException = thisException.throwLoadedException(""+
		       DisplayMsg.RRNoDirConfigKey);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRNoDirConfigKey), sessionId);
		throw comException;
	    }
	    getValue = directoryConfigRegKey.getClass().
		getDeclaredMethod("getValue",stringParameter);
	    
	    keyWord[0] = LDAP_URL;
	    ldapURL = (String)getValue.invoke
		(directoryConfigRegKey,keyWord);
	    if(ldapURL != null){
		tracer.info(LDAP_URL+"="+ldapURL, sessionId);
	    }else{
		tracer.error(msgRegKey+LDAP_URL+msgNotFound, sessionId);
	    }
	    
	    keyWord[0] = LDAP_DN;
	    dn = (String)getValue.invoke(directoryConfigRegKey,keyWord);
	    if(dn!= null){
		tracer.info(LDAP_DN+"="+dn, sessionId);
	    }else{
		tracer.error(msgRegKey+LDAP_DN+msgNotFound, sessionId);
	    }
	    
	    keyWord[0] = LDAP_PASSWD;
	    passwd = (String)getValue.invoke
		(directoryConfigRegKey,keyWord);
	    encryptedpasswd = passwd;
	    if(encryptedpasswd != null){
		passwd =  Password.decryptPassword(passwd);
		tracer.info(LDAP_PASSWD+" read and decrypted it", sessionId);
	    }else{
		tracer.error(msgRegKey+LDAP_PASSWD+msgNotFound, sessionId);
	    }
	    
	    keyWord[0] = CISCO_BASE;
 	    ciscoBase = (String)getValue.invoke
		(directoryConfigRegKey,keyWord);
	    if (ciscoBase != null) {
		tracer.info(CISCO_BASE+"="+ciscoBase, sessionId);
	    }else{
		tracer.error(msgRegKey+CISCO_BASE+msgNotFound, sessionId);
	    }
	    
	    // CLUSTER_BASE is optional.
	    keyWord[0] = CLUSTER_BASE;
	    clusterBase = (String)getValue.invoke
		(directoryConfigRegKey,keyWord);
	    
	    keyWord[0] = DIR_TYPE;
	    dirType = (String)getValue.invoke
		(directoryConfigRegKey,keyWord);
	    if(dirType != null){
		tracer.info(DIR_TYPE+"="+dirType, sessionId);
	    }else{
		tracer.error(msgRegKey+DIR_TYPE+msgNotFound, sessionId);
	    }
	    
	    keyWord[0] = DIR_ACCESS;
	    dirAccess= (String)getValue.invoke
		(directoryConfigRegKey,keyWord);
	    if(dirAccess != null){
		dirAccessFlag = new Boolean(dirAccess).booleanValue();
		tracer.info(DIR_ACCESS+"="+dirAccessFlag, sessionId);
	    }else{
		tracer.error(msgRegKey+DIR_ACCESS+msgNotFound, sessionId);
	    }

	    if(dirAccess == null || ldapURL == null ||
	       dn == null || passwd == null || dirType == null ||
	       ciscoBase == null ){
		comException = thisException.throwLoadedException(""+
		DisplayMsg.RRDirConfigReadError);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRDirConfigReadError), sessionId);
		throw comException;
	    }
	    tracer.debug("Reading Directory Manager registry key done", sessionId);

	    // AppUsers DraveFen
	    tracer.debug("Reading \""+APP_USERS_MLA_REGISTRY+"\"", sessionId);
	    keyWord[0] = APP_USERS_MLA_REGISTRY;
	    Object appUsersMLARegKey = getSubKey.invoke(localMachineRegKey, keyWord);
	    if (appUsersMLARegKey == null) {
		comException = thisException.throwLoadedException(""+
		       DisplayMsg.RRNoCCMAppUserKey);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRNoCCMAppUserKey), sessionId);
		throw comException;
	    }
	    getValue = appUsersMLARegKey.getClass().
		getDeclaredMethod("getValue",stringParameter);
	    
	    keyWord[0] = USER_ID;
	    ccmAdmin = (String)getValue.invoke
		(appUsersMLARegKey,keyWord);
	    if(ccmAdmin != null){
		tracer.info(USER_ID+"="+ccmAdmin, sessionId);
	    }else{
		tracer.error(msgRegKey+USER_ID+msgNotFound, sessionId);
	    }
	    
	    keyWord[0] = PASSWORD;
	    String encrPasswd = (String)getValue.invoke
		(appUsersMLARegKey,keyWord);
	    if(encrPasswd != null){
		ccmAdminPassword = Password.decryptPassword(encrPasswd);
		tracer.info(PASSWORD+"=*****", sessionId);
	    }else{
		tracer.error(msgRegKey+PASSWORD+msgNotFound, sessionId);
	    }
	    if (ccmAdmin == null || encrPasswd == null) {
		comException = thisException.throwLoadedException(""+
		DisplayMsg.RRCCMAppUserReadError);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRCCMAppUserReadError), sessionId);
		throw comException;
	    }
	    tracer.debug("Reading AppUsers DraveFen registry key done", sessionId);

	    // Multilevel Admin
	    tracer.debug("Reading \""+MLA_BASE_REGISTRY+"\"", sessionId);
	    keyWord[0] = MLA_BASE_REGISTRY;
	    Object mlaRegKey = getSubKey.invoke(localMachineRegKey, keyWord);
	    if (mlaRegKey == null) {
		comException = thisException.throwLoadedException(""+
		     DisplayMsg.RRNoMLAKey);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRNoMLAKey), sessionId);
		throw comException;
	    }
	    getValue = mlaRegKey.getClass().
		getDeclaredMethod("getValue",stringParameter);

	    keyWord[0] = MLA_USERS_BASE;
	    usersBase = (String)getValue.invoke
		(mlaRegKey,keyWord);
	    tracer.info(MLA_USERS_BASE+"="+usersBase, sessionId);
	    
	    keyWord[0] = MLA_DB_NAME;
	    dbName = (String)getValue.invoke
		(mlaRegKey,keyWord);
	    if(dbName != null){
		tracer.info(MLA_DB_NAME+"="+dbName, sessionId);
	    }else{
		tracer.error(msgRegKey+MLA_DB_NAME+msgNotFound, sessionId);
	    }
	    
	    keyWord[0] = MLA_DB_USER;
	    dbUser = (String)getValue.invoke
		(mlaRegKey,keyWord);
	    if(dbUser != null){
		tracer.info(MLA_DB_USER+"="+dbUser, sessionId);
	    }else{
		tracer.error(msgRegKey+MLA_DB_USER+msgNotFound, sessionId);
	    }
	    
	    String dbPswdEncrypted = null;
	    keyWord[0] = MLA_DB_PSWD;
	    dbPswdEncrypted = (String)getValue.invoke
		(mlaRegKey,keyWord);
	    if(dbPswdEncrypted == null){
		tracer.error(msgRegKey+MLA_DB_PSWD+msgNotFound, sessionId);
	    }
	    
	    if (dbPswdEncrypted!=null && !dbPswdEncrypted.trim().equals("")){
		this.dbPswd = Password.decryptPassword(dbPswdEncrypted);
	    }else{
		tracer.error("DB password not set or empty", sessionId);
		this.dbPswd = "";
	    }
	    
	    tracer.info(MLA_DB_PSWD+"=*****", sessionId);
	    
	    keyWord[0] = MLA_LDAP_SUPER_USER;
	    superUser = (String)getValue.invoke
		(mlaRegKey,keyWord);
	    tracer.info(MLA_LDAP_SUPER_USER+"="+superUser, sessionId);
	    
	    keyWord[0] = MLA_SQL_REPL_ON;
	    sqlReplicationValue = (String)getValue.invoke(mlaRegKey,keyWord);
	    tracer.info(MLA_SQL_REPL_ON+"="+sqlReplicationValue, sessionId);
	    
	    keyWord[0] = MLA_VERSION;
	    version = (String)getValue.invoke
		(mlaRegKey,keyWord);
	    tracer.info(MLA_VERSION+"="+version, sessionId);
	    
	    keyWord[0] = MLA_INSTALL_DIR;
	    installDir = (String)getValue.invoke
		(mlaRegKey,keyWord);
	    tracer.info(MLA_INSTALL_DIR+"="+installDir, sessionId);
	    
	    keyWord[0] = MLA_SUPER_USER_GROUP;
	    superUserGroup = (String)getValue.invoke
		(mlaRegKey, keyWord);
	    tracer.info(MLA_SUPER_USER_GROUP+"="+"\""+superUserGroup+"\"",
			sessionId);
	    if (superUserGroup == null || (superUserGroup != null &&
		superUserGroup.trim().equals(""))) {
		tracer.debug(MLA_SUPER_USER_GROUP+" is not set. Will use default",
			     sessionId);
		superUserGroup = RegistryReader.defaultSuperUserGroupName;
		tracer.info(MLA_SUPER_USER_GROUP+"="+superUserGroup, sessionId);
	    }
	    
	    
	    if(dbUser == null || dbPswdEncrypted == null){
		comException = thisException.throwLoadedException(""+
		DisplayMsg.RRMLAReadError);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRMLAReadError), sessionId);
		throw comException;
	    }
	    tracer.debug("Reading done", sessionId);

	    // DBL
	    tracer.debug("Reading \""+DBL_REGISTRY+"\"", sessionId);
	    keyWord[0] = DBL_REGISTRY;
	    Object dblRegKey = getSubKey.invoke(localMachineRegKey, keyWord);
	    if (dblRegKey == null) {
		comException = thisException.throwLoadedException(""+
		DisplayMsg.RRNoDBLKey);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRNoDBLKey), sessionId);
		throw comException;
	    }
	    getValue = dblRegKey.getClass().
		getDeclaredMethod("getValue",stringParameter);
	    Method getValueNames = dblRegKey.getClass().
		getDeclaredMethod("getValueNames",null);
	    dblRegSubKeys = (String [] ) getValueNames.invoke(dblRegKey,null);		
	    Vector subscribers  = new Vector();	
	    for(int i=0; i< dblRegSubKeys.length; i++){
		if ((dblRegSubKeys[i].equals(PUBLISHER))){
		    tracer.debug("Publisher data is available", sessionId);
		    keyWord[0] = dblRegSubKeys[i];
		    String publisherValue = (String)getValue.invoke
			(dblRegKey,keyWord);
		    this.publisher = getServerName(publisherValue);
		    this.CCMDBname = getDBName(publisherValue);
		    tracer.debug(dblRegSubKeys[i]+
				 "="+this.publisher, sessionId);
		}else{
		    if(dblRegSubKeys[i].regionMatches(0,SUBSCRIBER_PREFIX,
	                              0,SUBSCRIBER_PREFIX.length())){
			String subscriberKey = dblRegSubKeys[i];
			keyWord[0] = dblRegSubKeys[i];
			String thisSubscriberValue = (String)getValue.invoke
			    (dblRegKey,keyWord);
			if(thisSubscriberValue != null &&
			   !thisSubscriberValue.trim().equals("")) {
			    tracer.debug(subscriberKey+"="+thisSubscriberValue,
					 sessionId);
			    String thisSubscriber = getServerName(thisSubscriberValue);
			    this.CCMDBname = getDBName(thisSubscriberValue);
			    tracer.debug("subscriber="+
					 thisSubscriber, sessionId);
			    subscribers.addElement(thisSubscriber);
			}
			else {
			    tracer.warn("Data is missing for the key="+
					subscriberKey, sessionId);
			}
		    }
		}
	    }
	    if(this.publisher == null &&
	       this.subscribersList == null && this.CCMDBname == null){
		tracer.error("Registry has neither publisher nor "+
			     "subscriber data available", sessionId);
		comException = thisException.throwLoadedException(""+
			     DisplayMsg.RRDBLReadError);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRDBLReadError), sessionId);
		throw comException;
	    }
	    tracer.debug("Reading done", sessionId);
	    this.subscribersList = toString(subscribers);
	    tracer.info(""+CCMDBname, sessionId);
	    tracer.info("publisher="+((publisher == null)?
				      "There is no publisher data" : publisher),
			sessionId);
	    tracer.info("Subscribers List="+((subscribersList == null)?
					     "There are no subscribers" :
					     subscribersList), sessionId);
	    tracer.debug("Reading registry data done", sessionId);
	}catch( ClassNotFoundException e){
	    tracer.error("RegistryReader:"+e.toString(), sessionId);
	    comException = thisException.throwLoadedException(""+
		DisplayMsg.RRException);
	    comException.fillInStackTrace();
	    throw comException;
	}catch( InvocationTargetException e){
	    tracer.error("RegistryReader:"+e.toString(), sessionId);
	    comException = thisException.throwLoadedException(""+
		DisplayMsg.RRException);
	    comException.fillInStackTrace();
	    throw comException;
	}catch( InstantiationException e){
	    tracer.error("RegistryReader:"+e.toString(), sessionId);
	    comException = thisException.throwLoadedException(""+
		DisplayMsg.RRException);
	    comException.fillInStackTrace();
	    throw comException;
	}
	tracer.exit("RegistryReader", sessionId);
    }

    /**
     * This method reads the dirType to verify if we are dealing with a Active 
     * Directory server.
     * @param void
     * @returns boolean
     */
    public boolean isActiveDirectory() {
        return(dirType.equals(MLA_ADS_STR));
    }

    public String getdbName(){
    	return dbName;
    }
    
    /**
     * setCCMAdminPassword sets the password for the CCM admin user
     */
    public void setCCMAdminPassword(String passwd) throws Exception {
	tracer = Tracer.getInstance();
	tracer.enter("RegistryReader->setCCMAdminPassword", sessionId);

	// Dynamic Class Loading
	LoadDirClass classLoader = new LoadDirClass();
	Class registryClass;
	Field localMachine;
	Class registryKey;
	Object localMachineRegKey;
	Method getSubKey;
	Method setValue = null;

	LoadException thisException = new LoadException();
	Exception comException = null;

	try {    
	    tracer.debug("Setting CCMAdminPassword...", sessionId);	    
	    String encrPasswd = Password.encryptPassword(passwd);

	    registryClass = classLoader.loadClass(REGISTRY_CLASS_NAME);
	    localMachine = registryClass.getDeclaredField("LOCAL_MACHINE");
	    localMachineRegKey = localMachine.get(registryClass.newInstance());
	    
	    registryKey = Class.forName(REGISTRY_KEY_CLASS_NAME);
	    
	    // Obtain the subkey opened for writing with the (name, writable) overload.
	    Class [] stringParameter = new Class[2];
	    stringParameter[0] =  String.class;
	    stringParameter[1] = boolean.class;
	    getSubKey = registryKey.getMethod("getSubKey", stringParameter);
	    Object [] keyWord = new Object [2];	
	    
	    // AppUsers DraveFen
	    tracer.info("Reading \""+APP_USERS_MLA_REGISTRY+"\"", sessionId);
	    keyWord[0] = APP_USERS_MLA_REGISTRY;
	    keyWord[1] = new Boolean(true);
	    Object appUsersMLARegKey = getSubKey.invoke(localMachineRegKey, keyWord);
	    tracer.info("Reading done", sessionId);
	    if (appUsersMLARegKey == null) {
		comException = thisException.throwLoadedException(""+
		       DisplayMsg.RRNoCCMAppUserKey);
		comException.fillInStackTrace();
		tracer.error(getMessage(DisplayMsg.RRNoCCMAppUserKey), sessionId);
		throw comException;
	    }
	    tracer.info("Setting Password\""+ APP_USERS_MLA_REGISTRY + 
			"\""+PASSWORD, sessionId);
	    
	    Class [] szParameter = new Class[2];
	    szParameter[0] = String.class;
	    szParameter[1] = Object.class;
	    setValue = appUsersMLARegKey.getClass().
		getDeclaredMethod("setValue", szParameter);
	    Object [] passwordKeyWord = new Object [2];
	    passwordKeyWord[0] = PASSWORD;
	    if(encrPasswd != null){
		passwordKeyWord[1] = new String(encrPasswd);
		setValue.invoke(appUsersMLARegKey, passwordKeyWord);
		tracer.info("Password reset done", sessionId);
	    }else{
		tracer.error(msgRegKey+PASSWORD+msgNotFound, sessionId);
	    }	   
	}catch( ClassNotFoundException e){
	    tracer.error("RegistryReader:"+e.toString(), sessionId);
	    comException = thisException.throwLoadedException(""+
		DisplayMsg.RRException);
	    comException.fillInStackTrace();
	    throw comException;
	}catch( InvocationTargetException e){
	    tracer.error("RegistryReader:"+e.toString(), sessionId);
	    comException = thisException.throwLoadedException(""+
		DisplayMsg.RRException);
	    comException.fillInStackTrace();
	    throw comException;
	}catch( InstantiationException e){
	    tracer.error("RegistryReader:"+e.toString(), sessionId);
	    comException = thisException.throwLoadedException(""+
		DisplayMsg.RRException);
	    comException.fillInStackTrace();
	    throw comException;
	}
	tracer.exit("RegistryReader->setCCMAdminPassword",sessionId);
    }
}
// eof RegistryReader.java
