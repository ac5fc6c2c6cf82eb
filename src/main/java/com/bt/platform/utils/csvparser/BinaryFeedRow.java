/*
 * Holds one fixed-size binary row in a ByteBuffer sized from the header's row size. read copies
 * exactly that many bytes from the stream and flips the buffer. The typed getters then decode each
 * column at its header offset with absolute gets, so reading columns in any order leaves the
 * buffer position untouched. clear must come before each read of a reused row.
 */
package com.bt.platform.utils.csvparser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class BinaryFeedRow implements Row {

    private BinaryFeedHeader header;

    private ByteBuffer buf;

    BinaryFeedRow(BinaryFeedHeader header) {
        this.header = header;
        // ByteBuffer defaults to big-endian order, so multi-byte columns are decoded big-endian.
        this.buf = ByteBuffer.allocate(header.getRowSize());
    }

    public void clear() {
        // Resets position to 0 and limit to capacity; without this, a second read would overflow
        // the buffer.
        buf.clear();

    }

    public String getValue(int index) {
        return null;
    }

    public String getValue(int index, String defVal) {
        return null;
    }

    /**
     * Absolute get at the column's offset; the bytes are reinterpreted without checking the column
     * type, so the caller must pick the getter that matches it.
     */
    public double getValueDouble(int index) {
        BinaryFeedHeader.Column col = header.getColumn(index);
        return buf.getDouble(col.offset);
    }

    public double getValueDouble(int index, double defVal) {
        return getValueDouble(index);
    }

    public float getValueFloat(int index) {
        BinaryFeedHeader.Column col = header.getColumn(index);
        return buf.getFloat(col.offset);
    }

    public float getValueFloat(int index, float defVal) {
        return getValueFloat(index);
    }

    public int getValueInt(int index) {
        BinaryFeedHeader.Column col = header.getColumn(index);
        return buf.getInt(col.offset);
    }

    public int getValueInt(int index, int defVal) {
        return getValueInt(index);
    }

    public long getValueLong(int index) {
        BinaryFeedHeader.Column col = header.getColumn(index);
        return buf.getLong(col.offset);
    }

    public long getValueLong(int index, long defVal) {
        return getValueLong(index);
    }

    public int length() {
        return header.getColumnCount();
    }

    /**
     * Copies getRowSize bytes one at a time, and a stream that ends mid-row throws EOFException.
     * The closing flip sets position to 0 and the limit to the row size.
     */
    void read(InputStream is) throws IOException {
        for (int i = 0; i < header.getRowSize(); i++) {
            int b = is.read();
            if (b == -1) {
                throw new EOFException("Feed ends inside a row");
            }
            buf.put((byte) b);
        }
        buf.flip();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            // Walks the columns with relative gets, which works because columns are packed in list
            // order starting at offset 0.
            for (int i = 0; i < header.getColumnCount(); i++) {
                BinaryFeedHeader.Column col = header.getColumn(i);
                BinaryFeedHeader.ColumnType type = col.getType();
                switch (type) {
                    case INTEGER:
                        sb.append(buf.getInt()).append(",");
                        break;
                    case CHAR:
                        sb.append(buf.getChar()).append(",");
                        break;
                    case BYTE:
                        sb.append(buf.get()).append(",");
                        break;
                    case LONG:
                        sb.append(buf.getLong()).append(",");
                        break;
                    case FLOAT:
                        sb.append(buf.getFloat()).append(",");
                        break;
                    case DOUBLE:
                        sb.append(buf.getDouble()).append(",");
                        break;
                    default:
                        sb.append(",");
                }
            }
        }
        finally {
            // After a full walk the position equals the row size, so flip returns the position to
            // 0 and keeps the limit, letting toString run again.
            buf.flip();
        }
        // Drops the trailing comma; a row with no columns yields an empty string.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

}
