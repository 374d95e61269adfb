/*
 * Builds the checkout address form: name, phone and address fields with rules, a spinner of
 * delivery areas, and a terms checkbox. loadLocations fills the area list asynchronously,
 * appending each page to both the locations list and the spinner adapter and following next-page
 * links. Each text edit and spinner selection runs reportIfComplete, which calls the address
 * listener only when all three fields pass and a real area is chosen. isValid runs the same checks
 * through validators. The terms checkbox reports straight to the tnc listener.
 */
package se.bratato.activity.addetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import i9.AppLocale;
import inputs.PhoneInputs;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import rules.Rule;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.request.BuyNow;
import se.bratato.models.BuyNowLocation;
import se.bratato.models.GetBuyNowLocations;
import util.KeyboardHelper;
import validation.ValidationError;
import validators.PhoneNumberFormValidator;

/**
 * Checkout step 1: who receives the order and where. The delivery areas come page by page from
 * GET buy_now/locations. Once name, phone, address and area are all filled in correctly the
 * listener gets the buyer and area; the terms box reports its state separately.
 */
public class AddressFragment extends BuyNowStepFragment {

    public interface AddressListener {
        void onAddressValid();

        void onAddressChanged(BuyNow.Buyer buyer, BuyNowLocation buyNowLocation);
    }

    public interface TncListener {
        void onTncChanged(boolean accepted);
    }

    /**
     * Kept in spinner order shifted by one: index i here is spinner position i + 1, because
     * position 0 holds the prompt entry.
     */
    private final List<BuyNowLocation> locations = new ArrayList<>();
    private AddressListener addressListener;
    private TncListener tncListener;
    private TextInputLayout nameLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout addressLayout;
    private Rule[] nameRules;
    private Rule[] phoneRules;
    private Rule[] addressRules;
    private Spinner locationSpinner;
    private ArrayAdapter<String> locationAdapter;
    private Disposable locationRequest;

    public static AddressFragment newInstance() {
        return new AddressFragment();
    }

    public void setAddressListener(AddressListener addressListener) {
        this.addressListener = addressListener;
    }

    public void setTncListener(TncListener tncListener) {
        this.tncListener = tncListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_now_address, container, false);
        nameLayout = view.findViewById(R.id.buy_now_address_name);
        phoneLayout = view.findViewById(R.id.buy_now_address_phone);
        addressLayout = view.findViewById(R.id.buy_now_address_address);
        locationSpinner = view.findViewById(R.id.buy_now_address_location);

        PhoneInputs.InputRules name = PhoneInputs.forInput(nameLayout);
        // passes checks a field's rules in order and stops at the first that reports an error. The
        // name allows at most 40 characters and the address 500.
        nameRules = new Rule[]{name.required(), name.maxLength(40)};
        PhoneInputs.InputRules phone = PhoneInputs.forInput(phoneLayout);
        phoneRules = new Rule[]{phone.required(), phone.phoneNumber()};
        PhoneInputs.InputRules address = PhoneInputs.forInput(addressLayout);
        addressRules = new Rule[]{address.required(), address.maxLength(500)};

