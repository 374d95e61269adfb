// Stands in for Bugsnag's Error (com.bugsnag.android, v4 API): the exception of a report and its metadata.
package com.bugsnag.android;

public class Error {
    private final String name;
    private final String message;
    private final StackTraceElement[] stacktrace;
    private final Severity severity;
    private final MetaData metaData = new MetaData();

    Error(String name, String message, StackTraceElement[] stacktrace, Severity severity) {
        this.name = name;
        this.message = message;
        this.stacktrace = stacktrace;
        this.severity = severity;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    @Override
    public String toString() {
        String where = stacktrace != null && stacktrace.length > 0 ? " at " + stacktrace[0] : "";
        return severity + " " + name + ": " + message + where + " " + metaData;
    }
}
