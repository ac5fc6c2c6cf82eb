/*
 * Static facade over context storage that depends on the logging implementation: every call
 * delegates to a single instance whose class name is the configured logger class name plus
 * Context. Calls without a key use a default key, and the current log level is kept under its own
 * reserved key.
 */
package com.bt.platform.utils.logger;

/**
 * LoggerContext can be used to push/get/clear data to make it available to the logger
 *
 */
public abstract class LoggerContext {

   /**
    * Reading Logger.mbean in getInstance triggers Logger's class initialization, including
    * creation of its default logger, before the context exists.
    */
   private static LoggerContext instance = getInstance();
   private static final String DEFAULT_CONTEXT_KEY = "_defCtx";

   private static final String LOG_LEVEL_KEY = "_level";

   public static void put(String key, Object message){
      instance.putMessage(key, message);
   }

   public static void put(Object message){
      put(DEFAULT_CONTEXT_KEY, message);
   }

   public static Object get(String key){
      return instance.getMessage(key);
   }

   public static Object get(){
      return get(DEFAULT_CONTEXT_KEY);
   }

   public static void clear(){
      instance.clearMessages();
   }

   public static void remove(String key){
      instance.removeMessage(key);
   }

   public static void remove(){
      remove(DEFAULT_CONTEXT_KEY);
   }

   public static void setCurrentLevel(Level level){
      put(LOG_LEVEL_KEY, level);
   }

   /**
    * Both contexts store the level as text, so it is matched back to the constant with the same
    * text. Any other text, or none, gives null.
    */
   public static Level getCurrentLevel(){
      Object text = get(LOG_LEVEL_KEY);
      // The array is built on each call, so it picks up whatever Level constants are assigned at
      // that moment.
      Level[] levels = {Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL, Level.OFF, Level.ALL};
      for(int i = 0; i < levels.length; i++){
         if(levels[i].toString().equals(text)){
            return levels[i];
         }
      }
      return null;
   }

   public static void clearCurrentLevel(){
      remove(LOG_LEVEL_KEY);
   }


   protected abstract void putMessage(String context, Object message);

   protected abstract Object getMessage(String context);

   protected abstract void clearMessages();

   protected abstract void removeMessage(String context);

   protected static LoggerContext getInstance(){
      LoggerMBean mbean = Logger.mbean;
      // With the default setting this turns com.bt.platform.utils.logger.log4j.Log4j2Logger into
      // com.bt.platform.utils.logger.log4j.Log4j2LoggerContext; a failure to load or instantiate
      // it aborts LoggerContext's class initialization.
      String loggerContextClassName = mbean.getLoggerClass() + "Context";
      try{
         Class loggerContextClass = Class.forName(loggerContextClassName, true, Thread.currentThread().getContextClassLoader());
         return (LoggerContext) loggerContextClass.newInstance();
      }catch(Exception e){
         throw new RuntimeException(e);
      }
   }

}
