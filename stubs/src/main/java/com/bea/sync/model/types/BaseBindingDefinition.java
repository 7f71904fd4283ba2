// Stand-in for the sync host: the base of binding definitions (presence, URI and name checks,
// printing, placing, and carrying the binding's other attributes as custom properties).
package com.bea.sync.model.types;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Binding;

public abstract class BaseBindingDefinition implements ModelTypeDefinition {

    /**
     * The URI is left to each definition, which keeps it under a key of its own.
     */
    private static final Set<String> NOT_CARRIED = Collections.singleton("uri");

    /**
     * Both null is equal; one null is an error. Otherwise compares URI and name.
     */
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        if (!EntitySupport.checkBothPresent(entity1, entity2, getAssetTypeName(), report)) {
            return entity1 == entity2;
        }
        Binding binding1 = (Binding)entity1;
        Binding binding2 = (Binding)entity2;
        boolean equal = PropertyComparator.compareStringProperty(binding1.getUri(), binding2.getUri(),
                                                                 getAssetTypeName() + " URI", report);
        equal &= PropertyComparator.compareStringProperty(binding1.getName(), binding2.getName(),
                                                          getAssetTypeName() + " name", report);
        return equal;
    }

    public void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend) {
        stream.println(prepend + getAssetTypeName());
        stream.println(prepend + "  name = " + ((Binding)entity).getName());
    }

    /**
     * Adds the entity under the parent as the element getQName() names and returns the added
     * entity; with no parent, returns the entity itself.
     */
    protected XmlObject setParentReference(SyncModel syncModel, XmlObject parent, XmlObject entity) {
        if (parent == null) {
            return entity;
        }
        return EntitySupport.addChild(parent, getQName(), entity, false);
    }

    /**
     * Every attribute of the binding but its URI becomes a custom property keyed by the
     * attribute's local name, e.g. "inbound" = "true".
     */
    protected void updateAssetEntityProperties(XmlObject syncEntity, AssetEntity assetEntity) {
        Map<String,String> attributes = EntitySupport.getAttributes(syncEntity, NOT_CARRIED);
        for (Map.Entry<String,String> attribute : attributes.entrySet()) {
            assetEntity.addCustomProperty(attribute.getKey(), attribute.getValue());
        }
    }

    /**
     * The reverse of updateAssetEntityProperties: each custom property named like an attribute of
     * the binding's type, other than the URI, sets that attribute.
     */
    protected void updateSyncEntityProperties(XmlObject syncEntity, AssetEntity assetEntity) {
        EntitySupport.setAttributes(syncEntity, assetEntity, NOT_CARRIED);
    }
}
