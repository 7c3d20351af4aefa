/*
 * Populates a landscape part with walking horses and cows, which are role 0 and role 1 in every
 * per-role array. Each role's texture atlas is loaded through its own task, and the atlas is
 * turned into a movie clip vector source that horseSources caches. Sources are fetched through
 * requestHorseSource, either up front as a preload task or lazily by a timer after attach, and
 * doAttach copies them into roleSources, which every new walking horse reads. A walk timer adds
 * one animal per tick while the part plays outside winter, until a child cap set by the areas is
 * reached. Detach disposes the horses and stops both timers; dispose frees the atlases and
 * sources.
 */
package evtalor

import core.Diagnostics
import core.Log
import core.RuntimeFlags
import device.DeviceProfile
import horses.HorseSourceFactory
import landscapecontext.ContextDelta
import random.RandomSource
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.MovieClipVectorSource
import rs.lib.mp.pixi.Dpi
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task
import time.Timer
import util.randomFloat
import util.randomInt
import yo.lib.mp.gl.landscape.core.LandscapePart

open class EvtaLorPart(path: String?, id: String? = null) : LandscapePart(path, id) {
    init {
        setDistance(1000f)
    }

    /**
     * Areas that horses are placed in; lateinit, so they must be assigned before createHorsePart
     * or startInitialHorse reads them.
     */
    lateinit var areas: ArrayList<HorseArea>
    /**
     * Created in createAtlasTasks from doInit, so doInit has to run before requestHorseSource,
     * getHorseSource or doDispose.
     */
    private lateinit var horseAtlasTasks: Array<TextureAtlasLoadTask?>
    /**
     * Per-part cache of sources built from the atlases; once a slot is filled, requestHorseSource
     * answers from it without touching the atlas task.
     */
    private lateinit var horseSources: Array<MovieClipVectorSource?>

    /**
     * Scale factor applied to every horse
     */
    var horseScale = 1f

    // index is the role: 0 - horse, 1 - cow
    private val roleSources = arrayOfNulls<MovieClipVectorSource>(2)

    /**
     * Role whose source is loaded by the preload timer.
     * -1 if there is nothing to preload.
     */
    private var roleToPreload = -1
    private val preloadTimer = Timer(1000, 1)
    /**
     * Adds the next animal on each tick; updateWalkTimer sets its delay again each time it starts
     * it.
     */
    private val walkTimer = Timer(1000, 1)
    /**
     * Cows created since construction, never decreased here; while it equals 1 and a horse source
     * exists, createHorsePart picks only horses.
     */
    private var marfaCount = 0
    /**
     * Horses created since construction; the value 2 marks the second horse, which gets its own
     * name and color.
     */
    private var millieCount = 0
    /**
     * Only initialized in doCreatePreloadTask, which is also the only place rolesLoadedCallback is
     * handed out.
     */
    private lateinit var rolesLoadedTask: ManualTask
    private var loadedRoleCount = 0
    private fun addHorseAndStart() {
        createHorsePart().start()
    }

    private fun updateWalkTimer() {
        var delayMs: Long
        // Decides the child cap: with a horse source and two areas the cap is 2; with one area
        // whose left differs from right, or with only a cow source, the cap is 1.
        val waitingMore = roleSources[0] != null && (areas.size != 1 || areas[0].left == areas[0].right)
        val needTimer = isPlay && this.hasAnyRoleSource() && this.isNotWinter() && this.children.size < (if (waitingMore) 2 else 1)
        // A timer that is already running is left alone, so its pending delay is not restarted.
        if (needTimer == walkTimer.isRunning()) {
            // no change
            return
        }
        if (!needTimer) {
            walkTimer.stop()
            return
        }
        // The first animal comes after one second; with animals present the next waits 10 to 60
        // seconds, e.g. randomFloat 25.3 gives 25300 ms.
        delayMs = 1000
        if (this.children.size > 0) {
            delayMs = (randomFloat(10f, 60f) * 1000).toLong()
        }
        // In static mode the timer is never started, so no animal is added by ticks.
        if (!RuntimeFlags.staticMode) {
            walkTimer.setDelay(delayMs)
            walkTimer.reset()
            walkTimer.start()
        }
    }

