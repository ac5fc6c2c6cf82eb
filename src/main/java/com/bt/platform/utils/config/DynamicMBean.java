/*
 * Wraps one JMX MBean of type DynamicProperty on the connection from MBeanServerConnectionFactory,
 * creating it at construction if its ObjectName is not yet registered. Reads and single writes go
 * through MBeanManager, and bulk writes call an operation directly. Construction also subscribes a
 * NotificationListenerImpl to the MBean, so each attribute-change notification it emits becomes a
 * PropertyChangeEvent for the local listener list. Every read and write is skipped while
 * isRegistered is false, which happens when setup in registerMBean throws; getPropertyValue then
 * returns null and writes are dropped.
 */
package com.bt.platform.utils.config;

import com.bt.platform.utils.config.jmx.ConfigurationPropertyBean;
import com.bt.platform.utils.logger.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class DynamicMBean {

    /**
     * Default JMX domain, also used by DynamicPropertyDescriptorMBean and MBeanManager when they
     * build object names.
     */
    public final static String DEFAULT_PLATFORM_DOMAIN = "com.bt.platform";
    //Property change listeners
    private List listeners = new ArrayList();
    //Domain of the mbean on the jmx server
    private String domainName = DEFAULT_PLATFORM_DOMAIN;
    private String mBeanName;
    /**
     * Assigned in registerMBean before the registration check, so it holds the built name even
     * when later setup fails.
     */
    private ObjectName name;    
    //Flag indicating whether the mbean is registered with jmx server
    private boolean isRegistered;    
    private static Logger logger = Logger.getLogger(DynamicMBean.class);


    public DynamicMBean(String mBeanName){
        this(mBeanName,null);
    }
    
    /**
     * A null domainName keeps DEFAULT_PLATFORM_DOMAIN. Registration runs inside the constructor,
     * so the caller gets an object already wired to JMX, or already marked unregistered.
     */
    public DynamicMBean(String mBeanName,String domainName){
        this.mBeanName = mBeanName;
        if(domainName != null){
            this.domainName = domainName;
        }
        registerMBean();
    }

    /**
     * Pushes one value to the MBean, or does nothing when the MBean is not registered.
     */
    public void addProperty(String name,Object value){
        registerProperty(name,value);
    }

    /**
     * Values are sent to the MBean but not kept here; getPropertyValue reads them back from the
     * server.
     */
    public void setProperties(Map<String,Object> props){        
        registerProperties(props);

    }

    /**
     * MBeanManager.getAttribute uses the invokeGetProperty operation because the name carries
     * type=DynamicProperty; null comes back when unregistered or when that call fails.
     */
    public Object getPropertyValue(String propertyName){
        Object val = null;
        if(isRegistered){
            val = MBeanManager.getAttribute(name,propertyName);
        }
        return val;
    }

    public ObjectName getName(){
        return name;
    }


    /**
     * Is the mbean registered on the jmx server. if not, mbean won't be
     * accessible through jmx console
     * @return true or false
     */
    public boolean isRegistered(){
        return this.isRegistered;
    }
    
    public synchronized  void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.add(l);
    }
    
    public synchronized  void removePropertyChangeListener(PropertyChangeListener l) {        
        listeners.remove(l);
    }

    /**
     * Synchronized like add and remove, so the list cannot change during the loop. The event
     * constructor takes oldValue before newValue, the reverse of this method's parameters. Nothing
     * is built when there are no listeners.
     */
    protected final synchronized void firePropertyChangeEvent(String key,Object newValue,Object oldValue){    
        if(listeners.size() > 0){
            PropertyChangeEvent event = new PropertyChangeEvent(this,key,oldValue,newValue);
            for(int i=0;i<listeners.size();i++){
                ((PropertyChangeListener)listeners.get(i)).propertyChange(event);        
            }    
        }        
    }


    /**
     * Non-static inner class so it can call firePropertyChangeEvent on the enclosing instance;
     * notifications that are not AttributeChangeNotification are ignored.
     */
    class NotificationListenerImpl implements NotificationListener {
        public void handleNotification(Notification notification, Object handback) {            
            if (notification instanceof AttributeChangeNotification) {
                AttributeChangeNotification attrChangeNotification = (AttributeChangeNotification) notification;
                String attributeName = attrChangeNotification.getAttributeName();
                // The casts assume String old and new values; other value types would throw
                // ClassCastException here.
                String oldValue = (String) attrChangeNotification.getOldValue();
                String newValue = (String) attrChangeNotification.getNewValue();
                firePropertyChangeEvent(attributeName,newValue,oldValue);
            }
        }
    } 
    
    private void registerMBean(){
        try {
            MBeanServerConnection connection = getMBeanServerConnection();
            //Setup the name of our mbean
            String typeName = this.mBeanName;
            // For example mBeanName channels in domain com.bt.platform gives
            // com.bt.platform:type=DynamicProperty,name=channels; the type key is what makes
            // MBeanManager route calls through its invoke operations.
            String objectName = domainName+":type=DynamicProperty,name="+typeName;
            name = new ObjectName(objectName);                    
            //check if the bean is registered already
            if (!connection.isRegistered(name)) {

                ObjectName loaderMBean = MBeanManager.getLoaderMBean();
                //create new bean
                connection.createMBean(ConfigurationPropertyBean.class.getName(),name,loaderMBean);
            }            
            // Added even when the MBean already existed, so each DynamicMBean instance with the
            // same name holds its own subscription and receives its own events.
            getMBeanServerConnection().addNotificationListener(name, new NotificationListenerImpl(), null, null);
            // Set only after both creation and subscription succeed; any earlier exception leaves
            // it false.
            isRegistered = true;                    
        }
        catch (Exception e) {
            logger.warn("Exception in registering properties with JMX server, Properties will not be available on JMX console");            
        }        
    }


    private void registerProperties(Map<String,Object> properties){
        if(isRegistered){
            try {
                MBeanServerConnection connection = getMBeanServerConnection();
                AttributeList attrs = new AttributeList(properties.size());
                for(Map.Entry<String,Object> entry: properties.entrySet()){
                    String propName = entry.getKey();
                    Object val = entry.getValue();

                    attrs.add(new Attribute(propName,val)); 
                }
                // Sends the whole map to the invokeSetProperties operation in a single remote
                // call.
                connection.invoke(name,"invokeSetProperties",new Object[] {properties},new String[] {Map.class.getName()});
            }
            catch (Exception e) {
                logger.warn("Exception in registering properties with JMX server, Properties will not be available on JMX console",e);
            }
        }
    }
    
    /**
     * Unlike registerProperties, failures are not caught here: MBeanManager.setAttribute rethrows
     * them as RuntimeException to the caller of addProperty.
     */
    private void registerProperty(String key,Object value){
        if(isRegistered){
            MBeanManager.setAttribute(name,key,value);
        }
    }
    
    private MBeanServerConnection getMBeanServerConnection() {
        return MBeanServerConnectionFactory.getMBeanServerConnection();
    }            
}
