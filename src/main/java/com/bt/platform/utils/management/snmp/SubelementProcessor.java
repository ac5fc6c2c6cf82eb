/*
 * Receives created subelements; SubelementCallback passes each one in its own single-element list.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public interface SubelementProcessor {

    public void process(List<Subelement> subelements);
}
