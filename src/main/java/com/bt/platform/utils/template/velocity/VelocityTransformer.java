/*
 * Renders a Velocity template found on the classpath by merging it with the entries of a map,
 * either into a caller's Writer or into a returned String. The String form wraps a StringWriter
 * and delegates to the Writer form. The Writer form configures and initializes the Velocity engine
 * on each call, copies the map into a fresh context, merges, and then closes the Writer. Velocity
 * failures and any other exception are logged and rethrown as TransformerException.
 */
package com.bt.platform.utils.template.velocity;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.template.Transformer;
import com.bt.platform.utils.template.TransformerException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/** 
 * Transformer logic using VELOCITY
 * 
 */
public class VelocityTransformer implements Transformer {
    
    /**
     * Shared by all instances and used only to log each failure just before it is rethrown.
     */
    private static Logger logger = Logger.getLogger(VelocityTransformer.class);

    /**
     * @see com.bt.platform.utils.template.Transformer#transform(java.util.Map, java.lang.String)
     */
    @Override
    public final String transform(Map<String, Object> contextProperties,
                                  String templateFileName) throws TransformerException {
        // Closing a StringWriter has no effect, so its content is still readable after the Writer
        // form closes it.
        StringWriter wr = new StringWriter();
        transform(wr, contextProperties, templateFileName);
        return wr.toString();
    }

    /**
     * @see com.bt.platform.utils.template.Transformer#transform(java.io.Writer, java.util.Map, java.lang.String)
     */
    @Override
    public final void transform(Writer out,
                                Map<String, Object> contextProperties,
                                String templateFileName) throws TransformerException {
        // This check runs before the try block, so the IllegalArgumentException reaches the caller
        // unwrapped, unlike every failure below.
        if (templateFileName == null) {
            throw new IllegalArgumentException("Template file name should not be null.");
        }
        try {
            Properties p = new Properties();
            // Templates are looked up by name on the classpath, so templateFileName must be a
            // classpath resource path.
            p.setProperty("resource.loader", "class");
            p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            // Lets templates define inline macros that may replace global ones, with each macro
            // visible only in the template that defines it.
            p.setProperty("velocimacro.permissions.allow.inline", "true");
            p.setProperty("velocimacro.permissions.allow.inline.to.replace.global", "true");
            p.setProperty("velocimacro.permissions.allow.inline.local.scope", "true");
            p.setProperty("velocimacro.library.autoreload", "true");
            
            Velocity.init(p);
            VelocityContext context = new VelocityContext();
            // A null map throws NullPointerException here, and the final catch turns it into a
            // TransformerException.
            Iterator<Map.Entry<String, Object>> iterator = contextProperties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                context.put(entry.getKey(), entry.getValue());
            }

            Template template = Velocity.getTemplate(templateFileName);
            template.merge(context, out);
            // The caller's Writer is closed here, so nothing more can be written to it after a
            // successful transform.
            out.close();
        } catch (ResourceNotFoundException e) {
            logger.error("Could not find template file " + templateFileName, e);
            throw new TransformerException("Could not find template file " + templateFileName, e);
        } catch (ParseErrorException e) {
            logger.error("Malformed template file " + templateFileName, e);
            throw new TransformerException("Malformed template file " + templateFileName, e);
        } catch (MethodInvocationException e) {
            logger.error("Could not invoke method in " + templateFileName, e);
            throw new TransformerException("Could not invoke method in " + templateFileName, e);
        } catch (IOException e) {
            logger.error("Could not close Writer " + out, e);
            throw new TransformerException("Could not close Writer " + out, e);
        } catch (Exception e) {
            logger.error("Failed to generate the formatted file for template file "
                    + templateFileName, e);
            throw new TransformerException("Failed to generate the formatted file for template file "
                    + templateFileName, e);
        }
    }
}
