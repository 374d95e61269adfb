package se.bratato.api.models.request;

import java.util.List;

import se.bratato.api.models.request.property.Property;

/**
 * Body of PUT /job_seeker_profile: the profile form's filled-in fields.
 */
public class JobSeekerProfileRequest {

    private final List<Property> properties;

    public JobSeekerProfileRequest(List<Property> properties) {
        this.properties = properties;
    }
}
