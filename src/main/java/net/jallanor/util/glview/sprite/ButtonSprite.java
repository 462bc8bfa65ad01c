/*
 * A TextSprite that adds no behavior; its constructor only passes the GL handle up.
 */
package net.jallanor.util.glview.sprite;

import javax.microedition.khronos.opengles.GL10;

public class ButtonSprite extends TextSprite {

	public ButtonSprite(GL10 gl) {
		super(gl);
	}

}
