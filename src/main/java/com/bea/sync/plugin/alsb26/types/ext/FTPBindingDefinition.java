/*
 * Converts an FTP service binding in both directions between an XMLBeans FTPBinding document and
 * string custom properties on an asset entity, and compares two such bindings. newSyncEntity
 * builds a binding from the properties, updateAssetEntity writes the properties back from a
 * binding, and compareSyncEntities records each field difference in a StatusReport. The inbound
 * flag decides which group of fields is read, written or compared: inbound bindings carry polling,
 * directory and retry settings, outbound ones carry prefix and suffix, and identity, service
 * account, timeout and transfer mode belong to both. Both conversion methods use the same key
 * constants, which keeps the stored properties and the binding fields in step.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.FTPBinding;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/**
 * Extends ServiceBusBindingDefinition and calls two of its methods: its compareSyncEntities runs
 * first in the comparison here, and setParentReference finishes building a new binding.
 */
public class FTPBindingDefinition extends ServiceBusBindingDefinition {
    /**
     * Name that getAssetTypeName reports for this asset type.
     */
    final static public String ASSETTYPE_NAME = "Binding: SB-FTP";
    /**
     * Keys under which binding values are stored as custom properties. The lookup uses the exact
     * spelling, so TIMEOUT is "Timeout" and TRANSFER_MODE contains a space. Changing any value
     * moves where both newSyncEntity and updateAssetEntity read and write, so entities stored
     * under the old key would no longer be found.
     */
    final public static String URI = "uri";
    final public static String NAME = "name";
    final public static String INBOUND = "inbound";
    final public static String ARCHIVE_DIRECTORY = "archivedirectory";
    final public static String IDENTITY = "identity";
    final public static String SERVICE_ACCOUNT = "serviceaccount";
    final public static String STREAMING = "streaming";
    final public static String DOWNLOAD_DIRECTORY = "downloaddirectory";
    final public static String ERROR_DIRECTORY = "errordirectory";
    final public static String FILE_MASK = "filemask";
    final public static String PASS_BY_REFERENCE = "passbyreference";
    final public static String POLLER_TARGET = "pollerTarget";
    final public static String POLLING_INTERVAL = "pollinginterval";
    final public static String POST_READ_ACTION = "postreadaction";
    final public static String READ_LIMIT = "readlimit";
    final public static String SCAN_SUBDIRECTORIES = "scansubdirectories";
    final public static String RETRY_COUNT = "retrycount";
    final public static String SORT_BY_ARRIVAL = "sortbyarrival";
    final public static String TIMEOUT = "Timeout";
    final public static String TRANSFER_MODE = "Transfer Mode";
    final public static String PREFIX = "prefix";
    final public static String SUFFIX = "suffix";
    final public static String REQUEST_ENCODING = "requestencoding";

