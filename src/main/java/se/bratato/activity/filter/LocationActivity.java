/*
 * Lets the user pick a location by sliding through a location tree, by searching a flat list by
 * name, or by detecting the device position and matching nearby locations. Callers launch it with
 * createLocationIntent. onCreate decodes the initial LocationFilter, fills the sliding stack
 * recursively through populateStack, and shows or hides the detection, search and "all locations"
 * views according to the filter and to Google Play services availability. Detection callbacks,
 * list choices and stack selections all end in returnLocationResult. That method publishes the
 * chosen id to a static subject, then sets RESULT_OK or RESULT_CANCELED by comparing the result
 * with the initial filter. detectionRunning changes only through setDetectionStopped, which
 * invalidates the options menu so onPrepareOptionsMenu can show or hide the overlay covering the
 * stack.
 */
package se.bratato.activity.filter;

import aa.CategoryChecks;
import util.KeyboardHelper;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

import location.LocationItem;
import location.LocationRepository;

import adapter.LocationAdapter;

import locating.LocationBaseActivity;

import se.bratato.json.JsonMapper;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.LocationDetectionPanel;
import se.bratato.widget.slidingstack.SlidingStack;

import androidx.core.content.ContextCompat;

import dialog.LocationConsentDialog;

import localization.LocalizedText;

import slidingrow.SlidingRow;

import filters.LocationFilter;

/**
 * Detection itself comes from LocationBaseActivity. This class starts and cancels it with
 * startLocationDetection and cancelLocationDetection, and receives its outcome through the
 * DetectionCallback returned by createDetectionCallback.
 */
public class LocationActivity extends LocationBaseActivity {

    /**
     * Publishes the id of the location the user ends up with (0 for none), and 99 whenever back is pressed.
     */
    private static final PublishSubject<Object> SELECTION_RESULTS = PublishSubject.create();

    /**
     * Read once per activity instance, so the recreate after a location change reloads it. The
     * search watcher scans this list on every edit.
     */
    private final List<LocationItem.LocationNode> allLocations = LocationRepository.INSTANCE.getAllLocations();
    /**
     * Handed to the adapter and refilled in place by the search watcher before it notifies the
     * adapter.
     */
    private final List<LocationItem.LocationNode> filteredLocations = new ArrayList<>();

    private LocationFilter initialFilter;
    private SlidingStack slidingStack;
    private TextView instructionsView;
    private View stackOverlay;
    private LocationDetectionPanel detectionPanel;
    private RecyclerView recyclerView;
    private LocationAdapter adapter;

    View searchPanelTitle;
    View searchPanel;

    /**
     * Drives the visibility of the stack overlay in onPrepareOptionsMenu. Change it only through
     * setDetectionStopped, so that the menu is invalidated.
     */
    private boolean detectionRunning;
    /**
     * Set by detection or by a list choice right before returnLocationResult. When it is still
     * null there, the stack selection is used instead.
     */
    private LocationItem.LocationNode selectedLocation;

    public static Intent createLocationIntent(final Context context, final LocationFilter locationFilter) {
        final Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extras", JsonMapper.toJson(locationFilter));
        return intent;
    }

    /**
     * Static, so all instances publish to one subject. As a PublishSubject, it delivers to a
     * subscriber only the values emitted after that subscriber subscribed.
     */
    public static Observable<Object> getSelectionResults() {
        return SELECTION_RESULTS;
    }

    /**
     * Walks the nodes depth first, adding a row per node under parent and recursing into its
     * children; a null list ends the branch. Level-down nodes are skipped together with their
     * whole subtree unless levelDownItemsAllowed is set. The row whose id equals selectedId is
     * marked selected. Top-level nodes get an extra child row with their own id and an "all ads
     * in" label, so picking it returns that top-level location. This method reads initialFilter,
     * so it must run after the filter is decoded.
     */
    private void populateStack(final SlidingStack stack, final SlidingRow parent, List<LocationItem.LocationNode> list, final Integer selectedId, final boolean levelDownItemsAllowed) {
        if (list != null) {
            for (LocationItem.LocationNode node : list) {
                if (!node.isLevelDown() || levelDownItemsAllowed) {
                    SlidingRow row = parent.addChild(node.getId(), node.getName());
                    if (selectedId != null && selectedId.equals(node.getId())) {
                        stack.setSelected(row);
                    }
                    if (!initialFilter.isAllAdsRowHidden() && node.getParent().getId() == 0) {
                        row.addChild(node.getId(), LocalizedText.format(R.string.all_ads_in_l1, "name", node.getName()));
                    }
                    populateStack(stack, row, node.getChildren(), selectedId, levelDownItemsAllowed);
                }
            }
        }
    }

