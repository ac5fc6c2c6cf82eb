/*
 * Empty base class; subclasses implement both ElementIterator methods themselves.
 */
package com.bt.platform.utils.management.snmp;

public abstract class AbstractElementIterator implements ElementIterator {

}
