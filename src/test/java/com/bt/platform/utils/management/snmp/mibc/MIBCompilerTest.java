/*
 * Tests the MIB compiler: the ASN.1 parser's reading of module text into a MIBDefinition, and the
 * class generator that turns it into table classes. Most tests parse an in-memory module and check
 * variable kinds, types, index and column lists and absolute OIDs. One test compiles modules from
 * a temporary root folder into the test classes directory and loads the result through MIBFactory.
 * Another generates classes into a temporary folder and loads them with its own class loader.
 */
package com.bt.platform.utils.management.snmp.mibc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.OID;

import com.bt.platform.utils.management.snmp.Column;
import com.bt.platform.utils.management.snmp.MIB;
import com.bt.platform.utils.management.snmp.MIBFactory;
import com.bt.platform.utils.management.snmp.Table;
import com.bt.platform.utils.management.snmp.types.*;

public class MIBCompilerTest {

	/**
	 * Gives each test a fresh temporary directory, deleted when the test ends.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parses a whole module from a string through the parser's Input() entry rule; no root folder
	 * is set.
	 */
	private static MIBDefinition parse(String module) throws Exception {
		return new AsnParser(new StringReader(module)).Input();
	}

	@Test
	public void compiledMibLoadsThroughMIBFactory() throws Exception {
		File root = tmp.newFolder("mibs");
		// A small SMI module providing enterprises, an OBJECT-TYPE macro and the Name textual
		// convention, so the MIB module below resolves its imports from files under the root
		// folder.
		Files.writeString(new File(root, "P1TEST-SMI.txt").toPath(), """
				P1TEST-SMI DEFINITIONS ::= BEGIN
				enterprises OBJECT IDENTIFIER ::= { iso org(3) dod(6) internet(1) private(4) 1 }
				OBJECT-TYPE MACRO ::= BEGIN TYPE NOTATION ::= "SYNTAX" type VALUE NOTATION ::= value(VALUE ObjectName) END
				Name ::= TEXTUAL-CONVENTION DISPLAY-HINT "255a" STATUS current DESCRIPTION "a name" SYNTAX OCTET STRING (SIZE (0..32))
				END
				""");
		Files.writeString(new File(root, "P1TEST-MIB.txt").toPath(), """
				P1TEST-MIB DEFINITIONS ::= BEGIN
				IMPORTS OBJECT-TYPE, enterprises, Name FROM P1TEST-SMI;
				p1 OBJECT IDENTIFIER ::= { enterprises 9999 }
				fooTable OBJECT-TYPE SYNTAX SEQUENCE OF FooEntry MAX-ACCESS not-accessible STATUS current DESCRIPTION "t" ::= { p1 1 }
				fooEntry OBJECT-TYPE SYNTAX FooEntry MAX-ACCESS not-accessible STATUS current DESCRIPTION "e" INDEX { fooIndex } ::= { fooTable 1 }
				FooEntry ::= SEQUENCE { fooIndex Integer32, fooName Name, fooAddr IpAddress, fooIn Counter32 }
				fooIndex OBJECT-TYPE SYNTAX Integer32 (1..10) MAX-ACCESS read-only STATUS current DESCRIPTION "i" ::= { fooEntry 1 }
				fooName OBJECT-TYPE SYNTAX Name MAX-ACCESS read-only STATUS current DESCRIPTION "n" ::= { fooEntry 2 }
				fooAddr OBJECT-TYPE SYNTAX IpAddress MAX-ACCESS read-only STATUS current DESCRIPTION "a" ::= { fooEntry 3 }
				fooIn OBJECT-TYPE SYNTAX Counter32 MAX-ACCESS read-only STATUS current DESCRIPTION "c" ::= { fooEntry 4 }
				END
				""");
		// the generated classes go where the test classes are, so MIBFactory's Class.forName finds them
		File out = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		// The package name is the module name lower-cased without its hyphen (P1TEST-MIB gives
		// p1testmib). Files left there by an earlier run are deleted so only this compile's
		// classes can be loaded.
		File pkg = new File(out, "com/bt/platform/utils/management/snmp/mibs/p1testmib");
		for (File f : pkg.exists() ? pkg.listFiles() : new File[0]) {
			f.delete();
		}
		// The compiler is configured only through these system properties, with the names spelled
		// as they stand. The finally block clears them so later tests do not inherit them.
		System.setProperty("MIB_ROOT_DIR", root.getPath());
		System.setProperty("MIB_OUPUT_LIB_DIR", out.getPath());
		try {
			MIBCompiler.main(new String[] {"P1TEST-MIB"});
		} finally {
			System.clearProperty("MIB_ROOT_DIR");
			System.clearProperty("MIB_OUPUT_LIB_DIR");
		}
		// The generated MIB class is named MIBClass inside the module's package; null is passed as
		// the second getMIB argument.
		MIB mib = MIBFactory.getInstance().getMIB("com.bt.platform.utils.management.snmp.mibs.p1testmib.MIBClass", null);
		Table table = (Table) mib.getClass().getMethod("getFooTable").invoke(mib);
		// A second getter call must return the same cached table, as in the hand-written IfMib.
		assertSame(table, mib.getClass().getMethod("getFooTable").invoke(mib));
		assertEquals("fooTable", table.getName());
		// The table's OID is its entry's: p1 is enterprises.9999, fooTable is p1.1 =
		// 1.3.6.1.4.1.9999.1, and fooEntry is 1.3.6.1.4.1.9999.1.1.
		assertEquals(new OID("1.3.6.1.4.1.9999.1.1"), table.getOID());
		assertEquals("[1.3.6.1.4.1.9999.1.1.1]", Arrays.toString(table.getIndices()));
		Column[] cols = table.getColumns();
		assertEquals("[1.3.6.1.4.1.9999.1.1.1, 1.3.6.1.4.1.9999.1.1.2, 1.3.6.1.4.1.9999.1.1.3, 1.3.6.1.4.1.9999.1.1.4]",
				Arrays.toString(cols));
		assertEquals("fooName", cols[1].getName());
		assertSame(IntegerType.DEFAULT_INTEGER_TYPE, cols[0].getType());
		// The Name textual convention with SIZE (0..32) resolves to a variable-length octet
		// string.
		assertSame(OctetStringType.VARIABLE_OCTET_TYPE, cols[1].getType());
		assertSame(IpAddressType.IP_ADDRESS_TYPE, cols[2].getType());
		assertSame(CounterType.COUNTER_TYPE, cols[3].getType());
	}

