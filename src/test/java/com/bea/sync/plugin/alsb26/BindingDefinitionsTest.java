/*
 * Runs the model type definitions against entities from the shared read of the sample bus and
 * against hand-built entities. The core check is a round trip: updateAssetEntity copies an entity
 * into an AssetEntity, and newSyncEntity builds a new entity from that asset. compareSyncEntities
 * must then find the two equal. Changing one asset property must instead make the comparison fail
 * with an error naming that field. The server runs for the whole class and the model is read once.
 */
package com.bea.sync.plugin.alsb26;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.plugin.alsb26.types.ext.EJBBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.FTPBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.HTTPSBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.ProxyServiceImplementationDefinition;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.EJBBinding;
import com.bea.xmlns.sync.alsb.x30.EmailBinding;
import com.bea.xmlns.sync.alsb.x30.FTPBinding;
import com.bea.xmlns.sync.alsb.x30.HTTPBinding;
import com.bea.xmlns.sync.alsb.x30.HTTPSBinding;
import com.bea.xmlns.sync.alsb.x30.ProxyServiceImplementation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osoa.xmlns.sca.x10.ComponentService;

/**
 * The binding and implementation definitions, run over the model read from the sample bus.
 */
public class BindingDefinitionsTest {

    private static BusFixture bus;
    /**
     * The model of every project, read once. It also serves as the model argument whenever an
     * entity is rebuilt.
     */
    private static SyncModel model;

    @BeforeClass
    public static void readAll() throws Exception {
        bus = new BusFixture("stubs/data");
        model = bus.endpoint().read(null);
    }

    @AfterClass
    public static void stopBus() throws Exception {
        bus.stop();
    }

    @Test
    public void everyReadEntitySurvivesAnAssetRoundTrip() {
        Set<ModelTypeDefinition> used = new HashSet<ModelTypeDefinition>();
        // XmlObject matches every element, so each element of the document is tried. definitionFor
        // gives null for parts with no registered type, such as composites, wires and web-service
        // bindings, and those are skipped.
        for (XmlObject entity : BusFixture.find(model, XmlObject.class)) {
            ModelTypeDefinition definition = BusFixture.definitionFor(entity);
            if (definition == null) {
                continue;
            }
            // Collected as a set, since most definitions match many entities. The size check at
            // the end counts distinct definitions.
            used.add(definition);
            XmlObject rebuilt = assertRoundTrip(definition, entity);

            StringWriter printed = new StringWriter();
            // The printed form of the rebuilt entity must mention the definition's asset type
            // name.
            definition.printSyncEntity(null, rebuilt, new PrintWriter(printed, true), "");
            assertTrue(printed.toString(), printed.toString().contains(definition.getAssetTypeName()));
        }
        // every registered definition but HTTPS, which the read never emits (HTTPS endpoints
        // become HTTP bindings with HTTPS required)
        assertEquals(BusFixture.DESCRIPTOR.getTypeDefinitions().size() - 1, used.size());
    }

    @Test
    public void placesANewEntityUnderItsParent() {
        HTTPSBinding binding = HTTPSBinding.Factory.newInstance();
        binding.setUri("https://localhost:1/secure");
        binding.setInbound(true);
        HTTPSBindingDefinition definition = new HTTPSBindingDefinition();
        AssetEntity asset = new AssetEntity();
        // The read never produces HTTPS, so this binding is built by hand. Its URI lands in the
        // asset's endpoint custom property.
        definition.updateAssetEntity(binding, asset);
        assertEquals("https://localhost:1/secure", asset.getCustomProperty("endpoint"));

        ComponentService parent = ComponentService.Factory.newInstance();
        // With a parent given, the new entity is added to the parent's binding array. The returned
        // object is that child, as its element name shows.
        XmlObject placed = definition.newSyncEntity(model, parent, asset);
        assertEquals(1, parent.sizeOfBindingArray());
        assertEquals(definition.getQName(), placed.newCursor().getName());
        assertTrue(((HTTPSBinding)placed).getInbound());
        // The placed binding compares equal to the hand-built one, so the inbound flag and URI
        // survived the trip through the asset.
        assertTrue(definition.compareSyncEntities(binding, placed, new StatusReport()));

        StringWriter printed = new StringWriter();
        definition.printSyncEntity(null, placed, new PrintWriter(printed, true), "");
        assertTrue(printed.toString().contains("URI = https://localhost:1/secure"));
    }

