/*
 * Runs the facade checks against the log4j 1.x backend, where the behaviour differs in places.
 * Console output, level inheritance from the root, and a LoggerContext whose values read back as
 * one joined text are all checked. The last test checks that LoggerMBean copies only some of its
 * settings into system properties.
 */
package com.bt.platform.utils.logger.log4j;

import static org.junit.Assert.*;

import com.bt.platform.utils.logger.Level;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.logger.LoggerContext;
import com.bt.platform.utils.logger.LoggerMBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * L2, L3 and L5 on the log4j 1.x backend. Runs in the surefire execution log4j1-test, whose
 * install.root (src/test/log4j1) holds the logger settings that select Log4jLogger and configure
 * log4j: INFO to the console through SimpleLayout.
 */
public class Log4jLoggerTest {

   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   @Test
   public void messagesReachTheConsoleAsBareText(){
      Logger logger = Logger.getLogger("l2");
      PrintStream out = System.out;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The console appender writes to System.out, so System.out is swapped for a buffer and
      // restored in finally, even if logging throws.
      System.setOut(new PrintStream(bytes, true));
      try{
         logger.trace("t");
         logger.debug("d");
         logger.info("i");
         logger.warn("w");
         logger.error("e");
         logger.fatal("f");
      }finally{
         System.setOut(out);
      }
      // Only INFO and above pass the root level, and the messages come out as bare text with
      // nothing between them.
      assertEquals("iwef", bytes.toString());
   }

   @Test
   public void enabledChecksFollowSetLogLevel(){
      Logger logger = Logger.getLogger(Log4jLoggerTest.class);
      // With no level of its own, the category reports the root's INFO.
      assertSame(Level.INFO, logger.getLogLevel());   // from the root
      assertFalse(logger.isDebugEnabled());
      logger.setLogLevel(Level.TRACE);
      assertTrue(logger.isTraceEnabled());
      logger.setLogLevel(Level.ERROR);
      assertSame(Level.ERROR, logger.getLogLevel());
      assertFalse(logger.isInfoEnabled());
      assertFalse(logger.isEnableForLevel(Level.WARN));
      assertTrue(logger.isEnableForLevel(Level.FATAL));
      // Setting a level on this category leaves the root at INFO.
      assertSame(Level.INFO, Logger.getLogger().getLogLevel());
   }

   @Test
   public void updatedConfigurationMovesOutput() throws Exception {
      File file = new File(dir.getRoot(), "l2.log");
      Properties p = new Properties();
      p.setProperty("log4j.rootLogger", "INFO, f");
      p.setProperty("log4j.appender.f", "org.apache.log4j.FileAppender");
      p.setProperty("log4j.appender.f.File", file.getPath());
      p.setProperty("log4j.appender.f.layout", "org.apache.log4j.PatternLayout");
      p.setProperty("log4j.appender.f.layout.ConversionPattern", "%p %c %m%n");
      Logger.updateLogConfiguration(p);
      try{
         Logger.getCustomLogger(Log4jLoggerTest.class, "audit").warn("moved");
      }finally{
         // Restores the Log4jMBean settings in finally so that later tests log to the console
         // again instead of to this test's file.
         Logger.updateLogConfiguration(new Log4jMBean("logger.Log4jMBean", "platform.logger.Log4jMBean").getProperties());
      }
      assertEquals(Arrays.asList("WARN CustomLogger." + Log4jLoggerTest.class.getName() + ".audit moved"), Files.readAllLines(file.toPath()));
   }

   @Test
   public void contextIsOneTextStackPerThread(){
      LoggerContext.put("user", "anna");
      LoggerContext.put(Integer.valueOf(7));
      // The key is ignored on read: the values come back as one space-joined text, in the order
      // they were put.
      assertEquals("anna 7", LoggerContext.get("any key"));
      LoggerContext.remove("user");
      // Removing one entry empties the whole context here, unlike on the Log4j2 backend, where the
      // keyless value stays.
      assertNull(LoggerContext.get());

      LoggerContext.setCurrentLevel(Level.DEBUG);
      assertSame(Level.DEBUG, LoggerContext.getCurrentLevel());
      LoggerContext.clear();
      // clear also drops the current level, not just the values.
      assertNull(LoggerContext.getCurrentLevel());
   }

   @Test
   public void onlySystemPropertyKeysBecomeSystemProperties(){
      // setSystemProperties copies only a subset of the LoggerMBean settings; the checks below
      // show one key copied and two left out.
      new LoggerMBean("logger.LoggerMBean", "platform.logger.LoggerMBean").setSystemProperties();
      assertEquals("test", System.getProperty("app.mode"));
      assertNull(System.getProperty("app.name"));
      assertNull(System.getProperty("loggerClassName"));
   }
}
