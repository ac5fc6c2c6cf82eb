/*
 * Checked exception that carries a message together with the underlying cause.
 */
package com.bt.platform.utils.csvparser;

public class ParseException extends Exception {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
