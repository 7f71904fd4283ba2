/*
 * Fetches the WSDL and schema resources of ALSB services and turns them into WSDL definitions, SCA
 * web service bindings, port types and artifact store dependency graphs. It uses two sources. The
 * first is the service resource archive from ServiceConfigurationMBean, which is written to a
 * temporary directory, extracted and parsed. The second is resource URLs built from the configured
 * server URL and the sbresource servlet paths. The Ref-based methods go through
 * getWsdlSummaryGenerator, while the name- and URI-based ones read the WSDL over HTTP, and a
 * failed temp directory deletion is only logged.
 */
package com.bea.sync.plugin.alsb26;

import com.bea.sync.common.util.FileUtils;
import com.bea.sync.common.util.ResourceUtil;
import com.bea.sync.common.util.StringUtil;
import com.bea.sync.exception.InternalFailureException;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.util.ArtifactHelper;
import com.bea.sync.model.wsdl.DependencyGraph;
import com.bea.sync.model.wsdl.WSDLSummaryGenerator;
import com.bea.sync.model.wsdl.WSDLUtil;
import com.bea.sync.model.wsdl.WSUtil;
import com.bea.sync.model.wsdl.XSDUtil;
import com.bea.wli.config.Ref;
import com.bea.wli.config.mbeans.ALSBConfigMBean;
import com.bea.wli.sb.management.configuration.ServiceConfigurationMBean;
import com.bea.wli.sb.transports.URIType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import noNamespace.WsdlSummaryDocument;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.WSDLPortType;
import org.osoa.xmlns.sca.x10.WebServiceBinding;

public class ALSBWSDLHelper {

	/**
	 * Bound to ALSB26Endpoint, so the error texts here come from the same message resources as the
	 * endpoint's.
	 */
	private static final ResourceUtil MSGS = new ResourceUtil(ALSB26Endpoint.class);
    private ALSBConfigMBean configAPI;
    private ServiceConfigurationMBean serviceAPI;
    private ALSBConfiguration config;

    private Logger log = Logger.getLogger(ALSBWSDLHelper.class);

    private static final String WSDL = "WSDL";
    private static final String ZIP = ".zip";
    /**
     * Prefix for temporary directory names; the ref's local name is appended, giving each service
     * its own directory.
     */
    private static final String ALSYNC = "ALSync/";

    private static final String T3S = "t3s";
    private static final String HTTPS = "https";
    private static final String HTTP = "http";
    private static final String SBRESOURCE_PROXY = "/sbresource?PROXY/";
    private static final String SBRESOURCE_SCHEMA = "/sbresource?SCHEMA/";
    private static final String SBRESOURCE_MFL = "/sbresource?MFL/";
    private static final String COLON = ":";

    public ALSBWSDLHelper(ALSBConfiguration config, ALSBConfigMBean configAPI, ServiceConfigurationMBean serviceAPI) {
        this.config = config;
        this.configAPI = configAPI;
        this.serviceAPI = serviceAPI;
    }

    private Definition getWsdlDefinition(String serviceName) throws IOException, WSDLException{
    // now read the web service and extract stuff from the wsdl
    String wsdlURI = getServletURIForService(serviceName);
    return WSUtil.getWSDLDefinition(wsdlURI);
    }

    /**
     * Builds the address by appending ?WSDL to the URI value, so a value ending in /svc becomes
     * .../svc?WSDL.
     */
    private Definition getWsdlDefinition(URIType uri) throws IOException, WSDLException{
         String wsdlURI = uri.getValue() + "?WSDL";

        // now read the web service and extract stuff from the wsdl

        return WSUtil.getWSDLDefinition(wsdlURI);
    }

    /**
     * Looks up by binding QName when one is given and by port name otherwise; the binding QName
     * wins even when port is also set.
     */
    public WSDLPortType createWSDLPortType(Ref ref, QName bindingQName, String port)
            throws InternalFailureException {
       if(bindingQName != null){
           return createWSDLPortType(ref, bindingQName);
       }else{
           return createWSDLPortType(ref,port);
       }
    }


    public WSDLPortType createWSDLPortType(Ref ref, QName bindingQName )
            throws InternalFailureException {

            // This is null when the service has no WSDL dependency, and that null is handed to
            // WSUtil as is.
            Definition wsdlDef = getWsdlDefinition(ref);

           return WSUtil.createWSDLPortType(wsdlDef, bindingQName);

    }

    public WSDLPortType createWSDLPortType(Ref ref, String port)
            throws InternalFailureException {

         Definition wsdlDef = getWsdlDefinition(ref);

       return WSUtil.createWSDLPortType(wsdlDef, port);

    }

