/*
 * Stores one CSV row as a list of strings in cell order and parses cells into numbers on demand.
 * The default-value getters return the default for an empty cell and otherwise parse, so a
 * non-numeric cell still throws NumberFormatException. The parser reuses instances and calls clear
 * before each refill.
 */
package com.bt.platform.utils.csvparser;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>CSVFeedRow</code> class is the implementation of the Row
 * for CSV feed rows. It wraps a collection of String values.
 *
 */
public class CSVFeedRow implements Row {

    private List<String> cols;

    /**
     * Constructs the CSVFeedRow.
     *
     * @param colSize the number columns in the row
     */
    public CSVFeedRow(int colSize) {

        cols = new ArrayList<>(colSize);
    }

    /**
     * Adds the data value of the column.
     *
     * @param data the data
     */
    public void addColumn(String data) {
        cols.add(data);
    }

    /**
     * Retrieves the total number of elements in the row.
     *
     * @return the number of elements
     */
    public int length() {
        return cols.size();
    }

    /**
     * Retrieves the data value of the element at a given index.
     *
     * @param index the index of the value
     * @return the data value at the given index
     */
    public String getValue(int index) {
        // An index at or beyond length throws IndexOutOfBoundsException.
        return cols.get(index);
    }

    /**
     *
     * Clears the row data. Common usage is before the row is repopulated.
     *
     */
    public void clear() {
        cols.clear();
    }

    /**
     * Retrieves the string representation of this object. Overrides the
     * default java.lang.Object's implementation.
     *
     * @return the string representation of this object
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cols.size(); i++) {
            // Cells are joined with commas exactly as stored, without quoting.
            sb.append(cols.get(i)).append(",");
        }

        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    @Override
    public double getValueDouble(int index) {
        return Double.parseDouble(getValue(index));
    }

    @Override
    public float getValueFloat(int index) {
        return Float.parseFloat(getValue(index));
    }

    @Override
    public int getValueInt(int index) {
        return Integer.parseInt(getValue(index));
    }

    @Override
    public long getValueLong(int index) {
        return Long.parseLong(getValue(index));
    }

    @Override
    public String getValue(int index, String defVal) {
        String val = getValue(index);
        // Only an empty string selects the default; whitespace such as " " is returned unchanged.
        if (val.length() == 0) {
            return defVal;
        }
        return val;
    }

    @Override
    public double getValueDouble(int index, double defVal) {
        String val = getValue(index);
        if (val.length() == 0) {
            return defVal;
        }
        // Example: "" with default 1.5 gives 1.5, "2" gives 2.0, and "x" throws.
        return Double.parseDouble(val);
    }

    @Override
    public float getValueFloat(int index, float defVal) {
        String val = getValue(index);
        if (val.length() == 0) {
            return defVal;
        }
        return Float.parseFloat(val);
    }

    @Override
    public int getValueInt(int index, int defVal) {
        // Integer.parseInt rejects text such as "3.0" or values outside the int range with
        // NumberFormatException.
        String val = getValue(index);
        if (val.length() == 0) {
            return defVal;
        }
        return Integer.parseInt(val);
    }

    @Override
    public long getValueLong(int index, long defVal) {
        String val = getValue(index);
        if (val.length() == 0) {
            return defVal;
        }
        return Long.parseLong(val);
    }

}
