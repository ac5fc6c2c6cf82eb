/*
 * Hands out discovered subelements of one type as lists, with hasSubelements telling whether more
 * may still come.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public interface SubelementIterator {
        /**
         * Returns the type of subelements being iterated upon.
         */
        public SubelementType getSubelementType();

        /**
         * Returns true if callback is in process.
         */
        public boolean hasSubelements();

        public List<Subelement> nextSubelements();
}
