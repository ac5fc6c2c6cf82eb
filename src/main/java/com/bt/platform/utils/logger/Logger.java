/*
 * Abstract logging facade whose concrete implementation class is named by a LoggerMBean property
 * and loaded reflectively through the thread's context class loader. The static getLogger methods
 * hand out one cached instance per category, each created through the implementation's String
 * constructor. The no-argument form returns a single default instance, built with the no-arg
 * constructor when the class initializes. Custom loggers are ordinary categories with a fixed
 * prefix, and subclasses supply every logging and level method.
 */
package com.bt.platform.utils.logger;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class Logger {

   /**
    * Must be initialized before defaultLogger, because newInstance reads the implementation class
    * name from it; LoggerContext also reads this field to derive its own implementation class.
    */
   protected static LoggerMBean mbean = new LoggerMBean("logger.LoggerMBean", "platform.logger.LoggerMBean");

   /**
    * Built during class initialization, so a missing or unloadable implementation class makes the
    * initialization of Logger itself fail.
    */
   private static Logger defaultLogger = newInstance(); // create the default logger

   private static final String CUSTOM_CATEGORY_PREFIX = "CustomLogger.";
   
   /**
    * Category-to-logger cache; the synchronized wrapper makes single gets and puts thread-safe,
    * and its own monitor is the lock taken in getLogger.
    */
   private static Map loggers = Collections.synchronizedMap(new HashMap());
   
   protected String category;

   protected Logger(){
   }

   /**
    * create a logger instance based on category
    *
    * @param category logger name
    */
   protected Logger(String category){
      this.category = category;
   }

   /**
    * create a logger instance based on class
    *
    * @param clazz use class name as logger category
    */
   protected Logger(Class clazz){
      category = clazz.getName();
   }

   public static Logger getLogger(){
      return defaultLogger;
   }

   public static Logger getLogger(String category){
      // Double-checked lookup: the unlocked get serves the common case, and the second get under
      // the map's lock makes two threads racing on a new category share one instance.
      Logger logger = (Logger) loggers.get(category);
      if(logger == null){
         synchronized(loggers){
            logger = (Logger) loggers.get(category);
            if(logger == null){
               logger = newInstance(category);
               loggers.put(category, logger);
            }
         }
      }
      return logger;
   }

   public static Logger getLogger(Class clazz){
      return getLogger(clazz.getName());
   }

   /**
    * Logger object for custom logging. This will create a category
    * in the log file named by the fully qualified class name and append
    * the suffix specified
    *
    * @param clazz
    * @param customLoggerSuffix
    */
   public static Logger getCustomLogger(Class clazz, String customLoggerSuffix){
      // For class com.x.Foo and suffix audit, the category becomes CustomLogger.com.x.Foo.audit.
      StringBuilder sb = new StringBuilder(CUSTOM_CATEGORY_PREFIX).append(clazz.getName()).append(".").append(customLoggerSuffix);
      return getLogger(sb.toString());
   }

   /**
    * Logger object for custom logging. This will create a custom category
    * in the log file
    * @param customLoggerSuffix
    */
   public static Logger getCustomLogger(String customLoggerSuffix){
      StringBuilder sb = new StringBuilder(CUSTOM_CATEGORY_PREFIX).append(customLoggerSuffix);
      return getLogger(sb.toString());
   }


   public abstract void debug(String text);

   public abstract void debug(String text, Throwable e);

   public abstract void debug(Object o);

   public abstract void debug(Object o, Throwable e);

   public abstract void info(Object object);

   public abstract void info(Object object, Throwable throwable);

   public abstract void info(String text);

   public abstract void info(String text, Throwable throwable);

   public abstract void warn(Object object);

   public abstract void warn(Object object, Throwable throwable);

   public abstract void warn(String text);

   public abstract void warn(String text, Throwable throwable);

   public abstract void error(Object object);

   public abstract void error(Object object, Throwable throwable);

   public abstract void error(String text);

   public abstract void error(String text, Throwable throwable);

   public abstract void fatal(Object object);

   public abstract void fatal(Object object, Throwable throwable);

   public abstract void fatal(String text);

   public abstract void fatal(String text, Throwable throwable);

   public abstract void trace(Object object);

   public abstract void trace(Object object, Throwable throwable);

   public abstract void trace(String text);

   public abstract void trace(String text, Throwable throwable);

   public abstract boolean isTraceEnabled();

   public abstract boolean isDebugEnabled();

   public abstract boolean isInfoEnabled();

   public abstract boolean isEnableForLevel(Level level);

   public abstract Level getLogLevel();

   public abstract void setLogLevel(Level level);


   public static void updateLogConfiguration(Properties properties){
      try{
         Class clazz = getLoggerClass();
         // The implementation class must declare a public static configureLogger(Properties),
         // since it is invoked with a null target; any lookup, access or invocation failure is
         // rethrown as a RuntimeException.
         Method method = clazz.getMethod("configureLogger", Properties.class);
         method.invoke(null, properties);
      }catch(Exception e){
         throw new RuntimeException("Unable to update log configurations", e);
      }
   }


   private static Logger newInstance(){
      try{
         return (Logger) getLoggerClass().newInstance();
      }catch(Exception e){
         throw new RuntimeException("Unable to create instance of logger", e);
      }
   }



   private static Logger newInstance(String category){
      try{
         // getConstructor finds only a public constructor taking a String, so implementations must
         // expose one for category loggers.
         return (Logger) getLoggerClass().getConstructor(String.class).newInstance(category);
      }catch(Exception e){
         throw new RuntimeException("Unable to create instance of logger", e);
      }
   }

   private static Class getLoggerClass() throws ClassNotFoundException{
      String loggerClassName = mbean.getLoggerClass();
      // Uses the thread's context class loader, so the implementation can live in a loader other
      // than the one that loaded Logger; passing true runs its static initialization at lookup.
      return Class.forName(loggerClassName, true, Thread.currentThread().getContextClassLoader());
   }
}
