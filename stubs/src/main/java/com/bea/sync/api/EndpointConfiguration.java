// Stand-in for the sync host: the marker type of an endpoint's configuration, which the host
// creates from the descriptor's configuration class and fills before configure().
package com.bea.sync.api;

public interface EndpointConfiguration {
}
