/*
 * Reports a fixed library version number, 1.
 */
package net.jallanor.util;

public class Version {
	public int getVersion() {
		return 1;
	}
}
