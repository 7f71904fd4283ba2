// Stand-in for the sync host: compares URI lists after normalizing each URI.
package com.bea.sync.common.validation;

import com.bea.sync.common.report.StatusReport;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class URIComparator {

    /**
     * Compares the lists item by item after URI normalization ("a/./b" equals "a/b"). A null list
     * equals an empty one.
     */
    public static boolean compareNormalizedURILists(List<String> uris1, List<String> uris2,
                                                    String label, StatusReport report) {
        return PropertyComparator.compareStringPropertyList(normalize(uris1), normalize(uris2),
                                                            label, report);
    }

    private static List<String> normalize(List<String> uris) {
        List<String> normalized = new ArrayList<String>();
        if (uris != null) {
            for (String uri : uris) {
                try {
                    normalized.add(new URI(uri).normalize().toString());
                }
                catch (Exception e) {
                    normalized.add(uri);
                }
            }
        }
        return normalized;
    }
}
