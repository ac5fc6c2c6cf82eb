/*
 * Singleton that runs the collectors compiled from the configured collector root. For each
 * subelement type in each batch from the type iterator, every loaded collector instance gets
 * collect with that type and the processor. Collector sources load lazily on the first run and can
 * be reloaded by file, by folder or all at once.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;
import java.util.Map;

public class CollectionManager {
    /**
     * Must stay above instance: static fields initialize in order, and the instance's field
     * initializers read mBean, which would otherwise still be null.
     */
    private static SNMPMBean mBean = new SNMPMBean();
    private static CollectionManager instance = new CollectionManager();
    private String rootPath = mBean.getCollectorRootPath();
    private DynamicLoader loader = new DynamicLoader(rootPath);
    
    private CollectionManager() {
    }
    
    public static CollectionManager getInstance() {
        return instance;
    }
    
    public void runCollection(Element element,SubelementTypeIterator subelementTypeIterator,MetricProcessor processor) {
        while (subelementTypeIterator.hasSubelementTypes()) {
            List<SubelementType> subelementTypes = subelementTypeIterator.nextSubelementTypes();
            if (subelementTypes!=null) {
                for (int i=0;i<subelementTypes.size();i++) {
                    SubelementType subelementType = subelementTypes.get(i);
                    Map<String,List<Object>> collectors = loader.getInstances();
                    for (Map.Entry<String,List<Object>> entry: collectors.entrySet()) {
                        List<Object> collectorList = entry.getValue();
                        for (int j=0;j<collectorList.size();j++) {
                            // Each loaded object is cast to Collector, so every class compiled
                            // under the collector root must implement it, or a ClassCastException
                            // stops the run.
                            Collector collector = (Collector)collectorList.get(j);
                            collector.collect(subelementType,processor);
                        }
                    }
                }
            }
        }
    }
    
    public void reloadCollector(String fileOrfolderName) {
        loader.reload(fileOrfolderName,false);
    }
    
    public void reloadCollector(String fileOrfolderName,boolean loadChildren) {
        loader.reload(fileOrfolderName,loadChildren);
    }
    
    public void reloadAll() {
        loader.reloadAll();
    }
}
