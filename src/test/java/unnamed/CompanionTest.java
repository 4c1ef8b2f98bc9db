/*
 * The companion's jobs in the game as Game builds it, driven by key events and frames: running,
 * steering, jumping, recall, modes, mirrored controls, momentum and painting, then the rules they
 * rest on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Checks the companion's behaviour in the game as Game builds it, by feeding key events to the
 * Screen, running frames and then reading fields of the companion, the camera and Stage.current.
 * Moves are compared against step of a per-second speed, either the stage's power or the vertical
 * speed of 150 units. Stage.current is static and shared, so a test that changes a bound sets it
 * back. The last tests pin down the rules the moves rest on: key codes, the hold limit of a jump
 * and the clamping of the view.
 */
public class CompanionTest extends GameTestBase {

	/**
	 * The colour expected inside a drawn sheet frame.
	 */
	private static final int SHEET = 0xC07030;
	/**
	 * The colour Screen.paint clears the screen to, so any pixel outside a frame shows it.
	 */
	private static final int SKY = 0x9CD3F0;

	/**
	 * The companion's walking speed in fixed-point units per second, 60 units as Game sets it.
	 */
	private int power() {
		return Stage.current.defaultPower;
	}

	@Test
	public void runsRightWithTheViewAndTheBackdrop() {
		int x = companion.posX;
		int backdropX = Stage.current.backdrop.posX;
		frames(10);
		assertEquals(10 * step(power()), companion.posX - x);
		// The camera starts at 0, so its posX must equal the companion's whole displacement.
		assertEquals(companion.posX - x, camera.posX);
		assertEquals(companion.posX - x, Stage.current.backdrop.posX - backdropX);
	}

	@Test
	public void keysSteerInStateZero() {
		frames(12);
		// From here on, horizontal moves are measured as offsets from camera.posX.
		companion.posX = camera.posX + FixedMath.toFixed(60);
		int y = companion.posY;
		tap(Canvas.KEY_NUM2);
		// UP raises posY here, while mirrored controls lower it.
		assertEquals(y + step(FixedMath.toFixed(150)), companion.posY);
		assertEquals(companion.sitAnimId, companion.currentAnim);
		frames(1);
		assertEquals(companion.idleAnimId, companion.currentAnim);
		tap(key(Canvas.DOWN));
		assertEquals(y, companion.posY);
		assertEquals(companion.lieAnimId, companion.currentAnim);
		frames(1);
		int ahead = companion.posX - camera.posX;
		tap(key(Canvas.LEFT));
		assertEquals(ahead - 3 * step(power()) / 2, companion.posX - camera.posX);
		assertEquals(companion.dropAnimId, companion.currentAnim);
		frames(1);
		ahead = companion.posX - camera.posX;
		tap(Canvas.KEY_NUM6);
		assertEquals(ahead + step(power()), companion.posX - camera.posX);
		assertEquals(companion.hopAnimId, companion.currentAnim);
		// At maxY, UP must leave posY at the bound.
		companion.posY = Stage.current.maxY;
		tap(key(Canvas.UP));
		assertEquals(Stage.current.maxY, companion.posY);
	}

	@Test
	public void doubleTapJumpsAndTheJumpEndsAfterAQuarterSecond() {
		int y = companion.posY;
		tap(key(Canvas.UP));
		tap(Canvas.KEY_NUM2);
		// A second UP starts jump state 2 with phase 800; two DOWN taps give phase 801.
		assertEquals(2, companion.stateCode);
		assertEquals(800, companion.phase);
		// The jump is still on after four frames and over after the fifth.
		frames(4);
		assertEquals(2, companion.stateCode);
		assertTrue(companion.posY > y + step(FixedMath.toFixed(150)));
		frames(1);
		assertEquals(0, companion.stateCode);
		frames(10);
		y = companion.posY;
		tap(key(Canvas.DOWN));
		tap(key(Canvas.DOWN));
		assertEquals(2, companion.stateCode);
		assertEquals(801, companion.phase);
		assertTrue(companion.posY < y);
	}

	@Test
	public void reachingMinYRecallsAndUpJumpsFromThere() {
		// Game sets autoRecall, so a move at minY sends the companion to state 1.
		companion.posY = Stage.current.minY;
		tap(key(Canvas.DOWN));
		assertEquals(1, companion.stateCode);
		assertEquals(Stage.current.minY, companion.posY);
		tap(key(Canvas.UP));
		assertEquals(2, companion.stateCode);
		assertEquals(800, companion.phase);
	}

	@Test
	public void mode102LocksHorizontalMotionAnd103EndsAJumpAndSprings() {
		companion.post((short) 102);
		int x = companion.posX;
		int y = companion.posY;
		tap(Canvas.KEY_NUM2);
		assertEquals(y, companion.posY);
		assertEquals(x + step(power()), companion.posX);
		assertEquals(companion.waitAnimId, companion.currentAnim);

		companion.post((short) 101);
		tap(key(Canvas.UP));
		tap(key(Canvas.UP));
		assertEquals(2, companion.stateCode);
		// Ten units above the companion, so posting 103 is expected to give a spring of -20 units
		// per second on the next frame.
		companion.anchorY = companion.posY - FixedMath.toFixed(10);
		companion.post((short) 103);
		assertEquals(0, companion.stateCode);
		y = companion.posY;
		frames(1);
		assertEquals(FixedMath.toFixed(-20), companion.velocityY);
		assertEquals(y + step(FixedMath.toFixed(-20)), companion.posY);
	}

