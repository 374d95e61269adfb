package r8;

import ga.SignInFlow;

import locating.LocationBaseActivity;

/**
 * Base of the onboarding screen: Google sign-in (SignInFlow) and a location detection reported
 * through LocationCallbacks, which ends after the timeout set with setTimeout.
 */
public abstract class OnboardingActivity extends LocationBaseActivity implements SignInFlow {

    public interface LocationCallbacks {
        /** The user refused the location permission. */
        void onClosed();

        void onLocationFound(float latitude, float longitude);

        /** Location is switched off in the system settings. */
        void onLocationDisabled();

        /** The device has no location provider. */
        void onLocationUnavailable();

        /** No position could be had. */
        void onOtherReason();
    }

    public interface TimeoutCallback {
        void onTimeout();
    }

    private LocationCallbacks locationCallbacks;
    private TimeoutCallback timeoutCallback;

    protected abstract LocationCallbacks createLocationCallbacks();

    private LocationCallbacks getLocationCallbacks() {
        if (locationCallbacks == null) {
            locationCallbacks = createLocationCallbacks();
        }
        return locationCallbacks;
    }

    protected void detectLocation() {
        if (canDetectLocation()) {
            startLocationDetection();
        } else {
            getLocationCallbacks().onLocationUnavailable();
        }
    }

    /**
     * A detection that finds no position within the seconds given stops, and the callback runs
     * instead of onOtherReason.
     */
    protected void setTimeout(int seconds, TimeoutCallback callback) {
        setDetectionTimeout(seconds);
        timeoutCallback = callback;
    }

    @Override
    protected void onDetectionTimeout() {
        if (timeoutCallback != null) {
            timeoutCallback.onTimeout();
        } else {
            super.onDetectionTimeout();
        }
    }

    @Override
    protected DetectionCallback createDetectionCallback() {
        return new DetectionCallback() {
            @Override
            public void onDetectionStarted() {
                // The screen offers detection through its own button.
            }

            @Override
            public void onPositionFound(float latitude, float longitude) {
                getLocationCallbacks().onLocationFound(latitude, longitude);
            }

            @Override
            public void onGpsDisabled() {
                getLocationCallbacks().onLocationDisabled();
            }

            @Override
            public void onDetectionCancelled() {
                getLocationCallbacks().onClosed();
            }

            @Override
            public void onDetectionFailed() {
                getLocationCallbacks().onOtherReason();
            }
        };
    }
}
