/*
 * Turns table rows into subelements and passes each one, in a one-element list, to the processor.
 * When relations are set, each parent row first asks every related table for one row. The last of
 * those rows to arrive attaches them all to the parent and triggers filtering, creation and
 * processing. Without relations the row is processed at once. The factory creates the subelement
 * if one is given; otherwise a Subelement is built whose properties are the row's column values as
 * strings.
 */
package com.bt.platform.utils.management.snmp;

import java.util.ArrayList;
import java.util.List;

public class SubelementCallback implements TableRowCallback {

    private SubelementType type;
    private SubelementProcessor processor;
    private Relation[] relations;
    private MultiTableFilterCondition filterCondition;
    private SubelementFactory factory;

    public SubelementCallback(SubelementType type, Relation[] relations, MultiTableFilterCondition condition,
                              SubelementFactory factory, SubelementProcessor processor) {
        this.type = type;
        this.relations = relations;
        this.filterCondition = condition;
        this.factory = factory;
        this.processor = processor;
    }


    /**
     * A row with relations goes on to the condition, the factory and the processor once the rows
     * of all its relations have arrived; a row without relations goes on at once.
     */
    public final void nextRow(Table table, Row row) {

        if (this.relations != null && relations.length > 0) {
            //passing parent as we don't want to check this parent row with that children

            TableRowCallback foreignRowCallback = new TableRowCallbackImpl(table, (RowImpl) row, relations.length);

            for (int i = 0; i < relations.length; i++) {
                Relation relation = relations[i];
                Table foreignTable = relation.getForeignTable();
                Object[] indices = relation.getForeignTableIndexValues(row);
                // The parent is processed by whichever related row arrives last. If a related
                // table never delivers a row, the count never reaches zero and the parent is never
                // processed.
                foreignTable.collect(indices, relation.getForeignTableColumns(), foreignRowCallback);
            }
            return;
        }
        process(table, row);
    }

    private void process(Table table, Row row) {
        // A null condition accepts every row.
        if (filterCondition == null || filterCondition.filter(table, row)) {

            Subelement subelement = null;

            if (factory != null) {
                subelement = factory.createSubelement(this.type, table, row);
            } else {
                subelement = new Subelement(this.type, row);
                Column[] cols = row.getColumns();
                for (int i = 0; i < cols.length; i++) {
                    // Every column value must be non-null, because toString is called on it.
                    subelement.addProperty(cols[i].getName(), row.getValue(cols[i]).toString());
                }
            }

            List<Subelement> subelements = new ArrayList<Subelement>(1); //one subelement at a time
            subelements.add(subelement);

            processor.process(subelements);

        }
    }


    class TableRowCallbackImpl implements TableRowCallback {

        private Table parentTable;
        private RowImpl parentRow;
        /**
         * The number of relations still waiting. It is guarded by this object's lock, since
         * related rows may arrive on different threads.
         */
        private int remaining;

        public TableRowCallbackImpl(Table parentTable, RowImpl parentRow, int relationCount) {
            this.parentTable = parentTable;
            this.parentRow = parentRow;
            this.remaining = relationCount;
        }

        public synchronized void nextRow(Table table, Row row) {
            // Related rows are keyed by table name, so two relations to the same table keep only
            // the later row, although both count down.
            parentRow.addRelatedRow(table.getName(), row);
            if (--remaining == 0) {
                process(parentTable, parentRow);
            }
        }
    }
}
