/*
 * Checks RawTemplateFactory, which compiles JSP-like text templates: <%= %> writes an expression,
 * <% %> runs a statement and everything outside tags is copied as it stands. A template loaded by
 * classpath resource name, by URL or from a reader must render identically to a String, a Writer,
 * a StringBuilder and a CharBufferBuilder. Compile failures surface as a RuntimeException wrapping
 * ParseException.
 */
package com.bt.platform.utils.template.raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.utils.CharBufferBuilder;
import com.bt.platform.utils.template.Template;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class RawTemplateFactoryTest {

	private static final String PAGE = "templates/raw/page.txt";

	/**
	 * Templates see these values as _args.
	 */
	private static final Object[] ARGS = {"x", "a", "b"};

	private static String render(String name, String source) {
		// Each call compiles the source under the given name and renders it once with ARGS.
		return RawTemplateFactory.getInstance().addTemplate(name, new StringReader(source)).toString(ARGS);
	}

	@Test
	public void templateFromResourceUrlAndReaderWritesToEveryOutput() throws Exception {
		URL url = Thread.currentThread().getContextClassLoader().getResource(PAGE);
		String source = new String(Files.readAllBytes(Paths.get(url.toURI())), "UTF-8");
		Template[] templates = {RawTemplateFactory.getRawTemplate(PAGE),
				RawTemplateFactory.getInstance().getTemplate(url),
				RawTemplateFactory.getInstance().addTemplate("rawPage", new StringReader(source))};
		// The page resource rendered with ARGS: the count 3, a greeting with the first value, then
		// the remaining two values uppercased as list lines.
		String expected = "[3 args]\nHello x!\n- A\n- B\n\n";
		for (Template t : templates) {
			assertEquals(expected, t.toString(ARGS));
			StringWriter w = new StringWriter();
			t.write(w, ARGS);
			assertEquals(expected, w.toString());
			StringBuilder sb = new StringBuilder();
			t.write(sb, ARGS);
			assertEquals(expected, sb.toString());
			CharBufferBuilder cb = new CharBufferBuilder();
			t.write(cb, ARGS);
			assertEquals(expected, cb.toString());
		}
		try {
			render("rawBroken", "Hello <%= _args[0]");
			fail();
		} catch (RuntimeException e) {
			// The message ends with a class name built from the package
			// com.bt.platform.utils.template plus the template name.
			assertEquals("Unable to compile template:com.bt.platform.utils.template.rawBroken", e.getMessage());
			assertTrue(e.getCause() instanceof ParseException);
		}
	}

	@Test
	public void textIsCopiedAsItStands() {
		// The text holds quotes, a backslash, a tab, CR LF and a lone %> outside any tag, and the
		// output must equal the input exactly.
		String text = "a<b 5% \"q\" \\n \t\r\n%> end";
		assertEquals(text, render("rawText", text));
	}

	@Test
	public void expressionsAndScriptlets() {
		// "7 % 4" shows that a % inside an expression does not end the tag and yields 3. The line
		// comment in the scriptlet does not swallow the "y" that follows the tag.
		assertEquals("1|x|3|y", render("rawCode", "<%= 1 %>|<%= _args[0] %>|<%= 7 % 4 %>|<% // line comment %>y"));
	}

	@Test
	public void malformedTagsAreParseErrors() {
		// In order: an unclosed brace, an empty expression, an unquoted import, a % inside an
		// import value, a space in an include file name, and a newline between the directive and
		// its attribute.
		String[] sources = {"<% if (true) {", "<%=%>", "<%@page import=java.util.List%>",
				"<%@page import=\"a%b\"%>", "<%@include file=\"a b\"%>", "<%@include\nfile=\"a\"%>"};
		for (int i = 0; i < sources.length; i++) {
			try {
				render("rawBad", sources[i]);
				fail(sources[i]);
			} catch (RuntimeException e) {
				assertTrue(sources[i], e.getCause() instanceof ParseException);
			}
		}
	}
}