	@Test
	public void smiV1ObjectTypesTrapsAndMacrosAreRead() throws Exception {
		// The DESCRIPTION string contains "--", doubled quotes and "::= { x 1 }", all of which
		// must be read as string text and not as a comment or an assignment.
		MIBDefinition def = parse("""
				V1-MIB DEFINITIONS ::= BEGIN
				EXPORTS -- EVERYTHING
				        internet, OBJECT-TYPE;
				internet OBJECT IDENTIFIER ::= { iso org(3) dod(6) 1 }
				OBJECT-TYPE MACRO ::=
				BEGIN
				    TYPE NOTATION ::= "SYNTAX" type (TYPE ObjectSyntax) "ACCESS" Access
				    Access ::= "read-only" | "read-write"
				    Text ::= \"\"\"\" string \"\"\"\"
				END
				NetworkAddress ::= CHOICE { internet IpAddress }
				snmp OBJECT IDENTIFIER ::= { internet 2 1 11 }
				snmpInPkts OBJECT-TYPE
				    SYNTAX  Counter
				    ACCESS  read-only
				    STATUS  mandatory
				    DESCRIPTION "-- not a comment ""quoted"" ::= { x 1 }"
				    ::= { snmp 1 }
				atNet OBJECT-TYPE SYNTAX NetworkAddress ACCESS read-write STATUS mandatory ::= { snmp 2 }
				linkDown TRAP-TYPE
				    ENTERPRISE snmp
				    VARIABLES { snmpInPkts }
				    DESCRIPTION "A linkDown trap"
				    ::= 2
				END
				""");
		assertEquals("V1-MIB", def.getName());
		// Variables keep the order they were defined in. The macro, the CHOICE type and the
		// EXPORTS names do not appear among them.
		assertEquals("[internet, snmp, snmpInPkts, atNet, linkDown]", def.getMibVariables().keySet().toString());
		assertTrue(def.getMibVariable("internet").isObjectIdentifier());
		MIBVariable pkts = def.getMibVariable("snmpInPkts");
		assertTrue(pkts.isObjectType());
		assertSame(CounterType.COUNTER_TYPE, pkts.getType());
		assertEquals("1.3.6.1.2.1.11.1", def.getAbsoluteOID("snmpInPkts"));
		assertEquals("NetworkAddress", def.getMibVariable("atNet").getCustomTypeName());
		assertSame(IpAddressType.IP_ADDRESS_TYPE, def.getMibType("NetworkAddress").getType());
		MIBVariable trap = def.getMibVariable("linkDown");
		assertTrue(trap.isTrapType());
		assertEquals("snmp", trap.getParentName());
		// A v1 trap's OID is its ENTERPRISE OID, then 0, then the trap number: 1.3.6.1.2.1.11 + .0
		// + .2.
		assertEquals("1.3.6.1.2.1.11.0.2", def.getAbsoluteOID("linkDown"));
	}

