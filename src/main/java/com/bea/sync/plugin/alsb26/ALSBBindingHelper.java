/*
 * Translates a service's transport endpoint configuration into SCA binding objects, one per
 * endpoint URI, for DSP, EJB, JMS, HTTP, HTTPS, email, file, FTP, Tuxedo and local providers, plus
 * a generic custom binding for any other provider id. createBinding is the only public entry
 * point: it reads the provider id, hands the provider-specific XML to the matching create method,
 * then copies the result once per URI. For DSP, HTTP and HTTPS it first tries createWSBinding,
 * which asks the shared ALSBWSDLHelper for WSDL-based web service bindings. JMS builds its own
 * per-URI array, taking connection factory, destination and JNDI address from each URI string.
 * Problems that do not stop the conversion go to the optional StatusReport as warnings.
 */
package com.bea.sync.plugin.alsb26;

import com.bea.dsp.transport.sb.DspEndpointConfiguration;
import com.bea.dsp.transport.sb.DspOutboundPropertiesType;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.util.ResourceUtil;
import com.bea.sync.common.util.StringUtil;
import com.bea.sync.exception.InternalFailureException;
import com.bea.wli.config.Ref;
import com.bea.wli.sb.services.ServiceDefinition;
import com.bea.wli.sb.services.bindings.config.BindingType;
import com.bea.wli.sb.services.bindings.config.QualifiedNameType;
import com.bea.wli.sb.services.bindings.config.ServiceTypeChoice;
import com.bea.wli.sb.services.bindings.config.SoapBindingType;
import com.bea.wli.sb.services.bindings.config.XmlBindingType;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.FilePathType;
import com.bea.wli.sb.transports.URIType;
import com.bea.wli.sb.transports.ejb.EjbClassType;
import com.bea.wli.sb.transports.ejb.EjbEndpointConfiguration;
import com.bea.wli.sb.transports.ejb.EjbMethodType;
import com.bea.wli.sb.transports.ejb.EjbServiceType;
import com.bea.wli.sb.transports.email.EmailEndPointConfiguration;
import com.bea.wli.sb.transports.email.EmailInboundPropertiesType;
import com.bea.wli.sb.transports.email.EmailOutboundPropertiesType;
import com.bea.wli.sb.transports.file.FileEndPointConfiguration;
import com.bea.wli.sb.transports.file.FileInBoundProperties;
import com.bea.wli.sb.transports.file.FileOutBoundProperties;
import com.bea.wli.sb.transports.ftp.FilePollInfo;
import com.bea.wli.sb.transports.ftp.FileTransferAuthInfo;
import com.bea.wli.sb.transports.ftp.FtpEndPointConfiguration;
import com.bea.wli.sb.transports.ftp.FtpInboundPropertiesType;
import com.bea.wli.sb.transports.ftp.FtpOutboundPropertiesType;
import com.bea.wli.sb.transports.http.AuthenticationConfigurationType;
import com.bea.wli.sb.transports.http.CustomTokenAuthenticationType;
import com.bea.wli.sb.transports.http.HttpBasicAuthenticationType;
import com.bea.wli.sb.transports.http.HttpEndPointConfiguration;
import com.bea.wli.sb.transports.http.HttpInboundPropertiesType;
import com.bea.wli.sb.transports.http.HttpOutboundPropertiesType;
import com.bea.wli.sb.transports.http.HttpRequestMethodEnum;
import com.bea.wli.sb.transports.http.HttpsEndPointConfiguration;
import com.bea.wli.sb.transports.http.HttpsInboundPropertiesType;
import com.bea.wli.sb.transports.http.HttpsOutboundPropertiesType;
import com.bea.wli.sb.transports.http.SSLClientAuthenticationType;
import com.bea.wli.sb.transports.jms.JmsDestinationMap;
import com.bea.wli.sb.transports.jms.JmsEndPointConfiguration;
import com.bea.wli.sb.transports.jms.JmsInboundPropertiesType;
import com.bea.wli.sb.transports.jms.JmsOutboundPropertiesType;
import com.bea.wli.sb.transports.jms.JmsResponsePatternEnum;
import com.bea.wli.sb.transports.jms.JmsTargetPair;
import com.bea.wli.sb.transports.tuxedo.TuxedoEndPointConfiguration;
import com.bea.wli.sb.transports.tuxedo.TuxedoInboundProperties;
import com.bea.wli.sb.transports.tuxedo.TuxedoOutboundProperties;
import com.bea.xmlns.sync.alsb.x30.CustomBinding;
import com.bea.xmlns.sync.alsb.x30.DSPBinding;
import com.bea.xmlns.sync.alsb.x30.EJBBinding;
import com.bea.xmlns.sync.alsb.x30.EmailBinding;
import com.bea.xmlns.sync.alsb.x30.FTPBinding;
import com.bea.xmlns.sync.alsb.x30.FileBinding;
import com.bea.xmlns.sync.alsb.x30.HTTPBinding;
import com.bea.xmlns.sync.alsb.x30.JMSBinding;
import com.bea.xmlns.sync.alsb.x30.LocalBinding;
import com.bea.xmlns.sync.alsb.x30.TuxedoBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Binding;
import org.osoa.xmlns.sca.x10.ConnectionFactory;
import org.osoa.xmlns.sca.x10.CreateResource;
import org.osoa.xmlns.sca.x10.Destination;
import org.osoa.xmlns.sca.x10.Interface;
import org.osoa.xmlns.sca.x10.Operation;
import org.osoa.xmlns.sca.x10.OperationProperties;
import org.osoa.xmlns.sca.x10.Response;
import org.osoa.xmlns.sca.x10.WebServiceBinding;

public class ALSBBindingHelper {

  /**
   * Message bundle keyed by ALSB26Endpoint's class; it supplies the localized texts for the
   * failure and warning messages below.
   */
  private static final ResourceUtil MSGS
    = new ResourceUtil(ALSB26Endpoint.class);

  /**
   * Resolves WSDL definitions and builds web service bindings for createWSBinding and
   * createJMSBinding; it is used without a null check, so it must be set before those paths run.
   */
  private ALSBWSDLHelper wsdlHelper;
  /**
   * Collects non-fatal warnings; may be null, in which case reportWarning quietly drops them.
   */
  private StatusReport readReport;

  public ALSBBindingHelper(ALSBWSDLHelper wsdlHelper, StatusReport readReport) {
    this.wsdlHelper = wsdlHelper;
    this.readReport = readReport;
  }

