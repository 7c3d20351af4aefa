package yo.lib.mp.model.location.climate

/**
 * The seasons a landscape has a look for; season files are named by these ids.
 */
object SeasonMap {
    @JvmField
    val SEASONS: Set<String> = setOf("spring", "summer", "autumn", "winter")
}
