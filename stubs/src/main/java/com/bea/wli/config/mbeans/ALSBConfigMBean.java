// Stand-in for the service bus server's configuration MBean: projects, resources, dependencies
// and resource data.
package com.bea.wli.config.mbeans;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;

import java.util.Set;

import org.apache.xmlbeans.XmlObject;

public interface ALSBConfigMBean {

    String TYPE = "com.bea.wli.config.mbeans.ALSBConfigMBean";

    Set<Ref> getProjects();

    Set<Ref> getResources(Ref project) throws NotFoundException;

    Set<Ref> getDependencies(Ref ref) throws NotFoundException;

    XmlObject getResourceData(Ref ref) throws NotFoundException;
}
