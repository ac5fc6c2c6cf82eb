/*
 * Computes the metrics for one table row of a subelement; MetricCallback calls it once per row.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public interface MetricFunction {

    public List<Metric> evaluate(Subelement subelement, Row row);
}
