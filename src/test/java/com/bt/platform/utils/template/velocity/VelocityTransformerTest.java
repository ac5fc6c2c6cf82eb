/*
 * Checks VelocityTransformer, which merges classpath .vm templates under velocity-transformer-test
 * with a map of values into a returned String or a given Writer. A missing or malformed template
 * is wrapped in TransformerException with Velocity's own exception as the direct cause. A null
 * template name raises IllegalArgumentException without wrapping.
 */
package com.bt.platform.utils.template.velocity;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.junit.Test;

import com.bt.platform.utils.template.TransformerException;

public class VelocityTransformerTest {
	private static final String DIR = "velocity-transformer-test/";
	/**
	 * JUnit creates a new test instance per method, so each test gets its own transformer.
	 */
	private final VelocityTransformer transformer = new VelocityTransformer();

	@Test
	public void mergesClasspathTemplateToStringAndWriter() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("name", "Ann");
		values.put("items", Arrays.asList("a", "b"));
		// greeting.vm combines the name with the list items separated by spaces: "Hello Ann: a b".
		assertEquals("Hello Ann: a b", transformer.transform(values, DIR + "greeting.vm"));
		StringWriter out = new StringWriter();
		transformer.transform(out, values, DIR + "greeting.vm");
		assertEquals("Hello Ann: a b", out.toString());
	}

	@Test
	public void failures() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		Object[][] cases = {{"missing.vm", ResourceNotFoundException.class}, {"malformed.vm", ParseErrorException.class}};
		for (Object[] c : cases) {
			try {
				transformer.transform(values, DIR + c[0]);
				fail();
			} catch (TransformerException e) {
				// The exact cause class is compared, so a subclass of the expected exception would
				// fail.
				assertEquals(c[1], e.getCause().getClass());
			}
		}
		try {
			transformer.transform(values, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
