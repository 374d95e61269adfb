package se.bratato.api.models.request;

/**
 * Body of POST /ads/{id}/reports: {"report": {...}}.
 */
public class ReportAd {

    private final Report report;

    public ReportAd(Report report) {
        this.report = report;
    }
}
