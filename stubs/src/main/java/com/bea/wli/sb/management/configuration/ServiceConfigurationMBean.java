// Stand-in for the service bus server's service configuration MBean: service definitions and
// the zipped WSDL and schemas of a service.
package com.bea.wli.sb.management.configuration;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.services.ServiceDefinition;

public interface ServiceConfigurationMBean {

    String TYPE = "com.bea.wli.sb.management.configuration.ServiceConfigurationMBean";

    ServiceDefinition getServiceDefinition(Ref ref) throws NotFoundException;

    byte[] getServiceRessources(Ref ref) throws NotFoundException;
}
