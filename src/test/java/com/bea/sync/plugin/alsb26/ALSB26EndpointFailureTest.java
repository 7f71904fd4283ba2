/*
 * Exercises the read path against a bus server serving broken data, and against a port pair where
 * nothing listens. One server is started for the class and shared. Each test builds a fresh
 * endpoint, so its read report holds only that test's items. The tests pin down which problems
 * throw an exception, which end the read with report errors, and which only add warnings.
 */
package com.bea.sync.plugin.alsb26;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.sync.api.base.BaseProductEndpoint;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.exception.ConnectionException;
import com.bea.sync.model.SyncModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the read report holds when the bus cannot be reached or holds broken resources.
 */
public class ALSB26EndpointFailureTest {

    private static BusFixture bus;

    @BeforeClass
    public static void startBus() throws Exception {
        bus = new BusFixture("src/test/resources/brokenbus");
    }

    @AfterClass
    public static void stopBus() throws Exception {
        bus.stop();
    }

    @Test
    public void failedConnectionIsAConnectionExceptionAndAnError() throws Exception {
        // freePortPair only checks that two ports are free, so no server listens there and the
        // connection must fail.
        BaseProductEndpoint endpoint = BusFixture.endpoint(BusFixture.freePortPair());
        try {
            endpoint.read(null);
            fail("read without a server");
        }
        catch (ConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not connect to service:jmx:t3://localhost:"));
        }
        // The failure is recorded twice: it is thrown to the caller and also left as an error item
        // in the read report.
        assertItem(endpoint.getReadReport(), ReportItem.Type.ERROR, "Could not connect to ");
    }

    @Test
    public void unreadableServiceDefinitionEndsTheReadWithErrors() throws Exception {
        BaseProductEndpoint endpoint = bus.endpoint();
        SyncModel model = endpoint.read(BusFixture.identifier(endpoint, "Unreadable"));
        // The read still returns a model. The project's composite exists, but the broken proxy
        // adds no component to it.
        assertEquals(0, model.getComposites()[0].sizeOfComponentArray());
        assertItem(endpoint.getReadReport(), ReportItem.Type.ERROR,
                   "Could not read the service definition of Unreadable/proxies/Broken");
        assertItem(endpoint.getReadReport(), ReportItem.Type.ERROR, "Error reading the service bus metadata");
    }

    @Test
    public void missingSchemaIsAWarningAndTheReadGoesOn() throws Exception {
        BaseProductEndpoint endpoint = bus.endpoint();
        SyncModel model = endpoint.read(BusFixture.identifier(endpoint, "Partial"));
        assertEquals("Lonely", model.getComposites()[0].getComponentArray(0).getName());
        // A missing schema only warns, so hasErrors stays false and the proxy itself is still
        // read.
        assertFalse(endpoint.getReadReport().hasErrors());
        assertItem(endpoint.getReadReport(), ReportItem.Type.WARNING,
                   "Could not read schema Partial/schemas/Missing used by Partial/proxies/Lonely");
    }

    /**
     * Passes on the first item that has the given type and whose text starts with the prefix. On
     * failure, the message lists every item so the actual report is visible.
     */
    private static void assertItem(StatusReport report, ReportItem.Type type, String start) {
        for (ReportItem item : report.getItems()) {
            if (item.getType() == type && item.getText().startsWith(start)) {
                return;
            }
        }
        throw new AssertionError("no " + type + " " + start + " in " + report.getItems());
    }
}
