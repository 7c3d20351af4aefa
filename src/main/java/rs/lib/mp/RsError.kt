package rs.lib.mp

/**
 * An error a task finishes with: its kind (for example "error" or "httpError"), a message for the
 * user and optional details for the log.
 */
open class RsError(
    @JvmField val id: String,
    val message: String?,
    private val details: String? = null
) {
    /**
     * Details are for logs; toString lists them after the message only when they are not null.
     */
    fun details(): String? = details

    override fun toString(): String {
        return if (details != null) "RsError($id, $message, $details)" else "RsError($id, $message)"
    }
}
