/*
 * Management view of one cluster node's listen address, port and provider URL.
 */
package com.bt.platform.utils.config.server;

public interface ClusterNodeMBean {
	public String getListenAddress();
	public int getListenPort();
	public String getProviderUrl();
}
