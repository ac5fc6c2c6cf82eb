/*
 * Log4j 2 appender plugin that writes each event's CustomLogMessage to its own file under a
 * time-based directory tree. The factory builds it from configuration attributes. append derives
 * the directory and a unique file name from the event time, channel and message id, creates
 * missing directories when needed, and reports the written path through the facade Logger. Errors
 * go to the internal LogLog of Log4j 1 instead of being thrown.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.logger.CustomLogMessage;
import com.bt.platform.utils.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.helpers.LogLog;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name="MessageAppender",category="Core", elementType="appender", printObject=true)
public final class MessageAppender extends AbstractAppender {

   /**
    * The slash makes the pattern produce nested folders, a day folder with an hour subfolder
    * beneath it.
    */
   private static final String DEFAULT_DATE_FORMAT = "dd_MM_yyyy/HH";
   private static final String DEFAULT_TIME_FORMAT = "HHmmss_SSS";

   private static Logger logger;
   private String directoryName;
   private String dirTimeFormat = DEFAULT_DATE_FORMAT;
   private FastDateFormat dateFormatter;
   private static FastDateFormat timeFormatter = FastDateFormat.getInstance(DEFAULT_TIME_FORMAT);

   /**
    * Per-appender counter added to every file name, so two messages with the same id in the same
    * millisecond still get distinct files.
    */
   private AtomicLong sequenceNo = new AtomicLong();

   protected MessageAppender(String name, Filter filter, Layout<? extends Serializable> layout, String directoryName, String subDirectoryDateFormat){
      super(name, filter, layout);
      this.directoryName = directoryName;
      if(subDirectoryDateFormat != null){
         dirTimeFormat = subDirectoryDateFormat;
      }
      dateFormatter = FastDateFormat.getInstance(dirTimeFormat);
   }

   public void append(LogEvent event) {
      Writer writer = null;
      try {
         // The event's first message parameter must be a CustomLogMessage; any other shape throws
         // and lands in the catch below.
         CustomLogMessage logMessage = (CustomLogMessage)event.getMessage().getParameters()[0];

         StringBuilder sb = new StringBuilder();
         if(directoryName != null){
            sb.append(directoryName).append("/");
         }
         Date d = new Date(event.getTimeMillis());
         sb.append(dateFormatter.format(d)).append("/").append(logMessage.getChannel());

         String dir = sb.toString();
         // For channel orders, message id 42, an event at 14:05:09.123 and sequence 7, the path
         // ends in orders/Msg_42_140509_123_7.log.
         sb.append("/Msg_").append(logMessage.getMessageId()).append("_").append(timeFormatter.format(d)).append("_").append(sequenceNo.getAndIncrement()).append(".log");

         String absFile = sb.toString();

         try {
            // FileWriter throws FileNotFoundException when the parent directories are absent; they
            // are then created and the open is retried once, and a second failure goes to the
            // outer catch.
            writer = new BufferedWriter(new FileWriter(absFile));
         } catch (FileNotFoundException fne) {
            // create directory
            File f = new File(dir);
            f.mkdirs();
            writer = new BufferedWriter(new FileWriter(absFile));
         }
         logMessage.write(writer);
         writer.flush();
         // Looked up on the first append that reaches this point, then kept in the static field
         // shared by all appender instances.
         if(logger == null){
            logger = Logger.getLogger(MessageAppender.class);
         }
         logger.info("CustomFileAppender message logged:" + absFile);
      } catch (Exception e) {
         LogLog.error("Exception in writing to file",e);
      } finally {
         // Closing runs even after a failed write; errors from close are ignored.
         if (writer != null) {
            try {
               writer.close();
            } catch (Exception e1) {
            }
         }
      }

   }

   @PluginFactory
   public static MessageAppender createAppender(@PluginAttribute("name") String name, @PluginElement("Filter") Filter filter, @PluginElement("Layout") Layout<? extends Serializable> layout, @PluginAttribute("directory") String directoryName, @PluginAttribute("subDirectoryDateFormat") String subDirectoryDateFormat, @PluginConfiguration Configuration config){
      if( layout == null){
         // When no layout is configured, the default PatternLayout of Log4j 2 is given to the base
         // class.
         layout = PatternLayout.createDefaultLayout();
      }
      return new MessageAppender(name, filter, layout, directoryName, subDirectoryDateFormat);
   }

}
