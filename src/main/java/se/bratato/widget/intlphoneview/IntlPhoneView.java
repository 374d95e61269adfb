/*
 * Phone-number input with a country-code picker. Construction inflates the layout and builds a
 * Country for every region libphonenumber supports, sorted by its name in the app locale. It then
 * fills a single-choice MultiView with one item per region, keyed by region code. The region
 * picked last, by the user or through setCountry or setCountryFromCode, is held in selectedRegion,
 * which drives validation through PhoneNumberUtil and the lookup in getCountry.
 */
package se.bratato.widget.intlphoneview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.drarato.R;

import i9.AppLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import se.bratato.api.models.Country;
import se.bratato.widget.HelperTextInputLayout;
import se.bratato.widget.fieldview.MultiViewFieldView;
import se.bratato.widget.multiview.MultiView;

import localization.LocalizedText;

public class IntlPhoneView extends LinearLayout {

    private HelperTextInputLayout phoneInput;
    private MultiView countryCodeView;
    private MultiViewFieldView countryCodeField;
    private String phoneNumber;
    private String selectedRegion;
    private List<Country> supportedCountries;

    public IntlPhoneView(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntlPhoneView(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null root and added afterwards, so the layout root's own layout params
        // are not resolved against this view.
        View view = layoutInflater.inflate(R.layout.view_international_phone, null);

        addView(view);

        countryCodeField = view.findViewById(R.id.leads_country_code_input_layout);
        countryCodeView = countryCodeField.getView();
        phoneInput = view.findViewById(R.id.leads_phone_input_layout);

        supportedCountries = getAllSupportedCountries();

        // Must come before setHint, since setHint only adds the hint row while requiredSelection
        // is false; the select(0) this triggers is undone by selectDefault below.
        countryCodeView.setRequiredSelection(false);

        for (Country country : supportedCountries) {
            // Each item is keyed by region code, the key that selectByKey and getCountry match on,
            // and carries "+code " as its detail string.
            final String label = LocalizedText.format(R.string.lead_generation_country_code_with_name, "country_code",
                    Integer.toString(country.getCountryCode()),
                    "country_name", country.getDisplayName());

            countryCodeView.addItemWithDetail(country.getRegionCode(),
                    label,
                    "+" + Integer.toString(country.getCountryCode()) + " ");
        }

        countryCodeView.setHint(LocalizedText.get(R.string.code));
        // Leaves the hint row showing and nothing checked, so selectedRegion stays null until the
        // user or setCountry picks a region.
        countryCodeView.selectDefault();

        // Only item selections update selectedRegion; picking the hint row fires the hint listener
        // instead, so the previous region is kept.
        countryCodeView.setOnSelectionChangedListener(new MultiView.SelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                selectedRegion = countryCodeView.getSelectedKey();
            }
        });
    }

    private List<Country> getAllSupportedCountries() {
        List<Country> countries = new ArrayList<>();

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Locale appLocale = AppLocale.INSTANCE.getLocale();

        List<String> regions = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
        for (String regionCode : regions) {

            // Each region maps to its calling code, and its display name comes from a
            // language-less Locale rendered in the app locale.
            int countryCode = phoneNumberUtil.getCountryCodeForRegion(regionCode);

            countries.add(
                    new Country(countryCode, regionCode, new Locale("", regionCode).getDisplayName(appLocale))
            );
        }

        // The case-insensitive sort by localized name sets the drop-down order and also decides
        // which region setCountryFromCode finds first.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare( Country country1, Country country2 ) {
                return country1.getDisplayName().compareToIgnoreCase(country2.getDisplayName());
            }
        });

        return countries;

    }

    /**
     * Trims the field text into phoneNumber, then parses it with selectedRegion as the default
     * region; a number starting with + is read without it. Any NumberParseException, such as a
     * null region with no + prefix, leaves the result false.
     */
    public boolean isPhoneValid(){
        phoneNumber = phoneInput.getEditText().getText().toString().trim();
        boolean isValid = false;

        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            isValid = phoneNumberUtil.isValidNumber(
                    phoneNumberUtil.parse(phoneNumber, selectedRegion)
            );
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return isValid;
    }

    public void setPhoneErrorEnabled(boolean enabled){
        phoneInput.setErrorEnabled(enabled);
    }

    /**
     * Linear search by region code; returns null when nothing is selected or the region is not in
     * the list.
     */
    public Country getCountry() {

        for (Country country : supportedCountries) {
            if (country.getRegionCode().equals(selectedRegion)){
                return country;
            }
        }
        return null;
    }

    public MultiView getCountryCodeMultiView() {
        return countryCodeView;
    }

    public MultiViewFieldView getCountryCodeMultiViewField() {
        return countryCodeField;
    }

    public String getPhoneNumber() {
        return phoneInput.getEditText().getText().toString().trim();
    }

    public HelperTextInputLayout getPhoneView() {
        return phoneInput;
    }

    /**
     * selectedRegion is set directly because selectByKey only fires the change listener when the
     * key is found in the items.
     */
    public void setCountry(Country country){
        this.selectedRegion = country.getRegionCode();
        countryCodeView.setSelectedFromKey(country.getRegionCode());
    }

    public void setCountryFromCode(int countryCode) {
        Country country = null;

        // First match in name order wins, so for a code shared by several regions, such as 1, the
        // region whose name sorts first is chosen; an unknown code changes nothing.
        for (Country candidate : supportedCountries) {
            if (candidate.getCountryCode() == countryCode){
                country = candidate;
                break;
            }
        }
        if (country != null){
            this.selectedRegion = country.getRegionCode();
            countryCodeView.setSelectedFromKey(country.getRegionCode());
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        // getPhoneNumber reads the edit text, not this field, so both stay in step only through
        // this setter and isPhoneValid.
        this.phoneNumber = phoneNumber;
        phoneInput.getEditText().setText(phoneNumber,TextView.BufferType.EDITABLE);
    }

}
