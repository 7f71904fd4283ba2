/*
 * Reads projects from a service bus configuration over JMX and turns each one into an SCA
 * composite inside a SyncModel, with one component per proxy service. configure must be called
 * first. The JMX connection and the two configuration MBeans are created on first need and kept
 * for later calls. For each proxy service, read builds a component with a service, an interface
 * and bindings, and attaches schema, WSDL, MFL, XQuery and XSLT artifacts from the service's
 * dependencies. Business-service dependencies become composite references; proxy-to-proxy
 * references are wired to components by name only after every component of the composite exists.
 * Problems go into a per-read StatusReport as warnings or errors, and some also end the read by
 * exception.
 */
package com.bea.sync.plugin.alsb26;

import com.bea.dsp.transport.sb.DspEndpointConfiguration;
import com.bea.sync.api.EndpointConfiguration;
import com.bea.sync.api.base.BaseProductEndpoint;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.util.FileUtils;
import com.bea.sync.common.util.ResourceUtil;
import com.bea.sync.common.util.StringUtil;
import com.bea.sync.common.util.XmlUtil;
import com.bea.sync.exception.ConnectionException;
import com.bea.sync.exception.InternalFailureException;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.util.ArtifactHelper;
import com.bea.sync.model.util.ExtensionHelper;
import com.bea.sync.model.wsdl.DependencyGraph;
import com.bea.sync.model.wsdl.XSDUtil;
import com.bea.sync.read.ModelIdentifier;
import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.config.mbeans.ALSBConfigMBean;
import com.bea.wli.sb.management.configuration.ServiceConfigurationMBean;
import com.bea.wli.sb.resources.config.XqueryEntryDocument;
import com.bea.wli.sb.resources.config.XsltEntryDocument;
import com.bea.wli.sb.resources.config.impl.MflEntryDocumentImpl;
import com.bea.wli.sb.services.ServiceDefinition;
import com.bea.wli.sb.services.bindings.config.AnySoapBindingType;
import com.bea.wli.sb.services.bindings.config.BindingType;
import com.bea.wli.sb.services.bindings.config.MixedBindingType;
import com.bea.wli.sb.services.bindings.config.MixedMessageType;
import com.bea.wli.sb.services.bindings.config.QualifiedNameType;
import com.bea.wli.sb.services.bindings.config.ServiceTypeChoice;
import com.bea.wli.sb.services.bindings.config.SoapBindingType;
import com.bea.wli.sb.services.bindings.config.XmlBindingType;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.email.EmailEndPointConfiguration;
import com.bea.wli.sb.transports.file.FileEndPointConfiguration;
import com.bea.wli.sb.transports.ftp.FtpEndPointConfiguration;
import com.bea.wli.sb.transports.http.HttpEndPointConfiguration;
import com.bea.wli.sb.transports.http.HttpsEndPointConfiguration;
import com.bea.wli.sb.transports.jms.JmsEndPointConfiguration;
import com.bea.wli.sb.transports.tuxedo.TuxedoEndPointConfiguration;
import com.bea.wli.sb.typesystem.config.SchemaDocument;
import com.bea.xmlns.sync.alsb.x30.ProxyServiceImplementation;
import com.bea.xmlns.sync.x30.MessageType;
import com.bea.xmlns.sync.x30.MessagingInterface;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Binding;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.ComponentReference;
import org.osoa.xmlns.sca.x10.ComponentService;
import org.osoa.xmlns.sca.x10.Composite;
import org.osoa.xmlns.sca.x10.Implementation;
import org.osoa.xmlns.sca.x10.Interface;
import org.osoa.xmlns.sca.x10.WSDLPortType;
import org.w3c.dom.Node;

import weblogic.management.jmx.MBeanServerInvocationHandler;
import weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean;

/**
 * AquaLogic Service Bus 2.6 read-only endpoint.
 */
public class ALSB26Endpoint extends BaseProductEndpoint {

    /**
     * Localized message lookup for every report and log text in this class; each lookup passes an
     * argument array, which is empty when the message takes no arguments.
     */
    private static final ResourceUtil MSGS = new ResourceUtil(ALSB26Endpoint.class);

    /**
     * Set by configure and read directly by initConfigurationMBean for the URL, user and password,
     * so configure must run before any call that connects; read also passes it to the WSDL helper.
     */
    private ALSBConfiguration config;

    /**
     * JNDI path given to the JMXServiceURL built in initConnection; it selects the domain runtime
     * MBean server, where initConfigurationMBean looks up the configuration services.
     */
    private final String JNDI_NAME = "/jndi/weblogic.management.mbeanservers.domainruntime";
    /**
     * Null until the first successful initConfigurationMBean; getModelIdentifiers,
     * setSelectedComposites and read each test it and connect lazily. It supplies project lists,
     * project resources, dependencies and raw resource contents.
     */
    private ALSBConfigMBean configBean;
    /**
     * Looked up in the same step as configBean, right after it; getServiceDefinition uses it to
     * turn any service Ref into its ServiceDefinition.
     */
    private ServiceConfigurationMBean serviceBean;
    /**
     * Replaced at the start of each read and null before the first one. createReportItem ignores
     * items while it is null, so failures in getModelIdentifiers before any read are only thrown
     * or logged.
     */
    private StatusReport readReport;
    /**
     * Model being filled by the current read; createComposite and createProxyServiceComponents add
     * composites, components, references and wires to it.
     */
    private SyncModel system;
    /**
     * Either null or a set holding the single project chosen by setSelectedComposites; read treats
     * null or empty as "all projects that have proxy services".
     */
    private Set<Ref> compositeSet;
    private Logger log = Logger.getLogger(ALSB26Endpoint.class);

