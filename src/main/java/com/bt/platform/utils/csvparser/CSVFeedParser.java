/*
 * Parses delimited text from a byte stream. The first configured number of non-blank lines become
 * header rows, and every following non-blank line becomes a CSVFeedRow whose cells are the text
 * between delimiters. Rows are written into reusable batches from getBatch and handed to
 * processBatch, and a row matching the configured trailer values is left out. Header and data
 * parsing share one Reader so characters buffered while reading the header are not lost. There is
 * no quoting: every delimiter splits a cell.
 */
package com.bt.platform.utils.csvparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The <code>CSVFeedParser</code> class is the implementation of the FeedParser
 * for parsing Comma Separated Value (CSV) feeds.
 *
 */
public class CSVFeedParser extends FeedParserImpl {

    /**
     * Typed view of config, set through setFeedConfig; parsing dereferences it, so that call must
     * come first.
     */
    private CSVFeedParserConfig csvParserConfig;

    public CSVFeedParser(FeedSource feedSource) {
        super(feedSource);
    }

    @Override
    protected Row newRow() {
        // The configured column count is only the initial list capacity; rows grow as needed.
        return new CSVFeedRow(((CSVFeedParserConfig) config).getColCount());
    }

    @Override
    protected void setFeedConfig(FeedParserConfig config) {
        super.setFeedConfig(config);
        csvParserConfig = (CSVFeedParserConfig) config;

    }

    @Override
    protected FeedHeader parseHeaderImpl(InputStream is) throws ParseException, IOException {
        // Uses its own reader, which suits reading the header alone; parseImpl reads header and
        // data through a single reader.
        Row[] headerRows = parseHeaderImpl(new InputStreamReader(is));
        return createHeader(headerRows);

    }

    @Override
    protected void parseImpl(InputStream is) throws ParseException, IOException {
        char colDelimiter = csvParserConfig.getColDelimiter();
        StringBuilder token = new StringBuilder();
        int ch = -1;

        Row[] batch = getBatch();
        CSVFeedRow currentRow = (CSVFeedRow) batch[0];
        currentRow.clear();

        int rowCount = 0;
        int batchNo = 0;

        // One reader serves both header and data because InputStreamReader may read ahead, and a
        // second reader on the same stream would miss those bytes.
        Reader reader = new InputStreamReader(is);

        Row[] headerRows = parseHeaderImpl(reader);
        // Creates the header only when none exists yet.
        setHeaderRows(headerRows);

        while ((ch = reader.read()) != -1) {
            char c = (char) ch;
            if (c == colDelimiter) {
                currentRow.addColumn(token.toString());
                token.setLength(0);
            }
            else if (c == '\r') {
                // carriage return chars are ignored
            }
            else if (c == '\n') {
                // new row started; blank lines are skipped
                if (currentRow.length() > 0 || token.length() > 0) {
                    // The last cell is taken from token when the line feed arrives. Example: "a,b"
                    // yields cells a and b, and "a," yields a and an empty string.
                    currentRow.addColumn(token.toString());
                    token.setLength(0);
                    ++rowCount;
                    // check if the current batch is complete
                    if (rowCount == batch.length) {
                        // Only a completely full batch is checked for a trailer in its last slot.
                        // If one is found, that row is excluded, the batch goes out as last, and
                        // the rest of the input is not read.
                        boolean isLastBatch = isTrailerPresent(batch[batch.length - 1]);
                        if (isLastBatch) {
                            processBatch(batchNo, batch, rowCount - 1, isLastBatch);
                            return;
                        }
                        // Example: with batch length 3 and rows a, b, c, d, batch 0 goes out
                        // holding a, b and c, and d then fills slot 0 of the next batch.
                        processBatch(batchNo, batch, rowCount, isLastBatch);
                        batch = getBatch();
                        ++batchNo;
                        rowCount = 0;
                    }
                    // Rows are reused, so the next slot is cleared before cells are added to it.
                    currentRow = (CSVFeedRow) batch[rowCount];
                    currentRow.clear();
                }
            }
            else {
                token.append(c);
            }
        }

        // finish a last row without a line break, or drop a trailer row
        // that was already counted
        if (currentRow.length() > 0 || token.length() > 0) {
            // Text after the final line feed forms a last row, which is counted only if it is not
            // the trailer.
            currentRow.addColumn(token.toString());
            if (!isTrailerPresent(batch[rowCount])) {
                rowCount++;
            }
        }
        else {
            if (rowCount > 0) {
                // The feed ended on a line feed, so the current slot is empty; if the row before
                // it matches the trailer, that row is uncounted.
                if ((batch[rowCount].length() == 0 && isTrailerPresent(batch[rowCount - 1]))
                        || isTrailerPresent(batch[rowCount])) {
                    rowCount--;
                }
            }

        }

        // a feed that filled its last batch exactly ends with an empty batch, so one is flagged last
        if (rowCount > 0 || batchNo > 0) {
            // With no data rows and no earlier batch, processBatch is never called.
            processBatch(batchNo, batch, rowCount, true);
        }

    }

