/*
 * Converts a Service Bus Tuxedo binding between asset custom properties and its XML sync form, and
 * compares two such bindings. Ten properties apply to every binding. The rest depend on the
 * inbound flag: inbound bindings carry a local access point and reply buffer settings, while
 * outbound ones carry remote access points, request buffer settings, and import and transaction
 * flags. newSyncEntity reads the asset and updateAssetEntity writes it back under the same keys.
 * Booleans travel as the strings "true" and "false", so each direction can parse what the other
 * wrote.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.TuxedoBinding;

import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

public class TuxedoBindingDefinition
    extends ServiceBusBindingDefinition {

    public static final String ASSETTYPE_NAME = "Binding: SB-Tuxedo";

    public static final String URI = "uri";
    public static final String NAME = "name";
    public static final String INBOUND = "inbound";
    /**
     * These keys contain spaces and capitals, so they do not match the lower-case keys such as
     * dispatchpolicy used by the JMS binding definition.
     */
    public static final String DISPATCH_POLICY = "Dispatch Policy";
    public static final String FIELD_TABLE_CLASSES = "Field Table Classes";
    public static final String REQUEST_ENCODING = "Request Encoding";
    public static final String RESPONSE_ENCODING = "Response Encoding";
    public static final String TRANSFORMATION_STYLE = "Transformation Style";
    public static final String VIEW_CLASSES = "View Classes";
    public static final String CLASSES_JAR = "Classes Jar";

    /**
     * Direction-specific keys. BUFFER_SUBTYPE, BUFFER_TYPE and RESPONSE_REQUIRED are used by both
     * directions, so their stored value means the reply buffer for an inbound binding and the
     * request buffer for an outbound one.
     */
    public static final String LOCAL_ACCESS_POINT = "Local Access Point";
    public static final String BUFFER_SUBTYPE = "Buffer Subtype";
    public static final String BUFFER_TYPE = "Buffer Type";
    public static final String RESPONSE_REQUIRED = "Response Required";
    public static final String IMPORT_EXISTS = "Import Exists";
    public static final String REMOTE_ACCESS_POINTS = "Remote Access Points";
    public static final String SUSPEND_TRANSACTION = "Suspend Transaction";

    @Override
    public Class getSyncType() {
        return TuxedoBinding.class;
    }


    public QName getQName() {
        return ALSBConstants.SB_TUXEDO_BINDING_QNAME;
    }

    @Override
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    /**
     * Creates the binding from the factory rather than through the superclass. The parent link is
     * set last and its result is returned.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity,
                                   AssetEntity asset) {

        TuxedoBinding binding = TuxedoBinding.Factory.newInstance();

        String uri = (String) asset.getCustomProperty(URI);
        String name = (String) asset.getCustomProperty(NAME);
        // Boolean.parseBoolean returns true only for "true" in any letter case. A missing INBOUND
        // key gives null and therefore false, which sends the asset through the outbound branch
        // below. For example, "TRUE" yields true while "yes" yields false.
        boolean inbound = Boolean.parseBoolean((String) asset.getCustomProperty(INBOUND));
        String dispatchPolicy = (String) asset.getCustomProperty(DISPATCH_POLICY);
        String fieldTableClasses = (String) asset.getCustomProperty(FIELD_TABLE_CLASSES);
        String requestEncoding = (String) asset.getCustomProperty(REQUEST_ENCODING);
        String responseEncoding = (String) asset.getCustomProperty(RESPONSE_ENCODING);
        String transformationStyle = (String) asset.getCustomProperty(TRANSFORMATION_STYLE);
        String viewClasses = (String) asset.getCustomProperty(VIEW_CLASSES);
        String classesJar = (String) asset.getCustomProperty(CLASSES_JAR);

        if (uri != null) {
          binding.setUri(uri);
        }
        if (name != null) {
          binding.setName(name);
        }
        // Set unconditionally, unlike the string properties, so the XML always records a
        // direction.
        binding.setInbound(inbound);
        if (dispatchPolicy != null) {
          binding.setDispatchPolicy(dispatchPolicy);
        }
        if (fieldTableClasses != null) {
          binding.setFieldTableClasses(fieldTableClasses);
        }
        if (requestEncoding != null) {
          binding.setRequestEncoding(requestEncoding);
        }
        if (responseEncoding != null) {
          binding.setResponseEncoding(responseEncoding);
        }
        if (transformationStyle != null) {
          binding.setTransformationStyle(transformationStyle);
        }
        if (viewClasses != null) {
          binding.setViewClasses(viewClasses);
        }
        if (classesJar != null) {
          binding.setClassesJar(classesJar);
        }

        // Only the keys for the chosen direction are read, so outbound-only keys left on an
        // inbound asset are ignored.
        if (inbound) {
          String localAccessPoint = (String) asset.getCustomProperty(LOCAL_ACCESS_POINT);
          String replyBufferSubType = (String) asset.getCustomProperty(BUFFER_SUBTYPE);
          String replyBufferType = (String) asset.getCustomProperty(BUFFER_TYPE);
          String responseRequired = (String) asset.getCustomProperty(RESPONSE_REQUIRED);

          if (localAccessPoint != null) {
            binding.setLocalAccessPoint(localAccessPoint);
          }
          if (replyBufferSubType != null) {
            binding.setBufferSubType(replyBufferSubType);
          }
          if (replyBufferType != null) {
            binding.setBufferType(replyBufferType);
          }
          // Set only when the key exists; any present value other than "true" in some letter case
          // becomes false.
          if (responseRequired != null) {
            binding.setResponseRequired(Boolean.parseBoolean(responseRequired));
          }
        } else {
          String importExists = (String) asset.getCustomProperty(IMPORT_EXISTS);
          List remoteAccessPoints = (List) asset.getCustomProperty(REMOTE_ACCESS_POINTS);
          String requestBufferSubType = (String) asset.getCustomProperty(BUFFER_SUBTYPE);
          String requestBufferType = (String) asset.getCustomProperty(BUFFER_TYPE);
          String responseRequired = (String) asset.getCustomProperty(RESPONSE_REQUIRED);
          String suspendTx = (String) asset.getCustomProperty(SUSPEND_TRANSACTION);

          if (importExists != null) {
            binding.setImportExists(Boolean.parseBoolean(importExists));
          }
          // An empty or missing list leaves the remote access points unset. toArray into a
          // String[] needs every element to be a String; a non-String element makes it throw
          // ArrayStoreException.
          if (remoteAccessPoints != null && remoteAccessPoints.size() > 0) {
            binding.setRemoteAccessPointsArray((String[]) remoteAccessPoints.toArray(new String[remoteAccessPoints.size()]));
          }
          if (requestBufferSubType != null) {
            binding.setBufferSubType(requestBufferSubType);
          }
          if (requestBufferType != null) {
            binding.setBufferType(requestBufferType);
          }
          if (responseRequired != null) {
            binding.setResponseRequired(Boolean.parseBoolean(responseRequired));
          }
          if (suspendTx != null) {
            binding.setSuspendTransaction(Boolean.parseBoolean(suspendTx));
          }
        }

        return setParentReference(syncModel, (XmlObject) parentEntity, binding);
    }

    /**
     * The superclass comparison and the class-type check write to the same report first. The ten
     * common properties are compared before the direction, so they are reported even when the
     * directions differ.
     */
    @Override
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2,
                                       StatusReport report) {
        super.compareSyncEntities(entity1, entity2, report);

        ClassTypeComparator.compareClassTypes(entity1, entity2, "TuxedoBinding", report);
        TuxedoBinding binding1 = (TuxedoBinding) entity1;
        TuxedoBinding binding2 = (TuxedoBinding) entity2;

        if (binding1 != null && binding2 != null) {
            PropertyComparator.compareStringProperty(binding1.getDispatchPolicy(),
                  binding2.getDispatchPolicy(), "TuxedoBinding Dispatch Policy ", report);

            PropertyComparator.compareStringProperty(binding1.getFieldTableClasses(),
                  binding2.getFieldTableClasses(), "TuxedoBinding Field Table Classes ", report);

            PropertyComparator.compareStringProperty(binding1.getRequestEncoding(),
                  binding2.getRequestEncoding(), "TuxedoBinding Request Encoding ", report);

            PropertyComparator.compareStringProperty(binding1.getResponseEncoding(),
                  binding2.getResponseEncoding(), "TuxedoBinding Response Encoding ", report);

            PropertyComparator.compareStringProperty(binding1.getTransformationStyle(),
                  binding2.getTransformationStyle(), "TuxedoBinding Transformation Style ", report);

            PropertyComparator.compareStringProperty(binding1.getViewClasses(),
                  binding2.getViewClasses(), "TuxedoBinding View Classes ", report);

            PropertyComparator.compareStringProperty(binding1.getClassesJar(),
                  binding2.getClassesJar(), "TuxedoBinding Classes Jar ", report);

            // A direction mismatch is reported and then ends the comparison with false, because
            // the remaining fields mean different things per direction. For example, an inbound
            // and an outbound binding return false without their buffer settings ever being
            // compared.
            PropertyComparator.compareStringProperty(Boolean.toString(binding1.getInbound()),
                  Boolean.toString(binding2.getInbound()), "TuxedoBinding inbound ", report);
            if (binding1.getInbound() != binding2.getInbound()) {
              return false;
            }

            // Both bindings share a direction here, so the same buffer getters compare reply
            // settings when inbound and request settings when outbound.
            if (binding1.getInbound()) {
              PropertyComparator.compareStringProperty(binding1.getLocalAccessPoint(),
                    binding2.getLocalAccessPoint(), "TuxedoBinding LocalAccessPoint ", report);

              PropertyComparator.compareStringProperty(binding1.getBufferSubType(),
                    binding2.getBufferSubType(), "TuxedoBinding Reply Buffer SubType ", report);

              PropertyComparator.compareStringProperty(binding1.getBufferType(),
                    binding2.getBufferType(), "TuxedoBinding Reply Buffer Type ", report);

              PropertyComparator.compareStringProperty(Boolean.toString(binding1.getResponseRequired()),
                    Boolean.toString(binding2.getResponseRequired()), "TuxedoBinding Response Required ", report);
            } else {
              PropertyComparator.compareStringProperty(Boolean.toString(binding1.getImportExists()),
                    Boolean.toString(binding2.getImportExists()), "TuxedoBinding Import Exists ", report);

              // Arrays.asList wraps each array as a fixed-size list view so the list comparator
              // can be used.
              List<String> accessPoints1 = Arrays.asList(binding1.getRemoteAccessPointsArray());
              List<String> accessPoints2 = Arrays.asList(binding2.getRemoteAccessPointsArray());
              PropertyComparator.compareStringPropertyList(accessPoints1, accessPoints2,
                    "TuxedoBinding Remote AccessPoints ", report);

              PropertyComparator.compareStringProperty(binding1.getBufferSubType(),
                    binding2.getBufferSubType(), "TuxedoBinding Request Buffer SubType ", report);

              PropertyComparator.compareStringProperty(binding1.getBufferType(),
                    binding2.getBufferType(), "TuxedoBinding Request Buffer Type ", report);

              PropertyComparator.compareStringProperty(Boolean.toString(binding1.getResponseRequired()),
                    Boolean.toString(binding2.getResponseRequired()), "TuxedoBinding Response Required ", report);

              PropertyComparator.compareStringProperty(Boolean.toString(binding1.getSuspendTransaction()),
                    Boolean.toString(binding2.getSuspendTransaction()), "TuxedoBinding Suspend Transaction ", report);
            }
        }

        // True only when the shared report holds no errors, including any written by the
        // superclass or by callers before this call.
        return !report.hasErrors();
    }

    /**
     * Every key is written, null values included, without the null checks that newSyncEntity
     * applies when reading.
     */
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        TuxedoBinding binding = (TuxedoBinding) syncEntity;

        String uri = binding.getUri();
        String name = binding.getName();
        boolean inbound = binding.getInbound();
        String dispatchPolicy = binding.getDispatchPolicy();
        String fieldTableClasses = binding.getFieldTableClasses();
        String requestEncoding = binding.getRequestEncoding();
        String responseEncoding = binding.getResponseEncoding();
        String transformationStyle = binding.getTransformationStyle();
        String viewClasses = binding.getViewClasses();
        String classesJar = binding.getClassesJar();

        assetEntity.addCustomProperty(URI, uri);
        assetEntity.addCustomProperty(NAME, name);
        // Stored as "true" or "false" so newSyncEntity can parse it back; the same inbound value
        // also picks which block below runs.
        assetEntity.addCustomProperty(INBOUND, Boolean.toString(inbound));
        assetEntity.addCustomProperty(DISPATCH_POLICY, dispatchPolicy);
        assetEntity.addCustomProperty(FIELD_TABLE_CLASSES, fieldTableClasses);
        assetEntity.addCustomProperty(REQUEST_ENCODING, requestEncoding);
        assetEntity.addCustomProperty(RESPONSE_ENCODING, responseEncoding);
        assetEntity.addCustomProperty(TRANSFORMATION_STYLE, transformationStyle);
        assetEntity.addCustomProperty(VIEW_CLASSES, viewClasses);
        assetEntity.addCustomProperty(CLASSES_JAR, classesJar);

        // Only the keys of the binding's direction are written; keys of the other direction
        // already on the asset are not touched here.
        if (inbound) {
          String localAccessPoint = binding.getLocalAccessPoint();
          String replyBufferSubType = binding.getBufferSubType();
          String replyBufferType = binding.getBufferType();
          String responseRequired = Boolean.toString(binding.getResponseRequired());

          assetEntity.addCustomProperty(LOCAL_ACCESS_POINT, localAccessPoint);
          assetEntity.addCustomProperty(BUFFER_SUBTYPE, replyBufferSubType);
          assetEntity.addCustomProperty(BUFFER_TYPE, replyBufferType);
          assetEntity.addCustomProperty(RESPONSE_REQUIRED, responseRequired);
        } else {
          // Boolean flags are turned into strings to match the parseBoolean calls in
          // newSyncEntity.
          String importExists = Boolean.toString(binding.getImportExists());
          String[] remoteAccessPoints = binding.getRemoteAccessPointsArray();
          String requestBufferSubType = binding.getBufferSubType();
          String requestBufferType = binding.getBufferType();
          String responseRequired = Boolean.toString(binding.getResponseRequired());
          String suspendTx = Boolean.toString(binding.getSuspendTransaction());

          assetEntity.addCustomProperty(IMPORT_EXISTS, importExists);
          // Stored as a List because newSyncEntity reads REMOTE_ACCESS_POINTS back as a List and
          // copies it with toArray.
          assetEntity.addCustomProperty(REMOTE_ACCESS_POINTS, Arrays.asList(remoteAccessPoints));
          assetEntity.addCustomProperty(BUFFER_SUBTYPE, requestBufferSubType);
          assetEntity.addCustomProperty(BUFFER_TYPE, requestBufferType);
          assetEntity.addCustomProperty(RESPONSE_REQUIRED, responseRequired);
          assetEntity.addCustomProperty(SUSPEND_TRANSACTION, suspendTx);

        }
    }
}