    /**
     * Both helpers are rebuilt on every read. bindingHelper shares wsdlHelper and the current
     * readReport, so binding problems land in the same report as this class's own.
     */
    private ALSBWSDLHelper wsdlHelper;
    private ALSBBindingHelper bindingHelper;

    /**
     * Provider ids matched case-insensitively against an endpoint's provider id in getEncoding;
     * "ejb" and any unlisted id reach the final return there and give no encoding.
     */
    public static final String PROVIDER_JMS = "jms";
    public static final String PROVIDER_EJB = "ejb";
    public static final String PROVIDER_HTTP = "http";
    public static final String PROVIDER_HTTPS = "https";
    public static final String PROVIDER_EMAIL = "email";
    public static final String PROVIDER_FILE = "file";
    public static final String PROVIDER_FTP = "ftp";
    public static final String PROVIDER_TUXEDO = "tuxedo";
    public static final String PROVIDER_DSP = "dsp";
    public static final String PROVIDER_LOCAL = "local";

    /**
     * Only stores the configuration and makes no connection; the cast throws ClassCastException
     * for any other EndpointConfiguration type.
     */
    public void configure(EndpointConfiguration configuration) {
        config = (ALSBConfiguration)configuration;
    }

    /**
     * Gets a list of composite identifiers that can be used to obtain SyncModel instances
     * by passing them into the read method.
     * @return  list of identifiers
     * @throws  InternalFailureException if a problem occurred accessing the ALSB26 MBeans
     * @throws  ConnectionException if a problem occurred getting the mbean server instance
     */
    public List<ModelIdentifier> getModelIdentifiers() throws InternalFailureException,
                                                              ConnectionException {
        // Connects on first use; a connection failure surfaces as ConnectionException.
        if (configBean == null) {
            initConfigurationMBean();
        }

        List<ModelIdentifier> projects = new ArrayList<ModelIdentifier>();
        // getProjectRefs drops projects without proxy services, so such projects get no
        // identifier; the order follows HashSet iteration and is not stable between calls.
        for (Iterator iter = getProjectRefs().iterator(); iter.hasNext(); ) {
            Ref ref = (Ref)iter.next();
            projects.add(new ALSBModelIdentifier(ref));
        }
        return projects;
    }

    /**
     * A null id selects all projects. Otherwise the id must be an ALSBModelIdentifier (the cast
     * enforces it), and its Ref becomes the only entry of compositeSet.
     */
    private void setSelectedComposites(ModelIdentifier id) throws InternalFailureException,
                                                              ConnectionException {
        if (id == null) {
            compositeSet = null;
        }
        else {
            if (configBean == null) {
                initConfigurationMBean();
            }
            compositeSet = new HashSet<Ref>();
            compositeSet.add(((ALSBModelIdentifier)id).getRef());
        }
    }

    /**
     * Reads the information for the given model identifier.
     * @param   id the model identifiers
     * @return  SyncModel containing the information based in the given identifier.
     * @throws  InternalFailureException if a problem occurred accessing the ALSB26 MBeans
     * @throws  ConnectionException if a problem occurred getting the mbean server instance
     */
    public SyncModel read(ModelIdentifier id) throws InternalFailureException,
                                                     ConnectionException {
        // The report is created before selecting or connecting, so connection errors raised during
        // this read are recorded in it.
        readReport = new StatusReport();
        // Runs before the connection check below, so a first read with a non-null id connects here
        // instead.
        setSelectedComposites(id);

        if (configBean == null) {
            initConfigurationMBean();
        }

        // Helpers are built only after the connection exists, because both MBeans are handed to
        // the WSDL helper.
        wsdlHelper = new ALSBWSDLHelper(config, configBean, serviceBean);
        bindingHelper = new ALSBBindingHelper(wsdlHelper, readReport);

        // A fresh model on each call; nothing built by an earlier read is reused.
        system = SyncModel.Factory.newInstance(ALSB26EndpointDescriptor.PRODUCT_INFO);

        Iterator iter = null;
        // A chosen project is used even if it has no proxy services, which gives a composite with
        // no components; without a choice, only projects holding proxy services are read.
        if (compositeSet != null && !compositeSet.isEmpty()) {
            iter = compositeSet.iterator();
        }
        else {
            iter = getProjectRefs().iterator();
        }
        try {
            // The first InternalFailureException ends the whole loop. Composites already built
            // stay in the returned model, and the error is added to the report;
            // ConnectionException is not caught and propagates.
            while (iter.hasNext()) {
                createComposite((Ref)iter.next());
            }
        }
        catch (InternalFailureException e) {
            createReportItem(MSGS.getString("error.reading.metadata", new Object[0]), e, ReportItem.Type.ERROR);
        }

        return system;
    }

