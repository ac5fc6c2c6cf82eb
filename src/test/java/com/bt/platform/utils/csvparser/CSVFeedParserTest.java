/*
 * Exercises the CSV feed parser end to end: reading from a file or a stream, header and trailer
 * rows, column names, batching, mapping rows onto an annotated row class, and the failures the
 * factory and parser report. Rows and batches reach the test through the FeedParserCallback in the
 * parse helper. The annotated Trade class reports what it loaded through the static seen list.
 */
package com.bt.platform.utils.csvparser;

import static org.junit.Assert.*;

import com.bt.platform.utils.Batch;
import com.bt.platform.utils.csvparser.annotation.CallbackType;
import com.bt.platform.utils.csvparser.annotation.FeedColumn;
import com.bt.platform.utils.csvparser.annotation.ParserCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVFeedParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static because Trade instances are created by the parser and have no other route back to the
	 * test; the test that reads it clears it first.
	 */
	static final List<String> seen = new ArrayList<String>();

	public static class TradeHeader extends CSVFeedHeader {
	}

	public static class Trade {
		public TradeHeader header;
		@FeedColumn(colIndex = 0)
		public int id;
		@FeedColumn(colName = "name")
		public String name;
		@FeedColumn(colName = "qty", defValue = "7")
		public long qty;
		@FeedColumn(function = "price")
		public double price;

		/**
		 * Named by the function attribute on price, so the parser calls it for each row; it
		 * doubles column 3, so 0.25 becomes 0.5.
		 */
		public void price(Row row) {
			price = row.getValueDouble(3) * 2;
		}

		/**
		 * Returning false drops the row before it is mapped, so the row whose first value is "2"
		 * never reaches loaded().
		 */
		@ParserCallback(CallbackType.PRELOAD)
		public boolean keep(Row row) {
			return !row.getValue(0).equals("2");
		}

		@ParserCallback(CallbackType.POSTLOAD)
		public void loaded(Row row) {
			seen.add(id + "/" + name + "/" + qty + "/" + price + "/" + (header != null));
		}
	}

	public static class NoDefaultCtor {
		public NoDefaultCtor(int x) {
		}
	}

	private File write(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private List<String> parse(FeedParser parser, final List<Batch> batches) throws ParseException {
		final List<String> rows = new ArrayList<String>();
		parser.parse(new FeedParserCallback() {
			public void processBatch(Batch batch) {
				batches.add(batch);
				for (Iterator it = (Iterator) batch.getContent(); it.hasNext();) {
					Object row = it.next();
					// Rows are recorded through their text, joined by the delimiter. Anything that
					// is not a Row is recorded as an empty string, so a test with a row class
					// checks the static list instead.
					rows.add(row instanceof Row ? row.toString() : "");
				}
			}
		});
		return rows;
	}

	@Test
	public void csvFeedInBatchesWithHeaderAndTrailer() throws Exception {
		File f = write("id,name\n1,a\n2,b\n3,c\n4,d\n5,e\nEOF,5\n");
		CSVFeedParserConfig config = new CSVFeedParserConfig().setHeaderRowCount(1)
				.setTrailerRows(new String[] { "EOF", "5" });
		config.setColNamesHeaderRowIndex(0);
		config.setBatchSize(2);
		FeedParser parser = FeedParserFactory.getInstance().newParser(config, new FeedSource.FileFeedSource(f));
		List<Batch> batches = new ArrayList<Batch>();
		assertEquals("[1,a, 2,b, 3,c, 4,d, 5,e]", parse(parser, batches).toString());
		assertEquals(3, batches.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, batches.get(i).getBatchNo());
			assertEquals(i == 2, batches.get(i).isLast());
		}
		CSVFeedHeader header = (CSVFeedHeader) batches.get(0).getHeader();
		assertEquals(1, header.getColumnIndex("name"));
		// The total counts only data rows, five here, and leaves out the header row and the
		// trailer.
		assertEquals(5, header.getTotalRowCount());
	}

	@Test
	public void annotatedRowClassFromReaderWithOtherDelimiter() throws Exception {
		seen.clear();
		CSVFeedParserConfig config = new CSVFeedParserConfig().setColDelimiter(';')
				.setHeaderClass(TradeHeader.class.getName());
		// With no header row to name the columns, names are bound to positions here so the colName
		// annotations can resolve.
		config.addColumnIndex("name", 1);
		config.addColumnIndex("qty", 2);
		config.setRowClass(Trade.class.getName());
		FeedSource source = new FeedSource.ReaderSource(
				new ByteArrayInputStream("1;a;3;1.5\r\n2;b;4;2\n\n3;c;;0.25".getBytes("UTF-8")));
		FeedParser parser = FeedParserFactory.getInstance().newParser(config, source);
		List<Batch> batches = new ArrayList<Batch>();
		parse(parser, batches);
		// Row 2 is dropped by keep(). Row 3 has an empty qty, so the default 7 applies, and its
		// price is 0.25 doubled.
		assertEquals("[1/a/3/3.0/true, 3/c/7/0.5/true]", seen.toString());
		assertTrue(batches.get(0).getHeader() instanceof TradeHeader);
		// The total of 3 still counts the row that keep() rejected, but not the blank line.
		assertEquals(3, ((FeedHeader) batches.get(0).getHeader()).getTotalRowCount());
	}

	@Test
	public void parseHeaderThenParse() throws Exception {
		File f = write("FEED,2024\nk,v\nx,1\ny,2\nEND");
		CSVFeedParserConfig config = new CSVFeedParserConfig().setHeaderRowCount(2)
				.setTrailerRows(new String[] { "END" });
		config.setColNamesHeaderRowIndex(1);
		config.setBatchSize(2);
		FeedParser parser = FeedParserFactory.getInstance().newParser(config, new FeedSource.FileFeedSource(f));
		// parseHeader may be called before parse; parse then reuses that same header object
		// instead of reading the header rows a second time.
		CSVFeedHeader header = (CSVFeedHeader) parser.parseHeader();
		assertEquals("2024", header.getHeaderRows()[0].getValue(1));
		assertEquals(2, header.getHeaderRowCount());
		assertEquals(1, header.getColumnIndex("v"));
		List<Batch> batches = new ArrayList<Batch>();
		assertEquals("[x,1, y,2]", parse(parser, batches).toString());
		assertSame(header, batches.get(0).getHeader());
		// the rows filled batch 0 exactly, so an empty batch 1 is the one flagged last
		assertFalse(batches.get(0).isLast());
		assertTrue(batches.get(1).isLast());
		assertFalse(((Iterator) batches.get(1).getContent()).hasNext());
		assertEquals(2, header.getTotalRowCount());
	}

	@Test
	public void documentedFailures() throws Exception {
		FeedParserFactory factory = FeedParserFactory.getInstance();
		try {
			factory.newParser(new CSVFeedParserConfig().setParserClass("no.such.Parser"), null);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			factory.newParser(new CSVFeedParserConfig().setRowClass(NoDefaultCtor.class.getName()), null);
			fail();
		} catch (IllegalArgumentException e) {
		}
		FeedParser parser = factory.newParser(new CSVFeedParserConfig(),
				new FeedSource.FileFeedSource(new File(tmp.getRoot(), "missing.csv")));
		try {
			parse(parser, new ArrayList<Batch>());
			fail();
		} catch (ParseException e) {
		}
	}
}
