/*
 * Maps a file-transport binding between an asset's string custom properties and a FileBinding XML
 * object, and compares two such objects. newSyncEntity parses the stored strings into a new
 * binding, updateAssetEntity writes the binding's fields back as strings under the same keys, and
 * compareSyncEntities records field differences in a StatusReport. Uri, name and request encoding
 * are copied for both directions. For everything else, the inbound flag picks one field group in
 * all three methods: outbound bindings carry prefix and suffix, while inbound ones carry the
 * directories, file mask, polling and read settings, flags, post-read action and poller target.
 * Fields of the group that does not match the direction are neither read, written nor compared.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.FileBinding;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/** Binding: SB-File **/
public class FileBindingDefinition extends ServiceBusBindingDefinition {

    /**
     * Asset type label returned by getAssetTypeName.
     */
    public static final String ASSETTYPE_NAME = "Binding: SB-File";

    /**
     * Keys for the asset's custom properties, used both when writing and when reading back a
     * value. A string changed here would no longer find values already stored under the old key.
     */
    public static final String URI = "uri";
    public static final String NAME = "name";
    public static final String INBOUND = "inbound";
    public static final String STAGE_DIRECTORY = "stagedirectory";
    public static final String ARCHIVE_DIRECTORY = "archivedirectory";
    public static final String ERROR_DIRECTORY = "errordirectory";
    public static final String PREFIX = "prefix";
    public static final String SUFFIX = "suffix";
    public static final String REQUEST_ENCODING = "requestencoding";
    public static final String FILE_MASK = "filemask";
    public static final String POLLING_INTERVAL = "pollinginterval";
    public static final String READ_LIMIT = "readlimit";
    public static final String SORT_BY_ARRIVAL = "sortbyarrival";
    public static final String SCAN_SUBDIRECTORIES = "scansubdirectories";
    public static final String PASS_BY_REFERENCE = "passbyreference";
    public static final String POST_READ_ACTION = "postreadaction";
    public static final String POLLER_TARGET = "pollerTarget";

    @Override
    public Class getSyncType() {
        return FileBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_FILE_BINDING_QNAME;
    }

