/*
 * Describes the Service Bus proxy service implementation type: its qualified name, asset type name
 * and XML class. createImplementation ignores the asset and returns a new, empty
 * ProxyServiceImplementation for the base definition to use.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.model.types.BaseImplementationDefinition;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.ProxyServiceImplementation;

import javax.xml.namespace.QName;

public class ProxyServiceImplementationDefinition extends BaseImplementationDefinition {

    public QName getQName() { return new QName("http://www.bea.com/xmlns/sync/alsb/3.0", "implementation.proxy"); }

    public String getAssetTypeName() { return "Component: SB Proxy Service"; }

    public Class getSyncType() { return ProxyServiceImplementation.class; }

    @Override
    protected ProxyServiceImplementation createImplementation(AssetEntity entity) {
        return ProxyServiceImplementation.Factory.newInstance();
    }

}
