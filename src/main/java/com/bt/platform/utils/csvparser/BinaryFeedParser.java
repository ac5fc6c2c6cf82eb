/*
 * Parses a binary feed stored as one Java object stream: first a serialized BinaryFeedHeader, then
 * raw row bytes, each block exactly the header's row size. parseImpl reads both through a single
 * ObjectInputStream and fills reusable BinaryFeedRow objects from the batch. It hands each full
 * batch to processBatch and flags the one that ends the stream as last.
 */
package com.bt.platform.utils.csvparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PushbackInputStream;

public final class BinaryFeedParser extends FeedParserImpl {

    public BinaryFeedParser(FeedSource feedSource) {
        super(feedSource);
    }

    @Override
    protected Row newRow() {
        return new BinaryFeedRow((BinaryFeedHeader) header);
    }

    @Override
    protected FeedHeader parseHeaderImpl(InputStream is) throws ParseException, IOException {
        return parseHeaderImpl(new ObjectInputStream(is));
    }

    private FeedHeader parseHeaderImpl(ObjectInputStream ois) throws ParseException, IOException {
        try {
            // Deserialization is limited to BinaryFeedHeader; any other class in the stream is
            // rejected before it is instantiated.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(BinaryFeedHeader.class.getName() + ";!*"));
            BinaryFeedHeader feedHeader = (BinaryFeedHeader) ois.readObject();
            // Config and source are not part of the serialized form, so they are attached here.
            feedHeader.setConfig(config);
            feedHeader.setSource(feedSource);
            return feedHeader;
        }
        catch (ClassNotFoundException e) {
            throw new ParseException("Unable to create binary feed header", e);
        }
    }

    @Override
    protected void parseImpl(InputStream is) throws ParseException, IOException {
        // Header and rows share this stream because the row bytes follow the header object inside
        // it.
        ObjectInputStream ois = new ObjectInputStream(is);

        FeedHeader header = parseHeaderImpl(ois);
        // A header stored earlier is kept; the one just read only fills an empty slot, and newRow
        // depends on the header to size row buffers.
        if (this.header == null) {
            this.header = header;
        }

        int rowCount = 0;
        Row[] batch = getBatch();

        // Rows are reused, so each is cleared to return its buffer to position 0 before read fills
        // it.
        BinaryFeedRow currentRow = (BinaryFeedRow) batch[0];
        currentRow.clear();

        int batchNo = 0;
        // available() may be 0 before the end, so one byte is read ahead to find the end
        PushbackInputStream in = new PushbackInputStream(ois);
        int next = in.read();
        while (next != -1) {
            in.unread(next);
            currentRow.read(in);
            next = in.read();
            ++rowCount;
            if (rowCount == batch.length) {
                // When the stream ends exactly at a batch boundary, this batch is flagged last and
                // rowCount becomes 0, so no further call follows. Example: with batch length 100
                // and 200 rows, batch 1 is flagged last here.
                processBatch(batchNo, batch, rowCount, next == -1);
                batch = getBatch();
                ++batchNo;
                rowCount = 0;
            }
            currentRow = (BinaryFeedRow) batch[rowCount];
            currentRow.clear();
        }

        // A partly filled final batch is sent here; with no rows at all, processBatch is never
        // called.
        if (rowCount > 0) {
            processBatch(batchNo, batch, rowCount, true);
        }
    }

}
