// Stand-in for the sync host: checks that two model entities have the same schema type.
package com.bea.sync.common.validation;

import com.bea.sync.common.report.StatusReport;

import org.apache.xmlbeans.XmlObject;

public class ClassTypeComparator {

    /**
     * Records an error and returns false when both entities are present and of different types.
     * A missing entity is left to the caller's own presence check.
     */
    public static boolean compareClassTypes(XmlObject entity1, XmlObject entity2, String label,
                                            StatusReport report) {
        if (entity1 == null || entity2 == null || entity1.schemaType() == entity2.schemaType()) {
            return true;
        }
        PropertyComparator.reportDifference(label + " type", entity1.schemaType().getName(),
                                            entity2.schemaType().getName(), report);
        return false;
    }
}
