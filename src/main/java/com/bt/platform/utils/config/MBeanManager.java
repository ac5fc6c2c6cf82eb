/*
 * Keeps a JVM-wide registry of DynamicPropertyDescriptorMBean instances keyed by property file
 * name, and provides static helpers for the MBean server reached through
 * MBeanServerConnectionFactory. Attribute reads, writes and listings branch on the ObjectName's
 * type key. Names with type=DynamicProperty go through the invokeGetProperty, invokeSetProperty
 * and invokeGetPropertyKeys operations, and all other names use standard JMX attribute calls.
 * Generic MBeans are created under DEFAULT_PLATFORM_DOMAIN with a shared class-loader MBean from
 * getLoaderMBean, which creates it on first use. store maps an ObjectName back to its registered
 * descriptor so the descriptor can write itself to disk.
 */
package com.bt.platform.utils.config;

import com.bt.platform.utils.config.jmx.MBeanClassLoader;
import com.bt.platform.utils.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * All consumers of the MBeans should use this class to interact with
 * mbean server
 */
public final class MBeanManager{

    private static Logger logger = Logger.getLogger(MBeanManager.class);

    //Map keyed by property file name(ex: com.bt.platform.channels)
    //NOTE: We need to ensure that only one instance of a particular config mbean
    //exists in a jvm. By maintaining a map for available config mbeans
    //we will ensure that
    private static Map<String,DynamicPropertyDescriptorMBean> mBeans = Collections.synchronizedMap(new HashMap<String,DynamicPropertyDescriptorMBean>());
                
    private MBeanManager(){
        //No op
    }

    /**
     * Retreive the managed property configuration mbean from the config map.
     * If doesn't exist in the map, create a new DynamicPropertyDescriptor instance which
     * would internally create a new mbean and return the mbean.
     * @param propertyFileName
     * @param domain
     * @return
     */
    public static DynamicPropertyDescriptorMBean getMBean(String propertyFileName,String domain){
        // The first lookup takes the map's lock for the get alone. The second, under the lock for
        // the whole check and put, keeps two racing threads from each creating and registering a
        // descriptor for the same file. Creation, including the JMX registration, runs while the
        // lock is held.
        DynamicPropertyDescriptorMBean mBean = mBeans.get(propertyFileName);
        if(mBean == null){
            synchronized(mBeans){
                mBean = mBeans.get(propertyFileName);
                if(mBean == null){
                    // The domain only matters on first creation; later calls with a different
                    // domain get the existing descriptor.
                    mBean = new DynamicPropertyDescriptorMBean(propertyFileName,domain);
                    mBeans.put(propertyFileName,mBean);
                }
            }
        }
        return mBean;
    }
    
    /**
     * A null domain makes the descriptor fall back to DEFAULT_PLATFORM_DOMAIN.
     */
    public static DynamicPropertyDescriptorMBean getMBean(String propertyFileName){
        return getMBean(propertyFileName,null);
    }
    
    //Creates a new config mbean and registers it with the manager,
    //replacing any mbean registered for the same property file name
    public static void registerMBean(String domain,String propertyFileName){
        // The domain comes first in this overload, the reverse of getMBean. The descriptor,
        // including its JMX registration, is built without the map's lock and without any lookup.
        DynamicPropertyDescriptorMBean mBean = new DynamicPropertyDescriptorMBean(propertyFileName,domain);
        mBeans.put(propertyFileName,mBean);        
    }
    
    public static void registerMBean(String propertyFileName){
        DynamicPropertyDescriptorMBean mBean = new DynamicPropertyDescriptorMBean(propertyFileName);
        mBeans.put(propertyFileName,mBean);
    }
    
    /**
     * Keyed by the descriptor's own getPropertyFileName, so later getMBean calls with that name
     * return this instance.
     */
    public static void registerMBean(DynamicPropertyDescriptorMBean mBean){
        mBeans.put(mBean.getPropertyFileName(),mBean);
    }

