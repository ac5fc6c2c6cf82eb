/*
 * Takes the property keys from the AbstractPropertyDescriptorMBean superclass and copies their
 * values into a synchronized, insertion-ordered map. It then publishes them on a DynamicMBean
 * whose domain and name are derived from the dotted property file name. Every getter here reads
 * that local map, which a listener on the DynamicMBean keeps current by writing each attribute
 * changed over JMX back into it. store writes the map to a .properties file under the install.root
 * system property. Setup runs in the constructor after the superclass constructor, whose
 * propertyFileName it needs.
 */
package com.bt.platform.utils.config;

import com.bt.platform.utils.logger.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;

public class DynamicPropertyDescriptorMBean extends AbstractPropertyDescriptorMBean {

    private DynamicMBean mBean;
    /**
     * LinkedHashMap keeps the order of getPropertyKeys; the synchronized wrapper guards against
     * the notification thread writing while callers read.
     */
    private  Map<String,Object> properties = Collections.synchronizedMap(new LinkedHashMap<String,Object>());    
    private Logger logger  = Logger.getLogger(DynamicPropertyDescriptorMBean.class);

    public DynamicPropertyDescriptorMBean(String propertyName){
        this(propertyName,null);
    }

    /**
     * Passes null as the default property name.
     */
    public DynamicPropertyDescriptorMBean(String propertyName,String domain){
        this(propertyName,null,domain);
    }

    public DynamicPropertyDescriptorMBean(String propertyName,String defaultPropertyName,String domain) {        
        super(propertyName,defaultPropertyName);                
        registerProperties(domain);
    }

    
    public ObjectName getName(){
        return mBean.getName();
    }

    /**
     * Casts the stored value to String, so a non-string value in the map would throw
     * ClassCastException.
     */
    public String getPropertyValue(String key){
        return (String)this.properties.get(key);
    }
    
    /**
     * Returns the live key set of the synchronized map; iterating it needs a lock on properties to
     * avoid concurrent changes.
     */
    public Set <String> getPropertyNames(){
        return this.properties.keySet();
    }
    /**
     * The unchecked cast exposes the same live map as Map<String,String>; no copy is made.
     */
    public Map<String,String> getProperties() {
        return (Map)this.properties;
    }


    /**
     * Listeners are held by the DynamicMBean, so they fire on JMX attribute-change notifications,
     * not on local map changes.
     */
    public synchronized  void addPropertyChangeListener(PropertyChangeListener l) {
        mBean.addPropertyChangeListener(l);
    }
    
    public synchronized  void removePropertyChangeListener(PropertyChangeListener l) {
        mBean.removePropertyChangeListener(l);
    }

    
    
    
    /**
     * Any text other than true, in any case, yields false rather than the default; only a missing
     * key yields defaultValue.
     */
    protected boolean getProperty(String key, boolean defaultValue) {
        String prop = getPropertyValue(key);
        if (prop == null) {
            return defaultValue;
        }
        return Boolean.valueOf(prop).booleanValue();
    }
    
    /**
     * Unparsable text falls back to defaultValue; for example 2.5 returns 2.5 while abc returns
     * defaultValue.
     */
    protected double getProperty(String key, double defaultValue) {
        String prop = getPropertyValue(key);
        if (prop == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(prop);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    protected float getProperty(String key, float defaultValue) {
        String prop = getPropertyValue(key);
        if (prop == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(prop);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    /**
     * For example 42 gives 42, while 4.2 or a value with surrounding spaces throws
     * NumberFormatException and returns defaultValue.
     */
    protected int getProperty(String key, int defaultValue) {
        String prop = getPropertyValue(key);
        if (prop == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(prop);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    protected String getProperty(String key, String defaultValue) {
        String prop = getPropertyValue(key);
        if (prop == null) {
            return defaultValue;
        }
        return prop;
    }    
    
    public void store(){
        BufferedOutputStream  bos = null;
        try{            
            String propertyRoot = System.getProperty("install.root");
            if(propertyRoot == null){
                // Thrown inside the try, so the catch below only logs it; store never propagates
                // errors to its caller.
                throw new RuntimeException("<install.root> system property is not defined. will not be able to save properties to filesystem");
            }
            // For example com.bt.platform.channels with install.root /opt/app becomes
            // /opt/app/com/bt/platform/channels.properties; a slash is added only when the root
            // lacks a trailing one.
            String propFileName = propertyFileName.replace('.','/');
            String dirSeparator = "";
            if(!propertyRoot.endsWith("/")){
                dirSeparator = "/";
            }
            String fileName = propertyRoot + dirSeparator + propFileName + ".properties";
            if(logger.isDebugEnabled()){
                logger.debug("Saving properties to file :"+fileName);            
            }
            // Opening with append false truncates any existing file.
            bos = new BufferedOutputStream(new FileOutputStream(fileName,false));
            Properties props = new Properties();
            // Copying under the map's lock keeps a concurrent listener write from disturbing the
            // putAll iteration; a null value makes Properties throw, which is then only logged.
            synchronized(properties){
                props.putAll(properties);
            }
            props.store(bos,null);            
        }
        catch(Exception e){
            logger.error("Exception in store to file system",e);
        }
        finally{
            if(bos != null){
                try{
                    bos.close();
                }
                catch(Exception e){
                    logger.error("Failed to close the stream",e);
                }
            }
        }
    }
 
    
     
    private  void registerProperties(String domainName){
        // Splits at the last dot: com.bt.platform.channels with the default domain gives type name
        // channels and domain com.bt.platform.com.bt.platform. A name with no dot, or a dot only
        // at index 0, becomes the whole type name with the domain unchanged.
        int dotIndex = this.propertyFileName.lastIndexOf(".");
        String typeName = null;
        if(domainName == null){
            domainName = DynamicMBean.DEFAULT_PLATFORM_DOMAIN;
        }
        if(dotIndex > 0){
            typeName = this.propertyFileName.substring(dotIndex+1,this.propertyFileName.length());
            domainName = new StringBuilder(domainName).append(".").append(this.propertyFileName.substring(0,dotIndex)).toString();            
        }
        else{
            typeName = this.propertyFileName;
        }
        mBean = new DynamicMBean(typeName,domainName);

        Set keys = getPropertyKeys();
        Iterator iter = keys.iterator();
        while(iter.hasNext()){
            String key = (String)iter.next();
            // Uses the superclass getProperty, not this class's version, because this map is still
            // being filled and would return null.
            this.properties.put(key,super.getProperty(key,null));            
        }
        // Pushes the initial values in one invokeSetProperties call, which DynamicMBean skips if
        // registration failed.
        mBean.setProperties(this.properties);
        // Registered after the initial push so that later JMX changes flow back into the local
        // map.
        mBean.addPropertyChangeListener(
            new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {                    
                    properties.put(evt.getPropertyName(),evt.getNewValue());
                }
            }
        );
    }
   
}
