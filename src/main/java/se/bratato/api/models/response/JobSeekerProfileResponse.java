package se.bratato.api.models.response;

import java.util.List;

/**
 * Response of GET /job_seeker_profile/forms: the profile form in sections, with the values saved,
 * and how complete the profile is (percent).
 */
public class JobSeekerProfileResponse {

    private JobSeekerProfileForm jobSeekerProfileForm;
    private Integer profileCompleteness;

    public JobSeekerProfileForm getJobSeekerProfileForm() {
        return jobSeekerProfileForm;
    }

    public Integer getProfileCompleteness() {
        return profileCompleteness;
    }

    public static class JobSeekerProfileForm {

        private List<FieldsSection> sections;

        public List<FieldsSection> getSections() {
            return sections;
        }
    }
}
