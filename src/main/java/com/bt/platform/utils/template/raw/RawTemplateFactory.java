/*
 * Compiles template text into a Template class at runtime with Javassist. createTemplate parses
 * the reader with TemplateParser, imports the packages the parser found and makes a public final
 * class under the given superclass, or AbstractRawTemplate by default. It adds the parser's
 * declared methods as private methods, then generates getName and four rendering methods (three
 * write overloads and toString(Object[])) that each wrap the same parsed body. The class is loaded
 * through a new TemplateClassLoader and instantiated. A static shared instance backs the static
 * helpers, which AbstractRawTemplate uses to resolve included templates.
 */
package com.bt.platform.utils.template.raw;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.template.Template;
import com.bt.platform.utils.template.TemplateFactory;

import java.io.Reader;
import java.util.List;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;

/**
 * Create implementation class of a Template from a JSP file
 */
public class RawTemplateFactory extends TemplateFactory {
	private static final Logger logger = Logger.getLogger(RawTemplateFactory.class.getName());
		
	public final static String DEFAULT_TEMPLATE_SUPERCLASS = "com.bt.platform.utils.template.raw.AbstractRawTemplate";

	/**
	 * Shared factory behind getRawTemplate, clearTemplates and clearTemplate, so these all use the
	 * one inherited template cache; other instances made through the public constructor keep
	 * separate caches.
	 */
	private static RawTemplateFactory instance = new RawTemplateFactory();

	public RawTemplateFactory() {
	}
	
	public static RawTemplateFactory getInstance() {
		return instance;
	}

	/**
	 * Create a raw template instance of a template URL.
	 * 
	 * @param templateUrl
	 * @return Template
	 */
	public static Template getRawTemplate(String templateUrl) {
		return instance.getTemplate(templateUrl);
	}

	/**
	 * Clear all templates from the factory
	 */
	public static void clearTemplates() {
		instance.clear();
	}

	/**
	 * Clear the specified template from the factory
	 * 
	 * @param templateUrl URL
	 */
	public static void clearTemplate(String templateUrl) {
		instance.clear(templateUrl);
	}

