/*
 * Log4j 1 layout that emits only the rendered message text and leaves throwables for the appender
 * to print.
 */
package com.bt.platform.utils.logger.log4j;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class SimpleLayout extends Layout {
   public SimpleLayout() {
   }

   public String format(LoggingEvent event) {
      return event.getRenderedMessage();
   }

   public boolean ignoresThrowable() {
      return true;
   }
   
   public void activateOptions() {
   }
}
