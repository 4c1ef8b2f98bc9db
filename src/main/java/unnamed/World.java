/*
 * Holds the actors by id. Each frame it updates every actor, then tells each two that touch (both
 * solid, boxes overlapping) of each other; it paints the visible ones relative to the camera.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class World {

	/**
	 * The actor of id n at n - 1, in the order they were added.
	 */
	private final Vector actors = new Vector();

	/**
	 * Adds actor, giving it this world and the next id (from 1).
	 */
	public void add(Actor actor) {
		actors.addElement(actor);
		actor.id = actors.size();
		actor.world = this;
	}

	/**
	 * The actor of id, or null when there is none.
	 */
	public Actor getActor(int id) {
		return id > 0 && id <= actors.size() ? (Actor) actors.elementAt(id - 1) : null;
	}

	/**
	 * Updates every actor, then delivers the contacts: of two touching actors the earlier added
	 * hears first, and the other hears only if they still touch, since a message may end the
	 * contact (a caught item stops being solid).
	 */
	public void update(int deltaTime, int cycleTime) {
		int count = actors.size();
		for (int i = 0; i < count; i++) {
			((Actor) actors.elementAt(i)).update(deltaTime, cycleTime);
		}
		for (int i = 0; i < count; i++) {
			Actor a = (Actor) actors.elementAt(i);
			for (int j = i + 1; j < count; j++) {
				Actor b = (Actor) actors.elementAt(j);
				if (touching(a, b)) {
					a.onMessage(b);
					if (touching(a, b)) {
						b.onMessage(a);
					}
				}
			}
		}
	}

	/**
	 * True when a and b are both solid and their boxes overlap.
	 */
	private static boolean touching(Actor a, Actor b) {
		return a.solid && b.solid
			&& a.posX < b.posX + FixedMath.toFixed(b.boxWidth)
			&& b.posX < a.posX + FixedMath.toFixed(a.boxWidth)
			&& a.posY < b.posY + FixedMath.toFixed(b.boxHeight)
			&& b.posY < a.posY + FixedMath.toFixed(a.boxHeight);
	}

	/**
	 * Paints each visible actor at its position less the camera's, in whole pixels.
	 */
	public void paint(Graphics g, Camera cam) {
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			if (actor.visible) {
				actor.paint(g, cam, FixedMath.toInt(actor.posX - cam.posX),
					FixedMath.toInt(actor.posY - cam.posY));
			}
		}
	}
}
