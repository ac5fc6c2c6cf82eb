package com.bt.platform.utils.template;

import com.bt.platform.utils.logger.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javassist.CtClass;

/**
 * Template Factory. Convert template content to template function
 */
public abstract class TemplateFactory {
	private static final Logger logger = Logger.getLogger(TemplateFactory.class.getName());
	
	/**
	 * Package for templates added from a Reader; templateName "mail" gives class name
	 * com.bt.platform.utils.template.mail.
	 */
	public static final String DEFAULT_TEMPLATE_PACKAGE = TemplateFactory.class.getPackage().getName();
	
	// cache of template objects
	private Map<String, Template> templates = Collections.synchronizedMap(new HashMap<String, Template>());
	
	/**
	 * Static, so setting it affects every factory instance; null turns the class-file dump off.
	 */
	protected static String debugFolder;
	
	/**
	 * Create template instance of class specified by the template URL.
	 * 
	 * @param templateUrl
	 * @return Template
	 */
	public Template getTemplate(String templateUrl) {
		// The second lookup inside the lock keeps two threads from compiling the same template
		// twice.
		Template template = templates.get(templateUrl);

		if (template == null) {
			// synchronize
			synchronized (templates) {
				// try to get instance again

				template = templates.get(templateUrl);

				if (template == null) {
					// create template instance
					template = loadTemplate(null,templateUrl,null);
				}

				// add template class to list of templates
				templates.put(templateUrl, template);
			}
		}

		return template;
	}
	
	/**
	 * Create template instance of class specified by the template URL.
	 * 
	 * @param templateUrl
	 * @return Template
	 */
	public Template getTemplate(URL templateUrl) {
		// Cached under the full URL string, so the same resource reached by path and by URL is
		// compiled twice.
		String str = templateUrl.toString();
		Template template = templates.get(str);

		if (template == null) {
			// synchronize
			synchronized (templates) {
				// try to get instance again

				template = templates.get(str);

				if (template == null) {
					// create template instance
					template = loadTemplate(null,templateUrl,null);
				}

				// add template class to list of templates
				templates.put(str, template);
			}
		}

		return template;
	}

	/**
	 * Add template to Factory
	 * 
	 * @param templateName template name
	 * @param templateUrl template URL
	 * @return Template
	 */
	public Template addTemplate(String templateName, String templateUrl) {
		return addTemplate(templateName, templateUrl, null);
	}

	/**
	 * Add template to Factory
	 * 
	 * @param templateName template name
	 * @param templateUrl template URL
	 * @param templateSuperClass default null
	 * @return Template
	 */
	public Template addTemplate(String templateName, String templateUrl, CtClass templateSuperClass) {
		Template t = loadTemplate(templateName, templateUrl, templateSuperClass);
		templates.put(templateName, t);
		return t;
	}

	/**
	 * Add template from reader
	 * 
	 * @param templateName template name
	 * @param r Reader to read template content
	 * @return Template
	 */
	public Template addTemplate(String templateName, Reader r) {
		return addTemplate(templateName, r, null);
	}
	
	/**
	 * Add template
	 * 
	 * @param templateName template name
	 * @param r Reader to read template content
	 * @param templateSuperClass default null
	 * @return Template
	 */
	public Template addTemplate(String templateName, Reader r, CtClass templateSuperClass) {
		// templateName becomes the simple class name, so it must be a legal Java identifier.
		String templateClassName = DEFAULT_TEMPLATE_PACKAGE+"."+templateName;
		
		Template t = createTemplate(templateName, templateClassName, templateSuperClass, r);

		templates.put(templateName, t);
		
		return t;
	}

	/**
	 * Clear all templates
	 */
	public void clear() {
		templates.clear();
	}

	/**
	 * Clear specified template
	 * 
	 * @param templateUrl
	 */
	public void clear(String templateUrl) {
		templates.remove(templateUrl);
	}
	
	/**
	 * Create Template Instance
	 * 
	 * @param templateUrl URL
	 * @return Template
	 */
	private Template loadTemplate(String templateName, URL templateUrl, CtClass templateSuperClass) {
		InputStream is = null;
		// Class name comes from the URL path only; host and query are ignored.
		String templatePathUrl = templateUrl.getPath();
		try {
			// load template class name from template url
			String templateClassName = getTemplateClassName(templatePathUrl);

			// Any failure to open the stream is reported as IllegalArgumentException.
			try {
				is = templateUrl.openStream();
			} catch (Exception e) {
				throw new IllegalArgumentException("Unable to find template URL:" + templateUrl);
			}

			// Decoded with the platform default charset; the stream is closed in finally after
			// createTemplate has read it.
			Template t = createTemplate(templateName, templateClassName, templateSuperClass, new BufferedReader(new InputStreamReader(is)));
			
			if (logger.isInfoEnabled()) {
				logger.info("Template parsed successfully:" + templateUrl);
			}

			return t;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Create Template Instance
	 * 
	 * @param templateUrl URL
	 * @return Template
	 */
	private Template loadTemplate(String templateName, String templateUrl, CtClass templateSuperClass) {
		InputStream is = null;

		try {
			// load template class name from template url
			String templateClassName = getTemplateClassName(templateUrl);
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(templateUrl);

			// A missing resource gives null rather than an exception, so it is turned into
			// IllegalArgumentException here.
			if (is == null) {
				throw new IllegalArgumentException("Unable to find template URL:" + templateUrl);
			}

			Template t = createTemplate(templateName, templateClassName, templateSuperClass, new BufferedReader(new InputStreamReader(is)));
			
			if (logger.isInfoEnabled()) {
				logger.info("Template parsed successfully:" + templateUrl);
			}

			return t;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Extract class name from template path
	 * 
	 * templates/subdir/template_name.jspx -> templates.subdir.template_name
	 * 
	 * @param templatePath path
	 * @return class name
	 */
	private String getTemplateClassName(String templatePath) {
		StringBuilder templateClassName = new StringBuilder();
		for (int i = 0; i < templatePath.length(); i++) {
			char ch = templatePath.charAt(i);

			if (ch == '\\' || ch == '/') {
				// a leading separator (a URL path) must not give the class name a leading dot
				if (templateClassName.length() > 0)
					templateClassName.append('.');
				continue;
			}

			// Stops at the first dot, so "dir/a.b.jspx" yields "dir.a" and the rest of the name is
			// dropped.
			if (ch == '.')
				break;

			templateClassName.append(ch);
		}

		return templateClassName.toString();
	}
	
	/**
	 * Create Template from content after analaze it
	 * 
	 * @param templateName template name
	 * @param templateClassName class name of the resulting implementation e.g. x.y.z
	 * @param templateSuperClass optional super class CtClass
	 * @param r Reader to read template content 
	 * @return Template
	 */
	protected abstract Template createTemplate(String templateName, String templateClassName, CtClass templateSuperClass, Reader r);
	
	/**
	 * Template class loader
	 */
	public static class TemplateClassLoader extends ClassLoader {

		public TemplateClassLoader(ClassLoader parent) {
			super(parent);
		}	
	}

	/**
	 * Set the template write out folder
	 * @param folder
	 */
	public static void setWriteTemplateFile(String folder) {
		debugFolder = folder;	
	}

}
