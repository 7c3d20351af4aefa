package resource

import java.io.InputStream

/** Tells where a resource's bytes are and opens them. */
interface ResourceLocator {
    /**
     * PathLocator opens a new stream on each call, and the caller must close it.
     */
    fun open(): InputStream
}