    /**
     * Gets the report generated when reading the metadata.  It contains a list of errors and
     * warnings that occurred while building the SyncModel instance.
     * @return StatusReport instance showing the status/result for reading the artifacts
     */
    public StatusReport getReadReport() {
        // Null until read has run once; the returned report is the one the last read filled.
        return readReport;
    }

    /**
     * Composite named by the project's full name made into an NCName; all of the project's proxy
     * services are then built into it.
     */
    private void createComposite(Ref internalProject) throws InternalFailureException {
        List proxyServices = getProxyServicesForProject(internalProject);
        String compositeName = XmlUtil.toNCName(internalProject.getFullName());
        log.debug("\nCreating Composite: " + compositeName);
        Composite composite = system.addNewComposite(compositeName);
        createProxyServiceComponents(composite, proxyServices);
    }

    private void createProxyServiceComponents(Composite composite,
                                              List proxyServices) throws InternalFailureException {
        // Two passes: refMap collects, per component, its references to other proxy services keyed
        // by target component name; componentMap records every component by name so that the
        // second pass can resolve those keys into wires.
        Map<Component,Map<String,ComponentReference>> refMap = new HashMap<Component,Map<String,ComponentReference>>();
        Map<String,Component> componentMap = new HashMap<String,Component>();
        for (Iterator proxyIter = proxyServices.iterator(); proxyIter.hasNext(); ) {
            Ref proxyRef = (Ref)proxyIter.next();
            // Throws if the proxy's service definition cannot be read, which ends this composite
            // and, through read's catch, the rest of the read.
            Implementation impl = createImplementation(proxyRef);

            log.debug("\nHandling proxy service: " + proxyRef.getLocalName());
            // Component names come from local names, so two proxies whose names convert to the
            // same NCName share one componentMap key, and the later one wins when wires are
            // resolved.
            String componentName = XmlUtil.toNCName(proxyRef.getLocalName());
            Component component = system.addNewComponent(composite,
                                                         componentName,
                                                         impl);
            componentMap.put(componentName, component);

            // Create inline ComponentService inside Component
            ComponentService componentService =
                system.addNewComponentService(component, null, null, (Binding)null);

            // If the proxy service has a description, set the service description
            String description = getServiceDefinition(proxyRef).getCoreEntry().getDescription();
            // Empty or missing descriptions are skipped, so no description extension is written
            // for them.
            if (description != null && description.length() > 0) {
                ExtensionHelper.setSyncDescription(componentService, description);
            }

            // Create inline Interface and inline Binding
            Interface serviceInterface = createInterface(proxyRef, componentService);
            // Bindings are built from the interface before it is attached. The interface can be
            // null (unsupported binding type or a failed port type lookup) and is set only when
            // present.
            Binding[] bindings = bindingHelper.createBinding(proxyRef,
                                                             serviceInterface,
                                                             getServiceDefinition(proxyRef));
            if (serviceInterface != null) {
                componentService.setInterface(serviceInterface);
            }
            componentService.setBindingArray(bindings);

            // Wire composite service to component service
            system.addNewCompositeService(composite,
                                          null,
                                          null,
                                          (Binding)null,
                                          component,
                                          componentService);

            // Process contained references (dependencies)
            impl = component.getImplementation();
            // Attaches the proxy's schema, MFL, XQuery and XSLT dependencies to the
            // implementation, and its WSDL graphs to the component service.
            processServiceReferences(proxyRef, impl, componentService);

            Map<String,ComponentReference> compRefs = new HashMap<String,ComponentReference>();
            // Of all dependency types, only business and proxy services become references here;
            // the other types were handled by processServiceReferences above.
            for (Iterator refs = getServiceDependencies(proxyRef).iterator(); refs.hasNext(); ) {
                Ref ref = (Ref)refs.next();
                String referenceName = null;
                boolean isService = ref.getTypeId().equals("BusinessService") |
                                    ref.getTypeId().equals("ProxyService");
                if (isService) {
                    // Create inline ComponentReference inside Component
                    referenceName = XmlUtil.toNCName(ref.getLocalName()) + "Ref";
                    ComponentReference componentRef =
                        system.addNewComponentReference(component, referenceName, null, (Binding)null);

                    // Add inline interface to ComponentReference and inline binding
                    Interface typeInterface = createInterface(ref, componentRef);
                    Binding[] refBindings = bindingHelper.createBinding(ref, typeInterface, getServiceDefinition(ref));
                    if (typeInterface != null) {
                        componentRef.setInterface(typeInterface);
                    }
                    componentRef.setBindingArray(refBindings);

                    // If a proxy service depends on another proxy service, wire them together via
                    // a component to component wire.  If it's a business service, we need to wire
                    // the component reference to a composite reference;
                    if (ref.getTypeId().equals("BusinessService")) {
                        // Wire component reference to a composite reference
                        system.addNewCompositeReference(composite, referenceName, componentRef, null, (Binding)null);
                        processServiceReferences(ref, null, componentRef);
                    }
                    else {
                        // Keyed by the name of the target component
                        compRefs.put(XmlUtil.toNCName(ref.getLocalName()), componentRef);
                    }
                }
            }

            // Components with no proxy-to-proxy references are left out of refMap, so the second
            // pass skips them.
            if (!compRefs.isEmpty()) {
                refMap.put(component, compRefs);
            }
        }

        // Now that all of the Components and the ComponentReferences have been defined, go back
        // and wire component references to the components of this composite, matched by name.
        log.debug("\nCreating component-component wires");
        // Second pass. A target missing from componentMap, for example a proxy service from
        // another project, gets no wire and only a log warning; no report item is made.
        for (Iterator comps = refMap.keySet().iterator(); comps.hasNext(); ) {
            Component srcComp = (Component)comps.next();
            Map dependents = refMap.get(srcComp);
            for (Iterator iter = dependents.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                String name = (String)entry.getKey();
                Component destComp = componentMap.get(name);
                ComponentReference ref = (ComponentReference)entry.getValue();
                if (destComp != null) {
                    system.addNewWire(composite, srcComp, ref, destComp);
                }
                else {
                    String msg = MSGS.getString("error.creating.wire",
                                                new Object[]{srcComp.getName(),
                                                             name,
                                                             name,
                                                             composite.getName()});
                    log.warn(msg);
                }
            }
        }
    }

