/*
 * Empty holder class that declares no fields or methods.
 */
package net.jallanor.util.scene;

public class GameConfig {
}
