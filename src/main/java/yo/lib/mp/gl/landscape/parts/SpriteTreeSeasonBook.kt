/*
 * Shows a landscape part as a sprite tree loaded per season, with the season id used as the file
 * name. The tree comes from app assets or, after useNativeLandscape, from a download directory for
 * the landscape. doInit waits for the renderer to be ready; the load then starts at once if the
 * part is attached, or on the next doAttach. A finished load swaps the old tree for the new one
 * and, while attached, puts its root into the part's dob, fading it in over the landscape stub
 * that covers the ground while nothing is shown. Only one load task is tracked at a time:
 * startSeasonLoad and refreshSeason cancel any earlier one, while doCreatePreloadTask throws
 * beside one.
 */
package yo.lib.mp.gl.landscape.parts

import core.Config
import core.Diagnostics
import core.Log
import threading.Threads

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiRendererTask
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.SpriteTreeDownloadTask

import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TimeoutTask

import time.Timer

import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.appdata.AppdataServer
import yo.lib.mp.model.location.climate.SeasonMap

open class SpriteTreeSeasonBook : SeasonBook {

    /**
     * Passed as the version of each download task; set only by useNativeLandscape.
     */
    private var resourceIndex = 0

    /**
     * Landscape sub path for downloads; null while files come from app assets, which also makes
     * scheduleFileUsageMark do nothing.
     */
    private var nativeLandscapePath: String? = null

    /**
     * True only between addSpriteTreeToContainer and removeSpriteTreeFromContainer, and returned
     * by isContentReady.
     */
    @JvmField
    protected var containerFilled: Boolean = false

    /**
     * The one tracked load, assigned before it starts and cleared by the finish callback, by
     * refreshSeason when it cancels, and by doDispose.
     */
    private var seasonLoadTask: PixiRendererTask? = null

    private var spriteTree: SpriteTree? = null

    private var landscapeStub: LandscapeStub? = null

    /**
     * Season of seasonLoadTask; refreshSeason compares it to avoid a second load of the same
     * season.
     */
    private var loadingSeasonId: String? = null

    private var seasonFadeInTimer: Timer? = null

    /**
     * Alpha of the shown container, from 0 to 1, copied to it by applyFadeAlpha.
     */
    private var seasonAlpha = 0f

    /**
     * When true, a stub is placed if attach or a load begins with no tree to show.
     */
    @JvmField
    protected var createStubOnAttach = true

    /**
     * Set when the renderer becomes ready before attach, so that doAttach starts the load instead.
     */
    private var pendingSeasonLoad = false
    /**
     * Set by loadStartListener and reset on finish, so that a finish without a recorded start is
     * logged.
     */
    private var seasonLoadStarted = false
    /**
     * Chooses between createPackedLoadTask and createUrlLoadTask in createLoadTask.
     */
    private var fileResidence = FILE_RESIDENCE_APP_ASSETS

    constructor(name: String) : super(name)

    /**
     * Requires spriteTree with a root. The root becomes the container, so applyFadeAlpha then acts
     * on it; with no stub present, the fade is skipped.
     */
    private fun addSpriteTreeToContainer() {
        containerFilled = true

        val spriteTree = checkNotNull(spriteTree)
        val root = checkNotNull(spriteTree.getRoot())

        (dob as DisplayObjectContainer).addChild(root)
        setContainer(root)

        if (landscapeStub != null) {
            fadeInSeason()
        }

        onSpriteTreeAttached()
    }

    /**
     * Needs the landscape stage. When animation is disabled, the stub is dropped and alpha is set
     * to 1 at once. Otherwise alpha starts at 0 and a 16 ms timer drives fadeInTickListener. A
     * timer that is still set at this point is only reported, and its reference is then replaced.
     */
    fun fadeInSeason() {
        val stage = checkNotNull(landscape.stage)
        if (stage.renderer.isAnimationDisabled()) {
            if (landscapeStub != null) {
                removeLandscapeStub()
            }
            seasonAlpha = 1f
            applyFadeAlpha()
            return
        }
        seasonAlpha = 0f
        applyFadeAlpha()
        if (seasonFadeInTimer != null) {
            Diagnostics.reportException(IllegalStateException("seasonFadeInTimer != null"))
        }
        val timer = Timer(16L)
        timer.tickEvent.add(fadeInTickListener)
        timer.start()
        seasonFadeInTimer = timer
    }

