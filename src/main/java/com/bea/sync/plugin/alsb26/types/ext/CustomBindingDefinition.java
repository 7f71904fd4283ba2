/*
 * Maps a custom service-bus binding between a repository asset and the generated CustomBinding XML
 * object, and compares two such bindings. The asset keeps its values in string-keyed custom
 * properties. newSyncEntity reads the properties named by the key constants into a new binding,
 * and updateAssetEntity writes the same fields back under the same keys. compareSyncEntities
 * records differences in a shared StatusReport. Both mapping methods skip null values and empty
 * location lists, so an absent field stays absent in either direction.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.util.ObjectUtil;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.CustomBinding;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/*
 * com.bea.sync.plugin.alsb26.types.ext.CustomBindingDefinition
 (Custom Binding)
 */
public class CustomBindingDefinition extends ServiceBusBindingDefinition {

    /**
     * Asset type label returned by getAssetTypeName. The lowercase keys below are read by
     * newSyncEntity and written by updateAssetEntity, so changing one of them breaks the round
     * trip for assets already stored under the old key.
     */
    public static final String ASSETTYPE_NAME = "Binding: SB-Custom";
    public static final String WSDL_ELEMENT = "wsdlelement";
    public static final String WSDL_LOCATIONS = "wsdllocations";
    public static final String TYPE = "type";
    public static final String URI = "uri";
    public static final String NAME = "name";

    @Override
    public Class getSyncType() {
        return CustomBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_CUSTOM_BINDING_QNAME;
    }

    @Override
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity , AssetEntity asset) {
        // parse asset entity, update custom entity
        CustomBinding binding = CustomBinding.Factory.newInstance();
        // A property stored as a non-String fails this cast with a ClassCastException. A missing
        // property gives null, and the matching setter below is skipped.
        String uri = (String) asset.getCustomProperty(URI);
        String name = (String) asset.getCustomProperty(NAME);


        //binding specifics
        String wsdlElement = (String) asset.getCustomProperty(WSDL_ELEMENT);
        // This is a raw cast, so the element types are not checked here, only when the list is
        // used.
        List<String> wsdlLocations = (List) asset.getCustomProperty(WSDL_LOCATIONS);
        String type = (String) asset.getCustomProperty(TYPE);

        if(wsdlElement != null){
            binding.setWsdlElement(wsdlElement);
        }

        // An empty list is treated like a missing one, so the binding gets no locations.
        if(wsdlLocations != null && wsdlLocations.size() > 0 ){
            binding.setWsdlLocation(wsdlLocations);
        }

        if(type != null){
            binding.setType(type);
        }

        if(uri != null){
            binding.setUri(uri);
        }

        if(name != null){
            binding.setName(name);
        }

        //Try to update individual properties
        updateSyncEntityProperties(binding, asset);

        //check if there is a parent reference in the custom properies..
        return setParentReference(syncModel,(XmlObject)parentEntity,binding);
    }

    /**
     * The result is !report.hasErrors(), so it turns false for any error in the report, including
     * errors put there by the superclass call or by earlier callers. Null entities end the check
     * after the type comparison.
     */
    @Override
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        //Main precondition checks
        super.compareSyncEntities(entity1,entity2,report);
        ClassTypeComparator.compareClassTypes(entity1,entity2,"CustomBinding",report);

        CustomBinding binding1 = (CustomBinding)entity1;
        CustomBinding binding2 = (CustomBinding)entity2;

        if(binding1 == null || binding2 == null) {
            return (!report.hasErrors());
        }

        //inbound
        PropertyComparator.compareStringProperty(Boolean.toString(binding1.getInbound()),
                                   Boolean.toString(binding2.getInbound()),
                                   "CustomBinding inbound ", report);
        // Unlike the other fields, an inbound mismatch returns false at once, so wsdlElement, the
        // locations and type are then not compared. This method never compares uri or name.
        if(binding1.getInbound() != binding2.getInbound()) {
          return false;
        }

        //wsdlElement
        PropertyComparator.compareStringProperty(binding1.getWsdlElement(),binding2.getWsdlElement(),
                                             "CustomBinding wsdlElement ", report);


        //wsdlLocation
        List<String> wsdlLoc1 = (List<String>) ObjectUtil.unsafeCast(binding1.getWsdlLocation());
        List<String> wsdlLoc2 = (List<String>) ObjectUtil.unsafeCast(binding2.getWsdlLocation());

        PropertyComparator.compareStringPropertyList(wsdlLoc1,wsdlLoc2, "CustomBinding wsdlLocation", report);

        //type
        PropertyComparator.compareStringProperty(binding1.getType(),
                               binding2.getType(),"CustomBinding Type" , report);


        return (!report.hasErrors());
    }

    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        //Update asset entity custom properties from the binding

        CustomBinding binding = (CustomBinding)syncEntity;

        String wsdlElement = binding.getWsdlElement();
        // inbound is not copied to the asset, and newSyncEntity does not read it either.
        List<String> wsdlLocations = (List<String>) ObjectUtil.unsafeCast(binding.getWsdlLocation());
        String type = binding.getType();

        String uri = binding.getUri();
        String name = binding.getName();
        //add wsdlElement
        if(wsdlElement != null){
            assetEntity.addCustomProperty(WSDL_ELEMENT, wsdlElement);
        }

        //add wsdlLocations
        if(wsdlLocations != null && wsdlLocations.size() > 0){
            assetEntity.addCustomProperty(WSDL_LOCATIONS, wsdlLocations);
        }

        //add type
        if(type != null){
            assetEntity.addCustomProperty(TYPE, type);
        }

        //add uri
        if(uri != null){
            assetEntity.addCustomProperty(URI, uri);
        }

        //add name
        if(name != null){
            assetEntity.addCustomProperty(NAME, name);
        }

        //Try to update individual properties
        updateAssetEntityProperties(binding, assetEntity);
    }
    

}
