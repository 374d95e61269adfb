package locating;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Bugsnag;

import se.bratato.activity.BaseActivity;

/**
 * A screen that can find the device's position with the platform LocationManager: the first fix
 * from the network provider, or from GPS when that is off. Detection needs the location
 * permission, which it asks for, and stops when the screen stops.
 */
public abstract class LocationBaseActivity extends BaseActivity {

    private static final int REQUEST_LOCATION_PERMISSION = 2401;
    private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };

    public interface DetectionCallback {
        /** Detection can be offered: called each time the screen starts. */
        void onDetectionStarted();

        void onPositionFound(float latitude, float longitude);

        /** Every location provider is switched off in the system settings. */
        void onGpsDisabled();

        /** The user refused the location permission. */
        void onDetectionCancelled();

        /** No position within the timeout, or no provider on the device. */
        void onDetectionFailed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            onDetectionTimeout();
        }
    };
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopUpdates();
            getDetectionCallback().onPositionFound((float) location.getLatitude(), (float) location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private DetectionCallback callback;
    private LocationManager locationManager;
    private int timeoutSeconds = 30;
    private boolean detecting;

    protected abstract DetectionCallback createDetectionCallback();

    protected abstract String getScreenName();

    private DetectionCallback getDetectionCallback() {
        if (callback == null) {
            callback = createDetectionCallback();
        }
        return callback;
    }

    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Whether the device has a network or GPS provider at all, switched on or not.
     */
    protected boolean canDetectLocation() {
        LocationManager manager = getLocationManager();
        if (manager != null) {
            for (String provider : PROVIDERS) {
                if (manager.getAllProviders().contains(provider)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void setDetectionTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    /**
     * Runs when no position came within the timeout; detection has already stopped.
     */
    protected void onDetectionTimeout() {
        getDetectionCallback().onDetectionFailed();
    }

    protected void startLocationDetection() {
        Bugsnag.leaveBreadcrumb(getScreenName() + ": location detection");
        if (!canDetectLocation()) {
            getDetectionCallback().onDetectionFailed();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION_PERMISSION);
        } else {
            requestUpdates();
        }
    }

    /**
     * Stops a running detection without a callback.
     */
    protected void cancelLocationDetection() {
        stopUpdates();
    }

    @SuppressWarnings("MissingPermission")
    private void requestUpdates() {
        LocationManager manager = getLocationManager();
        stopUpdates();
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                detecting = true;
                handler.postDelayed(timeout, timeoutSeconds * 1000L);
                return;
            }
        }
        getDetectionCallback().onGpsDisabled();
    }

    private void stopUpdates() {
        if (detecting) {
            detecting = false;
            handler.removeCallbacks(timeout);
            getLocationManager().removeUpdates(listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestUpdates();
            } else {
                getDetectionCallback().onDetectionCancelled();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (canDetectLocation()) {
            getDetectionCallback().onDetectionStarted();
        }
    }

    @Override
    protected void onStop() {
        stopUpdates();
        super.onStop();
    }
}
