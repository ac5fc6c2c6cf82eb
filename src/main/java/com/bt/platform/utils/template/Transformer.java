package com.bt.platform.utils.template;

import java.io.Writer;
import java.util.Map;

/**
 * Template transformer. Merges data object values into a template. 
 */
public interface Transformer {
		
	/**
	 * Transform template, placing map values where specified, and returning a string.
	 * 
	 * @param values containing the values according to the implementation of this interface
	 * @param template
	 * @return String
	 * @throws TransformerException 
	 */
	public String transform(Map<String, Object> values, String template) throws TransformerException;
	
	/**
	 * Transform template, placing map values where specified, and writing the result to the writer.
	 * 
	 * @param out
	 * @param values containing the values according to the implementation of this interface
	 * @param template
	 * @throws TransformerException 
	 */
	public void transform(Writer out, Map<String, Object> values, String template) throws TransformerException;
	
}
