/*
 * The game's Canvas, full screen. It measures the screen for the game's sizes, turns key events
 * into Input codes, and its thread runs the frames, about 20 a second: update the world, end the
 * input frame, repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Screen extends Canvas implements Runnable {

	/**
	 * Width in pixels of the screen that the game's lengths were made for.
	 */
	private static final int REFERENCE_WIDTH = 240;
	/**
	 * Milliseconds a frame should take.
	 */
	private static final int FRAME_TIME = 50;
	/**
	 * Width of the screen in whole pixels.
	 */
	public static int screenWidth;
	/**
	 * Height of the screen, fixed-point.
	 */
	public static int screenHeight;
	/**
	 * Width of the scrolling view, fixed-point.
	 */
	public static int scrollWidth;

	/**
	 * The world it runs and shows.
	 */
	public World world;
	/**
	 * The view the world is shown from.
	 */
	public Camera camera;
	/**
	 * The thread that runs the frames; null when stopped.
	 */
	private volatile Thread thread;

	/**
	 * Goes full screen and measures it: a Companion reads the sizes when its class loads.
	 */
	public Screen() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = FixedMath.toFixed(getHeight());
		scrollWidth = FixedMath.toFixed(screenWidth);
	}

	/**
	 * n pixels of the reference screen as a fixed-point length on this one.
	 */
	public static int scale(int n) {
		return FixedMath.toFixed(n) * screenWidth / REFERENCE_WIDTH;
	}

	/**
	 * Starts running the frames.
	 */
	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Stops running the frames.
	 */
	public void stop() {
		thread = null;
	}

	/**
	 * Runs a frame of the time that passed, then waits for the next, until stopped.
	 */
	public void run() {
		long last = System.currentTimeMillis();
		while (thread == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			step((int) (now - last));
			last = now;
			long wait = FRAME_TIME - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One frame of deltaTime milliseconds: updates the world, ends the input frame, repaints.
	 */
	void step(int deltaTime) {
		world.update(deltaTime, FixedMath.toFixed(deltaTime) / 1000);
		Game.input.endFrame();
		repaint();
	}

	/**
	 * Clears the screen to the sky and paints the world.
	 */
	protected void paint(Graphics g) {
		g.setColor(0x9CD3F0);
		g.fillRect(0, 0, getWidth(), getHeight());
		world.paint(g, camera);
	}

	/**
	 * A key went down.
	 */
	protected void keyPressed(int keyCode) {
		Game.input.press(toCode(keyCode));
	}

	/**
	 * A key went up.
	 */
	protected void keyReleased(int keyCode) {
		Game.input.release(toCode(keyCode));
	}

	/**
	 * The Input code of keyCode: 16 plus the digit of a number key, else its game action.
	 */
	private int toCode(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 16 + keyCode - KEY_NUM0;
		}
		return getGameAction(keyCode);
	}
}
