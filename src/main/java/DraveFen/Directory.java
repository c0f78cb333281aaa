/*
 * Wraps JNDI directory operations over LDAP. createContext opens a simple-bind context. search,
 * createNode, nodeExist, modifyAttributes and destroyNode each make one call against the context
 * returned by getContext; on CommunicationException they retry up to CONNECTION_RETRY_CNT times
 * with the context from refreshContext, and both of those methods return null in this class. Each
 * operation turns a failure into an exception built by LoadException from a DisplayMsg code and
 * throws it from its finally block. String helpers split a distinguished name into its
 * naming-attribute value and the rest, or strip the context base off it, and sessionId tags every
 * trace line.
 */
package DraveFen;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

public class Directory {
	
	static final String DEFAULT_NAMING_ATTRIBUTE = "cn";
	/**
	 * Upper bound on attempts in every retry loop; the "Three attempts" error text repeated below
	 * matches this value of 3.
	 */
	static final int CONNECTION_RETRY_CNT = 3;
	/**
	 * Assigned only by createContext; until then every trace call passes null.
	 */
	String sessionId = null;
	Tracer tracer = null;
	/**
	 * The JDK LDAP service provider factory, put into the environment as INITIAL_CONTEXT_FACTORY.
	 */
	static final String INITIAL_CONTEXT = "com.sun.jndi.ldap.LdapCtxFactory";
	
	
	/**
	 * Gets the naming-attribute value with getCnValue, then keeps what follows the first '=' in
	 * it. getCnValue already drops the leading "cn=", so for "cn=joe,ou=people" the value "joe"
	 * has no '=', indexOf gives -1 and substring(0) returns all of "joe".
	 */
	public String name(String dn)
	{
		tracer.noDebug();
		String cn = getCnValue(dn);
		tracer.restore();
		return cn.substring(cn.indexOf("=")+1, cn.length());	
	}

