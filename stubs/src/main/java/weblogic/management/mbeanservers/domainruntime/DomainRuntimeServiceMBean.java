// Stand-in for the service bus server's domain runtime service: finds the other MBeans by name
// and type.
package weblogic.management.mbeanservers.domainruntime;

public interface DomainRuntimeServiceMBean {

    /**
     * The real interface's object name uses the com.bea domain and a Type key, not this bus
     * domain.
     */
    String OBJECT_NAME = "bus:Name=DomainRuntimeService";

    /**
     * Returns the ObjectName of the MBean registered with this name and type, or null. Through a
     * proxy from MBeanServerInvocationHandler the caller gets a proxy of that MBean instead.
     */
    Object findService(String name, String type, String location);
}
