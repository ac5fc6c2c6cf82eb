/*
 * Compiles Java sources at runtime with the JDK compiler into a classes folder under the source
 * root and defines the results in this loader. The constructor compiles and defines every file it
 * is given, keeping the classes by dotted name in insertion order for getClasses. reloadJavaFile
 * recompiles one file and either redefines its existing class through instrumentation or defines
 * it as a new one. Any other class requested by name is read from the classes folder by findClass.
 */
package com.bt.platform.utils.management.snmp;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.tools.instrument.InstrumentationUtils;
import com.sun.tools.javac.Main;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.instrument.ClassDefinition;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DynamicClassloader extends ClassLoader {
    private String folderName;
    private String rootSrcFolder;
    private String classfolderName;
    /**
     * Keyed by dotted class name; insertion order makes getClasses, and so instance creation,
     * follow the order in which the files were given.
     */
    private Map<String,Class> loadedClasses = new LinkedHashMap<String,Class>();
    private static Logger logger = Logger.getLogger(DynamicClassloader.class);
    
    DynamicClassloader(ClassLoader parent,String rootSrcFolder,String folderName,List<String> javaFileNames) {
        super(parent);
        this.rootSrcFolder = rootSrcFolder;
        this.folderName = folderName;
        // Every loader built with the same root shares this folder, so compiled class files from
        // all folders land in one tree; they end in .class and so are never collected as sources.
        this.classfolderName = rootSrcFolder+"/classes";
        File f = new File(classfolderName);
        f.mkdirs();
        loadJavaFiles(javaFileNames);
    }
    
    public Collection<Class> getClasses() {
        return loadedClasses.values();
    }
    
    public void reloadJavaFile(String fileName) {
        String className = getClassName(fileName);
        Class clazz = loadedClasses.get(className);
        byte[] bytes = compile(fileName);
        // A class already defined keeps its identity and its existing objects; instrumentation
        // swaps in the new bytecode, within the JVM's redefinition limits, such as no added fields
        // or methods.
        if (clazz!=null) {
            ClassDefinition classDef = new ClassDefinition(clazz,bytes);
            InstrumentationUtils.redefineClass(classDef); 
        } else {
            // A file not seen before is defined as a new class in this loader and added to the
            // map.
            clazz = defineClass(className,bytes,0,bytes.length);
            loadedClasses.put(className,clazz);
        }
    }
    
    public void loadJavaFiles(List<String> javaFileNames) {
        for (int i=0;i<javaFileNames.size();i++) {
            String fileName = javaFileNames.get(i);
            String className = getClassName(fileName);
            byte[] bytes = compile(fileName);
            // The defined name comes from the file's path, so the path under the root must match
            // the class's package and name, or defineClass fails.
            Class clazz = defineClass(className,bytes,0,bytes.length);
            loadedClasses.put(className,clazz);
        }
    }

    /**
     * Compiles into the shared classes folder and returns the compiled class file's bytes; javac
     * messages go to standard out. This needs the JDK's javac classes at runtime. A nonzero status
     * throws a RuntimeException naming the file.
     */
    private byte[] compile(String javaFileName) {
        String[] optionsAndSources = new String[] {
                "-d", classfolderName,
                javaFileName
        };
        PrintWriter listing = new PrintWriter(System.out,false);
        int status = Main.compile(optionsAndSources,listing);
        if (status==0) {
            try {
                // The dotted class name becomes a path under the classes folder; for example,
                // a.b.C reads a/b/C.class there.
                return Files.readAllBytes(Paths.get(classfolderName,getClassName(javaFileName).replace(".", "/")+".class"));
            } catch (IOException e) {
                throw new RuntimeException("Unable to read class of java file:"+javaFileName,e);
            }
        }
        throw new RuntimeException("Unable to compile java file:"+javaFileName);
    }
    
    /**
     * Reads a compiled class from the classes folder by its dotted name, e.g. a.b.C from
     * classes/a/b/C.class. Any read or define error is logged and thrown on as a
     * ClassNotFoundException.
     */
    @Override public Class findClass(String name) throws ClassNotFoundException {
        String relFileName = name.replace(".", "/");
        String absFileName = classfolderName+"/"+relFileName+".class";
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(absFileName))) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len = -1;
            while ((len=bis.read(buf))!=-1) {
                bos.write(buf,0,len);
            }
            byte[] bytes = bos.toByteArray();
            return defineClass(name,bytes,0,bytes.length);
        } catch (Exception e) {
            logger.error("Exception in findclass:"+name,e);
            throw new ClassNotFoundException(name,e);
        }
    }
    
    // Turns a source path below the root folder into a dotted class name.
    private String getClassName(String javaFileName) {
        // Cuts off the root prefix and the five-character .java suffix, then turns every slash or
        // backslash into a dot; when the text after the root is a/b/C.java, the result is a.b.C.
        String relativeJavaFileName = javaFileName.substring(rootSrcFolder.length(),javaFileName.length()-5);
        char[] chars = relativeJavaFileName.toCharArray();
        for (int i=0;i<chars.length;i++) {
            if (chars[i]=='\\' || chars[i]=='/') {
                chars[i] = '.';
            }
        }
        return new String(chars);
    }
    
}
