package fb

/** Keeps the sprite-tree node a display object was built from, so its children can be added later. */
class FbDisplayObjectHolder(private val dob: FbDisplayObject) {
    fun getRootDob(): FbDisplayObject = dob

    /** The node's child with the given name, or null. */
    fun getDob(name: String): FbDisplayObject? {
        // Only direct children are searched; with duplicate names the first one wins.
        for (i in 0 until dob.childCount) {
            val child = dob.getChild(i)
            if (child.name == name) return child
        }
        return null
    }
}
