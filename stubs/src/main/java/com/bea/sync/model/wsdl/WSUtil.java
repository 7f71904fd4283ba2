// Stand-in for the sync host: reads WSDL documents (WSDL4J) and builds SCA web service
// interfaces and bindings from them.
package com.bea.sync.model.wsdl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.osoa.xmlns.sca.x10.WSDLPortType;
import org.osoa.xmlns.sca.x10.WebServiceBinding;
import org.xml.sax.InputSource;

public class WSUtil {

    /**
     * Reads the WSDL at a URL (anything with a scheme, e.g. http: or file:) or a file path.
     * Imports are resolved relative to that location, which becomes the document base URI.
     */
    public static Definition getWSDLDefinition(String uriOrPath) throws IOException, WSDLException {
        URL url;
        if (uriOrPath.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {
            url = new URL(uriOrPath);
        }
        else {
            url = new File(uriOrPath).toURI().toURL();
        }
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        try (InputStream in = url.openStream()) {
            return reader.readWSDL(url.toString(), new InputSource(in));
        }
    }

    /**
     * The port type of the named binding, or null.
     */
    public static WSDLPortType createWSDLPortType(Definition definition, QName bindingQName) {
        if (definition == null || bindingQName == null) {
            return null;
        }
        javax.wsdl.Binding binding = (javax.wsdl.Binding)definition.getAllBindings().get(bindingQName);
        return binding == null ? null : createWSDLPortType(binding.getPortType());
    }

    /**
     * The port type of the binding of the named port, in any service, or null.
     */
    public static WSDLPortType createWSDLPortType(Definition definition, String portName) {
        Port port = findPort(definition, portName);
        if (port == null || port.getBinding() == null) {
            return null;
        }
        return createWSDLPortType(port.getBinding().getPortType());
    }

    /**
     * A web service binding whose wsdlElement names the port ("ns#wsdl.port(Service/Port)")
     * when the named port exists, else the binding ("ns#wsdl.binding(Name)") when it exists;
     * otherwise null. Its wsdlLocation is where the WSDL was read from.
     */
    public static WebServiceBinding createWSBinding(Definition definition, String portName,
                                                    QName bindingQName) {
        if (definition == null) {
            return null;
        }
        String wsdlElement = null;
        Service service = findService(definition, portName);
        if (service != null) {
            wsdlElement = service.getQName().getNamespaceURI() + "#wsdl.port(" +
                          service.getQName().getLocalPart() + "/" + portName + ")";
        }
        else if (bindingQName != null && definition.getAllBindings().get(bindingQName) != null) {
            wsdlElement = bindingQName.getNamespaceURI() + "#wsdl.binding(" +
                          bindingQName.getLocalPart() + ")";
        }
        if (wsdlElement == null) {
            return null;
        }
        WebServiceBinding binding = WebServiceBinding.Factory.newInstance();
        binding.setWsdlElement(wsdlElement);
        if (definition.getDocumentBaseURI() != null) {
            binding.setWsdlLocation(Collections.singletonList(definition.getDocumentBaseURI()));
        }
        return binding;
    }

    private static WSDLPortType createWSDLPortType(PortType portType) {
        if (portType == null || portType.getQName() == null) {
            return null;
        }
        WSDLPortType wsdlPortType = WSDLPortType.Factory.newInstance();
        wsdlPortType.setInterface(portType.getQName().getNamespaceURI() + "#wsdl.portType(" +
                                  portType.getQName().getLocalPart() + ")");
        return wsdlPortType;
    }

    private static Port findPort(Definition definition, String portName) {
        Service service = findService(definition, portName);
        return service == null ? null : service.getPort(portName);
    }

    /**
     * The first service, including imported ones, that has a port of that name.
     */
    private static Service findService(Definition definition, String portName) {
        if (definition == null || portName == null) {
            return null;
        }
        for (Iterator iter = definition.getAllServices().values().iterator(); iter.hasNext(); ) {
            Service service = (Service)iter.next();
            if (service.getPort(portName) != null) {
                return service;
            }
        }
        return null;
    }
}
