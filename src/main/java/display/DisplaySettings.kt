package display

/**
 * The display settings the wallpaper's landscape controller hands to its landscape.
 */
class DisplaySettings
