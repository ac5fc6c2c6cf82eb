/*
 * Round-trips a binary feed through the parser. A serialized BinaryFeedHeader describing the
 * columns is written first, followed by rows of raw primitives in column order, and the parser
 * reads the header back and then delivers the rows in batches to a callback. The first test checks
 * values, batch numbering, the last-batch flag and header metadata. The second checks that short
 * reads and an available() of zero neither end the feed early nor corrupt it.
 */
package com.bt.platform.utils.csvparser;

import static org.junit.Assert.*;

import com.bt.platform.utils.Batch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class BinaryFeedParserTest {

	@Test
	public void binaryFeedInBatches() throws Exception {
		BinaryFeedHeader written = new BinaryFeedHeader();
		written.addColumn("id", BinaryFeedHeader.ColumnType.INTEGER);
		written.addColumn("total", BinaryFeedHeader.ColumnType.DOUBLE);
		written.addColumn("time", BinaryFeedHeader.ColumnType.LONG);
		written.addColumn("rate", BinaryFeedHeader.ColumnType.FLOAT);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(written);
		// Each row is an int, double, long and float written in the declared column order; row 3,
		// for example, is 3, 4.5, 3000 and 0.75.
		for (int i = 1; i <= 5; i++) {
			oos.writeInt(i);
			oos.writeDouble(i * 1.5);
			oos.writeLong(1000L * i);
			oos.writeFloat(i / 4f);
		}
		oos.close();

		// A batch size of 2 splits the five rows into batches 0, 1 and 2, holding 2, 2 and 1 rows.
		FeedParserConfig config = new BinaryFeedParserConfig().setBatchSize(2);
		FeedParser parser = FeedParserFactory.getInstance().newParser(config,
				new FeedSource.ReaderSource(new ByteArrayInputStream(bytes.toByteArray())));
		final List<String> rows = new ArrayList<String>();
		final List<Batch> batches = new ArrayList<Batch>();
		parser.parse(new FeedParserCallback() {
			public void processBatch(Batch batch) {
				batches.add(batch);
				BinaryFeedHeader h = (BinaryFeedHeader) batch.getHeader();
				for (Iterator it = (Iterator) batch.getContent(); it.hasNext();) {
					Row r = (Row) it.next();
					rows.add(r.getValueInt(0) + "/" + r.getValueDouble(h.getColumnIndex("total")) + "/"
							+ r.getValueLong(2) + "/" + r.getValueFloat(3));
				}
			}
		});
		assertEquals("[1/1.5/1000/0.25, 2/3.0/2000/0.5, 3/4.5/3000/0.75, 4/6.0/4000/1.0, 5/7.5/5000/1.25]",
				rows.toString());
		assertEquals(3, batches.size());
		assertEquals(2, batches.get(2).getBatchNo());
		assertTrue(batches.get(2).isLast() && !batches.get(1).isLast());
		BinaryFeedHeader header = (BinaryFeedHeader) batches.get(0).getHeader();
		assertEquals("[id[I], total[D], time[L], rate[F]]", java.util.Arrays.toString(header.getColumns()));
		// Row size is the byte width of one row: 4 for the int, 8 for the double, 8 for the long
		// and 4 for the float, 24 in all.
		assertEquals(24, header.getRowSize());
		assertSame(config, header.getConfig());
	}

	@Test
	public void feedEndsAtTheEndOfTheStream() throws Exception {
		BinaryFeedHeader written = new BinaryFeedHeader();
		written.addColumn("id", BinaryFeedHeader.ColumnType.INTEGER);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(written);
		for (int i = 1; i <= 4; i++) {
			oos.writeInt(i);
		}
		oos.close();
		// like a network stream: short reads, and nothing available before more data arrives
		InputStream slow = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Hands back at most three bytes per call, so a four-byte int spans two reads and
				// the parser has to keep reading until it has all of it.
				return super.read(b, off, Math.min(len, 3));
			}

			public int available() {
				return 0;
			}
		};
		FeedParser parser = FeedParserFactory.getInstance().newParser(new BinaryFeedParserConfig().setBatchSize(2),
				new FeedSource.ReaderSource(slow));
		final List<String> rows = new ArrayList<String>();
		parser.parse(new FeedParserCallback() {
			public void processBatch(Batch batch) {
				for (Iterator it = (Iterator) batch.getContent(); it.hasNext();) {
					rows.add(((Row) it.next()).getValueInt(0) + (batch.isLast() ? " last" : ""));
				}
			}
		});
		// With a batch size of 2, rows 3 and 4 form the second batch, and that batch carries the
		// last flag. The end of the feed is therefore found by reaching the end of the stream, not
		// through available(), which here always reports 0.
		assertEquals("[1, 2, 3 last, 4 last]", rows.toString());
	}
}