    /**
     * Creates the MBean with its no-argument constructor.
     */
    public static void registerMBean(String className,String type,String typeName){
        registerMBean(className,type,typeName,null,null);
    }

    /**
     * For example type Cache and typeName main give com.bt.platform:type=Cache,name=main. Nothing
     * happens if that name is already registered, even when className differs. args and sig reach
     * createMBean only when args is non-null, and failures are only logged, with a null name if
     * ObjectName construction failed.
     */
    public static void registerMBean(String className,String type,String typeName,Object[] args,String[] sig){
        ObjectName name = null;
        try {
            MBeanServerConnection connection = MBeanServerConnectionFactory.getMBeanServerConnection();
            String objectName = DynamicMBean.DEFAULT_PLATFORM_DOMAIN+":type="+type+",name="+typeName;
            name = new ObjectName(objectName);                    
            if (!connection.isRegistered(name)) {

                ObjectName loaderMBean = getLoaderMBean();
                if(args != null){
                    connection.createMBean(className,name,loaderMBean,args,sig);
                }
                else{
                    connection.createMBean(className,name,loaderMBean);
                }
                if(logger.isInfoEnabled()){
                    logger.info("Registered mbean:"+name);
                }
            }
        }
        catch (Exception e) {
            logger.warn("Exception in registering mbean with JMX server:"+name+",Cause:"+e.getMessage());
        }
    }

    public static Set<ObjectName> queryMBeans(){
        return queryMBeans(DynamicMBean.DEFAULT_PLATFORM_DOMAIN);
    }

    /**
     * A null domain delegates to the no-argument overload, which supplies the default domain.
     */
    public static Set<ObjectName> queryMBeans(String domainName){
        if(domainName == null){
            return queryMBeans();
        }
        return queryMBeans(domainName,":*");
    }

    public static Set<ObjectName> queryMBeans(String domainName,String queryPattern){
        try {
            // The wildcard follows the domain, so com.bt.platform with pattern :* builds
            // com.bt.platform*:*. That matches every MBean in that domain and in any domain
            // starting with it, such as com.bt.platform.com.bt.platform.
            ObjectName stdMBeanName =  new ObjectName(domainName + "*" + queryPattern);
            return MBeanServerConnectionFactory.getMBeanServerConnection().queryNames(stdMBeanName,null);
        }
        catch (Exception e) {
            logger.error("Exception in quering mbean",e);
        }
        // A failed query returns null, not an empty set.
        return null;
    }


    /**
     * Errors are logged and rethrown wrapped in RuntimeException, unlike getAttribute, which
     * returns null.
     */
    public static void setAttribute(ObjectName name,String attributeName,Object value){
        try{
            //If the name contains type=DynamicProperty, call invokeSetProperty
            String type = name.getKeyProperty("type");
            // The match ignores case, so type=dynamicproperty also takes the operation path, with
            // the value declared as java.lang.Object.
            if(type != null && type.equalsIgnoreCase("DynamicProperty")){
                MBeanServerConnectionFactory.getMBeanServerConnection().invoke(name,"invokeSetProperty",new Object[] {attributeName,value},new String[] {"java.lang.String","java.lang.Object"});
            }
            else{
                MBeanServerConnectionFactory.getMBeanServerConnection().setAttribute(name,new Attribute(attributeName,value));
            }
        }
        catch(Exception e){
            logger.error("Exception in setting attribute",e);
            throw new RuntimeException("Exception in setting attribute "+attributeName+" on "+name,e);
        }
    }
    

    /**
     * Returns null both for a failed call and for a property whose value is null, so callers
     * cannot tell them apart.
     */
    public static Object getAttribute(ObjectName name,String attributeName){
        try{
            //If the name contains type=DynamicProperty, call invokeGetProperty
            String type = name.getKeyProperty("type");
            if(type != null && type.equalsIgnoreCase("DynamicProperty")){
                return MBeanServerConnectionFactory.getMBeanServerConnection().invoke(name,"invokeGetProperty",new Object[] {attributeName},new String[] {"java.lang.String"});
            }
            else{
                return MBeanServerConnectionFactory.getMBeanServerConnection().getAttribute(name,attributeName);
            }
        }
        catch(Exception e){
            logger.error("Exception in getting attribute",e);
        }
        return null;
    }

