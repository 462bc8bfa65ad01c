/*
 * A single-method callback that receives a GL10 context in onSetUpCallBack.
 */
package net.jallanor.util.glview;

import javax.microedition.khronos.opengles.GL10;

public interface OnEventListener {
	public void onSetUpCallBack(GL10 gl);
}
