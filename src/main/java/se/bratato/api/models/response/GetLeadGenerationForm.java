package se.bratato.api.models.response;

import java.util.List;

/**
 * Response of GET /lead_generation_forms/{category}/{ad type}: the fields a request for quotes
 * asks for.
 */
public class GetLeadGenerationForm {

    private List<AdFormField> fields;

    public List<AdFormField> getFields() {
        return fields;
    }
}