    /**
     * Reads the WSDL over HTTP. When uriType is null it reads from the sbresource proxy servlet,
     * otherwise from the endpoint URI plus ?WSDL. It then builds the binding for the port's local
     * name. Read failures and parse failures become InternalFailureException with different
     * messages.
     */
    public WebServiceBinding createWebServiceBinding(String serviceName,
            QName portQName, QName bindingQName, URIType uriType)
            throws InternalFailureException {
        Definition wsdlDef;
        try {
            if(uriType == null){
                wsdlDef = getWsdlDefinition(serviceName);
            }else{
                wsdlDef = getWsdlDefinition(uriType);
            }
            String portName = null;
            if(portQName != null){
                portName = portQName.getLocalPart();
            }
            return WSUtil.createWSBinding(wsdlDef, portName, bindingQName);
        } catch (IOException e) {
            throw new InternalFailureException(MSGS
                    .getString("error.reading.wsdl", new Object[0]), e);
        } catch (WSDLException e) {
            throw new InternalFailureException(MSGS
                    .getString("error.invalid.wsdl", new Object[0]), e);
        }
    }

    /**
     * Starts from the WSDL extracted from the service resource archive. If that yields a binding,
     * each WSDL location the binding lists is read in turn, and the first one that produces a
     * binding is returned. Otherwise the original binding is returned, and a null first binding
     * comes back without any location being tried.
     */
    public WebServiceBinding createWebServiceBinding(Ref ref,
            QName portQName, QName bindingQName)
            throws InternalFailureException {

        Definition wsdlDef = getWsdlDefinition(ref);

        String portName = null;
        if (portQName != null) {
            portName = portQName.getLocalPart();
        }

        WebServiceBinding wsBinding = WSUtil.createWSBinding(wsdlDef, portName, bindingQName);

        if (wsBinding != null) {
        /*
         * try the wsdls referenced by the binding; the first one that yields
         * a binding is returned
         */

            List locations = wsBinding.getWsdlLocation();
            for (int i = 0; i < locations.size(); i++) {
                String location = (String) locations.get(i);

                try {
                    // Any failure reading or parsing a location is swallowed, so one bad location
                    // does not stop the search.
                    Definition wdef = WSUtil.getWSDLDefinition(location);
                    WebServiceBinding wsb = WSUtil.createWSBinding(wdef, portName,
                            bindingQName);

                    if(wsb == null){
                        //try the next buried wsdl
                        continue;
                    }else{
                        return wsb;
                    }

                } catch (Exception e) {
                //unreadable location, ignore it and try the next one
                }
            }

        }

        /*
             * if we totally got nothing, just return the wsBinding we came in
             * with
             */
            return wsBinding;
        }


    /**
     * Returns null rather than throwing when the ref has no WSDL dependency, because no generator
     * is built in that case.
     */
    public Definition getWsdlDefinition(Ref ref) throws InternalFailureException {
        Definition def = null;
        WSDLSummaryGenerator generator = getWsdlSummaryGenerator(ref);
        
        if (generator != null) {
            def = generator.getWSDLDefinition();
        }
        return def;
    }
    
