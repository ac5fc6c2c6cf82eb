/*
 * Checks MBeanManager against the MBean server it connects to. Dotted names such as "app.channels"
 * load a descriptor from the class path, register it under an ObjectName built from the name, and
 * make it reachable both as an object and as server attributes. Attribute writes made through the
 * server reach the descriptor and its listeners. store writes the values to a file under
 * install.root. When no server is reachable, a descriptor still serves its file without being
 * registered. The tests share MBeanManager's static registrations and the server.
 */
package com.bt.platform.utils.config;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MBeanManagerTest {

   /**
    * Standard MBean interface: its getter and setter make Counter expose one attribute, named
    * Value.
    */
   public interface CounterMBean {
      int getValue();
      void setValue(int value);
   }

   public static class Counter implements CounterMBean {
      private int value;
      /**
       * The no-argument constructor serves the plain registration, and the int constructor serves
       * the seeded one.
       */
      public Counter() {}
      public Counter(int value) { this.value = value; }
      public int getValue() { return value; }
      public void setValue(int value) { this.value = value; }
   }

   /**
    * "app.channels" becomes domain com.bt.platform.app with name=channels: the part before the
    * last dot extends the default domain, and the last part becomes the name key.
    */
   private static final String CHANNELS = "com.bt.platform.app:type=DynamicProperty,name=channels";
   private static final String LOADER = "com.bt.platform:type=MBeanClassLoader,name=DefaultMBeanClassLoader";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Connection to the same server MBeanManager registers on, used to check registrations
    * directly.
    */
   private final MBeanServerConnection server = MBeanServerConnectionFactory.getMBeanServerConnection();

   @Test
   public void channelsArePublishedOnTheMBeanServer() throws Exception {
      DynamicPropertyDescriptorMBean channels = MBeanManager.getMBean("app.channels");
      ObjectName name = channels.getName();
      assertEquals(new ObjectName(CHANNELS), name);
      assertTrue(server.isRegistered(name));
      assertTrue(server.isRegistered(new ObjectName(LOADER)));
      // A second getMBean for the same name returns the same instance.
      assertSame(channels, MBeanManager.getMBean("app.channels"));
      // Attributes read through the server come back as strings such as "3", while the typed
      // getProperty overloads parse them.
      assertEquals("3", MBeanManager.getAttribute(name, "channel.count"));
      assertEquals("3", channels.getPropertyValue("channel.count"));
      assertTrue(channels.getPropertyNames().containsAll(Arrays.asList("channel.count", "channel.enabled", "channel.rate")));
      assertEquals(3, channels.getProperty("channel.count", 0));
      assertTrue(channels.getProperty("channel.enabled", false));
      assertEquals(2.5, channels.getProperty("channel.rate", 0d), 0);
      assertEquals(2.5f, channels.getProperty("channel.rate", 0f), 0);
      // An absent key returns the supplied default, 7.
      assertEquals(7, channels.getProperty("channel.none", 7));
   }

   @Test
   public void serverEditsComeBackToDescriptorAndListener() throws Exception {
      DynamicPropertyDescriptorMBean channels = MBeanManager.getMBean("app.channels");
      LinkedBlockingQueue<PropertyChangeEvent> events = new LinkedBlockingQueue<PropertyChangeEvent>();
      // The listener only queues events; the poll below waits up to ten seconds, so delivery may
      // happen on another thread.
      channels.addPropertyChangeListener(events::add);
      MBeanManager.setAttribute(channels.getName(), "channel.name", "beta");
      assertEquals("beta", MBeanManager.getAttribute(channels.getName(), "channel.name"));
      PropertyChangeEvent event = events.poll(10, TimeUnit.SECONDS);
      assertEquals("channel.name", event.getPropertyName());
      // The old value, alpha, is the one loaded from the classpath file before this test's write.
      assertEquals("alpha", event.getOldValue());
      assertEquals("beta", event.getNewValue());
      assertEquals("beta", channels.getPropertyValue("channel.name"));
      MBeanAttributeInfo[] infos = MBeanManager.getAttributes(channels.getName());
      // The server lists one attribute per property, and channel.count, the alphabetically lowest
      // name, is expected first.
      assertEquals(channels.getPropertyNames().size(), infos.length);
      assertEquals("channel.count", infos[0].getName());
   }

   @Test
   public void queriesListPlatformBeans() throws Exception {
      MBeanManager.getMBean("app.channels");
      // The query without arguments covers the platform's domains, including the class loader
      // bean. A domain argument narrows the result to that exact domain, which excludes the loader
      // in com.bt.platform.
      Set<ObjectName> all = MBeanManager.queryMBeans();
      assertTrue(all.contains(new ObjectName(CHANNELS)));
      assertTrue(all.contains(new ObjectName(LOADER)));
      Set<ObjectName> app = MBeanManager.queryMBeans("com.bt.platform.app");
      assertTrue(app.contains(new ObjectName(CHANNELS)));
      assertFalse(app.contains(new ObjectName(LOADER)));
   }

   @Test
   public void registerMBeanVariants() throws Exception {
      // The explicit domain test.domain plus "reg.one" gives domain test.domain.reg with name=one.
      MBeanManager.registerMBean("test.domain", "reg.one");
      assertEquals(new ObjectName("test.domain.reg:type=DynamicProperty,name=one"), MBeanManager.getMBean("reg.one").getName());
      MBeanManager.registerMBean("reg.two");
      assertTrue(server.isRegistered(new ObjectName("com.bt.platform.reg:type=DynamicProperty,name=two")));
      DynamicPropertyDescriptorMBean three = new DynamicPropertyDescriptorMBean("reg.three");
      // Registering a ready-made descriptor makes getMBean return that very instance.
      MBeanManager.registerMBean(three);
      assertSame(three, MBeanManager.getMBean("reg.three"));

      // Registers a Counter by class name under type=Counter in the default domain. With no
      // constructor arguments, Value starts at 0.
      MBeanManager.registerMBean(Counter.class.getName(), "Counter", "plain");
      assertEquals(0, MBeanManager.getAttribute(new ObjectName("com.bt.platform:type=Counter,name=plain"), "Value"));
      ObjectName seeded = new ObjectName("com.bt.platform:type=Counter,name=seeded");
      // Constructor arguments pair with signature type names, here the primitive "int", to select
      // Counter(int).
      MBeanManager.registerMBean(Counter.class.getName(), "Counter", "seeded", new Object[] {5}, new String[] {"int"});
      assertEquals(5, MBeanManager.getAttribute(seeded, "Value"));
      MBeanManager.setAttribute(seeded, "Value", 8);
      assertEquals(8, MBeanManager.getAttribute(seeded, "Value"));
      // A standard MBean takes its attribute name from its getter, so getValue gives Value.
      assertEquals("Value", MBeanManager.getAttributes(seeded)[0].getName());
   }

   @Test
   public void storeWritesUnderInstallRootAndRefusesUnknownNames() throws Exception {
      DynamicPropertyDescriptorMBean channels = MBeanManager.getMBean("app.channels");
      File root = tmp.getRoot();
      new File(root, "app").mkdir();
      // install.root is set only around store and cleared in finally, so that other tests never
      // see it.
      System.setProperty("install.root", root.getPath());
      try {
         MBeanManager.store(channels.getName());
      } finally {
         System.clearProperty("install.root");
      }
      Properties stored = new Properties();
      // The file path follows the descriptor name: app.channels is written to
      // app/channels.properties under the root, whose app folder the test creates beforehand.
      try (FileInputStream in = new FileInputStream(new File(root, "app/channels.properties"))) {
         stored.load(in);
      }
      assertEquals(channels.getProperties(), stored);
      try {
         // store refuses a name with no descriptor registered under it.
         MBeanManager.store(new ObjectName("com.bt.platform:type=DynamicProperty,name=unknown"));
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }

   @Test
   public void withoutServerTheDescriptorServesItsFileUnregistered() throws Exception {
      File config = new File(tmp.getRoot(), "config");
      config.mkdir();
      // This override file under install.root points config.jmx.service.url.path at a local RMI
      // address on port 1, so connecting to the MBean server is expected to fail.
      try (FileWriter w = new FileWriter(new File(config, "ServerMBean.properties"))) {
         w.write("config.jmx.service.url.path=/jndi/rmi://localhost:1/jmxrmi\n");
      }
      // Builds a URLClassLoader over the test class path whose parent is the platform loader.
      // MBeanManager and its static state therefore load afresh, apart from the copy the other
      // tests use.
      String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
      URL[] urls = new URL[path.length];
      for (int i = 0; i < path.length; i++) {
         urls[i] = new File(path[i]).toURI().toURL();
      }
      Thread thread = Thread.currentThread();
      ClassLoader context = thread.getContextClassLoader();
      System.setProperty("install.root", tmp.getRoot().getPath());
      try (URLClassLoader isolated = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
         // The context loader is switched so that lookups which use it, like the property
         // descriptor's resource loading, go through the isolated loader.
         thread.setContextClassLoader(isolated);
         Class<?> manager = isolated.loadClass(MBeanManager.class.getName());
         // Calls go through reflection because the isolated classes differ from those this test
         // was compiled against.
         Object channels = manager.getMethod("getMBean", String.class).invoke(null, "app.channels");
         Class<?> type = channels.getClass();
         assertEquals("3", type.getMethod("getPropertyValue", String.class).invoke(channels, "channel.count"));
         // A null ObjectName shows the descriptor was never registered, yet its values still
         // loaded.
         assertNull(type.getMethod("getName").invoke(channels));
      } finally {
         // Restores the context loader and clears install.root even when an assertion fails.
         thread.setContextClassLoader(context);
         System.clearProperty("install.root");
      }
   }
}
