/*
 * Compiles a template source, read through JSPParser, into a new class at runtime with Javassist
 * and returns an instance of it as an XMLTemplate. The class extends AbstractXMLTemplate unless
 * another superclass is given. It gains the parsed private methods, a getName method, and a
 * toXMLImpl whose body wraps the parsed code with the locals it uses. Static helpers forward
 * lookups and clearing to one shared instance.
 */
package com.bt.platform.utils.template.xml;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.template.Template;
import com.bt.platform.utils.template.TemplateFactory;

import java.io.InputStream;
import java.io.Reader;
import java.util.List;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;

public class XMLTemplateFactory extends TemplateFactory{

    private static final Logger logger = Logger.getLogger(XMLTemplateFactory.class.getName());
    
    public static final String DEFAULT_TEMPLATE_SUPERCLASS = "com.bt.platform.utils.template.xml.AbstractXMLTemplate";

    private static XMLTemplateFactory instance = new XMLTemplateFactory();

    public static XMLTemplateFactory getInstance(){
        return instance;
    }

    /**
     * Casts whatever the shared instance returns; AbstractXMLTemplate resolves included templates
     * through this method.
     */
    public static XMLTemplate getXMLTemplate(String templateUrl){
        return (XMLTemplate) instance.getTemplate(templateUrl);
    }

    public static void clearTemplates(){
        instance.clear();
    }

    public static void clearTemplate(String templateUrl){
        instance.clear(templateUrl);
    }

    @Override
    protected Template createTemplate(String templateName, String templateClassName, CtClass templateSuperClass, Reader r) {
        // The pool is a child of the superclass's pool when one is given and has no parent
        // otherwise. System and context-loader paths are added so that classes resolve during
        // compilation.
        ClassPool cp = new ClassPool(templateSuperClass != null?templateSuperClass.getClassPool():null);
        cp.appendSystemPath();
        cp.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
        InputStream is = null;
        try {
            JSPParser parser = new JSPParser(r);
            parser.Input();
            StringBuilder body = parser.getMethodBody();
            // Only the packages named by the template's page imports are added, so its code can
            // use their classes by simple name.
            cp.clearImportedPackages();
            List<String> imports = parser.getImports();
            if (imports != null) {
                for (String imp : imports) {
                    cp.importPackage(imp);
                }
            }
            CtClass superClass = null;
            if (templateSuperClass == null){
                superClass = cp.get(DEFAULT_TEMPLATE_SUPERCLASS);
            }else{
                superClass = templateSuperClass;
            }
            CtClass ctClass = cp.makeClass(templateClassName, superClass);
            ctClass.setModifiers(Modifier.FINAL + Modifier.PUBLIC);
            // Taken before the rename, so a class name of a.b.Foo becomes the class a.b.__Foo,
            // while getName still reports Foo when templateName is null.
            String simpleName = ctClass.getSimpleName();
            // Generated class gets a "__" prefix on its simple name
            ctClass.setName(ctClass.getPackageName() + ".__" + ctClass.getSimpleName());
            List<String> methodDeclarations = parser.getMethodDeclarations();
            if (methodDeclarations != null) {
                for (int i = 0; i < methodDeclarations.size(); i++) {
                    String methDecl = methodDeclarations.get(i);
                    CtMethod meth = CtMethod.make(methDecl, ctClass);
                    // Every declared method is made private, whatever modifiers the template
                    // wrote.
                    meth.setModifiers(Modifier.PRIVATE);
                    ctClass.addMethod(meth);
                }
            }
            CtClass stringCtClass = cp.get("java.lang.String");
            CtMethod getNameMeth = new CtMethod(stringCtClass, "getName", null, ctClass);
            getNameMeth.setModifiers(Modifier.FINAL + Modifier.PUBLIC);
            ctClass.addMethod(getNameMeth);
            String name = (templateName != null) ? templateName : simpleName;
            getNameMeth.setBody("{return \"" + name + "\";}");
            CtClass stringbuilderClass = cp.get("java.lang.StringBuilder");
            CtClass argCtClass = cp.get("java.lang.Object[]");
            // Implements the abstract toXMLImpl(Object[]) of AbstractXMLTemplate, which toXML and
            // the write methods call.
            CtMethod toXMLImplMethod = new CtMethod(stringbuilderClass, "toXMLImpl", new CtClass[] { argCtClass }, ctClass);
            toXMLImplMethod.setModifiers(Modifier.FINAL + Modifier.PROTECTED);
            ctClass.addMethod(toXMLImplMethod);
            StringBuilder sb = new StringBuilder();
            // The preamble declares the locals the parsed body works with: the output buffer, the
            // arguments as _args, and the stack and attribute map that elementStart and elementEnd
            // take.
            sb.append("{StringBuilder out = new StringBuilder(256);");
            sb.append("Object[] _args = $1;");
            sb.append("java.util.List stack = new java.util.ArrayList();");
            sb.append("com.bt.platform.services.process.ProcessExecutionContext _ctx = com.bt.platform.services.process.impl.ProcessExecutionEngine.currentContext();");
            // While the body runs, the buffer is published in the current process context as _out,
            // and it is removed just before being returned.
            sb.append("_ctx.addAttribute(\"_out\",out);");
            sb.append("java.util.Map attributes = new java.util.LinkedHashMap(4);");
            sb.append("StringBuilder attributeValue = new StringBuilder();");
            for (int i = 0; i < body.length(); i++) {
                sb.append(body.charAt(i));
            }
            sb.append("_ctx.removeAttribute(\"_out\");");
            sb.append("return out;}");
            String methBody = sb.toString();
            toXMLImplMethod.setBody(methBody);
            if (logger.isDebugEnabled()) {
                logger.debug("Template Body:" + methBody);
            }
            // Defined through a TemplateClassLoader whose parent is the thread's context loader;
            // when debugFolder is set, the class file is also written there.
            Class clazz = ctClass.toClass(new TemplateClassLoader(Thread.currentThread().getContextClassLoader()), null);
            if (debugFolder != null){
                ctClass.writeFile(debugFolder);
            }
            return (XMLTemplate) clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to compile template : " + templateClassName, e);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
    }

    public static class XMLTemplateClassLoader extends ClassLoader {

        public XMLTemplateClassLoader(ClassLoader parent) {
            super(parent);
        }
    }
}
