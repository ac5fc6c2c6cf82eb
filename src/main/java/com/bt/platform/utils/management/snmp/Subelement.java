/*
 * Represents one discovered instance of a subelement type, built from a table row. The constructor
 * records the current time and reads the row's index values, both as typed objects and as a dotted
 * string. Callers then attach string properties, an enabled flag and an inventory key. When no
 * factory is given, SubelementCallback fills the properties from the row's columns.
 */
package com.bt.platform.utils.management.snmp;

import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Subelement implements Serializable {


    private static  Logger logger = Logger.getLogger(Subelement.class);

    private SubelementType subelementType;

    private Date date;

    private boolean isEnabled;

    /* actual indices string*/
    private String indices;
    /* index values of the row, as read */
    private Object[] typedIndices;
    /*actual indices string*/
    private String relatedIndices;

    private Map<String, Metric> previousMetrics;

    private String inventoryKey;

    private Map<String, String> properties;

    public Subelement(SubelementType type, Row row) {
        // The capacity of 4 only presizes the map; any number of properties may be added.
        properties = new LinkedHashMap<String, String>(4);
        subelementType = type;
        date = Calendar.getInstance().getTime();
        createIndices(row);
    }


    public SubelementType getType() {
        return subelementType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Null values are allowed. The method returns this so that calls can be chained.
     */
    public Subelement addProperty(String name, String value) {

        if (name == null) {
            throw new IllegalArgumentException("property name is null");
        }

        this.properties.put(name, value);

        return this;
    }

    public void setInventoryKey(String value) {
        this.inventoryKey = value;
    }

    public String getInventoryKey() {
        return inventoryKey;
    }


    /**
     * Returns the internal array, so changes made by the caller alter this subelement's indices.
     */
    public Object[] getTypedIndices() {
        return typedIndices;
    }

    /**
     * Actual indices as string
     */
    public String getIndices() {
        return indices;
    }

    public String getRelatedIndices() {
        return relatedIndices;
    }
    /**
     * Reads the index column values of the row; the string joins them with '.'.
     */
    private void createIndices(Row row) {

        Column[] indexCols = row.getIndexColumns();
        // A row with no index columns gives an empty array and an empty string.
        typedIndices = new Object[indexCols.length];
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < indexCols.length; i++) {
            typedIndices[i] = row.getValue(indexCols[i]);
            // Index values 3 and 7, for example, give "3.7"; a missing index value appears as
            // "null".
            sb.append(i == 0 ? "" : ".").append(typedIndices[i]);
        }
        indices = sb.toString();

        // The guard skips building the message when debug logging is off.
        if(logger.isDebugEnabled()) {
                    logger.debug("Discovered subelement:" + indices);
        }

    }


    public Map<String, Metric> getPreviousMetrics() {
        return previousMetrics;
    }

}