    private void setDetectionStopped(final boolean stopped) {
        // The flag is the inverse of the argument. Invalidating the menu makes the system call
        // onPrepareOptionsMenu, which applies the flag to the overlay.
        detectionRunning = !stopped;
        invalidateOptionsMenu();
    }

    private void returnLocationResult() {
        // A location already picked by detection or the list wins. Otherwise the stack's selected
        // id is used, with 0 meaning no location.
        if (selectedLocation == null) {
            selectedLocation = slidingStack.getSelectedId() == 0 ? null :
                    LocationRepository.INSTANCE.getLocation(slidingStack.getSelectedId());
        }
        final LocationFilter result = new LocationFilter.Builder(selectedLocation ==
                null ? null : selectedLocation.getId()).build();

        // Subscribers get the id, or 0 for none, whether or not the result differs from the
        // starting filter.
        SELECTION_RESULTS.onNext(selectedLocation != null ? selectedLocation.getId() : 0);
        // Return a location result if the result has changed.
        if (!initialFilter.equals(result)) {
            final Intent intent = new Intent();
            intent.putExtra("extras", JsonMapper.toJson(result));
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onLocationsChanged(final LocationItem.LocationNode origLocationNode, final List<LocationItem.Entry> origLocationList) {
        super.onLocationsChanged(origLocationNode, origLocationList);
        recreate();
    }

    @Override
    protected DetectionCallback createDetectionCallback() {
        return new DetectionCallback() {

            @Override
            public void onDetectionStarted() {
                setDetectionStopped(true);
                detectionPanel.setFindMyLocation(findMeListener);
            }

            @Override
            public void onPositionFound(final float latitude, final float longitude) {
                // Branches on the number of nearby matches. Several are listed on the panel for
                // the user to pick; exactly one is returned at once; none shows a not-found state
                // with a retry button.
                final List<LocationItem.LocationNode> locations = LocationRepository.INSTANCE.findNearby(latitude, longitude);

                if (locations.size() > 1) {
                    Analytics.trackEvent("Locations", "LocationFound");
                    detectionPanel.setLocations(locations, new LocationDetectionPanel.OnLocationSelectedListener() {
                        @Override
                        public void onLocationSelected(final LocationItem.LocationNode location) {
                            Analytics.trackEvent("Locations", "AutoSelection");
                            // Picking from the detected list sets selectedLocation, so
                            // returnLocationResult uses it instead of the stack selection.
                            selectedLocation = location;
                            returnLocationResult();
                            finish();
                        }
                    });

                    // The count fills the "number" placeholder, so three matches put "3" into the
                    // instruction text.
                    instructionsView.setText(LocalizedText.format(R.string.location_filter_locations_found_instruction, "number", String.valueOf(locations.size())));
                    instructionsView.setVisibility(View.VISIBLE);

                    setDetectionStopped(true);
                } else if (locations.size() == 1) {
                    Analytics.trackEvent("Locations", "LocationFound");
                    Analytics.trackEvent("Locations", "AutoSelection");

                    selectedLocation = locations.get(0);

                    returnLocationResult();
                    finish();
                } else {
                    Analytics.trackEvent("Locations", "ToFind");
                    detectionPanel.setLocationsNotFound(retryListener);
                    setDetectionStopped(true);
                }
            }

            @Override
            public void onGpsDisabled() {
                Analytics.trackEvent("Locations", "GPSDisabled");

                setDetectionStopped(true);
                detectionPanel.setFindMyLocation(findMeListener);

                final LocationConsentDialog locationConsentDialog = new LocationConsentDialog();
                locationConsentDialog.setCallback(new LocationConsentDialog.ConsentCallback() {
                    @Override
                    public void onNotNow() {
                        Analytics.trackEvent("Locations", "NotNow");
                    }

                    @Override
                    public void onOpenSettings() {
                        Analytics.trackEvent("Locations", "OpenSettings");

                        // Display system location settings.
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                locationConsentDialog.show(getSupportFragmentManager(),
                        "locationDetectionConsentDialog");
            }

            @Override
            public void onDetectionCancelled() {
                setDetectionStopped(true);
                detectionPanel.setFindMyLocation(findMeListener);
            }

            @Override
            public void onDetectionFailed() {
                Analytics.trackEvent("Locations", "Other");
                setDetectionStopped(true);
                detectionPanel.setLocationsNotFound(retryListener);
            }
        };
    }

    /**
     * Does the same steps as findMeListener, minus the tracking events. It is offered after a
     * failed or empty detection.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            detectionPanel.setLocationsFinding(cancelListener);
            setDetectionStopped(false);
            startLocationDetection();
        }
    };

    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the base-class detection before clearing the flag, so the overlay hides and
            // the find-me button returns.
            cancelLocationDetection();
            setDetectionStopped(true);
            detectionPanel.setFindMyLocation(findMeListener);
            Analytics.trackEvent("Locations", "Cancel");
        }
    };

    private final View.OnClickListener findMeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.trackEvent("Locations", "FindMe");
            EventTracker.trackEvent("Locations", "FindMe");
            // Order matters here: the panel switches to its finding state with a cancel button,
            // the flag turns the overlay on, and only then does detection start.
            detectionPanel.setLocationsFinding(cancelListener);
            setDetectionStopped(false);
            startLocationDetection();
        }
    };

    @Override
    public void onBackPressed() {
        // 99 is published on every back press, including one that only returns the stack to the
        // root.
        SELECTION_RESULTS.onNext(99);
        // Back from a deeper level restores the detection and search panels at the root rather
        // than leaving. Only at the root does back close the activity.
        if (slidingStack.getSelectedId() != 0) {
            ViewUtils.setVisibility(View.VISIBLE, detectionPanel, searchPanelTitle,
              searchPanel);
            searchPanelTitle.requestFocus();
            slidingStack.selectRowById(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bugsnag.setContext("Locations");

        setContentView(R.layout.activity_location);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Get the location filter to populate default setting.
        initialFilter = JsonMapper.fromJson(this.getIntent().getStringExtra("extras"), LocationFilter.class);

        final String title = initialFilter.getTitle();
        // Falls back to the default title when the filter carries none.
        setTitle(title == null ? getString(R.string.filter_by_location_swap) : title);
        searchPanelTitle = findViewById(R.id.search_location_panel_title);
        searchPanel = findViewById(R.id.search_location_panel);
        final EditText searchField = findViewById(R.id.search_l2_location);
        // Get the UI components.
        detectionPanel = findViewById(R.id.location_detection_panel);
        instructionsView = findViewById(R.id.location_detection_instructions);
        slidingStack = findViewById(R.id.location_sliding_stack);

        final LocationItem.LocationNode rootLocation = LocationRepository.INSTANCE.getRootLocation();
        // The root row gets the filter's extras and back icons. populateStack hangs the whole tree
        // below it, preselecting the filter's location id if there is one.
        final SlidingRow root = slidingStack.createRootWithIcons(rootLocation.getId(),
          rootLocation.getName(), initialFilter.getExtras(), R.drawable.icon_back_primarygrey_36, R.drawable.icon_back_primarygrey_36);
        populateStack(slidingStack, root, rootLocation.getChildren(), initialFilter.hasLocationId() ? initialFilter.getLocationId() : null, initialFilter.allowsLevelDown());
        stackOverlay = findViewById(R.id.location_sliding_stack_overlay);
        // Hidden to match detectionRunning, which starts false.
        stackOverlay.setVisibility(View.GONE);


        // Without Play services, the detection panel and its title are hidden. The search watcher
        // repeats this check when restoring the panel.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) !=
          ConnectionResult.SUCCESS) {
            // Google play services not available - no need for the detection panel components.
            ViewUtils.setVisibility(View.GONE, searchPanelTitle, detectionPanel);
        }

        detectionPanel.setFindMyLocation(findMeListener);
        // Jobs filters get a blue toolbar and a blue location icon in the detection view.
        if (initialFilter.getCategoryType() == CategoryChecks.CategoryType.JOBS) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));

            final BetterTextView detectView = findViewById(R.id.location_detection_panel).findViewById(R.id.location_detection_view);
            detectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_blue, 0, 0, 0);
        }

        if (initialFilter.hasLocationId()) {
            // With a location already chosen, its row is selected in the stack, so detection,
            // instructions and search are hidden, as when moving down a level.
            ViewUtils.setVisibility(View.GONE, detectionPanel, instructionsView, searchPanelTitle, searchPanel);
        }

        slidingStack.setOnItemSelectedListener(new SlidingStack.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final boolean toLeft) {
                // toLeft ends the activity with the stack selection. Otherwise the stack has moved
                // back to the root (id 0) or down into a location.
                if (toLeft) {
                    // A parent id of 0 marks a top-level location for tracking.
                    if (LocationRepository.INSTANCE.getLocation(slidingStack.getSelectedId()).getParent().getId() == 0) {
                        Analytics.trackEvent("Locations", "LocationL1");
                        EventTracker.trackEvent("Locations", "LocationL1");
                    } else {
                        Analytics.trackEvent("Locations", "LocationSelect");
                        EventTracker.trackEvent("Locations", "LocationSelect");
                    }
                    returnLocationResult();
                    finish();
                } else {
                    if (slidingStack.getSelectedId() == 0) {
                        Analytics.trackEvent("Locations", "LocationBack");
                        EventTracker.trackEvent("Locations", "LocationBack");
                        ViewUtils.setVisibility(View.VISIBLE, detectionPanel, searchPanelTitle,
                          searchPanel);
                        searchPanelTitle.requestFocus();
                    } else {
                        Analytics.trackEvent("Locations", "LocationChoice");
                        EventTracker.trackEvent("Locations", "LocationChoice");
                        // Moving down a level hides the keyboard, plus the detection, instructions
                        // and search panels, until the stack is back at the root.
                        KeyboardHelper.hideKeyboard(getActivity(), searchField);

                        ViewUtils.setVisibility(View.GONE, detectionPanel, instructionsView, searchPanelTitle,
                          searchPanel);
                    }
                }
            }
        });

        final LocationAdapter.OnLocationChosenListener listener = new LocationAdapter.OnLocationChosenListener() {
            @Override
            public void onLocationChosen(final int locationId) {
                // The adapter reports 0 for no location. It is mapped to null, so
                // returnLocationResult falls back to the stack selection.
                selectedLocation = locationId == 0 ? null :
                  LocationRepository.INSTANCE.getLocation(locationId);
                returnLocationResult();
                finish();
            }
        };

        // Setup recycler view to display locations.
        recyclerView = findViewById(R.id.location_filter_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LocationAdapter(getActivity(), filteredLocations, listener);
        recyclerView.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared first so the list reflects only the current text; with empty text it
                // stays empty.
                LocationActivity.this.filteredLocations.clear();
                boolean filtering = s.length() > 0;

                if (filtering) {
                    ViewUtils.setVisible(recyclerView, true);
                    ViewUtils.setVisibility(View.GONE, detectionPanel, slidingStack);
                    for (LocationItem.LocationNode c : allLocations) {
                        // Case-insensitive substring match, so "ville" keeps both "Villeneuve" and
                        // "Greenville".
                        if (c.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            LocationActivity.this.filteredLocations.add(c);
                        }
                    }
                } else {
                    ViewUtils.setVisible(recyclerView, false);
                    ViewUtils.setVisibility(View.VISIBLE, slidingStack);
                    // The detection panel comes back only where Google Play services are available.
                    ViewUtils.setVisible(detectionPanel, GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS);
                }

                // The raw query is passed to the adapter along with the refreshed list.
                adapter.setSearchQuery(s.toString());
                adapter.notifyDataSetChanged();
            }
        });

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Analytics.trackEvent("Locations", "LocationSearch");
                    EventTracker.trackEvent("Locations", "LocationSearch");
                }
            }
        });

        // Unlike the other paths, this one always returns RESULT_OK with an empty filter, even
        // when the starting filter is the same. It also publishes nothing to SELECTION_RESULTS.
        if (initialFilter.showsAllLocations()) {

            findViewById(R.id.location_all_locations).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedLocation = null;

                    final LocationFilter result = new LocationFilter.Builder(null).build();

                    final Intent intent = new Intent();
                    intent.putExtra("extras", JsonMapper.toJson(result));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            findViewById(R.id.location_all_locations).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The overlay follows detectionRunning, which is why setDetectionStopped invalidates the menu.
        stackOverlay.setVisibility(detectionRunning
          ? View.VISIBLE : View.GONE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // The screen is tracked with three trackers on every resume.
        super.onResume();
        Analytics.trackScreen("Locations");
        EventTracker.trackScreen("Locations");
        TrackingEvents.trackScreen("Locations");
    }

    @Override
    protected String getScreenName() {
        // Same screen name as the one the trackers use in onResume.
        return "Locations";
    }
}
