/*
 * Converts an EJB service-bus binding between a repository asset's custom properties and the
 * generated EJBBinding XML object, and compares two such bindings field by field. newSyncEntity
 * parses string properties into typed binding values: booleans, schema enums and Operation
 * elements. updateAssetEntity turns those values back into strings and a list of operation names
 * under the same keys, so one method's output is the other's input. compareSyncEntities renders
 * every field as a string or string list, using convertOperationArrayToList for operations. It
 * records differences in a StatusReport, and the report's error state decides the result.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.EJBBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Operation;

/*
 * com.bea.sync.plugin.alsb26.types.ext.EJBBindingDefinition
 */
public class EJBBindingDefinition extends ServiceBusBindingDefinition {

    /**
     * Custom-property keys. Each one is read in newSyncEntity and written in updateAssetEntity, so
     * both methods must agree for stored assets to round-trip.
     */
    public static final String ASSETTYPE_NAME = "Binding: SB-EJB";
    public static final String URI = "uri";
    public static final String NAME = "name";
    public static final String INBOUND = "inbound";

    //EJB parameters
    public static final String SERVICE_ACCOUNT = "serviceaccount";
    public static final String CLIENT_JAR = "clientjar";
    public static final String CONVERTER_JAR = "converterjar";
    public static final String ENCODING = "encoding";
    public static final String HOME_INTERFACE = "homeinterface";
    public static final String OPERATIONS = "operations";
    public static final String REMOTE_INTERFACE = "remoteinterface";
    public static final String STYLE = "style";
    public static final String SUPPORTS_TX = "supportstransaction";
    public static final String TARGET_NAMESPACE = "targetnamespace";

    @Override
    public Class getSyncType() {
        return EJBBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_EJB_BINDING_QNAME;
    }

