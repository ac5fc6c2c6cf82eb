/*
 * Checked exception that wraps a message and an underlying cause.
 */
package com.bt.platform.utils.template;

public class TransformerException extends Exception {

    public TransformerException(String message, Throwable cause) {
        super(message, cause);
    }
}