    private fun createPackedLoadTask(renderer: MpPixiRenderer, fileName: String): PixiRendererTask {
        val url = buildAssetUrl(fileName)

        return SpriteTreeDiskLoadTask(
            renderer = renderer,
            path = url,
            priority = 4,
        )
    }

    /**
     * Downloads <fileName> from LANDSCAPE_ROOT_URL/<sub path> into appdata/landscape/<sub path>,
     * with resourceIndex as the version. The first change event marks the season file as used, and
     * the landscape is given the task when it starts; both listeners fire once.
     */
    private fun createUrlLoadTask(renderer: MpPixiRenderer, fileName: String): PixiRendererTask {
        val landscapeSubPath = this.nativeLandscapePath
        val rootUrl = AppdataServer.LANDSCAPE_ROOT_URL + "/" + landscapeSubPath
        val relativePath = AppdataServer.buildRelativePathForLandscapeResource("$landscapeSubPath/$fileName")
        val loadTask = SpriteTreeDownloadTask(
            renderer = renderer,
            fileName = fileName,
            version = this.resourceIndex,
            dirUrl = rootUrl,
            dirPath = "appdata/landscape/$landscapeSubPath",
        )
        loadTask.loadState = 12

        loadTask.changeEvent.addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                markSeasonFileUsage(relativePath)
            }
        })

        loadTask.onStartSignal.addOnce(object : EventListener<EventBase> {
            override fun onEvent(event: EventBase?) {
                getLandscape().addDownloadTask(loadTask)
            }
        })


        return loadTask
    }

    /**
     * fileResidence picks the source, and any other value throws. Both kinds of task then report
     * start and finish to this part's shared listeners.
     */
    private fun createLoadTask(renderer: MpPixiRenderer, fileName: String): PixiRendererTask {
        val loadTask = when (fileResidence) {
            FILE_RESIDENCE_APP_ASSETS -> createPackedLoadTask(renderer, fileName)
            FILE_RESIDENCE_LANDSCAPE_URL -> createUrlLoadTask(renderer, fileName)
            else -> error("Unexpected fileResidence=${fileResidence}")
        }

        loadTask.onStartSignal.add(loadStartListener)
        loadTask.onFinishCallback = loadFinishListener

        return loadTask
    }

    /**
     * Requires a stub; removes it from the dob, disposes it and clears the field.
     */
    private fun removeLandscapeStub() {
        val container = dob as DisplayObjectContainer
        val stub = checkNotNull(landscapeStub)
        container.removeChild(stub)
        stub.dispose()
        landscapeStub = null
    }

    /**
     * Added in doInit and removed in doDispose.
     */
    private val rendererReadyListener = object: EventListener<Any> {
        override fun onEvent(value: Any?) {
            if (isAttached) {
                startSeasonLoad()
            } else {
                pendingSeasonLoad = true
            }
        }
    }

    /**
     * Tells the landscape that a part load began, unless the part is already disposed, which is
     * reported instead.
     */
    private val loadStartListener = object: EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            seasonLoadStarted = true
            if (isDisposed) {
                Diagnostics.reportException(IllegalStateException("SpriteTreeSeasonBook LoadTask.onStartSignal(), but part disposed"))
                return
            }

            getLandscape().onPartLoadStart()
        }
    }

    private val loadFinishListener = object: Task.FinishCallback {
        // Runs on every finish. The task and loadingSeasonId are detached and cleared first, so a
        // load that did not succeed leaves the current tree in place. A successful load in a
        // disposed part only disposes the new tree. Otherwise seasonId is updated, the old tree is
        // taken out while attached and then disposed, and the new tree is shown if the part is
        // attached.
        private fun applyLoadedSeason() {
            val task = checkNotNull(this@SpriteTreeSeasonBook.seasonLoadTask)
            if (task.isRunning()) {
                throw IllegalStateException("seasonLoadTask is running")
            }
            if (!task.isStarted()) {
                throw IllegalStateException("seasonLoadTask was not started")
            }
            val loadedSeasonId = loadingSeasonId ?: throw IllegalStateException("SeasonBook, loadingSeasonId is null, skipped, this=" + this)

            task.onStartSignal.remove(loadStartListener)

            task.onFinishCallback = null

            this@SpriteTreeSeasonBook.seasonLoadTask = null
            loadingSeasonId = null

            if (!task.isSuccess()) {
                return
            }

            if (isDisposed) {
                val tree = checkNotNull(task.spriteTree)
                tree.dispose()
                return
            }

            seasonId = loadedSeasonId

            if (isAttached) {
                removeSpriteTreeFromContainer()
            }
            spriteTree?.dispose()
            this@SpriteTreeSeasonBook.spriteTree = task.spriteTree
            val landscapeInfo = getLandscape().getInfo()
            if (this@SpriteTreeSeasonBook.spriteTree == null) {
                throw IllegalStateException("spriteTree is null, loadedSeasonId=" + loadedSeasonId + ", landscape=" + landscapeInfo.getId() + ", task.error=" + task.getError() + ", task.isSuccess=" + task.isSuccess() + ", task.isCancelled=" + task.isCancelled())
            }

            if (isAttached) {
                addSpriteTreeToContainer()
            }
        }

        // The landscape is notified after applyLoadedSeason whatever the outcome, unless
        // applyLoadedSeason throws.
        override fun onFinish(event: TaskEvent) {
            if (!seasonLoadStarted) {
                Log.info("Season load start is not recorded, path=${path}")
            }
            seasonLoadStarted = false
            applyLoadedSeason()

            getLandscape().onPartLoadFinish()
        }
    }

    /**
     * Each tick adds the elapsed share of a 600 ms fade. With 16 ms ticks, alpha is about 0.987
     * after 37 ticks and passes 1 on the 38th. It is then clamped to 1, the timer stops and
     * unhooks itself, and the stub is removed.
     */
    private val fadeInTickListener = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            val timer = checkNotNull(seasonFadeInTimer)

            val time = timer.getDeltaMs() // ms passed from last timer event
            val normal = time / 600f // share of the 600 ms fade-in passed since the last tick

            seasonAlpha += normal
            if (seasonAlpha > 1) {
                seasonAlpha = 1f

                timer.stop()
                timer.tickEvent.remove(this)
                seasonFadeInTimer = null

                if (landscapeStub != null) {
                    removeLandscapeStub()
                }
            }

            applyFadeAlpha()
        }
    }

    private fun applyFadeAlpha() {
        val c = checkNotNull(customContainer)
        c.setAlpha(seasonAlpha)
    }

    /**
     * Clears the shown root from the container, puts up a stub if needed, cancels any earlier load
     * and starts one for the resolved season. The old tree stays in spriteTree until a new one
     * replaces it.
     */
    private fun startSeasonLoad() {
        val renderer = getRenderer()
        if (customContainer != null) {
            removeSpriteTreeFromContainer()
        }
        if (this.landscapeStub == null && createStubOnAttach) {
            createLandscapeStub()
        }
        val task = this.seasonLoadTask
        if (task != null) {
            task.cancel()
        }
        val seasonId = resolveSeasonId()
        loadingSeasonId = seasonId
        val loadTask = createLoadTask(renderer, seasonId)
        // Set before the start, since a task may finish within it.
        seasonLoadTask = loadTask
        loadTask.start()
    }

    /**
     * assetRoot overrides the landscape's assets directory when set.
     */
    private fun buildAssetUrl(fileName: String): String {
        val landscape = getLandscape()
        val assetsPath = this.assetRoot ?: landscape.assetsDir
        return "assets://$assetsPath/$fileName"
    }

    /**
     * Loads and assigns the sprite tree related to the current season id.
     * Does not remove the currently active spriteTree.
     */
    override fun refreshSeason() {
        val seasonId = resolveSeasonId()
        val loadingSeasonId = this.loadingSeasonId
        // A load already heading for this season is left to finish; a load for another season is
        // cancelled and forgotten.
        if (loadingSeasonId  != null) {
            if (loadingSeasonId  == seasonId) {
                return
            }
            val task = checkNotNull(seasonLoadTask)
            task.cancel()
            seasonLoadTask = null
        }
        // Nothing is loaded when the resolved season is already shown.
        if (seasonId == this.seasonId) return
        val renderer = getRenderer()
        if (seasonLoadTask != null) {
            throw IllegalStateException("seasonLoadTask is not null, seasonId=${seasonId}")
        }
        this.loadingSeasonId = seasonId
        val loadTask = createLoadTask(renderer, seasonId)
        // Set before the start, since a task may finish within it.
        seasonLoadTask = loadTask
        loadTask.start()
    }

    /**
     * Covers the ground below the horizon with a stub as wide as the view. For example, horizon
     * 400, view height 1000 and vector scale 1 give y 399 and height 600, so the stub starts one
     * vector unit above the horizon.
     */
    private fun createLandscapeStub() {
        if (landscapeStub != null) throw RuntimeException("landscapeStub is not null")
        val stub = LandscapeStub(getView())
        val horizon = getView().getHorizonLevel()
        val container = dob as DisplayObjectContainer
        container.addChild(stub)
        stub.setY(horizon - getVectorScale())
        stub.setWidth(getView().getWidth())
        stub.setHeight(getView().getHeight() - horizon)
        landscapeStub = stub
    }

    /**
     * Called right after the new root becomes the container.
     */
    protected fun onSpriteTreeAttached() { }

    protected fun onBeforeSpriteTreeRemoved() { }

    protected fun getSpriteTree(): SpriteTree? = spriteTree

    /**
     * Only sets the field; nothing is attached or disposed.
     */
    protected fun setSpriteTree(tree: SpriteTree?) {
        spriteTree = tree
    }

    override fun getHasCustomContainer(): Boolean {
        return customContainer != null
    }

    /** The children find their dobs only in a season's tree, not in the empty container between two. */
    override fun isContentReady(): Boolean = containerFilled

    /**
     * Stops any fade, detaches the current container from the dob only if it is still its child,
     * and installs a new empty container. The tree itself is not disposed.
     */
    private fun removeSpriteTreeFromContainer() {
        containerFilled = false

        onBeforeSpriteTreeRemoved()

        val timer = seasonFadeInTimer
        if (timer != null) {
            timer.stop()
            timer.tickEvent.remove(fadeInTickListener)
        }
        seasonFadeInTimer = null

        val c = customContainer
        if (c != null) {
            val container = dob as DisplayObjectContainer
            if (c.parent === container) {
                container.removeChild(c)
            }
        }
        setContainer(DisplayObjectContainer())
    }

    /**
     * Switches every load task created afterwards to downloads for this landscape.
     */
    fun useNativeLandscape(landscape: Landscape, resourceIndex: Int) {
        fileResidence = FILE_RESIDENCE_LANDSCAPE_URL
        nativeLandscapePath = AppdataServer.resolveNativeLandscapePath(landscape.getInfo().getId())
        this.resourceIndex = resourceIndex
    }

    /**
     * Requires the part to be attached and a tree to be loaded; a null key yields null.
     */
    override fun buildDobForKeyOrNull(key: String?): DisplayObject? {
        if (!isAttached) {
            throw IllegalStateException("SeasonBook is not attached")
        }
        if (key == null) return null
        return checkNotNull(spriteTree).getDobForKey(key)
    }

    /**
     * A load deferred by rendererReadyListener starts here. Without a tree, only a stub is placed.
     * With a tree, the tree is shown again, and refreshSeason then loads another season if the
     * resolved one has changed.
     */
    override fun doAttach() {
        if (pendingSeasonLoad) {
            pendingSeasonLoad = false
            startSeasonLoad()
            return
        }
        val spriteTree = this.spriteTree
        if (spriteTree == null) {
            if (createStubOnAttach) {
                createLandscapeStub()
            }
            return
        }
        if (spriteTree.getRoot() == null) {
            throw IllegalStateException("SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, seasonId=${seasonId}, path=${path}")
        }
        addSpriteTreeToContainer()
        refreshSeason()
    }

    /**
     * Creates the load without starting it and wraps it in a TimeoutTask of 2000 ms. Throws if a
     * load is already tracked.
     */
    override fun doCreatePreloadTask(): Task {
        val renderer = getRenderer()
        val seasonId = resolveSeasonId()
        if (seasonLoadTask != null) {
            throw IllegalStateException("seasonLoadTask is not null, seasonId=${seasonId}")
        }
        loadingSeasonId = seasonId
        val loadTask = createLoadTask(renderer, seasonId)

        seasonLoadTask = loadTask
        val result = TimeoutTask(2000L, loadTask)
        result.setName("SpriteTreeSeasonBook.doCreatePreloadTask, timeoutTask")
        return result
    }

    /**
     * Removes the stub and the shown container; the tree is kept for the next doAttach.
     */
    override fun doDetach() {
        if (landscapeStub != null) {
            removeLandscapeStub()
        }
        removeSpriteTreeFromContainer()
    }

    /**
     * A running load is cancelled; a task that is not running only loses this part's listeners, so
     * its callback cannot reach the disposed part. The tree and the fade timer are released before
     * super runs.
     */
    override fun doDispose() {
        getRenderer().onReady.remove(rendererReadyListener)

        val task = this.seasonLoadTask
        if (task != null) {
            Log.debug("seasonLoadTask.isRunning()=${task.isRunning()}")
            if (task.isRunning()) {
                task.cancel()
            } else {
                task.onStartSignal.remove(loadStartListener)
                task.onFinishCallback = null
            }
            this.seasonLoadTask = null
        }
        spriteTree?.dispose()
        spriteTree = null
        seasonFadeInTimer?.stop()
        seasonFadeInTimer?.tickEvent?.remove(fadeInTickListener)
        seasonFadeInTimer = null

        super.doDispose()
    }

    override fun doHalfDayTick() {
        scheduleFileUsageMark()
    }

    override fun doInit() {
        getRenderer().onReady.add(rendererReadyListener)
    }

    /**
     * Runs the mark on a worker thread each half-day tick, and skips it if the part is disposed by
     * then.
     */
    private fun scheduleFileUsageMark() {
        // No season shown yet, or files from app assets, means no file to mark.
        if (seasonId == null || nativeLandscapePath == null) return

        val relativePath = AppdataServer.buildRelativePathForLandscapeResource("${nativeLandscapePath}/$seasonId")
        Threads.getWorker().post {
            if (isDisposed) return@post
            markSeasonFileUsage(relativePath)
        }
    }

    /**
     * Requires the text after the first slash to be a season id from SeasonMap.SEASONS; otherwise
     * both values are recorded in Diagnostics and it throws. The usage lasts 12 hours (43,200,000
     * ms) with Config.fastSeasonMark, otherwise 7 days (604,800,000 ms).
     */
    private fun markSeasonFileUsage(path: String) {
        val slashIndex = path.indexOf("/")
        if (slashIndex == -1) throw IllegalStateException("slash missing in path")
        val seasonId = path.substring(slashIndex + 1)
        if (!SeasonMap.SEASONS.contains(seasonId)) {
            Diagnostics.setExtra("season", seasonId)
            Diagnostics.setExtra("filePath", path)
            throw IllegalStateException("File name is not a season")
        }
        val ttlMs = when {
            Config.fastSeasonMark -> 12 * 3600L * 1000
            else -> 7 * 24 * 3600L * 1000
        }
        YoModel.appdataRepo.markFileUsage(path, ttlMs)
    }

    companion object {
        private const val FILE_RESIDENCE_APP_ASSETS = 1
        private const val FILE_RESIDENCE_LANDSCAPE_URL = 2
    }
}
