// Stands in for Bugsnag's crash reporter (com.bugsnag.android.Bugsnag, v4 API). Bugsnag's servers can't
// be had, so a report is written to the log and kept in `reports` instead of being sent.
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Bugsnag {
    /** Every report made since start, oldest first. */
    public static final List<Report> reports = new CopyOnWriteArrayList<>();
    private static final List<String> breadcrumbs = new CopyOnWriteArrayList<>();
    private static Configuration config;
    private static String releaseStage;
    private static String context;

    private Bugsnag() {
    }

    public static void init(Context androidContext, Configuration configuration) {
        config = configuration;
    }

    public static void setReleaseStage(String stage) {
        releaseStage = stage;
    }

    /** The screen the user is on; it goes with every later report. */
    public static void setContext(String screen) {
        context = screen;
    }

    public static void leaveBreadcrumb(String message) {
        breadcrumbs.add(message);
    }

    public static void notify(Throwable exception, Severity severity) {
        send(new Error(exception.getClass().getName(), exception.getMessage(), exception.getStackTrace(), severity), null);
    }

    public static void notify(Throwable exception, Callback callback) {
        send(new Error(exception.getClass().getName(), exception.getMessage(), exception.getStackTrace(), Severity.WARNING), callback);
    }

    public static void notify(String name, String message, StackTraceElement[] stacktrace, Callback callback) {
        send(new Error(name, message, stacktrace, Severity.WARNING), callback);
    }

    /** The callback may add to the report before it is kept. */
    private static void send(Error error, Callback callback) {
        Report report = new Report(error, context, releaseStage, new ArrayList<>(breadcrumbs));
        if (callback != null) {
            callback.beforeNotify(report);
        }
        reports.add(report);
        Log.w("Bugsnag", (config == null ? "(before init) " : "") + report);
    }
}
