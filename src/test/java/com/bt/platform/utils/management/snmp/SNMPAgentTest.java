/*
 * Tests the SNMP client library against a live test agent, reading the IF-MIB through hand-written
 * classes shaped like generated MIB code. Static fixtures build one shared agent connection, the
 * MIB, its ifTable and a subelement type over that table; the helpers then start asynchronous
 * calls and wait on their callbacks. Walks, index reads and subelement discovery all deliver rows
 * to callbacks on other threads, so results are gathered in synchronized lists and every wait goes
 * through until(). Several tests also count UDP transport threads before and after a call to check
 * that each get, walk or read closes its session.
 */
package com.bt.platform.utils.management.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bt.platform.utils.management.snmp.types.CounterType;
import com.bt.platform.utils.management.snmp.types.IntegerType;
import com.bt.platform.utils.management.snmp.types.IpAddressType;
import com.bt.platform.utils.management.snmp.types.OctetStringType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

/**
 * IF-MIB read from the test snmpd (127.0.0.1:16161, v2c, community public, src/test/snmpd).
 * Calls answer asynchronously; every wait is bounded by until().
 */
public class SNMPAgentTest {

    /** IF-MIB in the shape MIBClassGenerator writes: a MIBImpl with lazy table getters. */
    public static class IfMib extends MIBImpl {
        /**
         * Cached per MIB instance by the getters below; stays null until the first call.
         */
        private IfTable ifTableVar;
        private IfXTable ifXTableVar;

        public IfMib(SNMPConnectionDetails details) {
            super(details);
        }

        /**
         * Synchronized so two threads asking at once still get the same table, and every later
         * call returns that instance.
         */
        public synchronized IfTable getIfTable() {
            return ifTableVar != null ? ifTableVar : (ifTableVar = new IfTable(connDetails));
        }

        public synchronized IfXTable getIfXTable() {
            return ifXTableVar != null ? ifXTableVar : (ifXTableVar = new IfXTable(connDetails));
        }
    }

    /** A generated table: static columns on the entry OID, every column in cols, indices apart. */
    public static class IfTable extends AbstractTable {
        /**
         * Entry OID: each column's OID is this base with the column number appended, and row
         * indices follow after that.
         */
        private static final OID baseOID = new OID("1.3.6.1.2.1.2.2.1");
        public static final String name = "ifTable";
        /**
         * The fourth ColumnImpl argument is true only for index columns here, and the fifth is
         * true only for the foreign ifIndex in IfXTable.
         */
        public static final Column ifIndex = new ColumnImpl("ifIndex", IntegerType.DEFAULT_INTEGER_TYPE, 1, true, false, baseOID);
        public static final Column ifDescr = new ColumnImpl("ifDescr", OctetStringType.VARIABLE_OCTET_TYPE, 2, false, false, baseOID);
        public static final Column ifType = new ColumnImpl("ifType", IntegerType.DEFAULT_INTEGER_TYPE, 3, false, false, baseOID);
        public static final Column ifPhysAddress = new ColumnImpl("ifPhysAddress", OctetStringType.VARIABLE_OCTET_TYPE, 6, false, false, baseOID);
        public static final Column ifInOctets = new ColumnImpl("ifInOctets", CounterType.COUNTER_TYPE, 10, false, false, baseOID);
        public static final Column[] cols = {ifIndex, ifDescr, ifType, ifPhysAddress, ifInOctets};
        public static final Column[] indices = {ifIndex};

        public IfTable(SNMPConnectionDetails details) { super(details); }
        public OID getOID() { return baseOID; }
        public String getName() { return name; }
        public Column[] getIndices() { return indices; }
        public Column[] getColumns() { return cols; }
    }

