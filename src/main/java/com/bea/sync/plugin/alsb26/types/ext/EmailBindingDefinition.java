/*
 * Maps an email transport binding in both directions between an asset's string custom properties
 * and an EmailBinding XML object, and compares two such bindings field by field. newSyncEntity
 * reads the custom properties, parses numbers, booleans and enumerations, fills a fresh binding
 * and passes it to setParentReference. updateAssetEntity goes the other way and writes the
 * binding's values back as strings. In all three methods the inbound flag picks one of two
 * property groups: polling and mailbox settings when true, sending settings when false. The key
 * constants are the contract that keeps the reading and writing directions in step.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.ClassTypeComparator;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.EmailBinding;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

public class EmailBindingDefinition extends ServiceBusBindingDefinition
{
    /**
     * Returned by getAssetTypeName as the asset type label this definition handles.
     */
    public static final String ASSETTYPE_NAME = "Binding: SB-Email";

    /**
     * Custom property keys, read in newSyncEntity and written in updateAssetEntity; changing a
     * value changes the key used in both directions at once.
     */
    public static final String URI = "uri";
    public static final String NAME = "name";
    public static final String INBOUND = "inbound";
    public static final String REQUEST_ENCODING = "requestencoding";

    // inbound properties
    public static final String SERVICE_ACCOUNT = "serviceaccount";
    /**
     * The keys from here through POLLER_TARGET are read and written only when the binding is
     * inbound.
     */
    public static final String POLLING_INTERVAL = "pollinginterval";
    public static final String EMAIL_PROTOCOL = "emailprotocol";
    public static final String READ_LIMIT = "readlimit";
    public static final String PASS_BY_REFERENCE = "passbyreference";
    public static final String POST_READ_ACTION = "postreadaction";
    public static final String ATTACHMENTS = "attachments";
    public static final String IMAP_MOVE_FOLDER = "imapmovefolder";
    public static final String DOWNLOAD_DIRECTORY = "downloaddirectory";
    public static final String ARCHIVE_DIRECTORY = "archivedirectory";
    public static final String ERROR_DIRECTORY = "errordirectory";
    public static final String POLLER_TARGET = "pollerTargetManagedServer";

    // outbound properties
    public static final String SMTP_SERVER = "smtpserver";
    /**
     * The keys from here through HEADER_ENCODING are read and written only when the binding is
     * outbound.
     */
    public static final String MAIL_SESSION = "mailsession";
    public static final String FROM_NAME = "fromname";
    public static final String FROM_ADDRESS = "fromaddress";
    public static final String REPLYTO_NAME = "replytoname";
    public static final String REPLYTO_ADDRESS = "replytoaddress";
    public static final String CONNECTION_TIMEOUT = "connectiontimeout";
    public static final String HEADER_ENCODING = "headerencoding";

    /**
     * The XMLBeans type that the entities built and compared here are cast to.
     */
    public Class getSyncType()
    {
        return EmailBinding.class;
    }

    public QName getQName()
    {
        return ALSBConstants.SB_EMAIL_BINDING_QNAME;
    }

    public String getAssetTypeName()
    {
        return ASSETTYPE_NAME;
    }

    /**
     * Builds an EmailBinding from the asset's custom properties. Each property is copied only when
     * present, so absent keys leave the binding's element unset rather than empty. A present
     * numeric property that does not parse, for example "60s" for the polling interval, makes
     * Integer.parseInt throw NumberFormatException, and the method ends with no binding returned.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset)
    {
        EmailBinding binding = EmailBinding.Factory.newInstance();
        String uri = (String)asset.getCustomProperty(URI);
        String name = (String)asset.getCustomProperty(NAME);
        String inboundStr = (String)asset.getCustomProperty(INBOUND);
        String requestEncoding = (String)asset.getCustomProperty(REQUEST_ENCODING);
        // Boolean.parseBoolean gives true only for "true" in any letter case; null, "yes" or "1"
        // all give false.
        boolean inbound = Boolean.parseBoolean(inboundStr);

        if (uri != null) {
            binding.setUri(uri);
        }
        if (name != null) {
            binding.setName(name);
        }
        if (requestEncoding != null) {
            binding.setRequestEncoding(requestEncoding);
        }
        // The flag is written only when the property exists, so a missing inbound key leaves the
        // element unset instead of storing false.
        if (inboundStr != null) {
            binding.setInbound(Boolean.parseBoolean(inboundStr));
        }

        // With no inbound property at all, neither group is read, so only uri, name and request
        // encoding reach the binding. Assets written by updateAssetEntity always carry the key, so
        // they always take one of the branches.
        if (inboundStr != null) {
            // "TRUE" or "true" selects the inbound group; any other present value, such as "false"
            // or "yes", falls through to the outbound group.
            if (inbound == true) {
                String serviceAccount = (String)asset.getCustomProperty(SERVICE_ACCOUNT);
                String pollingInterval = (String)asset.getCustomProperty(POLLING_INTERVAL);
                String emailProtocol = (String)asset.getCustomProperty(EMAIL_PROTOCOL);
                String readLimit = (String)asset.getCustomProperty(READ_LIMIT);
                String passByReference = (String)asset.getCustomProperty(PASS_BY_REFERENCE);
                String postReadAction = (String)asset.getCustomProperty(POST_READ_ACTION);
                String attachments = (String)asset.getCustomProperty(ATTACHMENTS);
                String imapMoveFolder = (String)asset.getCustomProperty(IMAP_MOVE_FOLDER);
                String downloadDirectory = (String)asset.getCustomProperty(DOWNLOAD_DIRECTORY);
                String archiveDirectory = (String)asset.getCustomProperty(ARCHIVE_DIRECTORY);
                String errorDirectory = (String)asset.getCustomProperty(ERROR_DIRECTORY);
                String pollerTarget = (String)asset.getCustomProperty(POLLER_TARGET);
                if (serviceAccount != null) {
                    binding.setServiceAccount(serviceAccount);
                }
                if (pollingInterval != null) {
                    // The stored text must be a plain decimal integer, for example "60" becomes
                    // 60; the same applies to the read limit and connection timeout below.
                    binding.setPollingInterval(Integer.parseInt(pollingInterval));
                }
                if (emailProtocol != null) {
                    // The stored string is matched against the schema's enumeration values by
                    // exact text, the same text updateAssetEntity produces with toString.
                    binding.setEmailProtocol(EmailBinding.EmailProtocol.Enum.forString(emailProtocol));
                }
                if (readLimit != null) {
                    binding.setReadLimit(Integer.parseInt(readLimit));
                }
                if (passByReference != null) {
                    binding.setPassByReference(Boolean.parseBoolean(passByReference));
                }
                if (postReadAction != null) {
                    binding.setPostReadAction(EmailBinding.PostReadAction.Enum.forString(postReadAction));
                }
                if (attachments != null) {
                    binding.setAttachments(EmailBinding.Attachments.Enum.forString(attachments));
                }
                if (imapMoveFolder != null) {
                    binding.setIMapMoveFolder(imapMoveFolder);
                }
                if (downloadDirectory != null) {
                    binding.setDownloadDirectory(downloadDirectory);
                }
                if (archiveDirectory != null) {
                    binding.setArchiveDirectory(archiveDirectory);
                }
                if (errorDirectory != null) {
                    binding.setErrorDirectory(errorDirectory);
                }
                if (pollerTarget != null) {
                    binding.setPollerTargetManagedServer(pollerTarget);
                }
            }
            else {
                // Outbound group: sending settings, copied under the same present-only rule as the
                // inbound group.
                String smtpServer = (String)asset.getCustomProperty(SMTP_SERVER);
                String mailSession = (String)asset.getCustomProperty(MAIL_SESSION);
                String fromName = (String)asset.getCustomProperty(FROM_NAME);
                String fromAddress = (String)asset.getCustomProperty(FROM_ADDRESS);
                String replyToName = (String)asset.getCustomProperty(REPLYTO_NAME);
                String replyToAddress = (String)asset.getCustomProperty(REPLYTO_ADDRESS);
                String connectionTimeout = (String)asset.getCustomProperty(CONNECTION_TIMEOUT);
                String headerEncoding = (String)asset.getCustomProperty(HEADER_ENCODING);

                if (smtpServer != null) {
                    binding.setSmtpServer(smtpServer);
                }
                if (mailSession != null) {
                    binding.setMailSession(mailSession);
                }
                if (fromName != null) {
                    binding.setFromName(fromName);
                }
                if (fromAddress != null) {
                    binding.setFromAddress(fromAddress);
                }
                if (replyToName != null) {
                    binding.setReplyToName(replyToName);
                }
                if (replyToAddress != null) {
                    binding.setReplyToAddress(replyToAddress);
                }
                if (connectionTimeout != null) {
                    binding.setConnectionTimeout(Integer.parseInt(connectionTimeout));
                }
                if (headerEncoding != null) {
                    binding.setHeaderEncoding(headerEncoding);
                }
            }
        }

        // The filled binding goes to setParentReference together with the parent, and whatever
        // that returns is the method's result.
        return setParentReference(syncModel, (XmlObject)parentEntity, binding);
    }


    /**
     * Records each differing field in the report and returns true only when the report holds no
     * errors at the end. Only fields for the shared direction are compared, because the inbound
     * group means nothing on an outbound binding and the reverse.
     */
    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report)
    {
        // Base binding fields and the class type are checked first, into the same report, before
        // the email specific fields.
        super.compareSyncEntities(entity1, entity2, report);
        ClassTypeComparator.compareClassTypes(entity1, entity2, "EmailBinding", report);

        EmailBinding binding1 = (EmailBinding)entity1;
        EmailBinding binding2 = (EmailBinding)entity2;

        // When either entity is null the field checks are skipped and the result depends only on
        // what the earlier checks left in the report.
        if ((binding1 != null) && (binding2 != null)) {
            PropertyComparator.compareStringProperty(binding1.getRequestEncoding(), binding2.getRequestEncoding(), "EmailBinding Request Encoding ", report);
            // The boolean is compared as text so the string comparator can report it, for example
            // "true" against "false".
            PropertyComparator.compareStringProperty(Boolean.toString(binding1.getInbound()), Boolean.toString(binding2.getInbound()), "EmailBinding inbound ", report);

            // If the inbound doesn't match then skip rest of the checks.
            if (binding1.getInbound() != binding2.getInbound()) {
                // Once the direction differs, the two bindings hold different groups of fields, so
                // comparing them field by field would only add noise; the mismatch has already
                // been reported just above.
                return false;
            }

            if (binding1.getInbound() == true) {
                PropertyComparator.compareStringProperty(binding1.getServiceAccount(), binding2.getServiceAccount(), "EmailBinding ServiceAccount ", report);
                // Integer fields are compared through their decimal text, so 60 and 60 match as
                // "60" and "60", and 60 against 30 is reported as a string difference.
                PropertyComparator.compareStringProperty(Integer.toString(binding1.getPollingInterval()), Integer.toString(binding2.getPollingInterval()), "EmailBinding Polling Interval ", report);

                // Enumeration getters may return null, so each side is turned into text only when
                // set, and a null reaches the comparator when it is not.
                String emailProtocol1 = null;
                if (binding1.getEmailProtocol() != null) {
                    emailProtocol1 = binding1.getEmailProtocol().toString();
                }
                String emailProtocol2 = null;
                if (binding2.getEmailProtocol() != null) {
                    emailProtocol2 = binding2.getEmailProtocol().toString();
                }

                PropertyComparator.compareStringProperty(emailProtocol1, emailProtocol2, "EmailBinding Email Protocol ", report);
                PropertyComparator.compareStringProperty(Integer.toString(binding1.getReadLimit()), Integer.toString(binding2.getReadLimit()), "EmailBinding ReadLimit ", report);
                PropertyComparator.compareStringProperty(Boolean.toString(binding1.getPassByReference()), Boolean.toString(binding2.getPassByReference()), "EmailBinding Pass By Reference ", report);

                String pra1 = null;
                if (binding1.getPostReadAction() != null) {
                    pra1 = binding1.getPostReadAction().toString();
                }
                String pra2 = null;
                if (binding2.getPostReadAction() != null) {
                    pra2 = binding2.getPostReadAction().toString();
                }

                PropertyComparator.compareStringProperty(pra1, pra2, "EmailBinding Post Read Action ", report);

                String attachments1 = null;
                if (binding1.getAttachments() != null) {
                    attachments1 = binding1.getAttachments().toString();
                }
                String attachments2 = null;
                if (binding2.getAttachments() != null) {
                    attachments2 = binding2.getAttachments().toString();
                }
                PropertyComparator.compareStringProperty(attachments1, attachments2, "EmailBinding Attachments ", report);

                PropertyComparator.compareStringProperty(binding1.getIMapMoveFolder(), binding2.getIMapMoveFolder(), "EmailBinding Imap Move Folder ", report);
                PropertyComparator.compareStringProperty(binding1.getDownloadDirectory(), binding2.getDownloadDirectory(), "EmailBinding Download Directory", report);
                PropertyComparator.compareStringProperty(binding1.getArchiveDirectory(), binding2.getArchiveDirectory(), "EmailBinding Archive Directory ", report);
                PropertyComparator.compareStringProperty(binding1.getErrorDirectory(), binding2.getErrorDirectory(), "EmailBinding Error Directory ", report);
                PropertyComparator.compareStringProperty(binding1.getPollerTargetManagedServer(), binding2.getPollerTargetManagedServer(), "EmailBinding Poller Target Managed Server ", report);
            }
            else {
                // Outbound group, compared with the same string comparator; the connection timeout
                // is compared as decimal text like the inbound integers.
                PropertyComparator.compareStringProperty(binding1.getSmtpServer(), binding2.getSmtpServer(), "EmailBinding SMTP Server ", report);
                PropertyComparator.compareStringProperty(binding1.getMailSession(), binding2.getMailSession(), "EmailBinding Mail Session ", report);
                PropertyComparator.compareStringProperty(binding1.getFromName(), binding2.getFromName(), "EmailBinding From Name ", report);
                PropertyComparator.compareStringProperty(binding1.getFromAddress(), binding2.getFromAddress(), "EmailBinding From Address ", report);
                PropertyComparator.compareStringProperty(binding1.getReplyToName(), binding2.getReplyToName(), "EmailBinding ReplyTo Name ", report);
                PropertyComparator.compareStringProperty(binding1.getReplyToAddress(), binding2.getReplyToAddress(), "EmailBinding ReplyTo Address ", report);
                PropertyComparator.compareStringProperty(Integer.toString(binding1.getConnectionTimeout()), Integer.toString(binding2.getConnectionTimeout()), "EmailBinding Connection Timeout ", report);
                PropertyComparator.compareStringProperty(binding1.getHeaderEncoding(), binding2.getHeaderEncoding(), "EmailBinding Header Encoding ", report);
            }

        }

        // The outcome is read from the report, so anything recorded by any earlier check here, not
        // only the email fields, makes the result false.
        return !report.hasErrors();
    }

    /**
     * Copies the binding's values into the asset as string custom properties, the reverse of
     * newSyncEntity. Strings are stored only when non-null and non-empty, while int and boolean
     * fields are always stored, so every such key is present afterwards. Because INBOUND is always
     * written, a later newSyncEntity on this asset always restores one of the two groups.
     */
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity)
    {
        EmailBinding binding = (EmailBinding)syncEntity;

        String uri = binding.getUri();
        String name = binding.getName();
        String requestEncoding = binding.getRequestEncoding();
        boolean inbound = binding.getInbound();

        // Empty strings are skipped as well as nulls, so newSyncEntity will leave these elements
        // unset instead of setting them to "".
        if ((uri != null) && (uri.length() > 0)) {
            assetEntity.addCustomProperty(URI, uri);
        }
        if ((name != null) && (name.length() > 0)) {
            assetEntity.addCustomProperty(NAME, name);
        }
        if ((requestEncoding != null) && (requestEncoding.length() > 0)) {
            assetEntity.addCustomProperty(REQUEST_ENCODING, requestEncoding);
        }
        // Always written as "true" or "false", which newSyncEntity reads back with
        // Boolean.parseBoolean.
        assetEntity.addCustomProperty(INBOUND, Boolean.toString(inbound));

        // Only the group for the binding's direction is written; keys of the other group are not
        // touched by this method.
        if (inbound == true) {
            String pollerTarget = binding.getPollerTargetManagedServer();
            String serviceAccount = binding.getServiceAccount();
            int pollingInterval = binding.getPollingInterval();
            String emailProtocol = null;
            if (binding.getEmailProtocol() != null) {
                emailProtocol = binding.getEmailProtocol().toString();
            }
            int readLimit = binding.getReadLimit();
            boolean passByReference = binding.getPassByReference();
            String postReadAction = null;
            if (binding.getPostReadAction() != null) {
                postReadAction = binding.getPostReadAction().toString();
            }
            String attachments = null;
            if (binding.getAttachments() != null) {
                attachments = binding.getAttachments().toString();
            }
            String imapMoveFolder = binding.getIMapMoveFolder();
            String downloadDirectory = binding.getDownloadDirectory();
            String archiveDirectory = binding.getArchiveDirectory();
            String errorDirectory = binding.getErrorDirectory();

            if ((pollerTarget != null) && (pollerTarget.length() > 0)) {
                assetEntity.addCustomProperty(POLLER_TARGET, pollerTarget);
            }
            if ((serviceAccount != null) && (serviceAccount.length() > 0)) {
                assetEntity.addCustomProperty(SERVICE_ACCOUNT, serviceAccount);
            }
            // Primitive values are stored unconditionally as decimal text, for example a polling
            // interval of 60 becomes "60", which newSyncEntity parses back with Integer.parseInt.
            assetEntity.addCustomProperty(POLLING_INTERVAL, Integer.toString(pollingInterval));
            if ((emailProtocol != null) && (emailProtocol.length() > 0)) {
                assetEntity.addCustomProperty(EMAIL_PROTOCOL, emailProtocol);
            }
            assetEntity.addCustomProperty(READ_LIMIT, Integer.toString(readLimit));
            assetEntity.addCustomProperty(PASS_BY_REFERENCE, Boolean.toString(passByReference));
            // Enumeration text is checked only for null here, since toString on a set enumeration
            // value yields its schema string.
            if (postReadAction != null) {
                assetEntity.addCustomProperty(POST_READ_ACTION, postReadAction);
            }
            if (attachments != null) {
                assetEntity.addCustomProperty(ATTACHMENTS, attachments);
            }
            if ((imapMoveFolder != null) && (imapMoveFolder.length() > 0)) {
                assetEntity.addCustomProperty(IMAP_MOVE_FOLDER, imapMoveFolder);
            }
            if ((downloadDirectory != null) && (downloadDirectory.length() > 0)) {
                assetEntity.addCustomProperty(DOWNLOAD_DIRECTORY, downloadDirectory);
            }
            if ((archiveDirectory != null) && (archiveDirectory.length() > 0)) {
                assetEntity.addCustomProperty(ARCHIVE_DIRECTORY, archiveDirectory);
            }
            if ((errorDirectory != null) && (errorDirectory.length() > 0)) {
                assetEntity.addCustomProperty(ERROR_DIRECTORY, errorDirectory);
            }
        }
        else {
            String headerEncoding = binding.getHeaderEncoding();
            String smtpServer = binding.getSmtpServer();
            String mailSession = binding.getMailSession();
            String fromName = binding.getFromName();
            String fromAddress = binding.getFromAddress();
            String replyToName = binding.getReplyToName();
            String replyToAddress = binding.getReplyToAddress();
            int connectionTimeout = binding.getConnectionTimeout();

            // Unlike the other outbound strings, header encoding is checked only for null, so an
            // empty string is stored and newSyncEntity will set it back as an empty header
            // encoding.
            if (headerEncoding != null) {
                assetEntity.addCustomProperty(HEADER_ENCODING, headerEncoding);
            }
            if ((smtpServer != null) && (smtpServer.length() > 0)) {
                assetEntity.addCustomProperty(SMTP_SERVER, smtpServer);
            }
            if ((mailSession != null) && (mailSession.length() > 0)) {
                assetEntity.addCustomProperty(MAIL_SESSION, mailSession);
            }
            if ((fromName != null) && (fromName.length() > 0)) {
                assetEntity.addCustomProperty(FROM_NAME, fromName);
            }
            if ((fromAddress != null) && (fromAddress.length() > 0)) {
                assetEntity.addCustomProperty(FROM_ADDRESS, fromAddress);
            }
            if ((replyToName != null) && (replyToName.length() > 0)) {
                assetEntity.addCustomProperty(REPLYTO_NAME, replyToName);
            }
            if ((replyToAddress != null) && (replyToAddress.length() > 0)) {
                assetEntity.addCustomProperty(REPLYTO_ADDRESS, replyToAddress);
            }
            // The timeout is always written as decimal text, like the inbound integers.
            assetEntity.addCustomProperty(CONNECTION_TIMEOUT, Integer.toString(connectionTimeout));
        }

        // Runs after the email specific keys are added, passing the same binding and asset so the
        // shared binding properties are handled there.
        updateAssetEntityProperties(binding, assetEntity);
    }

}
