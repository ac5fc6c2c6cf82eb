/*
 * In-memory table over a list of string rows. Columns are named by the first row, by a given list,
 * or as col0, col1 and so on. Row indexes skip the header row when the first row holds names.
 * Whole-column value lists are built on first request and cached per index, so later changes to
 * the rows do not show in them.
 */
package com.bt.platform.utils.csvparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Table {
	private List<List<String>> rows;
	/**
	 * When true, row 0 holds names and every row index is shifted by one.
	 */
	private boolean isFirstRowHasColData;
	private List<String> columns;
	/**
	 * Maps a column name to its index; with duplicate names the later index wins.
	 */
	private Map<String, Integer> columnIndexMap = new HashMap<String, Integer>();
	/**
	 * A concurrent map plus a lock, so each column list is built only once even with parallel
	 * callers.
	 */
	private Map<Integer, List<String>> rowsByColIndex = new ConcurrentHashMap<Integer, List<String>>();

	public Table(List<List<String>> rows) {
		this(rows, true);

	}

	public Table(List<List<String>> rows, List<String> columnNames) {
		this.rows = rows;
		this.columns = columnNames;
		populateColumnIndexMap();
		this.isFirstRowHasColData = false;
	}

	public Table(List<List<String>> rows, boolean isFirstRowHasColData) {
		this.rows = rows;
		this.isFirstRowHasColData = isFirstRowHasColData;
		if (isFirstRowHasColData) {
			// Both branches read rows.get(0), so an empty list throws IndexOutOfBoundsException.
			this.columns = rows.get(0);
			populateColumnIndexMap();

		} else {
			// Generated names follow the first row's width: three cells give col0, col1 and col2.
			List<String> firstRow = rows.get(0);
			int colLen = firstRow.size();
			this.columns = new ArrayList<String>(colLen);
			for (int i = 0; i < colLen; i++) {
				String columnName = "col" + i;
				this.columns.add(columnName);
				this.columnIndexMap.put(columnName, i);
			}
		}
	}

	public List<String> getColumns() {
		return this.columns;
	}

	public String getColumn(int colIndex) {
		return this.columns.get(colIndex);
	}

	public int getColumnCount() {
		return this.columns.size();
	}

	public int getRowCount() {
		if (this.isFirstRowHasColData) {
			// Example: three rows including a header row give a count of 2.
			return this.rows.size() - 1;
		}
		return this.rows.size();
	}

	public List<String> getRow(int rowIndex) {
		if (this.isFirstRowHasColData) {
			return this.rows.get(rowIndex + 1);
		} else {
			return this.rows.get(rowIndex);
		}
	}

	public List<List<String>> getRows() {
		return this.rows;
	}

	public List<String> getRows(int colIndex) {
		return getRowsByColIndex(colIndex);
	}

	public List<String> getRows(String colName) {
		// An unknown name makes the map return null, which throws NullPointerException when
		// unboxed to int.
		return getRowsByColIndex(columnIndexMap.get(colName));
	}
	
	public Set<String> getDistinctRows(int colIndex){
		// LinkedHashSet keeps first-seen order: values 1, 2, 1 give {1, 2}.
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		set.addAll(getRowsByColIndex(colIndex));
		return set;
	}
	
	public Set<String> getDistinctRows(String colName){
		return getDistinctRows(columnIndexMap.get(colName));
	}
	
	private List<String> getRowsByColIndex(int colIndex) {
		List<String> items = rowsByColIndex.get(colIndex);
		if(items == null){
			synchronized (rowsByColIndex) {
				items = rowsByColIndex.get(colIndex);
				if(items == null){
					// Every data row must have at least colIndex+1 cells, or row.get throws.
					items = new ArrayList<String>(this.rows.size());
					int initIndex = 0;
					if(this.isFirstRowHasColData){
						initIndex = 1;
					}
					for (int i = initIndex; i < rows.size(); i++) {
						List<String> row = rows.get(i);
						items.add(row.get(colIndex));
					}
					rowsByColIndex.put(colIndex, items);
				}
			}
		}
		// The cached list itself is returned, so every caller shares one instance.
		return items;
	}

	public String getCellValue(int rowIndex, int colIndex) {
		List<String> row = this.getRow(rowIndex);
		return row.get(colIndex);
	}

	public String getCellValue(int rowIndex, String columnName) {
		List<String> row = this.getRow(rowIndex);
		return row.get(columnIndexMap.get(columnName));
	}

	private void populateColumnIndexMap() {
		for (int i = 0; i < this.columns.size(); i++) {
			columnIndexMap.put(this.columns.get(i), i);
		}
	}
}