	@Test
	public void mirroredControlsSwapTheDirections() {
		companion.isMirrored = true;
		int y = companion.posY;
		tap(key(Canvas.UP));
		assertEquals(y - step(FixedMath.toFixed(150)), companion.posY);
		int ahead = companion.posX - camera.posX;
		tap(key(Canvas.LEFT));
		assertEquals(ahead + step(power()), companion.posX - camera.posX);
	}

	@Test
	public void momentumMovesItAndDecaysToZero() {
		// Seeds momentum so one frame moves it past plain walking; thirty frames must bring both
		// components to exactly 0.
		companion.decayTimer = FixedMath.toFixed(1);
		companion.decayFactorA = FixedMath.toFixed(40);
		int x = companion.posX;
		frames(1);
		assertTrue(companion.momentumX > 0);
		assertTrue(companion.posX - x > step(power()));
		frames(30);
		assertEquals(0, companion.momentumX);
		assertEquals(0, companion.momentumY);
	}

	@Test
	public void paintDrawsTheCurrentFrameWhereTheWorldPutsIt() {
		// screenHeight is fixed-point, so toInt gives the image height in pixels.
		Image image = Image.createImage(Screen.screenWidth, FixedMath.toInt(Screen.screenHeight));
		screen.paint(image.getGraphics());
		int x = FixedMath.toInt(companion.posX - camera.posX);
		int y = FixedMath.toInt(companion.posY - camera.posY);
		// the idle animation's first frame, 12, is 24 by 16
		assertEquals(SHEET, rgb(image, x + 23, y + 15));
		assertEquals(SKY, rgb(image, x + 24, y + 15));
		assertEquals(SKY, rgb(image, x + 23, y + 16));

		tap(key(Canvas.UP));
		tap(key(Canvas.UP));
		screen.paint(image.getGraphics());
		frames(2);
		screen.paint(image.getGraphics());
		x = FixedMath.toInt(companion.posX - camera.posX);
		y = FixedMath.toInt(companion.posY - camera.posY);
		// 100 ms into the jump animation: its second frame, 3, is 24 by 14 where the first is 18 high
		assertEquals(1, companion.paintFrame);
		assertEquals(SHEET, rgb(image, x + 23, y + 13));
		assertEquals(SKY, rgb(image, x + 23, y + 14));
	}

	/**
	 * Masks off the alpha byte so the 24-bit constants compare directly.
	 */
	private static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void holdingTheSecondPressJumpsForASecondOrToTheBound() {
		int maxY = Stage.current.maxY;
		// A far bound, so only the hold limit ends the jump: still jumping after 19 frames, over
		// at the 20th.
		Stage.current.maxY = FixedMath.toFixed(1000);
		tap(key(Canvas.UP));
		screen.keyPressed(key(Canvas.UP));
		frames(19);
		assertEquals(2, companion.stateCode);
		frames(1);
		assertEquals(0, companion.stateCode);
		screen.keyReleased(key(Canvas.UP));

		// Restored before the second half uses it as the bound.
		Stage.current.maxY = maxY;
		companion.posY = maxY - FixedMath.toFixed(60);
		tap(key(Canvas.UP));
		screen.keyPressed(key(Canvas.UP));
		frames(1);
		int heldFrames = 0;
		// Capped at 18 frames so a jump that never ends cannot loop forever.
		while (companion.stateCode == 2 && heldFrames < 18) {
			frames(1);
			heldFrames++;
		}
		assertEquals(0, companion.stateCode);
		assertTrue(heldFrames < 18);
		assertEquals(maxY, companion.posY);
	}

	@Test
	public void eachDirectionIsReadFromAGameActionAndANumberKey() {
		// Each row holds a game action, its number key, the action's Input code and 16 plus the
		// digit, as Screen.toCode gives; KEY_NUM2 maps to 18.
		int[][] pairs = {{Canvas.UP, Canvas.KEY_NUM2, 1, 18}, {Canvas.LEFT, Canvas.KEY_NUM4, 2, 20},
			{Canvas.RIGHT, Canvas.KEY_NUM6, 5, 22}, {Canvas.DOWN, Canvas.KEY_NUM8, 6, 24},
			{Canvas.FIRE, Canvas.KEY_NUM5, 8, 21}};
		for (int i = 0; i < pairs.length; i++) {
			int[] keys = {key(pairs[i][0]), pairs[i][1]};
			for (int k = 0; k < 2; k++) {
				byte code = (byte) pairs[i][2 + k];
				screen.keyPressed(keys[k]);
				assertTrue(Game.input.wasPressed(code) && Game.input.isHeld(code));
				// Clears pressed before the release, since release clears only held.
				Game.input.endFrame();
				screen.keyReleased(keys[k]);
				assertTrue(!Game.input.wasPressed(code) && !Game.input.isHeld(code));
			}
		}
	}

	@Test
	public void theViewIsClampedToZeroAndTheFloor() {
		companion.posY = FixedMath.toFixed(150);
		frames(1);
		// The view centres the companion: on a screen 200 units high, posY 150 gives a camera posY
		// of 50.
		assertEquals(companion.posY - Screen.screenHeight / 2, camera.posY);
		companion.posY = Stage.current.minY;
		frames(1);
		// minY minus half the screen is below 0 for screens over 80 units high, so the view clamps
		// to 0.
		assertEquals(0, camera.posY);
		companion.posY = Stage.current.maxY;
		frames(1);
		assertEquals(Stage.current.floorY - Screen.screenHeight, camera.posY);
	}
}
