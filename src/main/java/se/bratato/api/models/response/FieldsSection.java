package se.bratato.api.models.response;

import java.util.List;

/**
 * One section of the job-seeker profile form (personal, education, employment history, ...): its
 * fields, and for a repeatable section (employment history) the items already saved, each a list
 * of the same fields with their values.
 */
public class FieldsSection {

    private String key;
    private String label;
    private List<AdFormField> fields;
    private List<List<AdFormField>> repeatableItems;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public List<AdFormField> getFields() {
        return fields;
    }

    public List<List<AdFormField>> getRepeatableItems() {
        return repeatableItems;
    }
}
