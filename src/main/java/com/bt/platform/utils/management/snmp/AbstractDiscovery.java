/*
 * Base for discoveries that first check the element: discover and rediscover both run doDiscovery
 * only when isElementValid accepts it, so an invalid element is skipped without notice.
 */
package com.bt.platform.utils.management.snmp;

public abstract class AbstractDiscovery implements Discovery {

    public final void discover(Element element, SubelementProcessor processor) {
        if (isElementValid(element)) {
            doDiscovery(element, processor);
        }
    }
    
    public final void rediscover(Element element, SubelementProcessor processor) {
        if (isElementValid(element)) {
            doDiscovery(element, processor);
        }
    }

    protected abstract boolean isElementValid(Element element);
    
    protected abstract void doDiscovery(Element element, SubelementProcessor processor);
    
    @Override
    public String toString() {
        // The class name is what DiscoveryManager logs for each discovery it uses.
        return getClass().getName();
    }
}