    /**
     * For each dependency with type id WSDL, it downloads the resource archive of ref itself, not
     * of the dependency. It writes the archive to <temp>/<localName>.zip, extracts every entry
     * beside it and parses the chosen WSDL with a WSDLSummaryGenerator. With several WSDL
     * dependencies, the generator from the last one processed is returned. Any exception is logged
     * and rethrown as InternalFailureException naming the ref.
     */
    public WSDLSummaryGenerator getWsdlSummaryGenerator(Ref ref) throws InternalFailureException {

        File tmpDir = null;
        WSDLSummaryGenerator generator = null;
        try {
            Set<Ref> dependencies = configAPI.getDependencies(ref);
            Iterator iter =  dependencies.iterator();
            while (iter.hasNext()) {
                Ref dep = (Ref) iter.next();

                if (dep.getTypeId().equals(WSDL)) {
                    byte[] bytes = serviceAPI.getServiceRessources(ref);
                    //put value in a directory named after the ALSB proxy
                    tmpDir = FileUtils.createTempDir(ALSYNC + ref.getLocalName());

                    String zipFileName = ref.getLocalName() + ZIP;
                    File file = new File(tmpDir, zipFileName);
                    FileOutputStream outStream = new FileOutputStream(file);
                    outStream.write(bytes);
                    outStream.close();

                    ZipFile zipFile = new ZipFile(file);
                    File wsdlFile = null;
                    Enumeration en = zipFile.entries();

                    while (en.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) en.nextElement();
                        String ename = entry.getName();
                        // The entry's declared uncompressed size sets the buffer length, and the
                        // copy loop stops once that many bytes have been written.
                        int len = (int) entry.getSize();

                        byte[] buffer = new byte[len];
                        //write each entry to the temp directory
                        File entryFile = resolveEntryFile(tmpDir, ename);
                        try (InputStream is = zipFile.getInputStream(entry);
                             FileOutputStream os = new FileOutputStream(entryFile)) {
                            int numRead = 0;
                            while (numRead < len) {
                                int actualRead = is.read(buffer);
                                os.write(buffer, 0, actualRead);
                                numRead += actualRead;
                            }
                        }
                        String fileType = StringUtil.getLastPart(ename, '.');

                        // An entry is taken as the WSDL when its extension is wsdl in any case, or
                        // when it is the archive's only entry. A later match replaces an earlier
                        // one, so with a.wsdl and b.wsdl the one listed last is used.
                        if (fileType.equalsIgnoreCase(WSDL) || zipFile.size() == 1) {
                            //figure out the wsdl file
                            wsdlFile = entryFile;

                        }
                    }
                    zipFile.close();

                    // now read the web service and extract stuff from the wsdl
                    if (wsdlFile != null) {
                    	generator = new WSDLSummaryGenerator(wsdlFile);
                        generator.generateWSDLSummary();
                    }
                }
            }
        } catch (Exception e) {
            String msg = MSGS.getString("error.reading.wsdl.for", new Object[]{ref.getFullName()});
            log.error(msg, e);
            throw new InternalFailureException(msg, e);
        }

        //remove tmp wsdl directory from disk
        try {
            // If deletion fails, a warning is logged with the directory's canonical path, or with
            // null if that path cannot be resolved. The generator is still returned.
            FileUtils.deleteRecursive(tmpDir);
        } catch (IOException e) {
            String path = null;
            try {
                path = tmpDir.getCanonicalPath();
            } catch (IOException e1) {
               //nothing to do
            }
            //if we fail to clean up, no big deal, just log and move on
            log.warn(MSGS.getString("error.cleaning.up.tmp.dir", new Object[]{path}));

        }

