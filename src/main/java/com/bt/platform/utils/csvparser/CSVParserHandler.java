package com.bt.platform.utils.csvparser;

/**
 * Declares all the call back methods to be implemented by the 
 * clients of the CSVParser.
 *
 */
public interface CSVParserHandler {
	
	/**
	 * Invoked when a token is parsed successfully.
	 * 
	 * @param value the value of the token
	 * @param line the line number of the token
	 * @param col the column number of the token
	 * @return the handler's status for the token
	 */
	public boolean token(String value, int line, int col);

}