    /** ifXEntry AUGMENTS ifEntry: its index is ifEntry's ifIndex, a foreign column. */
    public static class IfXTable extends AbstractTable {
        private static final OID baseOID = new OID("1.3.6.1.2.1.31.1.1.1");
        private static final OID baseOIDifEntry = new OID("1.3.6.1.2.1.2.2.1");
        public static final String name = "ifXTable";
        /**
         * Reuses ifEntry's base OID and column number 1, so an ifXTable row's index values are
         * taken from ifEntry's ifIndex column.
         */
        public static final Column ifIndex = new ColumnImpl("ifIndex", IntegerType.DEFAULT_INTEGER_TYPE, 1, true, true, baseOIDifEntry);
        /**
         * Also column 1, but under the ifXEntry base, so its OID differs from the foreign ifIndex
         * above.
         */
        public static final Column ifName = new ColumnImpl("ifName", OctetStringType.VARIABLE_OCTET_TYPE, 1, false, false, baseOID);
        /** Not served by the test snmpd. */
        public static final Column ifLinkUpDownTrapEnable = new ColumnImpl("ifLinkUpDownTrapEnable", IntegerType.DEFAULT_INTEGER_TYPE, 14, false, false, baseOID);
        public static final Column[] cols = {ifIndex, ifName, ifLinkUpDownTrapEnable};
        public static final Column[] indices = {ifIndex};

        public IfXTable(SNMPConnectionDetails details) { super(details); }
        public OID getOID() { return baseOID; }
        public String getName() { return name; }
        public Column[] getIndices() { return indices; }
        public Column[] getColumns() { return cols; }
    }

    /**
     * Static fields initialise in textual order, so AGENT must come before MIB, MIB before
     * IF_TABLE and IF_TABLE before IF_TYPE.
     */
    static final SNMPConnectionDetails AGENT = new SNMPConnectionDetails("127.0.0.1", 16161, "public");
    static final IfMib MIB = new IfMib(AGENT);
    static final IfTable IF_TABLE = MIB.getIfTable();
    static final SubelementType IF_TYPE = new SubelementType(new Element("agent", AGENT), IF_TABLE);
    static final Column[] DISCOVERY_COLS = {IfTable.ifDescr, IfTable.ifType};
    /** Subelements keyed by ifDescr. */
    static final SubelementFactory NAMED = (type, table, row) -> {
        Subelement s = new Subelement(type, row);
        s.setInventoryKey(row.getValue(IfTable.ifDescr).toString());
        return s;
    };

    /**
     * At most 100 polls 100 ms apart, so about 10 s. The condition is tested once more after the
     * loop, so a result that lands on the last sleep still passes.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("no answer within 10 s", done.getAsBoolean());
    }

    /**
     * Synchronized because walk, read and discovery callbacks add to it from SNMP threads while
     * the test thread polls its size.
     */
    static <T> List<T> list() {
        return Collections.synchronizedList(new ArrayList<T>());
    }

    /**
     * Builds the scalar for the system group's instance id, e.g. id 6 gives 1.3.6.1.2.1.1.6.0
     * named "sys6".
     */
    static Scalar sys(int id) {
        return new Scalar(new OID("1.3.6.1.2.1.1." + id + ".0"), "sys" + id);
    }

    static int ifNumber() {
        Scalar ifNumber = new Scalar(new OID("1.3.6.1.2.1.2.1.0"), "ifNumber");
        // A blocking get; the value is cast to Variable so toInt() can read the agent's interface
        // count, which the walk tests use as their expected row count.
        return ((Variable) MIB.getScalarValues(new Scalar[] {ifNumber}).get(ifNumber)).toInt();
    }

    static boolean isLoopback(Row row) {
        // Integer32.equals compares values, so a missing ifType (null) or a value of another type
        // never counts as a match.
        return new Integer32(24).equals(row.getValue(IfTable.ifType));
    }

    /**
     * Returns as soon as at least rows rows have arrived; the list may still grow afterwards if
     * the walk delivers more.
     */
    static List<Row> walk(FilterCondition condition, Column[] cols, int rows) throws InterruptedException {
        List<Row> walked = list();
        IF_TABLE.filter(condition, cols, (table, row) -> walked.add(row));
        until(() -> walked.size() >= rows);
        return walked;
    }

