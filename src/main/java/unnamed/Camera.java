/*
 * The view: the World draws every actor at its position less the camera's. It is the Companion's
 * owner, so the companion drags it along and the view scrolls with it.
 */
package unnamed;

public class Camera extends Actor {
}
