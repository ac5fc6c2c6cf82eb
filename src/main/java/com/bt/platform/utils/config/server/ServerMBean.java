/*
 * Read-only management view of application-server settings. It covers JNDI naming parameters,
 * listen and RMI ports and retries, and the JMX service URL parts or local lookup name that
 * MBeanServerConnectionFactory uses to reach an MBean server.
 */
package com.bt.platform.utils.config.server;

import com.bt.platform.utils.config.PropertyDescriptorMBean;

public interface ServerMBean 
			extends PropertyDescriptorMBean
{

	/**
	 * These match the standard JNDI environment keys in javax.naming.Context, and ServerMBeanC
	 * prefixes them with config. to form property names.
	 */
	public static final String INITIAL_CONTEXT_FACTORY
			= "java.naming.factory.initial";

	public static final String PROVIDER_URL
			= "java.naming.provider.url";

	public static final String SECURITY_PRINCIPAL
			= "java.naming.security.principal";

	public static final String SECURITY_CREDENTIALS
			= "java.naming.security.credentials";
	
	public String getNamingInitialCtxFactory();

	public String getNamingProviderUrl();

	public String getNamingSecurityCredentials();

	public String getNamingSecurityPrincipal();

	public String getAppServerName();

	public String getDatabaseName();

	public String getListenHost();

	public int getListenPort();

	public int getSecureListenPort();

	public int getRMIListenPort();

	/**
	 * A per-node setting, because the argument is embedded in the property name.
	 */
	public String getRMIServerUrl(String name);


	public int getRMIMaxRetries();

	public int getRMIRetryDelay();

	public String getApplicationDomain();

	public String getJMXServiceUrlPath();

	public String getJMXServiceUrlHost();

	public int getJMXServiceUrlPort();

	public String getJMXServiceUrlProtocol();

	public String getJMXProtocolProvider();

	public String getLocalJMXServiceLookupName();

	public String getServerListenUrl();

	public boolean isUseJMXServiceUrl();
	
}