    public static MBeanAttributeInfo[] getAttributes(ObjectName name){
        try{            
                                    
            MBeanServerConnection conn = MBeanServerConnectionFactory.getMBeanServerConnection();
            String type = name.getKeyProperty("type");
            if(type != null && type.equalsIgnoreCase("DynamicProperty")){
                // Each key in the returned set becomes a readable, writable String attribute info
                // that is not an is-getter, with the key reused as its description. A null set
                // yields a null array.
                Set attrs = (Set)conn.invoke(name,"invokeGetPropertyKeys",new Object[] {},new String[] {});
                MBeanAttributeInfo[] infos = null;
                if(attrs != null){
                    infos = new MBeanAttributeInfo[attrs.size()];
                    Iterator iter = attrs.iterator();
                    int i = 0;
                    while(iter.hasNext()){
                        String attributeName = (String)iter.next();
                        infos[i++] = new MBeanAttributeInfo(attributeName,"java.lang.String",attributeName,true,true,false);
                    }
                }
                return infos;                    
            }
            else{
                // Other MBeans report the attributes declared in their MBeanInfo.
                return conn.getMBeanInfo(name).getAttributes();
            }
        }
        catch(Exception e){
            logger.error("Exception in getting attributes",e);
        }
        return null;
    }

    /**
     * Finds the descriptor by comparing ObjectNames; only descriptors held in the map are found,
     * and the first match is stored.
     */
    public static void store(ObjectName name){
        if(logger.isDebugEnabled()){
            logger.debug("Saving properties :"+name);
        }
        // Iterating the values view of a synchronized map requires holding its lock, which also
        // blocks getMBean creation during the scan.
        synchronized(mBeans){
            for(Iterator<DynamicPropertyDescriptorMBean> iterator = mBeans.values().iterator();iterator.hasNext();){
                DynamicPropertyDescriptorMBean mBean = iterator.next();
                if(name.equals(mBean.getName())){
                    if(logger.isDebugEnabled()){
                        logger.debug("Saving properties to Filesystem for the objectname: "+name);
                    }
                    // The descriptor's store logs its own failures, so reaching this return does
                    // not prove the file was written.
                    mBean.store();
                    return;
                }
            }
        }
        //No mbean is registered with given name
        logger.error("No mbean registered corresponding to name :"+name);
        // Reached only when no registered descriptor's name equals the argument.
        throw new IllegalArgumentException("No mbean registered corresponding to name :"+name);
    }

     public static ObjectName getLoaderMBean(){
        ObjectName loaderMBeanName = null;
        try{                        
            MBeanServerConnection conn = MBeanServerConnectionFactory.getMBeanServerConnection();
            // One fixed name is shared as the class loader for every MBean created by this class
            // and by DynamicMBean.
            loaderMBeanName = new ObjectName(DynamicMBean.DEFAULT_PLATFORM_DOMAIN+":type=MBeanClassLoader,name=DefaultMBeanClassLoader");
            if(!conn.isRegistered(loaderMBeanName)){
                // The second check under the class lock keeps two threads in this JVM from both
                // calling createMBean for the loader.
                synchronized(MBeanManager.class){
                    if(!conn.isRegistered(loaderMBeanName)){
                        conn.createMBean(MBeanClassLoader.class.getName(),loaderMBeanName);
                         if(logger.isInfoEnabled()){
                             logger.info("Registered loader mbean "+loaderMBeanName);
                         }
                    }
                }
            }
        }
        catch(Exception e){
            logger.warn("Exception in creating/querying loader mbean",e);
            // Callers pass this null straight to createMBean as the loader name.
            return null;
        }
        return loaderMBeanName;
    }
}
