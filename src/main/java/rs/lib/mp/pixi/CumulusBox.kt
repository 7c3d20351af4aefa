package rs.lib.mp.pixi

/**
 * Marks a display object that can hold cumulus clouds rendered off screen (ScreenTextureSprite).
 */
interface CumulusBox
