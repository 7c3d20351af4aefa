/*
 * Turns a loaded FbDisplayObject description into display objects whose images are regions of one
 * shared PixiTexture. At construction, every descendant of the tree's top-level children that is
 * flagged for caching is indexed by name. Key lookups then build either a single node or a node
 * with its uncached descendants. Nodes of type image and movieClip become textured leaves, and any
 * other node becomes a container. Containers that carry an FbDisplayObjectHolder in data can later
 * receive children by key, placed in the described order.
 */
package rs.lib.mp.pixi

import core.Diagnostics
import core.Log
import fb.FbDisplayObject
import fb.FbDisplayObjectHolder
import fb.FbRegion

class SpriteTree(private val texture: PixiTexture, private val dobTree: FbDisplayObject) {
    /**
     * Container tree built lazily from the whole dob tree.
     */
    private var root: DisplayObjectContainer? = null
    private var disposed = false
    private var scale = 1.0f
    /**
     * Holds only the nodes whose cacheFlag converts to true, keyed by name. A later node with the
     * same name replaces an earlier one.
     */
    private val nodesByKey = HashMap<String, FbDisplayObject>()


    /**
     * Only the children of dobTree are walked, so the top node itself is never indexed.
     */
    init {
        val n = dobTree.childCount
        for (i in 0 until n) {
            registerNode(checkNotNull(dobTree.getChild(i)))
        }
    }

    /**
     * A region and a position are required. Pivot, rotation and alpha are applied only when
     * present and not NaN; otherwise those properties are left untouched.
     */
    private fun buildImage(node: FbDisplayObject): DisplayObject {
        val region = node.region
        require(region != null) { "SpriteTreeLoadTask.buildImage(), \"region\" node missing, skipped" }
        val texturePiece = buildTexture(region)
        val image = NamedTextureRegion(texturePiece)
        image.name = null
        if (node.name != null) {
            image.name = node.name
        }
        image.x = checkNotNull(node.x).toFloat()
        image.y = checkNotNull(node.y).toFloat()

        node.pivotX?.toFloat()?.let {
            if (!it.isNaN()) {
                image.pivotX = it
            }
        }
        node.pivotY?.toFloat()?.let {
            if (!it.isNaN()) {
                image.pivotY = it
            }
        }
        node.rotation?.toFloat()?.let {
            if (!it.isNaN()) {
                image.rotation = it
            }
        }
        node.alpha?.toFloat()?.let {
            if (!it.isNaN()) {
                image.alpha = it
            }
        }
        return image
    }

    private fun buildMovieClip(node: FbDisplayObject): DisplayObject {
        val textures = requireNotNull(buildTexturesForNode(node)).toTypedArray()
        val sprite = AnimatedTextureSprite(textures)
        sprite.name = node.name
        sprite.x = checkNotNull(node.x).toFloat()
        sprite.y = checkNotNull(node.y).toFloat()
        node.pivotX?.toFloat()?.let {
            if (!it.isNaN()) {
                sprite.pivotX = it
            }
        }
        node.pivotY?.toFloat()?.let {
            if (!it.isNaN()) {
                sprite.pivotY = it
            }
        }
        node.rotation?.toFloat()?.let {
            if (!it.isNaN()) {
                sprite.rotation = it
            }
        }
        node.alpha?.toFloat()?.let {
            if (!it.isNaN()) {
                sprite.alpha = it
            }
        }
        return sprite
    }

    /**
     * A node with regionCount 0 must have a single region, or checkNotNull throws. Otherwise the
     * frames follow the region order.
     */
    private fun buildTexturesForNode(node: FbDisplayObject?): ArrayList<TextureRegion>? {
        if (node == null) {
            Log.info("SpriteTree.buildTexturesForNode(), node missing")
            return null
        }
        val result = ArrayList<TextureRegion>()
        val n = node.regionCount
        if (n == 0) {
            val region = checkNotNull(node.region)
            result.add(buildTexture(region))
        } else {
            for (i in 0 until n) {
                val region = node.getRegionAt(i)
                result.add(buildTexture(region))
            }
        }
        return result
    }

