/*
 * Adapts the platform Logger API to log4j 1.x by forwarding every call to one log4j logger, chosen
 * at construction by category or as the root. Class loading fills the shared Level constants
 * through Log4jLevel and then applies the Log4jMBean descriptor's properties, so the first use of
 * any instance sets log4j up. Level methods accept only Level objects created by Log4jLevel.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.logger.Level;
import com.bt.platform.utils.logger.Logger;

import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * The log4j 1.x logger: each category is a log4j logger of the same name, and the no-arg instance
 * is the root logger. log4j is configured from the Log4jMBean settings when this class loads.
 */
public class Log4jLogger extends Logger {

   static {
      // init() runs first, so the Level constants exist before the configuration step and before
      // any instance can be used.
      Log4jLevel.init();
      // An exception here, for example from reading the descriptor's files, surfaces as
      // ExceptionInInitializerError, and every later use of the class fails with
      // NoClassDefFoundError.
      configureLogger(new Log4jMBean("logger.Log4jMBean", "platform.logger.Log4jMBean").getProperties());
   }

   private org.apache.log4j.Logger logger;

   public Log4jLogger(){
      logger = org.apache.log4j.Logger.getRootLogger();
   }

   public Log4jLogger(String category){
      super(category);
      logger = org.apache.log4j.Logger.getLogger(category);
   }

   /**
    * Applies properties in log4j's own format (log4j.rootLogger, log4j.appender.*, ...) through
    * PropertyConfigurator, on top of the running configuration.
    */
   public static void configureLogger(Properties properties){
      PropertyConfigurator.configure(properties);
   }

   public void debug(String text){
      logger.debug(text);
   }

   public void debug(String text, Throwable e){
      logger.debug(text, e);
   }

   public void debug(Object o){
      logger.debug(o);
   }

   public void debug(Object o, Throwable e){
      logger.debug(o, e);
   }

   public void info(Object object){
      logger.info(object);
   }

   public void info(Object object, Throwable throwable){
      logger.info(object, throwable);
   }

   public void info(String text){
      logger.info(text);
   }

   public void info(String text, Throwable throwable){
      logger.info(text, throwable);
   }

   public void warn(Object object){
      logger.warn(object);
   }

   public void warn(Object object, Throwable throwable){
      logger.warn(object, throwable);
   }

   public void warn(String text){
      logger.warn(text);
   }

   public void warn(String text, Throwable throwable){
      logger.warn(text, throwable);
   }

   public void error(Object object){
      logger.error(object);
   }

   public void error(Object object, Throwable throwable){
      logger.error(object, throwable);
   }

   public void error(String text){
      logger.error(text);
   }

   public void error(String text, Throwable throwable){
      logger.error(text, throwable);
   }

   public void fatal(Object object){
      logger.fatal(object);
   }

   public void fatal(Object object, Throwable throwable){
      logger.fatal(object, throwable);
   }

   public void fatal(String text){
      logger.fatal(text);
   }

   public void fatal(String text, Throwable throwable){
      logger.fatal(text, throwable);
   }

   public void trace(Object object){
      logger.trace(object);
   }

   public void trace(Object object, Throwable throwable){
      logger.trace(object, throwable);
   }

   public void trace(String text){
      logger.trace(text);
   }

   public void trace(String text, Throwable throwable){
      logger.trace(text, throwable);
   }

   public boolean isTraceEnabled(){
      return logger.isTraceEnabled();
   }

   public boolean isDebugEnabled(){
      return logger.isDebugEnabled();
   }

   public boolean isInfoEnabled(){
      return logger.isInfoEnabled();
   }

   public boolean isEnableForLevel(Level level){
      // isEnabledFor checks the repository threshold and this logger's effective level. A Level
      // that Log4jLevel did not make throws ClassCastException.
      return logger.isEnabledFor(((Log4jLevel) level).getLog4jLevel());
   }

   public Level getLogLevel(){
      // getEffectiveLevel walks up to the nearest ancestor that has a level, so a logger with no
      // level of its own reports the inherited one.
      return Log4jLevel.fromLog4jLevel(logger.getEffectiveLevel());
   }

   public void setLogLevel(Level level){
      // Sets the level on this log4j logger object only. Child loggers without their own level
      // follow it, and a later configuration that names this logger overrides it.
      logger.setLevel(((Log4jLevel) level).getLog4jLevel());
   }
}
