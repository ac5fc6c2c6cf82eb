/*
 * Declares a serializable batch with a number, an id, header and content objects, a last flag and
 * a way to stream its content.
 */
package com.bt.platform.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public interface Batch extends Serializable {

	public int getBatchNo();

	/**
	 * 获得当前批次Id
	 * 
	 * @return
	 */
	public String getBatchId();

	public Object getHeader();

	public Object getContent();

	public boolean isLast();

	public void writeContent(OutputStream os) throws IOException;
}
