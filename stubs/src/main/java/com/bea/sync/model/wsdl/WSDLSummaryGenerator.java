// Stand-in for the sync host: reads a WSDL file and summarises it (target namespace, services
// with their ports, port types with their operations).
package com.bea.sync.model.wsdl;

import com.bea.sync.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;

import noNamespace.WsdlSummaryDocument;

public class WSDLSummaryGenerator {

    private final Definition definition;
    private final String wsdl;

    /**
     * Reads the file at once, so the summary and definition stay available after it is deleted.
     */
    public WSDLSummaryGenerator(File wsdlFile) throws IOException, WSDLException {
        wsdl = FileUtils.readFromURL(wsdlFile.toURI().toURL());
        definition = WSUtil.getWSDLDefinition(wsdlFile.toURI().toString());
    }

    public Definition getWSDLDefinition() {
        return definition;
    }

    /**
     * The WSDL's content.
     */
    public String getWSDL() {
        return wsdl;
    }

    /**
     * A new summary document on each call.
     */
    public WsdlSummaryDocument generateWSDLSummary() {
        WsdlSummaryDocument document = WsdlSummaryDocument.Factory.newInstance();
        WsdlSummaryDocument.WsdlSummary summary = document.addNewWsdlSummary();
        if (definition.getTargetNamespace() != null) {
            summary.setTargetNamespace(definition.getTargetNamespace());
        }
        for (Iterator services = definition.getAllServices().values().iterator(); services.hasNext(); ) {
            Service service = (Service)services.next();
            WsdlSummaryDocument.WsdlSummary.Service serviceSummary = summary.addNewService();
            serviceSummary.setName(service.getQName().getLocalPart());
            for (Iterator ports = service.getPorts().values().iterator(); ports.hasNext(); ) {
                Port port = (Port)ports.next();
                WsdlSummaryDocument.WsdlSummary.Service.Port portSummary = serviceSummary.addNewPort();
                portSummary.setName(port.getName());
                if (port.getBinding() != null) {
                    portSummary.setBinding(port.getBinding().getQName());
                }
            }
        }
        for (Iterator portTypes = definition.getAllPortTypes().values().iterator(); portTypes.hasNext(); ) {
            PortType portType = (PortType)portTypes.next();
            WsdlSummaryDocument.WsdlSummary.PortType portTypeSummary = summary.addNewPortType();
            portTypeSummary.setName(portType.getQName().getLocalPart());
            for (Iterator operations = portType.getOperations().iterator(); operations.hasNext(); ) {
                portTypeSummary.addNewOperation().setName(((Operation)operations.next()).getName());
            }
        }
        return document;
    }
}
