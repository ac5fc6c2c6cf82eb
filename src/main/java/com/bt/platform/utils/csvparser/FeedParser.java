/*
 * Contract for feed parsers: optionally read the header first, then deliver parsed rows to a
 * callback in batches.
 */
package com.bt.platform.utils.csvparser;

public interface FeedParser {
    public void parse(FeedParserCallback callback)
            throws ParseException;

    public void parse(FeedParserCallback callback, FeedHeader header)
            throws ParseException;

    public FeedHeader parseHeader()
            throws ParseException;
}
