/*
 * Describes the fixed-size record layout of a binary feed. Columns are appended in order, and each
 * gets a byte offset equal to the sum of the sizes of the columns before it. The running total
 * becomes the row size that BinaryFeedRow allocates. A name-to-position map lets callers find a
 * column by name. Only the column list is serialized: writeExternal emits each column's type code
 * and UTF-16 name, and readExternal replays them through addColumn so offsets and row size are
 * rebuilt; the parser attaches config and source afterwards.
 */
package com.bt.platform.utils.csvparser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings ("unchecked")
public class BinaryFeedHeader implements FeedHeader, Externalizable {
    // Checked against the class descriptor in the stream when reading; changing it makes headers
    // written earlier unreadable.
    private static final long serialVersionUID = 1L;

    // Sum of the sizes of all added columns, in bytes; it is also the offset the next added column
    // receives.
    private int rowSize;

    // Maps a column name to its position in columns. A repeated name keeps only the latest
    // position, while both columns stay in the list and both count toward rowSize.
    private Map<String, Integer> columnIndexes = new LinkedHashMap<String, Integer>();

    private List<Column> columns = new ArrayList<Column>();

    protected FeedParserConfig config;

    protected FeedSource source;

    @SuppressWarnings ("serial")
    public static class Column {
        private String columnName;

        private ColumnType type;

        // Byte position of this column inside a row, assigned by addColumn; package-private so
        // BinaryFeedRow can read it directly.
        int offset;

        public Column(String columnName, ColumnType type) {
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public ColumnType getType() {
            return type;
        }

        public String toString() {
            return columnName + "[" + type.type + "]";
        }
    }

    public enum ColumnType {
        /**
         * Each constant pairs the one-letter code written by writeExternal with its width in
         * bytes, matching the Java primitive it holds.
         */
        INTEGER('I', 4), FLOAT('F', 4), LONG('L', 8), DOUBLE('D', 8), CHAR('C', 2), BYTE('B', 1);

        private final char type;

        private final int size;

        private ColumnType(char type, int size) {
            this.type = type;
            this.size = size;
        }

        public int getSize() {
            return size;
        }

        public char getType() {
            return type;
        }

        /**
         * Turns a type code read from a stream back into its constant; an unknown code throws,
         * which aborts readExternal.
         */
        static ColumnType enumType(char type) {
            switch (type) {
                case 'B':
                    return BYTE;
                case 'C':
                    return CHAR;
                case 'D':
                    return DOUBLE;
                case 'F':
                    return FLOAT;
                case 'I':
                    return INTEGER;
                case 'L':
                    return LONG;
                default:
                    throw new RuntimeException("Invalid type:" + type);
            }
        }
    }

    // Externalizable reading needs a public no-arg constructor; readExternal fills in the columns
    // afterwards.
    public BinaryFeedHeader() {
    }

    // Returns -1 when no column has that name.
    public int getColumnIndex(String colName) {
        return columnIndexes.getOrDefault(colName, -1);
    }

    public Column getColumn(int index) {
        return columns.get(index);
    }

    public Column[] getColumns() {
        return columns.toArray(new Column[columns.size()]);
    }

    public void addColumn(String name, ColumnType type) {
        Column col = new Column(name, type);
        addColumn(col);
    }

    // Example: adding INTEGER, DOUBLE and BYTE gives offsets 0, 4 and 12 and a row size of 13.
    public void addColumn(Column col) {
        col.offset = this.rowSize;
        columnIndexes.put(col.getName(), columns.size());
        columns.add(col);
        rowSize += col.type.size;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public int getRowSize() {
        return rowSize;
    }

    public FeedParserConfig getConfig() {
        return config;
    }

    public void setConfig(FeedParserConfig config) {
        this.config = config;
    }

    public FeedSource getSource() {
        return source;
    }

    void setSource(FeedSource source) {
        this.source = source;
    }

    public int getTotalRowCount() {
        return 0;
    }

    // Reads the layout written by writeExternal: a column count, then for each column a type byte,
    // the name length in bytes (two per char) and the chars. Columns go through addColumn, so they
    // are appended to whatever this instance already holds.
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int colSize = in.readInt();
        for (int i = 0; i < colSize; i++) {
            char type = (char) in.readByte();
            ColumnType colType = ColumnType.enumType(type);

            int strLen = in.readInt() / 2;
            char[] nameChars = new char[strLen];
            for (int j = 0; j < nameChars.length; j++) {
                nameChars[j] = in.readChar();

            }
            addColumn(new String(nameChars), colType);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(columns.size());
        for (int i = 0; i < columns.size(); i++) {
            Column col = columns.get(i);
            out.writeByte(col.type.type);
            int strLen = col.columnName.length();
            // The length is written in bytes, two per UTF-16 char, and readExternal halves it; a
            // name like "px" is written as 4 followed by two chars.
            out.writeInt(strLen * 2);
            for (int j = 0; j < strLen; j++) {
                out.writeChar(col.columnName.charAt(j));
            }
        }
    }

}
