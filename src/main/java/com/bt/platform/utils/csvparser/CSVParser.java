/*
 * Passes tokens from the Ostermiller CSV parser to a CSVParserHandler, each with a line and column
 * number. The column counter keeps climbing while the library reports the same line and restarts
 * at 1 when the line changes. The parse overload without a handler collects tokens into a list of
 * rows. The counters are instance fields and are not reset between parse calls.
 */
package com.bt.platform.utils.csvparser;

import com.bt.platform.utils.logger.Logger;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class is a simple front-end to the Ostermiller CSV parser that
 * reports the line and column number of each parsed token.
 * 
 */
public class CSVParser {
	
	private com.Ostermiller.util.CSVParser parser;

	private static Logger logger = Logger.getLogger(CSVParser.class);
	
	private int currentLineCount = 1;
	
	private int currentColCount = 0;
	
	/**
     * Construct a new CSV Parser based on another Reader.
     *
     * @param reader reader to parse
     */
    public CSVParser(Reader reader) {
    	parser = new com.Ostermiller.util.CSVParser(reader);
    }

	
	/**
     * Construct a new CSV Parser based on another Reader and using
     * a given delimiter.
     *
     * @param reader reader to parse
     * @param delimiter to use instead of the comma
     */
    public CSVParser(Reader reader, char delimiter) {
    	parser = new com.Ostermiller.util.CSVParser(reader, delimiter);
    }


	/**
     * Construct a new CSV Parser based on another String.
     *
     * @param str String to parse
     */
    public CSVParser(String str) {
    	parser = new com.Ostermiller.util.CSVParser(new StringReader(str));
    }

	
	/**
     * Construct a new CSV Parser based on another String and using
     * a given delimiter.
     *
     * @param str String to parse
     * @param delimiter to use instead of the comma
     */
    public CSVParser(String str, char delimiter) {
    	parser = new com.Ostermiller.util.CSVParser(new StringReader(str), delimiter);
    }
    

    public void parse(CSVParserHandler handler) {
    	
    	try {
    		
    		String token = null;
    		int lineNum = 0;

			while ((token = parser.nextValue()) != null) {
				// Example: "a,b\nc" produces the calls (a,1,1), (b,1,2) and (c,2,1).
				lineNum = parser.getLastLineNumber();
				if (currentLineCount == lineNum) {
					currentColCount++;
				}
				else {
					// new row
					currentLineCount = lineNum;
					// reset to one 
					currentColCount = 1;
				}
				handler.token(token, currentLineCount, currentColCount);

			}
						
		} catch (Exception e) {
			// Any failure, whether from reading or from the handler, is logged and rethrown
			// unchecked, which ends the parse.
			logger.error("Exception in csv parsing", e);
			throw new RuntimeException("Exception in csv parsing", e);
		}

    	
    }
    
    public List<List> parse() {
    	DefaultCSVParserHandler handler = new DefaultCSVParserHandler();
    	parse(handler);
    	// Rows in token order, each a list of strings.
    	return handler.list;
    }
    
    static class DefaultCSVParserHandler implements CSVParserHandler {
    	
    	private static final int DEFAULT_SIZE = 8 ;
    	List<List> list = new ArrayList<List>(DEFAULT_SIZE);
    	
		public boolean token(String value, int line, int count) {
			
			List<String> cols = null;
			
			// column 1 starts a row; line numbers skip blank lines, so they cannot index the list
			if (count == 1) {
				cols = new ArrayList<String>(DEFAULT_SIZE);
				list.add(cols);
			}
			else {
				// A token past column 1 joins the most recently started row.
				cols = list.get(list.size() - 1);
			}
			
			cols.add(value);
			
			return true;

		}
    	
    }

}
