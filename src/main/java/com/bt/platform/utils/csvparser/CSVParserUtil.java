/*
 * Static one-call helpers that build a comma-delimited CSVParser over a Reader or String and
 * either return all rows as lists or stream tokens to a handler.
 */
package com.bt.platform.utils.csvparser;

import java.io.Reader;
import java.util.List;

/**
 * This utility class provides static methods to parse the csv content.
 *
 */
public final class CSVParserUtil {

	private CSVParserUtil() {
		// inhibit instantiation of this class
		
	}
	
	/**
	 * Each call builds a new parser, so no counters carry over between calls.
	 */
	public static List<List> parse(Reader r) {
		CSVParser parser = new CSVParser(r);
		return parser.parse();
	}

	public static List<List> parse(String str) {
		CSVParser parser = new CSVParser(str);
		return parser.parse();
	}

	public static void parse(Reader r, CSVParserHandler handler) {
		CSVParser parser = new CSVParser(r);
		parser.parse(handler);
	}

	public static void parse(String str, CSVParserHandler handler) {
		CSVParser parser = new CSVParser(str);
		parser.parse(handler);
	}

}
