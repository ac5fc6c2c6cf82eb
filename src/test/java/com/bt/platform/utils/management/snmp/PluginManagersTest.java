/*
 * Checks that DiscoveryManager and CollectionManager compile Java sources found under their
 * plug-in roots, load the classes, run them, and pick up changes when a file, a folder or
 * everything is reloaded. The sources are written fresh before any test runs. Each plug-in reports
 * a string made of the element or type, a colon and a tag, so the collected output shows which
 * plug-ins ran and which version of each was loaded. The managers are singletons shared by all
 * tests, and edits to sources stay on disk after a test ends.
 */
package com.bt.platform.utils.management.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Discovery and collector plug-ins compiled from the roots that config/snmp/SNMPMBean.properties
 * names on the test class path.
 */
public class PluginManagersTest {

    /**
     * These paths are relative to the working directory and have to match the roots the SNMP
     * settings name, or the managers find no plug-ins.
     */
    private static final String DISCOVERY_ROOT = "target/test-plugins/discovery/";
    private static final String COLLECTOR_ROOT = "target/test-plugins/collector/";

    private static void write(String file, String source) throws IOException {
        File f = new File(file);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(source);
        w.close();
    }

    /**
     * The generated discovery accepts every element and reports one string: the element, a colon
     * and the tag. Each version of a source can therefore be told apart by its tag.
     */
    private static String discovery(String pkg, String name, String tag) {
        return "package " + pkg + ";\nimport com.bt.platform.utils.management.snmp.*;\nimport java.util.*;\n"
                + "public class " + name + " extends AbstractDiscovery {\n"
                + " protected boolean isElementValid(Element e) { return true; }\n"
                + " protected void doDiscovery(Element e, SubelementProcessor p) {\n"
                + "  List l = new ArrayList(); l.add(e + \":" + tag + "\"); p.process(l);\n }\n}\n";
    }

    /**
     * The generated collector reports, once for each subelement type it is given, that type
     * followed by a colon and the tag.
     */
    private static String collector(String name, String tag) {
        return "package coll;\nimport com.bt.platform.utils.management.snmp.*;\nimport java.util.*;\n"
                + "public class " + name + " implements Collector {\n"
                + " public void collect(SubelementType t, MetricProcessor p) {\n"
                + "  List l = new ArrayList(); l.add(t + \":" + tag + "\"); p.processMetric(l);\n }\n}\n";
    }

