/*
 * A mutable triple of three angle values. GlBase3DCamera.setAngDeg reads these fields as degrees.
 * The add methods accumulate while holding the instance monitor, the same lock the camera's
 * rotation methods take on the object they hold.
 */
package net.jallanor.util.glview;

public class Rotation implements Cloneable {
	public float mX, mY, mZ;

	public Rotation() {
		this(0f, 0f, 0f);
	}

	public Rotation(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	public Rotation(Rotation mRotation) {
		this(mRotation.mX, mRotation.mY, mRotation.mZ);
	}

	public void add(Rotation mRotation) {
		synchronized (this) {
			mX += mRotation.mX;
			mY += mRotation.mY;
			mZ += mRotation.mZ;
		}
	}

	public void add(float dx, float dy, float dz) {
		synchronized (this) {
			mX += dx;
			mY += dy;
			mZ += dz;
		}
	}

	@Override
	public Rotation clone() {
		Rotation mmRotation = null;
		try {
			// If super.clone throws, the trace is printed and null is returned.
			mmRotation = (Rotation) super.clone();
			mmRotation.mX = mX;
			mmRotation.mY = mY;
			mmRotation.mZ = mZ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mmRotation;
	}

}
