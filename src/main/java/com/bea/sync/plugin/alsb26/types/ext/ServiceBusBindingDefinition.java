/*
 * Abstract base for Service Bus binding definitions. It leaves the XML class to subclasses,
 * supplies a default asset type name, and extends the inherited printout with the binding's URI.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.model.types.BaseBindingDefinition;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.xmlns.sync.alsb.x30.SBBinding;

import java.io.PrintWriter;

import org.apache.xmlbeans.XmlObject;

public abstract class ServiceBusBindingDefinition
        extends BaseBindingDefinition
        implements ModelTypeDefinition {

    public static final String ASSETTYPE_NAME = "AquaLogic Service Bus Binding";

    public abstract Class getSyncType();

    @Override
    public void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream,
                                String prepend) {
        // The extra indent changes only the local copy of the prefix, so the URI line sits two
        // spaces deeper than the caller's prefix. The cast requires entity to be an SBBinding.
        super.printSyncEntity(parent, entity, stream, prepend);

        prepend += "  ";
        SBBinding sbb = (SBBinding) entity;
        stream.println(prepend + "URI = " + sbb.getUri());
    }

    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }
}
