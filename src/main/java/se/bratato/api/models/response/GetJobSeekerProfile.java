package se.bratato.api.models.response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.bratato.api.models.request.JobSeekerProfileRequest;
import se.bratato.api.models.request.property.Property;

/**
 * The job-seeker profile as loaded: its sections by key, the fields an ad's application still
 * needs, and the request that saves the profile with the values it holds.
 */
public class GetJobSeekerProfile {

    private final JobSeekerProfileResponse response;
    private final Map<String, FieldsSection> sectionMap = new LinkedHashMap<>();

    public GetJobSeekerProfile(JobSeekerProfileResponse response) {
        this.response = response;
        for (FieldsSection section : response.getJobSeekerProfileForm().getSections()) {
            sectionMap.put(section.getKey(), section);
        }
    }

    public Map<String, FieldsSection> getSectionMap() {
        return sectionMap;
    }

    public int getProfileCompleteness() {
        return response.getProfileCompleteness() == null ? 0 : response.getProfileCompleteness();
    }

    /**
     * The fields of the missing attributes, section by section.
     */
    public List<AdFormField> getAdFormField(SimpleAd.Job.MissingJobSeekerAttributes missing) {
        List<AdFormField> fields = new ArrayList<>();
        if (missing.getSections() == null) {
            return fields;
        }
        for (SimpleAd.Job.MissingJobSeekerAttributesSection missingSection : missing.getSections()) {
            FieldsSection section = sectionMap.get(missingSection.getSection());
            if (section != null) {
                for (AdFormField field : section.getFields()) {
                    if (missingSection.getAttributes().contains(field.getId())) {
                        fields.add(field);
                    }
                }
            }
        }
        return fields;
    }

    /**
     * Saves the profile as it is.
     */
    public JobSeekerProfileRequest getJobSeekerRequest() {
        return new JobSeekerProfileRequest(new ArrayList<>(properties().values()));
    }

    /**
     * Saves the profile with the answers in place of what it held (a repeatable section's answer
     * is the list of all its items).
     */
    public JobSeekerProfileRequest getJobSeekerRequest(List<Property> answers) {
        return request(properties(), answers);
    }

    /**
     * Saves the profile with the answers to the missing attributes in place of what it held, and
     * the uploaded résumé's URL (when there is one) as "resume".
     */
    public JobSeekerProfileRequest getJobSeekerRequest(List<Property> answers, SimpleAd.Job.MissingJobSeekerAttributes missing,
                                                        String url) {
        Map<String, Property> properties = properties();
        for (AdFormField field : getAdFormField(missing)) {
            properties.remove(field.getId());
        }
        if (url != null) {
            properties.put("resume", new Property("resume", url));
        }
        return request(properties, answers);
    }

    private static JobSeekerProfileRequest request(Map<String, Property> properties, List<Property> answers) {
        for (Property answer : answers) {
            properties.put(answer.getKey(), answer);
        }
        return new JobSeekerProfileRequest(new ArrayList<>(properties.values()));
    }

    /**
     * The saved items of a repeatable section, each its values by field id.
     */
    public List<Map<String, Object>> getItems(String sectionKey) {
        List<Map<String, Object>> items = new ArrayList<>();
        FieldsSection section = sectionMap.get(sectionKey);
        if (section != null && section.getRepeatableItems() != null) {
            for (List<AdFormField> item : section.getRepeatableItems()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (AdFormField field : item) {
                    values.put(field.getId(), valueOf(field));
                }
                items.add(values);
            }
        }
        return items;
    }

    /**
     * The saved value of each field, by field id; a repeatable section's items under its key.
     */
    private Map<String, Property> properties() {
        Map<String, Property> properties = new LinkedHashMap<>();
        for (FieldsSection section : sectionMap.values()) {
            if (section.getRepeatableItems() != null) {
                properties.put(section.getKey(), new Property(section.getKey(), getItems(section.getKey())));
                continue;
            }
            for (AdFormField field : section.getFields()) {
                Object value = valueOf(field);
                if (value != null) {
                    properties.put(field.getId(), new Property(field.getId(), value));
                }
            }
        }
        return properties;
    }

    /**
     * A field's saved value as the API takes it back: the text or key, the keys, or the amount
     * object.
     */
    public static Object valueOf(AdFormField field) {
        if (field instanceof AdFormFieldText) {
            AdFormFieldText.Data data = ((AdFormFieldText) field).getData();
            return data == null ? null : data.getValue();
        } else if (field instanceof AdFormFieldEnum) {
            AdFormFieldText.Data data = ((AdFormFieldEnum) field).getData();
            return data == null ? null : data.getValue();
        } else if (field instanceof AdFormFieldMulti) {
            AdFormFieldMulti.Data data = ((AdFormFieldMulti) field).getData();
            return data == null ? null : data.getValue();
        } else if (field instanceof AdFormFieldTree) {
            AdFormFieldTree.Data data = ((AdFormFieldTree) field).getData();
            return data == null ? null : data.getValue();
        } else if (field instanceof AdFormFieldMoney) {
            return ((AdFormFieldMoney) field).getData();
        } else if (field instanceof AdFormFieldMeasurement) {
            return ((AdFormFieldMeasurement) field).getData();
        }
        return null;
    }
}
