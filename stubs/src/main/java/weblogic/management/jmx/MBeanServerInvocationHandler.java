// Stand-in for the service bus server's client side: a proxy of a remote MBean's own interface
// whose calls go through an MBeanServerConnection.
package weblogic.management.jmx;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;

public class MBeanServerInvocationHandler implements InvocationHandler {

    private final MBeanServerConnection connection;
    private final ObjectName name;

    private MBeanServerInvocationHandler(MBeanServerConnection connection, ObjectName name) {
        this.connection = connection;
        this.name = name;
    }

    /**
     * The proxy implements the interface named by the "interfaceClassName" field of the MBean
     * info's descriptor, as a standard MBean has it.
     */
    public static Object newProxyInstance(MBeanServerConnection connection, ObjectName name) {
        String interfaceName;
        try {
            interfaceName = (String)connection.getMBeanInfo(name).getDescriptor().getFieldValue("interfaceClassName");
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        catch (JMException e) {
            throw new IllegalArgumentException("Cannot read the MBean info of " + name, e);
        }
        if (interfaceName == null) {
            throw new IllegalArgumentException("No interface class name in the MBean info of " + name);
        }

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = MBeanServerInvocationHandler.class.getClassLoader();
        }
        Class<?> type;
        try {
            type = Class.forName(interfaceName, false, loader);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot load the interface of " + name, e);
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                                      new MBeanServerInvocationHandler(connection, name));
    }

    /**
     * A getter without arguments reads the attribute, any other method is invoked as an
     * operation. Exceptions the MBean throws come back unwrapped, and a returned ObjectName comes
     * back as a proxy of that MBean.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return invokeObjectMethod(proxy, method, args);
        }

        Object result;
        try {
            result = call(method, args);
        }
        catch (MBeanException e) {
            throw e.getTargetException();
        }
        catch (RuntimeMBeanException e) {
            throw e.getTargetException();
        }
        catch (RuntimeErrorException e) {
            throw e.getTargetError();
        }

        if (result instanceof ObjectName) {
            return newProxyInstance(connection, (ObjectName)result);
        }
        return result;
    }

    private Object call(Method method, Object[] args) throws Exception {
        String methodName = method.getName();
        if ((args == null || args.length == 0) && methodName.startsWith("get") && methodName.length() > 3) {
            return connection.getAttribute(name, methodName.substring(3));
        }

        Class<?>[] types = method.getParameterTypes();
        String[] signature = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            signature[i] = types[i].getName();
        }
        return connection.invoke(name, methodName, args, signature);
    }

    private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return name.hashCode();
            default:
                return "Proxy of " + name;
        }
    }
}
