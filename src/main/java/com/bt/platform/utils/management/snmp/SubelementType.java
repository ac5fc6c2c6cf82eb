/*
 * Treats a Table as one kind of subelement of an Element, and drives discovery and metric
 * collection over that table. filter wraps the relations, factory and processor in a
 * SubelementCallback and hands it to the table's filter, which passes matching rows back through
 * it; collect uses one subelement's typed indices to ask the table for just those rows through a
 * MetricCallback. The name starts as the table's name and is what toString returns.
 */
package com.bt.platform.utils.management.snmp;

import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;

public class SubelementType implements Serializable{
	private Logger logger=Logger.getLogger(SubelementType.class); 
	private String name;
	private String description;
	private Element element;
	private Table table;

	/**
	 * The table must be non-null, since its name is read here.
	 */
	public SubelementType(Element element, Table table) {
		this.element = element;
		this.table = table;
		this.name = table.getName();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void filter(Column[] cols, FilterCondition condition, Relation relations[], SubelementFactory factory, SubelementProcessor processor) {
		if (logger.isInfoEnabled()) {
			logger.info("Discovering subelements for subelement type:" + this);
		}
		SubelementCallback callback = null;
		// A MultiTableFilterCondition is not given to the table: it goes to the callback, and the
		// table is filtered with a null condition.
		if (condition != null && (condition instanceof MultiTableFilterCondition)) {
			callback = new SubelementCallback(this, relations, (MultiTableFilterCondition) condition, factory, processor);
			table.filter(null, cols, callback);
		} else {
			callback = new SubelementCallback(this, relations, null, factory, processor);
			table.filter(condition, cols, callback);
		}
	}

	public void collect(Subelement subelement, Column[] cols, MetricFunction metricFunction, MetricProcessor processor) {
		Object[] indices = subelement.getTypedIndices();
		MetricCallback callback = new MetricCallback(subelement, metricFunction, processor);
		table.collect(indices, cols, callback);
	}

	public String toString() {
		return name;
	}
}
