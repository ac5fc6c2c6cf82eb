/*
 * Base class for MIBs that read scalar values over SNMP. getScalarValues takes the shared client
 * for the connection details, sends the OIDs of all requested scalars in one synchronous get, and
 * gathers the answers through a callback. The callback maps each answered OID back to its Scalar.
 */
package com.bt.platform.utils.management.snmp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.snmp4j.smi.OID;

public abstract class MIBImpl implements MIB {

    protected SNMPConnectionDetails connDetails;

    protected String name;

    public MIBImpl(SNMPConnectionDetails connDetails) {
        this.connDetails = connDetails;
    }

    public String getName() {
        return name;
    }

    public Map<Scalar, Object> getScalarValues(Scalar[] scalars) {

        // Clients are shared per connection details, so every MIB for the same agent goes through
        // one client.
        SNMPClient client = SNMPManager.getInstance().getClient(connDetails);

        OID[] oids = new OID[scalars.length];

        // Scalars are equal when their OIDs are equal, so two scalars with the same OID keep only
        // the later one here, although the OID array still holds both.
        Map<OID, Scalar> oidScalarMap = new HashMap<OID, Scalar>(scalars.length);

        for (int i = 0; i < scalars.length; i++) {
            oids[i] = scalars[i].getOID();
            oidScalarMap.put(oids[i], scalars[i]);
        }

        OIDValueCallbackImpl callback = new OIDValueCallbackImpl(oidScalarMap);

        //invokes the callback methods internally
        client.get(oids, callback);

        // client.get returns only after its responses have been handled, so the map is already
        // filled here. An OID that got no answer, after a timeout or a send error, is simply
        // absent.
        return callback.getValues();

    }

    static class OIDValueCallbackImpl implements OIDValueCallback {

        private Map<OID, Scalar> scalars;
        /**
         * A LinkedHashMap keeps the values in the order the answers arrived.
         */
        private Map<Scalar, Object> values = new LinkedHashMap<Scalar, Object>();

        OIDValueCallbackImpl(Map<OID, Scalar> scalars) {
            this.scalars = scalars;
        }

        public Map<Scalar, Object> getValues() {
            return values;
        }

        public void oidValue(OID oid, Object value) {
            Scalar s = scalars.get(oid);
            values.put(s, value);
        }
    }
}
