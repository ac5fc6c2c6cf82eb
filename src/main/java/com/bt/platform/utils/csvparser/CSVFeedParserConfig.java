/*
 * Settings the CSV parser reads: the delimiter, how many leading lines are header rows, an
 * optional header class, the initial row capacity, optional trailer values, and where column names
 * come from. When colNamesHeaderRowIndex is 0 or more, column names come from that header row;
 * otherwise the map filled by addColumnIndex is used. Most setters return this so calls can be
 * chained.
 */
package com.bt.platform.utils.csvparser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The <code>CSVFeedParserConfig</code> contains the configuration information
 * about the CSV feed such as column delimiter, header rows, column count and trailer.
 *
 */
public class CSVFeedParserConfig extends FeedParserConfig {

    private static final char DEFAULT_COL_DELIM = ',';

    private static final int DEFAULT_COL_COUNT = 8;

    private char colDelimiter = DEFAULT_COL_DELIM;

    /**
     * -1 means no header row holds column names, so the addColumnIndex map is used instead.
     */
    private int colNamesHeaderRowIndex = -1;

    private String headerClass;

    /**
     * Defaults to 0, which means no header rows; parseHeaderImpl then returns null.
     */
    private int headerRowCount;

    /**
     * Only the initial capacity of each row's list; rows with more cells still grow.
     */
    private int colCount = DEFAULT_COL_COUNT;

    /**
     * Cell values of a single trailer row, compared position by position with data rows.
     */
    private String[] trailerRows;

    /**
     * Derived by setTrailerRows, so it stays in step with trailerRows.
     */
    private boolean hasTrailer;

    private Map<String, Integer> columnIndexes = new LinkedHashMap<>();

    /**
     * Constructs the CSVFeedParserConfig.
     */
    public CSVFeedParserConfig() {
        setParserClass(CSVFeedParser.class.getName());
    }

    /**
     * Retrieve the column delimiter. The default is the ',' (comma).
     * @return the column delimiter.
     */
    public char getColDelimiter() {
        return colDelimiter;
    }

    /**
     * Set the column delimiter for this CSV feed.
     * @param colDelimiter the colDelimiter to set
     * @return <code>CSVFeedParserConfig</code> object
     */
    public CSVFeedParserConfig setColDelimiter(char colDelimiter) {
        this.colDelimiter = colDelimiter;
        return this;
    }

    /**
     * Retrieves the fully qualified name of the header class name. This class
     * will be loaded by the class loader and used by the CSVFeedParser to
     * represent the client specific implementation of the CSVFeedHeader to hold
     * the data.
     *
     * @return the headerClass.
     */
    public String getHeaderClass() {
        return headerClass;
    }

    /**
     * Retrieves the integer value representing the number of rows in the
     * header section of the feed.
     * @return the headerRowCount
     */
    public int getHeaderRowCount() {
        return headerRowCount;
    }

    /**
     * Retrieves the integer value representing the number of columns in each row
     * of the feed, used as the initial capacity of each row.
     * @return the colCount.
     */
    public int getColCount() {
        return colCount;
    }


    /**
     * Returns whether the feed file has trailer
     * @return true if trailer values are set
     */
    public boolean hasTrailer() {
        return hasTrailer;
    }

    /**
     * Retrieves the string values of the trailer. The trailer values are matched against
     * the values found in the feed and if found they are discarded, otherwise these values
     * will become part of the data. Therefore, is important to provide these values in the
     * configuration if trailers are present in the feed.
     * @return the trailerRows.
     */
    public String[] getTrailerRows() {
        return trailerRows;
    }

    /**
     * Sets the fully qualified name of the header class name. This class
     * will be loaded by the class loader and used by the CSVFeedParser to
     * represent the client specific implementation of the CSVFeedHeader to hold
     * the data.
     * @param headerClass the headerClass to set.
     * @return <code>CSVFeedParserConfig</code> object
     */
    public CSVFeedParserConfig setHeaderClass(String headerClass) {
        this.headerClass = headerClass;
        return this;
    }

    /**
     * Sets the integer value representing the number of rows in the header
     * section of the feed.
     * @param headerRowCount the headerRowCount to set
     * @return <code>CSVFeedParserConfig</code> object
     */
    public CSVFeedParserConfig setHeaderRowCount(int headerRowCount) {
        this.headerRowCount = headerRowCount;
        return this;
    }

    /**
     * Sets the integer value representing the number of columns in each row
     * of the feed, used as the initial capacity of each row.
     * @param colCount the colCount to set
     * @return <code>CSVFeedParserConfig</code> object
     */
    public CSVFeedParserConfig setColCount(int colCount) {
        this.colCount = colCount;
        return this;
    }



    /**
     * Sets the string values of the trailer. The trailer values are matched against
     * the values found in the feed and if found they are discarded, otherwise these values
     * will become part of the data. Therefore, is important to provide these values in the
     * configuration if trailers are present in the feed.
     * @param trailerRows the trailerRows to set
     * @return <code>CSVFeedParserConfig</code> object
     */
    public CSVFeedParserConfig setTrailerRows(String[] trailerRows) {
        this.trailerRows = trailerRows;
        // Passing null turns trailer detection off; an empty array turns it on and then matches
        // only a row with no cells.
        this.hasTrailer = trailerRows != null;
        return this;
    }

    public int getColNamesHeaderRowIndex() {
        return colNamesHeaderRowIndex;
    }

    public void setColNamesHeaderRowIndex(int index) {
        // When 0 or more, it must name a row below headerRowCount, because CSVFeedHeader indexes
        // its header rows with it.
        colNamesHeaderRowIndex = index;
    }

    public Map<String, Integer> getColumnNames() {
        // Returns the live map, which CSVFeedHeader keeps by reference.
        return columnIndexes;
    }

    public void addColumnIndex(String colName, int index) {
        // A repeated name replaces its earlier index.
        this.columnIndexes.put(colName, index);
    }

}
