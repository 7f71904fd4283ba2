// Stand-in for the sync host: the definition of SCA JMS bindings, the base of product-specific
// JMS binding definitions. The entity is built as the subclass's sync type.
package com.bea.sync.model.types.sca;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.util.ObjectUtil;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.types.BaseBindingDefinition;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.ConnectionFactory;
import org.osoa.xmlns.sca.x10.CreateResource;
import org.osoa.xmlns.sca.x10.Destination;
import org.osoa.xmlns.sca.x10.JMSBinding;
import org.osoa.xmlns.sca.x10.OperationProperties;
import org.osoa.xmlns.sca.x10.Response;

public abstract class JMSBindingDefinition extends BaseBindingDefinition {

    /**
     * Custom property keys. The operation keys hold Lists, one item per operation.
     */
    private static final String URI = "uri";
    private static final String NAME = "name";
    private static final String JNDI_URL = "jndiURL";
    private static final String INITIAL_CONTEXT_FACTORY = "initialContextFactory";
    private static final String CORRELATION_SCHEME = "correlationScheme";
    private static final String DESTINATION = "destination";
    private static final String CONNECTION_FACTORY = "connectionFactory";
    private static final String RESPONSE_DESTINATION = "responseDestination";
    private static final String RESPONSE_CONNECTION_FACTORY = "responseConnectionFactory";
    private static final String TYPE = "Type";
    private static final String CREATE = "Create";
    private static final String OPERATION_NAMES = "operationNames";
    private static final String NATIVE_OPERATIONS = "nativeOperations";

    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset) {
        SchemaType type = XmlBeans.typeForClass(getSyncType());
        JMSBinding binding = (JMSBinding)type.getTypeSystem().newInstance(type, null);

        if (asset.getCustomProperty(URI) != null) {
            binding.setUri((String)asset.getCustomProperty(URI));
        }
        if (asset.getCustomProperty(NAME) != null) {
            binding.setName((String)asset.getCustomProperty(NAME));
        }
        if (asset.getCustomProperty(JNDI_URL) != null) {
            binding.setJndiURL((String)asset.getCustomProperty(JNDI_URL));
        }
        if (asset.getCustomProperty(INITIAL_CONTEXT_FACTORY) != null) {
            binding.setInitialContextFactory((String)asset.getCustomProperty(INITIAL_CONTEXT_FACTORY));
        }
        if (asset.getCustomProperty(CORRELATION_SCHEME) != null) {
            binding.setCorrelationScheme(JMSBinding.CorrelationScheme.Enum.forString(
                (String)asset.getCustomProperty(CORRELATION_SCHEME)));
        }
        if (hasDestination(asset, DESTINATION)) {
            setDestination(binding.addNewDestination(), asset, DESTINATION);
        }
        if (hasConnectionFactory(asset, CONNECTION_FACTORY)) {
            setConnectionFactory(binding.addNewConnectionFactory(), asset, CONNECTION_FACTORY);
        }
        if (hasDestination(asset, RESPONSE_DESTINATION) ||
            hasConnectionFactory(asset, RESPONSE_CONNECTION_FACTORY)) {
            Response response = binding.addNewResponse();
            if (hasDestination(asset, RESPONSE_DESTINATION)) {
                setDestination(response.addNewDestination(), asset, RESPONSE_DESTINATION);
            }
            if (hasConnectionFactory(asset, RESPONSE_CONNECTION_FACTORY)) {
                setConnectionFactory(response.addNewConnectionFactory(), asset, RESPONSE_CONNECTION_FACTORY);
            }
        }
        List<String> names = ObjectUtil.unsafeCast(asset.getCustomProperty(OPERATION_NAMES));
        List<String> nativeOperations = ObjectUtil.unsafeCast(asset.getCustomProperty(NATIVE_OPERATIONS));
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                OperationProperties operation = binding.addNewOperationProperties();
                operation.setName(names.get(i));
                if (nativeOperations != null && nativeOperations.get(i) != null) {
                    operation.setNativeOperation(nativeOperations.get(i));
                }
            }
        }
        return setParentReference(syncModel, (XmlObject)parentEntity, binding);
    }

    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        JMSBinding binding = (JMSBinding)syncEntity;
        if (binding.getUri() != null) {
            assetEntity.addCustomProperty(URI, binding.getUri());
        }
        if (binding.getName() != null) {
            assetEntity.addCustomProperty(NAME, binding.getName());
        }
        for (Map.Entry<String,Object> property : getProperties(binding).entrySet()) {
            assetEntity.addCustomProperty(property.getKey(), property.getValue());
        }
    }

    /**
     * Compares URI and name, then every JMS setting either binding has.
     */
    @Override
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        boolean equal = super.compareSyncEntities(entity1, entity2, report);
        if (entity1 == null || entity2 == null) {
            return equal;
        }
        Map<String,Object> properties1 = getProperties((JMSBinding)entity1);
        Map<String,Object> properties2 = getProperties((JMSBinding)entity2);
        Set<String> keys = new LinkedHashSet<String>(properties1.keySet());
        keys.addAll(properties2.keySet());
        for (String key : keys) {
            Object value1 = properties1.get(key);
            Object value2 = properties2.get(key);
            String label = "JMSBinding " + key;
            if (value1 instanceof List || value2 instanceof List) {
                equal &= PropertyComparator.compareStringPropertyList(ObjectUtil.unsafeCast(value1),
                                                                      ObjectUtil.unsafeCast(value2),
                                                                      label, report);
            }
            else {
                equal &= PropertyComparator.compareStringProperty((String)value1, (String)value2,
                                                                  label, report);
            }
        }
        return equal;
    }

    @Override
    public void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend) {
        super.printSyncEntity(parent, entity, stream, prepend);
        JMSBinding binding = (JMSBinding)entity;
        stream.println(prepend + "  URI = " + binding.getUri());
        for (Map.Entry<String,Object> property : getProperties(binding).entrySet()) {
            stream.println(prepend + "  " + property.getKey() + " = " + property.getValue());
        }
    }

    /**
     * The JMS settings present on the binding (URI and name aside), by custom property key.
     */
    private static Map<String,Object> getProperties(JMSBinding binding) {
        Map<String,Object> properties = new LinkedHashMap<String,Object>();
        if (binding.isSetJndiURL()) {
            properties.put(JNDI_URL, binding.getJndiURL());
        }
        if (binding.isSetInitialContextFactory()) {
            properties.put(INITIAL_CONTEXT_FACTORY, binding.getInitialContextFactory());
        }
        if (binding.isSetCorrelationScheme()) {
            properties.put(CORRELATION_SCHEME, binding.getCorrelationScheme().toString());
        }
        putDestination(properties, binding.getDestination(), DESTINATION);
        putConnectionFactory(properties, binding.getConnectionFactory(), CONNECTION_FACTORY);
        if (binding.getResponse() != null) {
            putDestination(properties, binding.getResponse().getDestination(), RESPONSE_DESTINATION);
            putConnectionFactory(properties, binding.getResponse().getConnectionFactory(),
                                 RESPONSE_CONNECTION_FACTORY);
        }
        OperationProperties[] operations = binding.getOperationPropertiesArray();
        if (operations.length > 0) {
            List<String> names = new ArrayList<String>();
            List<String> nativeOperations = new ArrayList<String>();
            for (OperationProperties operation : operations) {
                names.add(operation.getName());
                nativeOperations.add(operation.getNativeOperation());
            }
            properties.put(OPERATION_NAMES, names);
            properties.put(NATIVE_OPERATIONS, nativeOperations);
        }
        return properties;
    }

    private static void putDestination(Map<String,Object> properties, Destination destination,
                                       String key) {
        if (destination != null) {
            properties.put(key, destination.getName());
            if (destination.isSetType()) {
                properties.put(key + TYPE, destination.getType().toString());
            }
            if (destination.isSetCreate()) {
                properties.put(key + CREATE, destination.getCreate().toString());
            }
        }
    }

    private static void putConnectionFactory(Map<String,Object> properties,
                                             ConnectionFactory connectionFactory, String key) {
        if (connectionFactory != null) {
            properties.put(key, connectionFactory.getName());
            if (connectionFactory.isSetCreate()) {
                properties.put(key + CREATE, connectionFactory.getCreate().toString());
            }
        }
    }

    private static boolean hasDestination(AssetEntity asset, String key) {
        return asset.getCustomProperties().containsKey(key) ||
               asset.getCustomProperty(key + TYPE) != null ||
               asset.getCustomProperty(key + CREATE) != null;
    }

    private static boolean hasConnectionFactory(AssetEntity asset, String key) {
        return asset.getCustomProperties().containsKey(key) ||
               asset.getCustomProperty(key + CREATE) != null;
    }

    private static void setDestination(Destination destination, AssetEntity asset, String key) {
        if (asset.getCustomProperty(key) != null) {
            destination.setName((String)asset.getCustomProperty(key));
        }
        if (asset.getCustomProperty(key + TYPE) != null) {
            destination.setType(Destination.Type.Enum.forString((String)asset.getCustomProperty(key + TYPE)));
        }
        if (asset.getCustomProperty(key + CREATE) != null) {
            destination.setCreate(CreateResource.Enum.forString((String)asset.getCustomProperty(key + CREATE)));
        }
    }

    private static void setConnectionFactory(ConnectionFactory connectionFactory, AssetEntity asset,
                                             String key) {
        if (asset.getCustomProperty(key) != null) {
            connectionFactory.setName((String)asset.getCustomProperty(key));
        }
        if (asset.getCustomProperty(key + CREATE) != null) {
            connectionFactory.setCreate(CreateResource.Enum.forString((String)asset.getCustomProperty(key + CREATE)));
        }
    }
}
