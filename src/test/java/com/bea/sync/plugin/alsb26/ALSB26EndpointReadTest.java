/*
 * Reads the sample bus held in stubs/data once for the class, with a null identifier so that every
 * project is read. It then checks the resulting SCA model: one composite per project, one
 * component per proxy, promotion of services and references, wires between proxies, transport
 * bindings and interfaces. The shared model and endpoint feed most tests through the name-lookup
 * helpers at the end. Tests that need the identifier list or a single-project read build a fresh
 * endpoint, so the shared read report stays untouched. Server start and stop bracket the whole
 * class, so no test may stop it.
 */
package com.bea.sync.plugin.alsb26;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bea.sync.api.base.BaseProductEndpoint;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.model.SyncModel;
import com.bea.sync.read.ModelIdentifier;
import com.bea.xmlns.sync.alsb.x30.CustomBinding;
import com.bea.xmlns.sync.alsb.x30.DSPBinding;
import com.bea.xmlns.sync.alsb.x30.EJBBinding;
import com.bea.xmlns.sync.alsb.x30.EmailBinding;
import com.bea.xmlns.sync.alsb.x30.FTPBinding;
import com.bea.xmlns.sync.alsb.x30.FileBinding;
import com.bea.xmlns.sync.alsb.x30.HTTPBinding;
import com.bea.xmlns.sync.alsb.x30.JMSBinding;
import com.bea.xmlns.sync.alsb.x30.LocalBinding;
import com.bea.xmlns.sync.alsb.x30.ProxyServiceImplementation;
import com.bea.xmlns.sync.alsb.x30.TuxedoBinding;
import com.bea.xmlns.sync.x30.MessageType;
import com.bea.xmlns.sync.x30.MessagingInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.xmlbeans.XmlObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osoa.xmlns.sca.x10.Binding;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.ComponentReference;
import org.osoa.xmlns.sca.x10.Composite;
import org.osoa.xmlns.sca.x10.Interface;
import org.osoa.xmlns.sca.x10.Reference;
import org.osoa.xmlns.sca.x10.Service;
import org.osoa.xmlns.sca.x10.WSDLPortType;
import org.osoa.xmlns.sca.x10.WebServiceBinding;
import org.osoa.xmlns.sca.x10.Wire;

/**
 * Reads the sample bus through the stand-in server, as the host does.
 */
public class ALSB26EndpointReadTest {

    private static BusFixture bus;
    private static BaseProductEndpoint endpoint;
    /**
     * The model of every project, read once in readAll. Tests only inspect it and must not change
     * it, since all of them share it.
     */
    private static SyncModel all;

    @BeforeClass
    public static void readAll() throws Exception {
        bus = new BusFixture("stubs/data");
        endpoint = bus.endpoint();
        // This endpoint's read report is what reportsUnreachableEndpointWsdlsAsWarnings checks, so
        // no test reads through it again.
        all = endpoint.read(null);
    }

    @AfterClass
    public static void stopBus() throws Exception {
        bus.stop();
    }

    @Test
    public void listsOnlyProjectsWithProxyServices() throws Exception {
        Set<String> ids = new HashSet<String>();
        for (ModelIdentifier id : bus.endpoint().getModelIdentifiers()) {
            ids.add(id.toString());
        }
        // Projects without a proxy service get no identifier. Only these two names appear,
        // although the data also refers to resources under Common.
        assertEquals(new HashSet<String>(Arrays.asList("Customers", "Orders")), ids);
    }

