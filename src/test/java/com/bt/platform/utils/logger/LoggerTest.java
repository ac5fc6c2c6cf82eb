/*
 * Drives the platform Logger facade on the Log4j2 backend. Each test passes a Log4j2 properties
 * configuration to Logger.updateLogConfiguration that sends every category to its own temporary
 * file, logs, then reads that file back line by line. The tests also cover level changes made
 * through the facade, the naming of custom loggers, the move of output when the configuration is
 * replaced, and the values kept by LoggerContext.
 */
package com.bt.platform.utils.logger;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.core.config.Configurator;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** L1 and L3 on the default Log4j2 backend. */
public class LoggerTest {

   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   @AfterClass
   public static void restore(){
      // Returns Log4j2 to its default configuration and empties LoggerContext, so later test
      // classes inherit neither the file appenders nor the context values set here.
      Configurator.reconfigure();
      LoggerContext.clear();
   }

   /** Log4j2 properties: every category at TRACE to the file, as "LEVEL category message". */
   private File configure(String name){
      File file = new File(dir.getRoot(), name);
      Properties p = new Properties();
      p.setProperty("appender.f.type", "File");
      p.setProperty("appender.f.name", "f");
      p.setProperty("appender.f.fileName", file.getPath());
      p.setProperty("appender.f.layout.type", "PatternLayout");
      p.setProperty("appender.f.layout.pattern", "%p %c %m%n");
      p.setProperty("rootLogger.level", "TRACE");
      p.setProperty("rootLogger.appenderRef.f.ref", "f");
      Logger.updateLogConfiguration(p);
      return file;
   }

   private static List<String> lines(File file) throws Exception {
      return Files.readAllLines(file.toPath());
   }

   @Test
   public void messagesAtEachLevelReachTheConfiguredFile() throws Exception {
      File file = configure("l1.log");
      Logger logger = Logger.getLogger("l1");
      logger.trace("t");
      logger.debug("d");
      logger.info("i");
      logger.warn("w");
      logger.error("e");
      logger.fatal("f");
      // The root level of TRACE lets all six levels through, one line each in call order.
      assertEquals(Arrays.asList("TRACE l1 t", "DEBUG l1 d", "INFO l1 i", "WARN l1 w", "ERROR l1 e", "FATAL l1 f"), lines(file));
      // Loggers are cached by name, so asking for the same name again returns the same instance.
      assertSame(logger, Logger.getLogger("l1"));
   }

   @Test
   public void enabledChecksFollowSetLogLevel() throws Exception {
      File file = configure("level.log");
      Logger logger = Logger.getLogger(LoggerTest.class);
      assertTrue(logger.isTraceEnabled());
      // WARN set on this category overrides the TRACE it inherits from the root, so only the warn
      // line reaches the file.
      logger.setLogLevel(Level.WARN);
      assertSame(Level.WARN, logger.getLogLevel());
      assertFalse(logger.isDebugEnabled());
      assertFalse(logger.isInfoEnabled());
      assertFalse(logger.isEnableForLevel(Level.INFO));
      assertTrue(logger.isEnableForLevel(Level.ERROR));
      logger.info("hidden");
      logger.warn("shown");
      assertEquals(Arrays.asList("WARN " + LoggerTest.class.getName() + " shown"), lines(file));

      // the no-arg logger is the root: categories without a level of their own follow it
      Logger.getLogger().setLogLevel(Level.ERROR);
      assertSame(Level.ERROR, Logger.getLogger().getLogLevel());
      assertFalse(Logger.getLogger("l1.other").isEnableForLevel(Level.WARN));
   }

   @Test
   public void updatedConfigurationMovesOutputAndCustomLoggersNameTheirCategory() throws Exception {
      File first = configure("first.log");
      Logger.getCustomLogger(LoggerTest.class, "audit").info("one");
      File second = configure("second.log");
      Logger.getCustomLogger("audit").info("two");
      // A custom logger's category is CustomLogger, then the class name when one is given, then
      // the custom name. Only the message logged before the second configure reached the first
      // file.
      assertEquals(Arrays.asList("INFO CustomLogger." + LoggerTest.class.getName() + ".audit one"), lines(first));
      assertEquals(Arrays.asList("INFO CustomLogger.audit two"), lines(second));
   }

   @Test
   public void contextValuesArePutReadRemovedAndCleared(){
      LoggerContext.put("user", "anna");
      LoggerContext.put(Integer.valueOf(7));
      LoggerContext.put("user", null);   // a null value keeps the earlier one
      assertEquals("anna", LoggerContext.get("user"));
      // A value put without a key reads back as text through the keyless get, so the Integer 7
      // becomes "7".
      assertEquals("7", LoggerContext.get());
      LoggerContext.remove("user");
      assertNull(LoggerContext.get("user"));
      // Removing one key leaves the keyless value in place.
      assertEquals("7", LoggerContext.get());

      LoggerContext.setCurrentLevel(Level.WARN);
      assertSame(Level.WARN, LoggerContext.getCurrentLevel());
      LoggerContext.clearCurrentLevel();
      assertNull(LoggerContext.getCurrentLevel());

      LoggerContext.clear();
      assertNull(LoggerContext.get());
   }
}
