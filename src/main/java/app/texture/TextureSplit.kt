package app.texture

import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.TextureRegion

/**
 * Splits original [source] texture in two parts and one remaining part.
 * First part has a size of [size], second part has a border size and the rest with
 * arbitrary size remains in the original texture. The direction is set by
 * [direction]: horizontal or vertical. Clients should use "firstPart", "secondPart" and
 * "remainderPart" to select proper part of the texture. Use "size" to select
 * what size the "firstPart" is. Sizes are divided by the texture resolution.
 */
class TextureSplit(subTexture: TextureRegion, size: Float, border: Float, val direction: String = "horizontal") {
	
	var size = size
		private set
	private var border = border
	
	val source: TextureRegion
	
	/**
	 * First part of the original texture with "size" width (or height)
	 */
	var firstPart: TextureRegion? = null
		private set
	
	/**
	 * Second part of the original texture with "border" width (or height)
	 */
	var secondPart: TextureRegion? = null
		private set
	
	/**
	 * Remainder part of the original texture.
	 */
	var remainderPart: TextureRegion? = null
		private set
	
	/**
	 * Remainder part size.
	 */
	var remainderSize = 0f
		private set

	init {
		
		// Sizes arrive in pixels and become frame units: size 20 and border 4 at resolution 2 give
		// 10 and 2.
		this.size = size / subTexture.texture.resolution
		this.border = border / subTexture.texture.resolution
		
		this.source = subTexture
		
		val frame = subTexture.frame
		val baseTexture = subTexture.texture
		val x = frame.x
		val y = frame.y
		val width = frame.width
		val height = frame.height
		
		// Any direction other than these two leaves every part null and remainderSize at 0.
		if(direction == "horizontal") {
			//first part (size)
			var sourceFrame = Rect(x, y, this.size, height)
			// All parts share the base texture and are offset from the source frame origin, not
			// from zero.
			this.firstPart = TextureRegion(baseTexture, sourceFrame)
			
			//second part (border size)
			sourceFrame = Rect(x + this.size, y, this.border, height)
			this.secondPart = TextureRegion(baseTexture, sourceFrame)
			
			//remainder part (remainder size)
			this.remainderSize = width - (this.size + this.border)
			sourceFrame = Rect(x + this.size + this.border, y, width - (this.size + this.border), height)
			this.remainderPart = TextureRegion(baseTexture, sourceFrame)
		}
		else if(direction == "vertical") {
			
			//first part (size)
			var sourceFrame = Rect(x, y, width, this.size)
			this.firstPart = TextureRegion(baseTexture, sourceFrame)
			
			//second part (border size)
			sourceFrame = Rect(x, y + this.size, width, this.border)
			this.secondPart = TextureRegion(baseTexture, sourceFrame)
			
			//remainder part (remainder size)
			this.remainderSize = height - (this.size + this.border)
			sourceFrame = Rect(x, y + this.size + this.border, width, height - (this.size + this.border))
			this.remainderPart = TextureRegion(baseTexture, sourceFrame)
		}
	}
}
