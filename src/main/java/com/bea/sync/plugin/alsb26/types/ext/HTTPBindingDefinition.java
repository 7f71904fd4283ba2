/*
 * Maps an HTTP transport binding between an asset's string custom properties and an HTTPBinding
 * XML object, and compares two such objects. newSyncEntity parses the stored strings into typed
 * fields, and updateAssetEntity turns the fields back into strings under the same private keys.
 * compareSyncEntities checks every field other than uri and name through a string comparator that
 * records differences in a StatusReport. Unlike the file binding, every field is read and written
 * whatever the inbound flag says. Direction only ends the comparison early when the two sides
 * differ.
 */
package com.bea.sync.plugin.alsb26.types.ext;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.PropertyComparator;
import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.alsb.x30.HTTPBinding;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/** HTTP Binding **/
public class HTTPBindingDefinition extends ServiceBusBindingDefinition {

    public static final String ASSETTYPE_NAME = "Binding: SB-HTTP";

    /**
     * Keys for the asset's custom properties, used both to store values and to read them back. The
     * strings are kept exactly as they are, since a changed key would no longer find values stored
     * under the old one.
     */
    private static final String URI = "uri";
    private static final String NAME = "name";
    private static final String HTTPS_REQUIRED = "httpsrequired";
    private static final String TIMEOUT = "timeout";
    private static final String HTTP_REQUEST_METHOD = "httprequestmethod";
    private static final String BASIC_AUTH_REQUIRED = "basicauthrequired";
    private static final String SERVICE_ACCOUNT = "serviceaccount";
    private static final String FOLLOW_HTTP_REDIRECTS = "followhttpredirects";
    private static final String DISPATCH_POLICY = "dispatchpolicy";
    private static final String REQUEST_ENCODING = "requestencoding";
    private static final String RESPONSE_ENCODING = "responseencoding";
    private static final String CLIENT_AUTH = "clientauthentication";
    private static final String AUTH_HEADER = "authenticatonheader";
    private static final String AUTH_TOKEN_TYPE = "authenticationtokentype";
    private static final String INBOUND = "inbound";


    public Class getSyncType() {
        return HTTPBinding.class;
    }

    public QName getQName() {
        return ALSBConstants.SB_HTTP_BINDING_QNAME;
    }


