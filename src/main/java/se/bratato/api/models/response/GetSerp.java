package se.bratato.api.models.response;

/**
 * Response of GET /serp and /verticals/{name}: one page of search results.
 */
public class GetSerp {

    private Serp serp;

    public Serp getSerp() {
        return serp;
    }
}
