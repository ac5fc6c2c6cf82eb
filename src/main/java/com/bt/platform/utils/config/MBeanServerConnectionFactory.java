/*
 * Resolves a single MBeanServerConnection when the class is loaded, using settings read through a
 * ServerMBeanC. When the jmx.useserviceurl setting is true it connects remotely through a JMX
 * service URL, passing the naming principal and credentials. Otherwise it looks up a local
 * MBeanServer in JNDI. Any failure leaves the stored connection null, and nothing retries, so
 * every later call to getMBeanServerConnection then throws.
 */
package com.bt.platform.utils.config;

import com.bt.platform.utils.config.server.ServerMBean;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;

import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.InitialContext;

/**
 * Provides an MBeanServerConnection obtained either through a JMX service URL
 * or through a local JNDI lookup, depending on the server configuration.
 */
public final class MBeanServerConnectionFactory {

	private static Logger logger = Logger.getLogger(MBeanServerConnection.class);
	
	/**
	 * Must be declared above instance because static fields initialise in textual order, and the
	 * constructor reads mBean and logger.
	 */
	static ServerMBean mBean = new ServerMBeanC(
			"config.ServerMBean", "platform.server.ServerMBean");

	private static MBeanServerConnectionFactory instance = new MBeanServerConnectionFactory();

	private MBeanServerConnection connection;

	private MBeanServerConnectionFactory() {
		this.connection = createConnection();
	}

	public static MBeanServerConnection getMBeanServerConnection() {
		if (instance.connection == null) {
			throw new RuntimeException("Unable to create connection");
		}
		return instance.connection;
	}

	private MBeanServerConnection createConnection() {
		try {
			if (mBean.isUseJMXServiceUrl()) {
				JMXServiceURL serviceURL = new JMXServiceURL(
											mBean.getJMXServiceUrlProtocol()
											, mBean.getJMXServiceUrlHost()
											, mBean.getJMXServiceUrlPort()
											, mBean.getJMXServiceUrlPath());
				
				if( logger.isInfoEnabled()){
					logger.info("MBeanServer Service URL: " + serviceURL);
				}
				Hashtable h = new Hashtable();
				h.put(javax.naming.Context.SECURITY_PRINCIPAL, mBean
						.getNamingSecurityPrincipal());
				h.put(javax.naming.Context.SECURITY_CREDENTIALS, mBean
						.getNamingSecurityCredentials());
				// Tells JMXConnectorFactory which package holds the client provider for the URL's
				// protocol, so that a non-standard protocol such as t3 can be resolved.
				h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, mBean.getJMXProtocolProvider());

				JMXConnector connector = JMXConnectorFactory.connect(serviceURL, h);
				return connector.getMBeanServerConnection();
			} else {
				InitialContext ctx = new InitialContext();

				if( logger.isInfoEnabled() ){
					logger.info("MBeanServer Service Lookup Name: " + mBean.getLocalJMXServiceLookupName());
				}
				// An MBeanServer is itself an MBeanServerConnection, so the local server is
				// returned as it is.
				MBeanServer server = (MBeanServer) ctx.lookup(mBean.getLocalJMXServiceLookupName());
				return server;
			}
		} catch (Exception e) {
			// Only the message is logged at error level and the full trace only at debug; the null
			// result is what makes getMBeanServerConnection throw.
			logger.error("Exception in getting MBeanServerConnection:" + e.getMessage());
			if( logger.isDebugEnabled() ){
				logger.debug("Exception in getting MBeanServerConnection,cause:",e);
			}
			return null;
		}		
	}

}
