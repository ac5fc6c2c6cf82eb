/*
 * Iterates one batch of parsed rows and turns each into a row object through subclass hooks.
 * setRows calls createRow() once. When that returns an object, next refills that same object from
 * each row with setRowData, so callers must copy what they keep before calling next again. When it
 * returns null, createRow(Row) supplies an object per row.
 */
package com.bt.platform.utils.csvparser;

import java.io.Serializable;
import java.util.Iterator;

public abstract class RowIterator implements Iterator, Serializable {
	private int currIndex;
	protected int rowCount;
	protected Row[] rows;
	protected FeedHeader headerObj;
	protected FeedParserConfig config;

	private Object rowObj;

	void setConfig(FeedParserConfig config) {
		this.config = config;
	}
	
	void setHeader(FeedHeader header) {
		this.headerObj = header;
	}

	void setRows(Row[] rows, int rowCount) {
		this.rows = rows;
		this.rowCount = rowCount;
		rowObj = createRow();
	}

	public boolean hasNext() {
		// Iteration ends when currIndex reaches rowCount, which may be below rows.length in a
		// partial batch.
		if (currIndex == rowCount) {
			return false;
		}
		return true;
	}

	public Object next() {
		Object rObj = rowObj;
		int prevIndex = currIndex++;
		if (rObj == null) {
			rObj = createRow(rows[prevIndex]);
		}
		setRowData(rObj,rows[prevIndex]);
		return rObj;
	}

	public FeedHeader getHeader(){
		return headerObj;
	}
	
	public Row getRow(int rowIndex) {
		return rows[rowIndex];
	}

	/**
	 * Valid only after next has been called; before that the index would be -1.
	 */
	public Row getCurrentRow() {
		return rows[currIndex - 1];
	}

	public int size() {
		return rowCount;
	}

	public void remove() {
		throw new UnsupportedOperationException("Not supported");
	}

	protected Object createRow(Row row){
		return null;
	}
	protected abstract Object createRow();
	protected abstract void setRowData(Object rowObject,Row row);
}