    // TODO Do we need this here?  Can we just return the class type?
    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    /**
     * Creates an HTTPBinding from the asset's properties and returns what setParentReference
     * produces for it and parentEntity. Absent properties leave their field unset, and present
     * ones are parsed by type.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentEntity, AssetEntity asset) {
        HTTPBinding binding = HTTPBinding.Factory.newInstance();

        String uri = (String)asset.getCustomProperty(URI);
        String name = (String)asset.getCustomProperty(NAME);
        String httpsrequired = (String)asset.getCustomProperty(HTTPS_REQUIRED);
        String timeout = (String)asset.getCustomProperty(TIMEOUT);
        String httprequestmethod = (String)asset.getCustomProperty(HTTP_REQUEST_METHOD);
        String basicauthrequired = (String)asset.getCustomProperty(BASIC_AUTH_REQUIRED);
        String serviceaccount = (String)asset.getCustomProperty(SERVICE_ACCOUNT);
        String followhttpredirects = (String)asset.getCustomProperty(FOLLOW_HTTP_REDIRECTS);
        String dispatchpolicy = (String)asset.getCustomProperty(DISPATCH_POLICY);
        String requestencoding = (String)asset.getCustomProperty(REQUEST_ENCODING);
        String responseencoding = (String)asset.getCustomProperty(RESPONSE_ENCODING);
        String clientauth = (String)asset.getCustomProperty(CLIENT_AUTH);
        String authheader = (String)asset.getCustomProperty(AUTH_HEADER);
        String authtokentype = (String)asset.getCustomProperty(AUTH_TOKEN_TYPE);
        // A missing value, or any value other than "true" (case ignored), yields false, so the
        // binding is created as outbound.
        boolean inbound = Boolean.parseBoolean((String)asset.getCustomProperty(INBOUND));
        binding.setInbound(inbound);

        if (uri != null)
            binding.setUri(uri);
        if (name != null)
            binding.setName(name);
        // Boolean fields use Boolean.parseBoolean, so any text other than "true" sets them to
        // false rather than failing.
        if (httpsrequired != null)
            binding.setHTTPSRequired(Boolean.parseBoolean(httpsrequired));
        // Integer.parseInt throws NumberFormatException on text such as "" or "5s", ending the
        // build; "30" sets a timeout of 30.
        if (timeout != null)
            binding.setTimeout(Integer.parseInt(timeout));
        // The three enumerated fields are looked up by their stored text through the generated
        // Enum.forString, which receives the toString text that updateAssetEntity writes.
        if (httprequestmethod != null)
            binding.setHTTPRequestMethod(HTTPBinding.HTTPRequestMethod.Enum.forString(httprequestmethod));
        if (basicauthrequired != null)
            binding.setBasicAuthentication(HTTPBinding.BasicAuthentication.Enum.forString(basicauthrequired));
        if (serviceaccount != null)
            binding.setServiceAccount(serviceaccount);
        if (followhttpredirects != null)
            binding.setFollowHTTPRedirects(Boolean.parseBoolean(followhttpredirects));
        if (dispatchpolicy != null)
            binding.setDispatchPolicy(dispatchpolicy);
        if (requestencoding != null)
            binding.setRequestEncoding(requestencoding);
        if (responseencoding != null)
            binding.setResponseEncoding(responseencoding);
        if (clientauth != null)
            binding.setClientAuthentication(HTTPBinding.ClientAuthentication.Enum.forString(clientauth));
        if (authheader != null)
            binding.setAuthenticationHeader(authheader);
        if (authtokentype != null)
            binding.setAuthenticationTokenType(authtokentype);

        // parentEntity must be an XmlObject, or this cast throws ClassCastException.
        return setParentReference(syncModel, (XmlObject)parentEntity, binding);
    }

    /**
     * Returns true only when the superclass comparison and every field comparison below report a
     * match.
     */
    @Override
    public boolean compareSyncEntities(XmlObject leftElement, XmlObject rightElement, StatusReport statusReport) {

        // The superclass verdict seeds the result, so a mismatch there makes the result false even
        // when all HTTP fields match.
        boolean equal = super.compareSyncEntities(leftElement, rightElement, statusReport);

        // Null casts are allowed; if either side is null, the field checks are skipped and the
        // superclass result is returned.
        HTTPBinding sourceData = (HTTPBinding)leftElement;
        HTTPBinding targetData = (HTTPBinding)rightElement;

        if (sourceData != null && targetData != null) {

            // &= always evaluates its right side, so every comparison runs and reports its
            // difference even after an earlier one has failed.
            equal &= PropertyComparator.compareStringProperty(Boolean.toString(sourceData.getInbound()), Boolean.toString(targetData.getInbound()), "HTTPBinding inbound ", statusReport);

            // A direction mismatch, already reported just above, ends the comparison with false
            // and skips the remaining fields.
            if (sourceData.getInbound() != targetData.getInbound())
                return false;

            equal &= PropertyComparator.compareStringProperty(sourceData.getRequestEncoding(), targetData.getRequestEncoding(), "HTTPBinding RequestEncoding ", statusReport);
            equal &= PropertyComparator.compareStringProperty(sourceData.getResponseEncoding(), targetData.getResponseEncoding(), "HTTPBinding ResponseEncoding ", statusReport);

            // Enum values are converted to text only when present, so an absent value is compared
            // as null instead of throwing on toString.
            String sourceBasicAuth = null;
            String targetBasicAuth = null;

            if (sourceData.getBasicAuthentication() != null) {
                sourceBasicAuth = sourceData.getBasicAuthentication().toString();
            }
            if (targetData.getBasicAuthentication() != null) {
                targetBasicAuth = targetData.getBasicAuthentication().toString();
            }

            equal &= PropertyComparator.compareStringProperty(sourceBasicAuth, targetBasicAuth, "HTTPBinding BasicAuthentication ", statusReport);
            equal &= PropertyComparator.compareStringProperty(Boolean.toString(sourceData.getFollowHTTPRedirects()), Boolean.toString(targetData.getFollowHTTPRedirects()), "HTTPBinding FollowHTTPRedirects ", statusReport);

            String sourceRequestMethod = null;
            String targetRequestMethod = null;

            if (sourceData.getHTTPRequestMethod() != null)
                sourceRequestMethod = sourceData.getHTTPRequestMethod().toString();
            if (targetData.getHTTPRequestMethod() != null)
                targetRequestMethod = targetData.getHTTPRequestMethod().toString();

            equal &= PropertyComparator.compareStringProperty(sourceRequestMethod, targetRequestMethod, "HTTPBinding RequestMethod ", statusReport);

            equal &= PropertyComparator.compareStringProperty(Boolean.toString(sourceData.getHTTPSRequired()), Boolean.toString(targetData.getHTTPSRequired()), "HTTPBinding HTTPS Required ", statusReport);
            // Numeric and boolean fields are compared as strings; timeouts 30 and 45 are reported
            // as "30" against "45".
            equal &= PropertyComparator.compareStringProperty(Integer.toString(sourceData.getTimeout()), Integer.toString(targetData.getTimeout()), "HTTPBinding Timeout ", statusReport);
            equal &= PropertyComparator.compareStringProperty(sourceData.getServiceAccount(), targetData.getServiceAccount(), "HTTPBinding ServiceAccount", statusReport);
            equal &= PropertyComparator.compareStringProperty(sourceData.getDispatchPolicy(), targetData.getDispatchPolicy(), "HTTPBinding DispatchPolicy", statusReport);

            String sourceClientAuth = null;
            String targetClientAuth = null;

            if (sourceData.getClientAuthentication() != null)
                sourceClientAuth = sourceData.getClientAuthentication().toString();
            if (targetData.getClientAuthentication() != null)
                targetClientAuth = targetData.getClientAuthentication().toString();

            equal &= PropertyComparator.compareStringProperty(sourceClientAuth, targetClientAuth, "HTTPBinding Client Authentication ", statusReport);

            equal &= PropertyComparator.compareStringProperty(sourceData.getAuthenticationHeader(), targetData.getAuthenticationHeader(), "HTTPBinding Authentication Header ", statusReport);
            equal &= PropertyComparator.compareStringProperty(sourceData.getAuthenticationTokenType(), targetData.getAuthenticationTokenType(), "HTTPBinding Authentication Token Type ", statusReport);
        }

        return equal;
    }