    /**
     * Dispatches each dependency on its type id. Schema and WSDL failures of any kind, and MFL,
     * XQuery or XSLT lookups that are not found, each give a warning and the loop goes on.
     * Schemas, MFL, XQuery and XSLT attach to impl, while WSDL graphs attach to componentEntity (a
     * component service or reference).
     */
    private void processServiceReferences(Ref serviceRef, Implementation impl, XmlObject componentEntity) {
        List<Ref> references = getServiceDependencies(serviceRef);
        for (Iterator<Ref> iter = references.iterator(); iter.hasNext(); ) {
            Ref ref = iter.next();
            String typeId = ref.getTypeId();
            String fullName = ref.getFullName();
            String fileName = ref.getLocalName();
            if (typeId.equals("XMLSchema")) {
                try {
                    // Schema dependencies are stored through the WSDL helper under the
                    // dependency's full name, with the local name as the artifact name.
                    wsdlHelper.setSchemaArtifactStoreGraph(fullName,
                                                           impl,
                                                           MSGS.getString("artifact.description.schema",
                                                                          new Object[]{serviceRef.getFullName()}),
                                                           ref.getLocalName());
                }
                catch (Exception e) {
                    String msg = MSGS.getString("error.reading.schema",
                                                new Object[]{fullName, serviceRef.getFullName()});
                    createReportItem(msg, e, ReportItem.Type.WARNING);
                    log.warn(msg, e);
                }
            }
            else if (typeId.equals("WSDL")) {
                try {
                    // Both the owning service and the WSDL dependency are passed, so the helper
                    // can build the graph and place it on the given service or reference.
                    wsdlHelper.setDependencyGraph(serviceRef,
                                                  componentEntity,
                                                  ref);
                }
                catch (Exception e) {
                    String msg = MSGS.getString("error.reading.wsdl.file",
                                                new Object[]{fullName, serviceRef.getFullName()});
                    createReportItem(msg, e, ReportItem.Type.WARNING);
                    log.warn(msg, e);
                }
            }
            else if (typeId.equals("MFL")) {
                try {
                    // Only NotFoundException is caught in the MFL, XQuery and XSLT branches, so a
                    // failed cast of the resource data propagates to the caller instead of
                    // becoming a warning.
                    MflEntryDocumentImpl mflDoc = (MflEntryDocumentImpl)configBean.getResourceData(ref);
                    // Stores the raw MFL text with type label "MFL"; the local name serves as both
                    // file name and artifact name, and the XQuery and XSLT branches follow the
                    // same pattern.
                    ArtifactHelper.createArtifactStore(impl,
                                                       mflDoc.getMflEntry().getMfl(),
                                                       MSGS.getString("artifact.description.mfl",
                                                                      new Object[]{serviceRef.getFullName()}),
                                                       "MFL",
                                                       ref.getLocalName(),
                                                       null,
                                                       ref.getLocalName());
                }
                catch (NotFoundException e) {
                    String msg = MSGS.getString("error.reading.mfl",
                                                new Object[]{fullName, serviceRef.getFullName()});
                    createReportItem(msg, e, ReportItem.Type.WARNING);
                    log.warn(msg, e);
                }
            }
            else if (typeId.equals("Xquery")) {
                try {
                    XqueryEntryDocument xqDoc = (XqueryEntryDocument)configBean.getResourceData(ref);
                    ArtifactHelper.createArtifactStore(impl,
                                                       xqDoc.getXqueryEntry().getXquery(),
                                                       MSGS.getString("artifact.description.xquery",
                                                                      new Object[]{serviceRef.getFullName()}),
                                                       "XQUERY",
                                                       fileName,
                                                       null,
                                                       fileName);
                }
                catch (NotFoundException e) {
                    String msg = MSGS.getString("error.reading.xquery",
                                                new Object[]{fullName, serviceRef.getFullName()});
                    createReportItem(msg, e, ReportItem.Type.WARNING);
                    log.warn(msg, e);
                }
            }
            else if (typeId.equals("XSLT")) {
                try {
                    XsltEntryDocument xsltDoc = (XsltEntryDocument)configBean.getResourceData(ref);
                    ArtifactHelper.createArtifactStore(impl,
                                                       xsltDoc.getXsltEntry().getXslt(),
                                                       MSGS.getString("artifact.description.xslt",
                                                                      new Object[]{serviceRef.getFullName()}),
                                                       "XSLT",
                                                       ref.getLocalName(),
                                                       null,
                                                       ref.getLocalName());
                }
                catch (NotFoundException e) {
                    String msg = MSGS.getString("error.reading.xslt",
                                                new Object[]{fullName, serviceRef.getFullName()});
                    createReportItem(msg, e, ReportItem.Type.WARNING);
                    log.warn(msg, e);
                }
            }
            else if (typeId.equals("Archive") || typeId.equals("ServiceProvider") ||
                     typeId.equals("AlertDestination") || typeId.equals("ProxyService") ||
                     typeId.equals("ServiceAccount") || typeId.equals("BusinessService")) {
                // no-op
            }
        }
    }

