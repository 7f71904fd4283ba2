// Stand-in for the sync host: reads a WSDL and the WSDL and schema documents it imports.
package com.bea.sync.model.wsdl;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.wsdl.Definition;

public class WSDLUtil {

    /**
     * The graph of a WSDL file: wsdl is its content, path its raw URI path (e.g. from
     * File.toURI().getRawPath()), and its relative URI is that path relative to baseDir.
     */
    public static DependencyGraph getDependencyGraph(Definition definition, String wsdl, String path,
                                                     String baseDir) throws IOException {
        URI uri = URI.create("file:" + path);
        String relativeURI = new File(baseDir).toURI().relativize(uri).toString();
        return DependencyGraph.read(uri, relativeURI, wsdl, definition.getTargetNamespace());
    }
}