    @Test
    public void longPollingIntervalAndAbsentEjbEnumsSurviveARoundTrip() {
        FTPBinding ftp = FTPBinding.Factory.newInstance();
        ftp.setInbound(true);
        // 4500000000 exceeds the int maximum of 2147483647, so the interval must stay a long
        // through the asset. A value narrowed to int would not compare equal.
        ftp.setPollingInterval(4500000000L);
        EJBBinding ejb = EJBBinding.Factory.newInstance();
        // The EJB binding sets only a URI, so its enum fields are absent and must still compare
        // equal after the round trip.
        ejb.setUri("ejb:local:Shipping");
        assertRoundTrip(new FTPBindingDefinition(), ftp);
        assertRoundTrip(new EJBBindingDefinition(), ejb);
    }

    @Test
    public void buildsTheProxyImplementationFromAnAsset() {
        ProxyServiceImplementation implementation = BusFixture.find(model, ProxyServiceImplementation.class).get(0);
        ProxyServiceImplementationDefinition definition = new ProxyServiceImplementationDefinition();
        AssetEntity asset = new AssetEntity();
        definition.updateAssetEntity(implementation, asset);
        // A null parent builds a free-standing entity, as in assertRoundTrip.
        ProxyServiceImplementation rebuilt = (ProxyServiceImplementation)definition.newSyncEntity(model, null, asset);
        assertEquals(implementation.getType(), rebuilt.getType());
    }

    @Test
    public void comparisonReportsEachDifference() {
        EmailBinding inbound = BusFixture.find(model, EmailBinding.class).stream()
                                         .filter(EmailBinding::getInbound).findFirst().get();
        ModelTypeDefinition email = BusFixture.definitionFor(inbound);
        AssetEntity asset = new AssetEntity();
        email.updateAssetEntity(inbound, asset);
        // Flipping the inbound property after the copy makes the rebuilt binding differ in that
        // one field, which must be reported as an error naming it.
        asset.addCustomProperty("inbound", "false");
        StatusReport report = new StatusReport();
        assertFalse(email.compareSyncEntities(inbound, email.newSyncEntity(model, null, asset), report));
        assertError(report, "EmailBinding inbound");

        HTTPBinding http = BusFixture.find(model, HTTPBinding.class).get(0);
        ModelTypeDefinition definition = BusFixture.definitionFor(http);
        asset = new AssetEntity();
        definition.updateAssetEntity(http, asset);
        // The same check for an HTTP binding, with its timeout changed to 999.
        asset.addCustomProperty("timeout", "999");
        report = new StatusReport();
        assertFalse(definition.compareSyncEntities(http, definition.newSyncEntity(model, null, asset), report));
        assertError(report, "HTTPBinding Timeout");
    }

    /** Turns the entity into an asset and back, asserts the two compare equal, returns the rebuilt one. */
    private static XmlObject assertRoundTrip(ModelTypeDefinition definition, XmlObject entity) {
        AssetEntity asset = new AssetEntity();
        definition.updateAssetEntity(entity, asset);
        // The shared model is passed with a null parent, so the rebuilt entity is not attached to
        // anything.
        XmlObject rebuilt = definition.newSyncEntity(model, null, asset);
        StatusReport report = new StatusReport();
        assertTrue(definition.getAssetTypeName() + " " + report.getItems(),
                   definition.compareSyncEntities(entity, rebuilt, report));
        return rebuilt;
    }

    private static void assertError(StatusReport report, String label) {
        for (ReportItem item : report.getItems()) {
            // Matches on contains rather than a prefix, because the label sits inside the error
            // text.
            if (item.getType() == ReportItem.Type.ERROR && item.getText().contains(label)) {
                return;
            }
        }
        throw new AssertionError("no error for " + label + " in " + report.getItems());
    }
}
