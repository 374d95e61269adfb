// Stands in for Bugsnag's Callback (com.bugsnag.android, v4 API): runs on a report before it is sent.
package com.bugsnag.android;

public interface Callback {
    void beforeNotify(Report report);
}
