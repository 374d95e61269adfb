package category

/**
 * The category tree from GET /categories. ApiWrapper's header handler passes on the categories
 * version each response requires (Required-Categories-Version).
 */
object CategoryRepository {

    /** The categories version the server last required, as sent. */
    var version: String? = null
}
