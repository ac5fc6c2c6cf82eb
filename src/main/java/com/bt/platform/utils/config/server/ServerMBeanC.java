/*
 * Supplies server settings from property files handled by AbstractPropertyDescriptorMBean. Each
 * key is config. plus a setting name, with a default used when the key is absent. A static block
 * tries, through reflection, to read the t3 listen URL from a running WebLogic server runtime;
 * when it finds one, getServerListenUrl prefers it over configured values. The class also builds
 * JNDI environment tables for extra named contexts. The constructors log the settings once per
 * class when debug logging is on.
 */
package com.bt.platform.utils.config.server;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.logger.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class ServerMBeanC
				extends AbstractPropertyDescriptorMBean
				implements ServerMBean
{

	/**
	 * Prefix of every key read here; for example, listenPort becomes config.listenPort.
	 */
	private static final String NAMESPACE = "config.";

	private static final int DEFAULT_PORT = 7001;

	/**
	 * Static, so it is shared by every instance and only the first debug-enabled construction
	 * prints.
	 */
	private static volatile boolean isLogged = false;

	private static Logger logger = null;

	static
	{
		logger = Logger.getLogger(ServerMBeanC.class);
	}
	/**
	 * Set only by the static block below; it stays null outside a WebLogic server or when the
	 * lookup fails.
	 */
	private static String serverListenUrl = null;

	static
	{
        try
	    {
	        // Reflection avoids a compile-time dependency; if the class is absent,
	        // ClassNotFoundException is caught below and only an error is logged.
	        Class clazz = Class.forName("weblogic.t3.srvr.ServerRuntime");
	        Method theOneMethod = clazz.getMethod("theOne",null);

	        if (theOneMethod != null)
	        {
	            // theOne is static, so invoke takes a null target, and the null argument array
	            // means no arguments.
	            Object serverRuntime = theOneMethod.invoke(null,null);

	            Method getUrlMethod = clazz.getMethod("getURL",String.class);

	            if(serverRuntime != null)
	            {
                    // Asks the runtime for its URL for protocol t3.
                    serverListenUrl = (String)getUrlMethod.invoke(serverRuntime,"t3");
	            }
	        }
            
	        if (serverListenUrl != null)
	        {
	            if(logger.isDebugEnabled())
	            {
	                logger.debug("Default Server Listen URL:" + serverListenUrl);
	            }
	        }
	        else
	        {
	            logger.warn("Unable to get default Server Listen URL");
	        }
	    }
        catch(Exception e)
	    {
	        logger.error("Unable to get server Listen URL:" + e.getClass().getName() + " " + e.getMessage());
	    }		
	}

	/**
	 *
	 * @param propertyFileName String the filename to optionally use to get the properties
	 */
	public ServerMBeanC(String propertyFileName)
	{
		// No backup file is used.
		this(propertyFileName, null);
	}

	/**
	 *
	 * @param propertyFileName String the filename to optionally use to get the properties
	 * @param backupPropertyFileName String the secondary property file
	 */
	public ServerMBeanC(String propertyFileName, String backupPropertyFileName)
	{
		super(propertyFileName, backupPropertyFileName);
		log();
	}

    /**
     *
     * @param propertyFileName String the filename to optionally use to get the properties
     * @param backupPropertyFileName String the secondary property file
     * @param classLoader ClassLoader the classloader to use to read the file
     */
	public ServerMBeanC(
	    String propertyFileName,
	    String backupPropertyFileName,
	    ClassLoader classLoader)
	{
		// The class loader is handed to the superclass, which reads the files with it.
		super(propertyFileName, backupPropertyFileName, classLoader);
		log();
	}

	public String getNamingInitialCtxFactory()
	{
		// The key is config.java.naming.factory.initial, and an empty string is returned when it
		// is unset.
		return getProperty(NAMESPACE + INITIAL_CONTEXT_FACTORY
					, "");
	}

	public String getNamingProviderUrl()
	{
		return getProperty(NAMESPACE + PROVIDER_URL
					, "");
	}

	public String getNamingSecurityCredentials()
	{
		return getProperty(NAMESPACE + SECURITY_CREDENTIALS
					, "");
	}

	public String getNamingSecurityPrincipal()
	{
		return getProperty(NAMESPACE + SECURITY_PRINCIPAL
					, "");
	}

	public void printProperties()
	{
		logger.info("JNDI parameters:-");
		logger.info("InitialCtxFactory: " + getNamingInitialCtxFactory());
		logger.info("Provider URL: " + getNamingProviderUrl());
		logger.info("SecurityPrincipal: " + getNamingSecurityPrincipal());
		// Only a mask is printed, never the credential value.
		logger.info("SecurityCredential: ****");
	}

	public String getAppServerName()
	{
		return getProperty(NAMESPACE + "appserver.name", null);
	}

	public String getDatabaseName()
	{
		return getProperty(NAMESPACE + "database.name", null);
	}

	public String getListenHost()
	{
		// default to localhost
		return getProperty(
					NAMESPACE + "listenHost",
					"localhost");
	}

	/**
	 * Returns -1 when unset, so a caller can tell it apart from a real port.
	 */
	public int getListenPort()
	{
		return getProperty(
					NAMESPACE + "listenPort",
		    		-1);
	}

	public int getSecureListenPort()
	{
		return getProperty(
					NAMESPACE + "secureListenPort",
		    		-1);
	}

	public int getRMIListenPort()
	{
		return getProperty(
					NAMESPACE + "rmi.listenPort",
		    		1099);
	}

	public String getRMIServerUrl(String nodeName)
	{
		// For node n1 the key is config.n1.rmi.server.url, and null is returned when it is absent.
		return getProperty(
					NAMESPACE + nodeName +".rmi.server.url",
					null);
	}

	public int getRMIMaxRetries()
	{
		return getProperty(
					NAMESPACE + "rmi.retry.count",
					5);
	}

	public int getRMIRetryDelay()
	{
		return getProperty(
					NAMESPACE + "rmi.retry.delay",
					2000);
	}

	public String getApplicationDomain()
	{
		return getProperty(
					NAMESPACE + "domain",
					"");
	}

	public String getJMXServiceUrlPath()
	{
		return getProperty(
					NAMESPACE + "jmx.service.url.path",
					"/jndi/weblogic.management.mbeanservers.runtime");
	}

	public String getJMXServiceUrlHost()
	{
		return getProperty(
					NAMESPACE + "jmx.service.url.host",
					"localhost");
	}

	public int getJMXServiceUrlPort()
	{
		return getProperty(
					NAMESPACE + "jmx.service.url.port",
					DEFAULT_PORT);
	}

	public String getJMXServiceUrlProtocol()
	{
		return getProperty(
					NAMESPACE + "jmx.service.url.protocol",
					"t3");
	}

	public String getJMXProtocolProvider()
	{
		// Passed to JMXConnectorFactory as the list of protocol provider packages.
		return getProperty(
					NAMESPACE + "jmx.remote.protocol.provider.pkgs",
					"weblogic.management.remote");
	}

	public String getLocalJMXServiceLookupName()
	{
		return getProperty(
					NAMESPACE + "jmx.service.lookup.name",
					"java:comp/env/jmx/runtime"
		);
	}

	public String getServerListenUrl()
	{

	    // Precedence is the runtime URL from the static block, then config.server.listen.url, then
	    // the naming provider URL, which may be an empty string.
	    if (serverListenUrl != null)
	    {
	        return serverListenUrl;
	    }

	    String listenUrl = getProperty(NAMESPACE + "server.listen.url",null);

	    if(listenUrl == null)
	    {
	        listenUrl = getNamingProviderUrl();
	    }

	    return listenUrl;
	}

	public boolean isUseJMXServiceUrl()
	{
		// False when absent, so MBeanServerConnectionFactory takes the local JNDI lookup path by
		// default.
		return getProperty(
					NAMESPACE + "jmx.useserviceurl",
					false);
	}

	/**
	 * Read in information about any other JNDI contexts defined in the
	 * property file.
	 *
	 *
	 * @return a Map shaped like : contextname - Hashtable (jndienv)
	 */

	public Map<String,Hashtable> getForeignContextConfigs()
	{
		// A comma-separated list such as ctxA,ctxB; tokens are not trimmed, so any spaces become
		// part of the name.
		String foreignContexts = getProperty(
			NAMESPACE + "foreign.contextNames",
			null);

		// Stays null when no list is configured, so callers get null rather than an empty map.
		Map<String,Hashtable> ctxConfigs = null;

		if (foreignContexts != null)
		{
			StringTokenizer st = new StringTokenizer(foreignContexts,",");
			ctxConfigs = new HashMap<String,Hashtable>(st.countTokens());

			while(st.hasMoreTokens())
			{
				String cxtName = st.nextToken();

				// For ctxA the prefix is config.ctxA., giving keys such as
				// config.ctxA.java.naming.provider.url.
				String ns = NAMESPACE+cxtName+".";

				// Defaults to true; a context with cache.context set to false is skipped entirely
				// and is absent from the result.
				boolean cacheCtx = getProperty(ns+"cache.context",true);

				if (cacheCtx)
				{

					String ctxFactory = getProperty(ns+"java.naming.factory.initial",null);
					String providerUrl = getProperty(ns+"java.naming.provider.url",null);

					// Both the factory and the provider URL are required; otherwise the context is
					// logged and left out.
					if(ctxFactory != null && providerUrl != null)
					{
					    String credentials = getProperty(ns+"java.naming.security.credentials",null);
					    String principal = getProperty(ns+"java.naming.security.principal",null);

					    Hashtable ht = new Hashtable();

					    ht.put("java.naming.factory.initial",ctxFactory);
					    ht.put("java.naming.provider.url",providerUrl);

					    // Optional entries are added only when set, because Hashtable rejects null
					    // values.
					    if (credentials != null)
					    {
					        ht.put("java.naming.security.credentials",credentials);
					    }

					    if (principal != null)
					    {
					        ht.put("java.naming.security.principal",principal);
					    }


					    if (logger.isDebugEnabled())
					    {

					        logger.debug("Foreign JNDI parameters:- " + cxtName);
                            logger.debug("InitialCtxFactory: " + ctxFactory);
                            logger.debug("Provider URL: " + providerUrl);
                            logger.debug("SecurityPrincipal: " + principal);
                            // Credentials show as **** or null, never as the actual value.
                            logger.debug("SecurityCredential: " + (credentials != null ? "****" : null));
					    }

					    ctxConfigs.put(cxtName,ht);
					}
					else
					{
					    logger.error("No context factory/provider URL specified for :" + cxtName);
					}
				}
			}
		}

		return ctxConfigs;
	}

	/**
	 * Does the same lookup as one entry of getForeignContextConfigs but ignores cache.context, and
	 * returns null when the factory or provider URL is missing.
	 */
	public Hashtable getForeignContextConfig(String context)
	{
	    String ns = NAMESPACE + context + ".";
	    Hashtable ht = null;

	    String ctxFactory = getProperty(ns+"java.naming.factory.initial",null);
        String providerUrl = getProperty(ns+"java.naming.provider.url",null);

        if(ctxFactory != null && providerUrl != null)
        {
            String credentials = getProperty(ns+"java.naming.security.credentials",null);
            String principal = getProperty(ns+"java.naming.security.principal",null);

            // A capacity of 4 fits the four entries at most that are put.
            ht = new Hashtable(4);

            ht.put("java.naming.factory.initial",ctxFactory);
            ht.put("java.naming.provider.url",providerUrl);

            if (credentials != null)
            {
                ht.put("java.naming.security.credentials",credentials);
            }

            if (principal != null)
            {
                ht.put("java.naming.security.principal",principal);
            }
        }
        else
        {
            logger.error("No context factory/provider URL specified for :" + context);
        }

	    return ht;
	}

	/*
	 * This gets logged once and once only, if debugging is on
	 */
	private void log()
	{
		// If debug is off at the first construction, a later instance built while debug is on
		// still prints, because isLogged is set only after printing.
		if (!isLogged && logger.isDebugEnabled())
		{
            printProperties();
            isLogged = true;
		}
	}

}
