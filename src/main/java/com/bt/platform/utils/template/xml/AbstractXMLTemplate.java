package com.bt.platform.utils.template.xml;

import com.bt.platform.utils.CharBufferBuilder;
import com.bt.platform.utils.template.AbstractTemplate;
import com.bt.platform.utils.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * Abstract class for a template that outputs XML.
 * 
 */
public abstract class AbstractXMLTemplate extends AbstractTemplate implements XMLTemplate {

    /**
     * Returns the XML generated with null as parameters.
     * 
     * @see AbstractXMLTemplate#toXML(Object[])
     * 
     */
    @Override
    public final String toXML() {
        // Passes null args, so every toXMLImpl must accept a null array.
        return toXML(null);
    }

    /**
     * Returns the XML, generated using the object given as
     * parameters. 
     * 
     */
    @Override
    public final String toXML(Object[] args) {
        return toXMLImpl(args).toString();
    }

    /**
     * Writes this template to a <code> Writer </code>
     * object.
     */
    @Override
    public void write(Writer w, Object[] args) throws IOException {
        // Does not flush or close the writer.
        w.append(toXMLImpl(args).toString());
    }

    /**
     * Writes this template to a <code> StringBuilder </code>
     * object.
     */
    @Override
    public void write(StringBuilder sb, Object[] args) {
        sb.append(toXMLImpl(args));
    }

    /**
     * Writes this template to a <code> CharBufferBuilder </code>
     * object.
     */
    @Override
    public void write(CharBufferBuilder buf, Object[] args) {
        buf.append(toXMLImpl(args).toString());
    }

    /**
     * Returns the String which is the result of
     * serializing this object as XML.
     */
    @Override
    public String toString(Object[] args) {
        return toXML(args);
    }

    /**
     * Included templates are resolved through the XMLTemplateFactory.
     */
    @Override
    protected Template getTemplate(String templateUrl) {
        return XMLTemplateFactory.getXMLTemplate(templateUrl);
    }

    /**
     * Returns the XML, generated using the object given as
     * parameters. 
     * 
     */
    protected abstract StringBuilder toXMLImpl(Object[] args);

    /**
     * Starts an element (for example, an RGT tag or an HTML element tag).
     * 
     * <p>
     * 
     * The stripEmptyAttribute variable dictates if null/empty attribute should
     * be stripped out or have the name of the attribute added anyway. For
     * example if stripEmptyAttribute is true and an element has an attribute
     * called 'someTag' with an empty value, it would look like this:
     * <someElement></someElement>. If stripEmptyAttribute is false and
     * 'someTag' is empty, it would look like this:
     * <someElement someTag="">SomeData</someElement>.
     * 
     * @param name
     *            The name of the element.
     * @param attributes
     *            The attributes of the element.
     * @param out
     *            The StringBuilder where the element will render to.
     * @param stack
     *            The generation stack.
     * @param stripEmptyAttribute
     *            Boolean indicating if empty attributes should be stipped.
     */
    protected final void elementStart(String name, Map<String, String> attributes, StringBuilder out, List stack, boolean stripEmptyAttribute) {

        // Pushes three entries per open element: hasAttribute, the output length just after '>',
        // then a hasChildren flag of false. elementEnd pops them in reverse order, so every
        // elementStart needs exactly one matching elementEnd with the same stack, properly nested.
        int length;
        boolean hasAttribute = false;

        out.append("<").append(name);

        if (attributes != null && attributes.size() > 0) {

            Iterator<Map.Entry<String, String>> iterator = attributes.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String attrName = entry.getKey();
                String value = entry.getValue();

                if (value == null) {
                    value = "";
                }

                // A null value counts as empty. Values are appended as given, with no escaping of
                // quotes or ampersands.
                if (!stripEmptyAttribute || value.length() > 0) {
                    // Only add to stream if value is not empty or stripping is off
                    out.append(" ").append(attrName).append("=\"").append(value).append("\"");

                    // We have at least one HTML attribute ...
                    hasAttribute = true;
                }
            }

            // Clear attributes set for later use
            attributes.clear();
        }

        out.append(">");
        // Marks where content begins; for an empty builder and name "a" with no attributes this is
        // 3, just after "<a>".
        length = out.length();

