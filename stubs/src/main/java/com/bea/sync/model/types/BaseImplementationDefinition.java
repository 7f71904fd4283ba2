// Stand-in for the sync host: the base of implementation definitions, which carries the
// implementation's attributes as custom properties keyed by attribute name.
package com.bea.sync.model.types;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;

public abstract class BaseImplementationDefinition implements ModelTypeDefinition {

    private static final Set<String> NOT_CARRIED = Collections.emptySet();

    /**
     * A new, empty implementation of the definition's type.
     */
    protected abstract XmlObject createImplementation(AssetEntity asset);

    /**
     * With a parent component, the implementation is added as its first child, as the element
     * getQName() names.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset) {
        XmlObject implementation = createImplementation(asset);
        EntitySupport.setAttributes(implementation, asset, NOT_CARRIED);
        if (parentEntity == null) {
            return implementation;
        }
        return EntitySupport.addChild((XmlObject)parentEntity, getQName(), implementation, true);
    }

    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        Map<String,String> attributes = EntitySupport.getAttributes(syncEntity, NOT_CARRIED);
        for (Map.Entry<String,String> attribute : attributes.entrySet()) {
            assetEntity.addCustomProperty(attribute.getKey(), attribute.getValue());
        }
    }

    /**
     * Both null is equal; one null is an error. Otherwise compares every attribute either one has.
     */
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        if (!EntitySupport.checkBothPresent(entity1, entity2, getAssetTypeName(), report)) {
            return entity1 == entity2;
        }
        Map<String,String> attributes1 = EntitySupport.getAttributes(entity1, NOT_CARRIED);
        Map<String,String> attributes2 = EntitySupport.getAttributes(entity2, NOT_CARRIED);
        Set<String> names = new LinkedHashSet<String>(attributes1.keySet());
        names.addAll(attributes2.keySet());
        boolean equal = true;
        for (String name : names) {
            equal &= PropertyComparator.compareStringProperty(attributes1.get(name), attributes2.get(name),
                                                              getAssetTypeName() + " " + name, report);
        }
        return equal;
    }

    public void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend) {
        stream.println(prepend + getAssetTypeName());
        Map<String,String> attributes = EntitySupport.getAttributes(entity, NOT_CARRIED);
        for (Map.Entry<String,String> attribute : attributes.entrySet()) {
            stream.println(prepend + "  " + attribute.getKey() + " = " + attribute.getValue());
        }
    }
}
