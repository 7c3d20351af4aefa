package clouds

/**
 * Something attached to a [Cloud] (for example a light or a shadow of it); disposed with the
 * cloud.
 */
interface CloudAttachment {
    /**
     * Called when the attachment's cloud goes, to free what it holds.
     */
    fun dispose()
}
