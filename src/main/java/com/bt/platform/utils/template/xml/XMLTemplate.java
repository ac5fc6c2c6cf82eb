package com.bt.platform.utils.template.xml;

import com.bt.platform.utils.template.Template;

/**
 * Templates that render to XML text. toXML() is the same as toXML(null), so implementations must
 * accept null args.
 */
public interface XMLTemplate extends Template {

    /**
     * 
     * Returns the XML, generated using the object given as
     * parameters. 
     * 
     */
    public String toXML(Object[] args);

    /**
     * Returns the XML, generated using null as parameters. It is
     * a convenient method to toXML(null).
     */
    public String toXML();
}
