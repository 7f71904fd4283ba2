/*
 * Test helper that runs a bus server over a data directory on a free port pair. It connects
 * endpoints the way the host does: it constructs them by reflection from the descriptor's class
 * names and then calls configure(). It also offers lookups over a read model: a project's
 * identifier by name, every element of a given type in document order, and the registered
 * definition matching an entity. A fixture must be stopped to release its ports. The static
 * helpers work on any port, including one where nothing listens.
 */
package com.bea.sync.plugin.alsb26;

import com.bea.sync.api.base.BaseProductEndpoint;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.read.ModelIdentifier;
import com.bea.wli.sb.stub.BusServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Starts the stand-in bus server on free ports and joins the endpoint to it as the host does:
 * through the descriptor's endpoint and configuration class names.
 */
final class BusFixture {

    static final ALSB26EndpointDescriptor DESCRIPTOR = new ALSB26EndpointDescriptor();

    /**
     * The first port of the pair; the server takes this one and its successor.
     */
    final int port;
    private final BusServer server;

    BusFixture(String dataDir) throws Exception {
        port = freePortPair();
        server = BusServer.start(new File(dataDir), port);
    }

    void stop() throws IOException {
        server.stop();
    }

    BaseProductEndpoint endpoint() throws Exception {
        return endpoint(port);
    }

    static BaseProductEndpoint endpoint(int port) throws Exception {
        // Both objects are made through no-argument constructors, so the endpoint and
        // configuration classes must keep one.
        BaseProductEndpoint endpoint = (BaseProductEndpoint)Class.forName(DESCRIPTOR.getClassName())
                                                                  .getDeclaredConstructor().newInstance();
        ALSBConfiguration config = (ALSBConfiguration)DESCRIPTOR.getConfigurationClass()
                                                                .getDeclaredConstructor().newInstance();
        // The URL uses the fixture's port; the credentials are fixed test values.
        config.setUrl("t3://localhost:" + port);
        config.setUser("admin");
        config.setPassword("secret");
        endpoint.configure(config);
        return endpoint;
    }

    static ModelIdentifier identifier(BaseProductEndpoint endpoint, String project) throws Exception {
        for (ModelIdentifier id : endpoint.getModelIdentifiers()) {
            // Identifiers are matched by their toString, which the tests treat as the project
            // name.
            if (id.toString().equals(project)) {
                return id;
            }
        }
        throw new AssertionError("no model identifier " + project);
    }

    /**
     * Every element of the model that is an instance of the given type, in document order.
     */
    static <T> List<T> find(SyncModel model, Class<T> type) {
        List<T> found = new ArrayList<T>();
        XmlCursor cursor = model.getDocument().newCursor();
        // Steps token by token and takes each start element as an XmlObject, so nested matches are
        // found too. The cursor is disposed once the walk reaches the end of the document.
        while (cursor.toNextToken() != XmlCursor.TokenType.ENDDOC) {
            if (cursor.isStart()) {
                XmlObject object = cursor.getObject();
                if (type.isInstance(object)) {
                    found.add(type.cast(object));
                }
            }
        }
        cursor.dispose();
        return found;
    }

    static ModelTypeDefinition definitionFor(XmlObject entity) {
        for (ModelTypeDefinition definition : DESCRIPTOR.getTypeDefinitions()) {
            // Returns the first definition whose sync type accepts the entity, so registration
            // order decides when two types overlap. Returns null when none accepts it.
            if (definition.getSyncType().isInstance(entity)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * A port whose successor is free too, for the servlet and the JMX registry.
     */
    static int freePortPair() throws IOException {
        // Up to 50 tries. The system picks a free port, which is closed again at once, and then
        // port+1 is probed. For example, 50123 is returned only if 50124 can be bound; otherwise a
        // new pair is tried.
        for (int i = 0; i < 50; i++) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            try (ServerSocket next = new ServerSocket(port + 1)) {
                return port;
            }
            catch (IOException taken) {
                // try another pair
            }
        }
        throw new IOException("no free port pair");
    }
}
