/*
 * Checked exception that the script executors throw for unusable script locations and failed
 * builds.
 */
package com.bt.platform.utils.script;

public class ScriptException extends Exception{
	public ScriptException(String msg, Throwable cause){
		super(msg,cause);
	}
	
	public ScriptException(String msg){
		super(msg);
	}

	public ScriptException(Throwable cause) {
		super(cause);
	}
}
