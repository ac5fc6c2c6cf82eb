package com.bt.platform.utils.csvparser;

import java.io.Serializable;

/*
 * Interface to store parsed rows of feed
 * Additional methods are provided for data conversions based on column data type. 
 */
public interface Row extends Serializable {
    /*
     * Provides number of columns token in the row
     */
    public int length();
    /**
     * Generated iterators pass either the FeedColumn colIndex or the result of
     * FeedHeader.getColumnIndex as the index.
     */
    public String getValue(int index);

    /**
     * Generated iterators pass the FeedColumn defValue here, cast to the getter's type.
     */
    public String getValue(int index,String defVal);

    public int getValueInt(int index);

    public int getValueInt(int index, int defValue);

    public long getValueLong(int index);

    public long getValueLong(int index, long defValue);

    public float getValueFloat(int index);

    public float getValueFloat(int index,float defValue);

    public double getValueDouble(int index);

    public double getValueDouble(int index, double defValue);
    
    public void clear();
}
