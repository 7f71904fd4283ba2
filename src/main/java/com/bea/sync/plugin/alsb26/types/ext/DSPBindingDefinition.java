/*
 * Converts between a repository asset and the generated DSPBinding XML object for a DSP
 * service-bus binding, and compares two such bindings. newSyncEntity copies custom properties onto
 * a new binding: WSDL element and locations, service account, dispatch policy, uri and name.
 * updateAssetEntity writes the same fields back under the same keys. Each of the two skips null
 * values and empty location lists. compareSyncEntities adds every difference it finds to the
 * caller's StatusReport and reports success only when that report holds no errors.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.util.ObjectUtil;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.common.validation.URIComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.DSPBinding;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/*
 * com.bea.sync.plugin.alsb26.types.ext.DSPBindingDefinition
 */
public class DSPBindingDefinition extends ServiceBusBindingDefinition {

    /**
     * These keys are shared by the reads in newSyncEntity and the writes in updateAssetEntity. A
     * key changed in only one place would leave stored values unread.
     */
    public static final String ASSETTYPE_NAME = "Binding: SB-DSP";
    public static final String WSDL_ELEMENT = "wsdlelement";
    public static final String WSDL_LOCATIONS = "wsdllocations";
    public static final String SERVICE_ACCOUNT = "serviceaccount";
    public static final String DISPATCH_POLICY = "dispatchpolicy";
    public static final String URI = "uri";
    public static final String NAME = "name";

    @Override
    public Class getSyncType() {
        return DSPBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_DSP_BINDING_QNAME;
    }

    @Override
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset) {
        // parse asset entity, update custom entity
        DSPBinding binding = DSPBinding.Factory.newInstance();
        String uri = (String) asset.getCustomProperty(URI);
        String name = (String) asset.getCustomProperty(NAME);

        //binding specifics
        String wsdlElement = (String) asset.getCustomProperty(WSDL_ELEMENT);
        // This is a raw, unchecked cast: a List of non-String elements passes here and only fails
        // when an element is read as a String.
        List<String> wsdlLocations = (List) asset.getCustomProperty(WSDL_LOCATIONS);
        String serviceAccount = (String) asset.getCustomProperty(SERVICE_ACCOUNT);
        String dispatchPolicy = (String) asset.getCustomProperty(DISPATCH_POLICY);

        if (wsdlElement != null) {
            binding.setWsdlElement(wsdlElement);
        }

        // An empty list sets no locations, which matches updateAssetEntity, since it also stores
        // none for an empty list.
        if (wsdlLocations != null && wsdlLocations.size() > 0) {
            binding.setWsdlLocation(wsdlLocations);
        }

        if (serviceAccount != null) {
            binding.setServiceAccount(serviceAccount);
        }

        if (dispatchPolicy != null) {
            binding.setDispatchPolicy(dispatchPolicy);
        }

        if (uri != null) {
            binding.setUri(uri);
        }

        if (name != null) {
            binding.setName(name);
        }

        //Try to update individual properties
        updateSyncEntityProperties(binding, asset);

        //check if there is a parent reference in the custom properies..
        return setParentReference(syncModel,(XmlObject)parentEntity,binding);
    }

    /**
     * Only fields with a check below are compared, and uri and name are not among them. The
     * boolean result is !report.hasErrors(), so errors left in the report by the superclass call
     * or by earlier use of the same report also make it false.
     */
    @Override
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        //Main precondition checks
        super.compareSyncEntities(entity1, entity2, report);
        ClassTypeComparator.compareClassTypes(entity1, entity2, "DSPBinding", report);

        DSPBinding binding1 = (DSPBinding) entity1;
        DSPBinding binding2 = (DSPBinding) entity2;

        // After the type check, a null on either side stops the comparison, and the result then
        // depends only on what the report already holds. An inbound mismatch below is only
        // recorded, and the comparison goes on to the remaining fields.
        if (binding1 == null || binding2 == null) {
            return (!report.hasErrors());
        }

        //inbound
        PropertyComparator.compareStringProperty(Boolean.toString(binding1.getInbound()),
                                  Boolean.toString(binding2.getInbound()),
                                  "DSPBinding inbound ", report);


        //wsdlElement
        PropertyComparator.compareStringProperty(binding1.getWsdlElement(), binding2.getWsdlElement(),
                "DSPBinding wsdlElement ", report);


        //wsdlLocation
        List<String> wsdlLoc1 = (List<String>) ObjectUtil.unsafeCast(binding1.getWsdlLocation());
        List<String> wsdlLoc2 = (List<String>) ObjectUtil.unsafeCast(binding2.getWsdlLocation());

        //Note: locations are compared as normalized URIs, not as plain strings
        URIComparator.compareNormalizedURILists(wsdlLoc1, wsdlLoc2, "DSPBinding wsdlLocation", report);


        //serviceAccount
        PropertyComparator.compareStringProperty(binding1.getServiceAccount(),
                binding2.getServiceAccount(), "DSPBinding ServiceAccount", report);

        //dispatchPolicy
        PropertyComparator.compareStringProperty(binding1.getDispatchPolicy(),
                binding2.getDispatchPolicy(), "DSPBinding DispatchPolicy", report);

        return (!report.hasErrors());
    }

    /**
     * Reverse of newSyncEntity for the same six fields; neither method reads or writes inbound.
     * updateAssetEntityProperties runs last, after the explicit keys have been added.
     */
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        //Update asset entity custom properties from the binding

        DSPBinding binding = (DSPBinding) syncEntity;

        String wsdlElement = binding.getWsdlElement();
        // Stored under WSDL_LOCATIONS only when the list has at least one element, so an empty
        // binding list leaves the key unset.
        List<String> wsdlLocations = (List<String>) ObjectUtil.unsafeCast(binding.getWsdlLocation());
        String serviceAccount = binding.getServiceAccount();
        String dispatchPolicy = binding.getDispatchPolicy();

        String uri = binding.getUri();
        String name = binding.getName();

        //add wsdlElement
        if (wsdlElement != null) {
            assetEntity.addCustomProperty(WSDL_ELEMENT, wsdlElement);
        }

        //add wsdlLocations
        if (wsdlLocations != null && wsdlLocations.size() > 0) {
            assetEntity.addCustomProperty(WSDL_LOCATIONS, wsdlLocations);
        }

        //add serviceAccount
        if (serviceAccount != null) {
            assetEntity.addCustomProperty(SERVICE_ACCOUNT, serviceAccount);
        }

        //add dispatchPolicy
        if (dispatchPolicy != null) {
            assetEntity.addCustomProperty(DISPATCH_POLICY, dispatchPolicy);
        }


        //add uri
        if (uri != null) {
            assetEntity.addCustomProperty(URI, uri);
        }

        //add name
        if (name != null) {
            assetEntity.addCustomProperty(NAME, name);
        }

        //Try to update individual properties
        updateAssetEntityProperties(binding, assetEntity);
    }
}