        return generator;
    }

    /**
     * Requires the entry's canonical path to start with baseDir's canonical path plus a separator.
     * For base /tmp/x, entry a/b.wsdl passes, while ../y.wsdl resolves to /tmp/y.wsdl and throws.
     * The added separator also rejects a sibling such as /tmp/xy.
     */
    private File resolveEntryFile(File baseDir, String entryName) throws IOException {
        File entryFile = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!entryFile.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside of target directory: " + entryName);
        }
        return entryFile;
    }

    /**
     * Writes the service resource archive of ref to <tmpDir>/<localName>.zip and returns that file
     * unextracted.
     */
    private File getDependencyZipFile(Ref ref, File tmpDir) throws Exception {

        byte[] bytes = serviceAPI.getServiceRessources(ref);
        String zipFileName = ref.getLocalName() + ZIP;
        File file = new File(tmpDir, zipFileName);
        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(bytes);
        outStream.close();
        return file;
    }

    /**
     * Searches only the top-level files of tmpDir, ignoring case. A non-null type is appended
     * after a dot, so ("Order", "WSDL") matches order.wsdl. Returns null when nothing matches.
     */
    private File getFileFromDir(File tmpDir, String fileName, String type) {
        File read = null;

        String name;
        if(type != null){
             name = fileName + "." + type;
        }else{
            name = fileName;
        }

        File[] files = tmpDir.listFiles();
        for (File file : files) {                                   
            if (file.getName().equalsIgnoreCase(name)) {
                read = file;
                break;
            }
        }

        return read;
    }

    /**
     * Extracts the resource archive of ref and writes into entity an artifact store dependency
     * graph for depRef. XMLSchema dependencies are found by bare local name and WSDL ones by local
     * name plus .wsdl. Any other type id only extracts and cleans up. Exceptions thrown before
     * cleanup propagate to the caller.
     */
    public void setDependencyGraph(Ref ref, XmlObject entity, Ref depRef) throws Exception {
        // extract the service resources into a temp directory
        File tmpDir = FileUtils.createTempDir(ALSYNC + ref.getLocalName());
        File zipFile = getDependencyZipFile(ref, tmpDir);
        FileUtils.explodeZipFile(zipFile, tmpDir);

        String typeId = depRef.getTypeId();

        if (typeId.equals("XMLSchema")) {

            File xsdFile = getFileFromDir(tmpDir, depRef.getLocalName(), null);

            DependencyGraph graph = XSDUtil.getDependencyGraph(xsdFile);
            // Passes an empty description here, while the WSDL branch passes null.
            ArtifactHelper.createArtifactStoreInfoGraph(graph, entity, "");

        } else if (typeId.equals(WSDL)) {

            File wsdlFile = getFileFromDir(tmpDir, depRef.getLocalName(), WSDL);
            if (wsdlFile != null) {
                WSDLSummaryGenerator generator = new WSDLSummaryGenerator(wsdlFile);
                generator.generateWSDLSummary();
                DependencyGraph graph = WSDLUtil.getDependencyGraph(generator.getWSDLDefinition(), generator.getWSDL(), wsdlFile.toURI().getRawPath(), tmpDir.getAbsolutePath());
                ArtifactHelper.createArtifactStoreInfoGraph(graph, entity, null);

                // The summary is generated again to obtain its document. Its XML text is stored in
                // entity under WSDL_SUMMARY, keyed by the service's local name rather than the
                // dependency's.
                WsdlSummaryDocument doc = generator.generateWSDLSummary();
                String wsdlSummaryDocument = doc.xmlText();
                SyncModel.Extension.addArtifactStoreContentToExtension(entity, ref.getLocalName(), "WSDL_SUMMARY", wsdlSummaryDocument);
            }
        }
        //clean up artifact store directory
        try {
            FileUtils.deleteRecursive(tmpDir);
        } catch (IOException e) {
            String path = null;
            try {
                path = tmpDir.getCanonicalPath();
            } catch (IOException e1) {
               //nothing to do
            }
            //if we fail to clean up, no big deal, just log and move on
            log.warn(MSGS.getString("error.cleaning.up.tmp.dir", new Object[]{path}));

        }
    }

    /**
     * Builds the proxy servlet address for a service. Spaces become %20, and only a t3s protocol
     * maps to https, while every other protocol, t3 included, maps to http. Host and port and
     * /sbresource?PROXY/ then precede the name, so the name My Proxy ends the result in
     * /sbresource?PROXY/My%20Proxy.
     */
    public String getServletURIForService(String serviceName) {
        serviceName = serviceName.replaceAll(" ", "%20");

        String protocol = StringUtil.getFirstPart(config.getUrl(), ':');

        String hostPort = StringUtil.getAllButFirstPart(config.getUrl(), ':');

        if (protocol.equalsIgnoreCase(T3S)) {
            protocol = HTTPS;
        } else {
            protocol = HTTP;
        }

        String url = protocol +  COLON + hostPort + SBRESOURCE_PROXY;
        String wsdlURI = url + serviceName;

        return wsdlURI;
    }

    /**
     * Uses the same protocol mapping with the SCHEMA servlet path. The name is appended unescaped,
     * and URL.toURI throws URISyntaxException when the result is not a valid URI, for example when
     * it contains a space.
     */
    public URI getSchemaURI(String schemaFullName) throws Exception {
        String protocol = StringUtil.getFirstPart(config.getUrl(), ':');
        String hostPort = StringUtil.getAllButFirstPart(config.getUrl(), ':');

        if (protocol.equalsIgnoreCase(T3S)) {
            protocol = HTTPS;
        } else {
            protocol = HTTP;
        }

        String url = protocol + COLON + hostPort + SBRESOURCE_SCHEMA;

        String schemaURL = url + schemaFullName;

        return new URL(schemaURL).toURI();
    }

    /**
     * Same construction as getSchemaURI, using the MFL servlet path.
     */
    public URI getMFLURI(String mflFullName) throws Exception {
        String protocol = StringUtil.getFirstPart(config.getUrl(), ':');
        String hostPort = StringUtil.getAllButFirstPart(config.getUrl(), ':');

        if (protocol.equalsIgnoreCase(T3S)) {
            protocol = HTTPS;
        } else {
            protocol = HTTP;
        }

        String url = protocol + COLON + hostPort + SBRESOURCE_MFL;

        String mflURL = url + mflFullName;

        return new URL(mflURL).toURI();
    }

    /**
     * Builds the graph from the schema's sbresource URI, passing relativeURI along, and stores it
     * in entity with the given description.
     */
    public void setSchemaArtifactStoreGraph(String refFullName, XmlObject entity, String description, String relativeURI) throws Exception {
        DependencyGraph graph = XSDUtil.getDependencyGraph(getSchemaURI(refFullName), relativeURI);

        ArtifactHelper.createArtifactStoreInfoGraph(graph, entity, description);

    }
}