	@Test
	public void sequenceOfMakesTableWithIndexAugmentsAndColumns() throws Exception {
		MIBDefinition def = parse("""
				T-MIB DEFINITIONS ::= BEGIN
				t OBJECT IDENTIFIER ::= { iso 9 }
				aTable OBJECT-TYPE SYNTAX SEQUENCE OF AEntry MAX-ACCESS not-accessible STATUS current DESCRIPTION "" ::= { t 1 }
				aEntry OBJECT-TYPE SYNTAX AEntry MAX-ACCESS not-accessible STATUS current DESCRIPTION ""
				    INDEX { aIndex, IMPLIED aName } ::= { aTable 1 }
				AEntry ::= SEQUENCE { aIndex Integer32, aName OCTET STRING (SIZE (1..8)), aValue INTEGER }
				aIndex OBJECT-TYPE SYNTAX Integer32 ::= { aEntry 1 }
				aName OBJECT-TYPE SYNTAX OCTET STRING (SIZE (1..8)) ::= { aEntry 2 }
				aValue OBJECT-TYPE SYNTAX INTEGER DEFVAL { 0 } ::= { aEntry 3 }
				bTable OBJECT-TYPE SYNTAX SEQUENCE OF BEntry ::= { t 2 }
				bEntry OBJECT-TYPE SYNTAX BEntry AUGMENTS { aEntry } ::= { bTable 1 }
				BEntry ::= SEQUENCE { bExtra Counter64 }
				bExtra OBJECT-TYPE SYNTAX Counter64 ::= { bEntry 1 }
				END
				""");
		MIBVariable aTable = def.getMibVariable("aTable");
		assertTrue(aTable.isTable());
		assertEquals("aEntry", aTable.getTableEntryName());
		MIBVariable aEntry = def.getMibVariable("aEntry");
		assertTrue(aEntry.isTableEntry());
		assertFalse(aEntry.isTable());
		// The IMPLIED keyword is dropped; only the index names remain.
		assertEquals(Arrays.asList("aIndex", "aName"), aEntry.getIndices());
		assertEquals(Arrays.asList("aIndex", "aName", "aValue"), aEntry.getEntries());
		// t is { iso 9 } = 1.9, so aTable is 1.9.1 and aEntry is 1.9.1.1.
		assertEquals("1.9.1.1", def.getAbsoluteOID("aEntry"));
		assertEquals("bEntry", def.getMibVariable("bTable").getTableEntryName());
		MIBVariable bEntry = def.getMibVariable("bEntry");
		assertTrue(bEntry.isTableEntry());
		// An entry that AUGMENTS another has no INDEX list of its own (null, not empty); its
		// augmented entry is recorded instead.
		assertNull(bEntry.getIndices());
		assertEquals(Arrays.asList("aEntry"), bEntry.getAugments());
		assertEquals(Arrays.asList("bExtra"), bEntry.getEntries());
		assertFalse(def.getMibVariable("aIndex").isTableEntry());
	}

