/*
 * The keys, fed by Screen's key events and read by Companion each frame. A code is a Canvas game
 * action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) or 16 plus a number key's digit.
 */
package unnamed;

public final class Input {

	private final boolean[] held = new boolean[32];
	private final boolean[] pressed = new boolean[32];

	/**
	 * The key of code went down.
	 */
	public synchronized void press(int code) {
		held[code] = true;
		pressed[code] = true;
	}

	/**
	 * The key of code went up.
	 */
	public synchronized void release(int code) {
		held[code] = false;
	}

	/**
	 * Ends the frame: later presses are new again.
	 */
	public synchronized void endFrame() {
		for (int i = 0; i < pressed.length; i++) {
			pressed[i] = false;
		}
	}

	/**
	 * True when the key of code was pressed since the last frame.
	 */
	public synchronized boolean wasPressed(byte code) {
		return pressed[code];
	}

	/**
	 * True while the key of code is down.
	 */
	public synchronized boolean isHeld(byte code) {
		return held[code];
	}
}
