// Stand-in for the sync host: how an endpoint maps one model type (a binding or an
// implementation) to and from the host's asset entities.
package com.bea.sync.model.types;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.io.PrintWriter;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

public interface ModelTypeDefinition {

    /**
     * The element the entity is placed as, e.g. a binding.* element.
     */
    QName getQName();

    /**
     * The XMLBeans interface of the entity.
     */
    Class getSyncType();

    String getAssetTypeName();

    /**
     * Builds an entity from the asset, placed under parentEntity when that is not null.
     */
    XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset);

    void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity);

    /**
     * Records each difference in the report; true when the entities are equal.
     */
    boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report);

    void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend);
}
