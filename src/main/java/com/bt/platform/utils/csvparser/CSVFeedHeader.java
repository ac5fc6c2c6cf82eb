/*
 * Holds what the CSV parser learns before the data: the raw header rows, the config, the source
 * and a name-to-index map for columns. The map comes either from one header row chosen by the
 * config or from the names registered on the config itself. Header rows must be set before the
 * config, because setConfig reads them. The total row count grows as batches are processed.
 */
package com.bt.platform.utils.csvparser;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The CSVFeedHeader class represents the feed header for the csv files.
 */
public class CSVFeedHeader implements FeedHeader, Serializable {

    protected CSVFeedParserConfig config;

    protected FeedSource feedSource;

    protected Row[] headerRows;

    private int headerRowCount;

    /**
     * Atomic, so increments from separate callers add up without lost updates.
     */
    private AtomicInteger totalRowCount = new AtomicInteger();

    private Map<String, Integer> columnIndexes = new LinkedHashMap<>();

    /**
     * Constructs the CSVFeedHeader.
     *
     * @param headerRows the data rows of the header.
     * @param config the CSVFeedParserConfig object to be used for parsing the feed.
     * @param feedSource the FeedSource object to represent the feed document.
     */
    CSVFeedHeader(Row[] headerRows, FeedParserConfig config, FeedSource feedSource) {
        // Rows are set before the config because setConfig reads the column-name row from them.
        setHeaderRows(headerRows);
        this.feedSource = feedSource;
        setConfig(config);
    }

    /**
     * Constructs the CSVFeedHeader.
     *
     */
    public CSVFeedHeader() {

    }

    /**
     * Retrieves the <code>FeedParserConfig</code> object for this feed.
     *
     * @return an instance of FeedParserConfig object.
     */
    public FeedParserConfig getConfig() {
        return config;
    }

    /**
     * Retrieves the <code>FeedSource</code> object for this feed.
     *
     * @return an instance of FeedSource object
     */
    public FeedSource getSource() {
        return feedSource;
    }

    /**
     * Retrieves all the raw header rows (<code>Row[]</code>).
     *
     * @return an array of <code>Row</code>s
     */
    public Row[] getHeaderRows() {
        return headerRows;
    }

    /**
     * Retrieves the number of header rows (prior to data).
     *
     * @return the number of header rows
     */
    public int getHeaderRowCount() {
        return headerRowCount;
    }

    /**
     * Retrieves the number rows processed so far. Progressive update of this
     * number to internal field takes place as the batches are processed.
     *
     * @return <code>int</code> number of rows processed so far
     */
    public int getTotalRowCount() {
        return totalRowCount.get();
    }

    void setConfig(FeedParserConfig config) {
        // Throws ClassCastException unless the config is a CSVFeedParserConfig.
        this.config = (CSVFeedParserConfig) config;

        int colNamesIndex = this.config.getColNamesHeaderRowIndex();
        if (colNamesIndex >= 0) {
            // Requires headerRows to be non-null and the index to be below the header row count.
            // Each cell becomes a name for its position, and a repeated name keeps its last
            // position.
            Row colNames = headerRows[colNamesIndex];
            for (int i = 0; i < colNames.length(); i++) {
                columnIndexes.put(colNames.getValue(i), i);
            }
        }
        else {
            // The config's own map object is shared rather than copied, so names added to the
            // config later are visible here.
            columnIndexes = this.config.getColumnNames();
        }
    }

    void setFeedSource(FeedSource feedSource) {
        this.feedSource = feedSource;

    }

    /**
     * @param headerRows the headerRows to set
     */
    void setHeaderRows(Row[] headerRows) {
        this.headerRows = headerRows;
        // A null array counts as zero header rows.
        this.headerRowCount = headerRows == null ? 0 : headerRows.length;
    }

    void incrementTotalRowCount(int rowCount) {
        totalRowCount.addAndGet(rowCount);
    }

    public int getColumnIndex(String colName) {
        // Returns -1 for an unknown name.
        return columnIndexes.getOrDefault(colName, -1);
    }

}
