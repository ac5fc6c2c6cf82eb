/*
 * Mutable, serializable settings for a feed parser: the parser class, the row iterator or row
 * class, the rows per batch and the size of the row-batch pool. Setters return this so calls can
 * be chained. clone gives a shallow copy, which is enough here because every field is a primitive
 * or a String.
 */
package com.bt.platform.utils.csvparser;

import java.io.Serializable;

public class FeedParserConfig implements Serializable,Cloneable {
	private static final int DEFAULT_BATCH_SIZE=100;
	private int batchSize=DEFAULT_BATCH_SIZE;
	private String parserClass;
	private String rowIteratorClass;
	private String rowClass;
	/**
	 * When no size is set, -1 is passed unchanged to the row-batch pool.
	 */
	private int rowBatchPoolSize=-1;
	
	public int getBatchSize() {
		return batchSize;
	}
	
	public String getParserClass() {
		return parserClass;
	}
	
	public String getRowIteratorClass() {
		return rowIteratorClass;
	}
	
	public String getRowClass() {
		return rowClass;
	}
	
	public int getRowBatchPoolSize(){
		return rowBatchPoolSize;
	}
	
	public FeedParserConfig setParserClass(String parserClass){
		this.parserClass = parserClass;
		return this;
	}
	public FeedParserConfig setBatchSize(int batchSize){
		this.batchSize=batchSize;
		return this;
	}
	
	public FeedParserConfig setRowIteratorClass(String rowIteratorClass){
		this.rowIteratorClass=rowIteratorClass;
		return this;
	}
	
	public FeedParserConfig setRowClass(String rowClass){
		this.rowClass=rowClass;
		return this;
	}
	
	public FeedParserConfig setRowBatchPoolSize(int poolSize){
		this.rowBatchPoolSize=poolSize;
		return this;
	}
	
	@Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }
	
}