    static List<Subelement> discover(FilterCondition condition, Relation[] relations, SubelementFactory factory, int expected)
            throws InterruptedException {
        List<Subelement> found = list();
        // The processor receives subelements in batches, hence addAll; null relations or a null
        // factory are passed through as given.
        IF_TYPE.filter(DISCOVERY_COLS, condition, relations, factory, found::addAll);
        until(() -> found.size() >= expected);
        return found;
    }

    @Test
    public void systemGroupScalars() {
        Scalar descr = sys(1), upTime = sys(3), location = sys(6);
        Map<Scalar, Object> values = MIB.getScalarValues(new Scalar[] {descr, upTime, location});
        assertEquals(3, values.size());
        assertTrue(values.get(descr).toString().length() > 0);
        assertTrue(values.get(upTime) instanceof TimeTicks);
        assertEquals("test", values.get(location).toString());
    }

    @Test
    public void scalarGetSpansBatchesAnswersUnknownOidsAndTimesOut() {
        Scalar[] scalars = new Scalar[60];
        for (int i = 0; i < scalars.length; i++) {
            scalars[i] = sys(i + 1);
        }
        Map<Scalar, Object> values = MIB.getScalarValues(scalars);
        assertEquals(60, values.size());
        assertEquals("test", values.get(scalars[3]).toString());
        assertEquals(Null.noSuchObject, values.get(scalars[59]));
        // no agent: the request times out and nothing is answered
        IfMib absent = new IfMib(new SNMPConnectionDetails("127.0.0.1", 16199, "public"));
        // Runs with nothing listening on this port: getScalarValues waits out its timeout and
        // returns an empty map rather than throwing.
        assertTrue(absent.getScalarValues(new Scalar[] {scalars[0]}).isEmpty());
    }

    @Test
    public void v1RequestsCarryTheConfiguredCommunity() {
        Scalar location = sys(6);
        // another host name for each: clients are shared per agent and version
        IfMib v1 = new IfMib(new SNMPConnectionDetails("localhost", 16161, "public", SNMPConnectionDetails.SNMP_V1));
        assertEquals("test", v1.getScalarValues(new Scalar[] {location}).get(location).toString());
        // the agent knows no community "private", and answers nothing
        IfMib other = new IfMib(new SNMPConnectionDetails("127.0.0.1", 16161, "private", SNMPConnectionDetails.SNMP_V1));
        assertTrue(other.getScalarValues(new Scalar[] {location}).isEmpty());
    }

    @Test
    public void getsAndReadsReleaseTheirSessions() throws Exception {
        long before = transportThreads();
        for (int i = 0; i < 5; i++) {
            ifNumber();
        }
        until(() -> transportThreads() <= before);
        List<Row> read = list();
        for (int i = 0; i < 3; i++) {
            IF_TABLE.collect(new Object[] {new Integer32(1)}, new Column[] {IfTable.ifDescr}, (table, r) -> read.add(r));
            // Each read must arrive before the list is cleared, otherwise a late row from one loop
            // would be counted by the next.
            until(() -> read.size() == 1);
            read.clear();
        }
        until(() -> transportThreads() <= before);
    }

    @Test
    public void walkDeliversEveryRowOnceWithItsIndex() throws Exception {
        int n = ifNumber();
        List<Row> rows = walk(null, IfTable.cols, n);
        Set<Object> indices = new HashSet<Object>();
        for (Row row : rows) {
            // The index is taken from the instance OID, so it is present even though the walk also
            // requested ifIndex as a column.
            assertTrue(row.getValue(IfTable.ifIndex) instanceof Integer32);
            assertTrue(row.getValue("ifInOctets") instanceof Counter32);
            indices.add(row.getValue(IfTable.ifIndex));
        }
        assertEquals(n, indices.size());
        assertEquals("lo", rows.get(0).getValue(IfTable.ifDescr).toString());
    }

