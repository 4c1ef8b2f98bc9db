/*
 * Test helper: sets up MicroEmulator's headless device once, as its Headless host does, then builds
 * the game the way Game.startApp does, without starting the frame thread; tests run the frames.
 */
package unnamed;

import java.io.InputStream;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public abstract class GameTestBase {

	protected Screen screen;
	protected World world;
	protected Camera camera;
	protected Companion companion;
	/** The kind-10 and the kind-30 item that Game places ahead of the companion. */
	protected Item ball, toy;

	@Before
	public void startGame() throws Exception {
		if (DeviceFactory.getDevice() == null) {
			DeviceFactory.setDevice(DeviceImpl.create(new EmulatorContext() {
				private final DisplayComponent component = new NoUiDisplayComponent();
				private final InputMethod inputMethod = new J2SEInputMethod();
				private final DeviceDisplay display = new J2SEDeviceDisplay(this);
				private final FontManager fonts = new J2SEFontManager();
				public DisplayComponent getDisplayComponent() { return component; }
				public InputMethod getDeviceInputMethod() { return inputMethod; }
				public DeviceDisplay getDeviceDisplay() { return display; }
				public FontManager getDeviceFontManager() { return fonts; }
				public InputStream getResourceAsStream(String name) { return Game.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			}, GameTestBase.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		}
		screen = Game.createScreen();
		world = screen.world;
		camera = screen.camera;
		ball = (Item) world.getActor(1);
		toy = (Item) world.getActor(2);
		companion = (Companion) world.getActor(3);
	}

	/** Runs n frames of 50 ms, as the Screen's thread does. */
	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			screen.step(50);
		}
	}

	/** The key code of a game action such as Canvas.UP. */
	protected int key(int action) {
		return screen.getKeyCode(action);
	}

	/** Presses keyCode, runs one frame, and lets it go. */
	protected void tap(int keyCode) {
		screen.keyPressed(keyCode);
		frames(1);
		screen.keyReleased(keyCode);
	}

	/** One frame's step at speed, in fixed-point units, as the frames above run it. */
	protected static int step(int speed) {
		return FixedMath.multiply(FixedMath.toFixed(50) / 1000, speed);
	}
}
