package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * The Log4jMBean provides methods to fetch logging configuration
 * from a property file to configure the loggers
 */
public class Log4jMBean extends AbstractPropertyDescriptorMBean {

   /**
    * Initialize the logger mbean with the specified file name
    * @param propetyFileName the configuration file name
    */
   public Log4jMBean(String propetyFileName, String defaultPropertyFileName) {
      super( propetyFileName, defaultPropertyFileName);
   }

   /**
    * Copies every known key into a new Properties. A key with no value is stored as an empty
    * string instead of being dropped.
    */
   public Properties getProperties() {
      Properties props = new Properties();
      Set propertyKeys = getPropertyKeys();
      String propertyName;
      String propertyValue;
      for( Iterator iterator = propertyKeys.iterator(); iterator.hasNext();) {
         propertyName = (String)iterator.next();
         propertyValue = getProperty(propertyName, "");
         props.put( propertyName, propertyValue);
      }
      return props;
   }
}
