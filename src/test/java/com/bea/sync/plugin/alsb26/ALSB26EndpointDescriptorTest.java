/*
 * Checks the descriptor's metadata. It must name the endpoint and configuration classes that the
 * host instantiates, report product version 2.6, and register exactly twelve model types, all in
 * the bus namespace and in a fixed order.
 */
package com.bea.sync.plugin.alsb26;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.plugin.alsb26.types.ext.ALSBConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ALSB26EndpointDescriptorTest {

    @Test
    public void describesTheEndpointAndItsTypes() throws Exception {
        ALSB26EndpointDescriptor descriptor = new ALSB26EndpointDescriptor();
        // getClassName returns a string, not a class, so Class.forName proves the name resolves to
        // the endpoint class on the test class path.
        assertEquals(ALSB26Endpoint.class, Class.forName(descriptor.getClassName()));
        assertEquals(ALSBConfiguration.class, descriptor.getConfigurationClass());
        assertTrue(descriptor.getDescription().endsWith(" 2.6"));
        assertEquals("2.6", descriptor.getProductInfo().getVersion());
        assertEquals(descriptor.getProductInfo().getNameVersion(), descriptor.getDisplayName());

        List<String> names = new ArrayList<String>();
        for (ModelTypeDefinition definition : descriptor.getTypeDefinitions()) {
            names.add(definition.getQName().getLocalPart());
            assertEquals(ALSBConstants.ALSB_NAMESPACE, definition.getQName().getNamespaceURI());
        }
        // The names are compared as a list, so the descriptor's registration order counts too. The
        // same set of definitions added in another order fails the test.
        assertEquals(List.of("binding.email", "binding.file", "binding.ftp", "binding.http", "binding.https",
                             "binding.tuxedo", "binding.dsp", "binding.custom", "binding.local", "binding.ejb",
                             "binding.jms", "implementation.proxy"), names);
    }
}
