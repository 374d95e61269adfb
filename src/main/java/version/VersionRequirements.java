package version;

/**
 * The application versions (version codes) the server requires and recommends, from the
 * Required-/Recommended-Application-Version headers of every response; 0 means none.
 */
public final class VersionRequirements {
    public static final VersionRequirements INSTANCE = new VersionRequirements();

    private int requiredVersion;
    private int recommendedVersion;

    private VersionRequirements() {
    }

    public synchronized int getRequiredVersion() {
        return requiredVersion;
    }

    public synchronized int getRecommendedVersion() {
        return recommendedVersion;
    }

    public synchronized void setRequirements(int required, int recommended) {
        requiredVersion = required;
        recommendedVersion = recommended;
    }
}
