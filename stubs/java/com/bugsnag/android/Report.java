// Stands in for Bugsnag's Report (com.bugsnag.android, v4 API): one error with the screen, release stage
// and breadcrumbs at the time it was made.
package com.bugsnag.android;

import java.util.List;

public class Report {
    private final Error error;
    private final String context;
    private final String releaseStage;
    private final List<String> breadcrumbs;

    Report(Error error, String context, String releaseStage, List<String> breadcrumbs) {
        this.error = error;
        this.context = context;
        this.releaseStage = releaseStage;
        this.breadcrumbs = breadcrumbs;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return error + " [context " + context + ", release stage " + releaseStage + ", breadcrumbs " + breadcrumbs + "]";
    }
}
