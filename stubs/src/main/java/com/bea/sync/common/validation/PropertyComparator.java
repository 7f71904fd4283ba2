// Stand-in for the sync host: compares property values; each difference becomes an ERROR item.
package com.bea.sync.common.validation;

import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PropertyComparator {

    /**
     * True when both values are equal (null equals null); otherwise records an error naming the
     * label and both values, and returns false.
     */
    public static boolean compareStringProperty(String value1, String value2, String label,
                                                StatusReport report) {
        if (Objects.equals(value1, value2)) {
            return true;
        }
        reportDifference(label, value1, value2, report);
        return false;
    }

    /**
     * Compares two lists item by item, in order. A null list equals an empty one.
     */
    public static boolean compareStringPropertyList(List<String> values1, List<String> values2,
                                                    String label, StatusReport report) {
        List<String> list1 = values1 == null ? Collections.<String>emptyList() : values1;
        List<String> list2 = values2 == null ? Collections.<String>emptyList() : values2;
        if (list1.equals(list2)) {
            return true;
        }
        reportDifference(label, list1, list2, report);
        return false;
    }

    static void reportDifference(String label, Object value1, Object value2, StatusReport report) {
        String text = label.trim() + ": '" + value1 + "' differs from '" + value2 + "'";
        report.addItem(ReportItem.Factory.newInstance(text, ReportItem.Type.ERROR));
    }
}