    @Test
    public void walkPassesOnlyRowsTheConditionAccepts() throws Exception {
        int n = ifNumber();
        AtomicInteger seen = new AtomicInteger();
        // incrementAndGet() > 0 is always true, so every row offered to the condition is counted
        // before isLoopback decides. Waiting for seen == n then shows that all rows were judged
        // before the single accepted row is checked.
        List<Row> rows = walk((table, row) -> seen.incrementAndGet() > 0 && isLoopback(row), new Column[] {IfTable.ifType}, 1);
        until(() -> seen.get() == n);
        assertEquals(1, rows.size());
        assertEquals(new Integer32(1), rows.get(0).getValue(IfTable.ifIndex));
    }

    @Test
    public void walkDeliversRowsWithoutAColumnTheAgentLacks() throws Exception {
        List<Row> rows = list();
        // ifLinkUpDownTrapEnable is requested although the agent does not serve it; rows must
        // still arrive, with that column's value left null.
        MIB.getIfXTable().filter(null, new Column[] {IfXTable.ifName, IfXTable.ifLinkUpDownTrapEnable},
                (table, row) -> rows.add(row));
        until(() -> rows.size() >= ifNumber());
        assertEquals("lo", rows.get(0).getValue(IfXTable.ifName).toString());
        assertNull(rows.get(0).getValue(IfXTable.ifLinkUpDownTrapEnable));
    }

