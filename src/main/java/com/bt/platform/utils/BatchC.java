/*
 * Holds one batch as plain settable fields and serializes its content with Java object
 * serialization. Equality, hashing and ordering look only at batchNo, so two batches with the same
 * number but different ids, headers or content are equal and sort together, and a HashSet or
 * TreeSet keeps just one of them.
 */
package com.bt.platform.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class BatchC implements Batch, Comparable<BatchC> {

	/**
	 * 批号
	 */
	private int batchNo;

	/**
	 * 批次Id标识
	 */
	private String batchId;

	protected Object header;

	protected Object content;

	private boolean isFirst;

	private boolean isLast;

	public BatchC() {

	}
	
	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public int getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(int batchNo) {
		this.batchNo = batchNo;
	}

	public Object getHeader() {
		return header;
	}

	public void setHeader(Object header) {
		this.header = header;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Serializable content) {
		this.content = content;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	/**
	 * The ObjectOutputStream writes its stream header and then only content, never header or the
	 * flags. Closing it in finally also closes os, so the caller cannot write more to os
	 * afterwards. A null content is written as a serialized null.
	 */
	public void writeContent(OutputStream os) throws IOException {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(os);
			oos.writeObject(content);
			oos.flush();
		} finally {
			if (oos != null) {
				oos.close();
			}
		}
	}

	public int hashCode() {
		return batchNo;
	}

	public boolean equals(Object o) {
		if (!(o instanceof BatchC)) {
			return false;
		}
		return (batchNo == ((BatchC) o).batchNo);
	}

	/**
	 * Compares explicitly rather than subtracting, so extreme values such as Integer.MIN_VALUE
	 * against 1 still order correctly instead of overflowing.
	 */
	public int compareTo(BatchC o) {
		if (batchNo == o.batchNo) {
			return 0;
		} else if (batchNo > o.batchNo) {
			return 1;
		} else {
			return -1;
		}
	}

	public String toString() {
		return new StringBuilder("Batch:").append(batchId)
				.append(" batchNo:").append(batchNo).toString();
	}
}
