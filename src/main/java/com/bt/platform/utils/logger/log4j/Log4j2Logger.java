/*
 * Adapts the platform Logger API to Log4j2 by holding one Log4j2 logger and forwarding every
 * message call to it unchanged. Loading the class first fills the shared Level constants through
 * Log4j2Level. The level methods then convert between platform Level objects and Log4j2 levels
 * through that same class, so they accept only Level objects it created.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.logger.Level;
import com.bt.platform.utils.logger.Logger;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationBuilder;

/**
 * The default logger: each category is a Log4j2 logger of the same name, and the no-arg instance
 * is the root logger.
 */
public class Log4j2Logger extends Logger {

   static {
      // Runs before any instance exists, so the Level constants are set by the time a caller
      // passes one to isEnableForLevel or setLogLevel.
      Log4j2Level.init();
   }

   private org.apache.logging.log4j.Logger logger;

   public Log4j2Logger(){
      logger = LogManager.getRootLogger();
   }

   public Log4j2Logger(String category){
      super(category);
      logger = LogManager.getLogger(category);
   }

   /**
    * Replaces the running Log4j2 configuration with one built from properties in Log4j2's
    * properties format (appender.*, logger.*, rootLogger.*).
    */
   public static void configureLogger(Properties properties){
      // The builder gets NULL_SOURCE because the properties come from memory, not from a file.
      // reconfigure swaps out the whole active configuration, so earlier appenders and per-logger
      // levels that the properties do not define are lost.
      Configurator.reconfigure(new PropertiesConfigurationBuilder()
            .setConfigurationSource(ConfigurationSource.NULL_SOURCE)
            .setRootProperties(properties).build());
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
      // The cast needs a Log4j2Level. A Level made by another backend throws ClassCastException.
      return logger.isEnabled(((Log4j2Level) level).getLog4jLevel());
   }

   public Level getLogLevel(){
      // Log4j2 reports the level in effect for this logger, taken from its logger configuration,
      // and fromLog4jLevel maps it back to a platform Level.
      return Log4j2Level.fromLog4jLevel(logger.getLevel());
   }

   public void setLogLevel(Level level){
      // The level is stored in the active configuration under this logger's name. A later
      // configureLogger call replaces that configuration and discards the change.
      Configurator.setLevel(logger.getName(), ((Log4j2Level) level).getLog4jLevel());
   }
}
