/*
 * Base subelement-type iterator that keeps the element given at construction for subclasses to
 * iterate over.
 */
package com.bt.platform.utils.management.snmp;

public abstract class AbstractSubelementTypeIterator implements SubelementTypeIterator {
    protected Element element;

    public AbstractSubelementTypeIterator(Element element) {
        super();
        this.element = element;
    }

}