  /**
   * Chooses a builder by the endpoint's provider id and returns the bindings. JMS, and HTTP/HTTPS
   * with WSDL bindings, return early with arrays already built per URI. Every other path yields
   * one template binding that is copied per endpoint URI. XmlException from the DSP, Tuxedo, FTP
   * and local builders is wrapped with the service's full name. The other builders wrap their own
   * parse errors, so those errors come out without the name.
   */
  public Binding[] createBinding(Ref ref, Interface serviceInterface,
  ServiceDefinition serviceDef)
    throws InternalFailureException
  {
    EndPointConfiguration eConfig = serviceDef.getEndpointConfig();
    XmlObject specificEP = eConfig.getProviderSpecific();
    String providerId = eConfig.getProviderId();
    Binding aBinding = null;
    // Starts empty so that the result is an empty array, never null, if no template binding gets
    // built.
    Binding[] bindings = new Binding[0];

    try {
        // Provider ids are compared without regard to case, so "DSP" and "dsp" take the same
        // branch.
        if (providerId.equalsIgnoreCase("dsp")) {
            WebServiceBinding wsBindings[] = createWSBinding(
                    ref, serviceDef);

            // Only the first web service binding is passed on, to lend its WSDL element and
            // location to the DSP binding. Without one, the DSP binding carries just its transport
            // settings.
            if (wsBindings != null && wsBindings.length > 0) {
                aBinding = createDspBinding(specificEP, wsBindings[0]);
            }
            else {
                aBinding = createDspBinding(specificEP, null);
            }
        }
        else if (providerId.equalsIgnoreCase("ejb")) {
            aBinding = createEJBBinding(specificEP);
        }
        else if (providerId.equalsIgnoreCase("jms")) {
            // Returned as is: createJMSBinding already makes one binding per URI with request
            // resources taken from that URI, so the generic URI copying below must not run on it.
            return createJMSBinding(ref, serviceDef);
        }
        else if (providerId.equalsIgnoreCase("http")) {
            // A WSDL-described HTTP service is given as web service bindings, already one per URI
            // for business services. The plain HTTP binding is built only when no WSDL binding
            // could be made.
            WebServiceBinding wsBindings[] = createWSBinding(
                    ref, serviceDef);

            if (wsBindings != null && wsBindings.length > 0) {
                return wsBindings;
            }
            else {
                aBinding = createHTTPBinding(specificEP);
            }
        }
        else if (providerId.equalsIgnoreCase("https")) {
            // Same preference as HTTP: WSDL bindings first, else an HTTPBinding marked as
            // requiring HTTPS.
            WebServiceBinding wsBindings[] = createWSBinding(
                    ref, serviceDef);

            if (wsBindings != null && wsBindings.length > 0) {
                return wsBindings;
            }
            else {
                aBinding = createHTTPSBinding(specificEP);
            }
        }
        else if (providerId.equalsIgnoreCase("email")) {
            aBinding = createEmailBinding(specificEP);
        }
        else if (providerId.equalsIgnoreCase("file")) {
            aBinding = createFileBinding(specificEP);
        }
        else if (providerId.equalsIgnoreCase("ftp")) {
            aBinding = createFTPBinding(specificEP);
        }
        else if (providerId.equalsIgnoreCase("tuxedo")) {
            aBinding = createTuxedoBinding(specificEP);
        }
        else if (providerId.equalsIgnoreCase("local")) {
            aBinding = createLocalBinding(specificEP);
        }
        else {
            // these are the custom transports
            CustomBinding customBinding = CustomBinding.Factory.newInstance();
            // An unknown transport keeps only its provider id as the type; none of its
            // provider-specific settings are carried over.
            customBinding.setType(providerId);
            aBinding = customBinding;
        }

        // Each of the builders reached here returns a new object, so in practice this always wraps
        // one template.
        if (aBinding != null) {
            bindings = new Binding[] { aBinding };
            URIType[] uris = eConfig.getURIArray();

            // With no URIs the single template is returned without a URI. With, say, two URIs the
            // array is rebuilt to length two, each entry holding its own URI.
            if (uris.length > 0) {
                bindings = new Binding[uris.length];

                for (int i=0;i<uris.length;i++) {
                    String uri = uris[i].getValue();
                    // Copying gives each URI an independent XML object; setting the URI on the
                    // shared template would leave every entry with the last URI.
                    Binding binding = (Binding)aBinding.copy();
                    binding.setUri(uri);
                    bindings[i] = binding;
                }
            }
        }

        return bindings;
    }
    catch(XmlException e) {
        // Turns a parse failure of the provider-specific XML into the plugin's failure type,
        // naming the service by its full name.
        throw new InternalFailureException(MSGS.getString("error.reading.endpoint.metadata", new Object[] { ref.getFullName() }), e);
    }
  }

  /**
   * Copies Tuxedo endpoint settings onto a TuxedoBinding. Common fields are copied only when
   * present. Direction-specific buffer types fill the same bufferType and bufferSubType fields:
   * inbound uses the reply buffers, outbound the request buffers.
   */
  private TuxedoBinding createTuxedoBinding(XmlObject specificEP)
                            throws XmlException
  {
    TuxedoBinding tuxedoBinding = TuxedoBinding.Factory.newInstance();
    // The generic provider-specific XmlObject is re-parsed from its text into the typed Tuxedo
    // configuration so that its typed getters can be used; malformed text raises XmlException to
    // the caller.
    TuxedoEndPointConfiguration tuxedoConfig = TuxedoEndPointConfiguration.Factory.parse(specificEP.xmlText());
    TuxedoInboundProperties inbound = tuxedoConfig.getInboundProperties();
    TuxedoOutboundProperties outbound = tuxedoConfig.getOutboundProperties();
    String dispatchPolicy = tuxedoConfig.getDispatchPolicy();

    if (dispatchPolicy != null) {
        tuxedoBinding.setDispatchPolicy(dispatchPolicy);
    }

    String fieldTableClasses = tuxedoConfig.getFieldTableClasses();

    if (fieldTableClasses != null) {
        tuxedoBinding.setFieldTableClasses(fieldTableClasses);
    }

    String requestEncoding = tuxedoConfig.getRequestEncoding();

    if (requestEncoding != null) {
        tuxedoBinding.setRequestEncoding(requestEncoding);
    }

    String responseEncoding = tuxedoConfig.getResponseEncoding();

    if (responseEncoding != null) {
        tuxedoBinding.setResponseEncoding(responseEncoding);
    }

    String transformationStyle = tuxedoConfig.getTransformationStyle();

    if (transformationStyle != null) {
        tuxedoBinding.setTransformationStyle(transformationStyle);
    }

    String viewClasses = tuxedoConfig.getViewClasses();

    if (viewClasses != null) {
        tuxedoBinding.setViewClasses(viewClasses);
    }

    if (tuxedoConfig.getClassesJar() != null) {
        // Only the resource reference string of the classes jar is kept, not the jar itself.
        tuxedoBinding.setClassesJar(tuxedoConfig.getClassesJar().getRef());
    }

    // Inbound settings are applied first; if outbound properties also exist, the outbound block
    // runs afterwards and its values for the inbound flag, buffer types and response requirement
    // are the ones left.
    if (inbound != null) {
        tuxedoBinding.setInbound(true);

        String localAccessPoint = inbound.getLocalAccessPoint();

        if (localAccessPoint != null) {
            tuxedoBinding.setLocalAccessPoint(localAccessPoint);
        }

        String replyBufferSubType = inbound.getReplyBufferSubtype();

        if (replyBufferSubType != null) {
            tuxedoBinding.setBufferSubType(replyBufferSubType);
        }

        String  replyBufferType = inbound.getReplyBufferType();

        if (replyBufferType != null) {
            tuxedoBinding.setBufferType(replyBufferType);
        }

        // The response flag is copied as a plain value, with no null check, unlike the string
        // fields above.
        tuxedoBinding.setResponseRequired(inbound.getResponseRequired());
    }

    if (outbound != null) {
        tuxedoBinding.setInbound(false);
        tuxedoBinding.setImportExists(outbound.getImportExists());

        String remoteAccessPoints[] = outbound.getRemoteAccessPointArray();

        if (remoteAccessPoints != null && remoteAccessPoints.length > 0) {
            // The access point list is copied only when it has at least one entry, so an empty
            // list leaves the binding field unset.
            tuxedoBinding.setRemoteAccessPointsArray(remoteAccessPoints);
        }

        String requestBufferSubType = outbound.getRequestBufferSubtype();

        if (requestBufferSubType != null) {
            tuxedoBinding.setBufferSubType(requestBufferSubType);
        }

        String requestBufferType = outbound.getRequestBufferType();

        if (requestBufferType != null) {
            tuxedoBinding.setBufferType(requestBufferType);
        }

        tuxedoBinding.setResponseRequired(outbound.getResponseRequired());
        tuxedoBinding.setSuspendTransaction(outbound.getSuspendTransaction());
    }

    return tuxedoBinding;
  }

