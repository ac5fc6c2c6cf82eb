/*
 * Checks XMLTemplateFactory, which compiles XML templates with embedded <% %>, <%= %>, <%! %> and
 * <%@page import %> tags and normalizes the markup it writes. Attributes whose value renders empty
 * are dropped, and elements with no attributes and no text are removed. Self-closing tags become
 * open/close pairs, comments disappear and whitespace inside a tag collapses to one space.
 * Rendering through toXML, toString, a Writer, a StringBuilder and a CharBufferBuilder must
 * produce the same text.
 */
package com.bt.platform.utils.template.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.utils.CharBufferBuilder;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class XMLTemplateFactoryTest {

    private static XMLTemplate add(String name, String source) {
        // addTemplate compiles the source under the given name; the cast gives access to toXML.
        return (XMLTemplate) XMLTemplateFactory.getInstance().addTemplate(name, new StringReader(source));
    }

    @Test
    public void rendersResourceAndReaderTemplatesToEveryOutput() throws Exception {
        XMLTemplate t = XMLTemplateFactory.getXMLTemplate("templates/xml/order.jspx");
        Object[] args = {"a", "b"};
        String expected = "<order count=\"2\"><flag on=\"yes\"></flag><item pos=\"0\">a</item>"
                + "<item pos=\"1\">b</item><footer>end</footer></order>";
        // With two args, order.jspx writes count="2" and one item per arg with its index as pos.
        assertEquals(expected, t.toXML(args));
        StringWriter w = new StringWriter();
        t.write(w, args);
        assertEquals(expected, w.toString());
        StringBuilder sb = new StringBuilder();
        t.write(sb, args);
        assertEquals(expected, sb.toString());
        CharBufferBuilder buf = new CharBufferBuilder();
        t.write(buf, args);
        assertEquals(expected, buf.toString());
        assertEquals(expected, t.toString(args));
        // The no-argument toXML renders with no args: count becomes 0 and no items appear.
        assertEquals("<order count=\"0\"><flag on=\"yes\"></flag><footer>end</footer></order>", t.toXML());

        // A for loop split across scriptlet tags repeats the <v> element once per arg.
        XMLTemplate r = add("xmlJob", "<list><% for (int i = 0; i < _args.length; i++) { %><v><%= _args[i] %></v><% } %></list>");
        assertEquals("<list><v>1</v><v>2</v></list>", r.toXML(new Object[] {1, 2}));
        assertEquals("xmlJob", r.getName());
    }

    @Test
    public void attributeValuesMixTextAndExpressions() {
        // The import makes List and ArrayList resolve, and the declaration defines up for use in
        // later expressions. Attribute b joins "x", "Y", "-", "2" and "z" into "xY-2z". Attribute
        // c renders empty, so it is dropped entirely.
        XMLTemplate t = add("xmlAttr", "<%@page import=\"java.util\"%><%! String up(String s) { return s.toUpperCase(); } %>"
                + "<a b=\"x<%= up(\"y\") %>-<%= 1 + 1 %>z\" c=\"<%= \"\" %>\" d=\"p\"><% List l = new ArrayList(); l.add(\"q\"); %>"
                + "<%= l.get(0) %></a>");
        assertEquals("<a b=\"xY-2z\" d=\"p\">q</a>", t.toXML());
    }

    @Test
    public void stripsEmptyElementsWithoutAttributes() {
        // <e> holds only whitespace and is removed. <k> keeps its attribute but loses its space.
        // <q> holds only an empty <s/>, so removing s leaves q empty and it goes too. <p> stays
        // because c has text.
        XMLTemplate t = add("xmlStrip", "<r><e>\n\t</e><k x=\"1\"> </k><p><c>t</c></p><q><s/></q></r>");
        assertEquals("<r><k x=\"1\"></k><p><c>t</c></p></r>", t.toXML());
    }

    @Test
    public void copiesTextAndDropsComments() {
        // The comment is removed and leaves two spaces. "< 2" is kept as text. The newline and tab
        // inside <t> each become one space, and "/>" is written as "></t>".
        XMLTemplate t = add("xmlText", "a \"q\" \\ <!-- <x> --> 1 < 2\n<t\n  u=\"v\"\t/>");
        assertEquals("a \"q\" \\  1 < 2\n<t u=\"v\"></t>", t.toXML());
    }

    @Test
    public void reportsParseErrorWithClassName() {
        try {
            // An attribute with no value cannot be parsed.
            add("xmlBad", "<a b>");
            fail();
        } catch (RuntimeException e) {
            // This factory's message separates the prefix and the class name with " : ", unlike
            // the raw factory's ":".
            assertEquals("Unable to compile template : com.bt.platform.utils.template.xmlBad", e.getMessage());
            assertTrue(e.getCause() instanceof ParseException);
        }
    }
}
