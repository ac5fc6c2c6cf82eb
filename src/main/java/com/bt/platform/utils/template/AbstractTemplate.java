package com.bt.platform.utils.template;

import com.bt.platform.utils.CharBufferBuilder;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Base function for all templates
 */
public abstract class AbstractTemplate implements Template {

	/**
	 * Null until setDateFormat is called, so a template must set a format before it formats any
	 * Date or Calendar.
	 */
	protected FastDateFormat dateFormatter;

	/**
	 * The no-args overloads pass null, so generated bodies must handle _args being null.
	 */
	@Override
	public final void write(Writer w) throws IOException {
		write(w,null);
	}

	
	@Override
	public final void write(StringBuilder out) {
		write(out,null);
	}

	@Override
	public final void write(CharBufferBuilder buf) {
		write(buf,null);
	}

	@Override
	public final String toString() {
		return toString(null);
	}
	
	/**
	 * Convert an object to string
	 */
	protected final String toScripletString(Object val) {
		if (val != null)
			return val.toString();
		else
			return "";
	}

	/**
	 * Convert an object to string
	 */
	protected final String toScripletString(int val) {
		return Integer.toString(val);
	}

	/**
	 * Convert an object to string
	 */
	protected final String toScripletString(long val) {
		return Long.toString(val);
	}

	/**
	 * Convert an object to string
	 */
	protected final String toScripletString(float val) {
		return Float.toString(val);
	}

	/**
	 * Convert an object to string
	 */
	protected final String toScripletString(double val) {
		return Double.toString(val);
	}

	/**
	 * return the same charactor
	 */
	protected final char toScripletString(char val) {
		return val;
	}

	/**
	 * Convert an object to string
	 */
	protected final String toScripletString(Calendar cal) {
		return this.dateFormatter.format(cal);
	}

	/**
	 * Convert an object to string
	 */
	protected final String toScripletString(Date date) {
		return this.dateFormatter.format(date);
	}

	/**
	 * set date format in datetime format fields
	 */
    protected final void setDateFormat(String format) {
    	this.dateFormatter = FastDateFormat.getInstance(format);
    }
    
    /**
     * The included template writes straight into the caller's output and receives the same args
     * array.
     */
    protected final void includeTemplate(Writer out, String templateUrl, Object[] args) throws IOException {
    	Template template = getTemplate(templateUrl);
    	template.write(out, args);
    }
    
    protected final void includeTemplate(StringBuilder out, String templateUrl, Object[] args) {
    	Template template = getTemplate(templateUrl);
    	template.write(out, args);    	
    }
    
    protected final void includeTemplate(CharBufferBuilder out, String templateUrl, Object[] args) {
    	Template template = getTemplate(templateUrl);
    	template.write(out, args);    	
    }
    
    /**
     * Decides which factory resolves include paths.
     */
    protected abstract Template getTemplate(String templateUrl);
    
}