  /**
   * Local transports need no provider settings: the binding is always marked inbound and the
   * passed XML is not read.
   */
  private LocalBinding createLocalBinding(XmlObject specificEP)
                            throws XmlException
  {
    LocalBinding localBinding = LocalBinding.Factory.newInstance();
    localBinding.setInbound(true);
    return localBinding;
  }

  /**
   * Maps FTP endpoint settings onto an FTPBinding. Inbound polling, directories, file handling and
   * credentials are copied first; outbound credentials, timeout, transfer mode and file name
   * prefix and suffix follow and overwrite the shared fields.
   */
  private FTPBinding createFTPBinding(XmlObject specificEP)
                            throws XmlException
  {
    // Re-parses the provider-specific XML into the typed FTP configuration; an XmlException
    // propagates to createBinding, which wraps it with the service name.
    FtpEndPointConfiguration ftpConfig = FtpEndPointConfiguration.Factory.parse(specificEP.xmlText());
    FTPBinding ftpBinding = FTPBinding.Factory.newInstance();
    FtpOutboundPropertiesType outbound = ftpConfig.getOutboundProperties();
    FtpInboundPropertiesType inbound = ftpConfig.getInboundProperties();
    String requestEncoding = ftpConfig.getRequestEncoding();

    if (requestEncoding != null) {
        ftpBinding.setRequestEncoding(requestEncoding);
    }

    if (inbound != null) {
        ftpBinding.setInbound(true);

        FilePathType archiveDir = inbound.getArchiveDirectory();

        if (inbound.getArchiveDirectory() != null) {
            ftpBinding.setArchiveDirectory(archiveDir.getValue());
        }

        // The auth info is dereferenced directly, so the inbound properties are expected to carry
        // it.
        FileTransferAuthInfo authInfo = inbound.getAuthInfo();

        if (authInfo.isSetIdPassword()) {
            // Only the id of an id/password pair is copied, into the anonymous-user field; the
            // password is not carried over.
            ftpBinding.setAnonymousUser(authInfo.getIdPassword().getId());
        }

        if (authInfo.isSetServiceAccount()) {
            // A service account is kept as its resource reference string.
            ftpBinding.setServiceAccount(authInfo.getServiceAccount().getRef());
        }

        ftpBinding.setRemoteStreaming(inbound.getDirectStreaming());

        FilePathType downloadDir = inbound.getDownloadDirectory();

        if (downloadDir != null) {
            ftpBinding.setDownloadDirectory(downloadDir.getValue());
        }

        FilePathType errorDir = inbound.getErrorDirectory();

        if (errorDir != null) {
            ftpBinding.setErrorDirectory(errorDir.getValue());
        }

        String fileMask = inbound.getFileMask();

        if (fileMask != null) {
            ftpBinding.setFileMask(fileMask);
        }

        ftpBinding.setPassByReference(inbound.getPassByReference());

        String pollerTarget = inbound.getPollerTargetManagedServer();

        if (pollerTarget != null) {
            ftpBinding.setPollerTargetManagedServer(pollerTarget);
        }

        FilePollInfo pollInfo = inbound.getPollInfo();

        if (pollInfo != null) {
            // The poll interval is taken as milliseconds from the poll info; without poll info the
            // binding keeps its default interval.
            ftpBinding.setPollingInterval(pollInfo.getIntervalMilliseconds());
        }

        if (inbound.getPostReadAction() != null) {
            String pra = inbound.getPostReadAction().toString();
            // The transport enum and the binding enum are separate types, so the value crosses
            // over by its string form through forString.
            FTPBinding.PostReadAction.Enum eNum
             = FTPBinding.PostReadAction.Enum.forString(pra);
            ftpBinding.setPostReadAction(eNum);
        }

        // These primitive settings are copied on every inbound path, with no presence check.
        ftpBinding.setReadLimit(inbound.getReadLimit());
        ftpBinding.setRecursiveScan(inbound.getRecursiveScan());
        ftpBinding.setRetryCount(inbound.getRetryCount());
        ftpBinding.setSortByArrival(inbound.getSortByArrival());
        ftpBinding.setTimeout(inbound.getTimeout());

        if (inbound.getTransferMode() != null) {
            ftpBinding.setTransferMode(FTPBinding.TransferMode.Enum.forString(inbound.getTransferMode().toString()));
        }

    }

    if (outbound != null) {
        // Outbound is applied after inbound, so for a configuration with both, the binding ends up
        // marked outbound with outbound credentials, timeout and transfer mode.
        ftpBinding.setInbound(false);

        FileTransferAuthInfo authInfo = outbound.getAuthInfo();

        if (authInfo.isSetIdPassword()) {
            ftpBinding.setAnonymousUser(authInfo.getIdPassword().getId());
        }

        if (authInfo.isSetServiceAccount()) {
            ftpBinding.setServiceAccount(authInfo.getServiceAccount().getRef());
        }

        ftpBinding.setTimeout(outbound.getTimeout());

        if (outbound.getTransferMode() != null) {
            ftpBinding.setTransferMode(FTPBinding.TransferMode.Enum.forString(outbound.getTransferMode().toString()));
        }

        if (outbound.getDestinationFileName() != null) {
            // Prefix and suffix are read from the prefix/suffix element inside the destination
            // file name.
            ftpBinding.setPrefix(outbound.getDestinationFileName().getPrefixSuffix().getPrefix());
            ftpBinding.setSuffix(outbound.getDestinationFileName().getPrefixSuffix().getSuffix());
        }
    }

    return ftpBinding;
  }

  /**
   * Builds a DSPBinding from the DSP endpoint XML, optionally enriched by a web service binding.
   * wsBinding may be null, and then only dispatch policy and service account are set.
   */
  private DSPBinding createDspBinding(XmlObject specificEP, WebServiceBinding wsBinding)
                            throws XmlException
  {
    DspEndpointConfiguration dspConfig = DspEndpointConfiguration.Factory.parse(specificEP.xmlText());
    DSPBinding dspBinding = DSPBinding.Factory.newInstance();
    DspOutboundPropertiesType outbound = dspConfig.getOutboundProperties();
    String dispatchPolicy = dspConfig.getDispatchPolicy();
    // The service account comes from the outbound properties as a plain string, and the outbound
    // element is read without a null check.
    String serviceAccount = outbound.getServiceAccount();

    // Blank as well as missing values are skipped here, unlike most other builders, which only
    // test for null.
    if ((dispatchPolicy != null) && (dispatchPolicy.length() > 0)) {
        dspBinding.setDispatchPolicy(dispatchPolicy);
    }

    if ((serviceAccount != null) && (serviceAccount.length() > 0)) {
        dspBinding.setServiceAccount(serviceAccount);
    }

    if (wsBinding != null) {
      String wsdlElement = wsBinding.getWsdlElement();

      if (wsdlElement != null) {
        dspBinding.setWsdlElement(wsdlElement);
      }

      List wsdlLocation = wsBinding.getWsdlLocation();

      // The WSDL location list is copied only when it has at least one entry.
      if (wsdlLocation != null && wsdlLocation.size() > 0) {
          dspBinding.setWsdlLocation(wsdlLocation);
      }
    }

    return dspBinding;
  }