    /**
     * The implementation records only the proxy's binding type as text; an unreadable service
     * definition throws InternalFailureException.
     */
    private Implementation createImplementation(Ref proxyRef) throws InternalFailureException {
        ProxyServiceImplementation impl = ProxyServiceImplementation.Factory.newInstance();

        ServiceDefinition service = getServiceDefinition(proxyRef);
        BindingType binding = service.getCoreEntry().getBinding();
        impl.setType(binding.getType().toString());
        return impl;
    }

    /**
     * Returns null for anything other than a business or proxy service. Mixed bindings give a
     * MessagingInterface built from their request and response parts; SOAP and XML bindings give a
     * WSDL port type from the helper; abstract XML or SOAP give a generic interface with optional
     * messages; other types give a warning and null.
     */
    private Interface createInterface(Ref serviceRef, XmlObject entity) throws InternalFailureException {
        if (serviceRef.getTypeId().equals("BusinessService") |
            serviceRef.getTypeId().equals("ProxyService")) {
            ServiceDefinition service = getServiceDefinition(serviceRef);
            BindingType binding = service.getCoreEntry().getBinding();

            if (binding.getType() == ServiceTypeChoice.MIXED) {
                MixedBindingType mixedBinding = (MixedBindingType)binding;
                MessagingInterface message = MessagingInterface.Factory.newInstance();
                MixedMessageType request = mixedBinding.getRequest();
                MixedMessageType response = mixedBinding.getResponse();
                // A missing request or response part simply leaves out that message type, so a
                // one-way mixed binding has only a request.
                if (request != null) {
                    MessageType requestMessage = message.addNewRequestType();
                    requestMessage.setFormat(request.getType().toString());
                    requestMessage.setRequired(MessageType.Required.TRUE);

                    // The encoding comes from the endpoint's transport configuration; a parse
                    // failure there throws InternalFailureException and abandons this interface.
                    String encoding = getRequestEncoding(serviceRef);
                    if (encoding != null) {
                        requestMessage.setEncoding(getRequestEncoding(serviceRef));
                    }

                    // XML parts get schema details and MFL parts get an MFL constraint and
                    // artifact; other message formats keep only format, required flag and
                    // encoding.
                    switch (request.getType().intValue()) {
                    case MixedMessageType.Type.INT_XML: {
                        SchemaDocument.Schema schema = request.getSchema();
                        processXMLMessageType(schema, entity, message, requestMessage, serviceRef.getFullName());
                        break;
                    }
                    case MixedMessageType.Type.INT_MFL:
                        processMFLMessageType(requestMessage, request.getMfl().getRef(), entity, serviceRef.getFullName());
                        break;
                    default: // nothing to do for other message types
                        break;
                    }
                }
                if (response != null) {
                    MessageType responseMessage = message.addNewResponseType();
                    responseMessage.setFormat(response.getType().toString());
                    responseMessage.setRequired(MessageType.Required.TRUE);

                    String encoding = getResponseEncoding(serviceRef);
                    if (encoding != null) {
                        responseMessage.setEncoding(getResponseEncoding(serviceRef));
                    }

                    switch (response.getType().intValue()) {
                    case MixedMessageType.Type.INT_XML: {
                        SchemaDocument.Schema schema = response.getSchema();
                        processXMLMessageType(schema, entity, message, responseMessage, serviceRef.getFullName());
                        break;
                    }
                    case MixedMessageType.Type.INT_MFL:
                        processMFLMessageType(responseMessage, response.getMfl().getRef(), entity, serviceRef.getFullName());
                        break;
                    default:
                        break;
                    }
                }
                return message;
            }
            else if (binding.getType() == ServiceTypeChoice.SOAP) {
                SoapBindingType soapBinding = (SoapBindingType)binding;

                // A binding or port element that is absent leaves its value null, and the helper
                // receives it as null; the XML branch below resolves its port type the same way.
                QName bindingQName = null;
                QualifiedNameType qnt = soapBinding.getBinding();
                if (qnt != null) {
                    bindingQName = new QName(qnt.getNamespace(), qnt.getName());
                }

                String port = null;
                if (soapBinding.getPort() != null) {
                    port = soapBinding.getPort().getName();
                }
                WSDLPortType wsdlPortType = null;
                try {
                    wsdlPortType = wsdlHelper.createWSDLPortType(serviceRef, bindingQName, port);
                }
                catch (InternalFailureException e) {
                    String msg = MSGS.getString("error.creating.wsdlporttype",
                                                new Object[]{serviceRef.getFullName()});
                    createReportItem(msg, e, ReportItem.Type.WARNING);
                    log.warn(msg, e);
                }
                return wsdlPortType;
            }
            else if (binding.getType() == ServiceTypeChoice.XML) {
                XmlBindingType xmlBinding = (XmlBindingType)binding;

                QName bindingQName = null;
                QualifiedNameType qnt = xmlBinding.getBinding();
                if (qnt != null) {
                    bindingQName = new QName(qnt.getNamespace(), qnt.getName());
                }

                String port = null;
                if (xmlBinding.getPort() != null) {
                    port = xmlBinding.getPort().getName();
                }
                WSDLPortType wsdlPortType = null;
                try {
                    wsdlPortType = wsdlHelper.createWSDLPortType(serviceRef, bindingQName, port);
                }
                catch (InternalFailureException e) {
                    String msg = MSGS.getString("error.creating.wsdlporttype",
                                                new Object[]{serviceRef.getFullName()});
                    createReportItem(msg, e, ReportItem.Type.WARNING);
                    log.warn(msg, e);
                }
                return wsdlPortType;
            }
            else if (binding.getType() == ServiceTypeChoice.ABSTRACT_XML) {
                // An abstract XML binding has no schema, so both messages carry only the XML
                // format and are marked not required.
                MessagingInterface message = MessagingInterface.Factory.newInstance();
                MessageType request = message.addNewRequestType();
                request.setFormat(ServiceTypeChoice.XML.toString());
                request.setRequired(MessageType.Required.FALSE);
                MessageType response = message.addNewResponseType();
                response.setFormat(ServiceTypeChoice.XML.toString());
                response.setRequired(MessageType.Required.FALSE);
                return message;
            }
            else if (binding.getType() == ServiceTypeChoice.ABSTRACT_SOAP) {
                AnySoapBindingType soapBinding = (AnySoapBindingType)binding;
                boolean isSoap12 = soapBinding.getIsSoap12();
                // Format text is the SOAP type's text plus the SOAP version, so a binding with
                // isSoap12 true gives that text followed by " 1.2", and otherwise " 1.1".
                String messageType = ServiceTypeChoice.SOAP.toString() +
                                     (isSoap12 ? " 1.2" : " 1.1");
                MessagingInterface message = MessagingInterface.Factory.newInstance();
                MessageType request = message.addNewRequestType();
                request.setFormat(messageType);
                request.setRequired(MessageType.Required.FALSE);
                MessageType response = message.addNewResponseType();
                response.setFormat(messageType);
                response.setRequired(MessageType.Required.FALSE);
                return message;
            }
            else {
                // Unrecognized binding types are reported as a warning and fall through to return
                // null.
                String msg = MSGS.getString("error.creating.interface.invalid.type",
                                            new Object[]{binding.getType()});
                createReportItem(msg, null, ReportItem.Type.WARNING);
                log.warn(msg);
            }
        }

        return null;
    }

