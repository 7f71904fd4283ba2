/*
 * Maps an HTTPS binding to an asset by storing its URI under the "endpoint" custom property and
 * reading it back, leaving every other property to the superclass helpers.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.HTTPSBinding;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/** Binding: SB-HTTPS **/
public class HTTPSBindingDefinition extends ServiceBusBindingDefinition {
    public static final String ASSETTYPE_NAME = "Binding: SB-HTTPS";

    @Override
    public Class getSyncType() {
        return HTTPSBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_HTTPS_BINDING_QNAME;
    }

    // TODO Do we need this here?  Can we just return the class type?
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset) {
        HTTPSBinding binding = HTTPSBinding.Factory.newInstance();
        // This type keeps its address under "endpoint", not under the "uri" key that the file and
        // HTTP definitions use.
        String syncEndpoint = (String)asset.getCustomProperty("endpoint");
        binding.setUri(syncEndpoint);
        updateSyncEntityProperties(binding, asset);

        return setParentReference(syncModel, (XmlObject)parentEntity, binding);
    }

    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        HTTPSBinding httpsBinding = (HTTPSBinding)syncEntity;
        // Written under the same "endpoint" key that newSyncEntity reads, so the URI survives a
        // round trip.
        assetEntity.addCustomProperty("endpoint", httpsBinding.getUri());
        updateAssetEntityProperties(httpsBinding,assetEntity);	
    }
}
