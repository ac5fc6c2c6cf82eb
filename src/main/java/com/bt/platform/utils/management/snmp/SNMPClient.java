/*
 * Sends SNMP GET requests to one agent and hands each returned value to the OIDValueCallback that
 * asked for it. get sends at once and returns after the responses have been handled. queueGet adds
 * to a shared queue, which is sent when it holds a full batch or by a timer shortly afterwards.
 * Both paths go through doGet, which drains a queue into PDUs of at most getBatchSize bindings.
 * Each PDU goes out on a fresh session that GetResponseListenerImpl closes when the answer or
 * timeout arrives. The constructor builds the target once from the connection details.
 */
package com.bt.platform.utils.management.snmp;

import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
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

public class SNMPClient {

    private static Logger logger = Logger.getLogger(SNMPClient.class);

    /**
     * At most this many variable bindings go into one GET PDU.
     */
    private static final int DEFAULT_GET_BATCH_SIZE = 50;

    /** Milliseconds after queueGet at which what is queued below a full batch is sent. */
    private static final long QUEUE_SEND_DELAY = 100;

    /**
     * A single daemon timer thread is shared by all clients, so a pending queued send never keeps
     * the JVM alive.
     */
    private static final Timer queueTimer = new Timer("SNMPClient queue", true);

    private SNMPConnectionDetails connectiondetails;

    private Target snmpTarget;

    private int getBatchSize = DEFAULT_GET_BATCH_SIZE;

    /**
     * Shared by every queueGet caller and by the timer task. A LinkedBlockingQueue lets them add
     * and poll from different threads.
     */
    private Queue<OIDRequest> oidQueue = new LinkedBlockingQueue<OIDRequest>();

    /**
     * True while a timer send is scheduled but not yet started, so concurrent queueGet calls
     * schedule at most one task at a time.
     */
    private AtomicBoolean queueSendScheduled = new AtomicBoolean();

    public SNMPClient(SNMPConnectionDetails connectiondetails){
        this.connectiondetails = connectiondetails;
        this.snmpTarget = getSnmpTarget();
    }

    public void queueGet(OID[] oids, OIDValueCallback callback) {

        for (int i = 0; i < oids.length; i++) {
            OID oid = oids[i];
            oidQueue.add(new OIDRequest(oid, callback));
        }

        // A full batch is sent at once. doGet with fetchAll false sends only one PDU, so any
        // surplus waits for the timer; for example, with 120 queued, 50 go now and 70 stay.
        if (oidQueue.size() >= getBatchSize) {
            doGet(oidQueue, false);
        }

        // Only the caller that flips the flag schedules the task. The task clears the flag before
        // draining, so a queueGet that arrives during the drain schedules a fresh send.
        if (queueSendScheduled.compareAndSet(false, true)) {
            queueTimer.schedule(new TimerTask() {
                public void run() {
                    queueSendScheduled.set(false);
                    // Each doGet sends a single asynchronous PDU, so this loop repeats until the
                    // queue is empty; for example, 70 waiting requests go out as 50 and then 20.
                    while (!oidQueue.isEmpty()) {
                        doGet(oidQueue, false);
                    }
                }
            }, QUEUE_SEND_DELAY);
        }
    }

    public void get(OID[] oids, OIDValueCallback callback) {
        // A private queue sized to this request keeps these OIDs apart from queued ones. oids must
        // not be empty, because LinkedBlockingQueue rejects a capacity of zero with
        // IllegalArgumentException.
        Queue<OIDRequest> oidQueue = new LinkedBlockingQueue<OIDRequest>(oids.length);
        for(int i=0;i<oids.length;i++) {
            OID oid = oids[i];
            oidQueue.add(new OIDRequest(oid, callback));
        }

        // With fetchAll true, doGet sends every batch and waits for each, so all callbacks have
        // run, or were skipped on error or timeout, by the time this returns.
        doGet(oidQueue, true);

    }

    private void doGet(Queue<OIDRequest> oidQueue, boolean fetchAll) {


        // Runs once when fetchAll is false, sending a single batch; with fetchAll it repeats until
        // the queue is empty.
        do {
            PDU pdu = new PDU();
            pdu.setType(PDU.GET);

            // Maps each OID to its callers in the order they were polled; the listener takes them
            // from the front as bindings come back.
            Map<OID, List<OIDValueCallback>> oidCallbackMap = new HashMap<OID, List<OIDValueCallback>>();

            for (int i = 0; i < getBatchSize; i++) {

                OIDRequest req = oidQueue.poll();
                //queue is empty, exit loop
                if (req == null) {
                    // A short queue ends the batch early, so the PDU may hold fewer than
                    // getBatchSize bindings.
                    break;
                }

                // an OID asked for twice in a batch is bound twice, and each answer goes to the next caller
                oidCallbackMap.computeIfAbsent(req.oid, k -> new ArrayList<OIDValueCallback>()).add(req.callback);

                VariableBinding binding = new VariableBinding(req.oid);
                pdu.add(binding);
            }

            // Each batch gets a new session. If session creation failed this is null: the get
            // below then throws, the catch logs it, and closeSession ignores the null.
            Snmp session = getSnmpSession();

            GetResponseListenerImpl responseListener = new GetResponseListenerImpl(oidCallbackMap);

            try {
                // get (fetchAll) waits for each response so its callback has run on return
                if (fetchAll) {
                    // The synchronous get blocks until the response or the timeout and passes the
                    // event straight to the listener, which closes the session.
                    responseListener.onResponse(session.get(pdu, snmpTarget));
                } else {
                    // The asynchronous form returns at once, and snmp4j calls onResponse later on
                    // its own thread.
                    session.get(pdu, snmpTarget, null, responseListener);
                }
            } catch (Exception e) {
                logger.error("Exception in SNMP GET", e);
                // Only the failing batch is lost; with fetchAll the loop still moves on to the
                // next batch.
                closeSession(session);
            }
        } while (fetchAll && !oidQueue.isEmpty());
    }

