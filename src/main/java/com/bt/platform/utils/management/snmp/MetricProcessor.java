/*
 * Receives the metric lists built by MetricCallback, one list for each table row.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public interface MetricProcessor {

    public void processMetric(List<Metric> metrics);
}
