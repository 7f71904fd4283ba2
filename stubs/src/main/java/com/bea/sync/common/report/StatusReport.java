// Stand-in for the sync host: the warnings and errors collected by a read or a comparison.
package com.bea.sync.common.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusReport {

    private final List<ReportItem> items = new ArrayList<ReportItem>();

    public void addItem(ReportItem item) {
        items.add(item);
    }

    public boolean hasErrors() {
        for (ReportItem item : items) {
            if (item.getType() == ReportItem.Type.ERROR) {
                return true;
            }
        }
        return false;
    }

    public List<ReportItem> getItems() {
        return Collections.unmodifiableList(items);
    }
}
