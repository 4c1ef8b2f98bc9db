/*
 * A frame's rectangle in its sprite sheet, in whole pixels.
 */
package unnamed;

public final class Frame {

	/**
	 * Left and top of the rectangle in the sheet image.
	 */
	public final int x, y;
	/**
	 * Size of the rectangle; Companion also places a held item by it.
	 */
	public final int width, height;

	/**
	 * The rectangle at x, y of the given size.
	 */
	public Frame(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
