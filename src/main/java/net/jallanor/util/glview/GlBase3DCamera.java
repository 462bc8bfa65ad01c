/*
 * Holds the viewpoint for GlBase3DRender: a position, rotation and scale, and orientation angles
 * in degrees. setAngDeg turns those angles into a look direction and an up vector.
 * GlBase3DRender.setupCamera reads the position and these two vectors each frame. Mutators lock
 * the held Coordinate or Rotation, but the getters return the live objects, so a caller's writes
 * to them take effect on the next frame.
 */
package net.jallanor.util.glview;

import net.jallanor.util.util.MatrixUtil;

public class GlBase3DCamera {
    private Coordinate mCoordinateCamera;
    private Rotation mRotationCamera;
    private Coordinate mScaleCamera;
    private Rotation mOrientationCamera;
    /**
     * These are the same start vectors that setAngDeg rotates: looking down -z with +y up.
     */
    float[] cameraOrientation = new float[]{0, 0, -1};
    float[] normalOrientation = new float[]{0, 1, 0};

    public GlBase3DCamera() {
        mCoordinateCamera = new Coordinate(0, 0, 0);
        mRotationCamera = new Rotation(0, 0, 0);
        mScaleCamera = new Coordinate(1, 1, 1);
        mOrientationCamera = new Rotation(1, 0, 0);
    }

    public void addMove(Coordinate mCoordinate) {
        // Locks the coordinate object itself, which is the same monitor Coordinate.add uses on it.
        synchronized (mCoordinateCamera) {
            mCoordinateCamera.mX += mCoordinate.mX;
            mCoordinateCamera.mY += mCoordinate.mY;
            mCoordinateCamera.mZ += mCoordinate.mZ;
        }
    }

    public void addMove(float dx, float dy, float dz) {
        synchronized (mCoordinateCamera) {
            mCoordinateCamera.mX += dx;
            mCoordinateCamera.mY += dy;
            mCoordinateCamera.mZ += dz;
        }
    }


    public void addRotation(Rotation mRotation) {
        synchronized (mRotationCamera) {
            mRotationCamera.mX += mRotation.mX;
            mRotationCamera.mY += mRotation.mY;
            mRotationCamera.mZ += mRotation.mZ;
        }
    }

    public void setMove(Coordinate mCoordinate) {
        synchronized (mCoordinateCamera) {
            mCoordinateCamera.mX = mCoordinate.mX;
            mCoordinateCamera.mY = mCoordinate.mY;
            mCoordinateCamera.mZ = mCoordinate.mZ;
        }
    }

    public void setMove(float x, float y, float z) {
        synchronized (mCoordinateCamera) {
            mCoordinateCamera.mX = x;
            mCoordinateCamera.mY = y;
            mCoordinateCamera.mZ = z;
        }
    }

    public void setRotation(Rotation mRotation) {
        synchronized (mRotationCamera) {
            mRotationCamera.mX = mRotation.mX;
            mRotationCamera.mY = mRotation.mY;
            mRotationCamera.mZ = mRotation.mZ;
        }
    }

    public Coordinate getMove() {
        return mCoordinateCamera;
    }

    public Rotation getRotation() {
        return mRotationCamera;
    }


    public Rotation getOrientationDegree() {
        return mOrientationCamera;
    }

    public void setAngDeg(float x, float y, float z) {
        setAngDeg(new Rotation(x, y, z));
    }

    public void setAngDeg(Rotation mAngle) {


        // The caller's object is stored as is. Later edits to it change what getOrientationDegree
        // returns, but the vectors stay the same until setAngDeg runs again.
        mOrientationCamera = mAngle;




        double radAngX = Math.toRadians(mOrientationCamera.mX);
        double radAngY = Math.toRadians(mOrientationCamera.mY);
        double radAngZ = Math.toRadians(mOrientationCamera.mZ);

        float[] rotVertX01 = new float[]{0, 0, -1};
        float[] rotVertY01 = new float[]{0, 1, 0};

        // The look vector is turned by the X then the Y angle and the up vector by the Z then the
        // Y angle, so X never tilts up and Z never turns the look direction.
        float[] rotVertX02 = MatrixUtil.RotationX((float) radAngX, rotVertX01);
        float[] rotVertX03 = MatrixUtil.RotationY((float) radAngY, rotVertX02);
        float[] rotVertY02 = MatrixUtil.RotationZ((float) radAngZ, rotVertY01);


        float[] rotVertY03 = MatrixUtil.RotationY((float) radAngY, rotVertY02);

        cameraOrientation = rotVertX03;
        normalOrientation = rotVertY03;



    }

    public float[] getCameraOrientation() {
        return cameraOrientation;
    }

    public float[] getNormalOrientation() {
        return normalOrientation;
    }

    public Coordinate getScale() {
        return mScaleCamera;
    }

    public void setScale(Coordinate mCoordinate) {
        // Stores the reference, not a copy.
        mScaleCamera = mCoordinate;
    }
}
