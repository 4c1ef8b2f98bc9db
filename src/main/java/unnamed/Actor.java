/*
 * Base of every thing in the world: its position, velocity and box in fixed-point units (the box
 * in whole units), its mode, and what the World calls on each actor. A plain Actor does nothing on
 * those calls, which is all the Stage's opponent and backdrop need.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {

	/**
	 * Given by World.add; 0 until then, and never an actor's id.
	 */
	public int id;
	/**
	 * The World that holds it, set by World.add.
	 */
	public World world;
	/**
	 * What kind of actor this is: 111 is the Companion, 315 an Item lying about.
	 */
	public int type;
	/**
	 * Position of its top left corner, fixed-point.
	 */
	public int posX, posY;
	/**
	 * Speed in fixed-point units per second.
	 */
	public int velocityX, velocityY;
	/**
	 * Size of its box in whole units, for contacts.
	 */
	public int boxWidth, boxHeight;
	/**
	 * Only visible actors are painted, and only two solid ones touch.
	 */
	public boolean visible, solid;
	/**
	 * The last code posted to it.
	 */
	public short mode;

	/**
	 * Sets mode to code and lets updateState react to it.
	 */
	public void post(short code) {
		mode = code;
		updateState();
	}

	/**
	 * Reacts to a newly posted mode.
	 */
	public void updateState() {
	}

	/**
	 * One frame: deltaTime milliseconds, which are cycleTime as a fixed-point fraction of a second.
	 */
	public void update(int deltaTime, int cycleTime) {
	}

	/**
	 * Draws it with its top left corner at x, y of the screen.
	 */
	public void paint(Graphics g, Camera cam, int x, int y) {
	}

	/**
	 * Tells it that sender touches it.
	 */
	public void onMessage(Actor sender) {
	}
}
