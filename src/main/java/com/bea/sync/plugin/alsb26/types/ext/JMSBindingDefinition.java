/*
 * Maps a Service Bus JMS binding between an asset entity's custom properties and its XML sync
 * form, building on the generic JMS binding definition it extends. newSyncEntity lets the
 * superclass build the base binding and then copies five optional string properties onto it.
 * updateAssetEntity does the reverse after the superclass has filled the asset. Both directions
 * use the same five key constants, so a value stored by one is found by the other.
 * compareSyncEntities adds those five fields to the superclass comparison in the shared report.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.JMSBinding;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

public class JMSBindingDefinition
    extends com.bea.sync.model.types.sca.JMSBindingDefinition {

    /**
     * Custom-property keys shared by newSyncEntity and updateAssetEntity; renaming one means
     * values written under the old key are no longer read back.
     */
    public static final String JMS_SERVICE_ACCOUNT = "jmsserviceaccount";
    public static final String JNDI_SERVICE_ACCOUNT = "jndiserviceaccount";
    public static final String DISPATCH_POLICY = "dispatchpolicy";
    public static final String REQUEST_ENCODING = "requestEncoding";
    public static final String RESPONSE_ENCODING = "responseEncoding";

    public static final String ASSETTYPE_NAME = "Binding: SB-JMS";

    public Class getSyncType() {
        return JMSBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_JMS_BINDING_QNAME;
    }

    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    /**
     * The cast assumes the superclass creates a JMSBinding for this type. Each property is set
     * only when the asset holds it. For an asset with only dispatchpolicy set, just
     * setDispatchPolicy runs and the other four attributes stay absent from the XML.
     */
    @Override
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset) {

        JMSBinding binding = (JMSBinding) (super.newSyncEntity(syncModel, parentEntity, asset));
        String jmsServiceAccount = (String) asset.getCustomProperty(JMS_SERVICE_ACCOUNT);
        String jndiServiceAccount = (String) asset.getCustomProperty(JNDI_SERVICE_ACCOUNT);
        String dispatchPolicy = (String) asset.getCustomProperty(DISPATCH_POLICY);
        String requestEncoding =(String) asset.getCustomProperty(REQUEST_ENCODING);
        String responseEncoding = (String) asset.getCustomProperty(RESPONSE_ENCODING);

        if (jmsServiceAccount != null) {
            binding.setJmsServiceAccount(jmsServiceAccount);
        }
        if (jndiServiceAccount != null) {
            binding.setJndiServiceAccount(jndiServiceAccount);
        }
        if (dispatchPolicy != null) {
            binding.setDispatchPolicy(dispatchPolicy);
        }
        if (requestEncoding != null) {
            binding.setRequestEncoding(requestEncoding);
        }
        if (responseEncoding != null) {
            binding.setResponseEncoding(responseEncoding);
        }
        return binding;
    }

    /**
     * The superclass comparison runs first and writes into the same report. The result is true
     * only when the report holds no errors at all, including any recorded before this call. When
     * either entity is null, only the superclass checks apply.
     */
    @Override
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2,
                                       StatusReport report) {

        super.compareSyncEntities(entity1, entity2, report);
        JMSBinding binding1 = (JMSBinding) entity1;
        JMSBinding binding2 = (JMSBinding) entity2;

        if (binding1 != null && binding2 != null) {
            PropertyComparator.compareStringProperty(binding1.getDispatchPolicy(),
                binding2.getDispatchPolicy(), "JMSBinding Dispatch Policy ", report);

            PropertyComparator.compareStringProperty(binding1.getJmsServiceAccount(),
                binding2.getJmsServiceAccount(), "JMSBinding JMS Service Account ", report);

            PropertyComparator.compareStringProperty(binding1.getJndiServiceAccount(),
                binding2.getJndiServiceAccount(), "JMSBinding JNDI Service Account", report);

            PropertyComparator.compareStringProperty(binding1.getRequestEncoding(),
                binding2.getRequestEncoding(), "JMSBinding Request Encoding", report);

            PropertyComparator.compareStringProperty(binding1.getResponseEncoding(),
                binding2.getResponseEncoding(), "JMSBinding Response Encoding", report);
        }

        return !report.hasErrors();
    }

    /**
     * The superclass fills the asset first. Null getters are skipped, so for a binding without a
     * dispatch policy this method does not write dispatchpolicy at all.
     */
    @Override
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {

        super.updateAssetEntity(syncEntity, assetEntity);

        JMSBinding binding = (JMSBinding) syncEntity;

        String dispatchPolicy = binding.getDispatchPolicy();
        String jmsServiceAccount = binding.getJmsServiceAccount();
        String jndiServiceAccount = binding.getJndiServiceAccount();
        String requestEncoding = binding.getRequestEncoding();
        String responseEncoding = binding.getResponseEncoding();

        if (dispatchPolicy != null) {
            assetEntity.addCustomProperty(DISPATCH_POLICY, dispatchPolicy);
        }
        if (jmsServiceAccount != null) {
            assetEntity.addCustomProperty(JMS_SERVICE_ACCOUNT, jmsServiceAccount);
        }
        if (jndiServiceAccount != null) {
            assetEntity.addCustomProperty(JNDI_SERVICE_ACCOUNT, jndiServiceAccount);
        }
        if (requestEncoding != null) {
            assetEntity.addCustomProperty(REQUEST_ENCODING, requestEncoding);
        }
        if (responseEncoding != null) {
            assetEntity.addCustomProperty(RESPONSE_ENCODING, responseEncoding);
        }
    }

}
