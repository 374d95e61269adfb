/*
 * Binds the personal details section of the résumé to SectionFormFragment's summary and edit
 * behaviour through getSection.
 */
package se.bratato.activity.myresume;

import android.os.Bundle;

/**
 * The résumé's personal details section.
 */
public class PersonalFragment extends SectionFormFragment {

    static PersonalFragment newInstance(Bundle args) {
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    MyResumeActivity.Section getSection() {
        return MyResumeActivity.Section.PERSONAL_FRAGMENT;
    }
}
