/*
 * Receives each batch of parsed rows that a feed parser produces.
 */
package com.bt.platform.utils.csvparser;

import com.bt.platform.utils.Batch;

public interface FeedParserCallback {
	public void processBatch(Batch batch);
}
