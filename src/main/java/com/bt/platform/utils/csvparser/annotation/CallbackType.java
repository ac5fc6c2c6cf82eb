/*
 * Selects whether a ParserCallback method runs before or after data loading.
 */
package com.bt.platform.utils.csvparser.annotation;

public enum CallbackType {
	
	PRELOAD,
	POSTLOAD;

}