    private fun buildTexture(region: FbRegion): TextureRegion {
        val x = region.x.toFloat()
        val y = region.y.toFloat()
        val width = region.width.toFloat()
        val height = region.height.toFloat()
        return TextureRegion(texture, Rect(x, y, width, height))
    }

    private fun registerNode(node: FbDisplayObject) {
        val n = node.childCount
        for (i in 0 until n) {
            val child = node.getChild(i)
            registerNode(child)
        }
        val cacheFlag = node.cacheFlag
        // A cached node must have a name, or construction throws.
        if (cacheFlag?.toBoolean() == true) {
            val key = checkNotNull(node.name)
            nodesByKey[key] = node
        }
    }

    /**
     * Images and movie clips come back as leaves, so their described children are ignored.
     */
    fun buildDisplayObjectTree(fbDob: FbDisplayObject): DisplayObject {
        val dob = buildDob(fbDob)
        if (dob !is DisplayObjectContainer) return dob

        if (fbDob.childCount > 0) {
            val n = fbDob.childCount
            for (k in 0 until n) {
                val child = fbDob.getChild(k)
                // Any child with a cacheFlag value, true or not, is left out. Those flagged true
                // can still be reached through the key lookups.
                if (child.cacheFlag == null) { // if child is not cached child
                    val childDob = this.buildDisplayObjectTree(child)
                    dob.addChild(childDob)
                }
            }
        }
        return dob
    }

    /**
     * Build display object tree for the given key. Throws error if key not found.
     */
    fun requireDob(key: String): DisplayObject {
       return checkNotNull(getDobForKey(key))
    }

    /**
     * A missing key is reported to Diagnostics together with the disposed flag, because dispose
     * empties the index.
     */
    fun getDobForKey(key: String): DisplayObject? {
        val node = nodesByKey[key]
        if (node == null) {
            Diagnostics.setProperty("key", key)
            Diagnostics.setBoolean("SpriteTree.isDisposed", disposed)
            Diagnostics.setException(IllegalStateException("SpriteTree, dob not found"))
            return null
        }
        return buildDisplayObjectTree(node)
    }

    /**
     * Builds only this node, without children, and attaches a holder so that addChildFromKey or
     * addChildWithDob can add children to it later.
     */
    fun loadDob(path: String): DisplayObject? {
        val node = getFbDob(path) ?: return null
        val dob = buildDob(node)
        dob.data = FbDisplayObjectHolder(node)
        return dob
    }

    fun buildDob(fbDob: FbDisplayObject): DisplayObject {
        val type = fbDob.type
        var dob : DisplayObject? = null
        if (type != null) {
            when {
                "image" == type -> {
                    dob = this.buildImage(fbDob)
                }
                "movieClip" == type -> {
                    dob = this.buildMovieClip(fbDob)
                }
            }
        }
        if (dob == null) {
            dob = DisplayObjectContainer()
            dob.name = null
            if (fbDob.name != null) {
                dob.name = fbDob.name
            }

            // y is required only when x is present. A container without x keeps its default
            // position.
            if (fbDob.x != null) {
                dob.x = fbDob.x!!.toFloat()
                dob.y = checkNotNull(fbDob.y).toFloat()
            }

            fbDob.pivotX?.toFloat()?.let {
                if (!it.isNaN()) {
                    dob.pivotX = it
                }
            }
            fbDob.pivotY?.toFloat()?.let {
                if (!it.isNaN()) {
                    dob.pivotY = it
                }

            }
            fbDob.rotation?.toFloat()?.let {
                if (!it.isNaN()) {
                    dob.rotation = it
                }
            }
            fbDob.alpha?.toFloat()?.let {
                if (!it.isNaN()) {
                    dob.alpha = it
                }
            }

        }
        return dob
    }

