package location

/**
 * The location tree from GET /locations. ApiWrapper's header handler passes on the locations
 * version each response requires (Required-Locations-Version).
 */
object LocationRepository {

    /** The locations version the server last required, as sent. */
    var version: String? = null
}
