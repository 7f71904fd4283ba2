// Stand-in for the sync host: the host's part of a run as one command-line program. It loads the
// endpoint through its descriptor, reads the bus, and runs the registered definitions over the model.
package com.bea.sync.host;

import com.bea.sync.api.EndpointConfiguration;
import com.bea.sync.api.base.BaseEndpointDescriptor;
import com.bea.sync.api.base.BaseProductEndpoint;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.exception.ConnectionException;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.plugin.alsb26.ALSB26EndpointDescriptor;
import com.bea.sync.read.ModelIdentifier;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Runs one endpoint from the command line. It prints the descriptor's details, then creates the
 * endpoint and its configuration reflectively from the descriptor's class names and sets the URL,
 * user and password through their setters. It lists the model identifiers and reads the one named
 * by the optional fourth argument, or passes null to read every model. Each start element then
 * goes to the first definition whose sync type accepts it, which round-trips it through an asset.
 */
public class SyncHost {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: SyncHost <url> <user> <password> [project]");
            System.exit(2);
        }
        PrintWriter out = new PrintWriter(System.out, true);
        BaseEndpointDescriptor descriptor = new ALSB26EndpointDescriptor();
        out.println("Endpoint: " + descriptor.getDisplayName() + " - " + descriptor.getDescription()
                    + " (product " + descriptor.getProductInfo().getNameVersion() + ")");
        out.println("Endpoint class: " + descriptor.getClassName());
        out.println("Configuration class: " + descriptor.getConfigurationClass().getName());
        for (ModelTypeDefinition definition : descriptor.getTypeDefinitions()) {
            out.println("Type definition: " + definition.getAssetTypeName() + " -> " + definition.getQName());
        }

        BaseProductEndpoint endpoint = (BaseProductEndpoint)Class.forName(descriptor.getClassName())
                                                                  .getDeclaredConstructor().newInstance();
        EndpointConfiguration config = (EndpointConfiguration)descriptor.getConfigurationClass()
                                                                        .getDeclaredConstructor().newInstance();
        set(config, "setUrl", args[0]);
        set(config, "setUser", args[1]);
        set(config, "setPassword", args[2]);
        endpoint.configure(config);

        SyncModel model;
        try {
            ModelIdentifier selected = null;
            for (ModelIdentifier id : endpoint.getModelIdentifiers()) {
                out.println("Model identifier: " + id);
                if (args.length > 3 && args[3].equals(id.toString())) {
                    selected = id;
                }
            }
            if (args.length > 3 && selected == null) {
                out.println("No project " + args[3] + " with a proxy service");
                System.exit(1);
            }
            model = endpoint.read(selected);
        }
        catch (ConnectionException e) {
            out.println("Connection failed: " + e.getMessage());
            printReport(out, endpoint.getReadReport());
            System.exit(1);
            return;
        }
        out.println(model.getDocument().xmlText(new XmlOptions().setSavePrettyPrint()));
        printReport(out, endpoint.getReadReport());

        for (XmlObject entity : entities(model)) {
            for (ModelTypeDefinition definition : descriptor.getTypeDefinitions()) {
                if (definition.getSyncType().isInstance(entity)) {
                    roundTrip(out, model, definition, entity);
                    break;
                }
            }
        }
    }

    /**
     * Turns the entity into an asset, builds it back, compares the two and prints the entity.
     */
    private static void roundTrip(PrintWriter out, SyncModel model, ModelTypeDefinition definition,
                                  XmlObject entity) {
        AssetEntity asset = new AssetEntity();
        definition.updateAssetEntity(entity, asset);
        out.println(definition.getAssetTypeName() + " asset:");
        for (Map.Entry<String,Object> property : asset.getCustomProperties().entrySet()) {
            out.println("  " + property.getKey() + " = " + property.getValue());
        }
        XmlObject rebuilt = definition.newSyncEntity(model, null, asset);
        StatusReport report = new StatusReport();
        out.println("  compare = " + definition.compareSyncEntities(entity, rebuilt, report));
        printReport(out, report);
        definition.printSyncEntity(null, entity, out, "  ");
    }

    private static List<XmlObject> entities(SyncModel model) {
        List<XmlObject> entities = new ArrayList<XmlObject>();
        XmlCursor cursor = model.getDocument().newCursor();
        while (cursor.toNextToken() != XmlCursor.TokenType.ENDDOC) {
            if (cursor.isStart()) {
                entities.add(cursor.getObject());
            }
        }
        cursor.dispose();
        return entities;
    }

    private static void printReport(PrintWriter out, StatusReport report) {
        if (report != null) {
            for (ReportItem item : report.getItems()) {
                out.println("  " + item);
            }
        }
    }

    private static void set(Object bean, String setter, String value) throws Exception {
        bean.getClass().getMethod(setter, String.class).invoke(bean, value);
    }
}
