/*
 * Turns table rows into metrics. For every row the table delivers, the function evaluates that row
 * against the one subelement given at construction. The resulting list goes to the processor.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public class MetricCallback implements TableRowCallback {

    private Subelement subelement;

    private MetricFunction function;

    private MetricProcessor metricProcessor;

    public MetricCallback(Subelement subelement, MetricFunction metricFunction, MetricProcessor metricProcessor) {
        this.subelement = subelement;
        this.function = metricFunction;
        this.metricProcessor = metricProcessor;
    }


    /**
     * The processor receives one list per row, exactly as the function returned it.
     */
    public void nextRow(Table table, Row row) {
        List<Metric> metrics = function.evaluate(subelement, row);
        metricProcessor.processMetric(metrics);
    }

}
