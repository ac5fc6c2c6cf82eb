/*
 * Defines a renderable template: it writes its output to a Writer, a StringBuilder or a
 * CharBufferBuilder, or returns it as a String, each with or without an argument array.
 */
package com.bt.platform.utils.template;

import com.bt.platform.utils.CharBufferBuilder;

import java.io.IOException;
import java.io.Writer;

/**
 * Template
 */
public interface Template {
	
	/**
	 * Carriage return followed by line feed.
	 */
	public final static String NEWLINE = "\r\n";

	public String getName();
	
	public void write(Writer out) throws IOException;
	
	public void write(StringBuilder out);
	
	public void write(CharBufferBuilder out);
	
	public void write(Writer out, Object[] args) throws IOException;
	
	public void write(StringBuilder out, Object[] args);
	
	public void write(CharBufferBuilder out, Object[] args);
	
	public String toString(Object[] args);
	
	public String toString();
}
