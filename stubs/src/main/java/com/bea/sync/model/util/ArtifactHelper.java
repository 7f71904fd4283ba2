// Stand-in for the sync host: stores artifacts (schemas, WSDL, MFL, XQuery, XSLT) with a model
// entity as sync:artifactStore child elements holding the content as text.
package com.bea.sync.model.util;

import com.bea.sync.model.SyncModel;
import com.bea.sync.model.wsdl.DependencyGraph;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ArtifactHelper {

    private static final QName ARTIFACT_STORE = new QName(SyncModel.SYNC_NAMESPACE, "artifactStore");

    /**
     * One artifact store per document of the graph, the root first. Does nothing for a null
     * entity.
     */
    public static void createArtifactStoreInfoGraph(DependencyGraph graph, XmlObject entity,
                                                    String description) {
        for (DependencyGraph.Node node : graph.getNodes()) {
            createArtifactStore(entity, node.getContent(), description, node.getType(),
                                node.getName(), node.getTargetNamespace(), node.getRelativeURI());
        }
    }

    /**
     * Adds the artifact as the entity's last child; null values leave their attribute out. Does
     * nothing for a null entity.
     */
    public static void createArtifactStore(XmlObject entity, String content, String description,
                                           String type, String name, String namespace,
                                           String relativeURI) {
        if (entity == null) {
            return;
        }
        XmlCursor cursor = entity.newCursor();
        cursor.toEndToken();
        cursor.beginElement(ARTIFACT_STORE);
        insertAttribute(cursor, "name", name);
        insertAttribute(cursor, "type", type);
        insertAttribute(cursor, "namespace", namespace);
        insertAttribute(cursor, "relativeURI", relativeURI);
        insertAttribute(cursor, "description", description);
        if (content != null) {
            cursor.insertChars(content);
        }
        cursor.dispose();
    }

    private static void insertAttribute(XmlCursor cursor, String name, String value) {
        if (value != null) {
            cursor.insertAttributeWithValue(name, value);
        }
    }
}
