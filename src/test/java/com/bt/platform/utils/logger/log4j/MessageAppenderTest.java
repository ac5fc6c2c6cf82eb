/*
 * Checks that the MessageAppender plugin writes each CustomLogMessage to its own file under the
 * configured directory, in folders by day, hour and channel, and writes no file for other
 * messages. The appender is configured through Logger.updateLogConfiguration, messages go through
 * a custom logger, and the directory is then walked for the files written.
 */
package com.bt.platform.utils.logger.log4j;

import static org.junit.Assert.*;

import com.bt.platform.utils.logger.CustomLogMessage;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.core.config.Configurator;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** L4: CustomLogMessages routed to the MessageAppender plugin on the default Log4j2 backend. */
public class MessageAppenderTest {

   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   @AfterClass
   public static void restore(){
      // Returns Log4j2 to its default configuration, so the appender does not stay attached for
      // later test classes.
      Configurator.reconfigure();
   }

   @Test
   public void customMessagesLandInTheirChannelFolder() throws Exception {
      Properties p = new Properties();
      p.setProperty("appender.m.type", "MessageAppender");
      p.setProperty("appender.m.name", "m");
      p.setProperty("appender.m.directory", dir.getRoot().getPath());
      p.setProperty("logger.m.name", "CustomLogger.messages");
      p.setProperty("logger.m.level", "INFO");
      // With additivity off, these messages do not also go to the root appenders.
      p.setProperty("logger.m.additivity", "false");
      p.setProperty("logger.m.appenderRef.m.ref", "m");
      Logger.updateLogConfiguration(p);

      // The custom logger "messages" logs to the category CustomLogger.messages, which is the one
      // the appender is bound to.
      Logger logger = Logger.getCustomLogger("messages");
      logger.info("not a CustomLogMessage");   // reported by the appender, no file, nothing thrown
      CustomLogMessage message = new CustomLogMessage(){
         public String getChannel(){
            return "orders";
         }
         public String getMessageId(){
            return "42";
         }
         public void write(Writer writer) throws IOException{
            writer.write("order 42 shipped");
         }
      };
      // Logging the same message twice gives two files. The last number in each name is a
      // sequence, 0 then 1, that tells them apart.
      logger.info(message);
      logger.info(message);

      Path root = dir.getRoot().toPath();
      List<Path> files;
      try(Stream<Path> walk = Files.walk(root)){
         // Sorting makes the file order match the sequence numbers checked below.
         files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
      }
      assertEquals(2, files.size());
      for(int i = 0; i < 2; i++){
         String name = root.relativize(files.get(i)).toString();
         // day folder, hour folder, channel, then Msg_<id>_<time>_<sequence>.log
         assertTrue(name, name.matches("\\d\\d_\\d\\d_\\d{4}/\\d\\d/orders/Msg_42_\\d{6}_\\d{3}_" + i + "\\.log"));
         assertEquals("order 42 shipped", new String(Files.readAllBytes(files.get(i))));
      }
   }
}