    /**
     * Writes the binding's fields into the asset under the keys newSyncEntity reads, then passes
     * both objects to updateAssetEntityProperties.
     */
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        HTTPBinding httpBinding = (HTTPBinding)syncEntity;

        boolean inbound = httpBinding.getInbound();

        // Inbound is written unconditionally, so newSyncEntity reads the direction back even when
        // it is false.
        assetEntity.addCustomProperty(INBOUND, Boolean.toString(inbound));

        String uri = httpBinding.getUri();
        String name = httpBinding.getName();
        boolean httpsrequired = httpBinding.getHTTPSRequired();
        Integer timeout = httpBinding.getTimeout();
        // Enumerated fields are converted to text only when set; a null result means no property
        // is written for them.
        String httprequestmethod = null;
        if (httpBinding.getHTTPRequestMethod() != null) {
            httprequestmethod = httpBinding.getHTTPRequestMethod().toString();
        }

        String authrequired = null;
        if (httpBinding.getBasicAuthentication() != null) {
            authrequired = httpBinding.getBasicAuthentication().toString();
        }

        String serviceaccount = httpBinding.getServiceAccount();
        boolean followhttpredirects = httpBinding.getFollowHTTPRedirects();
        String dispatchpolicy = httpBinding.getDispatchPolicy();
        String requestencoding = httpBinding.getRequestEncoding();
        String responseencoding = httpBinding.getResponseEncoding();

        String clientauth = null;
        if (httpBinding.getClientAuthentication() != null) {
            clientauth = httpBinding.getClientAuthentication().toString();
        }

        String authheader = httpBinding.getAuthenticationHeader();
        String authtokentype = httpBinding.getAuthenticationTokenType();

        if (uri != null)
            assetEntity.addCustomProperty(URI, uri);
        if (name != null)
            assetEntity.addCustomProperty(NAME, name);

        // The two boolean fields are written as "true" or "false" on every update, while text
        // fields that are null are skipped.
        assetEntity.addCustomProperty(HTTPS_REQUIRED, Boolean.toString(httpsrequired));

        if (timeout != null)
            assetEntity.addCustomProperty(TIMEOUT, timeout.toString());
        if (httprequestmethod != null)
            assetEntity.addCustomProperty(HTTP_REQUEST_METHOD, httprequestmethod);
        if (authrequired != null)
            assetEntity.addCustomProperty(BASIC_AUTH_REQUIRED, authrequired);
        if (serviceaccount != null)
            assetEntity.addCustomProperty(SERVICE_ACCOUNT, serviceaccount);

        assetEntity.addCustomProperty(FOLLOW_HTTP_REDIRECTS, Boolean.toString(followhttpredirects));

        if (dispatchpolicy != null)
            assetEntity.addCustomProperty(DISPATCH_POLICY, dispatchpolicy);
        if (requestencoding != null)
            assetEntity.addCustomProperty(REQUEST_ENCODING, requestencoding);
        if (responseencoding != null)
            assetEntity.addCustomProperty(RESPONSE_ENCODING, responseencoding);
        if (clientauth != null)
            assetEntity.addCustomProperty(CLIENT_AUTH, clientauth);
        if (authheader != null)
            assetEntity.addCustomProperty(AUTH_HEADER, authheader);
        if (authtokentype != null)
            assetEntity.addCustomProperty(AUTH_TOKEN_TYPE, authtokentype);

        updateAssetEntityProperties(httpBinding,assetEntity);	
    }
}
