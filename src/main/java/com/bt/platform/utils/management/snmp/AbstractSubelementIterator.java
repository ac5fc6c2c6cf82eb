/*
 * Base subelement iterator that stores the subelement type given at construction and returns it
 * from getSubelementType; subclasses supply the iteration.
 */
package com.bt.platform.utils.management.snmp;

public abstract class AbstractSubelementIterator implements SubelementIterator {
    protected SubelementType subelementType;

    public AbstractSubelementIterator(SubelementType subelementType) {
        super();
        this.subelementType = subelementType;
    }

    public SubelementType getSubelementType() {
        return subelementType;
    }
}
