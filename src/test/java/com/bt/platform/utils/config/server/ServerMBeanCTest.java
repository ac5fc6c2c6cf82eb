/*
 * Checks that ServerMBeanC loads naming, listen and RMI settings from the configuration named by
 * its constructor argument. It also checks that each getter falls back to a fixed default when the
 * named configuration does not exist, that JNDI environment tables are built for foreign contexts,
 * and that the JNDI settings are logged with the credential masked. Every expected value in the
 * first and third tests comes from the config.ServerMBeanCTest settings.
 */
package com.bt.platform.utils.config.server;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.Test;

public class ServerMBeanCTest {

   private final ServerMBeanC server = new ServerMBeanC("config.ServerMBeanCTest");

   @Test
   public void readsSettingsFromItsFile() {
      assertEquals("rmi://localhost:1099", server.getNamingProviderUrl());
      assertEquals("admin", server.getNamingSecurityPrincipal());
      assertEquals(8001, server.getListenPort());
      assertEquals(2, server.getRMIMaxRetries());
      assertTrue(server.isUseJMXServiceUrl());
      assertEquals("rmi://node1:1099", server.getRMIServerUrl("node1"));
      assertEquals("rmi://localhost:1099", server.getServerListenUrl());
   }

   @Test
   public void gettersFallBackToDefaultsWhenKeysAreAbsent() {
      // A name that resolves to nothing leaves every key absent, so each getter returns its own
      // fallback: empty text for the factory and listen URL, null where no default exists, and
      // fixed numbers for ports, retries and delay.
      ServerMBeanC empty = new ServerMBeanC("config.NoSuchServerMBean");
      assertEquals("", empty.getNamingInitialCtxFactory());
      assertEquals("", empty.getServerListenUrl());
      assertNull(empty.getAppServerName());
      assertEquals("localhost", empty.getListenHost());
      assertEquals(-1, empty.getListenPort());
      assertEquals(1099, empty.getRMIListenPort());
      assertEquals(2000, empty.getRMIRetryDelay());
      assertEquals(7001, empty.getJMXServiceUrlPort());
      assertEquals("t3", empty.getJMXServiceUrlProtocol());
      assertFalse(empty.isUseJMXServiceUrl());
      assertNull(empty.getForeignContextConfigs());
   }

   @Test
   public void foreignContextsNeedFactoryAndUrlAndCachingForTheMap() {
      // Only contexts that have both a factory and a URL and are marked for caching go into the
      // map, which here leaves the complete and bare contexts.
      Map<String, Hashtable> all = server.getForeignContextConfigs();
      assertEquals(2, all.size());
      Hashtable complete = all.get("complete");
      assertEquals("F1", complete.get("java.naming.factory.initial"));
      assertEquals("t3://a:7001", complete.get("java.naming.provider.url"));
      assertEquals("u", complete.get("java.naming.security.principal"));
      assertEquals("p", complete.get("java.naming.security.credentials"));
      assertEquals(2, all.get("bare").size());

      // A context not marked for caching can still be built on demand by name, while one that
      // lacks a required setting yields null.
      assertEquals("t3://c:7001", server.getForeignContextConfig("uncached").get("java.naming.provider.url"));
      assertNull(server.getForeignContextConfig("incomplete"));
   }

   @Test
   public void printPropertiesLogsJndiSettingsWithMaskedCredential() {
      StringWriter out = new StringWriter();
      // The cast to the Log4j2 core Logger is what allows an appender to be attached, so it holds
      // only while Log4j2 core is the backend.
      Logger log = (Logger) LogManager.getLogger(ServerMBeanC.class.getName());
      WriterAppender appender = WriterAppender.newBuilder().setName("capture").setTarget(out)
            .setLayout(PatternLayout.newBuilder().withPattern("%m%n").build()).build();
      appender.start();
      Level level = log.getLevel();
      log.addAppender(appender);
      log.setLevel(Level.INFO);
      try {
         server.printProperties();
      } finally {
         log.removeAppender(appender);
         log.setLevel(level);
      }
      String text = out.toString();
      assertTrue(text, text.contains("Provider URL: rmi://localhost:1099"));
      assertTrue(text, text.contains("SecurityPrincipal: admin"));
      assertTrue(text, text.contains("SecurityCredential: ****"));
      assertFalse(text, text.contains("secret"));
   }
}