    @BeforeClass
    public static void writePlugins() throws IOException {
        // Sources left over from an earlier run are removed first. The walk is sorted in reverse
        // so that files are deleted before the folders that hold them.
        if (new File("target/test-plugins").exists()) {
            Files.walk(Paths.get("target/test-plugins")).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        write(DISCOVERY_ROOT + "disc/IfDiscovery.java", discovery("disc", "IfDiscovery", "v1"));
        write(DISCOVERY_ROOT + "disc/sub/SubDiscovery.java", discovery("disc.sub", "SubDiscovery", "sub"));
        write(COLLECTOR_ROOT + "coll/IfCollector.java", collector("IfCollector", "c1"));
        // This plug-in accepts only the element named agent, so it adds nothing to the router1
        // runs. For agent, it passes on real Subelements for ifDescr from the test agent's
        // ifTable.
        write(DISCOVERY_ROOT + "snmp/IfTableDiscovery.java", "package snmp;\nimport com.bt.platform.utils.management.snmp.*;\n"
                + "public class IfTableDiscovery extends AbstractDiscovery {\n"
                + " protected boolean isElementValid(Element e) { return e.getName().equals(\"agent\"); }\n"
                + " protected void doDiscovery(Element e, SubelementProcessor p) {\n"
                + "  SNMPAgentTest.IfTable table = new SNMPAgentTest.IfMib(e.getConnectionDetails()).getIfTable();\n"
                + "  new SubelementType(e, table).filter(new Column[] {SNMPAgentTest.IfTable.ifDescr}, null, null, null, p);\n }\n}\n");
    }

    private static List<Object> discover(boolean rediscover) {
        final List<Object> seen = new ArrayList<Object>();
        SubelementProcessor processor = new SubelementProcessor() {
            public void process(List subelements) {
                seen.addAll(subelements);
            }
        };
        Element element = new Element("router1", new SNMPConnectionDetails("127.0.0.1", "public", 2));
        if (rediscover) {
            DiscoveryManager.getInstance().runRediscovery(element, processor);
        } else {
            DiscoveryManager.getInstance().runDiscovery(element, processor);
        }
        Collections.sort((List) seen);
        return seen;
    }

    @Test
    public void discoveryReachesEveryPluginAndReloads() throws Exception {
        assertEquals(Arrays.asList("router1:sub", "router1:v1"), discover(false));
        assertEquals(Arrays.asList("router1:sub", "router1:v1"), discover(true));

        // a changed source of the same shape is redefined in place
        write(DISCOVERY_ROOT + "disc/IfDiscovery.java", discovery("disc", "IfDiscovery", "v2"));
        // The reload is given the path of one source file, and the next run reports v2 and no
        // longer v1.
        DiscoveryManager.getInstance().reloadDiscovery(DISCOVERY_ROOT + "disc/IfDiscovery.java");
        assertEquals(Arrays.asList("router1:sub", "router1:v2"), discover(false));

        // a folder reload picks up a new source beside the old one
        write(DISCOVERY_ROOT + "disc/sub/OtherDiscovery.java", discovery("disc.sub", "OtherDiscovery", "other"));
        DiscoveryManager.getInstance().reloadDiscovery(DISCOVERY_ROOT + "disc/sub");
        assertEquals(Arrays.asList("router1:other", "router1:sub", "router1:v2"), discover(false));

        new File(DISCOVERY_ROOT + "disc/sub/OtherDiscovery.java").delete();
        // reloadAll rescans the roots, so the plug-in whose source was deleted is gone from the
        // next run.
        DiscoveryManager.getInstance().reloadAll();
        assertEquals(Arrays.asList("router1:sub", "router1:v2"), discover(false));
    }

    @Test
    public void discoveryPluginWalksTheAgentsIfTable() throws Exception {
        final List<Subelement> found = SNMPAgentTest.list();
        DiscoveryManager.getInstance().runDiscovery(new Element("agent", SNMPAgentTest.AGENT), new SubelementProcessor() {
            public void process(List subelements) {
                // The discovery plug-ins that accept every element also report plain strings for
                // agent, so only Subelement objects are kept.
                for (Object o : subelements) {
                    if (o instanceof Subelement) {
                        found.add((Subelement) o);
                    }
                }
            }
        });
        final int interfaces = SNMPAgentTest.ifNumber();
        // Polls until every interface has been reported instead of asserting as soon as
        // runDiscovery returns.
        SNMPAgentTest.until(() -> found.size() >= interfaces);
        assertEquals(interfaces, found.size());
        assertEquals(SNMPAgentTest.IF_TABLE.getName(), found.get(0).getType().getName());
        assertEquals("1", found.get(0).getIndices());
    }

    @Test
    public void sourceThatDoesNotCompileEndsInLoaderError() throws Exception {
        // The broken source sits outside the configured roots, so only this explicit reload tries
        // to compile it.
        write("target/test-plugins/broken/bad/Broken.java", "package bad; public class Broken { int x = ; }");
        try {
            DiscoveryManager.getInstance().reloadDiscovery("target/test-plugins/broken/bad");
            fail("compiled a broken source");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to compile java file:"));
        }
    }

    private static SubelementType type(final String name) {
        // The proxy answers every Table method with the given name, so the type shows up as that
        // name in the collector's output.
        Table table = (Table) Proxy.newProxyInstance(Table.class.getClassLoader(), new Class[] {Table.class},
                (proxy, method, args) -> name);
        return new SubelementType(null, table);
    }

    @Test
    public void collectionCallsEveryCollectorOncePerType() throws Exception {
        final List<List<SubelementType>> batches = new ArrayList<List<SubelementType>>(Arrays.asList(
                Arrays.asList(type("ifTable"), type("ifXTable")), null, Arrays.asList(type("ipTable"))));
        final List<Object> seen = new ArrayList<Object>();
        MetricProcessor processor = new MetricProcessor() {
            public void processMetric(List metrics) {
                seen.addAll(metrics);
            }
        };
        SubelementTypeIterator iterator = new AbstractSubelementTypeIterator(null) {
            public Element getElement() {
                return element;
            }
            public boolean hasSubelementTypes() {
                return !batches.isEmpty();
            }
            public List<SubelementType> nextSubelementTypes() {
                // Each batch is removed as it is returned, so the list empties and
                // hasSubelementTypes turns false; later runs add a batch first so the same
                // iterator can be reused.
                return batches.remove(0);
            }
        };
        CollectionManager.getInstance().runCollection(null, iterator, processor);
        assertEquals(Arrays.asList("ifTable:c1", "ifXTable:c1", "ipTable:c1"), seen);

        write(COLLECTOR_ROOT + "coll/IfCollector.java", collector("IfCollector", "c2"));
        CollectionManager.getInstance().reloadCollector(COLLECTOR_ROOT + "coll/IfCollector.java");
        // The extra collector goes into the coll.extra package so that it sits in a sub-folder,
        // which the folder reload below picks up.
        write(COLLECTOR_ROOT + "coll/extra/ExtraCollector.java", collector("ExtraCollector", "x").replace("package coll;", "package coll.extra;"));
        CollectionManager.getInstance().reloadCollector(COLLECTOR_ROOT + "coll/extra");
        seen.clear();
        batches.add(Arrays.asList(type("ifTable")));
        CollectionManager.getInstance().runCollection(null, iterator, processor);
        Collections.sort((List) seen);
        // Both the rewritten collector and the new one run, and sorting removes any dependence on
        // the order in which they run.
        assertEquals(Arrays.asList("ifTable:c2", "ifTable:x"), seen);

        new File(COLLECTOR_ROOT + "coll/extra/ExtraCollector.java").delete();
        CollectionManager.getInstance().reloadAll();
        seen.clear();
        batches.add(Arrays.asList(type("ifTable")));
        CollectionManager.getInstance().runCollection(null, iterator, processor);
        assertEquals(Arrays.asList("ifTable:c2"), seen);
    }
}