    /**
     * Counts live threads whose names start with the UDP transport prefix. A count back at or
     * below the earlier figure is taken to mean the sessions were closed.
     */
    static long transportThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("DefaultUDPTransportMapping")).count();
    }

    @Test
    public void walkClosesItsSessionOnceDone() throws Exception {
        int n = ifNumber();
        long before = transportThreads();
        walk(null, new Column[] {IfTable.ifDescr}, n);
        until(() -> transportThreads() <= before);
    }

    @Test
    public void v1WalkSendsTheConfiguredCommunity() throws Exception {
        int n = ifNumber();
        // With "private" the agent answers nothing, so no rows arrive, and the end of the walk can
        // only be seen through its session closing after the timeout.
        for (String community : new String[] {"public", "private"}) {
            List<Row> rows = list();
            long before = transportThreads();
            // The version argument 1 selects SNMPv1, as in the connection details built for the
            // other v1 test.
            new IfTable(new SNMPConnectionDetails("127.0.0.1", 16161, community, 1))
                    .filter(null, new Column[] {IfTable.ifDescr}, (table, row) -> rows.add(row));
            // the walk's session closes once its last row or its timeout is in
            until(() -> transportThreads() <= before);
            // The community is the failure message; "public" must yield every interface and
            // "private" none.
            assertEquals(community, community.equals("public") ? n : 0, rows.size());
        }
    }

    @Test
    public void rowsReadBackByIndex() throws Exception {
        List<Row> read = list();
        Column[] cols = {IfTable.ifDescr, IfTable.ifPhysAddress};
        // one row alone, below a full batch, arrives too
        IF_TABLE.collect(new Object[] {new Integer32(1)}, cols, (table, r) -> read.add(r));
        until(() -> read.size() == 1);
        assertEquals("lo", read.remove(0).getValue(IfTable.ifDescr).toString());
        List<Row> walked = walk(null, new Column[] {IfTable.ifDescr}, ifNumber());
        Map<Object, Object> descr = new HashMap<Object, Object>();
        for (Row row : walked) {
            descr.put(row.getValue(IfTable.ifIndex), row.getValue(IfTable.ifDescr));
            // One read per walked index. The map keys on the index, so repeated indices would make
            // the expected count below too small.
            IF_TABLE.collect(new Object[] {row.getValue(IfTable.ifIndex)}, cols, (table, r) -> read.add(r));
        }
        // an index the agent lacks comes back with noSuchInstance values
        descr.put(new Integer32(99999), Null.noSuchInstance);
        // The map then holds n + 1 entries, and the final wait expects exactly that many read
        // rows, the extra one being this unknown index.
        IF_TABLE.collect(new Object[] {new Integer32(99999)}, cols, (table, r) -> read.add(r));
        until(() -> read.size() == descr.size());
        for (Row row : read) {
            assertSame(IF_TABLE, row.getTable());
            // For index 99999 the expected ifDescr is Null.noSuchInstance, the value the agent
            // returns for a missing instance.
            assertEquals(descr.get(row.getValue(IfTable.ifIndex)), row.getValue(IfTable.ifDescr));
        }
    }

    @Test
    public void rowReadTwiceAtOnceArrivesTwice() throws Exception {
        List<Row> read = list();
        // Both reads of the same index are in flight together; each must be delivered on its own
        // rather than merged into one.
        for (int i = 0; i < 2; i++) {
            IF_TABLE.collect(new Object[] {new Integer32(1)}, new Column[] {IfTable.ifDescr}, (table, r) -> read.add(r));
        }
        until(() -> read.size() == 2);
        assertEquals("lo", read.get(1).getValue(IfTable.ifDescr).toString());
    }

    @Test
    public void indexValuesBecomeSubIdentifiersByType() {
        OctetString ab = new OctetString("ab");
        // INTEGER becomes one sub-identifier. A variable-length OCTET STRING gets a length prefix
        // (2.97.98 for "ab") and a fixed-length one does not. An IpAddress gives its four octets.
        assertEquals(new OID("7"), IntegerType.DEFAULT_INTEGER_TYPE.getOID(new Integer32(7)));
        assertEquals(new OID("2.97.98"), OctetStringType.VARIABLE_OCTET_TYPE.getOID(ab));
        assertEquals(new OID("97.98"), OctetStringType.FIXED_OCTET_TYPE.getOID(ab));
        assertEquals(new OID("10.0.0.1"), IpAddressType.IP_ADDRESS_TYPE.getOID(new IpAddress("10.0.0.1")));
    }

    @Test
    public void subelementsDiscoveredWithoutFactory() throws Exception {
        int n = ifNumber();
        Set<String> indices = new HashSet<String>();
        // With no condition, relations or factory a default Subelement is built, whose
        // getIndices() string is the first typed index value's toString().
        for (Subelement s : discover(null, null, null, n)) {
            assertSame(IF_TYPE, s.getType());
            assertEquals(s.getIndices(), s.getTypedIndices()[0].toString());
            indices.add(s.getIndices());
        }
        assertEquals(n, indices.size());
    }

    /** Each ifTable row's ifXTable row, by the row's ifIndex. */
    static final Relation TO_IFX = new AbstractRelation(MIB.getIfXTable(), new Column[] {IfXTable.ifName}) {
        public Object[] getForeignTableIndexValues(Row row) {
            return new Object[] {row.getValue(IfTable.ifIndex)};
        }
    };

    static Object relatedIfName(Row row) {
        // Related rows are looked up by the foreign table's name, so TO_IFX must have been passed
        // to the discovery that built the row.
        return row.getRelatedRow(IfXTable.name).getValue(IfXTable.ifName);
    }

    @Test
    public void subelementsFromFactoryWithRelatedRows() throws Exception {
        Set<String> descriptions = new HashSet<String>(), keys = new HashSet<String>();
        for (Subelement s : discover(null, null, NAMED, ifNumber())) {
            descriptions.add(s.getInventoryKey());
        }
        // The keys here come from the related ifXTable row's ifName. The test asserts these equal
        // the ifDescr keys of the first pass, so each pair must have come from the same interface.
        for (Subelement s : discover(null, new Relation[] {TO_IFX}, (type, table, row) -> {
            Subelement s = new Subelement(type, row);
            s.setInventoryKey(relatedIfName(row).toString());
            return s;
        }, descriptions.size())) {
            keys.add(s.getInventoryKey());
        }
        assertEquals(descriptions, keys);
    }

    @Test
    public void multiTableConditionSelectsSubelements() throws Exception {
        int n = ifNumber();
        AtomicInteger seen = new AtomicInteger();
        // Uses the same always-true counter as the walk test, so the wait below shows every row
        // was judged before the one loopback subelement is checked.
        MultiTableFilterCondition loopback = (table, row) -> seen.incrementAndGet() > 0 && isLoopback(row);
        List<Subelement> found = discover(loopback, null, null, 1);
        until(() -> seen.get() == n);
        assertEquals(1, found.size());
        assertEquals("1", found.get(0).getIndices());
        // This condition reads the related row, so the relation's rows must already be attached
        // when the condition runs.
        MultiTableFilterCondition namedLo = (table, row) -> new OctetString("lo").equals(relatedIfName(row));
        found = discover(namedLo, new Relation[] {TO_IFX}, NAMED, 1);
        assertEquals("lo", found.get(0).getInventoryKey());
    }

    /** Runs one collection of the subelements and checks each metric's row is its subelement's. */
    static void checkMetrics(List<Subelement> found, BiConsumer<MetricFunction, MetricProcessor> collection)
            throws InterruptedException {
        Map<Subelement, Row> rows = Collections.synchronizedMap(new HashMap<Subelement, Row>());
        List<Metric> metrics = list();
        // The MetricFunction records which row it was given for each subelement and turns that
        // row's ifInOctets into one metric. The processor gathers the metrics from the callback
        // threads.
        collection.accept((subelement, row) -> {
            rows.put(subelement, row);
            return Collections.<Metric>singletonList(
                    new MetricImpl(subelement, "ifInOctets", row.getValue(IfTable.ifInOctets), new Date()));
        }, metrics::addAll);
        until(() -> metrics.size() == found.size());
        for (Metric metric : metrics) {
            Row row = rows.get(metric.getSubelement());
            // The inventory key is the ifDescr set by NAMED at discovery time, so a match shows
            // the row handed to the function belongs to that subelement.
            assertEquals(metric.getSubelement().getInventoryKey(), row.getValue(IfTable.ifDescr).toString());
            assertEquals(row.getValue(IfTable.ifInOctets), metric.getValue());
            assertTrue(metric.getValue() instanceof Counter32);
        }
    }

    @Test
    public void metricsCollectedForSubelementsDirectlyAndByCollector() throws Exception {
        // Keyed by ifDescr, since checkMetrics compares each inventory key with the collected
        // row's ifDescr.
        List<Subelement> found = discover(null, null, NAMED, ifNumber());
        Column[] cols = {IfTable.ifDescr, IfTable.ifInOctets};
        checkMetrics(found, (function, processor) -> {
            for (Subelement s : found) {
                IF_TYPE.collect(s, cols, function, processor);
            }
        });
        // The same check runs through AbstractCollector. Its collect(type, processor) feeds an
        // iterator and relies on the per-subelement collect override below.
        checkMetrics(found, (function, processor) -> new AbstractCollector() {
            public void collect(SubelementType type, MetricProcessor metricProcessor) {
                collect(type, new AbstractSubelementIterator(type) {
                    private boolean done;
                    // Yields the whole discovered list as one batch: after nextSubelements() sets
                    // done, hasSubelements() returns false and iteration stops.
                    public boolean hasSubelements() { return !done; }
                    public List<Subelement> nextSubelements() { done = true; return found; }
                }, metricProcessor);
            }

            protected void collect(SubelementType type, Subelement subelement, MetricProcessor metricProcessor) {
                type.collect(subelement, cols, function, metricProcessor);
            }
        }.collect(IF_TYPE, processor));
    }
}
