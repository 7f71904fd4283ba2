// Stand-in for the sync host: the base of a product endpoint the host configures and reads
// models from.
package com.bea.sync.api.base;

import com.bea.sync.api.EndpointConfiguration;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.exception.ConnectionException;
import com.bea.sync.exception.InternalFailureException;
import com.bea.sync.model.SyncModel;
import com.bea.sync.read.ModelIdentifier;

import java.util.List;

public abstract class BaseProductEndpoint {

    public abstract void configure(EndpointConfiguration configuration);

    public abstract List<ModelIdentifier> getModelIdentifiers() throws InternalFailureException,
                                                                       ConnectionException;

    /**
     * Reads the model of the given identifier; a null identifier reads every model.
     */
    public abstract SyncModel read(ModelIdentifier id) throws InternalFailureException,
                                                              ConnectionException;

    public abstract StatusReport getReadReport();
}
