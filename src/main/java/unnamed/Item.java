/*
 * A thing of type 315 lying in the world, and the base of Companion. A free item that the
 * Companion touches asks it to catch the item, and is held when it did; post 102 throws it, post 103
 * releases it where it stands, and reset puts it back where it was placed. Each frame, tick plays
 * its current animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Item extends Actor {

	/**
	 * What the item is: the Companion treats kinds 10, 30, 33, 36, 37, 40 and 114 apart.
	 */
	public int itemKind;
	/**
	 * The drawing layer asked for, 0 the bottom; the World draws in the order actors were added.
	 */
	public int layer;
	/**
	 * The sheet frame its state last chose.
	 */
	public int animFrame;
	/**
	 * A countdown in milliseconds for the subclass's states; tick leaves it alone.
	 */
	public int timer;
	/**
	 * Id of the animation it plays; 0 is none.
	 */
	public short currentAnim;
	/**
	 * The sheet frame that gives its size in the current state.
	 */
	public AnimRef animRef;
	/**
	 * Set by tick once the current animation played through, so that the state may replace it.
	 */
	public boolean canMove;
	/**
	 * Frame of the current animation to draw, set by tick.
	 */
	public int paintFrame;
	/**
	 * True while the Companion holds it.
	 */
	private boolean caught;
	/**
	 * Where it was placed, for reset.
	 */
	private int homeX, homeY;

	/**
	 * For Companion, which sets its own fields.
	 */
	protected Item() {
	}

	/**
	 * A free item of kind itemKind placed at x, y (fixed-point), showing the one-frame item
	 * animation of the table.
	 */
	public Item(int itemKind, int x, int y) {
		type = 315;
		this.itemKind = itemKind;
		homeX = x;
		homeY = y;
		visible = true;
		boxWidth = 8;
		boxHeight = 8;
		currentAnim = Game.animations.findAnim((short) 34, 315, 0);
		reset();
	}

	/**
	 * True from post 102 until it is released or reset.
	 */
	public boolean isThrown() {
		return mode == 102;
	}

	/**
	 * True while the Companion holds it.
	 */
	public boolean isCaught() {
		return caught;
	}

	/**
	 * Back where it was placed, free (mode 0), still and solid.
	 */
	public void reset() {
		setPosition(homeX, homeY);
		velocityX = 0;
		velocityY = 0;
		caught = false;
		mode = 0;
		solid = true;
	}

	/**
	 * Moves its top left corner to x, y.
	 */
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Plays deltaTime milliseconds of the current animation, setting paintFrame and canMove.
	 */
	public void tick(int deltaTime) {
		Animator anim = Game.animations.getAnimator(currentAnim);
		if (anim != null) {
			paintFrame = anim.advance(deltaTime);
			canMove = anim.playedThrough();
		}
	}

	/**
	 * 102 throws it: no longer held, solid again, flying on its velocity. 103 releases it: held
	 * items have no velocity, so it stays where the Companion left it, neither held nor thrown,
	 * and it is not caught again, as it is no longer in mode 0.
	 */
	public void updateState() {
		switch (mode) {
			case 102:
				caught = false;
				solid = true;
				break;
			case 103:
				caught = false;
				break;
			default:
		}
	}

	/**
	 * Plays its animation and moves on its velocity; a held item has none, the Companion moves it.
	 */
	public void update(int deltaTime, int cycleTime) {
		tick(deltaTime);
		posX += FixedMath.multiply(cycleTime, velocityX);
		posY += FixedMath.multiply(cycleTime, velocityY);
	}

	/**
	 * A free item touched by the Companion asks to be caught, and is held, and no longer solid,
	 * when the Companion took it: else the Companion's onMessage would release it again.
	 */
	public void onMessage(Actor sender) {
		if (mode == 0 && !caught && sender instanceof Companion) {
			Companion companion = (Companion) sender;
			companion.catchProjectile(id);
			caught = companion.hasProjectile && companion.projectileId == id;
			solid = !caught;
		}
	}

	/**
	 * Draws the current animation at paintFrame.
	 */
	public void paint(Graphics g, Camera cam, int x, int y) {
		Game.animations.getAnimator(currentAnim).draw(g, x, y, paintFrame);
	}
}
