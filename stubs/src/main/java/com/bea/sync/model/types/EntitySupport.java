// Stand-in for the sync host: placing entities under a parent and carrying their attributes to
// and from asset custom properties, shared by the base definitions.
package com.bea.sync.model.types;

import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaAttributeModel;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

class EntitySupport {

    /**
     * Adds a copy of the entity under the parent as the named element, as its first or last
     * child, and returns the added entity.
     */
    static XmlObject addChild(XmlObject parent, QName name, XmlObject entity, boolean first) {
        XmlCursor cursor = parent.newCursor();
        if (!(first && cursor.toFirstChild())) {
            cursor.toEndToken();
        }
        cursor.beginElement(name);
        cursor.toPrevToken();
        XmlObject placed = cursor.getObject();
        cursor.dispose();
        return placed.set(entity);
    }

    /**
     * The text of every unqualified attribute present on the entity, by local name, in document
     * order, except the skipped ones.
     */
    static Map<String,String> getAttributes(XmlObject entity, Set<String> skipped) {
        Map<String,String> attributes = new LinkedHashMap<String,String>();
        XmlCursor cursor = entity.newCursor();
        for (boolean more = cursor.toFirstAttribute(); more; more = cursor.toNextAttribute()) {
            QName name = cursor.getName();
            if (name.getNamespaceURI().length() == 0 && !skipped.contains(name.getLocalPart())) {
                attributes.put(name.getLocalPart(), cursor.getTextValue());
            }
        }
        cursor.dispose();
        return attributes;
    }

    /**
     * Sets each String custom property whose key is an unqualified attribute of the entity's type
     * (except the skipped ones) as that attribute's text, so that its typing is kept.
     */
    static void setAttributes(XmlObject entity, AssetEntity asset, Set<String> skipped) {
        SchemaAttributeModel model = entity.schemaType().getAttributeModel();
        if (model == null) {
            return;
        }
        XmlCursor cursor = entity.newCursor();
        for (Map.Entry<String,Object> property : asset.getCustomProperties().entrySet()) {
            QName name = new QName("", property.getKey());
            if (property.getValue() instanceof String && !skipped.contains(property.getKey()) &&
                model.getAttribute(name) != null) {
                cursor.setAttributeText(name, (String)property.getValue());
            }
        }
        cursor.dispose();
    }

    /**
     * Reports a missing entity when exactly one is null; true when neither is.
     */
    static boolean checkBothPresent(XmlObject entity1, XmlObject entity2, String label,
                                    StatusReport report) {
        if ((entity1 == null) != (entity2 == null)) {
            String text = label + ": only one of the two entities is present";
            report.addItem(ReportItem.Factory.newInstance(text, ReportItem.Type.ERROR));
        }
        return entity1 != null && entity2 != null;
    }
}
