/*
 * Returns a pseudo-random int from 0 up to, but not including, maximum.
 */
package net.jallanor.util.util;

public class MathUtil {
	
	public static int getRandom(int maximum) {
		return (int)(Math.random() / (1.0 / maximum));
	}

}
