/*
 * Template for collectors that work one subelement at a time: the final collect drains the
 * iterator batch by batch and hands each subelement, in list order, to the subclass's
 * per-subelement collect with the same type and processor.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public abstract class AbstractCollector implements Collector {
    public final void collect(SubelementType subelementType,
                              SubelementIterator iterator,
                              MetricProcessor metricProcessor) {
        while (iterator.hasSubelements()) {
            List<Subelement> subelements = iterator.nextSubelements();
            for (int i=0;i<subelements.size();i++) {
                Subelement subelement = subelements.get(i);
                collect(subelementType, subelement, metricProcessor);
            }
        }
    }
    
    protected abstract void collect(SubelementType subelementType,
                                    Subelement subelement,
                                    MetricProcessor metricProcessor);
}
