/*
 * Singleton that runs every discovery compiled from the configured discovery root against one
 * element. It calls discover or rediscover on each loaded instance with the same processor and
 * logs the start, each discovery used and the completion at info level. Sources load lazily on the
 * first run through the DynamicLoader, and the reload methods rebuild a file, a folder or the
 * whole tree.
 */
package com.bt.platform.utils.management.snmp;

import com.bt.platform.utils.logger.Logger;

import java.util.List;
import java.util.Map;

public class DiscoveryManager {
    private static final Logger logger = Logger.getLogger(DiscoveryManager.class);
    /**
     * Static fields initialize in order, so mBean must stay above instance, whose field
     * initializers read it.
     */
    private static SNMPMBean mBean = new SNMPMBean();
    private static DiscoveryManager instance = new DiscoveryManager();
    private String rootPath = mBean.getDiscoveryRootPath();
    private DynamicLoader loader = new DynamicLoader(rootPath);
    
    private DiscoveryManager() {
    }
    
    public static DiscoveryManager getInstance() {
        return instance;
    }
    
    public void runDiscovery(Element element,SubelementProcessor processor) {
        // The guard skips building the message string when info logging is off.
        if (logger.isInfoEnabled()) {
            logger.info("Starting Discovery for element:"+element);
        }
        Map<String,List<Object>> discoveries = loader.getInstances();
        // Folders come from a HashMap, so their order is unspecified; within a folder, discoveries
        // run in the order their classes were defined.
        for (Map.Entry<String,List<Object>> entry: discoveries.entrySet()) {
            List<Object> discoveryList = entry.getValue();
            for (int i=0;i<discoveryList.size();i++) {
                // Every class compiled under the discovery root is cast to Discovery, so one that
                // does not implement it throws ClassCastException.
                Discovery discovery = (Discovery)discoveryList.get(i);
                if (logger.isInfoEnabled()) {
                    logger.info("Using Discovery:"+discovery);
                }
                discovery.discover(element,processor);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("Discovery completed for element:"+element);
        }
    }

    public void runRediscovery(Element element,SubelementProcessor processor) {
        if (logger.isInfoEnabled()) {
            logger.info("Starting Rediscovery for element:"+element);
        }
        Map<String,List<Object>> discoveries = loader.getInstances();
        for (Map.Entry<String,List<Object>> entry: discoveries.entrySet()) {
            List<Object> discoveryList = entry.getValue();
            for (int i=0;i<discoveryList.size();i++) {
                Discovery discovery = (Discovery)discoveryList.get(i);
                if (logger.isInfoEnabled()) {
                    logger.info("Using Discovery:"+discovery);
                }
                discovery.rediscover(element,processor);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("Rediscovery completed for element:"+element);
        }
    }
    
    public void reloadDiscovery(String fileOrfolderName) {
        // Passing false reloads only the given folder, not its subfolders; a single .java file
        // reloads within its folder's loader.
        loader.reload(fileOrfolderName,false);
    }
    
    public void reloadDiscovery(String fileOrfolderName,boolean loadChildren) {
        loader.reload(fileOrfolderName,loadChildren);
    }
    
    public void reloadAll() {
        loader.reloadAll();
    }
}
