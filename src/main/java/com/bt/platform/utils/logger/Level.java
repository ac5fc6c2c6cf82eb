/*
 * The Level fields stay null until some init() assigns them. The protected constructor lets only
 * subclasses create instances.
 */
package com.bt.platform.utils.logger;

/**
 * A logging level. The constants are assigned by the init() of the configured backend's subclass.
 */
public abstract class Level {

   public static Level TRACE;
   public static Level DEBUG;
   public static Level INFO;
   public static Level WARN;
   public static Level ERROR;
   public static Level FATAL;
   public static Level OFF;
   public static Level ALL;

   protected Level(){
   }
}
