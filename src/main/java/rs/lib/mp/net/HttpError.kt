/*
 * Carries an HTTP status code alongside an RsError tagged "httpError".
 */
package rs.lib.mp.net

import rs.lib.mp.RsError

class HttpError(
    val statusCode: Int,
    message: String?,
    details: String?
) : RsError(
    "httpError",
    message,
    details
)
