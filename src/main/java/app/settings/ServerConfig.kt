/*
 * Keeps one process-wide server address and credentials that configure sets together; only login
 * and password are readable outside.
 */
package app.settings

object ServerConfig {
    private var baseUrl: String? = null

    var login: String? = null
        private set

    var password: String? = null
        private set

    fun configure(baseUrl: String, login: String, password: String) {
        this.baseUrl = baseUrl
        this.login = login
        this.password = password
    }
}
