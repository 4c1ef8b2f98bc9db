/*
 * The MIDlet: it loads the tables, measures the Screen, builds the stage, its world and the
 * companion, and shows the Screen, whose thread runs the frames.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {

	/**
	 * The animations of the sheets.
	 */
	public static AnimationTable animations;
	/**
	 * The keys.
	 */
	public static Input input;
	/**
	 * The frames of the sheets.
	 */
	public static FrameTable frames;
	/**
	 * The Screen that runs the game; null until the first start.
	 */
	private Screen screen;

	/**
	 * Builds the game on the first start, then shows the Screen and runs its frames.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if (screen == null) {
			try {
				screen = createScreen();
			} catch (IOException e) {
				throw new MIDletStateChangeException(e.toString());
			}
		}
		Display.getDisplay(this).setCurrent(screen);
		screen.start();
	}

	/**
	 * Stops the frames until the next start.
	 */
	protected void pauseApp() {
		screen.stop();
	}

	/**
	 * Stops the frames for good.
	 */
	protected void destroyApp(boolean unconditional) {
		if (screen != null) {
			screen.stop();
		}
	}

	/**
	 * Loads the tables and the keys, measures the screen (before the Companion class loads), and
	 * builds Stage.current and the World: a kind-10 and a kind-30 item ahead of the companion on its
	 * row, then the companion, whose owner is the camera.
	 */
	static Screen createScreen() throws IOException {
		frames = new FrameTable();
		animations = new AnimationTable("/sheet34.txt", frames);
		input = new Input();
		Screen screen = new Screen();

		Stage stage = new Stage();
		stage.defaultPower = FixedMath.toFixed(60);
		stage.minY = FixedMath.toFixed(40);
		stage.maxY = FixedMath.toFixed(240);
		stage.floorY = FixedMath.toFixed(280);
		stage.autoRecall = true;
		stage.opponent = new Actor();
		stage.backdrop = new Actor();
		Stage.current = stage;

		World world = new World();
		Camera camera = new Camera();
		Companion companion = new Companion(camera);
		companion.setState((short) 0);
		world.add(new Item(10, companion.posX + Screen.scale(200), companion.posY));
		world.add(new Item(30, companion.posX + Screen.scale(320), companion.posY));
		world.add(companion);
		screen.world = world;
		screen.camera = camera;
		return screen;
	}
}
