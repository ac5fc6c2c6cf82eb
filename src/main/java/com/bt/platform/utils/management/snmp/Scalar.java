/*
 * Names one scalar OID. Equality and hash use the OID alone, so two Scalars with the same OID but
 * different names are equal and collide as map keys, as they do in MIBImpl.
 */
package com.bt.platform.utils.management.snmp;

import java.io.Serializable;

import org.snmp4j.smi.OID;

public class Scalar implements Serializable {

    private OID oid;
    private String name;

    public Scalar(OID oid, String name) {
        this.oid = oid;
        this.name = name;
    }

    public OID getOID() {
        return oid;
    }

    public String getName() {
        return name;
    }


    public int hashCode() {
        return oid.hashCode();
    }

    public boolean equals(Object o) {
        if (o != null && o instanceof Scalar) {
            return ((Scalar) o).getOID().equals(oid);
        }

        return false;
    }
}