	@Test
	public void syntaxKindsBecomeTypesOrCustomTypeNames() throws Exception {
		// v0 to v13 get these built-in syntaxes; each must map to the type object at the same
		// position in types.
		String[] syntaxes = {"INTEGER { up(1), down(2) }", "INTEGER (-1..10)", "Integer32", "Unsigned32", "Counter32",
				"Counter64", "Gauge32", "TimeTicks", "IpAddress", "OCTET STRING (SIZE (4))", "OCTET STRING (SIZE (0 | 4))",
				"OCTET STRING", "OBJECT IDENTIFIER", "BITS { a(0), b(1) }"};
		Object[] types = {IntegerType.DEFAULT_INTEGER_TYPE, IntegerType.DEFAULT_INTEGER_TYPE, IntegerType.DEFAULT_INTEGER_TYPE,
				GaugeType.GAUGE_TYPE, CounterType.COUNTER_TYPE, CounterType.COUNTER_TYPE, GaugeType.GAUGE_TYPE,
				TimeTicksType.TIME_TICKS_TYPE, IpAddressType.IP_ADDRESS_TYPE, OctetStringType.FIXED_OCTET_TYPE,
				OctetStringType.VARIABLE_OCTET_TYPE, OctetStringType.VARIABLE_OCTET_TYPE, OIDType.OID_TYPE,
				BitStringType.VARIABLE_BITSTRING_TYPE};
		// v14 to v18 use named types, whose custom type name is the first word. They are
		// fixed-length only when the size resolves to one value: Mac has SIZE (6), and Text is
		// narrowed to SIZE (8). A range like 0..6 or 0..255, or the IpAddress under Later, is not
		// fixed.
		String[] customs = {"Mac", "Text (SIZE (8))", "Mac (SIZE (0..6))", "Text", "Later"};
		boolean[] fixed = {true, true, false, false, false};
		StringBuilder module = new StringBuilder("""
				S-MIB DEFINITIONS ::= BEGIN
				Mac ::= TEXTUAL-CONVENTION DISPLAY-HINT "1x:" STATUS current DESCRIPTION "six" SYNTAX OCTET STRING (SIZE (6))
				Text ::= OCTET STRING (SIZE (0..255))
				s OBJECT IDENTIFIER ::= { iso 1 }
				""");
		for (int i = 0; i < syntaxes.length + customs.length; i++) {
			module.append("v" + i + " OBJECT-TYPE SYNTAX " + (i < syntaxes.length ? syntaxes[i] : customs[i - syntaxes.length])
					+ " MAX-ACCESS read-only STATUS current DESCRIPTION \"d\" ::= { s " + i + " }\n");
		}
		// Later is defined after v18 uses it, so the parser must resolve named types by forward
		// reference.
		MIBDefinition def = parse(module + "Later ::= TEXTUAL-CONVENTION STATUS current DESCRIPTION \"\" SYNTAX IpAddress\nEND");
		for (int i = 0; i < syntaxes.length; i++) {
			MIBVariable var = def.getMibVariable("v" + i);
			assertSame(syntaxes[i], types[i], var.getType());
			assertNull(var.getCustomTypeName());
		}
		for (int i = 0; i < customs.length; i++) {
			MIBVariable var = def.getMibVariable("v" + (syntaxes.length + i));
			assertNull(var.getType());
			assertEquals(customs[i].split(" ")[0], var.getCustomTypeName());
			// The custom syntax text is the failure message.
			assertEquals(customs[i], fixed[i], var.isFixedLengthType());
		}
		MIBVariable mac = def.getMibType("Mac");
		assertTrue(mac.isTC());
		assertSame(OctetStringType.FIXED_OCTET_TYPE, mac.getType());
		// A plain type assignment is not a TEXTUAL-CONVENTION, even though it carries a SIZE
		// constraint.
		assertFalse(def.getMibType("Text").isTC());
		assertSame(IpAddressType.IP_ADDRESS_TYPE, def.getMibType("Later").getType());
	}

