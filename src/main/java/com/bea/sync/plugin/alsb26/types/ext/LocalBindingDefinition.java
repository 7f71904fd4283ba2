/*
 * Converts a Service Bus local binding between asset custom properties and its XML sync form, and
 * compares two such bindings. newSyncEntity builds the binding directly from the factory, copies
 * the wsdl element, wsdl locations, uri and name, applies the inherited property helper and
 * attaches the binding to its parent. updateAssetEntity writes the same four keys back. Both
 * directions skip null values and an empty location list, so an empty list never reaches the asset
 * or the XML.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.util.ObjectUtil;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.LocalBinding;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

public class LocalBindingDefinition
    extends ServiceBusBindingDefinition {

    public static final String ASSETTYPE_NAME = "Binding: SB-Local";

    /**
     * Keys shared by both conversion directions; WSDL_LOCATIONS holds a List rather than a String.
     */
    public static final String WSDL_ELEMENT = "wsdlelement";
    public static final String WSDL_LOCATIONS = "wsdllocations";
    public static final String URI = "uri";
    public static final String NAME = "name";

    @Override
    public Class getSyncType() {
        return LocalBinding.class;
    }


    public QName getQName() {
        return ALSBConstants.SB_LOCAL_BINDING_QNAME;
    }

    @Override
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    /**
     * The superclass factory is not used here, so every value on the new binding comes from the
     * steps below and updateSyncEntityProperties. The parent link is set last, and the object it
     * returns is what callers receive.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity,
                                   AssetEntity asset) {

        LocalBinding binding = LocalBinding.Factory.newInstance();

        String uri = (String) asset.getCustomProperty(URI);
        String name = (String) asset.getCustomProperty(NAME);
        String wsdlElement = (String) asset.getCustomProperty(WSDL_ELEMENT);
        List wsdlLocations = (List) asset.getCustomProperty(WSDL_LOCATIONS);

        if (wsdlElement != null) {
            binding.setWsdlElement(wsdlElement);
        }
        if (wsdlLocations != null && wsdlLocations.size() > 0) {
            binding.setWsdlLocation(wsdlLocations);
        }
        if (uri != null) {
            binding.setUri(uri);
        }
        if (name != null) {
            binding.setName(name);
        }
        updateSyncEntityProperties(binding, asset);

        return setParentReference(syncModel, (XmlObject) parentEntity, binding);
    }

    /**
     * The inbound flags are compared as strings so that a mismatch is written to the report. The
     * method then returns false at once and skips the wsdl checks, so bindings of opposite
     * direction are not compared further. Otherwise the result is true only if the shared report
     * holds no errors.
     */
    @Override
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2,
                                       StatusReport report) {
        super.compareSyncEntities(entity1, entity2, report);

        ClassTypeComparator.compareClassTypes(entity1, entity2, "LocalBinding", report);
        LocalBinding binding1 = (LocalBinding) entity1;
        LocalBinding binding2 = (LocalBinding) entity2;

        if (binding1 != null && binding2 != null) {
            PropertyComparator.compareStringProperty(Boolean.toString(binding1.getInbound()),
                Boolean.toString(binding2.getInbound()), "LocalBinding inbound ", report);
            if (binding1.getInbound() != binding2.getInbound()) {
              return false;
            }

            PropertyComparator.compareStringProperty(binding1.getWsdlElement(),
                binding2.getWsdlElement(), "LocalBinding wsdlElement ", report);

            List<String> wsdlLocations1 = (List<String>) ObjectUtil.unsafeCast(binding1.getWsdlLocation());
            List<String> wsdlLocations2 = (List<String>)  ObjectUtil.unsafeCast(binding2.getWsdlLocation());
            PropertyComparator.compareStringPropertyList(wsdlLocations1, wsdlLocations2, "LocalBinding wsdlLocation", report);
        }

        return !report.hasErrors();
    }

    /**
     * A binding with zero wsdl locations stores no WSDL_LOCATIONS entry, which matches
     * newSyncEntity ignoring an empty list. The inherited updateAssetEntityProperties runs after
     * the four keys are written.
     */
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        LocalBinding binding = (LocalBinding) syncEntity;
        String wsdlElement = binding.getWsdlElement();
        List<String> wsdlLocations = (List<String>) ObjectUtil.unsafeCast(binding.getWsdlLocation());
        String uri = binding.getUri();
        String name = binding.getName();

        if (wsdlElement != null) {
            assetEntity.addCustomProperty(WSDL_ELEMENT, wsdlElement);
        }
        if (wsdlLocations != null && wsdlLocations.size() > 0) {
           assetEntity.addCustomProperty(WSDL_LOCATIONS, wsdlLocations);
        }
        if (uri != null) {
            assetEntity.addCustomProperty(URI, uri);
        }
        if (name != null) {
            assetEntity.addCustomProperty(NAME, name);
        }


        updateAssetEntityProperties(binding, assetEntity);
    }


}
