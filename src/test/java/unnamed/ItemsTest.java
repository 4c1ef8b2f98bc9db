/*
 * Catching, carrying and throwing items, and item messages, all through the World's contacts in
 * the game as Game builds it; then the rules of holding and releasing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Drives the game frame by frame and reads companion and item fields to check contact handling:
 * the ball is caught on contact and carried at frame-based offsets, then thrown by fire, aimed or
 * flat, or dropped when a thrown item hits; held items follow rules on which kinds release them.
 */
public class ItemsTest extends GameTestBase {

	/** Runs until the companion has run into the ball and holds it. */
	private void catchBall() {
		// Stops after 100 frames, so a companion that never reaches the ball fails the assertion
		// below instead of looping forever.
		for (int i = 0; i < 100 && !ball.isCaught(); i++) {
			frames(1);
		}
		assertTrue(ball.isCaught());
		assertEquals(ball.id, companion.projectileId);
	}

	/** Adds an item of kind that touches the companion, thrown when thrown is set. */
	private Item itemOnCompanion(int kind, boolean thrown) {
		Item item = new Item(kind, 0, 0);
		world.add(item);
		if (thrown) {
			item.post((short) 102);
		}
		item.setPosition(companion.posX, companion.posY);
		return item;
	}

	@Test
	public void runningIntoTheBallCatchesAndCarriesIt() {
		catchBall();
		assertFalse(ball.solid);
		assertEquals(companion.eatAnimId, companion.idleAnimId);
		int x = companion.posX;
		int y = companion.posY;
		frames(1);
		Frame frame = Game.frames.getFrameInfo(new AnimRef((short) 34, 12));
		// The carried ball sits half the width of anim 34 frame 12 past the companion in x, less
		// scale(3), and a quarter of its height less in y; a 20-wide frame gives ten units before
		// that shift.
		assertEquals(x + FixedMath.toFixed(frame.width >> 1) - Screen.scale(3), ball.posX);
		assertEquals(y - FixedMath.toFixed(frame.height >> 2), ball.posY);

		// At minY a DOWN press puts the companion in state 1, where the ball sits at the centre of
		// frame 0 instead.
		companion.posY = Stage.current.minY;
		tap(key(Canvas.DOWN));
		assertEquals(1, companion.stateCode);
		x = companion.posX;
		y = companion.posY;
		frames(1);
		frame = Game.frames.getFrameInfo(new AnimRef((short) 34, 0));
		assertEquals(x + FixedMath.toFixed(frame.width >> 1), ball.posX);
		assertEquals(y + FixedMath.toFixed(frame.height >> 1), ball.posY);
		assertTrue(ball.isCaught());
	}

	@Test
	public void fireThrowsTheBallAndTheDefaultSetReturns() {
		catchBall();
		tap(Canvas.KEY_NUM5);
		assertTrue(ball.isThrown() && ball.solid && !ball.isCaught());
		assertFalse(companion.hasProjectile);
		assertEquals(Stage.current.defaultPower, ball.velocityX);
		assertEquals(FixedMath.toFixed(-100), ball.velocityY);
		int y = ball.posY;
		frames(1);
		// One 50 ms frame moves the ball by one step of its speed, about five units for a speed of
		// 100.
		assertEquals(y + step(FixedMath.toFixed(-100)), ball.posY);
		assertEquals(companion.waitAnimId, companion.idleAnimId);
	}

	@Test
	public void anAimedThrowFliesFromTheOpponentTowardTheTarget() {
		catchBall();
		companion.lastTargetId = toy.id;
		Actor opponent = Stage.current.opponent;
		// The opponent sits 30 less in x and 40 less in y than the toy's centre, a 3-4-5 triangle
		// of length 50, so the aimed velocity splits 0.6 and 0.8 of the projectile speed.
		opponent.posX = toy.posX - FixedMath.toFixed(30);
		opponent.posY = toy.posY + FixedMath.toFixed(toy.boxHeight / 2) - FixedMath.toFixed(40);
		tap(key(Canvas.FIRE));
		assertTrue(ball.isThrown());
		assertEquals(0.6 * Companion.PROJECTILE_SPEED, ball.velocityX, 0.002 * Companion.PROJECTILE_SPEED);
		assertEquals(0.8 * Companion.PROJECTILE_SPEED, ball.velocityY, 0.002 * Companion.PROJECTILE_SPEED);
	}

	@Test
	public void inMode103TheThrowIsFlat() {
		catchBall();
		// Mode 103 with canCatch set makes the next frame throw at triple the default power with
		// no vertical speed.
		companion.post((short) 103);
		companion.canCatch = true;
		frames(1);
		assertTrue(ball.isThrown());
		assertEquals(3 * Stage.current.defaultPower, ball.velocityX);
		assertEquals(0, ball.velocityY);
	}

	@Test
	public void theToyShowsFetchOrCarryThenTheAnimationBeforeReturns() {
		catchBall();
		// The fetch animation should appear within 100 frames, and twenty more bring back the eat
		// animation.
		for (int i = 0; i < 100 && companion.currentAnim != companion.fetchAnimId; i++) {
			frames(1);
		}
		assertEquals(companion.fetchAnimId, companion.currentAnim);
		assertEquals(companion.eatAnimId, companion.lastAnimId);
		frames(20);
		assertEquals(companion.eatAnimId, companion.currentAnim);

		companion.posY = Stage.current.minY;
		tap(key(Canvas.DOWN));
		toy.setPosition(companion.posX, companion.posY);
		frames(1);
		assertEquals(companion.carryAnimId, companion.currentAnim);
	}

	@Test
	public void aThrownItemReleasesTheBallAndKind36IsSent353AndReset() {
		catchBall();
		Item stone = itemOnCompanion(36, true);
		frames(1);
		assertFalse(companion.hasProjectile);
		assertFalse(ball.isCaught() || ball.isThrown());
		assertEquals(103, ball.mode);
		// After the hit the stone is back at x 0 in mode 0, and the dropped ball put on the
		// companion is not caught again.
		assertEquals(0, stone.posX);
		assertEquals(0, stone.mode);
		assertEquals(companion.waitAnimId, companion.idleAnimId);
		ball.setPosition(companion.posX, companion.posY);
		frames(1);
		assertFalse(ball.isCaught());
	}

	@Test
	public void holdingRules() {
		Item relic = itemOnCompanion(114, false);
		frames(1);
		assertEquals(relic.id, companion.projectileId);
		companion.onMessage(relic);
		assertTrue(companion.hasProjectile && relic.isCaught());

		frames(60);
		assertTrue(companion.posX > ball.posX);
		assertEquals(relic.id, companion.projectileId);
		assertFalse(ball.isCaught());

		Stage.current.dirty = true;
		tap(key(Canvas.FIRE));
		assertTrue(companion.hasProjectile);
	}

	@Test
	public void aHeldToyIsReleasedByOtherKindsButByKind36OnlyWhenCaught() {
		toy.setPosition(companion.posX, companion.posY);
		frames(1);
		assertEquals(toy.id, companion.projectileId);
		itemOnCompanion(36, true);
		frames(1);
		// A thrown kind 36 leaves the uncaught toy held, while a thrown kind 50 releases it.
		assertTrue(companion.hasProjectile);
		itemOnCompanion(50, true);
		frames(1);
		assertFalse(companion.hasProjectile);
		assertFalse(toy.isCaught());
	}
}
