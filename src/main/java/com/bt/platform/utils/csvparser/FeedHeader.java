package com.bt.platform.utils.csvparser;

/*
 * Representation of the feed header
 */
public interface FeedHeader {
    /*
     * Feed parser config associated with header
     */
    public FeedParserConfig getConfig();
    
    /*
     * Source of the parsed feed
     */
    public FeedSource getSource();
    /*
     * Fetch column index by the column name
     */
    public int getColumnIndex(String colName);
    /*
     * Fetch total rows in the feed
     */
    public int getTotalRowCount();
}
