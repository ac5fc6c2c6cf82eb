/*
 * Turns a root folder of Java sources into live objects: each folder holding .java files gets its
 * own DynamicClassloader, and each class that loader defines is instantiated once with its
 * no-argument constructor. Both maps are keyed by folder path. The whole tree loads lazily on the
 * first getInstances call, and the reload methods later rebuild one file, one folder or
 * everything.
 */
package com.bt.platform.utils.management.snmp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicLoader {
    private String rootPath;
    private boolean isLoaded;
    private Map<String,DynamicClassloader> dynamicClassLoaders = new HashMap<String,DynamicClassloader>();
    private Map<String,List<Object>> dynamicInstances = new HashMap<String,List<Object>>();
    
    public DynamicLoader(String rootPath) {
        this.rootPath = rootPath;
    }
    
    /**
     * Double-checked lazy load of the whole tree; the map returned is the live internal one, so
     * later reloads show through it.
     */
    public Map<String,List<Object>> getInstances() {
        if (!isLoaded) {
            synchronized(this) {
                if (!isLoaded) {
                    loadAll();
                    isLoaded = true;
                }
            }
        }
        return dynamicInstances;
    }
    
    public void reload(String fileOrfolderName,boolean loadChildren) {
        File f = new File(fileOrfolderName);
        if (f.isDirectory()) {
            reload(f,loadChildren);
        } else {
            if (fileOrfolderName.endsWith(".java")) {
                String folder = f.getParent();
                DynamicClassloader loader = dynamicClassLoaders.get(folder);
                if (loader!=null) {
                    try {
                        loader.reloadJavaFile(fileOrfolderName);
                    } catch (Exception e) {
                        dynamicClassLoaders.remove(folder);
                        dynamicInstances.remove(folder);
                    }
                }
                // A file whose folder has no loader yet causes the whole folder to be loaded
                // instead.
                if (loader==null) {
                    reload(f.getParentFile(),loadChildren);
                }
            }
        }
    }
    
    public void reload(File folder,boolean loadChildren) {
        load(folder,loadChildren);
    }
    
    public void reloadAll() {
        dynamicInstances.clear();
        dynamicClassLoaders.clear();
        loadAll();
    }
    
    public void loadAll() {
        File root = new File(rootPath);
        load(root,true);
    }

    private void load(File f,boolean loadSubFolders) {
        File[] children = f.listFiles();
        List<String> javaFileNames = null;
        // Without loadSubFolders, a subfolder falls to the else branch and is skipped, because its
        // path does not end in .java.
        for (int i=0;i<children.length;i++) {
            File child = children[i];
            if (loadSubFolders && child.isDirectory()) {
                load(child,loadSubFolders);
            } else {
                String fileName = child.getPath();
                if (fileName.endsWith(".java")) {
                    if (javaFileNames==null) {
                        javaFileNames = new ArrayList<String>();
                    }
                    javaFileNames.add(fileName);
                }
            }
        }
        if (javaFileNames!=null) {
            // Building the loader compiles and defines every collected file at once; put replaces
            // any earlier loader and instances for this folder.
            DynamicClassloader loader = new DynamicClassloader(getClass().getClassLoader(),rootPath,f.getPath(),javaFileNames);
            dynamicClassLoaders.put(f.getPath(),loader);
            Collection<Class> classes = loader.getClasses();
            List<Object> instances = new ArrayList<Object>();
            for (Class clazz: classes) {
                try {
                    Object instance = clazz.newInstance();
                    instances.add(instance);
                } catch (Exception e) {
                    // A class that cannot be instantiated has its stack trace printed and is left
                    // out; the rest of the folder still loads.
                    e.printStackTrace();
                }
            }
            dynamicInstances.put(f.getPath(),instances);
        }
    }
}