    /**
     * The content constraint is set before the try, so it stays on the message even if the MFL
     * content cannot be read. The MFL name serves as constraint, file name and artifact name, and
     * any failure becomes a warning.
     */
    private void processMFLMessageType(MessageType messageType, String mflName, XmlObject entity, String serviceName) {
        messageType.setContentConstraint(mflName);

        try {
            URI uri = wsdlHelper.getMFLURI(mflName);
            String contents =  FileUtils.readFromURL(uri.toURL());
            ArtifactHelper.createArtifactStore(entity,
                                               contents,
                                               MSGS.getString("artifact.description.mfl", new Object[]{serviceName}),
                                                              "MFL",
                                                              mflName,
                                                              null,
                                                              mflName);
        }
        catch (Exception e) {
            String msg = MSGS.getString("error.reading.mfl.content",
                                        new Object[]{mflName});
            createReportItem(msg, e, ReportItem.Type.WARNING);
            log.warn(msg, e);
        }
    }

    /**
     * Does nothing when the part has no schema. Otherwise it stores the schema's dependency graph
     * on the entity, takes the root's target namespace, marks the message element with a schema
     * location attribute and sets the element QName.
     */
    private void processXMLMessageType(SchemaDocument.Schema schema,
                                       XmlObject entity,
                                       MessagingInterface message,
                                       MessageType messageType,
                                       String serviceName) {
        if (schema != null) {
            String fullName = schema.getRef();
            String namespace = null;
            // If the graph cannot be built, namespace stays null; the noNamespaceSchemaLocation
            // branch is then taken, and the element QName gets the empty namespace, as QName does
            // for null.
            try {
                DependencyGraph graph = XSDUtil.getDependencyGraph(wsdlHelper.getSchemaURI(fullName), schema.getRef());
                ArtifactHelper.createArtifactStoreInfoGraph(graph, entity, "Schema file for " + serviceName);
                namespace = graph.getRootNode().getTargetNamespace();
            }
            catch (Exception e) {
                String msg = MSGS.getString("error.reading.schema.file",
                                            new Object[]{schema.getRef()});
                createReportItem(msg, e, ReportItem.Type.WARNING);
                log.warn(msg, e);
            }

            // The cursor starts on the MessagingInterface and moves to its first child named like
            // this message type. Each interface holds at most one request and one response, so
            // that child is the element just added.
            XmlCursor cursor = message.newCursor();
            Node node = messageType.getDomNode();
            QName qName = new QName(node.getNamespaceURI(), node.getLocalName());
            if (cursor.toChild(qName)) {
                if (namespace != null && namespace.length() > 0) {
                    // The value is QName.toString of namespace and schema ref, in the
                    // "{namespace}ref" form; for example, namespace urn:a and ref p/s give
                    // "{urn:a}p/s".
                    cursor.setAttributeText(new QName("http://www.w3.org/2001/XMLSchema-instance",
                                                      "schemaLocation"),
                                            new QName(namespace, schema.getRef()).toString());
                }
                else {
                    cursor.setAttributeText(new QName("http://www.w3.org/2001/XMLSchema-instance",
                                                      "noNamespaceSchemaLocation"),
                                            schema.getRef());
                }
            }
            // Releases the cursor before the model is changed further.
            cursor.dispose();
            messageType.setElement(new QName(namespace, schema.getElement()));
        }
    }

