/*
 * Batch iterator over elements: hasElements says whether nextElements has another batch.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public interface ElementIterator {
    List<Element> nextElements();
    
    boolean hasElements();
}
