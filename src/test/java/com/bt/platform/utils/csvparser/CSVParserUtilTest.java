/*
 * Checks the plain CSV reader: parsing text or a Reader into lists of fields, token callbacks with
 * positions, and failure on unreadable input. It also checks the Table view built over the parsed
 * lists, using either the first row or generated names as columns.
 */
package com.bt.platform.utils.csvparser;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CSVParserUtilTest {

	@Test
	public void csvToListsAndTable() {
		// The quoted field keeps its comma as part of the value, and the blank line produces no
		// list.
		List<List> lists = CSVParserUtil.parse("city,team\n\"Leeds, UK\",red\n\nYork,blue\nHull,red\n");
		assertEquals("[[city, team], [Leeds, UK, red], [York, blue], [Hull, red]]", lists.toString());
		assertEquals("Leeds, UK", lists.get(1).get(0));

		Table table = new Table((List) lists);
		assertEquals(Arrays.asList("city", "team"), table.getColumns());
		// The first list becomes the column names, so three of the four lists are data rows.
		assertEquals(3, table.getRowCount());
		assertEquals(Arrays.asList("York", "blue"), table.getRow(1));
		assertEquals("Hull", table.getCellValue(2, 0));
		assertEquals("blue", table.getCellValue(1, "team"));
		assertEquals(Arrays.asList("red", "blue", "red"), table.getRows("team"));
		// Distinct values keep the order in which they are first seen.
		assertEquals("[red, blue]", table.getDistinctRows("team").toString());
	}

	@Test
	public void handlerGetsLineAndColumnNumbers() {
		final List<String> tokens = new ArrayList<String>();
		CSVParserUtil.parse(new StringReader("a,\"b\\\"c\",d\ne\n"), new CSVParserHandler() {
			// Line and column numbers start at 1, and inside quotes a backslash makes the
			// following quote part of the value.
			public boolean token(String value, int line, int col) {
				tokens.add(line + ":" + col + "=" + value);
				return true;
			}
		});
		assertEquals("[1:1=a, 1:2=b\"c, 1:3=d, 2:1=e]", tokens.toString());
	}

	@Test(expected = RuntimeException.class)
	public void unreadableInputFailsTheParse() {
		StringReader closed = new StringReader("a,b\n");
		closed.close();
		CSVParserUtil.parse(closed);
	}

	@Test
	public void tableWithGeneratedColumnNames() {
		// Passing false treats every list as data and names the columns col0, col1 and so on.
		Table table = new Table((List) CSVParserUtil.parse(new StringReader("1,x\n2,x\n")), false);
		assertEquals(Arrays.asList("col0", "col1"), table.getColumns());
		assertEquals(2, table.getRowCount());
		assertEquals("2", table.getCellValue(1, "col0"));
		assertEquals("[1, 2]", table.getRows(0).toString());
		assertEquals("[x]", table.getDistinctRows(1).toString());
	}
}
