// Stand-in for the sync host: the model an endpoint reads, kept as one XML document (a sync
// "model" root holding SCA composites) that the host can print.
package com.bea.sync.model;

import com.bea.sync.model.util.ArtifactHelper;
import com.bea.xmlns.sync.x30.Model;
import com.bea.xmlns.sync.x30.ModelDocument;

import java.util.Collections;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Binding;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.ComponentReference;
import org.osoa.xmlns.sca.x10.ComponentService;
import org.osoa.xmlns.sca.x10.Composite;
import org.osoa.xmlns.sca.x10.Implementation;
import org.osoa.xmlns.sca.x10.Interface;
import org.osoa.xmlns.sca.x10.Reference;
import org.osoa.xmlns.sca.x10.Service;
import org.osoa.xmlns.sca.x10.Wire;

/**
 * Builds the model as one XML document whose root holds the product's name and version and
 * declares the sync and sca prefixes. The add methods append composites, components, services,
 * references and wires. Promote and wire values join the component name and the service or
 * reference name with '/', and a reference's component name is read from its parent element.
 * Implementations, interfaces and bindings are then renamed by substitute to the global element of
 * their own type in the matching substitution group, where the schema defines one.
 */
public class SyncModel {

    public static final String SCA_NAMESPACE = "http://www.osoa.org/xmlns/sca/1.0";
    public static final String SYNC_NAMESPACE = "http://www.bea.com/xmlns/sync/3.0";

    private static final QName SCA_IMPLEMENTATION = new QName(SCA_NAMESPACE, "implementation");
    private static final QName SCA_INTERFACE = new QName(SCA_NAMESPACE, "interface");
    private static final QName SCA_BINDING = new QName(SCA_NAMESPACE, "binding");

    public static class Factory {
        public static SyncModel newInstance(ProductInfo productInfo) {
            return new SyncModel(productInfo);
        }
    }

    /**
     * Extension content the host keeps with an entity.
     */
    public static class Extension {
        /**
         * Stores content (e.g. a WSDL summary) as an artifact store under the entity. Does
         * nothing for a null entity.
         */
        public static void addArtifactStoreContentToExtension(XmlObject entity, String name,
                                                              String type, String content) {
            ArtifactHelper.createArtifactStore(entity, content, null, type, name, null, null);
        }
    }

    private final ModelDocument document;
    private final Model model;

    private SyncModel(ProductInfo productInfo) {
        document = ModelDocument.Factory.newInstance();
        model = document.addNewModel();
        model.setProduct(productInfo.getNameVersion());
        XmlCursor cursor = model.newCursor();
        cursor.toNextToken();
        cursor.insertNamespace("sync", SYNC_NAMESPACE);
        cursor.insertNamespace("sca", SCA_NAMESPACE);
        cursor.dispose();
    }

    public ModelDocument getDocument() {
        return document;
    }

    public Composite[] getComposites() {
        return model.getCompositeArray();
    }

    public Composite addNewComposite(String name) {
        Composite composite = model.addNewComposite();
        composite.setName(name);
        return composite;
    }

    /**
     * The implementation is placed as the global element of its own type, e.g. an
     * implementation.java element for a Java implementation.
     */
    public Component addNewComponent(Composite composite, String name, Implementation implementation) {
        Component component = composite.addNewComponent();
        component.setName(name);
        if (implementation != null) {
            component.setImplementation(implementation);
            substitute(component.getImplementation(), SCA_IMPLEMENTATION);
        }
        return component;
    }

    /**
     * A null name gives the service the component's name.
     */
    public ComponentService addNewComponentService(Component component, String name,
                                                   Interface serviceInterface, Binding binding) {
        ComponentService service = component.addNewService();
        service.setName(name != null ? name : component.getName());
        if (serviceInterface != null) {
            service.setInterface(serviceInterface);
            substitute(service.getInterface(), SCA_INTERFACE);
        }
        addBinding(service, binding);
        return service;
    }

    /**
     * Promotes the component service; a null name gives the composite service the component
     * service's name.
     */
    public Service addNewCompositeService(Composite composite, String name, Interface serviceInterface,
                                          Binding binding, Component component,
                                          ComponentService componentService) {
        Service service = composite.addNewService();
        service.setName(name != null ? name : componentService.getName());
        service.setPromote(component.getName() + "/" + componentService.getName());
        if (serviceInterface != null) {
            service.setInterface(serviceInterface);
            substitute(service.getInterface(), SCA_INTERFACE);
        }
        addBinding(service, binding);
        return service;
    }

    public ComponentReference addNewComponentReference(Component component, String name,
                                                       Interface referenceInterface, Binding binding) {
        ComponentReference reference = component.addNewReference();
        reference.setName(name);
        if (referenceInterface != null) {
            reference.setInterface(referenceInterface);
            substitute(reference.getInterface(), SCA_INTERFACE);
        }
        addBinding(reference, binding);
        return reference;
    }

    /**
     * Promotes the component reference; a null name gives the composite reference the component
     * reference's name.
     */
    public Reference addNewCompositeReference(Composite composite, String name,
                                              ComponentReference componentReference,
                                              Interface referenceInterface, Binding binding) {
        Reference reference = composite.addNewReference();
        reference.setName(name != null ? name : componentReference.getName());
        reference.setPromote(Collections.singletonList(getComponentName(componentReference) + "/" +
                                                       componentReference.getName()));
        if (referenceInterface != null) {
            reference.setInterface(referenceInterface);
            substitute(reference.getInterface(), SCA_INTERFACE);
        }
        addBinding(reference, binding);
        return reference;
    }

    public Wire addNewWire(Composite composite, Component source, ComponentReference reference,
                           Component target) {
        Wire wire = composite.addNewWire();
        wire.setSource(source.getName() + "/" + reference.getName());
        wire.setTarget(target.getName());
        return wire;
    }

    private void addBinding(XmlObject parent, Binding binding) {
        if (binding == null) {
            return;
        }
        Binding placed;
        if (parent instanceof ComponentService) {
            placed = ((ComponentService)parent).addNewBinding();
        }
        else if (parent instanceof Service) {
            placed = ((Service)parent).addNewBinding();
        }
        else if (parent instanceof ComponentReference) {
            placed = ((ComponentReference)parent).addNewBinding();
        }
        else {
            // Any parent that is not one of the three types above is cast to Reference, so another
            // parent type ends in a ClassCastException.
            placed = ((Reference)parent).addNewBinding();
        }
        substitute(placed.set(binding), SCA_BINDING);
    }

    private static String getComponentName(ComponentReference reference) {
        XmlCursor cursor = reference.newCursor();
        cursor.toParent();
        String name = ((Component)cursor.getObject()).getName();
        cursor.dispose();
        return name;
    }

    /**
     * Renames the element holding the entity to the global element of the entity's type in the
     * given substitution group. Without such an element the entity keeps its xsi:type.
     */
    private static XmlObject substitute(XmlObject placed, QName head) {
        SchemaType type = placed.schemaType();
        for (SchemaGlobalElement element : type.getTypeSystem().globalElements()) {
            SchemaGlobalElement group = element.substitutionGroup();
            if (element.getType() == type && group != null && head.equals(group.getName())) {
                return placed.substitute(element.getName(), type);
            }
        }
        return placed;
    }
}