    private fun createHorsePart(): WalkingHorsePart {
        var sameAreaAsFirstAdded: HorseArea? = null
        if (children.size != 0) {
            sameAreaAsFirstAdded = (children[0] as WalkingHorsePart).area
        }
        // When a horse already exists and there are several areas, a pick equal to the first
        // child's area is moved to index 1 if it was 0, otherwise to index 0, so the second animal
        // tends to use another area.
        var areaIndex = randomInt(0, areas.size - 1)
        var area = areas[areaIndex]
        sameAreaAsFirstAdded?.let {
            if (area === it && areas.size > 1) {
                areaIndex = if (areaIndex == 0) 1 else 0
                area = areas[areaIndex]
            }
        }
        val hasHorseSource: Boolean = roleSources[0] != null
        val hasCowSource: Boolean = roleSources[1] != null
        // A cow may be mixed in only if its source is loaded and exactly one cow has not yet been
        // created.
        val canAddCow = if (marfaCount != 1) hasCowSource else false
        var role = if (hasHorseSource) 0 else 1
        // A horse is chosen when its source exists and either the coin flip fails or no cow may be
        // added; without a horse source the result is always a cow.
        if (hasHorseSource && (!(RandomSource.nextFloat() < 0.5f) || !canAddCow)) {
            millieCount++
        } else {
            marfaCount++
            role = 1
        }
        val res = addHorsePart(role, area)
        add(res)
        var color = 0xFFFFFF
        if (role != 0) {
            if (role == 1) {
                res.setHorseName("Marfa")
            }
        } else {
            res.setHorseName("Millie")
            // Later checks override earlier ones: the 5% roll beats the second-horse name, and a
            // weekend beats both.
            if (millieCount == 2) {
                res.setHorseName("Franky")
                color = 0xE5E4E4
            }
            if (RandomSource.nextFloat() < 0.05f) {
                res.setHorseName("Oilly")
                color = 0x555555
            }
            if (getContext().calendar.day.isWeekend()) {
                res.setHorseName("Billy")
                color = 0xBF9260
                if (millieCount == 2) {
                    res.setHorseName("Washy")
                    color = 0xEDBE8A
                }
            }
        }
        res.setColor(color)
        return res
    }

    private fun hasAnyRoleSource():Boolean {
        return (roleSources[0] != null) || (roleSources[1] != null)
    }

    private fun isNotWinter(): Boolean {
        return getContext().getSeasonState().getSeasonId() != "winter"
    }

    /**
     * Outside static mode and preload-all, this returns null and sources come later from the
     * preload timer.
     */
    override fun doCreatePreloadTask(): Task? {
        if (!RuntimeFlags.staticMode && !RuntimeFlags.preloadAll) {
            // do not need preload source, we plan to load it on demand
            return null
        }
        rolesLoadedTask = ManualTask()
        // Both roles share one callback, which completes the returned task after two answers.
        requestHorseSource(0, rolesLoadedCallback)
        requestHorseSource(1, rolesLoadedCallback)
        return rolesLoadedTask
    }

    /**
     * Counts every answer, including a null source, so a failed atlas still lets the preload task
     * finish.
     */
    private val rolesLoadedCallback: MovieClipVectorSource.Callback = object : MovieClipVectorSource.Callback {
        override fun onMovieClipVectorSourceReady(source: MovieClipVectorSource?) {
            loadedRoleCount++
            if (loadedRoleCount == 2) {
                rolesLoadedTask.done()
            }
        }
    }

    override fun doInit() {
        createAtlasTasks()
    }

    override fun doAttach() {
        // When no horse source is cached yet, this coin flip picks which role the preload timer
        // will fetch.
        val preloadHorse: Boolean = RandomSource.nextFloat() < 0.5f

        // Only sources already in the cache are usable right after attach; missing ones arrive
        // through sourceReadyCallback.
        roleSources[0] = getHorseSource(0)
        roleSources[1] = getHorseSource(1)

        if(roleSources[0]==null) {
            var role = if(preloadHorse) 0 else 1

            if (role == -1) {
                Diagnostics.reportError(IllegalStateException("role is -1"))
            }
            roleToPreload = role
            preloadTimer.onTick.add(preloadTickListener)
            preloadTimer.start()
        }

        // Starts the initial herd right away only when a source is already present.
        if (isNotWinter() && hasAnyRoleSource() && !RuntimeFlags.staticMode) {
            startInitialHorse()
        }
        // The listener is added before updateWalkTimer so a timer started there has a listener on
        // its first tick.
        walkTimer.onTick.add(walkTickListener)
        updateWalkTimer()
    }