    /**
     * The XMLBeans type this definition creates and reads; compareSyncEntities and
     * updateAssetEntity cast their XmlObject arguments to it.
     */
    public Class getSyncType() {
        return FTPBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_FTP_BINDING_QNAME;
    }

    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    /**
     * Each property is optional. An absent one leaves the matching binding element untouched. Only
     * properties for the binding's direction are read, and the finished binding is passed to
     * setParentReference together with the parent entity.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity assetEntity) {
        FTPBinding binding = FTPBinding.Factory.newInstance();

        String uri = (String)assetEntity.getCustomProperty(URI);
        String name = (String)assetEntity.getCustomProperty(NAME);
        String requestEncoding = (String)assetEntity.getCustomProperty(REQUEST_ENCODING);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
        // unrecognised inbound property yields an outbound binding. The flag is set in every case.
        boolean inbound = Boolean.parseBoolean((String)assetEntity.getCustomProperty(INBOUND));
        binding.setInbound(inbound);
        // The null checks keep missing properties from being written as nulls. An absent uri or
        // name simply stays unset on the new binding.
        if (uri != null) {
            binding.setUri( uri );
        }
        if (name != null) {
            binding.setName( name );
        }
        if (requestEncoding != null) {
            binding.setRequestEncoding( requestEncoding );
        }

        // Inbound bindings read the polling and directory settings. Prefix and suffix are ignored
        // here even if the entity holds them.
        if (inbound) {
            String archiveDirectory      = (String)assetEntity.getCustomProperty(ARCHIVE_DIRECTORY);
            String anonymousUser         = (String)assetEntity.getCustomProperty(IDENTITY);
            String serviceAccount        = (String)assetEntity.getCustomProperty(SERVICE_ACCOUNT);
            String remoteStreaming       = (String)assetEntity.getCustomProperty(STREAMING);
            String downloadDirectory     = (String)assetEntity.getCustomProperty(DOWNLOAD_DIRECTORY);
            String errorDirectory        = (String)assetEntity.getCustomProperty(ERROR_DIRECTORY);
            String fileMask              = (String)assetEntity.getCustomProperty(FILE_MASK);
            String passByReference       = (String)assetEntity.getCustomProperty(PASS_BY_REFERENCE);
            String pollerTargetServer    = (String)assetEntity.getCustomProperty(POLLER_TARGET);
            String pollingInterval       = (String)assetEntity.getCustomProperty(POLLING_INTERVAL);
            String postReadAction        = (String)assetEntity.getCustomProperty(POST_READ_ACTION);
            String readLimit             = (String)assetEntity.getCustomProperty(READ_LIMIT);
            String recursiveScan         = (String)assetEntity.getCustomProperty(SCAN_SUBDIRECTORIES);
            String retryCount            = (String)assetEntity.getCustomProperty(RETRY_COUNT);
            String sortByArrival         = (String)assetEntity.getCustomProperty(SORT_BY_ARRIVAL);
            String timeout               = (String)assetEntity.getCustomProperty(TIMEOUT);
            String transferMode          = (String)assetEntity.getCustomProperty(TRANSFER_MODE);

            if (archiveDirectory   != null) binding.setArchiveDirectory( archiveDirectory );
            if (anonymousUser      != null) binding.setAnonymousUser( anonymousUser );
            if (serviceAccount     != null) binding.setServiceAccount( serviceAccount );
            // Flag properties use the same parsing rule as inbound: "TRUE" becomes true, while
            // "yes" or "1" becomes false without any error.
            if (remoteStreaming    != null) binding.setRemoteStreaming( Boolean.parseBoolean(remoteStreaming) );
            if (downloadDirectory  != null) binding.setDownloadDirectory( downloadDirectory );
            if (errorDirectory     != null) binding.setErrorDirectory( errorDirectory );
            if (fileMask           != null) binding.setFileMask( fileMask );
            if (passByReference    != null) binding.setPassByReference( Boolean.parseBoolean(passByReference) );
            if (pollerTargetServer != null) binding.setPollerTargetManagedServer( pollerTargetServer );
            // Long.parseLong, and Integer.parseInt for the read limit, retry count and timeout
            // below, throw NumberFormatException for non-numeric text or values outside their
            // type's range. For example, "30" becomes 30, but "30s" throws.
            if (pollingInterval    != null) binding.setPollingInterval( Long.parseLong(pollingInterval) );
            // The text must match one of the schema's enumeration values exactly.
            // updateAssetEntity stores that text through toString, so values written by it read
            // back unchanged.
            if (postReadAction     != null) binding.setPostReadAction( FTPBinding.PostReadAction.Enum.forString(postReadAction) );
            if (readLimit          != null) binding.setReadLimit( Integer.parseInt(readLimit) );
            if (recursiveScan      != null) binding.setRecursiveScan( Boolean.parseBoolean(recursiveScan) );
            if (retryCount         != null) binding.setRetryCount( Integer.parseInt(retryCount) );
            if (sortByArrival      != null) binding.setSortByArrival( Boolean.parseBoolean(sortByArrival) );
            if (timeout            != null) binding.setTimeout( Integer.parseInt(timeout) );
            if (transferMode       != null) binding.setTransferMode( FTPBinding.TransferMode.Enum.forString(transferMode) );

        } else {

            // Outbound bindings read only these six properties, so inbound-only keys left on the
            // entity have no effect on the result.
            String anonymousUser         = (String)assetEntity.getCustomProperty(IDENTITY);
            String serviceAccount        = (String)assetEntity.getCustomProperty(SERVICE_ACCOUNT);
            String timeout               = (String)assetEntity.getCustomProperty(TIMEOUT);
            String transferMode          = (String)assetEntity.getCustomProperty(TRANSFER_MODE);
            String prefix                = (String)assetEntity.getCustomProperty(PREFIX);
            String suffix                = (String)assetEntity.getCustomProperty(SUFFIX);

            if (anonymousUser      != null) binding.setAnonymousUser( anonymousUser );
            if (serviceAccount     != null) binding.setServiceAccount( serviceAccount );
            if (timeout            != null) binding.setTimeout( Integer.parseInt(timeout) );
            if (transferMode       != null) binding.setTransferMode( FTPBinding.TransferMode.Enum.forString(transferMode) );
            if (prefix             != null) binding.setPrefix( prefix );
            if (suffix             != null) binding.setSuffix( suffix );

        }
        // The new binding and the parent entity cast to XmlObject go to setParentReference, and
        // whatever it returns becomes this method's result.
        return setParentReference(syncModel, (XmlObject)parentEntity, binding);
    }

    /**
     * Differences are added to the shared status rather than returned one by one. The result is
     * true only when status holds no errors at the end, and that includes errors already in it
     * before this call.
     */
    public boolean compareSyncEntities(XmlObject sb1, XmlObject sb2, StatusReport status) {
        super.compareSyncEntities(sb1, sb2, status);
        ClassTypeComparator.compareClassTypes(sb1,sb2,"FTPBinding",status);
        // Casting null succeeds in Java, so null arguments get through to the check below.
        FTPBinding bin1 = (FTPBinding)sb1;
        FTPBinding bin2 = (FTPBinding)sb2;
        // With a missing side, nothing field-level can be compared, and the result depends only on
        // what the earlier checks recorded.
        if (bin1 == null || bin2 == null) {
            return !status.hasErrors();
        }

        PropertyComparator.compareStringProperty(bin1.getRequestEncoding(), bin2.getRequestEncoding(), "FTPBinding Request Encoding ", status);
        PropertyComparator.compareStringProperty(bin1.getAnonymousUser() , bin2.getAnonymousUser() , "FTPBinding Anonymous User ", status);
        PropertyComparator.compareStringProperty(bin1.getServiceAccount(), bin2.getServiceAccount(), "FTPBinding ServiceAccount ", status);
        // Numbers are compared as their decimal text, so timeouts 60 and 60 both give "60" and
        // match, while 60 and 600 are reported as different.
        PropertyComparator.compareStringProperty(Integer.toString(bin1.getTimeout()), Integer.toString(bin2.getTimeout()), "FTPBinding Timeout ", status);

        // getTransferMode can return null, so each side is turned into text only when present, and
        // a null goes to the comparison for the missing side.
        String transferMode1 = null;
        if (bin1.getTransferMode() != null) {
            transferMode1 = bin1.getTransferMode().toString();
        }
        String transferMode2 = null;
        if (bin2.getTransferMode() != null) {
            transferMode2 = bin2.getTransferMode().toString();
        }
        PropertyComparator.compareStringProperty(transferMode1, transferMode2, "FTPBinding Transfer Mode ", status);
        // The inbound flags are compared as "true"/"false" text, so a direction mismatch is
        // recorded in status before the early return below.
        PropertyComparator.compareStringProperty(Boolean.toString(bin1.getInbound()), Boolean.toString(bin2.getInbound()), "FTPBinding inbound ", status);

        // Different directions hold different field groups, so the method stops here and reports
        // no direction-specific differences.
        if (bin1.getInbound() != bin2.getInbound()) {
            return false;
        }

        // Outbound bindings compare only prefix and suffix beyond the shared fields above.
        if (!bin1.getInbound()) {

            PropertyComparator.compareStringProperty(bin1.getPrefix(), bin2.getPrefix(), "FTPBinding Prefix ", status);
            PropertyComparator.compareStringProperty(bin1.getSuffix(), bin2.getSuffix(), "FTPBinding Suffix ", status);

        } else {
            // Inbound bindings compare every polling, directory, limit and flag setting that
            // newSyncEntity fills for the inbound case.
            PropertyComparator.compareStringProperty(bin1.getDownloadDirectory(), bin2.getDownloadDirectory(), "FTPBinding Download Directory ", status);
            PropertyComparator.compareStringProperty(bin1.getArchiveDirectory(), bin2.getArchiveDirectory(),  "FTPBinding Archive Directory ", status);
            PropertyComparator.compareStringProperty(bin1.getErrorDirectory(), bin2.getErrorDirectory(), "FTPBinding Error Directory ", status);
            PropertyComparator.compareStringProperty(bin1.getFileMask(), bin2.getFileMask(), "FTPBinding File Mask ", status);
            PropertyComparator.compareStringProperty(Long.toString(bin1.getPollingInterval()), Long.toString(bin2.getPollingInterval()), "FTPBinding Polling Interval ", status);
            PropertyComparator.compareStringProperty(Integer.toString(bin1.getReadLimit()), Integer.toString(bin2.getReadLimit()), "FTPBinding Read Limit ", status);
            PropertyComparator.compareStringProperty(Boolean.toString(bin1.getSortByArrival()), Boolean.toString(bin2.getSortByArrival()), "FTPBinding Sort By Arrival ", status);
            PropertyComparator.compareStringProperty(Boolean.toString(bin1.getRecursiveScan()), Boolean.toString(bin2.getRecursiveScan()), "FTPBinding Recursive Scan ", status);
            PropertyComparator.compareStringProperty(Boolean.toString(bin1.getPassByReference()), Boolean.toString(bin2.getPassByReference()), "FTPBinding Pass By Reference ", status);
            PropertyComparator.compareStringProperty(Integer.toString(bin1.getRetryCount()), Integer.toString(bin2.getRetryCount()), "FTPBinding Retry Count ", status);
            PropertyComparator.compareStringProperty(Boolean.toString(bin1.getRemoteStreaming()), Boolean.toString(bin2.getRemoteStreaming()), "FTPBinding Remote Streaming ", status);

            // Same null guard as for transfer mode, because the post-read action may be unset on
            // either side.
            String postReadAction1 = null;
            if (bin1.getPostReadAction() != null) {
                postReadAction1 = bin1.getPostReadAction().toString();
            }
            String postReadAction2 = null;
            if (bin2.getPostReadAction() != null) {
                postReadAction2 = bin2.getPostReadAction().toString();
            }
            PropertyComparator.compareStringProperty(postReadAction1, postReadAction2, "FTPBinding Post Read Action ", status);
            PropertyComparator.compareStringProperty(bin1.getPollerTargetManagedServer(), bin2.getPollerTargetManagedServer(), "FTPBinding Poller Target Managed Server ", status);
        }

        return !status.hasErrors();
    }

