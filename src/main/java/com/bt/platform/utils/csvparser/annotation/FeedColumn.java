package com.bt.platform.utils.csvparser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to apply on a field to indicate that it
 * needs to be populated by csv parser.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FeedColumn {
	
	/**
	 * The name of the column in the csv file. Applicable if CsvParser is configured to read the column headers
	 */
	String colName() default "";
	
	/**
	 * The optional column index specified if rather than name. The index values starts from 0
	 */
	int colIndex() default -1;
	
	/**
	 * The function to use to parse the value of this column.
	 */
	String function() default "";
	
	/**
	 * The default value to set in case the column value is empty
	 */
	String defValue() default "";
}
