// Stand-in for the service bus server: serves the projects and resources of a data folder over JMX
// (configuration, service configuration and domain runtime service MBeans) and over HTTP (the
// resource servlet). The stand-in serves JMX over the JDK's RMI connector with its registry on
// port + 1, because the URL's own port carries the HTTP resource servlet.
package com.bea.wli.sb.stub;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.config.mbeans.ALSBConfigMBean;
import com.bea.wli.sb.management.configuration.ServiceConfigurationMBean;
import com.bea.wli.sb.resources.config.MflEntryDocument;
import com.bea.wli.sb.resources.config.XqueryEntryDocument;
import com.bea.wli.sb.resources.config.XsltEntryDocument;
import com.bea.wli.sb.services.ServiceDefinition;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean;

/**
 * Each top-level directory of the data folder is a project; every file below it is a resource
 * whose extension gives its type id, and an optional "&lt;file&gt;.deps" beside it lists its
 * dependencies as paths relative to the data folder.
 */
public final class BusServer {

    private static final String JNDI_NAME = "weblogic.management.mbeanservers.domainruntime";
    private static final String DOMAIN = "bus";
    private static final String CONFIG_NAME = "ALSBConfig";
    private static final String SERVICE_CONFIG_NAME = "ServiceConfiguration";
    private static final String SERVLET_PATH = "/sbresource";

    private static final String PROJECT = "Project";
    private static final String PROXY_SERVICE = "ProxyService";
    private static final String BUSINESS_SERVICE = "BusinessService";
    private static final String XML_SCHEMA = "XMLSchema";
    private static final String WSDL = "WSDL";
    private static final String MFL = "MFL";
    private static final String XQUERY = "Xquery";
    private static final String XSLT = "XSLT";
    private static final Map<String, String> TYPE_IDS = Map.of("proxy", PROXY_SERVICE,
                                                               "biz", BUSINESS_SERVICE,
                                                               "xsd", XML_SCHEMA,
                                                               "wsdl", WSDL,
                                                               "mfl", MFL,
                                                               "xq", XQUERY,
                                                               "xsl", XSLT);
    private static final String DEPS = ".deps";
    private static final Pattern SCHEMA_LOCATION = Pattern.compile("schemaLocation\\s*=\\s*([\"'])(.*?)\\1");

    private final Map<Ref, Set<Ref>> projects = new LinkedHashMap<Ref, Set<Ref>>();
    private final Map<Ref, Path> files = new HashMap<Ref, Path>();
    private final Map<Ref, Set<Ref>> dependencies = new HashMap<Ref, Set<Ref>>();

    private Registry registry;
    private JMXConnectorServer connectorServer;
    private HttpServer httpServer;

