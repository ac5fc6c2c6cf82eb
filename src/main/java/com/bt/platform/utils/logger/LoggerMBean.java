/*
 * Property-backed configuration for the logging facade, naming the Logger implementation class and
 * copying prefixed entries into JVM system properties.
 */
package com.bt.platform.utils.logger;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

import java.util.Iterator;
import java.util.Set;

public class LoggerMBean extends AbstractPropertyDescriptorMBean {

    public LoggerMBean(String propetyFileName, String defaultPropertyFileName) {
        super(propetyFileName, defaultPropertyFileName);
    }
	
    public String getLoggerClass() {
        // The Log4j2 implementation is passed as the default for an unset loggerClassName.
        return getProperty("loggerClassName", "com.bt.platform.utils.logger.log4j.Log4j2Logger");
    }

    public String getPropertyValue(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    public void setSystemProperties() {
        Set prop = getPropertyKeys();
        for(Iterator it = prop.iterator(); it.hasNext();)
        {
            String propName = (String) it.next();
            if(propName.startsWith("system.property."))
            {
                String propVal = getProperty(propName, null);
                if(propVal != null)
                {
                    // Strips the prefix, so system.property.log4j.configurationFile sets the
                    // system property log4j.configurationFile; entries whose value is null are
                    // skipped.
                    String sysPropName = propName.substring("system.property.".length(), propName.length());
                    System.setProperty(sysPropName, propVal);
                }
            }
        }

    }
}
