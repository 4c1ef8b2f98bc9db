/*
 * One animation: its frames of a sheet image, each shown for frameTime milliseconds. The table
 * holds one Animator for each animation id, and its playback time is shared by all who play it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Animator {

	private final Image sheet;
	private final Frame[] frames;
	private final int frameTime;
	/**
	 * Milliseconds played since the last start.
	 */
	private int elapsed;

	/**
	 * An animation of the given frames of sheet, each shown for frameTime milliseconds.
	 */
	public Animator(Image sheet, Frame[] frames, int frameTime) {
		this.sheet = sheet;
		this.frames = frames;
		this.frameTime = frameTime;
	}

	/**
	 * Plays it again from its first frame.
	 */
	public void start() {
		elapsed = 0;
	}

	/**
	 * Plays deltaTime milliseconds more and returns the frame to show now; it loops.
	 */
	public int advance(int deltaTime) {
		elapsed += deltaTime;
		return (elapsed / frameTime) % frames.length;
	}

	/**
	 * True once every frame has been shown since the last start.
	 */
	public boolean playedThrough() {
		return elapsed >= frameTime * frames.length;
	}

	/**
	 * Draws frame frame of it with its top left corner at x, y.
	 */
	public void draw(Graphics g, int x, int y, int frame) {
		Frame f = frames[frame % frames.length];
		g.drawRegion(sheet, f.x, f.y, f.width, f.height, Sprite.TRANS_NONE, x, y,
			Graphics.TOP | Graphics.LEFT);
	}
}