	/**
	 * Binds with simple authentication to ldapUrl/base and returns the new context. The caller's
	 * sid becomes sessionId before anything is traced, so this call and all later calls on this
	 * object log under it.
	 */
	public DirContext createContext (String dirManager, String passwd, String ldapUrl, String base, String sid)
    	throws Exception
    {
		sessionId = sid;
    	LoadException loadException = new LoadException();
		Exception comException = null;
		
		tracer.enter("Directory:createContext", sessionId);
	    tracer.args("dirManager=" + dirManager, sessionId);
        tracer.args("ldapUrl=" + ldapUrl, sessionId);
        tracer.args("base=" + base, sessionId);
        
        String ldapURL = ldapUrl + "/" + base;
        tracer.info("ldapURL=" + ldapURL, sessionId);
        DirContext ctx=null;
        Hashtable env = new Hashtable(5, 0.75F);
        env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);
        env.put(Context.PROVIDER_URL, ldapURL);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, dirManager);
        env.put(Context.SECURITY_CREDENTIALS, passwd);
        // Referrals sent by the server are followed by the provider rather than raised as
        // ReferralException.
        env.put(Context.REFERRAL, "follow");
        try {
            tracer.info("..initializing context", sessionId);
        	ctx = new InitialDirContext(env);
            tracer.info("..context initialization done", sessionId);  	
        }
        catch(ServiceUnavailableException e)
        {
			// The catches run from the narrowest NamingException subclasses to NamingException and
			// then Exception, so each failure maps to exactly one DisplayMsg code.
			comException = loadException.throwLoadedException("" + DisplayMsg.DirServUnavail);
			tracer.error(e.toString(), sessionId);
        }
        catch(CommunicationException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirCommuFail);
			tracer.error(e.toString(), sessionId);
        }
        catch(AuthenticationException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.AuthenticationException);
			// Rejected credentials are traced at info level, unlike the other failures, which go
			// to error.
			tracer.info(e.toString(), sessionId);
        }
        catch(NamingException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirNamingExcpt);
			tracer.error(e.toString(), sessionId);
        }
        catch(Exception e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			tracer.error(e.toString(), sessionId);
        }
        finally
        {
        	// The kept exception is thrown from finally after fillInStackTrace, so its stack trace
        	// starts in this method. On success comException stays null and ctx is returned.
        	if (comException != null) {
	            tracer.info("..failed to initialize the context", sessionId);
		        comException.fillInStackTrace();
		        throw comException;
        	}
        }
        tracer.exit("Directory:createContext", sessionId);
        return ctx;
    }


	
	/**
	 * Returns null in this class; every retry loop assigns its result to ctx before the next
	 * attempt.
	 */
	public DirContext refreshContext() throws Exception
	{
		return null;
	}


	/**
	 * Lowercases both names and cuts the base and its joining comma off dn. For dn
	 * "cn=joe,ou=people,dc=example" and base "ou=people,dc=example", indexOf gives 7 and
	 * substring(0, 6) yields "cn=joe". A dn that starts with the base gives "". A dn not
	 * containing the base returns null before the debug and exit traces.
	 */
	public String getRelativeContextBase(String dn, String base)
	{
		tracer.enter("Directory:getRelativeContextBase", sessionId);
		tracer.args("dn=" + dn, sessionId);
		dn = dn.toLowerCase();
        String relativeSb = dn.toLowerCase();       
		base = base.toLowerCase();
		
		int id = dn.indexOf(base);    
		if (id > 0) 
	   		relativeSb = dn.substring(0, id -1);
		else if (id == 0)
			relativeSb = "";
		else if (id == -1)
			return null;
		
        tracer.debug("relativeSb=" + relativeSb, sessionId);
       
        tracer.exit("Directory:getRelativeContextBase", sessionId);
       
        return relativeSb;
  	}

	/**
	 * Makes the same cut as the two-argument form, but takes the base from getContextBase. A dn
	 * without the base yields null only after the usual debug and exit traces.
	 */
	public String getRelativeContextBase(String dn)
	{
		int id;
        tracer.enter("Directory:getRelativeContextBase", sessionId);
        tracer.args("dn=" + dn, sessionId);
		dn = dn.toLowerCase();
        String relativeSb = dn;
		String base = getContextBase();
		base = base.toLowerCase();
        tracer.debug("base=" + base, sessionId);
        tracer.debug("dn=" + dn, sessionId);
	    id = dn.indexOf(base);
	    
		if (id > 0) 
	   		relativeSb = dn.substring(0, id -1);
		else if (id == 0) 
			relativeSb = "";
		else if (id == -1) 
			relativeSb = null;
		

        tracer.debug("relativeSb=" + relativeSb, sessionId);
        tracer.exit("Directory:getRelativeContextBase", sessionId);
        return relativeSb;
	}

	/**
	 * Closes the context from getContext. Any failure is only logged by its message and never
	 * passed to the caller.
	 */
	public void close()
	{
		DirContext ctx = getContext();
		try
		{
			ctx.close();
		}
		catch(Exception e)
		{
			tracer.error(e.getMessage(), sessionId);
		}
	}

    /**
     * Runs a subtree search under searchBase with the given filter and returns the result
     * enumeration.
     */
    public NamingEnumeration search(String searchBase, String filter, String attrsToReturn[])
    	throws Exception
    {
        tracer.enter("search:->", sessionId);
    	tracer.args("searchBase=" + searchBase, sessionId);
        tracer.args("filter=" + filter, sessionId);
        // Each requested attribute name is traced; a null or empty array skips this.
        if (attrsToReturn != null && attrsToReturn.length > 0)
            for(int i = 0; i < attrsToReturn.length; i++)
            	tracer.args("attribute to return=" + attrsToReturn[i], sessionId);
        NamingEnumeration resultsEnum=null;
		LoadException loadException = new LoadException();
		Exception comException = null;
		boolean flag = false;
		int retryCnt =0;
        DirContext ctx = getContext();
        try
        {
            SearchControls constraints = new SearchControls();
            constraints.setReturningAttributes(attrsToReturn);
            // The base entry and everything below it are searched. A null attrsToReturn asks for
            // all attributes.
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// flag becomes true after the first call that returns. Each CommunicationException
			// swaps in the context from refreshContext and counts one attempt, so at most three
			// calls are made.
			while(!flag && retryCnt < CONNECTION_RETRY_CNT) {
				try {
                    resultsEnum = ctx.search(searchBase, filter, constraints);
					flag = true;
				} catch(CommunicationException e) {
					tracer.info("..need to refresh context", sessionId);
					ctx = refreshContext();
					retryCnt++;
				}
			}
        }
        catch(NamingException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.NamingException);
			tracer.error(e.toString(), sessionId);
        }  
        catch(Exception e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			tracer.error(e.toString(), sessionId);
        }
		finally
		{
			// retryCnt reaches 3 only when the loop ran out on communication failures, because any
			// other exception leaves the loop before the count is raised. That case becomes a
			// DirGeneralExcpt.
			if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
				tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
				comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			}
		    if (comException != null)
		    {
		        comException.fillInStackTrace();
		        tracer.exit("Directory:search", sessionId);
		        throw comException;
		    }
		}
        tracer.exit("search", sessionId);
        return resultsEnum;
    }

    /**
     * Returns what follows the first unescaped comma, or the whole dn when there is none. For
     * "cn=a\,b,ou=x" the end index is 8 and the result is "ou=x".
     */
    public String stripOffCnValue(String dn)
    {
    	tracer.enter("Directory:stripOffCnValue", sessionId);
        tracer.args("dn=" + dn, sessionId);
        String baseValue="";
        int id = getCnValueEndIndex(dn);
        if (id == -1) 
        	baseValue = dn;
        else
       		baseValue = dn.substring(id, dn.length());
        tracer.debug("baseValue=" + baseValue, sessionId);
        tracer.exit("stripOffCnValue", sessionId);
        return baseValue;
    }                                                                    

    /**
     * A dn is valid when it contains the context base and the part in front of the base names an
     * existing entry. The check goes through nodeExist, so it depends on a working context.
     */
    public boolean isValidDn(String dn) throws Exception
    {
    	boolean ret = false;
    	tracer.debug("IsValid" + whoAmI() + "Dn(" + dn + ")", sessionId);
    	String base = getContextBase();
  	  	base = base.toLowerCase();
  	  	dn = dn.toLowerCase();
        tracer.info("base=" + base, sessionId);
        tracer.info("dn=" + dn, sessionId);
    	int id=dn.indexOf(base);
    	if (id == -1)
    	{
			tracer.info("dn=" + dn + " is not a valid " + whoAmI() + " dn", sessionId);
    		return false;
    	}
    	// When dn equals the base, the relative name is "" and nodeExist checks the context's own
    	// entry.
    	String subContext = getRelativeContextBase(dn, base);
    	if (subContext == null)
    		return false;
    	else
			ret = nodeExist(subContext);
		tracer.info("dn=" + dn + (ret ? " is ":"is not") + " valid" + whoAmI() + " dn", sessionId);
		return ret;
    }

    /**
     * Returns only the first value of the attribute, cast to String, or null when attrs has no
     * attribute with that ID. A non-String value, such as binary data, makes the cast throw
     * ClassCastException.
     */
    public String getValue(Attributes attrs, String attr)
        throws NamingException
    {
        String ret=null;
        Attribute atr = attrs.get(attr);
        if(atr != null)
            ret = (String)atr.get();
        return ret;
    }

    /**
     * Only the tracer is set up here; sessionId stays null until createContext runs.
     */
    public Directory()
    {
    	tracer = Tracer.getInstance();
    }

    /**
     * Creates an entry at relativeDn with the given attributes through createSubcontext and
     * returns the context for the new entry. dc starts as getContext() and is replaced on success.
     */
    public DirContext createNode(String relativeDn, Attributes attributes)
    	throws Exception
    {
    	DirContext dc = getContext();
		tracer.enter("Directory:createNode", sessionId);
        tracer.args("relativeDn=" + relativeDn, sessionId);

		LoadException loadException = new LoadException();
		Exception comException = null;
		boolean flag = false;
		int retryCnt =0;
        DirContext ctx = getContext();
		try	{
			while(!flag && retryCnt < CONNECTION_RETRY_CNT) {
				try {
		        	dc = ctx.createSubcontext(relativeDn, attributes);
					flag = true;
				} catch(CommunicationException e) {
					tracer.info("..need to refresh context", sessionId);
					ctx = refreshContext();
					retryCnt++;
				}
			}
		}
		catch(NameAlreadyBoundException e)
		{
	        // An entry already present at relativeDn is reported with its own DisplayMsg code
	        // instead of the general naming one.
	        tracer.info("dn=" + relativeDn + " already exists. Couldn't create", sessionId);
			comException = loadException.throwLoadedException("" + DisplayMsg.NameAlreadyBoundException);
			tracer.error(e.toString(), sessionId);
		}
		catch(InvalidAttributesException e)
		{
			comException = loadException.throwLoadedException("" + DisplayMsg.InvalidAttributesException);
			tracer.error(e.toString(), sessionId);
		}		
        catch(ServiceUnavailableException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirServUnavail);
			tracer.error(e.toString(), sessionId);
        }
        catch(CommunicationException e)
        {
			// Only a CommunicationException raised by refreshContext reaches this handler, since
			// the loop catches those from createSubcontext itself.
			comException = loadException.throwLoadedException("" + DisplayMsg.DirCommuFail);
			tracer.error(e.toString(), sessionId);
        }
		catch(NamingException e)
		{
			comException = loadException.throwLoadedException("" + DisplayMsg.NamingException);
			tracer.error(e.toString(), sessionId);
		}
		catch(Exception e)
		{
			comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			tracer.error(e.toString(), sessionId);
		}
		finally
		{
			if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
				tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
				comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			}
		    if (comException != null)
		    {
		        comException.fillInStackTrace();
		        tracer.exit("Directory:createNode", sessionId);
		        throw comException;
		    }
		}
		tracer.exit("Directory:createNode", sessionId);
        return dc;
 	}

    /**
     * Collects the array into case-insensitive BasicAttributes and delegates to the other
     * createNode. Two entries whose IDs differ only in case collapse into one: put replaces an
     * attribute with the same ID, so the later entry wins.
     */
    public DirContext createNode(String relativeDn, Attribute attribs[])
    	throws Exception
    {
        tracer.enter("Directory:createNode", sessionId);
        Attributes attributes = new BasicAttributes(true);
        for(int i = 0; i < attribs.length; i++)
        {
        	// get() traces only the first value of each attribute.
        	tracer.args("attribs[" + i + "]=" + attribs[i].getID() + "=" + attribs[i].get(), sessionId);
            attributes.put(attribs[i]);
        }
        return createNode(relativeDn, attributes);
    }

    /**
     * Returns null in this class; getRelativeContextBase(String) and isValidDn lowercase whatever
     * it returns.
     */
    public String getContextBase()
    {
        return null;
    }

    
    /**
     * Reports whether dn resolves in the directory. The search lists the entries directly under
     * dn, and any non-null result counts as existing, including an empty listing for a leaf entry.
     */
    public boolean nodeExist(String dn)
    	throws Exception
    {
        tracer.enter("Directory:nodeExist", sessionId);
		tracer.args("dn=" + dn, sessionId);
        boolean ret=false;
		boolean flag = false;
		int retryCnt =0;
		LoadException loadException = new LoadException();
		Exception comException = null;
		Attributes at = null;
        DirContext ctx = getContext();
        try
        {
            SearchControls constraints = new SearchControls();
            constraints.setReturningAttributes(null);
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			while(!flag && retryCnt < CONNECTION_RETRY_CNT) {
				try {
					tracer.debug("search(" + dn + ", null )", sessionId);
		            // With null matching attributes, this overload of search asks for every object
		            // in the named context.
		            Object obj = ctx.search(dn, null);
					flag = true;
					// search returns a NamingEnumeration, so this test sets false and the null
					// check below decides the result.
					if(!(obj instanceof DirContext))
						ret=false;
					if (obj != null)
		        		ret = true;
					// the listing is only looked at, so it is closed at once
					if (obj instanceof NamingEnumeration)
						((NamingEnumeration) obj).close();
				} catch(CommunicationException e) {
		    		tracer.info("..need to refresh context attempt=" + retryCnt, sessionId);
					ctx = refreshContext();
					retryCnt++;
				}
			}		
        }
        catch(ServiceUnavailableException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirServUnavail);
			tracer.error(e.toString(), sessionId);
        }
        catch(CommunicationException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirCommuFail);
			tracer.error(e.toString(), sessionId);
        }
        catch(NamingException e)
        {
        	// Any other naming error, such as a name that is not bound, means the node does not
        	// exist. It is logged at info level and false is returned instead of an exception.
        	ret = false;
			tracer.info(e.toString(), sessionId);
        }
        catch(Exception e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			tracer.error(e.toString(), sessionId);
        }
        finally
        {
			if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
				tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
				comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			}
		    if (comException != null) {
	            tracer.info("..failed to initialize the context", sessionId);
		        comException.fillInStackTrace();
		        tracer.exit("Directory:nodeExist", sessionId);
		        throw comException;
		    }
        }
		tracer.info("node=" + dn + (ret ?  " exists" : " doesn't exist"), sessionId);
        tracer.exit("Directory:nodeExist", sessionId);
        return ret;
    }

    /**
     * Scans for the first comma not preceded by a backslash and returns the index just past it, or
     * -1 when there is none. For "cn=a\,b,ou=x" the comma at 5 is skipped and 8 is returned.
     */
    public int getCnValueEndIndex(String in)
    {
        int i=0;
		int len = in.length();      
		int end = -1;
		char escape = '\\';
		char comma = ',';
		for(i = 0; i < len; i++)
		{                                               
			if (in.charAt(i) == comma && in.charAt(i -1) != escape)
			{                                                             
				end = i + 1;
				break;                                                         
			}                                                 
	   	}
		return end;
    } 

    /**
     * Label used in isValidDn's trace messages.
     */
    public String whoAmI()
    {
    	return "Directory";
    }
    
    /**
     * Applies mods to dn in one modifyAttributes call under the same three-attempt retry. A normal
     * return always carries true, because every failure path throws instead.
     */
    public boolean modifyAttributes(String dn, ModificationItem mods[])
    	throws Exception
    {
        tracer.enter("Directory:modifyAttributes", sessionId);
        tracer.args("dn=" + dn, sessionId);
        DirContext ctx = getContext();
        boolean ret = false;
		boolean flag = false;
		int retryCnt =0;
		LoadException loadException = new LoadException();
		Exception comException = null;
        try
        {
			while(!flag && retryCnt < CONNECTION_RETRY_CNT) {
				try {
		            ctx.modifyAttributes(dn, mods);
		            tracer.info("modification successfull", sessionId);
		            ret = true;
					flag = true;
				} catch(CommunicationException e) {
					tracer.info("..need to refresh context", sessionId);
					ctx = refreshContext();
					retryCnt++;
				}
			}		
        }
        catch(ServiceUnavailableException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirServUnavail);
			tracer.error("modifyAttributes:" + e.toString(), sessionId);
        }
        catch(NamingException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.NamingException);
			tracer.error(e.toString(), sessionId);
        }
        catch(Exception e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			tracer.error(e.toString(), sessionId);
        }
        finally
        {
			if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
				tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
				comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			}
		    if (comException != null)
		    {
		        comException.fillInStackTrace();
		        tracer.exit("Directory:modifyAttributes", sessionId);
		        throw comException;
		    }
        }
        tracer.info((ret ? "successfully modified" : "failed to modify") + " attributes", sessionId);
        tracer.exit("Directory:modifyAttributes", sessionId);
        return ret;

    }

    /**
     * The attribute getCnValue looks for at the start of a dn.
     */
    public String getNamingAttribute()
    {
        return DEFAULT_NAMING_ATTRIBUTE;
    }

    /**
     * Returns the value of a leading naming attribute, matched only in all-lower or all-upper
     * case, so "Cn=joe" gives "". The value starts one past the attribute name, which assumes '='
     * follows directly, and ends before the first unescaped comma. For "cn=a\,b,ou=x" the end is 8
     * and substring(3, 7) gives "a\,b" with the escape kept.
     */
    public String getCnValue(String dn)
    {
        tracer.enter("Directory:getCnValue", sessionId);
        tracer.args("dn=" + dn, sessionId);
        String cnValue="";
		// Trimming first makes the startsWith test and the index arithmetic ignore surrounding
		// spaces.
		dn = dn.trim();
        String namingAttribute = getNamingAttribute();
        if (dn.startsWith(namingAttribute.toLowerCase()) || dn.startsWith(namingAttribute.toUpperCase()))
		{
			int id = getCnValueEndIndex(dn);        
	    	int startIndex = namingAttribute.length()+1;
	    	if (id == -1) 
	        	cnValue = dn.substring(startIndex, dn.length());
	     	else
	        	cnValue = dn.substring(startIndex, id-1);
		}
        tracer.debug("cnValue=" + cnValue, sessionId);
        tracer.exit("Directory:getCnValue",sessionId);
        return cnValue;
    }

    /**
     * Removes the entry at dn through destroySubcontext under the same retry rules. As in
     * modifyAttributes, a normal return is true and failures throw.
     */
    public boolean destroyNode(String dn)
    	throws Exception
    {
        tracer.enter("Directory:destroyNode", sessionId);
        tracer.args("dn=" + dn, sessionId);
        boolean ret=false;
		boolean flag = false;
		int retryCnt =0;
		LoadException loadException = new LoadException();
		Exception comException = null;
        DirContext ctx = getContext();
        try
        {
			while(!flag && retryCnt < CONNECTION_RETRY_CNT) {
				try {
                    ctx.destroySubcontext(dn);
		        	ret = true;
					flag = true;
				} catch(CommunicationException e) {
					tracer.info("..need to refresh context", sessionId);
					ctx = refreshContext();
					retryCnt++;
				}
			}		
        }
        catch(ServiceUnavailableException e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirServUnavail);
			tracer.error("destroyNode:" + e.toString(), sessionId);
        }
		catch(NamingException e)
		{
			comException = loadException.throwLoadedException("" + DisplayMsg.NamingException);
			tracer.error(e.toString(), sessionId);
		}
        catch(Exception e)
        {
			comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			tracer.error(e.toString(), sessionId);
        }
        finally
        {
			if (!flag && retryCnt == CONNECTION_RETRY_CNT) {
				tracer.error("Three attempts to re-initialize context failed, bailing out", sessionId);
				comException = loadException.throwLoadedException("" + DisplayMsg.DirGeneralExcpt);
			}
		    if (comException != null)
		    {
		        comException.fillInStackTrace();
		        tracer.exit("Directory:destroyNode", sessionId);
		        throw comException;
		    }
        }
        tracer.info("node=" + dn + (ret ? " is" : " couldn't be") + " destroyed", sessionId);
        tracer.exit("Directory:destroyNode", sessionId);
        return ret;
    }

    /**
     * Does nothing in this class.
     */
    public void resetContext()
    {
    }




    /**
     * Returns null in this class; close and every directory operation take their context from
     * here.
     */
    public DirContext getContext()
    {
        return null;
    }

	

}
