/*
 * Stores named values in a plain HashMap, so adding an existing name replaces its value; nothing
 * here synchronizes access to the map.
 */
package com.bt.platform.services.process;

import java.util.HashMap;
import java.util.Map;

/**
 * Named attributes of the process running on a thread.
 */
public class ProcessExecutionContext {

	private Map<String, Object> attributes = new HashMap<String, Object>();

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}
}
