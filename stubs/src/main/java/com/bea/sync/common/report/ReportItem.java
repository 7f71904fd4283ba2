// Stand-in for the sync host: one warning or error of a status report.
package com.bea.sync.common.report;

public class ReportItem {

    public enum Type { ERROR, WARNING }

    public static class Factory {
        public static ReportItem newInstance(String text, Type type) {
            return new ReportItem(text, type);
        }
    }

    private final String text;
    private final Type type;

    private ReportItem(String text, Type type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + ": " + text;
    }
}
