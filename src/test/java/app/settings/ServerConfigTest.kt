/*
 * Checks that configure stores the login and password it is given on ServerConfig.
 */
package app.settings

import org.junit.Assert.assertEquals
import org.junit.Test

class ServerConfigTest {
    @Test
    fun configureSetsTheCredentials() {
        ServerConfig.configure("https://127.0.0.1", "user", "secret")
        assertEquals("user", ServerConfig.login)
        assertEquals("secret", ServerConfig.password)
    }
}