	@Override
	protected Template createTemplate(String templateName, String templateClassName, CtClass templateSuperClass, Reader r) {
		// When a superclass is given, its pool becomes the parent so that class and whatever it
		// refers to stay resolvable; otherwise the new pool has no parent.
		ClassPool cp = new ClassPool(templateSuperClass!=null?templateSuperClass.getClassPool():null);
        // The system path and the context class loader let the default superclass, the imported
        // packages and the classes named in generated source be found.
        cp.appendSystemPath();
        cp.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));

        try {
        	TemplateParser parser = new TemplateParser(r);
			// Parses the whole template before any class is built; the method body taken next is
			// pasted unchanged into every generated rendering method.
			parser.Input();
			StringBuilder body = parser.getMethodBody();
			
			// CONSTRUCT ROOT CLASS
			// --------------------

			// import packages
			cp.clearImportedPackages();
			
			// Each parser import becomes a package import of the pool, so generated source and
			// declared methods can use simple class names from those packages.
			List<String> imports = parser.getImports();
			if (imports != null ) {
				for (String imp : imports) {
					cp.importPackage(imp);
				}
			}

			// use the given super class or the default abstract template
			CtClass superClass = null;			
			// A null superclass selects AbstractRawTemplate, which resolves included templates
			// through the shared factory.
			if (templateSuperClass == null)
				superClass = cp.get(DEFAULT_TEMPLATE_SUPERCLASS);
			else
				superClass = templateSuperClass;
			
			// create the class for the parsed template
			CtClass ctClass = cp.makeClass(templateClassName, superClass);
			// Makes the generated class public and final.
			ctClass.setModifiers(Modifier.PUBLIC + Modifier.FINAL);

			// prefix the simple class name with two underscores
			String simpleName = ctClass.getSimpleName();
			// The simple name gets two leading underscores, e.g. class name "templates.sub.page"
			// becomes "templates.sub.__page"; simpleName keeps the name without them.
			ctClass.setName(ctClass.getPackageName()+".__" + simpleName);
			
			// add all declared methods
			List<String> methodDeclarations = parser.getMethodDeclarations();
			if (methodDeclarations != null) {
				for (int i=0;i<methodDeclarations.size();i++) {
					String methDecl = methodDeclarations.get(i);
					// Compiles the declaration source against the class being built, so it can
					// call inherited helpers such as toScripletString.
					CtMethod meth = CtMethod.make(methDecl, ctClass);
					// declared methods are always private
					meth.setModifiers(Modifier.PRIVATE); 
					ctClass.addMethod(meth);
				}
			}
			
			// abstract method to get name
			// ----------------------------------------------------------------------------------------------
			CtClass stringCtClass = cp.get("java.lang.String");
			// A null parameter list gives getName no parameters.
			CtMethod getNameMeth = new CtMethod(stringCtClass,"getName",null,ctClass);
			getNameMeth.setModifiers(Modifier.PUBLIC+Modifier.FINAL);
			ctClass.addMethod(getNameMeth);
			// Without a template name, getName returns the simple class name without the
			// underscore prefix, e.g. "page".
			String name = (templateName!=null?templateName:simpleName);
			// escape the name so it stays a single string literal in the generated source
			String escapedName = name.replace("\\", "\\\\").replace("\"", "\\\"");
			// The escaped name keeps the generated source one string literal, e.g. name a"b gives
			// the source text "a\"b".
			getNameMeth.setBody("{return \""+escapedName+"\";}");		
			// ----------------------------------------------------------------------------------------------

			// write(Writer out,Object[] args)
			// ----------------------------------------------------------------------------------------------
			CtClass objectArrCtClass = cp.get("java.lang.Object[]");
			StringBuilder sb = new StringBuilder();
			
			CtClass writerCtClass = cp.get("java.io.Writer");
			CtClass ioexpCtClass = cp.get("java.io.IOException");
			// Declares IOException to match the Template interface method it implements.
			CtMethod writeWriterMeth = new CtMethod(CtClass.voidType,"write",new CtClass[]{writerCtClass,objectArrCtClass},ctClass);
			writeWriterMeth.setModifiers(Modifier.PUBLIC + Modifier.FINAL);
			writeWriterMeth.setExceptionTypes(new CtClass[]{ioexpCtClass});
			ctClass.addMethod(writeWriterMeth);
			
			// $1 and $2 are the first two method parameters in Javassist source; copying them into
			// locals gives the parsed body the same names out and _args in each generated method.
			sb.append("{java.io.Writer out = $1;Object[] _args = $2;");
			
			// Appends the parsed body one character at a time after the local declarations.
			for (int i=0;i<body.length();i++) {
				sb.append(body.charAt(i));
			}
			
			sb.append("}");
			
			writeWriterMeth.setBody(sb.toString());				
			// ----------------------------------------------------------------------------------------------
			
			// write(StringBuilder out,Object[] args)
			// ----------------------------------------------------------------------------------------------
			CtClass sbCtClass = cp.get("java.lang.StringBuilder");
			// Same body as the Writer variant, with out typed as StringBuilder and no declared
			// exception.
			CtMethod writeStringBuilderMeth = new CtMethod(CtClass.voidType,"write",new CtClass[]{sbCtClass, objectArrCtClass},ctClass);			
			writeStringBuilderMeth.setModifiers(Modifier.PUBLIC + Modifier.FINAL);
			ctClass.addMethod(writeStringBuilderMeth);
			
			sb = new StringBuilder();
			sb.append("{java.lang.StringBuilder out = $1;Object[] _args = $2;");
			
			for (int i=0;i<body.length();i++) {
				sb.append(body.charAt(i));
			}
			
			sb.append("}");
			
			writeStringBuilderMeth.setBody(sb.toString());				
			// ----------------------------------------------------------------------------------------------
			
			// write(CharBufferBuilder out,Object[] args)
			// ----------------------------------------------------------------------------------------------
			CtClass charBufCtClass = cp.get("com.bt.platform.utils.CharBufferBuilder");
			// Same body again, with out typed as CharBufferBuilder.
			CtMethod writeCharBufMeth = new CtMethod(CtClass.voidType,"write",new CtClass[]{charBufCtClass, objectArrCtClass},ctClass);			
			writeCharBufMeth.setModifiers(Modifier.PUBLIC + Modifier.FINAL);
			ctClass.addMethod(writeCharBufMeth);
			
			sb = new StringBuilder();
			sb.append("{com.bt.platform.utils.CharBufferBuilder out = $1;Object[] _args = $2;");
			
			for (int i=0;i<body.length();i++) {
				sb.append(body.charAt(i));
			}
			
			sb.append("}");
			
			writeCharBufMeth.setBody(sb.toString());				
			// ----------------------------------------------------------------------------------------------
			
			// toString(Object[] args)
			// ----------------------------------------------------------------------------------------------			
			CtMethod toStringMeth = new CtMethod(stringCtClass,"toString",new CtClass[]{objectArrCtClass},ctClass);			
			toStringMeth.setModifiers(Modifier.PUBLIC + Modifier.FINAL);
			ctClass.addMethod(toStringMeth);
			
			sb = new StringBuilder();
			// Renders into a new StringBuilder with initial capacity 256, takes the arguments from
			// the only parameter, and returns the collected text.
			sb.append("{StringBuilder out = new StringBuilder(256);Object[] _args = $1;");
			
			for (int i=0;i<body.length();i++) {
				sb.append(body.charAt(i));
			}
			
			sb.append("return out.toString();}");
			
			toStringMeth.setBody(sb.toString());				
			// ----------------------------------------------------------------------------------------------
			
			Class clazz = ctClass.toClass(new TemplateFactory.TemplateClassLoader(Thread.currentThread().getContextClassLoader()), null);
			
			// After the class is loaded, a folder set through setWriteTemplateFile also receives
			// its class file.
			if (debugFolder != null) {
				ctClass.writeFile(debugFolder);
			}
			
			// Each call to createTemplate defines and loads a new class and returns a new instance
			// of it.
			return (Template)clazz.newInstance();
		} catch (Exception e) {
			// Any failure while parsing, compiling, loading or instantiating reaches callers as an
			// unchecked exception naming the class.
			throw new RuntimeException("Unable to compile template:"+templateClassName,e);
		}
		
	}

}