    /**
     * Reverses newSyncEntity. String fields are stored only when non-null, but primitive fields
     * are always stored as text. The entity can therefore gain properties, such as a retry count,
     * that newSyncEntity would have skipped when they were absent.
     */
    public void updateAssetEntity(XmlObject syncEntityXml, AssetEntity assetEntity) {
        FTPBinding binding = (FTPBinding)syncEntityXml;

        String uri = binding.getUri();
        String name = binding.getName();
        String requestEncoding = binding.getRequestEncoding();
        boolean inbound = binding.getInbound();
        
        if (uri != null) {
            assetEntity.addCustomProperty(URI, uri);
        }
        if (name != null) {
            assetEntity.addCustomProperty(NAME, name);
        }
        if (requestEncoding != null) {
            assetEntity.addCustomProperty(REQUEST_ENCODING, requestEncoding);
        }
        // Always written, as "true" or "false", so newSyncEntity can restore the direction from
        // it.
        assetEntity.addCustomProperty(INBOUND, Boolean.toString(inbound));
    
        // The property groups written here match the groups newSyncEntity reads for each
        // direction, so a binding that is written and read back keeps its direction-specific
        // settings.
        if (inbound) {
            String archiveDirectory      = binding.getArchiveDirectory();
            String anonymousUser         = binding.getAnonymousUser();
            String serviceAccount        = binding.getServiceAccount();
            boolean remoteStreaming      = binding.getRemoteStreaming();
            String downloadDirectory     = binding.getDownloadDirectory();
            String errorDirectory        = binding.getErrorDirectory();
            String fileMask              = binding.getFileMask();
            boolean passByReference      = binding.getPassByReference();
            String pollerTargetServer    = binding.getPollerTargetManagedServer();
            // Stored with Long.toString; newSyncEntity reads it back with Long.parseLong.
            long    pollingInterval      = binding.getPollingInterval();
            // Enumerated values are stored through toString and are left out when unset, because
            // calling toString on null would throw.
            String postReadAction        = null;
            if (binding.getPostReadAction() != null) {
                postReadAction        = binding.getPostReadAction().toString();
            }
            int     readLimit            = binding.getReadLimit();
            boolean recursiveScan        = binding.getRecursiveScan();
            int     retryCount           = binding.getRetryCount();
            boolean sortByArrival        = binding.getSortByArrival();
            int     timeout              = binding.getTimeout();
            String transferMode          = null;
            if (binding.getTransferMode() != null) {
                transferMode          = binding.getTransferMode().toString();
            }

            if (archiveDirectory   != null) assetEntity.addCustomProperty(ARCHIVE_DIRECTORY , archiveDirectory);
            if (anonymousUser      != null) assetEntity.addCustomProperty(IDENTITY ,  anonymousUser);
            if (serviceAccount     != null) assetEntity.addCustomProperty(SERVICE_ACCOUNT ,  serviceAccount);
                                    // Primitive fields are written without a null check, because
                                    // their getters return a value and never null.
                                    assetEntity.addCustomProperty(STREAMING ,  Boolean.toString(remoteStreaming));
            if (downloadDirectory  != null) assetEntity.addCustomProperty(DOWNLOAD_DIRECTORY ,  downloadDirectory);
            if (errorDirectory     != null) assetEntity.addCustomProperty(ERROR_DIRECTORY ,  errorDirectory);
            if (fileMask           != null) assetEntity.addCustomProperty(FILE_MASK ,  fileMask);
                                    assetEntity.addCustomProperty(PASS_BY_REFERENCE ,  Boolean.toString(passByReference));
            if (pollerTargetServer != null) assetEntity.addCustomProperty(POLLER_TARGET ,  pollerTargetServer);
                                    // Numbers are stored as decimal text, e.g. an interval of 60
                                    // becomes "60", which Long.parseLong in newSyncEntity turns
                                    // back into 60.
                                    assetEntity.addCustomProperty(POLLING_INTERVAL ,  Long.toString(pollingInterval));
            if (postReadAction     != null) assetEntity.addCustomProperty(POST_READ_ACTION ,  postReadAction);
                                    assetEntity.addCustomProperty(READ_LIMIT ,  Integer.toString(readLimit));
                                    assetEntity.addCustomProperty(SCAN_SUBDIRECTORIES ,  Boolean.toString(recursiveScan));
                                    assetEntity.addCustomProperty(RETRY_COUNT ,  Integer.toString(retryCount));
                                    assetEntity.addCustomProperty(SORT_BY_ARRIVAL ,  Boolean.toString(sortByArrival));
                                    assetEntity.addCustomProperty(TIMEOUT ,  Integer.toString(timeout));
            if (transferMode       != null) assetEntity.addCustomProperty(TRANSFER_MODE ,  transferMode);

        } else {

            // The outbound branch writes the same six keys that newSyncEntity's outbound branch
            // reads.
            String anonymousUser         = binding.getAnonymousUser();
            String serviceAccount        = binding.getServiceAccount();
            int    timeout               = binding.getTimeout();
            String transferMode          = null;
            if (binding.getTransferMode() != null) {
                transferMode          = binding.getTransferMode().toString();
            }
            String prefix                = binding.getPrefix();
            String suffix                = binding.getSuffix();

            if (anonymousUser      != null) assetEntity.addCustomProperty(IDENTITY ,  anonymousUser);
            if (serviceAccount     != null) assetEntity.addCustomProperty(SERVICE_ACCOUNT ,  serviceAccount);
                                            // Timeout is a primitive, so it is stored on every
                                            // outbound entity, even when no timeout was given
                                            // originally.
                                            assetEntity.addCustomProperty(TIMEOUT ,  Integer.toString(timeout));
            if (transferMode       != null) assetEntity.addCustomProperty(TRANSFER_MODE ,  transferMode);
            if (prefix             != null) assetEntity.addCustomProperty(PREFIX ,  prefix);
            if (suffix             != null) assetEntity.addCustomProperty(SUFFIX ,  suffix);

        }
    }
}