    private val preloadTickListener: EventListener<EventBase> = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            // roleToPreload is set back to -1 once a source has been stored, so a later tick does
            // not request it again.
            if (roleToPreload == -1) {
                Log.i("EvtaLorPart.tickIgnitePreload(), myRoleToPreload is -1, skipped")
                return
            }
            requestHorseSource(roleToPreload, sourceReadyCallback)
        }
    }

    private fun startInitialHorse() {
        var n =  1

        // With a horse source, one animal is created per area; otherwise a single cow is created.
        if(roleSources[0]!=null) {
            n = areas.size
        }

        for(i in 0..<n) {
            createHorsePart().start()
        }
    }

    private val sourceReadyCallback: MovieClipVectorSource.Callback = object : MovieClipVectorSource.Callback {
        override fun onMovieClipVectorSourceReady(source: MovieClipVectorSource?) {
            // Answers that arrive after detach are dropped so a detached part does not gain
            // sources or a running timer.
            if (!this@EvtaLorPart.isAttached) {
                return
            }
            if (source == null) {
                return
            }
            if (roleToPreload == -1) {
                Log.i("EvtaLorPart.onMovieClipVectorSourceReady(), myRoleToPreload = -1, skipped")
                return
            }
            // Stores the source for the requested role and clears the request.
            roleSources[roleToPreload] = source
            roleToPreload = -1


            // In winter the source is kept but no walking is scheduled; a later season change
            // calls updateWalkTimer again.
            if (!isNotWinter()) {
                return
            }


            updateWalkTimer()
        }
    }

    private val walkTickListener: EventListener<EventBase> = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            if (RuntimeFlags.staticMode) return

            // After adding one animal the timer is rescheduled or stopped, depending on the new
            // child count.
            addHorseAndStart()
            updateWalkTimer()
        }
    }

    /**
     * Spawns a walking horse on the "q" special event
     */
    private fun spawnDebugHorse() {
        // Uses reset and walk on the new horse instead of start.
        val horse = createHorsePart()
        horse.reset()
        horse.walk()
    }

    override fun doSpecialEvent(type: String?): Boolean {
        if ("q" == type) {
            spawnDebugHorse()
            return true
        }
        return false
    }

    private fun disposeHorseParts() {
        if (!hasAnyRoleSource()) {
            return
        }
        // The loop only ends once children is empty, so it depends on dispose taking each horse
        // out of children.
        while (this.children.size != 0) {
            val horse = this.children[this.children.size - 1] as WalkingHorsePart
            val role = horse.actor.role
            // Each horse releases the source of its own role before it is disposed.
            checkNotNull(roleSources[role]).release()
            horse.dispose()
        }
    }

    override fun doDetach() {
        disposeHorseParts()
        preloadTimer.onTick.remove(preloadTickListener)
        preloadTimer.stop()
        walkTimer.onTick.remove(walkTickListener)
        walkTimer.stop()
    }

    override fun doDispose() {
        // Unfinished atlas loads are cancelled, and atlases that loaded are disposed along with
        // any cached sources.
        for(i in 0..<horseAtlasTasks.size) {
            val task = horseAtlasTasks[i]
            if (task == null)  continue
            if (!task.isFinished()) {
                task.cancel()
            }
            if (task.isSuccess()) {
                task.atlas.dispose()
            }
        }
        // dispose vector sources from this part if they were loaded
        for(i in 0..1) {
            val source = horseSources[i]
            source?.dispose()
        }
    }

    override fun doPlay(flag: Boolean) {
        walkTimer.setPlay(flag)
        if (flag) {
            // Resuming play may need to start the timer, while pausing is handled by setPlay
            // alone.
            updateWalkTimer()
        }
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (!hasAnyRoleSource()) {
            // preload not finished yet
            return
        }
        // Only a full context change or a season change can switch between winter and other
        // seasons, so other deltas are ignored.
        if (!delta.all && !delta.season) {
            return
        }
        totalUpdate()
    }

    private fun totalUpdate() {
        if (isNotWinter()) {
            updateWalkTimer()
        } else {
            // Winter removes all animals, and updateWalkTimer then stops the timer because
            // isNotWinter is false.
            disposeHorseParts()
            updateWalkTimer()
        }
    }

    private fun createAtlasTasks() {
        // Devices at 240 dpi or more request atlas variant 3; all others pass -1.
        val quality = if (DeviceProfile.getDpi() >= 240) 3 else -1

        horseAtlasTasks = arrayOfNulls<TextureAtlasLoadTask>(2)
        horseSources = arrayOfNulls<MovieClipVectorSource>(2)
        var task = TextureAtlasLoadTask(getRenderer(), "landscape/share/animal/horse", 2)
        task.variant = quality
        horseAtlasTasks[0] = task

        task = TextureAtlasLoadTask(getRenderer(), "landscape/share/animal/cow",2)
        task.variant=quality
        horseAtlasTasks[1] = task
    }

    /**
     * Requests the horse source for the given role. The result is passed to callback.onMovieClipVectorSourceReady()
     */
    fun requestHorseSource(roleValue:Int, callback: MovieClipVectorSource.Callback) {

        // Three paths: a cached source is returned at once, a finished task builds the source now,
        // otherwise a listener waits for the atlas task to finish.
        if (horseSources[roleValue] != null) {
            // already loaded
            callback.onMovieClipVectorSourceReady(horseSources[roleValue])
            return
        }

        // Without a task the callback is never called.
        val task = horseAtlasTasks[roleValue] ?: return

        if (task.isFinished()) {
            // atlas is already loaded, do not wait for the finish signal
            loadHorseSourceFromAtlas(roleValue, task, callback)
            return
        }

        // receive the atlas when it is ready
        task.onFinishSignal.add(AtlasFinishListener(task, this, roleValue, callback))
        // A task already running is only listened to, not started twice.
        if (!task.isRunning()) {
            task.start()
        }
    }

    private class AtlasFinishListener(private val atlasTask: TextureAtlasLoadTask, private val part: EvtaLorPart,
                                      private val index:Int, private val callback: MovieClipVectorSource.Callback) : EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            // Removes itself first so each request is answered once.
            atlasTask.onFinishSignal.remove(this)
            part.loadHorseSourceFromAtlas(index, atlasTask, callback)
        }
    }

    private fun loadHorseSourceFromAtlas(index:Int, atlasTask: TextureAtlasLoadTask, callback: MovieClipVectorSource.Callback) {
    // The source itself is built in AtlasLoadCallback once the atlas is handed over.
    atlasTask.requestAtlas(AtlasLoadCallback(callback, this, index))
    }

    private class AtlasLoadCallback(private val callback: MovieClipVectorSource.Callback, private val part:EvtaLorPart,
                                    private val index: Int
                                    ) : TextureAtlasLoadTask.TextureAtlasCallback {
        override fun onAtlasReady(atlas: TextureAtlas?) {

        // A missing atlas reaches the callback as a null source, and nothing is cached.
        if (atlas == null) {
            callback.onMovieClipVectorSourceReady(null)
            return
        }
        // Caching here lets every later request for this role skip the atlas.
        part.horseSources[index] = HorseSourceFactory.create(index, atlas)
        callback.onMovieClipVectorSourceReady(part.horseSources[index])
        }
    }


    /**
     * Selects horse source based on role and creates horse object
     */
    fun addHorsePart(role: Int, area: HorseArea): WalkingHorsePart {
        // Creating a horse without any source fails fast; a missing source for the chosen role
        // fails in checkNotNull.
        if(!hasAnyRoleSource()) {
            throw IllegalStateException("EvtaLorPart.addHorsePart(), source missing, skipped")
        }
        val source = checkNotNull(roleSources[role])
        val frames = source.frames
        // Read before the caller adds the horse, so the first horse is named horse1.
        val index:Int =children.size
        val youngestHorse = WalkingHorsePart(this, area, role, frames, "horse" + (index + 1))
        youngestHorse.setDistance(getDistance())

        var presetScale = 1f
        // A texture made for a denser preset is scaled down: if its dpi scale is twice the base,
        // horseScale 1 becomes 0.5.
        val presetDpiId = frames[0].subTextures[0].texture.dpiId
        if (presetDpiId != -1) {
            val densityScalePreset = Dpi.getScale(presetDpiId)
            val densityScaleBase = Dpi.getScale(1)
            presetScale = densityScalePreset / densityScaleBase
        }

        val actor = youngestHorse.actor

        // 1/presetScale - reduces preset scale
        youngestHorse.setHorseScale(horseScale / presetScale)
        val vectorLandscapeScale = vectorScale!!
        // Area heights are in landscape vector units, so they are multiplied by the vector scale
        // to get world coordinates.
        actor.setWorldY(area.y * vectorLandscapeScale)

        area.onHorseAdded()
        return youngestHorse
    }

    /**
     * Returns only what the cache holds; it does not start a load.
     */
    fun getHorseSource(roleValue: Int): MovieClipVectorSource? {
        return horseSources[roleValue]
    }

    fun removeHorsePart(horse: WalkingHorsePart) {
        horse.dispose()
        // Freeing a slot may let the walk timer schedule a replacement.
        updateWalkTimer()
    }
}
