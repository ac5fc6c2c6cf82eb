/*
 * Base for an SNMP table whose columns, indices and name come from subclasses, with two ways to
 * read it. filter walks the whole table on a new snmp4j session, and TableListenerImpl turns each
 * walk event into a RowImpl, applies the condition and hands the row to the callback. collect
 * reads a single row by its index values through the shared SNMPClient, and OIDValueCallbackImpl
 * delivers the row once every requested column has a value. Column lookups by name or OID are
 * cached in synchronized maps that fill on the first hit.
 */
package com.bt.platform.utils.management.snmp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableListener;
import org.snmp4j.util.TableUtils;

public abstract class AbstractTable implements Table {
    private SNMPConnectionDetails snmpConnDetails;
    /**
     * Lookup caches for getColumn, filled only on hits; each map's own lock also guards its
     * double-checked fill.
     */
    private Map<String,Column> columnsByName = Collections.synchronizedMap(new HashMap<String,Column>(4));
    private Map<OID,Column> columnsByOID = Collections.synchronizedMap(new HashMap<OID,Column>(4));
    
    public AbstractTable(SNMPConnectionDetails details) {
        snmpConnDetails = details;
    }
    
    /**
     * Double-checked lookup: a get on the synchronized map is the fast path, then the map is read
     * again under its own lock before a linear scan of getColumns. Matching uses OID equals.
     * Returns null when no column's OID matches.
     */
    public Column getColumn(OID oid) {
        Column col = columnsByOID.get(oid);
        if (col==null) {
            synchronized(columnsByOID) {
                col = columnsByOID.get(oid);
                if (col==null) {
                    Column[] cols = getColumns();
                    for (int i=0;i<cols.length;i++) {
                        if (cols[i].getOID().equals(oid)) {
                            col = cols[i];
                            // Only hits are cached, so an OID that no column has is scanned for
                            // again on every call.
                            columnsByOID.put(oid,cols[i]);
                            break;
                        }
                    }
                }
            }
        }
        return col;
    }
    
    /**
     * Same double-checked lookup as the OID overload, matching by String equals on the column
     * name; returns null when no column has that name, and misses are not cached.
     */
    public Column getColumn(String colName) {
        Column col = columnsByName.get(colName);
        if (col==null) {
            synchronized(columnsByName) {
                col = columnsByName.get(colName);
                if (col==null) {
                    Column[] cols = getColumns();
                    for (int i=0;i<cols.length;i++) {
                        if (cols[i].getName().equals(colName)) {
                            col = cols[i];
                            columnsByName.put(colName,cols[i]);
                            break;
                        }
                    }
                }
            }
        }
        return col;
    }
    
    public void filter(FilterCondition condition,Column[] columns,TableRowCallback callback) {
        TableListener listener = new TableListenerImpl(callback,columns,condition);
        Column[] indices = getIndices();
        // Index columns come first, then the requested ones; for example, one index and two
        // columns give three OIDs, so every walked row also carries its index cells.
        OID[] oids = new OID[columns.length+indices.length];
        // Declared outside the loops so the second loop continues filling at position
        // indices.length.
        int i;
        for (i=0;i<indices.length;i++) {
            oids[i] = indices[i].getOID();
        }
        for (int j=0;j<columns.length;j++,i++) {
            oids[i] = columns[j].getOID();
        }
        // A new UDP transport and session are built on every call and closed when the walk ends.
        // The v1, v2c and v3 processing models are all registered, so whichever version getTarget
        // picks can be dispatched.
        Snmp session = null;
        // Any exception before the walk starts closes the session here and is rethrown as a
        // RuntimeException naming the table.
        try {
            Target target = getTarget(snmpConnDetails);
            TransportMapping transport = new DefaultUdpTransportMapping();
            session = new Snmp(transport);
            // Adds the default authentication and privacy protocols to the process-wide
            // SecurityProtocols singleton that the USM below is built from.
            SecurityProtocols.getInstance().addDefaultProtocols();
            MessageDispatcher disp = session.getMessageDispatcher();
            disp.addMessageProcessingModel(new MPv1());
            disp.addMessageProcessingModel(new MPv2c());
            // A freshly created local engine ID with engine boots 0; the USM is also added to the
            // process-wide SecurityModels singleton, not just to this dispatcher.
            OctetString localEngineID = new OctetString(MPv3.createLocalEngineID());
            USM usm = new USM(SecurityProtocols.getInstance(),
                    localEngineID,
                    0);
            SecurityModels.getInstance().addSecurityModel(usm);
            disp.addMessageProcessingModel(new MPv3(usm));
            session.addTransportMapping(transport);
            // Listening must start before the request is sent, or responses arriving on the UDP
            // transport would not be received.
            session.listen();
            // A v3 target needs a USM user whose name matches the security name getTarget sets;
            // this registers one with MD5 authentication and DES privacy.
            if (target instanceof UserTarget) {
                session.getUSM().
                addUser(
                        new OctetString("MD5DES"),
                        new UsmUser(new OctetString("MD5DES"),
                                AuthMD5.ID,
                                new OctetString("MD5DESUserAuthPassword"),
                                PrivDES.ID,
                                new OctetString("MD5DESUserPrivPassword")));
            }
            TableUtils utils = new TableUtils(session,new DefaultPDUFactory());
            // At most 25 columns and 25 rows go in each request PDU, so a wider or longer walk is
            // split over several requests.
            utils.setMaxNumColumnsPerPDU(25);
            utils.setMaxNumRowsPerPDU(25);
            // Null lower and upper bounds walk the whole table, and the session is the user
            // object. The call is asynchronous: rows arrive later through the listener.
            utils.getTable(target,oids,listener,session,null,null);
        } catch (Exception e) {
            SNMPClient.closeSession(session);
            throw new RuntimeException("Unable to walk table:"+getName(),e);
        }
    }
    
