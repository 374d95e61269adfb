/*
 * Binds the professional details section of the résumé to SectionFormFragment's summary and edit
 * behaviour through getSection.
 */
package se.bratato.activity.myresume;

import android.os.Bundle;

/**
 * The résumé's professional details section.
 */
public class ProfessionalFragment extends SectionFormFragment {

    static ProfessionalFragment newInstance(Bundle args) {
        ProfessionalFragment fragment = new ProfessionalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    MyResumeActivity.Section getSection() {
        return MyResumeActivity.Section.PROFESSIONAL_FRAGMENT;
    }
}
