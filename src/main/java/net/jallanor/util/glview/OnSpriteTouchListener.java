/*
 * A touch fallback given the action, pointer count and GL-space pointer coordinates. Both
 * renderers pass null as the sprite, and returning true marks the event handled.
 */
package net.jallanor.util.glview;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.sprite.BaseSprite;

public interface OnSpriteTouchListener {
	public boolean onSpriteTouchCallBack(GL10 gl, BaseSprite sprite, int action,int over , float[] touchX ,float[]touchY);

}
