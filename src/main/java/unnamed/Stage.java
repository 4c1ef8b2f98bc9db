/*
 * The one stage: its bounds and settings, which Game sets before it builds a Companion.
 */
package unnamed;

public class Stage {

	/**
	 * The stage being played.
	 */
	public static Stage current;
	/**
	 * The Companion's power: its walking speed in fixed-point units per second.
	 */
	public int defaultPower;
	/**
	 * Top and bottom bound of the Companion's posY, and the bottom of the stage (fixed-point).
	 */
	public int minY, maxY, floorY;
	/**
	 * When set, reaching minY sends the Companion to state 1.
	 */
	public boolean autoRecall;
	/**
	 * While set, the Companion does not throw; it clears it every frame.
	 */
	public boolean dirty;
	/**
	 * The origin of aimed throws.
	 */
	public Actor opponent;
	/**
	 * The backdrop, scrolled along with the view.
	 */
	public Actor backdrop;
}
