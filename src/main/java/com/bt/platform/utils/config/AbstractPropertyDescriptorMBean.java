/*
 * Fills one Properties object from up to three sources in a fixed order: the default resource,
 * then the named resource, then a file under install.root. Each later load overwrites the keys an
 * earlier one set. Everything is read in the constructor, so subclasses only query the result. The
 * typed getProperty overloads parse the stored string, or return the caller's default when the key
 * is absent.
 */
package com.bt.platform.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads a configuration bean's values from property files. A name such as "config.ServerMBean"
 * is the class path resource "config/ServerMBean.properties". The default file supplies what the
 * named file lacks, and a file stored under ${install.root} overrides both.
 * Nothing here logs, because Logger builds a LoggerMBean while it initialises.
 */
public abstract class AbstractPropertyDescriptorMBean implements PropertyDescriptorMBean {

   protected String propertyFileName;
   protected String defaultPropertyFileName;
   private Properties properties = new Properties();

   public AbstractPropertyDescriptorMBean(String propertyFileName, String defaultPropertyFileName) {
      this(propertyFileName, defaultPropertyFileName, null);
   }

   public AbstractPropertyDescriptorMBean(String propertyFileName, String defaultPropertyFileName, ClassLoader classLoader) {
      this.propertyFileName = propertyFileName;
      this.defaultPropertyFileName = defaultPropertyFileName;
      // The loader falls back from the argument to the thread's context loader and then to this
      // class's own loader, so resources resolve even on threads with no context loader.
      if (classLoader == null) {
         classLoader = Thread.currentThread().getContextClassLoader();
      }
      if (classLoader == null) {
         classLoader = AbstractPropertyDescriptorMBean.class.getClassLoader();
      }
      // The default resource goes first so that keys loaded afterwards from the named resource
      // replace its values.
      if (defaultPropertyFileName != null) {
         load(classLoader.getResourceAsStream(toPath(defaultPropertyFileName)));
      }
      if (propertyFileName != null) {
         // A resource that does not exist yields a null stream, which load() ignores, so a missing
         // class path file is not an error.
         load(classLoader.getResourceAsStream(toPath(propertyFileName)));
         String installRoot = System.getProperty("install.root");
         if (installRoot != null) {
            // For example, install.root /opt/app and the name config.ServerMBean give
            // /opt/app/config/ServerMBean.properties.
            File file = new File(installRoot, toPath(propertyFileName));
            // Only an existing regular file is read, and a missing path or a directory is skipped
            // silently. A read failure aborts construction with an exception naming the file.
            if (file.isFile()) {
               try {
                  load(new FileInputStream(file));
               } catch (Exception e) {
                  throw new RuntimeException("Unable to read " + file, e);
               }
            }
         }
      }
   }

   private static String toPath(String name) {
      return name.replace('.', '/') + ".properties";
   }

   /**
    * Treats a null stream as no source. Otherwise it closes the stream even when parsing fails,
    * and wraps any failure in an unchecked exception.
    */
   private void load(InputStream in) {
      if (in == null) {
         return;
      }
      try {
         try {
            properties.load(in);
         } finally {
            in.close();
         }
      } catch (Exception e) {
         throw new RuntimeException("Unable to read properties", e);
      }
   }

   public String getPropertyFileName() {
      return propertyFileName;
   }

   public String getDefaultPropertyFileName() {
      return defaultPropertyFileName;
   }

   public void printProperties() {
      for (Iterator it = getPropertyKeys().iterator(); it.hasNext();) {
         String key = (String) it.next();
         System.out.println(key + "=" + properties.getProperty(key));
      }
   }

   protected Set getPropertyKeys() {
      // Copies the names into a TreeSet so that printProperties lists them in sorted key order.
      return new TreeSet(properties.stringPropertyNames());
   }

   protected String getProperty(String key, String defaultValue) {
      return properties.getProperty(key, defaultValue);
   }

   protected int getProperty(String key, int defaultValue) {
      String value = getProperty(key, null);
      // The value is trimmed before parsing, so " 8 " gives 8. A value that is present but not
      // numeric throws NumberFormatException rather than returning the default.
      return value == null ? defaultValue : Integer.parseInt(value.trim());
   }

   protected boolean getProperty(String key, boolean defaultValue) {
      String value = getProperty(key, null);
      // Boolean.valueOf is true only for "true" in any letter case, so any other value that is
      // present gives false, not the default.
      return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
   }

   protected double getProperty(String key, double defaultValue) {
      String value = getProperty(key, null);
      return value == null ? defaultValue : Double.parseDouble(value.trim());
   }

   protected float getProperty(String key, float defaultValue) {
      String value = getProperty(key, null);
      return value == null ? defaultValue : Float.parseFloat(value.trim());
   }
}
