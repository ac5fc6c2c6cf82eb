/*
 * Fallback iterator that returns each parsed Row itself, with no mapping to a row object.
 */
package com.bt.platform.utils.csvparser;

final class DefaultRowIterator extends RowIterator {
	@Override
	protected Object createRow(Row row) {
		return row;
	}
	@Override
	protected Object createRow(){
		// Returning null here makes RowIterator.next call createRow(Row) for every row.
		return null;
	}
	@Override
	protected void setRowData(Object rowObj,Row row){}
}