    /**
     * Accepts null so it can be called on a session whose creation failed.
     */
    static void closeSession(Snmp session) {
        try {
            if (session != null) {
                session.close();
            }
        } catch (IOException e) {
            logger.error("Exception in closing SNMP session", e);
        }
    }

    /**
     * Builds a UDP session that can process v1, v2c and v3 messages and starts it listening for
     * responses.
     */
    private Snmp getSnmpSession() {
        Snmp session = null;
        TransportMapping transport;

        try {
            transport = new DefaultUdpTransportMapping();
            session = new Snmp(transport);


            // SecurityProtocols and SecurityModels are process-wide singletons, so every session
            // created here registers into the same instances.
            SecurityProtocols.getInstance().addDefaultProtocols();
            MessageDispatcher disp = session.getMessageDispatcher();
            disp.addMessageProcessingModel(new MPv1());
            disp.addMessageProcessingModel(new MPv2c());
            OctetString localEngineID = new OctetString(MPv3.createLocalEngineID());
            // Each session gets a USM with a newly created local engine ID and an engine-boots
            // value of 0.
            USM usm = new USM(SecurityProtocols.getInstance(), localEngineID, 0);
            SecurityModels.getInstance().addSecurityModel(usm);
            disp.addMessageProcessingModel(new MPv3(usm));

            session.addTransportMapping(transport);
            // The session must be listening before a request is sent, or it cannot receive the
            // responses.
            session.listen();

            // Only v3 targets need a USM user. The user name matches the security name that
            // getSnmpTarget sets, which is how the USM pairs this user with the target.
            if (snmpTarget instanceof UserTarget) {
                session.getUSM().addUser(new OctetString("MD5DES"), new UsmUser(new OctetString("MD5DES"), AuthMD5.ID,
                        new OctetString("<auth-password>"),  PrivDES.ID, new OctetString("<priv-password>")));
            }
        } catch (Exception e) {
            // On failure the error is only logged, and the partly built session or null is
            // returned.
            logger.error("Exception in creating SNMP session", e);
        }

        return session;
    }

    private Target getSnmpTarget() {
        // Builds an address string of the form protocol:host/port; with the default details that
        // is "udp:" + host + "/161".
        StringBuilder connStr = new StringBuilder().append(connectiondetails.getProtocol()).append(":").append(connectiondetails.getHostName()).append("/").
                append(connectiondetails.getPort());

        Address address = GenericAddress.parse(connStr.toString());

        Target target = null;

        int version = connectiondetails.getVersion();

        // The version must be one of the three constants. Any other value leaves target null, so
        // setAddress below throws NullPointerException and the constructor fails.
        if (version == SNMPConnectionDetails.SNMP_V1) {
            target = new CommunityTarget();
            ((CommunityTarget)target).setCommunity(new OctetString(connectiondetails.getCommunity()));
            target.setVersion(SnmpConstants.version1);

        } else if (version == SNMPConnectionDetails.SNMP_V2C) {
            target = new CommunityTarget();
            ((CommunityTarget)target).setCommunity(new OctetString(connectiondetails.getCommunity()));
            target.setVersion(SnmpConstants.version2c);

        } else if (version == SNMPConnectionDetails.SNMP_V3) {

            // A v3 target uses a security name and the auth-priv level instead of a community.
            target = new UserTarget();
            ((UserTarget)target).setSecurityLevel(SecurityLevel.AUTH_PRIV);
            ((UserTarget)target).setSecurityName(new OctetString("MD5DES"));
            target.setVersion(SnmpConstants.version3);
            //TODO: remove the hardcoded values above
        }

        target.setAddress(address);


        return target;
    }


    /**
     * Handles one batch's answer, whether synchronous or asynchronous, and routes each binding to
     * its caller.
     */
    class GetResponseListenerImpl implements ResponseListener {

        private Map<OID, List<OIDValueCallback>> oidCallbackMap;

        GetResponseListenerImpl(Map<OID, List<OIDValueCallback>> oidCallbackMap) {
            this.oidCallbackMap = oidCallbackMap;
        }

        public void onResponse(ResponseEvent event) {
            // the batch is answered or timed out: release its session, the request first
            Snmp session = (Snmp) event.getSource();
            session.cancel(event.getRequest(), this);
            closeSession(session);
            // On an error the whole batch is dropped and no callback runs, so callers only see
            // missing values.
            Exception e = event.getError();
            // Examine the Failure Reason
            if (e == null) {
                PDU response = event.getResponse();
                // a timed out request has no response
                if (response == null) {
                    return;
                }
                Vector<? extends VariableBinding> varBindings = response.getVariableBindings();
                int size = varBindings.size();
                VariableBinding varBinding;
                OID oid;
                for (int i = 0; i < size; i++) {
                    varBinding = varBindings.get(i);
                    oid = varBinding.getOid();
                    // Takes the oldest waiting caller for this OID, so duplicate OIDs are answered
                    // in request order. This relies on the agent returning only OIDs that were
                    // requested, because an unknown OID makes get return null here.
                    OIDValueCallback callback = oidCallbackMap.get(oid).remove(0);
                    // The value passed on is the snmp4j Variable itself, without conversion.
                    callback.oidValue(oid, varBinding.getVariable());
                }

            }
        }

    }


    /**
     * One OID requested by one caller, as it is held in the queues.
     */
    static class OIDRequest {
        OID oid;
        OIDValueCallback callback;

        OIDRequest(OID oid, OIDValueCallback callback) {
            this.oid = oid;
            this.callback = callback;
        }
    }


}
