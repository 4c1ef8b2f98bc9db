/*
 * Names one frame of one sprite sheet: the key of the frames table.
 */
package unnamed;

public final class AnimRef {

	/**
	 * The sheet's number.
	 */
	public final short sheet;
	/**
	 * The frame's index in the sheet.
	 */
	public final int frame;

	/**
	 * Names frame frame of sheet sheet.
	 */
	public AnimRef(short sheet, int frame) {
		this.sheet = sheet;
		this.frame = frame;
	}
}
