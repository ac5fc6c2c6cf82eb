/*
 * Base for script runners, caching one executor per script type. Executing by resource name
 * resolves the resource on the class path and hands the URL to the subclass.
 */
package com.bt.platform.utils.script;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ScriptExecutor {
	private static Map<String,ScriptExecutor> scriptExecutors = Collections.synchronizedMap(new HashMap<String, ScriptExecutor>());
	protected ScriptExecutor(){
		super();
	}
	
	public void execute(String scriptFileResource,String[] params) throws ScriptException{
		// getResource returns null for a missing resource, and that null is passed on to the URL
		// overload.
		URL scriptUrl = ScriptExecutor.class.getClassLoader().getResource(scriptFileResource);
		execute(scriptUrl,params);
	}
	
	public abstract void execute(URL scriptUrl,String[] params) throws ScriptException;
	
	public abstract void execute(File scriptFile, String[] params) throws ScriptException;

	public static ScriptExecutor getInstance(String scriptType){
		ScriptExecutor executor = scriptExecutors.get(scriptType);
		if (executor==null){
			// Re-checks under the map's lock so that concurrent first requests create and cache a
			// single instance.
			synchronized (scriptExecutors) {
				executor = scriptExecutors.get(scriptType);
				if (executor == null)
					try {
						// The class name follows a naming convention; e.g. type "Ant" loads
						// com.bt.platform.utils.script.AntScriptExecutor, which needs an
						// accessible no-argument constructor.
						String className = ScriptExecutor.class.getPackage().getName()+"."+scriptType+ScriptExecutor.class.getSimpleName();
						Class clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
						executor = (ScriptExecutor)clazz.newInstance();
				scriptExecutors.put(scriptType, executor);
					} catch (Exception e) {
						throw new RuntimeException("Unable to load script executor:"+scriptType,e);
					}
			}
		}
		return executor;
	}
}