    private String getRequestEncoding(Ref ref) throws InternalFailureException {
        return getEncoding(ref, true);
    }

    private String getResponseEncoding(Ref ref) throws InternalFailureException {
        return getEncoding(ref, false);
    }

    /**
     * The provider id selects which transport configuration type to parse from the endpoint's
     * provider-specific XML, and request picks the request or response encoding. Email, file and
     * FTP give null for responses; local, ejb and unknown providers give null. A parse error is
     * reported as an error and rethrown as InternalFailureException.
     */
    private String getEncoding(Ref ref, boolean request) throws InternalFailureException {
        EndPointConfiguration endpoint = getServiceDefinition(ref).getEndpointConfig();
        String providerId = endpoint.getProviderId();
        try {
            if (providerId.equalsIgnoreCase(PROVIDER_JMS)) {
                JmsEndPointConfiguration config = JmsEndPointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return config.getResponseEncoding();
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_HTTP)) {
                HttpEndPointConfiguration config = HttpEndPointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return config.getResponseEncoding();
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_HTTPS)) {
                HttpsEndPointConfiguration config = HttpsEndPointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return config.getResponseEncoding();
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_EMAIL)) {
                EmailEndPointConfiguration config = EmailEndPointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return null;
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_FILE)) {
                FileEndPointConfiguration config = FileEndPointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return null;
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_FTP)) {
                FtpEndPointConfiguration config = FtpEndPointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return null;
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_TUXEDO)) {
                TuxedoEndPointConfiguration config = TuxedoEndPointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return config.getResponseEncoding();
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_DSP)) {
                DspEndpointConfiguration config = DspEndpointConfiguration.Factory.parse(endpoint.getProviderSpecific().xmlText());
                if (request)
                    return config.getRequestEncoding();
                else
                    return config.getResponseEncoding();
            }
            else if (providerId.equalsIgnoreCase(PROVIDER_LOCAL)) {
                return null;
            }
            return null;
        }
        catch (XmlException e) {
            String msg = MSGS.getString("error.reading.endpoint.config",
                                        new Object[]{ref.getLocalName()});
            createReportItem(msg, e, ReportItem.Type.ERROR);
            throw new InternalFailureException(msg, e);
        }
    }

    /**
     * A null project set gives an empty result. Each project is queried for its resources, so a
     * project whose resources cannot be found is warned about and left out.
     */
    private Set<Ref> getProjectRefs() {
        Set<Ref> projects = new HashSet<Ref>();
        Set<Ref> allProjects = configBean.getProjects();
        if (allProjects != null) {
            for (Iterator iter = allProjects.iterator(); iter.hasNext(); ) {
                Ref ref = (Ref)iter.next();
                List proxyServices = getProxyServicesForProject(ref);
                if (proxyServices.size() > 0) {
                    projects.add(ref);
                }
            }
        }
        return projects;
    }

    /**
     * A null project gives an empty list. A NotFoundException gives a warning and the list
     * gathered so far, which is empty because the lookup failed.
     */
    private List getProxyServicesForProject(Ref projectRef) {
        List<Ref> services = new ArrayList<Ref>();
        if (projectRef == null) {
            return services;
        }

        try {
            Set<Ref> refs = configBean.getResources(projectRef);
            for (Iterator iter = refs.iterator(); iter.hasNext(); ) {
                Ref ref = (Ref)iter.next();
                if (ref.getTypeId().equals("ProxyService")) {
                    services.add(ref);
                }
            }
        }
        catch (NotFoundException e) {
            String msg = MSGS.getString("warn.could.not.find.resources.for.project",
                                        new Object[]{projectRef.getFullName()});
            createReportItem(msg, e, ReportItem.Type.WARNING);
            log.warn(msg, e);
        }
        return services;
    }

    /**
     * A null service gives an empty list; dependencies that cannot be found give a warning and an
     * empty list instead of an exception.
     */
    private List<Ref> getServiceDependencies(Ref serviceRef) {
        List<Ref> dependencies = new ArrayList<Ref>();
        if (serviceRef == null) {
            return dependencies;
        }

        try {
            dependencies.addAll(configBean.getDependencies(serviceRef));
        }
        catch (NotFoundException e) {
            String msg = MSGS.getString("warn.could.not.find.dependencies.for.serviceref",
                                        new Object[]{serviceRef.getFullName()});
            createReportItem(msg, e, ReportItem.Type.WARNING);
            log.warn(msg, e);
        }
        return dependencies;
    }

    /**
     * Any lookup failure becomes an error report item plus InternalFailureException. Callers let
     * it propagate, so it ends the current project and, in read, the read.
     */
    private ServiceDefinition getServiceDefinition(Ref ref) throws InternalFailureException {
        try {
            return serviceBean.getServiceDefinition(ref);
        }
        catch (Exception e) {
            String msg = MSGS.getString("error.reading.servicedefinition",
                                        new Object[]{ref.getFullName()});
            createReportItem(msg, e, ReportItem.Type.ERROR);
            throw new InternalFailureException(msg, e);
        }
    }

    /**
     * Connects with the configured credentials, opens the MBean server connection, proxies the
     * domain runtime service and looks up the two configuration MBeans. Each step that fails adds
     * an error item (when a report exists) and throws ConnectionException.
     */
    private void initConfigurationMBean() throws ConnectionException {
        log.info(MSGS.getString("info.url.establishing.connection", new Object[]{config.getUrl()}));
        JMXConnector conn = initConnection(config.getUrl(),
                                           config.getUser(),
                                           config.getPassword());
        MBeanServerConnection mbconn;
        try {
            mbconn = conn.getMBeanServerConnection();
        }
        catch (IOException e) {
            String msg = MSGS.getString("error.obtaining.mbean.server.connection", new Object[0]);
            createReportItem(msg, e, ReportItem.Type.ERROR);
            throw new ConnectionException(msg, e);
        }

        DomainRuntimeServiceMBean domainService;
        try {
            domainService =
                (DomainRuntimeServiceMBean)MBeanServerInvocationHandler.
                                               newProxyInstance(mbconn,
                                                                new ObjectName(DomainRuntimeServiceMBean.OBJECT_NAME));
        }
        catch (MalformedObjectNameException e) {
            String msg = MSGS.getString("error.getting.domain.runtimeservice.mbean", new Object[0]);
            createReportItem(msg, e, ReportItem.Type.ERROR);
            throw new ConnectionException(msg, e);
        }

        // findService looks the service up by name and type; a null result is treated as a
        // connection failure below.
        configBean =
            (ALSBConfigMBean)domainService.findService("ALSBConfig",
                                                       ALSBConfigMBean.TYPE,
                                                       null);

        if (configBean == null) {
            String msg = MSGS.getString("error.getting.alsb.config.mbean", new Object[0]);
            createReportItem(msg, null, ReportItem.Type.ERROR);
            throw new ConnectionException(msg);
        }

        // If this lookup fails, configBean is already set, so later calls that test only
        // configBean will not connect again.
        serviceBean =
            (ServiceConfigurationMBean)domainService.findService("ServiceConfiguration",
                                                                 ServiceConfigurationMBean.TYPE,
                                                                 null);

        if (serviceBean == null) {
            String msg = MSGS.getString("error.getting.service.config.mbean", new Object[0]);
            createReportItem(msg, null, ReportItem.Type.ERROR);
            throw new ConnectionException(msg);
        }
    }

    private JMXConnector initConnection(String url, String username, String password) throws ConnectionException {
        String protocol = StringUtil.getFirstPart(url, ':');
        int index = url.indexOf("://");
        String hostPort = url.substring(index + 3);
        String host = StringUtil.getFirstPart(hostPort, ':');
        String portString = StringUtil.getLastPart(hostPort, ':');
        int port = Integer.valueOf(portString).intValue();

        JMXServiceURL serviceURL;
        try {
            serviceURL = new JMXServiceURL(protocol, host, port, JNDI_NAME);
        }
        catch (MalformedURLException e) {
            String msg = MSGS.getString("error.connecting", new Object[]{url});
            createReportItem(msg, e, ReportItem.Type.ERROR);
            throw new ConnectionException(msg, e);
        }

        // Standard JNDI security keys carry the user and password;
        // jmx.remote.protocol.provider.pkgs tells JMXConnectorFactory which package provides the
        // protocol handler for the service URL.
        Hashtable<String,String> h = new Hashtable<String,String>();
        h.put("java.naming.security.principal", username);
        h.put("java.naming.security.credentials", password);
        h.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");

        try {
            return JMXConnectorFactory.connect(serviceURL, h);
        }
        catch (IOException e) {
            String msg = MSGS.getString("error.connecting", new Object[]{serviceURL});
            createReportItem(msg, e, ReportItem.Type.ERROR);
            throw new ConnectionException(msg, e);
        }
    }

    /**
     * Does nothing when no read has started. Otherwise the throwable's localized message is
     * appended after " - ", so message "m" with cause text "c" gives "m - c".
     */
    private void createReportItem(String message, Throwable thrown, ReportItem.Type type) {
        if (readReport != null) {
            StringBuilder buf = new StringBuilder(message);
            if (thrown != null) {
                buf.append(" - ");
                buf.append(thrown.getLocalizedMessage());
            }
            ReportItem item = ReportItem.Factory.newInstance(buf.toString(), type);
            readReport.addItem(item);
        }
    }

}
