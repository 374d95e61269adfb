package version

/**
 * The application versions (version codes) the server requires and recommends, from the
 * Required-/Recommended-Application-Version headers; 0 means none.
 */
object VersionRequirements {

    var requiredVersion = 0
        private set
    var recommendedVersion = 0
        private set

    fun setRequirements(required: Int, recommended: Int) {
        requiredVersion = required
        recommendedVersion = recommended
    }
}
