/*
 * Runs the "Ant" ScriptExecutor against a classpath build file and checks which text its targets
 * write to the file named by the ant.script.test.out system property. The script is given as a
 * resource path, a File and a URL. A null target list and "<default>" both run the default target.
 * The test also covers how a failing target and an unknown executor name are reported.
 */
package com.bt.platform.utils.script;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class AntScriptExecutorTest {
	private static final String SCRIPT = "ant-script-executor-test/build.xml";

	private interface Call {
		void run() throws Exception;
	}

	/** Runs the call with ${ant.script.test.out} naming a fresh file and returns what the build wrote there. */
	private static String output(Call call) throws Exception {
		File out = File.createTempFile("ant-script", ".txt");
		// The property is set before the call so the build can read it, and it stays set after the
		// method returns.
		System.setProperty("ant.script.test.out", out.getAbsolutePath());
		try {
			call.run();
			return new String(Files.readAllBytes(out.toPath()));
		} finally {
			// The temp file is deleted even when the call throws.
			out.delete();
		}
	}

	@Test
	public void runsDefaultAndNamedTargetsFromResourceFileAndUrl() throws Exception {
		ScriptExecutor ant = ScriptExecutor.getInstance("Ant");
		// Asking twice for the same name returns the same instance.
		assertSame(ant, ScriptExecutor.getInstance("Ant"));
		URL url = getClass().getClassLoader().getResource(SCRIPT);
		File file = new File(url.toURI());
		// A null target array runs the default target, which writes "first".
		assertEquals("first", output(() -> ant.execute(SCRIPT, null)));
		assertEquals("second", output(() -> ant.execute(file, new String[] {"second"})));
		// "<default>" selects the same target as null.
		assertEquals("first", output(() -> ant.execute(url, new String[] {"<default>"})));
	}

	@Test
	public void failures() throws Exception {
		try {
			ScriptExecutor.getInstance("Ant").execute(SCRIPT, new String[] {"broken"});
			fail();
		} catch (ScriptException e) {
			// the URL form wraps the failure of the File form
			assertTrue(e.getCause().getCause() instanceof BuildException);
		}
		try {
			ScriptExecutor.getInstance("Nope");
			fail();
		} catch (RuntimeException e) {
			// An unknown executor name gives a RuntimeException whose message is the prefix
			// followed directly by the name.
			assertEquals("Unable to load script executor:Nope", e.getMessage());
		}
	}
}