	@Test
	public void definitionKindsGetTheirFlagsAndOids() throws Exception {
		MIBDefinition def = parse("""
				K-MIB DEFINITIONS ::= BEGIN
				kMIB MODULE-IDENTITY LAST-UPDATED "200006140000Z" ORGANIZATION "o" CONTACT-INFO "c" DESCRIPTION "d"
				    REVISION "200006140000Z" DESCRIPTION "r" ::= { iso 5 }
				kId OBJECT-IDENTITY STATUS current DESCRIPTION "d" REFERENCE "r" ::= { kMIB 1 }
				kNote NOTIFICATION-TYPE OBJECTS { kId } STATUS current DESCRIPTION "d" ::= { kMIB 2 }
				kGroup OBJECT-GROUP OBJECTS { kId } STATUS current DESCRIPTION "d" ::= { kMIB 3 }
				kNotes NOTIFICATION-GROUP NOTIFICATIONS { kNote } STATUS current DESCRIPTION "d" ::= { kMIB 4 }
				kComp MODULE-COMPLIANCE STATUS current DESCRIPTION "d"
				    MODULE -- this module
				        MANDATORY-GROUPS { kGroup }
				        OBJECT kId SYNTAX INTEGER { a(1) } MIN-ACCESS read-only DESCRIPTION "d"
				    ::= { kMIB 5 }
				zero OBJECT-IDENTITY STATUS current DESCRIPTION "d" ::= { 0 0 }
				END
				""");
		assertTrue(def.getMibVariable("kMIB").isModuleIdentity());
		assertTrue(def.getMibVariable("kId").isObjectIdentifier());
		assertTrue(def.getMibVariable("kNote").isNotificationType());
		assertTrue(def.getMibVariable("kGroup").isObjectGroup());
		assertTrue(def.getMibVariable("kNotes").isNotificationGroup());
		MIBVariable comp = def.getMibVariable("kComp");
		assertTrue(comp.isModuleCompliance());
		assertNull(comp.getType());
		// kMIB is { iso 5 } = 1.5, so kComp at kMIB 5 is 1.5.5.
		assertEquals("1.5.5", def.getAbsoluteOID("kComp"));
		// For the two-number value { 0 0 }, getOidValue() reads 0.
		assertEquals(0, def.getMibVariable("zero").getOidValue());
	}

	@Test(expected = MIBLoaderException.class)
	public void importFromAModuleMissingUnderTheRootFolderFails() throws Exception {
		AsnParser parser = new AsnParser(new StringReader("M DEFINITIONS ::= BEGIN IMPORTS x FROM NO-SUCH-MIB; END"));
		// The root folder is the empty temporary directory, so the imported module cannot be found
		// and Input() must throw MIBLoaderException.
		parser.setRootFolder(tmp.getRoot().getPath());
		parser.Input();
	}

	@Test
	public void tableWhoseFirstIndexAndColumnAreUnknownStillGenerates() throws Exception {
		// The INDEX list names gone and the SEQUENCE names lost, but neither has an OBJECT-TYPE,
		// so the generator must leave both out rather than fail.
		MIBDefinition def = parse("""
				SKIP-MIB DEFINITIONS ::= BEGIN
				t OBJECT IDENTIFIER ::= { iso 9 }
				aTable OBJECT-TYPE SYNTAX SEQUENCE OF AEntry ::= { t 1 }
				aEntry OBJECT-TYPE SYNTAX AEntry INDEX { gone, aIndex } ::= { aTable 1 }
				AEntry ::= SEQUENCE { lost Integer32, aIndex Integer32, aValue INTEGER }
				aIndex OBJECT-TYPE SYNTAX Integer32 ::= { aEntry 2 }
				aValue OBJECT-TYPE SYNTAX INTEGER ::= { aEntry 3 }
				END
				""");
		File out = tmp.newFolder("out");
		MIBClassGenerator.generate(def, out.getPath());
		// The loader's parent is the test class loader, so generated classes can find the library
		// types they extend; try-with-resources closes the loader.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL()}, getClass().getClassLoader())) {
			Class<?> table = loader.loadClass("com.bt.platform.utils.management.snmp.mibs.skipmib.ATable");
			assertEquals("[1.9.1.1.2]", Arrays.toString((Column[]) table.getField("indices").get(null)));
			assertEquals("[1.9.1.1.2, 1.9.1.1.3]", Arrays.toString((Column[]) table.getField("cols").get(null)));
		}
	}
}
