/*
 * Creates MIB objects by reflection. getMIB loads the named class, calls its public constructor
 * that takes SNMPConnectionDetails, and casts the result to MIB. One shared factory is reached
 * through getInstance.
 */
package com.bt.platform.utils.management.snmp;

import java.lang.reflect.Constructor;

public class MIBFactory {

    private static MIBFactory instance = new MIBFactory();

    private MIBFactory() { }

    public static MIBFactory getInstance() {
        return instance;
    }

    public MIB getMIB(String mibClassName, SNMPConnectionDetails details) {

            try {
                Class clazz = Class.forName(mibClassName);
                Constructor constructor = clazz.getConstructor(SNMPConnectionDetails.class);
                return (MIB) constructor.newInstance(details);

            } catch (Exception e) {
                e.printStackTrace();
                // Every failure becomes an IllegalArgumentException that carries the cause,
                // whether the class is unknown, has no such constructor, throws while being built
                // or is not a MIB.
                throw new IllegalArgumentException("Unable to create MIB:" + mibClassName, e);
            }
     }
}