    @Test
    public void readsOneProjectIntoItsComposite() throws Exception {
        BaseProductEndpoint reader = bus.endpoint();
        // identifier finds the project among getModelIdentifiers by name, so this read yields only
        // that project's composite.
        SyncModel model = reader.read(BusFixture.identifier(reader, "Orders"));

        assertEquals(1, model.getComposites().length);
        Composite orders = model.getComposites()[0];
        assertEquals("Orders", orders.getName());
        Component service = component(orders, "OrderService");
        assertEquals("SOAP", ((ProxyServiceImplementation)service.getImplementation()).getType());
        // A composite service promotes as component/service; here both parts are named after the
        // proxy.
        assertEquals("OrderService/OrderService", compositeService(orders, "OrderService").getPromote());
        assertTrue(model.getDocument().xmlText().contains("Takes orders from the web shop"));

        // business service dependencies: a component reference promoted by a composite reference
        Reference inventory = compositeReference(orders, "InventoryServiceRef");
        // A business service becomes a reference on the proxy's component, and the composite
        // reference promotes it as component/reference. ShippingServiceRef is checked only on the
        // component side.
        assertEquals(Arrays.asList("OrderService/InventoryServiceRef"), inventory.getPromote());
        assertNotNull(componentReference(service, "ShippingServiceRef"));

        // proxy service dependencies: wired to the proxy's component
        Set<String> wires = new HashSet<String>();
        // Each wire is collected as source->target. The source is written component/reference and
        // the target is a bare component name, e.g. OrderQueue/OrderServiceRef->OrderService when
        // OrderQueue routes to the OrderService proxy.
        for (Wire wire : orders.getWireArray()) {
            wires.add(wire.getSource() + "->" + wire.getTarget());
        }
        assertEquals(new HashSet<String>(Arrays.asList("OrderQueue/OrderServiceRef->OrderService",
                                                       "OrderService/OrderRouterRef->OrderRouter")), wires);

        String xml = model.getDocument().xmlText();
        // Every resource kind of the project must appear as a type attribute somewhere in the
        // model document; this is checked by plain text search.
        for (String type : new String[]{"XSD", "WSDL", "WSDL_SUMMARY", "MFL", "XQUERY", "XSLT"}) {
            assertTrue("artifact store " + type, xml.contains("type=\"" + type + "\""));
        }
    }

