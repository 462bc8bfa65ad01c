/*
 * A mutable three-float point or offset with public fields. The add methods accumulate a delta
 * while holding the instance's own monitor, which GlBase3DCamera's move methods also lock, but
 * plain field reads and writes take no lock.
 */
package net.jallanor.util.glview;

public class Coordinate implements Cloneable {
	public float mX, mY, mZ;

	public Coordinate() {
		this(0f, 0f, 0f);
	}

	public Coordinate(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	public Coordinate(Coordinate mCoordinate) {
		this(mCoordinate.mX, mCoordinate.mY, mCoordinate.mZ);
	}

	public void add(Coordinate mCoordinate) {
		synchronized (this) {
			mX += mCoordinate.mX;
			mY += mCoordinate.mY;
			mZ += mCoordinate.mZ;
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
	public Coordinate clone() {
		Coordinate mmCoordinate = null;
		try {
			// Cloneable is implemented, so super.clone succeeds here; if it ever threw, the trace
			// would be printed and null returned.
			mmCoordinate = (Coordinate) super.clone();
			mmCoordinate.mX = mX;
			mmCoordinate.mY = mY;
			mmCoordinate.mZ = mZ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mmCoordinate;
	}

}
