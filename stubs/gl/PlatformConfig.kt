// Stand-in for the device's OpenGL ES context configuration; the stand-in context is never lost.
package gl

class PlatformConfig {
    /** The stand-in context lives as long as the process. */
    fun isContextLost(): Boolean = false
}
