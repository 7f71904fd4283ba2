// Stand-in for the sync host: reads a schema and the schemas it imports or includes.
package com.bea.sync.model.wsdl;

import com.bea.sync.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

public class XSDUtil {

    /**
     * The graph of a schema file; its relative URI is the file name.
     */
    public static DependencyGraph getDependencyGraph(File file) throws IOException {
        if (file == null) {
            throw new FileNotFoundException("No schema file");
        }
        URI uri = file.toURI();
        return DependencyGraph.read(uri, file.getName(), FileUtils.readFromURL(uri.toURL()), null);
    }

    /**
     * The graph of the schema at uri, recorded under the given relative URI.
     */
    public static DependencyGraph getDependencyGraph(URI uri, String relativeURI) throws IOException {
        return DependencyGraph.read(uri, relativeURI, FileUtils.readFromURL(uri.toURL()), null);
    }
}