        push(stack, Boolean.valueOf(hasAttribute));
        push(stack, Integer.valueOf(length));
        push(stack, Boolean.valueOf(false)); // Has children
    }

    /**
     * Ends an element (for example, an RGT tag or an HTML element tag).
     * 
     * 
     * @param name
     *            The name of the element.
     * @param out
     *            The StringBuilder where the element will render to.
     * @param stack
     *            The generation stack.
     * @param stripEmptyElement
     *            Boolean indicating if empty elements should be stipped.
     */
    protected final void elementEnd(String name, StringBuilder out, List stack, boolean stripEmptyElement) {

        // Pops the three entries pushed by the matching elementStart; the entry then left on top
        // is the parent's hasChildren flag.
        int length, currentLength;
        boolean hasChildren, hasAttribute;

        hasChildren = ((Boolean) pop(stack)).booleanValue();
        length = ((Integer) pop(stack)).intValue();
        hasAttribute = ((Boolean) pop(stack)).booleanValue();
        currentLength = out.length();

        // Equal lengths mean nothing at all was written since the opening tag.
        if (length != currentLength) {
            // This is no empty element
            if (!hasChildren) {
                // One last check then has element really not content
                if (isEmpty(out, length, currentLength)) {

                    // Removes the content plus "<name>". Example: "<a>  " with length 3 and
                    // currentLength 5 gives setLength(5 - (2 + 1 + 2)) = 0.
                    if (stripEmptyElement && !hasAttribute) {
                        // Strip empty element when option is on and element has no attributes
                        out.setLength(currentLength - (((currentLength - length) + name.length()) + 2));
                    } else {
                        // Render closing element tag
                        out.setLength(currentLength - ((currentLength - length)));
                        appendEndElement(out, name);

                        // Add information to previous element about having children
                        if (!stack.isEmpty()) {
                            // Sets the parent's hasChildren flag, which prevents the parent from
                            // being stripped later.
                            stack.set(stack.size() - 1, Boolean.valueOf(true));
                        }
                    }
                } else {
                    // Render closing element tag
                    appendEndElement(out, name);

                    // Add information to previous element about having children
                    if (!stack.isEmpty()) {
                        stack.set(stack.size() - 1, Boolean.valueOf(true));
                    }
                }
            } else {
                // Render closing element tag
                appendEndElement(out, name);

                // Add information to previous element about having children
                if (!stack.isEmpty()) {
                    stack.set(stack.size() - 1, Boolean.valueOf(true));
                }
            }
        } else {
            // Stripping an empty element removes only "<name>", name.length() + 2 characters, such
            // as 4 for "<br>"; an element with attributes is always kept.
            if (!stripEmptyElement || hasAttribute) {
                // Render closing element tag
                appendEndElement(out, name);
            } else {
                // Strip empty element
                out.setLength(currentLength - (name.length() + 2));
            }
        }
    }

    /**
     * Scans the range [originalLength, finalLength) from the end. Only space, LF, CR and tab count
     * as blank, and an empty range is blank.
     */
    private boolean isEmpty(StringBuilder out, int originalLength, int finalLength) {
        for (int i = finalLength - 1; i >= originalLength; i--) {
            char ch = out.charAt(i);

            switch (ch) {
                case ' ':
                case '\n':
                case '\r':
                case '\t':
                    // Just white-spaces, continue
                    break;
                default:
                    // Not empty
                    return false;
            }
        }

        return true;
    }

    /**
     * Adds a value to the list
     * 
     * @param list
     *            The list
     * @param val
     *            The value to add
     */
    private void push(List list, Object val) {
        list.add(val);
    }

    /**
     * Returns the last value from the list and removes it.
     * 
     * @param list
     *            The list
     */
    private Object pop(List list) {
        // Fails on an empty list, so an elementEnd without a matching elementStart throws instead
        // of writing.
        return list.remove(list.size() - 1);
    }

    private void appendEndElement(StringBuilder out, String name) {

        out.append("</").append(name).append(">");
    }

    private void append(StringBuilder out, StringBuilder sb) {
        for (int i = 0; i < sb.length(); i++) {
            out.append(sb.charAt(i));
        }
    }

    /**
     * Renders another template, obtained through the factory cache by URL, with the same args and
     * appends its output. The cast requires that template to extend AbstractXMLTemplate.
     */
    protected final void includeXMLTemplate(StringBuilder out, String templateUrl, Object[] args) {

        AbstractXMLTemplate template = (AbstractXMLTemplate)XMLTemplateFactory.getXMLTemplate(templateUrl);
        append(out, template.toXMLImpl(args));
    }
}
