// Stand-in for the sync host: a schema or WSDL document with every document it imports or
// includes, read for real and resolved relative to the document that refers to it.
package com.bea.sync.model.wsdl;

import com.bea.sync.common.util.FileUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DependencyGraph {

    public static final String TYPE_XSD = "XSD";
    public static final String TYPE_WSDL = "WSDL";

    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * One document: its type (XSD or WSDL), target namespace, URI relative to the root's
     * location and content.
     */
    public static class Node {
        private final String type;
        private final String targetNamespace;
        private final String relativeURI;
        private final String content;

        Node(String type, String targetNamespace, String relativeURI, String content) {
            this.type = type;
            this.targetNamespace = targetNamespace;
            this.relativeURI = relativeURI;
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public String getTargetNamespace() {
            return targetNamespace;
        }

        public String getRelativeURI() {
            return relativeURI;
        }

        /**
         * The last segment of the relative URI.
         */
        public String getName() {
            return relativeURI == null ? null : relativeURI.substring(relativeURI.lastIndexOf('/') + 1);
        }

        public String getContent() {
            return content;
        }
    }

    private final List<Node> nodes = new ArrayList<Node>();

    private DependencyGraph() {
    }

    public Node getRootNode() {
        return nodes.get(0);
    }

    /**
     * The root first, then the documents it depends on, in the order they were found.
     */
    public List<Node> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    /**
     * Reads the document at uri (content already read) and, recursively, every document its
     * xs:import, xs:include, xs:redefine and wsdl:import elements point to. A null target
     * namespace is taken from the document.
     */
    static DependencyGraph read(URI uri, String relativeURI, String content, String targetNamespace)
            throws IOException {
        DependencyGraph graph = new DependencyGraph();
        graph.addDocument(uri, relativeURI, content, targetNamespace, new HashSet<URI>());
        return graph;
    }

    private void addDocument(URI uri, String relativeURI, String content, String targetNamespace,
                             Set<URI> visited) throws IOException {
        visited.add(uri);
        Element root = parse(uri, content).getDocumentElement();
        if (targetNamespace == null && root.hasAttribute("targetNamespace")) {
            targetNamespace = root.getAttribute("targetNamespace");
        }
        String type = root.getLocalName().equals("definitions") ? TYPE_WSDL : TYPE_XSD;
        nodes.add(new Node(type, targetNamespace, relativeURI, content));

        List<String> locations = new ArrayList<String>();
        addLocations(root, XSD_NAMESPACE, "import", "schemaLocation", locations);
        addLocations(root, XSD_NAMESPACE, "include", "schemaLocation", locations);
        addLocations(root, XSD_NAMESPACE, "redefine", "schemaLocation", locations);
        addLocations(root, WSDL_NAMESPACE, "import", "location", locations);
        for (String location : locations) {
            URI dependency = uri.resolve(location);
            if (!visited.contains(dependency)) {
                String dependencyContent = FileUtils.readFromURL(dependency.toURL());
                addDocument(dependency, resolveRelative(relativeURI, location), dependencyContent,
                            null, visited);
            }
        }
    }

    private static void addLocations(Element root, String namespace, String localName,
                                     String attribute, List<String> locations) {
        NodeList elements = root.getElementsByTagNameNS(namespace, localName);
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element)elements.item(i);
            if (element.hasAttribute(attribute)) {
                locations.add(element.getAttribute(attribute));
            }
        }
    }

    /**
     * A relative location is resolved against the relative URI of the document holding it; an
     * absolute one is kept.
     */
    private static String resolveRelative(String relativeURI, String location) {
        try {
            URI locationURI = new URI(location);
            if (locationURI.isAbsolute() || relativeURI == null) {
                return location;
            }
            return new URI(relativeURI).resolve(locationURI).toString();
        }
        catch (Exception e) {
            return location;
        }
    }

    private static Document parse(URI uri, String content) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            InputSource source = new InputSource(new StringReader(content));
            source.setSystemId(uri.toString());
            return factory.newDocumentBuilder().parse(source);
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException("Cannot parse " + uri + ": " + e.getMessage(), e);
        }
    }
}
