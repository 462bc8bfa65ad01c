/*
 * A single-method callback that receives the GL context with a width and height.
 */
package net.jallanor.util.glview;

import javax.microedition.khronos.opengles.GL10;

public interface OnSurfaceChangeListener {
		public void onSurfaceChangeCallBack(GL10 gl, int width, int height);
}
