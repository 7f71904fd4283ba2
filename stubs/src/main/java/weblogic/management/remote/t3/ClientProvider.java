// Stand-in for the service bus server's "t3" JMX client. The stand-in serves JMX over the JDK's
// RMI connector with its registry on port + 1, because the URL's own port carries the HTTP resource servlet.
package weblogic.management.remote.t3;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.naming.Context;

public class ClientProvider implements JMXConnectorProvider {

    private static final String PROTOCOL = "t3";
    private static final String JNDI_PREFIX = "/jndi/";

    /**
     * Maps service:jmx:t3://host:port/jndi/name to service:jmx:rmi:///jndi/rmi://host:port+1/name
     * and the JNDI principal and credentials to the connector's credentials. The connector is
     * returned unconnected: JMXConnectorFactory.connect connects it.
     */
    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment)
            throws IOException {
        if (!PROTOCOL.equals(serviceURL.getProtocol())) {
            throw new MalformedURLException("Protocol not " + PROTOCOL + ": " + serviceURL.getProtocol());
        }
        String path = serviceURL.getURLPath();
        if (path.startsWith(JNDI_PREFIX)) {
            path = path.substring(JNDI_PREFIX.length());
        }
        // The real t3 provider connects to the URL's own host and port over t3, with no RMI
        // registry lookup.
        JMXServiceURL rmiURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + serviceURL.getHost() + ":"
                                                 + (serviceURL.getPort() + 1) + "/" + path);

        Map<String, Object> env = new HashMap<String, Object>();
        if (environment != null) {
            env.putAll(environment);
        }
        env.put(JMXConnector.CREDENTIALS, new String[]{(String)env.get(Context.SECURITY_PRINCIPAL),
                                                       (String)env.get(Context.SECURITY_CREDENTIALS)});
        return new RMIConnector(rmiURL, env);
    }
}
