/*
 * Drives a companion Item that moves alongside an owning Actor, reads key input every frame and
 * moves through states 0, 1 and 2 under modes 101, 102 and 103. Each update reads inputs (when
 * needsRefresh is set), then runs handleCatch, which may take over the frame, then moveStep, which
 * picks a per-state step helper and ends in followOwner, which drags the owner and the stage
 * backdrop along with the companion. The role animation ids (idle, walk, run and so on) are
 * aliases that are swapped between a default set and a carrying set: catchProjectile installs the
 * carrying set for item kind 10, and handleCatch and onMessage restore the default set once
 * hasProjectile is false. Positions and velocities are FixedMath fixed-point values, and the Stage
 * minY/maxY bounds clamp vertical motion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Companion extends Item {

	public Target targetSprite;
	public boolean hasMoved = false;
	public boolean isHeld = false;
	public boolean isFlipped = false;
	public boolean isAttacking = false;
	public boolean isLeaving = false;
	public int jumpAngle;
	public boolean needsRefresh = true;
	/**
	 * decayTimer scales decayFactorA/B into momentumX/Y in applyFriction. Nothing in this class
	 * raises it above zero, so momentum stays zero unless other code sets it.
	 */
	public int decayTimer = 0;
	public int decayFactorA = 0;
	public int decayFactorB = 0;
	public int momentumX = 0;
	public int momentumY = 0;
	public int friction = FixedMath.toFixed(1);
	/**
	 * Only 0, 1 and 2 have behaviour here; any other value, 666 included, just sits in this field.
	 */
	public short stateCode;
	public int anchorY;
	/**
	 * Set to 800 or 801 in state 0, by actionA or actionB. It selects the jump height in setState,
	 * the end condition in handleCatch and the animation drawn in paint.
	 */
	public int phase;
	/**
	 * Zero means no aim target, and throwProjectile then falls back to fixed launch velocities.
	 */
	public int lastTargetId;


	public int moveSpeed;
	private int baseSpeed;
	public boolean isMirrored = false;
	public boolean hasProjectile = false;
	public int projectileId;
	/**
	 * Speed of an aimed throw. The normalized direction vector is multiplied by it.
	 */
	public static final int PROJECTILE_SPEED = Screen.scale(300);


	/**
	 * The intent flags below are filled by readInputs. wants* come from wasPressed (new presses)
	 * and action* from isHeld (held keys), except that during a jump wantsLeft and wantsRight
	 * come from held keys.
	 */
	public boolean wantsJump;
	public boolean wantsLeft;
	public boolean wantsRight;
	public boolean wantsUp;
	public boolean wantsDown;
	public boolean canCatch;
	public boolean actionA;
	public boolean actionB;
	public boolean actionC;
	public boolean actionD;


	/**
	 * The role ids in this group are what the state logic plays. They only alias the source ids
	 * assigned in initAnimations and are rebound when a projectile is caught or released.
	 */
	public short walkAnimId;
	public short runAnimId;
	public short attackAnimId;

	public short idleAnimId;
	public short followAnimId;
	public short turnAnimId;
	public short chaseAnimId;
	public short catchAnimId;
	public short pounceAnimId;
	public short lastAnimId;
	public short returnAnimId;

	public short fetchAnimId;
	public short carryAnimId;
	public short sitAnimId;
	public short lieAnimId;
	public short dropAnimId;
	public short hopAnimId;
	public short sniffAnimId;
	public short pickupAnimId;
	public short grabAnimId;
	public short barkAnimId;
	public short growlAnimId;
	public short yelpAnimId;

	public short sleepAnimId;
	public short wagAnimId;
	public short eatAnimId;

	public short waitAnimId;
	public short lookAnimId;
	public short stretchAnimId;
	public short rollAnimId;
	public short spinAnimId;
	public short fallAnimId;
	public short bounceAnimId;
	public short swimAnimId;
	public short climbAnimId;
	public short hideAnimId;
	public short freezeAnimId;
	public short cheerAnimId;
	public short nudgeAnimId;
	public short flipAnimId;
	public short rollingGrabAnimId;

	/**
	 * Moved every frame by followOwner, both horizontally and vertically.
	 */
	public Actor owner;
	/**
	 * Sign multiplier for every speed from getSpeed and getBaseSpeed.
	 */
	public int facing = 1;
	/**
	 * Read from Stage.current.defaultPower. It scales walking speed, jump velocity and unaimed
	 * throws.
	 */
	public int power;
	/**
	 * Vertical speed magnitude used by moveAlongInput when left or right is pressed in state 0.
	 */
	private int verticalSpeed = FixedMath.toFixed(150);

	/**
	 * Starts in mode 101, state 0, idle. initAnimations must run last because it resets the speeds
	 * and reads Stage.current, which must already exist.
	 */
	public Companion(Actor owner) {
		type = 111;
		this.owner = owner;
		this.targetSprite = null;
		hasMoved = false;
		isHeld = false;
		isFlipped = false;
		isAttacking = false;
		isLeaving = false;
		layer = 0;
		animFrame = 11;
		visible = true;
		solid = true;
		boxWidth = 10;
		boxHeight = 10;
		mode = 101;
		stateCode = 0;
		moveSpeed = FixedMath.DEFAULT_SPEED;
		velocityX = 18 * FixedMath.UNIT;
		velocityY = 1 * FixedMath.UNIT;
		posX = 5 * FixedMath.UNIT;
		posY = FixedMath.toFixed(100);
		initAnimations();
	}

	/**
	 * Fills the source animation ids from the animation table, then binds the roles to the default
	 * set. The same binding is repeated in onMessage and handleCatch to undo the carrying set, so
	 * a change here must be mirrored in both places.
	 */
	private void initAnimations() {
		moveSpeed = FixedMath.DEFAULT_SPEED;
		baseSpeed = FixedMath.DEFAULT_SPEED;
		facing = 1;
		waitAnimId = Game.animations.findAnim((short) 34, 10241, 3);
		sniffAnimId = Game.animations.findAnim((short) 34, 10241, 0);
		stretchAnimId = Game.animations.findAnim((short) 34, 10241, 5);
		spinAnimId = Game.animations.findAnim((short) 34, 10241, 4);
		yelpAnimId = Game.animations.findAnim((short) 34, 10241, 1);
		growlAnimId = Game.animations.findAnim((short) 34, 10241, 2);
		sleepAnimId = Game.animations.findAnim((short) 34, 10241, 18);
		bounceAnimId = Game.animations.findAnim((short) 34, 10241, 22);
		climbAnimId = Game.animations.findAnim((short) 34, 10241, 21);
		freezeAnimId = Game.animations.findAnim((short) 34, 10241, 28);
		cheerAnimId = Game.animations.findAnim((short) 34, 10241, 29);
		eatAnimId = Game.animations.findAnim((short) 34, 10241, 9);
		pickupAnimId = Game.animations.findAnim((short) 34, 10241, 6);
		lookAnimId = Game.animations.findAnim((short) 34, 10241, 11);
		rollAnimId = Game.animations.findAnim((short) 34, 10241, 10);
		barkAnimId = Game.animations.findAnim((short) 34, 10241, 7);
		wagAnimId = Game.animations.findAnim((short) 34, 10241, 8);
		fallAnimId = Game.animations.findAnim((short) 34, 10241, 19);
		swimAnimId = Game.animations.findAnim((short) 34, 10241, 24);
		hideAnimId = Game.animations.findAnim((short) 34, 10241, 23);
		nudgeAnimId = Game.animations.findAnim((short) 34, 10241, 30);
		flipAnimId = Game.animations.findAnim((short) 34, 10241, 31);
		grabAnimId = Game.animations.findAnim((short) 34, 10241, 27);
		rollingGrabAnimId = Game.animations.findAnim((short) 34, 10241, 35);

		// follow and chase point at the same ids as lie and sit. The restore code elsewhere
		// derives them from lieAnimId and sitAnimId to get the same result.
		followAnimId = climbAnimId;
		chaseAnimId = bounceAnimId;
		idleAnimId = waitAnimId;
		turnAnimId = stretchAnimId;
		catchAnimId = spinAnimId;
		walkAnimId = sniffAnimId;
		runAnimId = yelpAnimId;
		attackAnimId = growlAnimId;
		pounceAnimId = sleepAnimId;
		sitAnimId = bounceAnimId;
		lieAnimId = climbAnimId;
		dropAnimId = cheerAnimId;
		hopAnimId = freezeAnimId;
		fetchAnimId = grabAnimId;
		carryAnimId = rollingGrabAnimId;
		returnAnimId = grabAnimId;

		setAnim(idleAnimId);

		// Needs Stage.current to be set before construction.
		power = Stage.current.defaultPower;
	}

	/**
	 * Only records the id. Callers that need playback from the start fetch the Animator and call
	 * start themselves.
	 */
	private void setAnim(short anim) {
		this.currentAnim = anim;
	}

	public final void onIdle() {

	}

	/**
	 * Entering a state also resets the motion and animation that state relies on.
	 */
	public final void setState(short newState) {
		stateCode = newState;
		switch (newState) {
			case 0:
				animRef = new AnimRef((short) 34, 12);
				animFrame = 11;
				setAnim(idleAnimId);
				break;
			case 1:
				// Entering state 1 fixes horizontal motion at the current walking speed with no
				// vertical velocity.
				velocityX = getSpeed();
				velocityY = 0;
				jumpAngle = 0;
				animRef = new AnimRef((short) 34, 0);

				animFrame = 2;
				setAnim(runAnimId);
				Game.animations.getAnimator(runAnimId).start();
				break;
			case 2:
				// phase must be set before calling. 800 gives 80 degrees and 801 gives 280; jumpStep
				// uses the integer part as a sin/cos table index. Any other phase keeps the previous
				// jumpAngle.
				if (phase == 800) {
					jumpAngle = FixedMath.toFixed(80);
				}
				if (phase == 801) {
					animRef = new AnimRef((short) 34, 22);
					jumpAngle = FixedMath.toFixed(280);
				}
				animFrame = 11;
				Game.animations.getAnimator(attackAnimId).start();
				// handleCatch counts this 1000 down and ends the jump below 750 or at 0.
				timer = 1000;
				break;

			case 666:
			default:
		}
	}

	/**
	 * Mode 102 locks the companion into plain horizontal motion, and mode 103 cancels a jump back
	 * to state 0.
	 */
	public final void updateState() {
		switch (mode) {
			case 102:
				jumpAngle = 0;
				velocityX = getSpeed();
				velocityY = 0;
				switch (stateCode) {

					case 0:
						setAnim(waitAnimId);
						return;
					case 1:
						setAnim(sniffAnimId);
				}
				break;
			case 103:
				if (stateCode == 2) {
					setState((short) 0);
				}
				break;
			default:
		}
	}

	/**
	 * Handles only senders of type 315, treated as Items. Kinds 30 and 33 save the current
	 * animation in lastAnimId and show fetch or carry; handleCatch reverts that once canMove
	 * allows.
	 */
	public final void onMessage(Actor sender) {
		if (sender.type == 315) {
			Item item = (Item) sender;
			switch (item.itemKind) {
				case 30:
				case 33:
					lastAnimId = currentAnim;
					switch (stateCode) {
						case 0:
							setAnim(fetchAnimId);
							break;
						case 1:
							setAnim(carryAnimId);
					}

					break;
				default:
			}

			// The rest runs only while holding a projectile and when the item is thrown, or caught
			// and not of kind 114.
			if (!hasProjectile ||
				!(item.isThrown() ||
					(item.isCaught() &&
						item.itemKind != 114))
			) {
				return;
			}
			Item proj = (Item) world.getActor(projectileId);

			// A held kind-10 projectile is released by any such item, and items of kind 36, 37 or
			// 40 are additionally sent 353 and reset. For other projectiles those kinds release
			// only when caught, while every other kind releases at once. Releasing means posting
			// 103 to the projectile and clearing hasProjectile.
			if (proj.itemKind == 10) {
				if (item.itemKind == 36 || item.itemKind == 37 || item.itemKind == 40) {
					item.post((short) 353);
					item.reset();
				}
				proj.post((short) 103);
				hasProjectile = false;
			} else {
				if (item.itemKind == 36 || item.itemKind == 37 || item.itemKind == 40) {
					if (item.isCaught()) {
						proj.post((short) 103);
						hasProjectile = false;
					}
				} else {
					proj.post((short) 103);
					hasProjectile = false;
				}
			}

			if (hasProjectile) {
				return;
			}

			// Projectile released, so the default role set returns and the idle or walk animation
			// is reapplied.
			idleAnimId = waitAnimId;
			turnAnimId = stretchAnimId;
			catchAnimId = spinAnimId;
			walkAnimId = sniffAnimId;
			runAnimId = yelpAnimId;
			attackAnimId = growlAnimId;
			pounceAnimId = sleepAnimId;
			sitAnimId = bounceAnimId;
			lieAnimId = climbAnimId;
			dropAnimId = cheerAnimId;
			hopAnimId = freezeAnimId;

			followAnimId = lieAnimId;
			chaseAnimId = sitAnimId;

			if (stateCode == 1) {
				setAnim(sniffAnimId);
			} else if (stateCode == 0) {
				setAnim(waitAnimId);
			}
		}
	}


	/**
	 * Momentum decays toward zero each call by deltaTime scaled by friction. Components within
	 * plus or minus one fixed unit snap to 0, so the decrement never overshoots and oscillates
	 * around zero.
	 */
	private void applyFriction(int deltaTime) {
		hasMoved = false;
		if (decayTimer > 0) {
			decayTimer -= FixedMath.multiply(deltaTime, this.friction);
			momentumX = FixedMath.multiply(decayTimer, decayFactorA);
			momentumY = FixedMath.multiply(decayTimer, decayFactorB);
		}
		else {
			momentumX = 0;
			momentumY = 0;
		}
		if (momentumX > FixedMath.toFixed(1)) {
			momentumX -= FixedMath.multiply(deltaTime, this.friction);
		} else if (momentumX < FixedMath.toFixed(-1)) {
			momentumX += FixedMath.multiply(deltaTime, this.friction);
		} else {
			momentumX = 0;
		}
		if (momentumY > FixedMath.toFixed(1)) {
			momentumY -= FixedMath.multiply(deltaTime, this.friction);
		} else if (momentumY < FixedMath.toFixed(-1)) {
			momentumY += FixedMath.multiply(deltaTime, this.friction);
		} else {
			momentumY = 0;
		}

	}

	/**
	 * Inputs are read first so that handleCatch and moveStep see this frame's flags. When
	 * needsRefresh is false, the flags keep the previous frame's values.
	 */
	public final void update(final int deltaTime, final int cycleTime) {

		boolean overrideMove = false;
		if (needsRefresh) {
			/* get key inputs, depending on current companion state */
			readInputs();
		}
		overrideMove = handleCatch(deltaTime);
		/* move unless the catch handling already took over this frame */
		if (!overrideMove) {
			moveStep(deltaTime, cycleTime);
		}

		// Clamps to the top bound. With autoRecall set, touching it forces state 1.
		if (posY < Stage.current.minY) {
			posY = Stage.current.minY;

			if (Stage.current.autoRecall) {
				setState((short) 1);
			}
		}

		// handleCatch throws only while this is false. Clearing it here means a set flag blocks
		// throwing only until this point in the frame.
		Stage.current.dirty = false;
	}

	/**
	 * Each direction is read from two key codes. Mode 103 reads only up and down; every other mode
	 * reads canCatch from held keys, and mode 101 adds per-state handling.
	 */
	private void readInputs() {

		if (mode == 103) {

			wantsUp = (Game.input.wasPressed((byte) 2)
				|| Game.input.wasPressed((byte) 20));
			wantsDown = (Game.input.wasPressed((byte) 5)
				|| Game.input.wasPressed((byte) 22));

		} else {
			canCatch = (Game.input.isHeld((byte) 8)
				|| Game.input.isHeld((byte) 21));
		}

		if (mode == 101) {
			// Clamped before the state logic so the posY == maxY check below holds exactly at the
			// bottom bound.
			if (posY >= Stage.current.maxY) {
				posY = Stage.current.maxY;
			}
			switch (stateCode) {
				case 0:
					if (!isMirrored) {
						wantsLeft  = (Game.input.wasPressed((byte) 1)
							|| Game.input.wasPressed((byte) 18));
						wantsRight = (Game.input.wasPressed((byte) 6)
							|| Game.input.wasPressed((byte) 24));
						wantsUp    = (Game.input.wasPressed((byte) 2)
							|| Game.input.wasPressed((byte) 20));
						wantsDown  = (Game.input.wasPressed((byte) 5)
							|| Game.input.wasPressed((byte) 22));

						actionA = (Game.input.isHeld((byte) 1)
							|| Game.input.isHeld((byte) 18));
						actionB = (Game.input.isHeld((byte) 6)
							|| Game.input.isHeld((byte) 24));
						actionC = (Game.input.isHeld((byte) 2)
							|| Game.input.isHeld((byte) 20));
						actionD = (Game.input.isHeld((byte) 5)
							|| Game.input.isHeld((byte) 22));
					} else {
						/* mirrored controls swap left/right and up/down */
						wantsLeft  = (Game.input.wasPressed((byte) 6)
							|| Game.input.wasPressed((byte) 24));
						wantsRight = (Game.input.wasPressed((byte) 1)
							|| Game.input.wasPressed((byte) 18));
						wantsUp    = (Game.input.wasPressed((byte) 5)
							|| Game.input.wasPressed((byte) 22));
						wantsDown  = (Game.input.wasPressed((byte) 2)
							|| Game.input.wasPressed((byte) 20));

						actionA = (Game.input.isHeld((byte) 6)
							|| Game.input.isHeld((byte) 24));
						actionB = (Game.input.isHeld((byte) 1)
							|| Game.input.isHeld((byte) 18));
						actionC = (Game.input.isHeld((byte) 5)
							|| Game.input.isHeld((byte) 22));
						actionD = (Game.input.isHeld((byte) 2)
							|| Game.input.isHeld((byte) 20));
					}

					// Frames without a new direction press fall into this first branch. The action
					// branches below are therefore reached mainly on a fresh press, even though
					// the action flags read held keys.
					if (!(wantsRight
						|| wantsUp
						|| wantsDown
						|| wantsLeft)
						&& currentAnim != returnAnimId
					) {
						setAnim(idleAnimId);
					} else if (posY == Stage.current.maxY
						&& !wantsUp
						&& !wantsDown
						&& currentAnim != returnAnimId
					) {
						setAnim(idleAnimId);
					} else if (actionA) {
						if (timer > 0 && phase == 800) {
							setState((short) 2);
						} else {
							setAnim(chaseAnimId);
							timer = 500;
							phase = 800;
							Game.animations.getAnimator(currentAnim).start();
						}
					} else if (actionB) {
						if (timer > 0 && phase == 801) {
							setState((short) 2);
						} else {
							setAnim(followAnimId);
							timer = 500;
							phase = 801;
							Animator anim;
							if ((anim = Game.animations.getAnimator(currentAnim)) != null) {
								anim.start();
							}
						}
					} else if (actionC) {
						setAnim(turnAnimId);
						Game.animations.getAnimator(currentAnim).start();
					} else if (actionD) {
						setAnim(catchAnimId);
						Game.animations.getAnimator(currentAnim).start();
					}
					break;
				// While in state 1, only vertical intent and the jump request are read.
				case 1:
					if (!isMirrored) {
						wantsUp = (Game.input.wasPressed((byte) 2)
							|| Game.input.wasPressed((byte) 20));
						wantsDown = (Game.input.wasPressed((byte) 5)
							|| Game.input.wasPressed((byte) 22));
					} else {
						wantsUp = (Game.input.wasPressed((byte) 5)
							|| Game.input.wasPressed((byte) 22));
						wantsDown = (Game.input.wasPressed((byte) 2)
							|| Game.input.wasPressed((byte) 20));
					}

					wantsJump = Game.input.wasPressed((byte) 1)
						|| Game.input.wasPressed((byte) 18);

					break;
				// During a jump only left and right are read, held and never mirrored. handleCatch
				// uses them to decide how long the jump lasts.
				case 2:
					wantsLeft  = (Game.input.isHeld((byte) 1)
						|| Game.input.isHeld((byte) 18));
					wantsRight = (Game.input.isHeld((byte) 6)
						|| Game.input.isHeld((byte) 24));
					break;
				default:
			}
		}
		if (wantsLeft && wantsRight) {
			/* only one direction input. left has priority */
			wantsRight = !wantsLeft;
		}
		if (wantsUp && wantsDown) {
			/* only one direction input. up has priority */
			wantsDown = !wantsUp;
		}

		applyInputReactions();
	}

	/**
	 * Checks run in order and each later match overwrites the earlier one. With left and up both
	 * set, dropAnimId wins. Nothing happens unless canMove is set.
	 */
	private void applyInputReactions() {
		/* set animation according to walk direction */
		if (mode == 101) {
			switch (stateCode) {
				case 0:
					if (wantsLeft && canMove) {
						setAnim(sitAnimId);
					}
					if (wantsRight && canMove) {
						setAnim(lieAnimId);
					}
					if (wantsUp && canMove) {
						setAnim(dropAnimId);
					}
					if (wantsDown && canMove) {
						setAnim(hopAnimId);
					}
					break;
			}
		}
	}

	/**
	 * Friction runs first so the step helpers see this frame's momentum. Movement uses cycleTime,
	 * while the state 0 press window counts down with deltaTime.
	 */
	private void moveStep(int deltaTime, int cycleTime) {
		int stepX = 0;
		applyFriction(cycleTime);
		if (mode == 101) {
			switch (stateCode) {
				case 0:
					stepX = moveAlongInput(cycleTime);

					// timer can go negative for one frame before being clamped to 0.
					if (timer > 0) {
						timer -= deltaTime;
					} else {
						timer = 0;
					}
					break;
				case 1:
					stepX = chaseStep(cycleTime);
					break;
				case 2:
					// Vertical intent is cleared during a jump so followOwner does not shift the
					// companion relative to the owner.
					wantsDown = false;
					wantsUp = false;
					jumpStep(cycleTime);

					stepX = chaseStep(cycleTime);
					break;
			}
		} else if (mode == 103 && stateCode == 0) {
			setAnim(idleAnimId);
			stepX = bounceStep(cycleTime);
		} else if (mode == 102 || mode == 103 && stateCode == 1) {
			stepX = runStep(cycleTime);
		}

		/* move companion */
		followOwner(stepX, cycleTime);
	}

	/**
	 * Returns true when it has already ended the jump this frame, so update skips moveStep. tick
	 * runs first with the raw delta time.
	 */
	private boolean handleCatch(int deltaTime) {
		tick(deltaTime);
		/* catching behaviour */
		boolean overrideMove = false;
		// A fetch or carry animation is restarted and then replaced by lastAnimId, but only if
		// that id is positive.
		if ((currentAnim == carryAnimId || currentAnim == fetchAnimId) && canMove) {
			Game.animations.getAnimator(currentAnim).start();
			if (lastAnimId > 0) {
				setAnim(lastAnimId);
			}
		}
		// Without a projectile the default role set is reapplied every frame, which undoes any
		// carrying set left behind.
		if (!hasProjectile) {
			idleAnimId = waitAnimId;
			turnAnimId = stretchAnimId;
			catchAnimId = spinAnimId;
			walkAnimId = sniffAnimId;
			runAnimId = yelpAnimId;
			attackAnimId = growlAnimId;
			pounceAnimId = sleepAnimId;
			sitAnimId = bounceAnimId;
			lieAnimId = climbAnimId;
			dropAnimId = cheerAnimId;
			hopAnimId = freezeAnimId;

			followAnimId = lieAnimId;
			chaseAnimId = sitAnimId;
			switch (stateCode) {
				case 0:
					if (!wantsRight
						&& !wantsUp
						&& !wantsDown
						&& !wantsLeft
						&& canMove
					) {

						setAnim(idleAnimId);
					}
					break;
				case 1:
					if (canMove) {
						setAnim(walkAnimId);
					}
					break;
				default:
			}
		} else {
			// The held projectile follows the companion every frame. If its actor is gone, the
			// slot is freed.
			Item proj = (Item) world.getActor(projectileId);
			if (proj == null) {
				hasProjectile = false; /* no Actor, free companion's catch slot */
			} else if (stateCode == 1) {
				// In state 1 it sits at the frame centre; for example, a 20 by 16 frame gives an
				// offset of 10 and 8 whole units.
				Frame frame = Game.frames.getFrameInfo(animRef);
				proj.setPosition(
					posX + FixedMath.toFixed(frame.width >> 1),
					posY + FixedMath.toFixed(frame.height >> 1)
				);
			} else if (currentAnim == chaseAnimId || currentAnim == followAnimId || currentAnim == catchAnimId || currentAnim == idleAnimId || currentAnim == walkAnimId || currentAnim == attackAnimId || currentAnim == runAnimId) {
				// The listed role animations lift it a quarter frame height and shift it left by
				// scale(3).
				Frame frame = Game.frames.getFrameInfo(animRef);
				proj.setPosition(
					posX + FixedMath.toFixed(frame.width >> 1) - Screen.scale(3),
					posY - FixedMath.toFixed(frame.height >> 2)
				);
			} else {
				Frame frame = Game.frames.getFrameInfo(new AnimRef((short) 34, 21));
				proj.setPosition(
					posX + FixedMath.toFixed(frame.width >> 1),
					posY + FixedMath.toFixed(frame.height >> 2)
				);
			}
		}

		// Only in state 1 with a jump request. The jump always uses phase 800, so it gets the
		// 80 degree angle.
		if ( /* jump out of the roll */
			mode == 101
				&& stateCode == 1
				&& wantsJump
		) {
			phase = 800;
			setState((short) 2);
			return true;
		} else if (canCatch
			&& hasProjectile
			&& !Stage.current.dirty
		) {
			// The actor is fetched before throwing because throwProjectile zeroes projectileId.
			Actor proj = world.getActor(projectileId);
			throwProjectile(projectileId);
			/* acknowledge launch */
			proj.post((short) 102);
		} else if (canCatch
			&& !hasProjectile) {
			lastAnimId = currentAnim;
			switch (stateCode) {
				case 1:
					setAnim(carryAnimId);
					break;
				default:
					setAnim(fetchAnimId);
			}
		}

		if (stateCode == 1) {
			if (currentAnim == runAnimId
				&& canMove) {
				setAnim(walkAnimId);
			}
		} else if (stateCode == 2) {
			// Counts down the 1000 set by setState. Phase 800 ends once left is released after 250
			// has passed (timer below 750), on reaching maxY, or at 0. Phase 801 mirrors this with
			// right and minY. For example, with a delta of 50 and left released, the jump ends
			// when timer reaches 700.
			timer -= deltaTime;
			if ((phase == 800
				&& ((!wantsLeft
				&& timer < 750)
				|| posY >= Stage.current.maxY
				|| timer <= 0)
			)
				|| (phase == 801
				&& ((!wantsRight
				&& timer < 750)
				|| posY <= Stage.current.minY
				|| timer <= 0)
			)) {
				setAnim(this.chaseAnimId);
				setState((short) 0);
				timer = 0;
				overrideMove = true;
			}
		}


		return overrideMove;
	}

	/**
	 * Takes the integer part of jumpAngle as a table angle and moves along it at twice power. At or
	 * below maxY the angle is quartered, so 280 becomes 70.
	 */
	private int jumpStep(int deltaTime) {
		int angle = FixedMath.toInt(jumpAngle);

		if (posY >= Stage.current.maxY) {
			angle = angle >> 2;
		}
		velocityX = FixedMath.multiply(2 * power, FixedMath.cosTable[angle]);
		velocityY = FixedMath.multiply(2 * power, FixedMath.sinTable[angle]);
		int stepX = FixedMath.multiply(deltaTime, velocityX);
		int stepY = FixedMath.multiply(deltaTime, velocityY);
		int centerDiff = FixedMath.toInt(posX - owner.posX);

		// The horizontal step is applied only while the integer offset from the owner, minus
		// scale(17), is at least 12 and below screenWidth minus scale(35). The step is returned
		// either way.
		if (
			centerDiff - (FixedMath.toInt(Screen.scale(17)))
				>= 12
				&& centerDiff
				< Screen.screenWidth - (FixedMath.toInt(Screen.scale(35)))
		) {
			posX += stepX;
		}

		posY += stepY;
		return stepX;
	}

	/**
	 * Horizontal motion adds momentumX to the walking speed. Vertical motion uses whatever
	 * velocityY holds; setState zeroes it on entering state 1.
	 */
	private int chaseStep(int deltaTime) {
		int stepX = FixedMath.multiply(deltaTime, getSpeed() + momentumX);
		int stepY = FixedMath.multiply(deltaTime, velocityY);
		posX = posX + stepX;

		posY += stepY;
		return stepX;
	}

	/**
	 * Advances only while the offset from the owner plus scale(17) fits within screenWidth minus
	 * 12. The step is returned even when it is not applied.
	 */
	private int runStep(int deltaTime) {
		int stepX = FixedMath.multiply(deltaTime, getSpeed());

		if (
			FixedMath.toInt(posX - owner.posX) + (FixedMath.toInt(Screen.scale(17)))
				<= Screen.screenWidth - 12
		) {
			posX += stepX;
		}

		return stepX;
	}

	/**
	 * Springs back toward anchorY with velocity minus twice the distance. For example, 10 units
	 * below the anchor gives velocityY of minus 20, pulling it up. When the integer distance is 0,
	 * the previous velocityY is kept.
	 */
	private int bounceStep(int deltaTime) {
		velocityX = getSpeed();

		int distY = posY - anchorY;
		if (FixedMath.toInt(distY) != 0) {
			velocityY = -distY << 1;
		}
		int stepX = FixedMath.multiply(deltaTime, velocityX);
		int stepY = FixedMath.multiply(deltaTime, velocityY);

		posX = posX + stepX;
		posY = posY + stepY;
		return stepX;
	}

	/**
	 * In state 2 the phase overrides currentAnim and paintFrame is drawn. Otherwise frame 0 is
	 * drawn, and a non-positive id is replaced by idleAnimId, so painting can change state.
	 */
	public final void paint(Graphics g, Camera cam, int x, int y) {
		if (stateCode == 2) {
			if (phase == 800) {
				setAnim(attackAnimId);
			}
			if (phase == 801) {
				setAnim(pounceAnimId);
			}

			Game.animations.getAnimator(currentAnim).draw(g, x, y, paintFrame);
			return;

		} else if (currentAnim <= 0) {
			currentAnim = idleAnimId;
		}

		Game.animations.getAnimator(currentAnim).draw(g, x, y, 0);
	}

	/**
	 * Only the first catch takes the id, and a second call while holding keeps the original
	 * projectile. The animation is reset in every case. The actor must exist for the cast and the
	 * itemKind read.
	 */
	public final void catchProjectile(int id) {

		if (!hasProjectile) {
			hasProjectile = true;
			projectileId = id;
			Item p = (Item) world.getActor(projectileId);

			// Only kind 10 swaps to the carrying set. follow and chase are taken from lie and sit
			// after the swap, so they become hide and swim.
			switch (p.itemKind) {
				case 10:
					idleAnimId = eatAnimId;
					turnAnimId = lookAnimId;
					catchAnimId = rollAnimId;
					walkAnimId = pickupAnimId;
					runAnimId = barkAnimId;
					attackAnimId = wagAnimId;
					pounceAnimId = fallAnimId;
					sitAnimId = swimAnimId;
					lieAnimId = hideAnimId;
					dropAnimId = flipAnimId;
					hopAnimId = nudgeAnimId;

					followAnimId = lieAnimId;
					chaseAnimId = sitAnimId;
					break;
				default:
			}
		}
		switch (stateCode) {
			case 0:
				setAnim(idleAnimId);
				break;
			case 1:
				setAnim(walkAnimId);
		}
	}

	/**
	 * Clears the hold and plays fetch or carry. Without a live target, mode 103 throws flat at
	 * three times power, and other modes use velocityX power with velocityY of minus 100.
	 */
	private void throwProjectile(int id) {
		hasProjectile = false;
		switch (stateCode) {
			case 0:
				setAnim(fetchAnimId);
				break;
			case 1:
				setAnim(carryAnimId);
		}
		Actor proj = world.getActor(id);
		Actor target = null;
		if (lastTargetId != 0) {
			target = world.getActor(lastTargetId);
		}
		if (lastTargetId == 0 || target == null) {
			if (this.mode == 103) {
				proj.velocityX = FixedMath.multiply(power, FixedMath.toFixed(3));
				proj.velocityY = 0;
			} else {
				proj.velocityX = power;
				proj.velocityY = FixedMath.toFixed(-100);
			}
		} else {
			// The aim point is the target's x and its vertical box centre.
			int goalY = target.posY + FixedMath.toFixed(target.boxHeight / 2);
			int goalX = target.posX;

			/* direction from the opponent to the target's center, scaled to projectile speed */
			int distX = goalX - Stage.current.opponent.posX;
			int distY = goalY - Stage.current.opponent.posY;
			// Direction is normalized by the distance. For example, offsets of 3 and 4 give 5, so
			// the velocities become 0.6 and 0.8 of PROJECTILE_SPEED.
			int dist = FixedMath.sqrt(Math.abs((Math.abs(FixedMath.multiply(distX, distX)) + Math.abs(FixedMath.multiply(distY, distY)))));

			proj.velocityX = FixedMath.multiply(PROJECTILE_SPEED, FixedMath.divideInt(distX, dist));
			proj.velocityY = FixedMath.multiply(PROJECTILE_SPEED, FixedMath.divideInt(distY, dist));
		}
		// Zeroed after the launch, which is why callers read the actor first.
		projectileId = 0;
	}

	/**
	 * Product of baseSpeed, power and moveSpeed, signed by facing. getBaseSpeed is the same
	 * without baseSpeed. Both are 0 when moveSpeed is 0.
	 */
	private int getSpeed() {
		return facing
			* FixedMath.multiply(baseSpeed, FixedMath.multiply(power, moveSpeed));
	}

	private int getBaseSpeed() {
		return facing
			* FixedMath.multiply(power, moveSpeed);
	}

	/**
	 * In state 0, left and right move the companion vertically: left adds verticalSpeed while below
	 * maxY, and right subtracts it while at or above minY. Left wins if both are set. Horizontal
	 * motion is walking speed plus momentum.
	 */
	private int moveAlongInput(int deltaTime) {
		final int maxY = Stage.current.maxY;
		final int minY = Stage.current.minY;

		int moveDirY = 0;

		if (wantsLeft && posY < maxY) {
			moveDirY = verticalSpeed;
		} else if (wantsRight && posY >= minY) {
			moveDirY = -verticalSpeed;
		}
		velocityY = moveDirY;
		velocityX = getSpeed();

		int stepX = FixedMath.multiply(deltaTime, velocityX + momentumX);
		int stepY = FixedMath.multiply(deltaTime, velocityY + momentumY);

		posX += stepX;
		posY += stepY;

		return stepX;
	}

	/**
	 * The owner and the backdrop advance by the companion's speed step so the view scrolls with
	 * it. The owner is kept half a screen above the companion, then clamped to 0 through floorY
	 * minus screenHeight.
	 */
	private void followOwner(int stepX, int cycleTime) {
		int ownerStepX = FixedMath.multiply(cycleTime, getSpeed() + momentumX);
		owner.posX += ownerStepX;
		owner.posY = posY - (Screen.screenHeight >> 1);
		Stage.current.backdrop.posX += ownerStepX;

		int distX = FixedMath.toInt(posX - owner.posX); //distance to owner

		// Up pulls the companion back toward the owner by 1.5 base steps, never closer than
		// scale(19). This never applies in mode 102.
		if (distX - (FixedMath.toInt(Screen.scale(19)))
			>= 12
			&& wantsUp
			&& mode != 102
		) {
			posX -= 3 * FixedMath.multiply(getBaseSpeed(), cycleTime) / 2;
			if (moveSpeed == 0) {
				posX -= 3 * FixedMath.multiply(FixedMath.divide(FixedMath.toFixed(100), velocityY), cycleTime) / 4;
			}
			if (moveSpeed != FixedMath.DEFAULT_SPEED) {
				posX -= 3 * FixedMath.multiply(FixedMath.divide(FixedMath.toFixed(100), velocityY), cycleTime) / 4;
			}

			if (FixedMath.toInt(posX) < FixedMath.toInt(owner.posX) + FixedMath.toInt(Screen.scale(19))) {
				posX = owner.posX + Screen.scale(19);
			}
		} else if (distX + (FixedMath.toInt(Screen.scale(19)))
			<= Screen.screenWidth - 12
			&& wantsDown
			&& mode != 102
			&& FixedMath.toInt(posX + FixedMath.multiply(getSpeed(), cycleTime))
			<= FixedMath.toInt(owner.posX) + Screen.screenWidth - FixedMath.toInt(Screen.scale(17))
		) {
			posX += FixedMath.multiply(getBaseSpeed(), cycleTime);
			if (moveSpeed == 0) {
				posX += FixedMath.multiply(FixedMath.toFixed(100), cycleTime);
			}

			if (moveSpeed != FixedMath.DEFAULT_SPEED) {
				posX += FixedMath.multiply(FixedMath.divide(FixedMath.toFixed(100), velocityY), cycleTime);
			}

			if (FixedMath.toInt(posX) > FixedMath.toInt(owner.posX + Screen.scrollWidth - Screen.scale(30))) {
				posX = owner.posX + Screen.scrollWidth - Screen.scale(30);
			}
		}

		if (owner.posY < 0) {
			owner.posY = 0;
		} else if (owner.posY > Stage.current.floorY - Screen.screenHeight) {
			owner.posY = Stage.current.floorY - Screen.screenHeight;
		}
	}
}
