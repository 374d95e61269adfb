/*
 * Binds the education section of the résumé to SectionFormFragment's summary and edit behaviour
 * through getSection.
 */
package se.bratato.activity.myresume;

import android.os.Bundle;

/**
 * The résumé's education section.
 */
public class EducationFragment extends SectionFormFragment {

    static EducationFragment newInstance(Bundle args) {
        EducationFragment fragment = new EducationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    MyResumeActivity.Section getSection() {
        return MyResumeActivity.Section.EDUCATION_FRAGMENT;
    }
}