    public void collect(Object[] indices,Column[] columns,TableRowCallback callback) {
        OID[] oids = new OID[columns.length];
        for (int i=0;i<columns.length;i++) {
            oids[i] = constructOID(columns[i].getOID(),indices);
        }
        // Goes through the managed client for these connection details rather than a new session,
        // and the get is queued, so the row arrives later through the callback.
        SNMPClient client = SNMPManager.getInstance().getClient(snmpConnDetails);
        RowImpl row = new RowImpl(this,getIndices(),columns);
        // Index values are placed in the row up front; only column cells come back from the get.
        row.addIndices(indices);
        OIDValueCallback oidValueCallback = new OIDValueCallbackImpl(row,callback);
        client.queueGet(oids,oidValueCallback);
    }
    
    /**
     * The column OID followed by each index value as sub-identifiers of its index column's type.
     */
    private OID constructOID(OID oid, Object[] indices) {
        // Copying keeps the appends from changing the OID passed in.
        OID instanceOID = new OID(oid);
        Column[] indexCols = getIndices();
        // Index values pair with getIndices by position; more values than index columns would run
        // past the end of indexCols.
        for (int i=0;i<indices.length;i++) {
            instanceOID.append(indexCols[i].getType().getOID(indices[i]));
        }
        return instanceOID;
    }
    
    private Target getTarget(
            SNMPConnectionDetails connectiondetails) {
        // Builds protocol:host/port, the text form GenericAddress.parse reads; for example, udp,
        // hostname and 161 give udp:hostname/161.
        StringBuilder connStr = new StringBuilder()
        .append(connectiondetails.getProtocol()).append(":")
        .append(connectiondetails.getHostName()).append("/")
        .append(connectiondetails.getPort());
        Address address = GenericAddress.parse(connStr.toString());
        Target target = null;
        int version = connectiondetails.getVersion();
        // Versions 1 and 2c use the community string; version 3 uses authPriv with the fixed
        // security name that filter registers a user for.
        if (version==SNMPConnectionDetails.SNMP_V1) {
            target = new CommunityTarget();
            ((CommunityTarget)target).setCommunity(new OctetString(connectiondetails.getCommunity()));
            target.setVersion(SnmpConstants.version1);
        } else if (version==SNMPConnectionDetails.SNMP_V2C) {
            target = new CommunityTarget();
            ((CommunityTarget)target).setCommunity(new OctetString(connectiondetails.getCommunity()));
            target.setVersion(SnmpConstants.version2c);
        } else if (version==SNMPConnectionDetails.SNMP_V3) {
            target = new UserTarget();
            ((UserTarget)target).setSecurityLevel(SecurityLevel.AUTH_PRIV);
            ((UserTarget)target).setSecurityName(new OctetString("MD5DES"));   
            target.setVersion(SnmpConstants.version3);
        }
        target.setAddress(address);  
        return target;
    }
    
    
    /**
     * Counts each value reported and delivers the row once, when the count reaches the row's
     * column count; if fewer values arrive than there are columns, the row is never delivered.
     */
    class OIDValueCallbackImpl implements OIDValueCallback {
        private TableRowCallback tableCallback;
        private RowImpl row;
        private int count;
        
        OIDValueCallbackImpl(RowImpl row,TableRowCallback tableCallback) {
            this.tableCallback = tableCallback;
            this.row = row;
        }
        
        public void oidValue(OID oid, Object value) {
            row.addCell(oid,value);
            count++;
            if (count==row.getColumns().length) {
                tableCallback.nextRow(AbstractTable.this,row);
            }
        }
    }
    
    class TableListenerImpl implements TableListener {
        private TableRowCallback callback;
        private FilterCondition condition;
        /**
         * Set by finished; true once the walk has ended.
         */
        private boolean isFinished = false;
        private Column cols[];
        
        public TableListenerImpl(TableRowCallback callback,Column[] cols,FilterCondition condition) {
            this.callback = callback;
            this.cols = cols;
            this.condition = condition;
        }
        
        /**
         * The final event carries no row, only the end of the walk; the listener is marked done and
         * the walk's session, the event's user object, is closed.
         */
        public void finished(TableEvent tableEvent) {
            isFinished = true;
            SNMPClient.closeSession((Snmp)tableEvent.getUserObject());
        }
        
        public boolean isFinished() {
            return isFinished;
        }
        
        /**
         * Returning true tells TableUtils to keep delivering rows; false would stop the walk.
         */
        public boolean next(TableEvent tableEvent) {
            process(tableEvent);
            return true;
        }

        
        /**
         * Only events with status 0 (TableEvent.STATUS_OK) become rows; other events are dropped
         * without notice. Each binding (column OID followed by the row index) goes to the row's
         * column it starts with; a column the agent has no value for is null and left out. A null
         * condition passes every row.
         */
        private void process(TableEvent tableEvent) {
            if (tableEvent.getStatus()==TableEvent.STATUS_OK) {
                RowImpl row = new RowImpl(AbstractTable.this,getIndices(),cols);
                VariableBinding[] bindings = tableEvent.getColumns();
                for (int i=0;i<bindings.length;i++) {
                    if (bindings[i]!=null) {
                        row.addCell(bindings[i].getOid(),bindings[i].getVariable());
                    }
                }
                if (condition==null || condition.filter(AbstractTable.this,row)) {
                    callback.nextRow(AbstractTable.this,row);
                }
            }
        }

    }
}
