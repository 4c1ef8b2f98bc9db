/*
 * The animations of the sprite sheets, read from a text data file whose lines are
 *   frame SHEET INDEX X Y WIDTH HEIGHT              (a frame's rectangle, given to the frames table)
 *   anim SHEET SET INDEX FRAMETIME FRAME [FRAME ...] (an animation of those frames of the sheet)
 * with # starting a comment. Sheet N's image is /sheetN.png. The animations get the ids 1, 2 and so
 * on in the order of the file; 0 means none, as in Companion.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AnimationTable {

	/**
	 * Animation id by "sheet set index".
	 */
	private final Hashtable ids = new Hashtable();
	/**
	 * The Animator of id n at n - 1.
	 */
	private final Vector animators = new Vector();
	/**
	 * Sheet image by sheet number, each loaded once.
	 */
	private final Hashtable sheets = new Hashtable();

	/**
	 * Reads the data file at resource, giving its frames to frames and keeping its animations.
	 * The frames an animation uses must stand above it.
	 */
	public AnimationTable(String resource, FrameTable frames) throws IOException {
		InputStream in = getClass().getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing " + resource);
		}
		StringBuffer line = new StringBuffer();
		int c;
		do {
			c = in.read();
			if (c == '\n' || c == -1) {
				readLine(line.toString().trim(), frames);
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		} while (c != -1);
		in.close();
	}

	/**
	 * Takes one line of the data file: a frame, an animation, a comment or nothing.
	 */
	private void readLine(String line, FrameTable frames) throws IOException {
		if (line.length() == 0 || line.charAt(0) == '#') {
			return;
		}
		Vector words = new Vector();
		int start = 0;
		for (int i = 0; i <= line.length(); i++) {
			if (i == line.length() || line.charAt(i) == ' ') {
				if (i > start) {
					words.addElement(line.substring(start, i));
				}
				start = i + 1;
			}
		}
		int[] v = new int[words.size() - 1];
		for (int i = 0; i < v.length; i++) {
			v[i] = Integer.parseInt((String) words.elementAt(i + 1));
		}
		if ("frame".equals(words.elementAt(0))) {
			frames.add(new AnimRef((short) v[0], v[1]), new Frame(v[2], v[3], v[4], v[5]));
			return;
		}
		Frame[] animFrames = new Frame[v.length - 4];
		for (int i = 0; i < animFrames.length; i++) {
			animFrames[i] = frames.getFrameInfo(new AnimRef((short) v[0], v[4 + i]));
		}
		Integer sheet = new Integer(v[0]);
		Image image = (Image) sheets.get(sheet);
		if (image == null) {
			image = Image.createImage(getClass().getResourceAsStream("/sheet" + v[0] + ".png"));
			sheets.put(sheet, image);
		}
		animators.addElement(new Animator(image, animFrames, v[3]));
		ids.put(v[0] + " " + v[1] + " " + v[2], new Integer(animators.size()));
	}

	/**
	 * The id of animation index of set set of sheet sheet, or 0 when the file has none.
	 */
	public short findAnim(short sheet, int set, int index) {
		Integer id = (Integer) ids.get(sheet + " " + set + " " + index);
		return id == null ? 0 : (short) id.intValue();
	}

	/**
	 * The Animator of id, or null for 0 and unknown ids.
	 */
	public Animator getAnimator(short id) {
		return id > 0 && id <= animators.size() ? (Animator) animators.elementAt(id - 1) : null;
	}
}
