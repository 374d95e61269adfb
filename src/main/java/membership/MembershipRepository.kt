package membership

/**
 * The membership levels from GET /memberships. ApiWrapper's header handler passes on the
 * memberships version each response requires (Required-Memberships-Version).
 */
object MembershipRepository {

    /** The memberships version the server last required, as sent. */
    var version: String? = null
}
