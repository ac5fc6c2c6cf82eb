/*
 * Returns an element's subelement types in batches until none remain.
 */
package com.bt.platform.utils.management.snmp;

import java.util.List;

public interface SubelementTypeIterator {
	public Element getElement();
	public boolean hasSubelementTypes();
	public List<SubelementType> nextSubelementTypes();

}
