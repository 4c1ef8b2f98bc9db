/*
 * The frames of the sprite sheets by sheet and index, filled by AnimationTable as it reads the data
 * file. Game.frames is the one table.
 */
package unnamed;

import java.util.Hashtable;

public final class FrameTable {

	/**
	 * Frame by key, see key.
	 */
	private final Hashtable frames = new Hashtable();

	/**
	 * One number for a sheet and a frame index, so that equal references find the same frame.
	 */
	private static Integer key(AnimRef ref) {
		return new Integer((ref.sheet << 16) | ref.frame);
	}

	/**
	 * Records the rectangle of the frame that ref names.
	 */
	public void add(AnimRef ref, Frame frame) {
		frames.put(key(ref), frame);
	}

	/**
	 * The frame that ref names, or null when the data file has none.
	 */
	public Frame getFrameInfo(AnimRef ref) {
		return (Frame) frames.get(key(ref));
	}
}
