/*
 * Checked exception that MIBLoader.load throws when no MIB file matches or the matching file
 * cannot be opened.
 */
package com.bt.platform.utils.management.snmp.mibc;

public class MIBLoaderException extends Exception {
	public MIBLoaderException(String message){
 		super(message);
 	}
	
	public MIBLoaderException(String message, Throwable cause){
 		super(message,cause);
 	}
	
	public MIBLoaderException(Throwable cause){
 		super(cause);
 	}
}