    fun findDob(key: String): DisplayObject? {
       return nodesByKey[key]?.let { buildDob(it) }
    }

    fun getTextures(key: String) = checkNotNull(findTextures(key))

    fun findTextures(key: String): Array<TextureRegion>? {
        val node = nodesByKey[key]
        if (node == null) {
            Log.info("SpriteTree.buildTexturesForKey(), node not found, key=$key")
            return null
        }
        return buildTexturesForNode(node)?.toTypedArray()
    }

    /**
     * After this, every key lookup finds nothing. Display objects built earlier still reference
     * regions of the disposed texture.
     */
    fun dispose() {
        disposed = true
        nodesByKey.clear()
        root = null
        texture.dispose()
    }

    fun getFbDob(key: String): FbDisplayObject? {
        return nodesByKey[key]
    }

    /**
     * The parent must carry a holder, for example from loadDob or addChildWithDob. The new child
     * gets its full uncached subtree but no holder of its own.
     */
    fun addChildFromKey(parent: DisplayObjectContainer, key: String): DisplayObject? {
        val dobHolder = parent.data as? FbDisplayObjectHolder ?: throw IllegalArgumentException("parent doesn't have fbDob")
        val fbDob = dobHolder.getDob(key) ?: return null
        val newChild = buildDisplayObjectTree(fbDob)
        addChildToParent(parent, newChild)
        return newChild
    }

    /**
     * Builds the child alone and gives it its own holder, so it can serve as a parent for later
     * keyed additions.
     */
    fun addChildWithDob(parent: DisplayObjectContainer, key: String): DisplayObject? {
        val dobHolder = parent.data as? FbDisplayObjectHolder ?: throw IllegalArgumentException("parent doesn't have fbDob")
        val fbDob = dobHolder.getDob(key) ?: return null
        val newChild = buildDob(fbDob)
        newChild.data = FbDisplayObjectHolder(fbDob)
        addChildToParent(parent, newChild)
        return newChild
    }

    /**
     * Built on the first call and cached until dispose. The cast throws if the top node is an
     * image or a movie clip.
     */
    fun getRoot(): DisplayObjectContainer? {
        if (root == null) {
            root = buildDisplayObjectTree(dobTree) as DisplayObjectContainer
        }
        return root
    }

    companion object {

        fun addChildToParent(parent: DisplayObjectContainer, newChild: DisplayObject) {

            val dobHolder = parent.data as? FbDisplayObjectHolder ?: throw IllegalArgumentException("parent doesn't have fbDob")

            val fbParent = dobHolder.getRootDob()

            insertChildInOrder(parent, fbParent, newChild)
        }

        /**
         * Walks the described child list once to find where child belongs among the parent's
         * existing children. For each existing child, the scan stops at its described counterpart,
         * or sets index if the new child's name comes first. E.g. described order a, b, c, d,
         * parent holding a, d, adding c: a matches at i 0; for d the scan passes a and b and
         * reaches c, so index is 1, giving a, c, d. If nothing is found, index stays -1 and is
         * passed to addChildAt unchanged.
         */
        private fun insertChildInOrder(parent: DisplayObjectContainer, fbDob: FbDisplayObject, child: DisplayObject) {
            var index = -1
            val fbChildCount = fbDob.childCount
            // the fb child index keeps advancing across the parent's children
            var i = 0
            for (parentIndex in 0 until parent.children.size) {
                val parentChild = parent.getChildAt(parentIndex)
                while (i < fbChildCount) {
                    val cacheChild = fbDob.getChild(i)
                    if (cacheChild.name == parentChild.name) {
                        break
                    } else if (cacheChild.name == child.name) {
                        index = parentIndex
                        break
                    }
                    i++
                }
                if (index != -1) {
                    break
                }
            }
            parent.addChildAt(child, index)
        }
    }


}
