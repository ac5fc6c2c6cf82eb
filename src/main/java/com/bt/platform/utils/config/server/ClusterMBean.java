/*
 * Management view of a cluster, returning its node descriptor.
 */
package com.bt.platform.utils.config.server;

public interface ClusterMBean {
	public ClusterNodeMBean getClusterNodes();
}
