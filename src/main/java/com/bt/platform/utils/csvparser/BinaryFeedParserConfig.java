/*
 * Config that names BinaryFeedParser as the parser class and adds no settings of its own.
 */
package com.bt.platform.utils.csvparser;

public final class BinaryFeedParserConfig extends FeedParserConfig {

    public BinaryFeedParserConfig() {
        setParserClass(BinaryFeedParser.class.getName());
    }

}
