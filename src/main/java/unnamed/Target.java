/*
 * An aim target in the world; Companion keeps one in targetSprite.
 */
package unnamed;

public class Target extends Actor {
}
