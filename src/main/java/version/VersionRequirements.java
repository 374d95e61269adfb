package version;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import se.bratato.BratatoApplication;
import se.bratato.activity.NewVersionActivity;

/**
 * The application versions (version codes) the server requires and recommends, from the
 * Required-/Recommended-Application-Version headers of every response; 0 means none. When this
 * app's version is below the required one, the update screen is shown (without a way back into
 * the app); below the recommended one, it is offered once per run.
 */
public final class VersionRequirements {
    public static final VersionRequirements INSTANCE = new VersionRequirements();

    /** This app's version code, the one it sends as Application-Version. */
    private static final int APP_VERSION = 222;

    private int requiredVersion;
    private int recommendedVersion;
    private boolean recommendationShown;

    private VersionRequirements() {
    }

    public synchronized int getRequiredVersion() {
        return requiredVersion;
    }

    public synchronized int getRecommendedVersion() {
        return recommendedVersion;
    }

    public void setRequirements(int required, int recommended) {
        final boolean show;
        final boolean updateRequired = required > APP_VERSION;
        synchronized (this) {
            requiredVersion = required;
            recommendedVersion = recommended;
            show = updateRequired || (recommended > APP_VERSION && !recommendationShown);
            recommendationShown |= show;
        }
        if (show) {
            // Headers are read on the request's thread; the screen is started from the main one,
            // from the application context, so as a new task.
            final Context context = new ContextWrapper(BratatoApplication.appContext) {
                @Override
                public void startActivity(Intent intent) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            };
            new Handler(Looper.getMainLooper()).post(() -> NewVersionActivity.start(context, updateRequired));
        }
    }
}