  /**
   * Builds a non-SSL HTTPBinding. Values are first gathered into locals from the inbound and
   * outbound properties and then applied, so a missing direction leaves its fields null and they
   * are skipped. Parse failures become InternalFailureException without the service name.
   */
  private HTTPBinding createHTTPBinding(XmlObject specificEP)
                            throws InternalFailureException
  {
    try {
        HttpEndPointConfiguration httpConfig = HttpEndPointConfiguration.Factory.parse(specificEP.xmlText());
        HttpInboundPropertiesType inbound = httpConfig.getInboundProperties();
        HttpOutboundPropertiesType outbound = httpConfig.getOutboundProperties();
        String dispatchPolicy = httpConfig.getDispatchPolicy();
        String requestEncoding = httpConfig.getRequestEncoding();
        String responseEncoding = httpConfig.getResponseEncoding();
        // Despite its name this holds the outbound authentication of any kind; the type test below
        // decides whether it is basic, SSL or custom token.
        AuthenticationConfigurationType basicAuth = null;
        CustomTokenAuthenticationType customType = null;
        Boolean followRedirects = null;
        String serviceAccount = null;
        Integer timeout = null;
        HttpRequestMethodEnum.Enum requestMethod = null;
        AuthenticationConfigurationType clientAuth = null;

        if (inbound != null) {
            clientAuth = inbound.getClientAuthentication();
        }

        if (outbound != null) {
            followRedirects = outbound.getFollowRedirects();
            basicAuth = outbound.getOutboundAuthentication();

            if (outbound.getServiceAccount() != null) {
                serviceAccount = outbound.getServiceAccount().getRef();
            }

            // Timeout is boxed only when outbound properties exist, so an inbound-only endpoint
            // leaves the binding timeout untouched.
            timeout = new Integer(outbound.getTimeout());
            requestMethod = outbound.getRequestMethod();
        }

        HTTPBinding httpBinding = HTTPBinding.Factory.newInstance();
        httpBinding.setHTTPSRequired(false);

        if (dispatchPolicy != null) {
            httpBinding.setDispatchPolicy(dispatchPolicy);
        }

        if (requestEncoding != null) {
            httpBinding.setRequestEncoding(requestEncoding);
        }

        if (responseEncoding != null) {
            httpBinding.setResponseEncoding(responseEncoding);
        }

        // Each authentication subtype maps to one binding enum value; a subtype outside these
        // three leaves basic authentication unset.
        if (basicAuth != null) {
            if (basicAuth instanceof HttpBasicAuthenticationType) {
                httpBinding.setBasicAuthentication(HTTPBinding.BasicAuthentication.BASIC);
            }
            else if (basicAuth instanceof SSLClientAuthenticationType) {
                httpBinding.setBasicAuthentication(HTTPBinding.BasicAuthentication.SSL);
            }
            else if (basicAuth instanceof CustomTokenAuthenticationType) {
                httpBinding.setBasicAuthentication(HTTPBinding.BasicAuthentication.CUSTOM);
                customType = (CustomTokenAuthenticationType)basicAuth;
                // Custom token header and token type are shared fields: when both outbound and
                // client authentication are custom tokens, the client values written below replace
                // these.
                httpBinding.setAuthenticationHeader(customType.getHeaderName());
                httpBinding.setAuthenticationTokenType(customType.getTokenType());
            }
        }

        // Client authentication comes only from inbound properties; when absent, including when
        // there are no inbound properties, the binding is marked NONE.
        if (clientAuth != null) {
            if (clientAuth instanceof HttpBasicAuthenticationType) {
                httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.BASIC);
            }
            else if (clientAuth instanceof SSLClientAuthenticationType) {
                httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.SSL);
            }
            else if (clientAuth instanceof CustomTokenAuthenticationType) {
                httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.CUSTOM);
                customType = (CustomTokenAuthenticationType)clientAuth;
                httpBinding.setAuthenticationHeader(customType.getHeaderName());
                httpBinding.setAuthenticationTokenType(customType.getTokenType());
            }
        }
        else {
            httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.NONE);
        }

        // Null means the outbound properties were absent, so the binding's redirect setting is
        // left untouched; otherwise the Boolean is copied as is.
        if (followRedirects != null) {
            if (followRedirects.booleanValue() == true) {
                httpBinding.setFollowHTTPRedirects(true);
            }
            else {
                httpBinding.setFollowHTTPRedirects(false);
            }
        }

        if (serviceAccount != null) {
            httpBinding.setServiceAccount(serviceAccount);
        }

        if (requestMethod != null) {
            // The HTTP method crosses enum types through its string form.
            httpBinding.setHTTPRequestMethod(HTTPBinding.HTTPRequestMethod.Enum.forString(requestMethod.toString()));
        }

        if (timeout != null) {
            httpBinding.setTimeout(timeout.intValue());
        }

        return httpBinding;
    }
    catch (XmlException e) {
        throw new InternalFailureException(e);
    }
  }

  /**
   * Same mapping as createHTTPBinding, applied to the HTTPS endpoint schema; the result is an
   * HTTPBinding whose HTTPS-required flag is set.
   */
  private HTTPBinding createHTTPSBinding(XmlObject specificEP)
                            throws InternalFailureException
  {
    try {
        HttpsEndPointConfiguration httpConfig = HttpsEndPointConfiguration.Factory.parse(specificEP.xmlText());
        HttpsInboundPropertiesType inbound = httpConfig.getInboundProperties();
        HttpsOutboundPropertiesType outbound = httpConfig.getOutboundProperties();
        String dispatchPolicy = httpConfig.getDispatchPolicy();
        String requestEncoding = httpConfig.getRequestEncoding();
        String responseEncoding = httpConfig.getResponseEncoding();
        AuthenticationConfigurationType clientAuth = null;
        AuthenticationConfigurationType basicAuth = null;
        Boolean followRedirects = null;
        String serviceAccount = null;
        Integer timeout = null;
        HttpRequestMethodEnum.Enum requestMethod = null;

        if (inbound != null) {
            clientAuth = inbound.getClientAuthentication();
        }

        if (outbound != null) {
            followRedirects = outbound.getFollowRedirects();
            basicAuth = outbound.getOutboundAuthentication();

            if (outbound.getServiceAccount() != null) {
                serviceAccount = outbound.getServiceAccount().getRef();
            }

            timeout = new Integer(outbound.getTimeout());
            requestMethod = outbound.getRequestMethod();
        }

        HTTPBinding httpBinding = HTTPBinding.Factory.newInstance();
        // The only semantic difference from the plain HTTP path: the binding records that HTTPS is
        // required.
        httpBinding.setHTTPSRequired(true);

        if (dispatchPolicy != null) {
            httpBinding.setDispatchPolicy(dispatchPolicy);
        }

        if (requestEncoding != null) {
            httpBinding.setRequestEncoding(requestEncoding);
        }

        if (responseEncoding != null) {
            httpBinding.setResponseEncoding(responseEncoding);
        }

        if (basicAuth != null) {
            if (basicAuth instanceof HttpBasicAuthenticationType) {
                httpBinding.setBasicAuthentication(HTTPBinding.BasicAuthentication.BASIC);
            }
            else if (basicAuth instanceof SSLClientAuthenticationType) {
                httpBinding.setBasicAuthentication(HTTPBinding.BasicAuthentication.SSL);
            }
            else if (basicAuth instanceof CustomTokenAuthenticationType) {
                httpBinding.setBasicAuthentication(HTTPBinding.BasicAuthentication.CUSTOM);

                CustomTokenAuthenticationType customType =
                    (CustomTokenAuthenticationType)basicAuth;
                httpBinding.setAuthenticationHeader(customType.getHeaderName());
                httpBinding.setAuthenticationTokenType(customType.getTokenType());
            }
        }

        if (clientAuth != null) {
            if (clientAuth instanceof HttpBasicAuthenticationType) {
                httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.BASIC);
            }
            else if (clientAuth instanceof SSLClientAuthenticationType) {
                httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.SSL);
            }
            else if (clientAuth instanceof CustomTokenAuthenticationType) {
                httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.CUSTOM);

                CustomTokenAuthenticationType customType =
                    (CustomTokenAuthenticationType)clientAuth;
                httpBinding.setAuthenticationHeader(customType.getHeaderName());
                httpBinding.setAuthenticationTokenType(customType.getTokenType());
            }
        }
        else {
            httpBinding.setClientAuthentication(HTTPBinding.ClientAuthentication.NONE);
        }

        if (followRedirects != null) {
            if (followRedirects.booleanValue() == true) {
                httpBinding.setFollowHTTPRedirects(true);
            }
            else {
                httpBinding.setFollowHTTPRedirects(false);
            }
        }

        if (serviceAccount != null) {
            httpBinding.setServiceAccount(serviceAccount);
        }

        if (requestMethod != null) {
            httpBinding.setHTTPRequestMethod(HTTPBinding.HTTPRequestMethod.Enum.forString(requestMethod.toString()));
        }

        if (timeout != null) {
            httpBinding.setTimeout(timeout.intValue());
        }

        return httpBinding;
    }
    catch (XmlException e) {
        throw new InternalFailureException(e);
    }
  }

  /**
   * Maps file transport settings onto a FileBinding: inbound polling, directories and post-read
   * handling, then outbound file name prefix and suffix, and finally the request encoding. Parse
   * failures become InternalFailureException.
   */
  private Binding createFileBinding(XmlObject specificEP)
    throws InternalFailureException
  {
    try {
        FileEndPointConfiguration fileConfig = FileEndPointConfiguration.Factory.parse(specificEP.xmlText());
        FileInBoundProperties inbound = fileConfig.getInboundProperties();
        FileOutBoundProperties outbound = fileConfig.getOutboundProperties();
        FileBinding fileBinding = FileBinding.Factory.newInstance();
        String requestEncoding = fileConfig.getRequestEncoding();

        if (inbound != null) {
            fileBinding.setInbound(true);

            String pollerTarget = inbound.getPollerTargetManagedServer();

            if (pollerTarget != null) {
                fileBinding.setPollerTargetManagedServer(pollerTarget);
            }

            // Directory elements are checked twice, once for the element and once for its value,
            // so an empty element leaves the binding field unset.
            if (inbound.getArchiveDir() != null) {
                String archiveDirectory = inbound.getArchiveDir().getValue();

                if (archiveDirectory != null) {
                    fileBinding.setArchiveDirectory(archiveDirectory);
                }
            }

            if (inbound.getErrorDir() != null) {
                String errorDirectory = inbound.getErrorDir().getValue();

                if (errorDirectory != null) {
                  fileBinding.setErrorDirectory(errorDirectory);
                }
            }

            String filemask = inbound.getFileMask();

            if (filemask != null) {
                fileBinding.setFileMask(filemask);
            }

            fileBinding.setPassByReference(inbound.getPassByReference());
            // Polling interval and the other primitive inbound values are always copied once
            // inbound properties exist.
            fileBinding.setPollingInterval(inbound.getPollingInterval());

            if (inbound.getPostAction() != null) {
              String postReadAction = inbound.getPostAction().toString();
              // The post-read action crosses enum types by its string name.
              fileBinding.setPostReadAction(FileBinding.PostReadAction.Enum.forString(postReadAction));
            }

            fileBinding.setReadLimit(inbound.getReadLimit());
            fileBinding.setScanSubdirectories(inbound.getScanSubDirectories());
            fileBinding.setSortByArrival(inbound.getSortByArrival());

            if (inbound.getStageDir() != null) {
                String stageDirectory = inbound.getStageDir().getValue();

                if (stageDirectory != null) {
                    fileBinding.setStageDirectory(stageDirectory);
                }
            }
        }

        if (outbound != null) {
            // Outbound runs after inbound, so an endpoint with both ends up marked outbound.
            fileBinding.setInbound(false);

            String prefix = outbound.getPrefix();

            if (prefix != null) {
                fileBinding.setPrefix(prefix);
            }

            String suffix = outbound.getSuffix();

            if (suffix != null) {
                fileBinding.setSuffix(suffix);
            }
        }

        // Request encoding is set after both direction blocks and does not depend on direction.
        if (requestEncoding != null) {
            fileBinding.setRequestEncoding(requestEncoding);
        }

        return fileBinding;
    }
    catch (XmlException e) {
        throw new InternalFailureException(e);
    }
  }

  /**
   * Maps email transport settings onto an EmailBinding. Inbound settings cover polling,
   * directories, protocol and account; outbound settings cover sender, reply-to, header encoding,
   * mail session and SMTP server. Parse failures become InternalFailureException.
   */
  private Binding createEmailBinding(XmlObject specificEP)
    throws InternalFailureException
  {
    try {
        EmailBinding emailBinding = EmailBinding.Factory.newInstance();
        EmailEndPointConfiguration emailConfig = EmailEndPointConfiguration.Factory.parse(specificEP.xmlText());
        EmailInboundPropertiesType inbound = emailConfig.getInboundProperties();
        EmailOutboundPropertiesType outbound = emailConfig.getOutboundProperties();

        String requestEncoding = emailConfig.getRequestEncoding();

        if (requestEncoding != null) {
            emailBinding.setRequestEncoding(requestEncoding);
        }

        if (inbound != null) {
            emailBinding.setInbound(true);

            if (inbound.getArchiveDirectory() != null) {
                String archiveDirectory = inbound.getArchiveDirectory().getValue();

                if (archiveDirectory != null) {
                    emailBinding.setArchiveDirectory(archiveDirectory);
                }
            }

            if (inbound.getAttachmentAction() != null) {
                String attachment = inbound.getAttachmentAction().toString();

                if (attachment != null) {
                    // Attachment handling, post-read action and protocol all cross from the
                    // transport enums to the binding enums by string name.
                    emailBinding.setAttachments(EmailBinding.Attachments.Enum.forString(attachment));
                }
            }

            if (inbound.getDownloadDirectory() != null) {
                String downloadDirectory = inbound.getDownloadDirectory().getValue();

                if (downloadDirectory != null) {
                    emailBinding.setDownloadDirectory(downloadDirectory);
                }
            }

            if (inbound.getErrorDirectory() != null) {
                String errorDirectory = inbound.getErrorDirectory().getValue();

                if (errorDirectory != null) {
                    emailBinding.setErrorDirectory(errorDirectory);
                }
            }

            String imapMoveFolder = inbound.getImapMoveFolder();

            if (imapMoveFolder != null) {
                emailBinding.setIMapMoveFolder(imapMoveFolder);
            }

            // Pass-by-reference, polling interval and read limit are primitives copied whenever
            // inbound properties exist.
            emailBinding.setPassByReference(inbound.getPassByReference());

            String pollerTargetManagedServer
             = inbound.getPollerTargetManagedServer();

            if (pollerTargetManagedServer != null) {
                emailBinding.setPollerTargetManagedServer(pollerTargetManagedServer);
            }

            emailBinding.setPollingInterval(inbound.getPollingInterval());

            String postRead = null;

            if (inbound.getPostRead() != null) {
                postRead = inbound.getPostRead().toString();

                if (postRead != null) {
                    emailBinding.setPostReadAction(EmailBinding.PostReadAction.Enum.forString(postRead));
                }
            }

            String protocol = null;

            if (inbound.getProtocol() != null) {
                protocol = inbound.getProtocol().toString();

                if (protocol != null) {
                    emailBinding.setEmailProtocol(EmailBinding.EmailProtocol.Enum.forString(protocol));
                }
            }

            emailBinding.setReadLimit(inbound.getReadLimit());

            String serviceAccount = null;

            if (inbound.getServiceAccount() != null) {
                serviceAccount = inbound.getServiceAccount().getRef();

                if (serviceAccount != null) {
                    emailBinding.setServiceAccount(serviceAccount);
                }
            }
        }

        // Unlike the other builders, the outbound block does not touch the inbound flag, so only
        // the inbound block sets it.
        if (outbound != null) {
            int connectionTimeout = outbound.getConnectionTimeout();
            String fromAddress = outbound.getFromAddress();
            String fromName = outbound.getFromName();
            String headerEncoding = outbound.getHeaderEncoding();
            String mailSessionJndiName = outbound.getMailSessionJndiname();
            String replyToAddress = outbound.getReplyToAddress();
            String replyToName = outbound.getReplyToName();
            String smtpResource = null;

            if (outbound.getSmtpResource() != null) {
                // Only the reference string of the SMTP resource is kept.
                smtpResource = outbound.getSmtpResource().getRef();
            }

            // The connection timeout is a primitive and is always copied once outbound properties
            // exist.
            emailBinding.setConnectionTimeout(connectionTimeout);

            if (fromAddress != null) {
                emailBinding.setFromAddress(fromAddress);
            }

            if (fromName != null) {
                emailBinding.setFromName(fromName);
            }

            if (headerEncoding != null) {
                emailBinding.setHeaderEncoding(headerEncoding);
            }

            if (mailSessionJndiName != null) {
                // The mail session is stored by its JNDI name.
                emailBinding.setMailSession(mailSessionJndiName);
            }

            if (replyToAddress != null) {
                emailBinding.setReplyToAddress(replyToAddress);
            }

            if (replyToName != null) {
                emailBinding.setReplyToName(replyToName);
            }

            if (smtpResource != null) {
                emailBinding.setSmtpServer(smtpResource);
            }
        }

        return emailBinding;
    }
    catch (XmlException e) {
        throw new InternalFailureException(e);
    }
  }

  /**
   * Maps an EJB endpoint onto an outbound EJBBinding: the security account, transaction support,
   * client and converter jars, home and remote interfaces, one operation per remote method,
   * encoding, style and target namespace.
   */
  private Binding createEJBBinding(XmlObject specificEP)
    throws InternalFailureException
  {
    try {
        EJBBinding ejbBinding = EJBBinding.Factory.newInstance();

        // EJB bindings are always outbound
        ejbBinding.setInbound(false);

        EjbEndpointConfiguration config = EjbEndpointConfiguration.Factory.parse(specificEP.xmlText());

        if (config.getSecurity() != null) {
            // When a security element exists, its service account reference is read without a
            // further null check.
            ejbBinding.setServiceAccount(config.getSecurity().getServiceAccount().getRef());
        }
        if (config.getTransaction() != null) {
            ejbBinding.setSupportsTransaction(config.getTransaction().getSupports());
        }
        EjbServiceType serviceType = config.getService();
        if (serviceType != null) {
            if (serviceType.getClientJar() != null) {
                ejbBinding.setClientJar(serviceType.getClientJar().getRef());
            }
            if (serviceType.getConverterJar() != null) {
                ejbBinding.setConverterJar(serviceType.getConverterJar().getRef());
            }
            if (serviceType.getEjbHome() != null) {
                ejbBinding.setHomeInterface(serviceType.getEjbHome().getClassname());
            }
            if (serviceType.getEjbObject() != null) {
                EjbClassType classType = serviceType.getEjbObject();
                ejbBinding.setRemoteInterface(classType.getClassname());
                EjbMethodType [] methods = classType.getMethodArray();
                // Each remote method becomes an SCA Operation that carries only the method name;
                // parameter and return types are not carried over.
                Operation [] operationArray = new Operation[methods.length];
                for (int i = 0; i < methods.length; i++) {
                    Operation op = Operation.Factory.newInstance();
                    op.setName(methods[i].getName());
                    operationArray[i] = op;
                }
                // An interface with no methods leaves the operation list unset instead of writing
                // an empty array.
                if (operationArray.length > 0) {
                    ejbBinding.setOperationArray(operationArray);
                }
            }
            if (serviceType.getEncoding() != null) {
                // Encoding and style cross enum types through their string forms.
                ejbBinding.setEncoding(EJBBinding.Encoding.Enum.forString(serviceType.getEncoding().toString()));
            }
            if (serviceType.getStyle() != null) {
                ejbBinding.setStyle(EJBBinding.Style.Enum.forString(serviceType.getStyle().toString()));
            }
            if (serviceType.getTargetNamespace() != null) {
                ejbBinding.setTargetNameSpace(serviceType.getTargetNamespace());
            }
        }
        return ejbBinding;
    }
    catch (XmlException e) {
        throw new InternalFailureException(e);
    }
  }

  /**
   * Builds JMS bindings with one entry per endpoint URI. A template holds the shared JNDI and JMS
   * settings, the response queue or topic and the correlation scheme, plus one operation entry per
   * WSDL operation. Each copy then gets its own URI, JNDI address, request connection factory and
   * destination, all taken from that URI. With no URIs the result is an empty array.
   */
  private Binding [] createJMSBinding(Ref ref, ServiceDefinition serviceDef)
                       throws InternalFailureException
  {
    // May be null, in which case no operation properties are added further down.
    Definition wsdlDef = wsdlHelper.getWsdlDefinition(ref);
    EndPointConfiguration eConfig = serviceDef.getEndpointConfig();

    // Retrieve the JMS/JNDI configuration
    JmsEndPointConfiguration jmsConfig = null;
    try {
        jmsConfig =
            JmsEndPointConfiguration.Factory.parse(eConfig.getProviderSpecific().xmlText());
    }
    catch (XmlException e) {
        // Only the parse error's message is kept; the exception itself is not chained.
        throw new InternalFailureException(e.getMessage());
    }

    JMSBinding binding = JMSBinding.Factory.newInstance();
    String initialContextFactory = jmsConfig.getInitialContextFactory();
    // The queue-or-topic flag applies to both request and response destinations built below.
    boolean isQueue = jmsConfig.getIsQueue();
    // Set common configurations
    if (jmsConfig.getDispatchPolicy() != null) {
        binding.setDispatchPolicy(jmsConfig.getDispatchPolicy());
    }
    if (jmsConfig.getJmsServiceAccount() != null) {
        binding.setJmsServiceAccount(jmsConfig.getJmsServiceAccount().getRef());
    }
    if (jmsConfig.getJndiServiceAccount() != null) {
        binding.setJndiServiceAccount(jmsConfig.getJndiServiceAccount().getRef());
    }
    if (jmsConfig.getRequestEncoding() != null) {
        binding.setRequestEncoding(jmsConfig.getRequestEncoding());
    }
    if (jmsConfig.getResponseEncoding() != null) {
        binding.setResponseEncoding(jmsConfig.getResponseEncoding());
    }
    if (jmsConfig.getProviderURL() != null) {
        binding.setJndiURL(jmsConfig.getProviderURL());
    }
    if (initialContextFactory != null) {
        binding.setInitialContextFactory(initialContextFactory);
    }
    // Defaults used when neither direction is configured: no response, and null names and scheme.
    boolean responseRequired = false;
    String resConnectionFactory = null;
    String resDestination = null;
    org.osoa.xmlns.sca.x10.JMSBinding.CorrelationScheme.Enum correlationScheme = null;
    // Set inbound configurations
    JmsInboundPropertiesType inbound = jmsConfig.getInboundProperties();
    if (inbound != null) {
        // Inbound values are recorded first; outbound properties, if present, overwrite all three
        // response values below.
        responseRequired = inbound.getResponseRequired();
        String responseURI = inbound.getResponseURI();
        JmsResponsePatternEnum.Enum respEnum = inbound.getResponsePattern();

        if (respEnum != null) {
            // The JMS correlation-id pattern maps to correlation-id-to-correlation-id. Any other
            // non-null pattern maps to message-id-to-correlation-id.
            if (respEnum.equals(JmsResponsePatternEnum.JMS_CORRELATION_ID)) {
                correlationScheme = org.osoa.xmlns.sca.x10.JMSBinding.CorrelationScheme.REQUEST_CORREL_ID_TO_CORREL_ID;
            }
            else {
                correlationScheme = org.osoa.xmlns.sca.x10.JMSBinding.CorrelationScheme.REQUEST_MSG_ID_TO_CORREL_ID;
            }
        }

        // The response connection factory comes from the response URI's second path piece. The
        // explicit response connection factory setting is used only when the URI gives none.
        resConnectionFactory = getConnectionFactoryFromURI(responseURI);

        if (resConnectionFactory == null) {
            resConnectionFactory = inbound.getResponseCF();
        }

        // For inbound, the response destination comes only from the response URI, with no
        // fallback.
        resDestination = getDestinationFromURI(responseURI);
    }
    // Set outbound configurations
    JmsOutboundPropertiesType outbound = jmsConfig.getOutboundProperties();
    if (outbound != null) {
        // Outbound settings replace any inbound ones, since both write the same three locals.
        responseRequired = outbound.getResponseRequired();
        String responseURI = outbound.getResponseURI();
        JmsResponsePatternEnum.Enum respEnum = outbound.getResponsePattern();

        if (respEnum != null) {
            if (respEnum.equals(JmsResponsePatternEnum.JMS_CORRELATION_ID)) {
                correlationScheme = org.osoa.xmlns.sca.x10.JMSBinding.CorrelationScheme.REQUEST_CORREL_ID_TO_CORREL_ID;
            }
            else {
                correlationScheme = org.osoa.xmlns.sca.x10.JMSBinding.CorrelationScheme.REQUEST_MSG_ID_TO_CORREL_ID;
            }
        }

        resDestination = getDestinationFromURI(responseURI);
        JmsDestinationMap dMap = outbound.getResponseTargetMap();

        // When the response URI gives no destination, the first pair of the response target map
        // supplies it.
        if (resDestination == null && dMap != null) {
            JmsTargetPair pairs[] = dMap.getTargetPairArray();
            resDestination = (pairs[0]).getDestination();
        }

        resConnectionFactory = getConnectionFactoryFromURI(responseURI);

        if (resConnectionFactory == null) {
            resConnectionFactory = outbound.getResponseCF();
        }
    }
    // The response element, and the correlation scheme, are written only when a response is
    // required; otherwise the binding has neither.
    if (responseRequired) {
         // Set Response
        Response response = Response.Factory.newInstance();
        binding.setCorrelationScheme(correlationScheme);
        // Set reponse connection factory
        ConnectionFactory responseConnectionFactory = ConnectionFactory.Factory.newInstance();
        responseConnectionFactory.setName(resConnectionFactory);
        // Both response resources are marked never to be created, so they must already exist.
        responseConnectionFactory.setCreate(CreateResource.NEVER);
        response.setConnectionFactory(responseConnectionFactory);
        // Set response destination
        Destination destination = Destination.Factory.newInstance();
        destination.setName(resDestination);
        destination.setType(isQueue ? Destination.Type.QUEUE : Destination.Type.TOPIC);
        destination.setCreate(CreateResource.NEVER);
        response.setDestination(destination);
        binding.setResponse(response);
    }
    // Retrieve the WSDL Operations and set the OperationProperties
    if (wsdlDef != null) {
        // Every operation of every port type in the WSDL gets an operation-properties entry whose
        // native operation is named the same as the operation.
        for (Iterator iter = wsdlDef.getAllPortTypes().values().iterator(); iter.hasNext();) {
            PortType portType = (PortType)iter.next();
            for (Iterator operationIter = portType.getOperations().iterator(); operationIter.hasNext();) {
                javax.wsdl.Operation wsdlOperation = (javax.wsdl.Operation)operationIter.next();
                String operName = wsdlOperation.getName();
                OperationProperties operation = binding.addNewOperationProperties();
                operation.setName(operName);
                operation.setNativeOperation(operName);
            }
        }
    }
    // Set Binding URI, connection factory, and destination
    URIType[] uris = eConfig.getURIArray();
    // Sized by the URI count, so an endpoint with no URIs yields an empty array, not null.
    Binding[] bindings = new Binding[uris.length];

    for (int i = 0; i<uris.length; i++) {
        URIType uriType = uris[i];
        // Each URI gets its own copy of the template, so the request resources set below stay
        // separate per entry.
        JMSBinding newBinding = (JMSBinding)binding.copy();
        String uri = uriType.getValue();
        newBinding.setUri(uri);
        String requestConnectionFactory = getConnectionFactoryFromURI(uri);
        String requestDestination = getDestinationFromURI(uri);
        // A JNDI address derived from the URI replaces the provider URL copied into the template,
        // using the secure or plain scheme as the endpoint's secure flag says.
        String jndiProviderURL = getURLFromURI(uri, jmsConfig.getIsSecure());
        if (jndiProviderURL != null) {
            newBinding.setJndiURL(jndiProviderURL);
        }
        ConnectionFactory reqConnectionFactory = ConnectionFactory.Factory.newInstance();
        reqConnectionFactory.setName(requestConnectionFactory);
        reqConnectionFactory.setCreate(CreateResource.NEVER);
        newBinding.setConnectionFactory(reqConnectionFactory);

        Destination reqDestination = Destination.Factory.newInstance();
        reqDestination.setName(requestDestination);
        reqDestination.setType(isQueue ? Destination.Type.QUEUE : Destination.Type.TOPIC);
        reqDestination.setCreate(CreateResource.NEVER);
        newBinding.setDestination(reqDestination);

        bindings[i] = newBinding;
    }

    return bindings;
  }

  /**
   * Produces web service bindings for proxy and business services whose core binding is SOAP or
   * XML typed. It tries the WSDL helper per URI, then a ref-based lookup, then a bare WSDL element
   * string built from the port or binding name. It returns null when nothing could be made,
   * including for any other service type.
   */
  private WebServiceBinding[] createWSBinding(Ref ref, ServiceDefinition serviceDef)
    throws InternalFailureException
  {
    WebServiceBinding wsBinding = null;
    QName portQName = null;
    QName bindingQName = null;
    String serviceName = ref.getFullName();
    EndPointConfiguration eConfig = serviceDef.getEndpointConfig();
    URIType[] uris = eConfig.getURIArray();
    List<WebServiceBinding> wsBindings = new ArrayList<WebServiceBinding>();

    // Only these two type ids are handled; for any other, the list stays empty and the method
    // returns null.
    if (ref.getTypeId().equals("ProxyService") ||
        ref.getTypeId().equals("BusinessService"))
    {
        BindingType bindingType = serviceDef.getCoreEntry().getBinding();

        // SOAP and XML binding types both carry an optional port and binding name; the integer
        // type code picks which subtype to cast to. Any other type leaves both QNames null.
        if (bindingType.getType().intValue() == ServiceTypeChoice.INT_SOAP) {
            SoapBindingType soapBinding = (SoapBindingType)bindingType;
            QualifiedNameType port = soapBinding.getPort();
            QualifiedNameType binding = soapBinding.getBinding();

            if (port != null) {
                portQName = new QName(port.getNamespace(), port.getName());
            }

            if (binding != null) {
                bindingQName = new QName(binding.getNamespace(), binding.getName());
            }
        }
        else if (bindingType.getType().intValue() == ServiceTypeChoice.INT_XML) {
            XmlBindingType xmlBinding = (XmlBindingType)bindingType;
            QualifiedNameType port = xmlBinding.getPort();
            QualifiedNameType binding = xmlBinding.getBinding();

            if (port != null) {
                portQName = new QName(port.getNamespace(), port.getName());
            }

            if (binding != null) {
                bindingQName = new QName(binding.getNamespace(), binding.getName());
            }
        }

        // The helper is consulted here only when at least one WSDL name is known.
        if ((portQName != null) || (bindingQName != null)) {
            if (ref.getTypeId().equals("ProxyService")) {
                // A proxy service yields at most one binding and passes no URI.
                wsBinding = wsdlHelper.createWebServiceBinding(serviceName, portQName, bindingQName, null);

                if (wsBinding != null) {
                    wsBindings.add(wsBinding);
                }
            }
            else {
                // A business service is tried once per URI; a URI that fails is reported as a
                // warning and skipped, so the rest still produce bindings.
                for (int i=0;i < uris.length;i++) {
                    try {
                        wsBinding = wsdlHelper.createWebServiceBinding(serviceName, portQName, bindingQName, uris[i]);

                        if (wsBinding != null) {
                            wsBindings.add(wsBinding);
                        }
                    }
                    catch (Exception e) {
                        reportWarning(MSGS.getString("warn.could.not.resolve.uri.wsdl", new Object[] { ref.getFullName(), uris[i].getValue()}), e);
                    }
                }
            }
        }

        // If nothing came from the per-URI attempts, a single lookup by the service ref is tried;
        // failures here are also only warnings.
        if (wsBindings.size() == 0) {
            try {
                wsBinding = wsdlHelper.createWebServiceBinding(ref, portQName, bindingQName);

                if (wsBinding != null) {
                    wsBindings.add(wsBinding);
                }
            }
            catch (Exception e) {
                reportWarning(MSGS.getString("warn.could.not.read.wsdl.wsdlelement.only", new Object[] { ref.getFullName() }), e);
            }
        }

        // Last fallback: a binding holding only a WSDL element string, preferring the port name
        // over the binding name.
        if (wsBindings.size() == 0) {
            if (portQName != null) {
                wsBinding = WebServiceBinding.Factory.newInstance();
                // For port {urn:a}P on a service whose local name is S, this gives
                // "urn:a#wsdl.port(S/P)".
                wsBinding.setWsdlElement(portQName.getNamespaceURI() + "#wsdl.port(" + ref.getLocalName() + "/" + portQName.getLocalPart() + ")");
                wsBindings.add(wsBinding);
            }
            else if (bindingQName != null) {
                wsBinding = WebServiceBinding.Factory.newInstance();
                // For binding {urn:a}B this gives "urn:a#wsdl.binding(B)".
                wsBinding.setWsdlElement(bindingQName.getNamespaceURI() + "#wsdl.binding(" + bindingQName.getLocalPart() + ")");
                wsBindings.add(wsBinding);
            }
            else {
                // Neither name is known and every lookup failed, so the caller falls back to a
                // transport-specific binding.
                return null;
            }
        }
    }

    if (wsBindings.size() > 0)
        return wsBindings.toArray(new WebServiceBinding[0]);
    else
        return null;
  }

  private String getURLFromURI(String uri, boolean isSecure) {
    if (uri == null) {
        return null;
    }

    String protocol = null;

    if (isSecure) {
        protocol = "t3s://";
    }
    else {
        protocol = "t3://";
    }

    int index = uri.indexOf("://") + 3;
    String newUri = uri.substring(index);

    if (newUri == null) {
        return null;
    }

    List strings = StringUtil.split(newUri, "/");

    if (strings.size() > 0) {
        return protocol + (String)strings.get(0);
    }

    return null;
  }

  /**
   * Returns the second slash-separated piece after "://", read as the connection factory name, or
   * null when there are fewer than two pieces or the URI is null.
   */
  private String getConnectionFactoryFromURI(String uri) {
    if (uri == null) {
        return null;
    }

    int index = uri.indexOf("://") + 3;
    String newUri = uri.substring(index);

    if (newUri == null) {
        return null;
    }

    List strings = StringUtil.split(newUri, "/");

    if (strings.size() > 1) {
        return (String)strings.get(1);
    }

    return null;
  }

  /**
   * Takes the part after the last slash as the destination name; a null URI or one without any
   * slash gives null, which the callers treat as missing.
   */
  private String getDestinationFromURI(String uri) {
    if ((uri != null) && uri.contains("/")) {
        return StringUtil.getLastPart(uri,'/');
    }

    return null;
  }

  /**
   * Adds a WARNING item to the read report. When a throwable is given, its localized message is
   * appended after " - ". Nothing happens when no report was supplied.
   */
  private void reportWarning(String message, Throwable thrown) {
    if (readReport != null) {
      StringBuilder buf = new StringBuilder(message);
      if (thrown != null) {
        buf.append(" - ");
        buf.append(thrown.getLocalizedMessage());
      }
      ReportItem item = ReportItem.Factory.newInstance(buf.toString(), ReportItem.Type.WARNING);
      readReport.addItem(item);
    }
  }
}