    @Override
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity,AssetEntity asset) {
        // parse asset entity, update custom entity
        EJBBinding binding = EJBBinding.Factory.newInstance();
        String uri = (String) asset.getCustomProperty(URI);
        String name = (String) asset.getCustomProperty(NAME);
        // Booleans travel as strings such as "true", which matches what updateAssetEntity stores.
        String inboundStr = (String) asset.getCustomProperty(INBOUND);

        //binding specifics
        String serviceAccount = (String) asset.getCustomProperty(SERVICE_ACCOUNT);
        String clientJar = (String) asset.getCustomProperty(CLIENT_JAR);
        String converterJar = (String) asset.getCustomProperty(CONVERTER_JAR);
        String encoding = (String) asset.getCustomProperty(ENCODING);
        String homeInterface = (String) asset.getCustomProperty(HOME_INTERFACE);
        // This is a raw cast with no element check; each element is cast to String later, in the
        // operations loop.
        List<String> operations = (List) asset.getCustomProperty(OPERATIONS);
        String remoteInterface = (String) asset.getCustomProperty(REMOTE_INTERFACE);
        String style = (String) asset.getCustomProperty(STYLE);
        String supportsTx = (String) asset.getCustomProperty(SUPPORTS_TX);
        String targetNamespace = (String) asset.getCustomProperty(TARGET_NAMESPACE);

        if (uri != null) {
            binding.setUri(uri);
        }

        if (name != null) {
            binding.setName(name);
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case. A value such as
        // "yes" or "1" becomes false, so inbound is then set to false rather than left unset.
        if (inboundStr != null) {
            binding.setInbound(Boolean.parseBoolean(inboundStr));
        }

        if (serviceAccount != null) {
            binding.setServiceAccount(serviceAccount);
        }

        if (clientJar != null) {
            binding.setClientJar(clientJar);
        }

        if (converterJar != null) {
            binding.setConverterJar(converterJar);
        }

        if (encoding != null) {
            // The stored text is matched against the generated enum's values by forString.
            // updateAssetEntity stores getEncoding().toString(), which gives back that same text.
            binding.setEncoding(EJBBinding.Encoding.Enum.forString(encoding));
        }

        if (homeInterface != null) {
            binding.setHomeInterface(homeInterface);
        }

        // Builds one Operation per name and keeps the list order. For ["create", "remove"], ops
        // gets length 2 and count ends at 2, so every slot is filled. An empty list sets no
        // operations.
        if (operations != null && operations.size() > 0) {
            Operation[] ops = new Operation[operations.size()];
            int count = 0;
            for (Iterator iter = operations.iterator(); iter.hasNext();) {
                // A non-String element throws a ClassCastException here, and a null element yields
                // an Operation with a null name.
                String opName = (String) iter.next();
                Operation op = Operation.Factory.newInstance();
                op.setName(opName);
                ops[count++] = op;
            }

            binding.setOperationArray(ops);
        }

        if (remoteInterface != null) {
            binding.setRemoteInterface(remoteInterface);
        }

        if (style != null) {
            // Uses the same enum text round trip as encoding.
            binding.setStyle(EJBBinding.Style.Enum.forString(style));
        }

        if (supportsTx != null) {
            // Parsed the same way as inbound: any text other than "true" stores false.
            binding.setSupportsTransaction(Boolean.parseBoolean(supportsTx));
        }

        if (targetNamespace != null) {
            binding.setTargetNameSpace(targetNamespace);
        }

        //check if there is a parent reference in the custom properies..
        return setParentReference(syncModel,(XmlObject)parentEntity,binding);
    }

    /**
     * Each field is compared as text. The two booleans become "true" or "false", and the enums go
     * through toString with a null guard. uri and name are not compared here. The result is
     * !report.hasErrors(), so errors already in the report, including any from the superclass
     * call, also make it false.
     */
    @Override
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        //Main precondition checks
        super.compareSyncEntities(entity1, entity2, report);
        ClassTypeComparator.compareClassTypes(entity1, entity2, "EJBBinding", report);

        EJBBinding binding1 = (EJBBinding) entity1;
        EJBBinding binding2 = (EJBBinding) entity2;

        // After the type check, a null on either side skips all the field comparisons, and the
        // outcome then rests on the report alone.
        if (binding1 == null || binding2 == null) {
            return (!report.hasErrors());
        }

        //inbound
        PropertyComparator.compareStringProperty(Boolean.toString(binding1.getInbound()),
                Boolean.toString(binding2.getInbound()),
                "EJBBinding inbound ", report);


        //serviceAccount
        PropertyComparator.compareStringProperty(binding1.getServiceAccount(),
                binding2.getServiceAccount(), "EJBBinding ServiceAccount", report);

        //clientJar
        PropertyComparator.compareStringProperty(binding1.getClientJar(),
                binding2.getClientJar(), "EJBBinding ClientJar", report);

        //converterJar
        PropertyComparator.compareStringProperty(binding1.getConverterJar(),
                binding2.getConverterJar(), "EJBBinding ConverterJar", report);

        //encoding
        PropertyComparator.compareStringProperty(binding1.getEncoding() == null ? null : binding1.getEncoding().toString(),
                binding2.getEncoding() == null ? null : binding2.getEncoding().toString(), "EJBBinding Encoding", report);

        //homeInterface
        PropertyComparator.compareStringProperty(binding1.getHomeInterface(),
                binding2.getHomeInterface(), "EJBBinding HomeInterface", report);

        //operations
        PropertyComparator.compareStringPropertyList(
                convertOperationArrayToList(binding1.getOperationArray()),
                convertOperationArrayToList(binding2.getOperationArray()), "EJBBinding Operations", report);

        //remoteInterface
        PropertyComparator.compareStringProperty(binding1.getRemoteInterface(),
                binding2.getRemoteInterface(), "EJBBinding RemoteInterface", report);

        //style
        PropertyComparator.compareStringProperty(binding1.getStyle() == null ? null : binding1.getStyle().toString(),
                binding2.getStyle() == null ? null : binding2.getStyle().toString(), "EJBBinding Style", report);

        //support transaction
        PropertyComparator.compareStringProperty(Boolean.toString(binding1.getSupportsTransaction()),
                Boolean.toString(binding2.getSupportsTransaction()), "EJBBinding Supports Transactions", report);

        //target namespace
        PropertyComparator.compareStringProperty(binding1.getTargetNameSpace(),
                binding2.getTargetNameSpace(), "EJBBinding TargetNamespace", report);

        return (!report.hasErrors());
    }

    /**
     * Returns null for a null array. Otherwise it returns the operation names in array order,
     * which is an empty list for an empty array. A missing array and an empty one therefore reach
     * compareStringPropertyList as null and as an empty list.
     */
    private List<String> convertOperationArrayToList(Operation[] operations) {
        if (operations == null) {
            return null;
        }
        List<String> opList = new ArrayList();

        if (operations != null && operations.length > 0) {
            for (Operation op : operations) {
                opList.add(op.getName());
            }
        }
        return opList;
    }


    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        //Update asset entity custom properties from the binding

        EJBBinding binding = (EJBBinding) syncEntity;

        String uri = binding.getUri();
        String name = binding.getName();
        // This is a primitive getter, so the value is always written below, as "true" or "false",
        // even when it is false.
        boolean inbound = binding.getInbound();

        String serviceAccount = binding.getServiceAccount();
        String clientJar = binding.getClientJar();
        String converterJar = binding.getConverterJar();
        String encoding = null;
        if (binding.getEncoding() != null) {
            encoding = binding.getEncoding().toString();
        }

        String homeInterface = binding.getHomeInterface();
        Operation[] operations = binding.getOperationArray();
        String remoteInterface = binding.getRemoteInterface();

        String style = null;
        if (binding.getStyle() != null) {
            style = binding.getStyle().toString();
        }

        boolean supportsTx = binding.getSupportsTransaction();
        String targetNamespace = binding.getTargetNameSpace();

        // inbound and supportsTx are added without a null check, since Boolean.toString always
        // returns text. Every other field is added only when present.
        assetEntity.addCustomProperty(INBOUND, Boolean.toString(inbound));

        if (uri != null) {
            assetEntity.addCustomProperty(URI, uri);
        }

        if (name != null) {
            assetEntity.addCustomProperty(NAME, name);
        }

        if (serviceAccount != null) {
            assetEntity.addCustomProperty(SERVICE_ACCOUNT, serviceAccount);
        }

        if (clientJar != null) {
            assetEntity.addCustomProperty(CLIENT_JAR, clientJar);
        }

        if (converterJar != null) {
            assetEntity.addCustomProperty(CONVERTER_JAR, converterJar);
        }

        if (encoding != null) {
            assetEntity.addCustomProperty(ENCODING, encoding);
        }

        if (homeInterface != null) {
            assetEntity.addCustomProperty(HOME_INTERFACE, homeInterface);
        }

        // Operations are flattened back to their names only, so no other Operation content is kept
        // on the asset. An empty array adds no key, so newSyncEntity later sets no operations.
        if (operations != null && operations.length > 0) {
            List<String> opList = new ArrayList<String>();

            for (Operation op : operations) {
                opList.add(op.getName());
            }
            assetEntity.addCustomProperty(OPERATIONS, opList);
        }

        if (remoteInterface != null) {
            assetEntity.addCustomProperty(REMOTE_INTERFACE, remoteInterface);
        }

        if (style != null) {
            assetEntity.addCustomProperty(STYLE, style);
        }

        assetEntity.addCustomProperty(SUPPORTS_TX, Boolean.toString(supportsTx));


        if (targetNamespace != null) {
            assetEntity.addCustomProperty(TARGET_NAMESPACE, targetNamespace);
        }
    }

}
