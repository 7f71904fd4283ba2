// Stand-in for the sync host: the base of the descriptor through which the host loads an
// endpoint and learns the model types it registers.
package com.bea.sync.api.base;

import com.bea.sync.model.ProductInfo;
import com.bea.sync.model.types.ModelTypeDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseEndpointDescriptor {

    private final List<ModelTypeDefinition> typeDefinitions = new ArrayList<ModelTypeDefinition>();

    protected void addTypeDefinition(ModelTypeDefinition definition) {
        typeDefinitions.add(definition);
    }

    /**
     * The registered definitions, in the order they were added.
     */
    public List<ModelTypeDefinition> getTypeDefinitions() {
        return Collections.unmodifiableList(typeDefinitions);
    }

    public abstract String getClassName();

    public abstract Class getConfigurationClass();

    public abstract String getDescription();

    public abstract String getDisplayName();

    public abstract ProductInfo getProductInfo();
}
