/*
 * Cuts one texture region into nine sub-regions of the same base texture, laid out three by three.
 * The grid Rect's x and y set the left column width and top row height, and its width and height
 * set the center size. The right column and bottom row take what remains of the frame. Everything
 * is built once in init.
 */
package app.texture

import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.TextureRegion

class TextureGrid(subTexture: TextureRegion, grid: Rect) {
	val source: TextureRegion
	private var grid = grid
	
	val topLeft: TextureRegion
	val topCenter: TextureRegion
	val topRight: TextureRegion
	val middleLeft: TextureRegion
	val center: TextureRegion
	val middleRight: TextureRegion
	val bottomLeft: TextureRegion
	val bottomCenter: TextureRegion
	val bottomRight: TextureRegion
	val normalizedGrid: Rect

	init {
		
		//normalize grid parts
		val normalizer = subTexture.texture.resolution
		// Copies the caller's Rect so that the divisions below never change the Rect that was
		// passed in.
		this.grid = Rect(this.grid.x, this.grid.y, this.grid.width, this.grid.height)
		// This is the same object as grid, not a copy, so the slices below are cut with the
		// resolution-divided values.
		this.normalizedGrid = this.grid
		this.normalizedGrid.x = this.normalizedGrid.x / normalizer
		this.normalizedGrid.y = this.normalizedGrid.y / normalizer
		this.normalizedGrid.width = this.normalizedGrid.width / normalizer
		this.normalizedGrid.height = this.normalizedGrid.height / normalizer
		
		this.source = subTexture
		val frame = subTexture.frame
		val baseTexture = subTexture.texture
		val x = frame.x
		val y = frame.y
		val width = frame.width
		val height = frame.height
		
		//horizontal
		val rightWidth = width - (this.grid.x + this.grid.width)
		
		//vertical
		val bottomHeight = height - (this.grid.y + this.grid.height)

		// first row
		this.topLeft = TextureRegion(baseTexture, Rect(x, y, this.grid.x, this.grid.y))
		this.topCenter = TextureRegion(baseTexture, Rect(x + this.grid.x, y, this.grid.width, this.grid.y))
		// With frame x=10, width 100 and grid x=20, width 60 at resolution 1, rightWidth is 20 and
		// this slice starts at x 90.
		this.topRight = TextureRegion(baseTexture, Rect(x + this.grid.x + this.grid.width, y, rightWidth, this.grid.y))
		
		// second row
		this.middleLeft = TextureRegion(baseTexture,Rect(x, y + this.grid.y, this.grid.x, this.grid.height))
		this.center = TextureRegion(baseTexture, Rect(x + this.grid.x, y + this.grid.y, this.grid.width, this.grid.height))
		this.middleRight = TextureRegion(baseTexture, Rect(x + this.grid.x + this.grid.width, y + this.grid.y, rightWidth, this.grid.height))
		
		// third row
		this.bottomLeft = TextureRegion(baseTexture, Rect(x, y + this.grid.y + this.grid.height, this.grid.x, bottomHeight))
		// With frame height 60 and grid y=15, height 30, bottomHeight is 15.
		this.bottomCenter = TextureRegion(baseTexture, Rect(x + this.grid.x, y + this.grid.y + this.grid.height, this.grid.width, bottomHeight))
		this.bottomRight = TextureRegion(baseTexture, Rect(x + this.grid.x + this.grid.width, y + this.grid.y + this.grid.height, rightWidth, bottomHeight))
	}
}