        // One watcher is shared by all three fields, so any edit re-checks the whole form and not
        // just the field that changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reportIfComplete();
            }
        };
        nameLayout.getEditText().addTextChangedListener(watcher);
        phoneLayout.getEditText().addTextChangedListener(watcher);
        addressLayout.getEditText().addTextChangedListener(watcher);

        // The list outlives the view, while the adapter is made new each time. Emptying the list
        // here keeps the two aligned when the view is recreated.
        locations.clear();
        locationAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item);
        // The prompt string is the first entry, at position 0, which selectedLocation treats as no
        // area chosen.
        locationAdapter.add(getString(R.string.buy_now_address_location));
        locationSpinner.setAdapter(locationAdapter);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                reportIfComplete();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Strips one trailing slash from the base URL before adding the path, so a base that ends
        // in a slash does not produce a double slash.
        loadLocations(HttpRequest.BASE_URL.replaceAll("/$", "") + "/buy_now/locations");

        ((CheckBox) view.findViewById(R.id.buy_now_address_tnc)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (tncListener != null) {
                            tncListener.onTncChanged(isChecked);
                        }
                    }
                });
        view.findViewById(R.id.buy_now_address_tnc_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KeyboardHelper.getTermsUrl())));
            }
        });
        return view;
    }

    /** Follows the next-page links until every area is in the list. */
    private void loadLocations(String url) {
        locationRequest = ApiWrapper.getBuyNowLocations(url).subscribe(new Consumer<GetBuyNowLocations>() {
            @Override
            public void accept(GetBuyNowLocations page) {
                if (page.getLocations() != null) {
                    for (BuyNowLocation location : page.getLocations()) {
                        locations.add(location);
                        locationAdapter.add(nameOf(location));
                    }
                }
                if (page.getNextPageUrl() != null) {
                    // Recursing only when a next link exists ends the chain at the last page. Each
                    // page is requested only after the previous one arrives, so areas are appended
                    // in page order.
                    loadLocations(page.getNextPageUrl());
                }
            }
        }, new ErrorHandler());
    }

    /** The area's name in the app language when the area has one, else its area name. */
    private static String nameOf(BuyNowLocation location) {
        if (location.hasLocalNames()) {
            // The language codes bn, si and ta pick the Bangla, Sinhala and Tamil names, and any
            // other language gets the English name. A null picked name falls back to the area
            // name.
            String language = AppLocale.INSTANCE.getLocale().getLanguage();
            String name = "bn".equals(language) ? location.getBanglaName() : "si".equals(language)
                    ? location.getSinhalaName() : "ta".equals(language) ? location.getTamilName() : location.getEnglishName();
            if (name != null) {
                return name;
            }
        }
        return location.getAreaName();
    }

    private BuyNowLocation selectedLocation() {
        int position = locationSpinner.getSelectedItemPosition();
        // Position 0 (the prompt) and an empty selection (position -1) both give null. For
        // example, position 3 returns locations.get(2).
        return position > 0 ? locations.get(position - 1) : null;
    }

    private static String text(TextInputLayout layout) {
        return layout.getEditText().getText().toString();
    }

    private static boolean passes(TextInputLayout layout, Rule[] rules) {
        for (Rule rule : rules) {
            // A rule returns null when the text passes; any non-null result counts as a failure.
            if (rule.check(text(layout)) != null) {
                return false;
            }
        }
        return true;
    }

    private void reportIfComplete() {
        // Nothing is validated until a listener is set. On success the listener gets the buyer and
        // area first, then onAddressValid. This can fire many times, once for each edit or
        // selection while the form is complete.
        if (addressListener != null && passes(nameLayout, nameRules) && passes(phoneLayout, phoneRules)
                && passes(addressLayout, addressRules) && selectedLocation() != null) {
            addressListener.onAddressChanged(buyer(), selectedLocation());
            addressListener.onAddressValid();
        }
    }

    private BuyNow.Buyer buyer() {
        // The three fields go in trimmed, along with the chosen area's ID. This is reached only
        // after selectedLocation has been checked non-null.
        return new BuyNow.Buyer(text(nameLayout).trim(), text(phoneLayout).trim(), text(addressLayout).trim(),
                selectedLocation().getId());
    }

    /** Shows each field's error; true when all are filled in correctly and an area is chosen. */
    @Override
    public boolean isValid() {
        // All three validators run before the result is checked, collecting into one queue, so
        // every failing field is flagged in the same pass.
        ArrayDeque<ValidationError> errors = new ArrayDeque<>();
        new PhoneNumberFormValidator(nameLayout, nameRules).validate(errors);
        new PhoneNumberFormValidator(phoneLayout, phoneRules).validate(errors);
        new PhoneNumberFormValidator(addressLayout, addressRules).validate(errors);
        if (!errors.isEmpty() || selectedLocation() == null) {
            return false;
        }
        // Unlike reportIfComplete, only onAddressChanged is called here, not onAddressValid.
        if (addressListener != null) {
            addressListener.onAddressChanged(buyer(), selectedLocation());
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing ends the outstanding area request so its callback no longer adds to the
        // adapter of a destroyed view.
        if (locationRequest != null) {
            locationRequest.dispose();
        }
    }
}