    // TODO Do we need this here?  Can we just return the class type?
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    /**
     * Builds a new FileBinding from the asset's custom properties and returns whatever
     * setParentReference produces for it and parentEntity. A property that is absent (null) leaves
     * the matching field unset.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object  parentEntity, AssetEntity asset) {

        FileBinding binding = FileBinding.Factory.newInstance();

        String uri = (String)asset.getCustomProperty(URI);
        String name = (String)asset.getCustomProperty(NAME);
        String requestEncoding = (String)asset.getCustomProperty(REQUEST_ENCODING);
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing or other
        // value, such as null or "yes", gives false, so such an asset is built as an outbound
        // binding.
        boolean inbound = Boolean.parseBoolean((String)asset.getCustomProperty(INBOUND));
        binding.setInbound(inbound);

        if (uri != null)
            binding.setUri(uri);
        if (name != null)
            binding.setName(name);
        if (requestEncoding != null)
            binding.setRequestEncoding(requestEncoding);

        // Only the group for the binding's direction is copied. An outbound asset that also holds
        // a stagedirectory property ends up without that field.
        if (!inbound) {
            String prefix = (String)asset.getCustomProperty(PREFIX);
            String suffix = (String)asset.getCustomProperty(SUFFIX);

            if (prefix != null)
                binding.setPrefix(prefix);
            if (suffix != null)
                binding.setSuffix(suffix);
        }
        else {
            String stagedirectory = (String)asset.getCustomProperty(STAGE_DIRECTORY);
            String archivedirectory = (String)asset.getCustomProperty(ARCHIVE_DIRECTORY);
            String errordirectory = (String)asset.getCustomProperty(ERROR_DIRECTORY);
            String filemask = (String)asset.getCustomProperty(FILE_MASK);
            String pollinginterval = (String)asset.getCustomProperty(POLLING_INTERVAL);
            String readlimit = (String)asset.getCustomProperty(READ_LIMIT);
            String sortbyarrival = (String)asset.getCustomProperty(SORT_BY_ARRIVAL);
            String scansubdirectories = (String)asset.getCustomProperty(SCAN_SUBDIRECTORIES);
            String passbyreference = (String)asset.getCustomProperty(PASS_BY_REFERENCE);
            String postreadaction = (String)asset.getCustomProperty(POST_READ_ACTION);
            String pollerTarget = (String)asset.getCustomProperty(POLLER_TARGET);

            if (stagedirectory != null)
                binding.setStageDirectory(stagedirectory);
            if (archivedirectory != null)
                binding.setArchiveDirectory(archivedirectory);
            if (errordirectory != null)
                binding.setErrorDirectory(errordirectory);
            if (filemask != null)
                binding.setFileMask(filemask);
            // Integer.parseInt throws NumberFormatException for text such as "10s", which ends the
            // whole build; "30" becomes 30.
            if (pollinginterval != null)
                binding.setPollingInterval(Integer.parseInt(pollinginterval));
            if (readlimit != null)
                binding.setReadLimit(Integer.parseInt(readlimit));
            if (sortbyarrival != null)
                binding.setSortByArrival(Boolean.parseBoolean(sortbyarrival));
            if (scansubdirectories != null)
                binding.setScanSubdirectories(Boolean.parseBoolean(scansubdirectories));
            if (passbyreference != null)
                binding.setPassByReference(Boolean.parseBoolean(passbyreference));
            // The stored text is looked up in the generated PostReadAction enumeration;
            // updateAssetEntity stores the enum's toString text, which is what this lookup
            // receives back.
            if (postreadaction != null)
                binding.setPostReadAction(FileBinding.PostReadAction.Enum.forString(postreadaction));
            if (pollerTarget != null)
                binding.setPollerTargetManagedServer(pollerTarget);

        }

        // parentEntity must be an XmlObject, or this cast throws ClassCastException.
        return setParentReference(syncModel, (XmlObject)parentEntity, binding);
    }

    /**
     * Reports each field difference to statusReport and returns false at once when the inbound
     * flags differ. Otherwise it returns true only if the report holds no errors after all checks.
     */
    public boolean compareSyncEntities(XmlObject sourceElement, XmlObject targetElement, StatusReport statusReport) {

        // Findings of the superclass comparison reach the result only through errors it adds to
        // statusReport.
        super.compareSyncEntities(sourceElement, targetElement, statusReport);

        // TODO implicit cast check
        ClassTypeComparator.compareClassTypes(sourceElement, targetElement,
                "FileBinding", statusReport);

        // Casting null succeeds, and a null on either side skips the field comparisons below,
        // leaving only the superclass and class-type checks.
        FileBinding sourceData = (FileBinding)sourceElement;
        FileBinding targetData = (FileBinding)targetElement;


        if (sourceData != null && targetData != null) {
            PropertyComparator.compareStringProperty(sourceData.getRequestEncoding(), targetData.getRequestEncoding(), "FileBinding Request Encoding ", statusReport);

            // Comparing the inbound values first puts a direction mismatch into the report before
            // the early return below.
            PropertyComparator.compareStringProperty(Boolean.toString(sourceData.getInbound()), Boolean.toString(targetData.getInbound()), "FileBinding inbound ", statusReport);

            // When directions differ, none of the direction-specific fields are compared or
            // reported.
            if (sourceData.getInbound() != targetData.getInbound())
                return false;
            else {
                // prefix and suffix only apply to outbound bindings
                if (!sourceData.getInbound()) {
                    PropertyComparator.compareStringProperty(sourceData.getPrefix(), targetData.getPrefix(), "FileBinding Prefix ", statusReport);
                    PropertyComparator.compareStringProperty(sourceData.getSuffix(), targetData.getSuffix(), "FileBinding Suffix ", statusReport);
                }
                else {
                    PropertyComparator.compareStringProperty(sourceData.getStageDirectory(), targetData.getStageDirectory(), "FileBinding Stage Directory ", statusReport);
                    PropertyComparator.compareStringProperty(sourceData.getArchiveDirectory(), targetData.getArchiveDirectory(), "FileBinding Archive Directory ", statusReport);
                    PropertyComparator.compareStringProperty(sourceData.getErrorDirectory(), targetData.getErrorDirectory(), "FileBinding Error Directory ", statusReport);
                    PropertyComparator.compareStringProperty(sourceData.getFileMask(), targetData.getFileMask(), "FileBinding File Mask ", statusReport);
                    // Numbers and flags are turned into strings so one string comparator covers
                    // every field; polling intervals 30 and 60 are reported as "30" against "60".
                    PropertyComparator.compareStringProperty(Integer.toString(sourceData.getPollingInterval()), Integer.toString(targetData.getPollingInterval()), "FileBinding Polling Interval ", statusReport);
                    PropertyComparator.compareStringProperty(Integer.toString(sourceData.getReadLimit()), Integer.toString(targetData.getReadLimit()), "FileBinding Read Limit ", statusReport);
                    PropertyComparator.compareStringProperty(Boolean.toString(sourceData.getSortByArrival()), Boolean.toString(targetData.getSortByArrival()), "FileBinding Sort By Arrival ", statusReport);
                    PropertyComparator.compareStringProperty(Boolean.toString(sourceData.getScanSubdirectories()), Boolean.toString(targetData.getScanSubdirectories()), "FileBinding Scan Subdirectories ", statusReport);
                    PropertyComparator.compareStringProperty(Boolean.toString(sourceData.getPassByReference()), Boolean.toString(targetData.getPassByReference()), "FileBinding Pass By Reference ", statusReport);

                    // A missing post-read action stays null instead of having toString called on
                    // it, so an absent value on one side is compared as null against the other
                    // side's text.
                    String sourcePostReadAction = null;
                    String targetPostReadAction = null;

                    if (sourceData.getPostReadAction() != null)
                        sourcePostReadAction = sourceData.getPostReadAction().toString();
                    if (targetData.getPostReadAction() != null)
                        targetPostReadAction = targetData.getPostReadAction().toString();

                    PropertyComparator.compareStringProperty(sourcePostReadAction, targetPostReadAction, "FileBinding Post Read Action ", statusReport);

                    PropertyComparator.compareStringProperty(sourceData.getPollerTargetManagedServer(), targetData.getPollerTargetManagedServer(), "FileBinding Poller Target Managed Server ", statusReport);
                }
            }
        }
        // The result reflects the whole report, so errors recorded before this call, including
        // those from the superclass comparison, also make it false.
        return !statusReport.hasErrors();
    }

