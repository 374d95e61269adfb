/*
 * Request body whose only member is one SupportRequest; the wrapper just adds the nesting level.
 */
package se.bratato.api.models.request;

/**
 * Body of POST /support_requests: {"support_request": {...}}.
 */
public class ContactSupport {

    private final SupportRequest supportRequest;

    public ContactSupport(SupportRequest supportRequest) {
        this.supportRequest = supportRequest;
    }
}
