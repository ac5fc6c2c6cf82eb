/*
 * Keeps one SNMPClient per distinct SNMPConnectionDetails for the whole process and creates it on
 * first request; MIBImpl gets its clients here. Clients are never removed.
 */
package com.bt.platform.utils.management.snmp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SNMPManager {

    private static SNMPManager instance = new SNMPManager();

    private Map<SNMPConnectionDetails, SNMPClient> clients = Collections.synchronizedMap(new HashMap<SNMPConnectionDetails, SNMPClient>());

    private SNMPManager() {

    }

    public static SNMPManager getInstance() {
        return instance;
    }

    public SNMPClient getClient(SNMPConnectionDetails connDetails) {
        // Double-checked lookup: the first read goes through the synchronized map without this
        // lock. The second read under the lock makes two threads asking for the same new details
        // receive the same client.
        SNMPClient client = clients.get(connDetails);
        if (client == null) {
            synchronized (this) {
                client = clients.get(connDetails);
                if (client == null) {
                    client = new SNMPClient(connDetails);
                    clients.put(connDetails, client);
                }
            }
        }

        return client;
    }
}