    /**
     * Writes the binding's fields into the asset under the keys newSyncEntity reads, then passes
     * both objects to updateAssetEntityProperties.
     */
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {

        FileBinding fileBinding = (FileBinding)syncEntity;

        boolean inbound = fileBinding.getInbound();

        // Always written, so the direction survives a round trip even when false.
        assetEntity.addCustomProperty(INBOUND, Boolean.toString(inbound));

        // Text fields that are null in the binding are skipped, so no property is added for them.
        String uri = fileBinding.getUri();
        String name = fileBinding.getName();
        String requestEncoding = fileBinding.getRequestEncoding();

        if (uri != null)
            assetEntity.addCustomProperty(URI, uri);
        if (name != null)
            assetEntity.addCustomProperty(NAME, name);
        if (requestEncoding != null)
            assetEntity.addCustomProperty(REQUEST_ENCODING, requestEncoding);

        // Mirrors the branch in newSyncEntity: an outbound binding writes only prefix and suffix,
        // an inbound one only the inbound group.
        if (!inbound) {
            String prefix = fileBinding.getPrefix();
            String suffix = fileBinding.getSuffix();

            if (prefix != null)
                assetEntity.addCustomProperty(PREFIX, prefix);
            if (suffix != null)
                assetEntity.addCustomProperty(SUFFIX, suffix);
        }
        else {
            String stagedirectory = fileBinding.getStageDirectory();
            String archivedirectory = fileBinding.getArchiveDirectory();
            String errordirectory = fileBinding.getErrorDirectory();
            String filemask = fileBinding.getFileMask();
            // Integer.toString and Boolean.toString never return null, so these five values are
            // written for every inbound binding; a polling interval of 0 is stored as "0".
            String pollinginterval = Integer.toString(fileBinding.getPollingInterval());
            String readlimit = Integer.toString(fileBinding.getReadLimit());
            String sortbyarrival = Boolean.toString(fileBinding.getSortByArrival());
            String scansubdirectories = Boolean.toString(fileBinding.getScanSubdirectories());
            String passbyreference = Boolean.toString(fileBinding.getPassByReference());

            String pollerTarget = fileBinding.getPollerTargetManagedServer();

            // postreadaction stays null when the binding has none, so no property is written for
            // it.
            String postreadaction = null;
            if (fileBinding.getPostReadAction() != null) {
                postreadaction = fileBinding.getPostReadAction().toString();
            }


            if (stagedirectory != null)
                assetEntity.addCustomProperty(STAGE_DIRECTORY, stagedirectory);
            if (archivedirectory != null)
                assetEntity.addCustomProperty(ARCHIVE_DIRECTORY, archivedirectory);
            if (errordirectory != null)
                assetEntity.addCustomProperty(ERROR_DIRECTORY, errordirectory);
            if (filemask != null)
                assetEntity.addCustomProperty(FILE_MASK, filemask);
            if (pollinginterval != null)
                assetEntity.addCustomProperty(POLLING_INTERVAL, pollinginterval);
            if (readlimit != null)
                assetEntity.addCustomProperty(READ_LIMIT, readlimit);
            if (sortbyarrival != null)
                assetEntity.addCustomProperty(SORT_BY_ARRIVAL, sortbyarrival);
            if (scansubdirectories != null)
                assetEntity.addCustomProperty(SCAN_SUBDIRECTORIES, scansubdirectories);
            if (passbyreference != null)
                assetEntity.addCustomProperty(PASS_BY_REFERENCE, passbyreference);
            if (postreadaction != null)
                assetEntity.addCustomProperty(POST_READ_ACTION, postreadaction);
            if (pollerTarget != null)
                assetEntity.addCustomProperty(POLLER_TARGET, pollerTarget);


        }

        updateAssetEntityProperties(fileBinding,assetEntity);	
    }

}