    @Test
    public void readsEveryProjectWithANullId() {
        List<String> names = new ArrayList<String>();
        for (Composite composite : all.getComposites()) {
            names.add(composite.getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Customers", "Orders")), new HashSet<String>(names));
        // The set comparison alone would pass if a project were read twice; the size check rules
        // that out.
        assertEquals(2, names.size());
    }

    @Test
    public void reportsUnreachableEndpointWsdlsAsWarnings() {
        assertFalse(endpoint.getReadReport().hasErrors());
        List<String> warnings = new ArrayList<String>();
        for (ReportItem item : endpoint.getReadReport().getItems()) {
            warnings.add(item.getText());
        }
        // Exactly two items and no errors. Both items come from endpoint WSDLs that cannot be
        // fetched, because the data points them at port 1 of localhost.
        assertEquals(2, warnings.size());
        assertTrue(warnings.get(0), warnings.get(0).startsWith("Could not resolve the WSDL of "));
        assertTrue(warnings.toString().contains("at endpoint http://localhost:1/inventory"));
    }

    @Test
    public void makesABindingForEveryTransport() {
        for (Class<?> type : new Class<?>[]{HTTPBinding.class, JMSBinding.class, EmailBinding.class, FileBinding.class,
                                            FTPBinding.class, TuxedoBinding.class, DSPBinding.class, EJBBinding.class,
                                            LocalBinding.class, CustomBinding.class, WebServiceBinding.class}) {
            // find walks every element of the shared model, so each binding class must occur at
            // least once somewhere across both projects.
            assertFalse(type.getSimpleName(), BusFixture.find(all, type).isEmpty());
        }
        // A custom transport keeps its own type string from the data.
        assertEquals("acme-mq", BusFixture.find(all, CustomBinding.class).get(0).getType());

        // the web-service binding comes from the WSDL that the bus serves for the proxy
        WebServiceBinding orderService = (WebServiceBinding)component(composite("Orders"), "OrderService")
                                                                .getServiceArray(0).getBindingArray(0);
        // The WSDL element has the form namespace#wsdl.port(service/port). It is taken from the
        // WSDL the bus serves for this proxy.
        assertEquals("urn:example:orders#wsdl.port(OrderService/OrderServicePort)", orderService.getWsdlElement());
        // The location is the server's sbresource URL for the proxy. Its host and port vary with
        // the fixture's port, so only the suffix is compared.
        assertTrue(orderService.getWsdlLocation().get(0).toString().endsWith("/sbresource?PROXY/Orders/proxies/OrderService"));
    }

    @Test
    public void makesOneBindingCopyPerEndpointUri() {
        Binding[] bindings = componentReference(component(composite("Orders"), "OrderRouter"), "PriceServiceRef")
                                 .getBindingArray();
        // A business service with two endpoint URIs yields two bindings, in URI order. The second
        // carries the dispatch policy; the first is checked for basic authentication in
        // mapsHttpAuthentication.
        assertEquals(2, bindings.length);
        assertEquals("http://localhost:1/prices", bindings[0].getUri());
        assertEquals("http://prices.example.invalid/prices", bindings[1].getUri());
        assertEquals("PriceWorkManager", ((HTTPBinding)bindings[1]).getDispatchPolicy());
    }

    @Test
    public void mapsJmsResponseAndCorrelation() {
        JMSBinding inbound = (JMSBinding)component(composite("Orders"), "OrderQueue").getServiceArray(0).getBindingArray(0);
        // The inbound queue expects correlation-ID-to-correlation-ID, while the outbound reference
        // below expects message-ID-to-correlation-ID, so the two schemes are told apart.
        assertEquals(org.osoa.xmlns.sca.x10.JMSBinding.CorrelationScheme.REQUEST_CORREL_ID_TO_CORREL_ID,
                     inbound.getCorrelationScheme());
        assertEquals("OrderReplyQueue", inbound.getResponse().getDestination().getName());
        assertEquals("OrderConnectionFactory", inbound.getResponse().getConnectionFactory().getName());
        assertEquals("OrderQueue", inbound.getDestination().getName());
        // The JNDI URL is copied from the data; it does not follow the fixture's port.
        assertEquals("t3://localhost:1", inbound.getJndiURL());
        assertEquals("submitOrder", inbound.getOperationPropertiesArray(0).getName());

        JMSBinding outbound = (JMSBinding)componentReference(component(composite("Orders"), "OrderService"),
                                                             "ShippingServiceRef").getBindingArray(0);
        assertEquals(org.osoa.xmlns.sca.x10.JMSBinding.CorrelationScheme.REQUEST_MSG_ID_TO_CORREL_ID,
                     outbound.getCorrelationScheme());
        assertEquals("ShippingReplyQueue", outbound.getResponse().getDestination().getName());
        assertEquals("ShippingConnectionFactory", outbound.getResponse().getConnectionFactory().getName());
        // Service accounts are referenced by their project/folder/name path, here one held in the
        // Common project.
        assertEquals("Common/security/JmsAccount", outbound.getJmsServiceAccount());
    }

    @Test
    public void mapsHttpAuthentication() {
        Component portal = component(composite("Customers"), "CustomerPortal");
        HTTPBinding inbound = (HTTPBinding)portal.getServiceArray(0).getBindingArray(0);
        // The portal requires HTTPS and a custom token header for client authentication, and both
        // settings must come through together.
        assertTrue(inbound.getHTTPSRequired());
        assertEquals(HTTPBinding.ClientAuthentication.CUSTOM, inbound.getClientAuthentication());
        assertEquals("X-Customer-Token", inbound.getAuthenticationHeader());

        HTTPBinding ssl = (HTTPBinding)componentReference(portal, "CreditCheckRef").getBindingArray(0);
        // On the outbound reference, SSL basic authentication maps to SSL and leaves client
        // authentication at NONE.
        assertEquals(HTTPBinding.BasicAuthentication.SSL, ssl.getBasicAuthentication());
        assertEquals(HTTPBinding.ClientAuthentication.NONE, ssl.getClientAuthentication());

        HTTPBinding basic = (HTTPBinding)componentReference(component(composite("Orders"), "OrderRouter"),
                                                            "PriceServiceRef").getBindingArray(0);
        assertEquals(HTTPBinding.BasicAuthentication.BASIC, basic.getBasicAuthentication());
        // The plain HTTP reference uses basic authentication, does not require HTTPS and sends GET
        // requests.
        assertFalse(basic.getHTTPSRequired());
        assertEquals(HTTPBinding.HTTPRequestMethod.GET, basic.getHTTPRequestMethod());
    }

    @Test
    public void copiesInboundEmailSettings() {
        EmailBinding mail = (EmailBinding)component(composite("Customers"), "CustomerMail").getServiceArray(0)
                                                                                          .getBindingArray(0);
        // The inbound mail proxy keeps its post-read action, its mailbox account and the IMAP
        // protocol.
        assertTrue(mail.getInbound());
        assertEquals(EmailBinding.PostReadAction.MOVE, mail.getPostReadAction());
        assertEquals("Customers/security/MailboxAccount", mail.getServiceAccount());
        assertEquals(EmailBinding.EmailProtocol.IMAP, mail.getEmailProtocol());
    }

    @Test
    public void makesAnInterfaceForEveryBindingType() {
        // SOAP and XML: the port type of the WSDL
        assertEquals("urn:example:orders#wsdl.portType(OrderPortType)",
                     ((WSDLPortType)serviceInterface("Orders", "OrderService")).getInterface());
        assertEquals("urn:example:orders#wsdl.portType(OrderPortType)",
                     ((WSDLPortType)serviceInterface("Orders", "OrderQueue")).getInterface());

        // Mixed: an XML schema request and an MFL response
        MessagingInterface mixed = (MessagingInterface)serviceInterface("Orders", "OrderFeed");
        MessageType request = mixed.getRequestType();
        assertEquals("XML", request.getFormat());
        assertEquals(MessageType.Required.TRUE, request.getRequired());
        assertEquals("UTF-8", request.getEncoding());
        assertEquals("urn:example:orders:types", request.getElement().getNamespaceURI());
        assertTrue(request.xmlText().contains("{urn:example:orders:types}Orders/schemas/Order"));
        assertEquals("MFL", mixed.getResponseType().getFormat());
        assertEquals("Orders/mfl/OrderReply", mixed.getResponseType().getContentConstraint());

        // abstract XML and abstract SOAP 1.1 / 1.2
        assertFormats("XML", serviceInterface("Orders", "OrderRouter"));
        assertFormats("SOAP 1.1", serviceInterface("Customers", "CustomerPortal"));
        assertFormats("SOAP 1.2", serviceInterface("Customers", "CustomerMail"));
    }

    /**
     * An abstract interface gives the same format to request and response and leaves the request
     * optional (Required FALSE), unlike the typed request of OrderFeed.
     */
    private static void assertFormats(String format, Interface serviceInterface) {
        MessagingInterface messages = (MessagingInterface)serviceInterface;
        assertEquals(format, messages.getRequestType().getFormat());
        assertEquals(format, messages.getResponseType().getFormat());
        assertEquals(MessageType.Required.FALSE, messages.getRequestType().getRequired());
    }

    /**
     * Returns the interface of the first service of the proxy's component in the shared model.
     */
    private static Interface serviceInterface(String project, String proxy) {
        return component(composite(project), proxy).getServiceArray(0).getInterface();
    }

    /**
     * These lookups search the shared all model or a part of it. Each one fails the test when no
     * item has the name.
     */
    private static Composite composite(String name) {
        return named(all.getComposites(), Composite::getName, name);
    }

    private static Component component(Composite composite, String name) {
        return named(composite.getComponentArray(), Component::getName, name);
    }

    private static Service compositeService(Composite composite, String name) {
        return named(composite.getServiceArray(), Service::getName, name);
    }

    private static Reference compositeReference(Composite composite, String name) {
        return named(composite.getReferenceArray(), Reference::getName, name);
    }

    private static ComponentReference componentReference(Component component, String name) {
        return named(component.getReferenceArray(), ComponentReference::getName, name);
    }

    /**
     * A linear search by exact name. The first match wins, so a later item with a duplicate name
     * is never returned.
     */
    private static <T> T named(T[] items, Function<T,String> nameOf, String name) {
        for (T item : items) {
            if (nameOf.apply(item).equals(name)) {
                return item;
            }
        }
        throw new AssertionError("nothing named " + name);
    }
}