    private BusServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: BusServer <dataDir> <port>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[1]);
        start(new File(args[0]), port);
        System.out.println("Bus stand-in ready: http://localhost:" + port + SERVLET_PATH
                           + ", JMX registry on " + (port + 1));
    }

    /**
     * Loads the data folder and serves HTTP on port and JMX with its RMI registry on port + 1,
     * both on the loopback address only.
     */
    public static BusServer start(File dataDir, int port) throws IOException, JMException {
        BusServer server = new BusServer();
        server.load(dataDir.toPath());
        try {
            server.startJmx(port + 1);
            server.startHttp(port);
        }
        catch (IOException | JMException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public void stop() throws IOException {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (connectorServer != null) {
            connectorServer.stop();
            connectorServer = null;
        }
        if (registry != null) {
            UnicastRemoteObject.unexportObject(registry, true);
            registry = null;
        }
    }

    private void load(Path dataDir) throws IOException {
        File[] dirs = dataDir.toFile().listFiles(File::isDirectory);
        if (dirs == null) {
            throw new FileNotFoundException("No data folder: " + dataDir);
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            Set<Ref> resources = new LinkedHashSet<Ref>();
            projects.put(new Ref(PROJECT, dir.getName()), resources);

            List<Path> paths;
            try (Stream<Path> walk = Files.walk(dir.toPath())) {
                paths = walk.filter(Files::isRegularFile).sorted().toList();
            }
            for (Path path : paths) {
                Ref ref = toRef(dataDir.relativize(path).toString().replace(File.separatorChar, '/'));
                if (ref != null) {
                    resources.add(ref);
                    files.put(ref, path);
                    dependencies.put(ref, readDependencies(path));
                }
            }
        }
    }

    /**
     * "Project/folder/Name.ext" gives the Ref of the extension's type id and full name
     * "Project/folder/Name"; null for a file of no resource type.
     */
    private static Ref toRef(String path) {
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return null;
        }
        String typeId = TYPE_IDS.get(path.substring(dot + 1));
        return typeId == null ? null : new Ref(typeId, path.substring(0, dot));
    }

    private static Set<Ref> readDependencies(Path path) throws IOException {
        Set<Ref> refs = new LinkedHashSet<Ref>();
        Path depsFile = path.resolveSibling(path.getFileName() + DEPS);
        if (Files.exists(depsFile)) {
            for (String line : Files.readAllLines(depsFile, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                Ref ref = toRef(line);
                if (ref == null) {
                    throw new IOException("Not a resource path in " + depsFile + ": " + line);
                }
                refs.add(ref);
            }
        }
        return refs;
    }

    private void startJmx(int registryPort) throws IOException, JMException {
        MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
        mbeanServer.registerMBean(new StandardMBean(new DomainRuntimeService(mbeanServer),
                                                    DomainRuntimeServiceMBean.class),
                                  new ObjectName(DomainRuntimeServiceMBean.OBJECT_NAME));
        mbeanServer.registerMBean(new StandardMBean(new Config(), ALSBConfigMBean.class),
                                  serviceName(CONFIG_NAME, ALSBConfigMBean.TYPE));
        mbeanServer.registerMBean(new StandardMBean(new ServiceConfiguration(), ServiceConfigurationMBean.class),
                                  serviceName(SERVICE_CONFIG_NAME, ServiceConfigurationMBean.TYPE));

        // The remote objects listen on the loopback address only, so their stubs must name it.
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "localhost");
        }
        RMIServerSocketFactory sockets = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        registry = LocateRegistry.createRegistry(registryPort, null, sockets);
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + registryPort + "/" + JNDI_NAME);
        Map<String, Object> env = Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbeanServer);
        connectorServer.start();
    }

    private static ObjectName serviceName(String name, String type) throws MalformedObjectNameException {
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("Name", name);
        keys.put("Type", type);
        return new ObjectName(DOMAIN, keys);
    }

    private void startHttp(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext(SERVLET_PATH, this::serveResource);
        httpServer.start();
    }

    /**
     * GET /sbresource?PROXY/fullName gives the proxy's WSDL, ?SCHEMA/fullName a schema and
     * ?MFL/fullName an MFL; anything else is not found.
     */
    private void serveResource(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String text = null;
        if (query != null && query.indexOf('/') > 0) {
            String kind = query.substring(0, query.indexOf('/'));
            String fullName = query.substring(query.indexOf('/') + 1);
            Ref ref = null;
            if (kind.equals("PROXY")) {
                ref = firstDependency(new Ref(PROXY_SERVICE, fullName), WSDL);
            }
            else if (kind.equals("SCHEMA")) {
                ref = new Ref(XML_SCHEMA, fullName);
            }
            else if (kind.equals("MFL")) {
                ref = new Ref(MFL, fullName);
            }
            if (ref != null && files.containsKey(ref)) {
                text = withServletSchemaLocations(ref, readText(ref));
            }
        }

        byte[] body = (text != null ? text : "Not found: " + query).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (text != null ? "text/xml" : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(text != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A WSDL or schema names the schemas it imports by file name ("Order.xsd"), as they lie side
     * by side in the service's zip. Served over HTTP, each such location becomes the servlet URL of
     * that schema, relative to the servlet URL the text is read from.
     */
    private String withServletSchemaLocations(Ref ref, String text) {
        Map<String, String> locations = new HashMap<String, String>();
        for (Ref dependency : dependencies.get(ref)) {
            if (dependency.getTypeId().equals(XML_SCHEMA)) {
                locations.put(dependency.getLocalName() + ".xsd",
                              SERVLET_PATH.substring(1) + "?SCHEMA/" + dependency.getFullName().replace(" ", "%20"));
            }
        }
        Matcher matcher = SCHEMA_LOCATION.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String location = locations.getOrDefault(matcher.group(2), matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    "schemaLocation=" + matcher.group(1) + location + matcher.group(1)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private Ref firstDependency(Ref ref, String typeId) {
        Set<Ref> refs = dependencies.get(ref);
        if (refs != null) {
            for (Ref dependency : refs) {
                if (dependency.getTypeId().equals(typeId)) {
                    return dependency;
                }
            }
        }
        return null;
    }

    private Path file(Ref ref) throws NotFoundException {
        Path path = files.get(ref);
        if (path == null) {
            throw new NotFoundException("Resource not found: " + ref);
        }
        return path;
    }

    private String readText(Ref ref) {
        try {
            return Files.readString(files.get(ref), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final class Config implements ALSBConfigMBean {

        public Set<Ref> getProjects() {
            return new LinkedHashSet<Ref>(projects.keySet());
        }

        public Set<Ref> getResources(Ref project) throws NotFoundException {
            Set<Ref> resources = projects.get(project);
            if (resources == null) {
                throw new NotFoundException("Project not found: " + project);
            }
            return new LinkedHashSet<Ref>(resources);
        }

        public Set<Ref> getDependencies(Ref ref) throws NotFoundException {
            file(ref);
            return new LinkedHashSet<Ref>(dependencies.get(ref));
        }

        /**
         * The entry document of an MFL, XQuery or XSLT resource, holding its text.
         */
        public XmlObject getResourceData(Ref ref) throws NotFoundException {
            file(ref);
            String text = readText(ref);
            switch (ref.getTypeId()) {
                case MFL:
                    MflEntryDocument mfl = MflEntryDocument.Factory.newInstance();
                    mfl.addNewMflEntry().setMfl(text);
                    return mfl;
                case XQUERY:
                    XqueryEntryDocument xquery = XqueryEntryDocument.Factory.newInstance();
                    xquery.addNewXqueryEntry().setXquery(text);
                    return xquery;
                case XSLT:
                    XsltEntryDocument xslt = XsltEntryDocument.Factory.newInstance();
                    xslt.addNewXsltEntry().setXslt(text);
                    return xslt;
                default:
                    throw new NotFoundException("No resource data for " + ref);
            }
        }
    }

    private final class ServiceConfiguration implements ServiceConfigurationMBean {

        public ServiceDefinition getServiceDefinition(Ref ref) throws NotFoundException {
            if (!ref.getTypeId().equals(PROXY_SERVICE) && !ref.getTypeId().equals(BUSINESS_SERVICE)) {
                throw new NotFoundException("Not a service: " + ref);
            }
            Path path = file(ref);
            try {
                // The file's root element is dropped, so that its content is the definition.
                return ServiceDefinition.Factory.parse(path.toFile(),
                                                       new XmlOptions().setLoadReplaceDocumentElement(null));
            }
            catch (XmlException | IOException e) {
                throw new IllegalStateException("Cannot read the service definition " + path, e);
            }
        }

        /**
         * A zip of the service's first WSDL as "Name.wsdl" and of the schemas it depends on,
         * directly or through other schemas, each as "Name.xsd".
         */
        public byte[] getServiceRessources(Ref ref) throws NotFoundException {
            file(ref);
            List<Ref> entries = new ArrayList<Ref>();
            Ref wsdl = firstDependency(ref, WSDL);
            if (wsdl != null) {
                file(wsdl);
                entries.add(wsdl);
                for (int i = 0; i < entries.size(); i++) {
                    for (Ref dependency : dependencies.get(entries.get(i))) {
                        if (dependency.getTypeId().equals(XML_SCHEMA) && !entries.contains(dependency)) {
                            file(dependency);
                            entries.add(dependency);
                        }
                    }
                }
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Set<String> names = new LinkedHashSet<String>();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Ref entry : entries) {
                    String name = entry.getLocalName() + (entry.getTypeId().equals(WSDL) ? ".wsdl" : ".xsd");
                    if (names.add(name)) {
                        zip.putNextEntry(new ZipEntry(name));
                        zip.write(Files.readAllBytes(files.get(entry)));
                        zip.closeEntry();
                    }
                }
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        }
    }

    private static final class DomainRuntimeService implements DomainRuntimeServiceMBean {

        private final MBeanServer mbeanServer;

        DomainRuntimeService(MBeanServer mbeanServer) {
            this.mbeanServer = mbeanServer;
        }

        /**
         * The location argument is ignored here: the service is looked up in this one MBean server
         * by its name and type alone, whereas WebLogic's domain runtime service uses location to
         * name the server that hosts the MBean.
         */
        public Object findService(String name, String type, String location) {
            try {
                ObjectName objectName = serviceName(name, type);
                return mbeanServer.isRegistered(objectName) ? objectName : null;
            }
            catch (MalformedObjectNameException e) {
                return null;
            }
        }
    }
}