    /**
     * Reads the configured number of header rows from the reader.
     *
     * @param reader the feed reader
     * @return the header rows, or null if no header rows are configured
     * @throws ParseException
     * @throws IOException
     */
    @SuppressWarnings ({"rawtypes", "unchecked"})
    protected Row[] parseHeaderImpl(Reader reader) throws ParseException, IOException {

        // Reads lines the same way as parseImpl but stops right after the configured number of
        // non-blank lines, leaving the reader at the first data character. If input ends first,
        // the remaining rows stay empty and text after the last line feed is not added.
        char colDelimiter = csvParserConfig.getColDelimiter();
        int headerRowCount = csvParserConfig.getHeaderRowCount();
        Row[] batch = null;

        if (headerRowCount > 0) {
            StringBuilder token = new StringBuilder();
            int ch = -1;

            // Rows come fresh from newRow, so header rows never share objects with data batches.
            batch = new Row[headerRowCount];
            for (int i = 0; i < headerRowCount; i++) {
                batch[i] = newRow();
            }

            CSVFeedRow currentRow = (CSVFeedRow) batch[0];

            int rowCount = 0;
            while ((ch = reader.read()) != -1) {

                char c = (char) ch;
                if (c == colDelimiter) {
                    currentRow.addColumn(token.toString());
                    token.setLength(0);
                }
                else if (c == '\r') {
                    // carriage return chars are ignored
                }
                else if (c == '\n') {
                    // new row started
                    if (currentRow.length() > 0 || token.length() > 0) {
                        ++rowCount;
                        currentRow.addColumn(token.toString());
                        token.setLength(0);
                        if (rowCount == batch.length) {
                            break;
                        }
                        currentRow = (CSVFeedRow) batch[rowCount];

                    }
                }
                else {
                    token.append(c);
                }

            }

        }
        return batch;
    }

    /**
     * Checks whether the given row matches the configured trailer values.
     *
     * @param lastRow the row to check
     * @return true if the row is the trailer
     */
    private boolean isTrailerPresent(Row lastRow) {
        // A match needs the same cell count and each configured value equal to the cell at that
        // position. Example: trailer {"EOF","3"} matches the row EOF,3 but not EOF,3,x.
        if (csvParserConfig.hasTrailer()) {
            String[] trailerRows = csvParserConfig.getTrailerRows();
            if (lastRow.length() == trailerRows.length) {
                for (int i = 0; i < trailerRows.length; i++) {
                    if (!trailerRows[i].equals(lastRow.getValue(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    protected void setHeaderRows(Row[] headerRows) {
        if (this.header == null) {
            this.header = createHeader(headerRows);
        }
    }

    /**
     * Creates the feed header, using the configured header class if any.
     *
     * @param headerRows the header rows
     * @return the feed header
     */
    @SuppressWarnings ({"unchecked", "rawtypes"})
    private CSVFeedHeader createHeader(Row[] headerRows) {
        // When a header class is configured, an instance is created reflectively through the
        // thread's context class loader. The class must be a CSVFeedHeader subclass with a no-arg
        // constructor.
        String headerClassName = ((CSVFeedParserConfig) config).getHeaderClass();
        if (headerClassName != null) {
            try {
                // load the header class
                Class headerClazz = Class.forName(headerClassName, true, Thread.currentThread().getContextClassLoader());

                // create feed header instance
                CSVFeedHeader header = (CSVFeedHeader) headerClazz.newInstance();

                // set the feed header properties
                header.setHeaderRows(headerRows);
                // setHeaderRows runs first because setConfig reads the column-name row from the
                // header rows.
                header.setConfig(config);
                header.setFeedSource(feedSource);

                return header;

            }
            catch (Exception e) {
                logger.error("Unable to create header instance:" + ((CSVFeedParserConfig) config).getHeaderClass(), e);
                // Any failure, such as a missing class or a wrong type, is logged and rethrown
                // unchecked.
                throw new RuntimeException("Unable to create header instance:" + ((CSVFeedParserConfig) config).getHeaderClass(), e);
            }
        }
        else {
            return new CSVFeedHeader(headerRows, config, feedSource);
        }
    }

}
