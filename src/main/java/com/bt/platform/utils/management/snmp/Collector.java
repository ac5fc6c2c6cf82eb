/*
 * Contract that CollectionManager calls once per subelement type, passing runCollection's
 * processor.
 */
package com.bt.platform.utils.management.snmp;

public interface Collector {
    void collect(SubelementType subelementType,MetricProcessor processor);
}
