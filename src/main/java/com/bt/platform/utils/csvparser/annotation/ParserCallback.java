package com.bt.platform.utils.csvparser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to be used to indicate a custom method to be
 * called either before or after the data loading branch. 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParserCallback {
	
	/**
	 * The type of callback method
	 * @see CallbackType
	 */
	CallbackType value();
}
