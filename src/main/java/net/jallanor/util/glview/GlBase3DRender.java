/*
 * Renders sprite layers with a perspective camera driven by the shared GlBase3DCamera. setupCamera
 * builds a frustum from the near plane and the aspect ratio, then puts the eye at the camera
 * position, aimed lookDistance along the camera orientation. After that it applies the light and
 * the object matrix. onRender runs that setup and then draws every layer in order. Touches are
 * only mapped into frustum coordinates and handed to the listener; no per-sprite hit testing
 * happens.
 */
package net.jallanor.util.glview;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GlBase3DRender extends GlBaseRender {
	public float[] m_f16ObjectForm;
	float width;
	float height;
	Context context;
	float lookDistance = 100f;
	float nearPlane = 0.01f;
	float farPlane = 100 * 2f;
	float frustumHalfWidth = 1;
	/**
	 * Stays 0 until the first setupCamera, so convertDpToY and getGLDisplay give zero height
	 * before the first frame.
	 */
	float frustumHalfHeight;
	private float mGLHalfWidth;
	private float mGLHalfHeight;

	public GlBase3DRender(Context context) {
		this(context, 1f, 1.5f);
	}

	public GlBase3DRender(Context context, float width, float height) {
		m_f16ObjectForm = new float[16];
		this.context = context;

		this.width = width;
		mGLHalfWidth = width / 2f;
		this.height = height;
		mGLHalfHeight = height / 2f;
		Matrix.setIdentityM(m_f16ObjectForm, 0);

	}

	@Override
	public float convertDpToX(int dX) {
		return frustumHalfWidth * dX / mGLHalfWidth;
	}

	@Override
	public float convertDpToY(int dY) {
		return frustumHalfHeight * dY / mGLHalfHeight;
	}

	public float convertToFloatFromDX(int dX) {
		// Divides by the half aspect width and then by nearPlane; with width 1, a dX of 1 gives 1
		// / 0.5 / 0.01 = 200.
		return (dX / (width / 2f)) / nearPlane;
	}

	public RectF getGLDisplay() {

		return new RectF(-1 * frustumHalfWidth, frustumHalfHeight,
				frustumHalfWidth, -1 * frustumHalfHeight);
	}

	@Override
	public void onRender(GL10 gl) {
		// Unlike the 2D renderer, this adds no matrix push or pop and no list lock, so the
		// matrices set here stay after the frame.
		setupCamera(gl);

		{
			ArrayList<GlSpriteLayer> list = getSpriteLayerList();

			for (int i = 0; i < list.size(); i++) {
				list.get(i).onDraw(gl);
			}
		}

	}

	@Override
	public boolean onTouchEvent(GL10 gl, MotionEvent event, int width,
			int height) {

		boolean ret = false;

		// With no listener, the event is reported unhandled and no coordinates are computed.
		if (spriteTouchListener != null) {
			int action = (event.getAction());
			int over = event.getPointerCount();
			int[] pointerId = new int[event.getPointerCount()];
			float[] glX = new float[event.getPointerCount()];
			float[] glY = new float[event.getPointerCount()];
			for (int i = 0; i < over; i++) {
				pointerId[i] = event.getPointerId(i);
				// Maps a pixel to [-1, 1] and then scales it to the frustum; width 480 and x 360
				// give 0.5 * frustumHalfWidth.
				glX[i] = (event.getX(i) / width * 2f - 1f) * frustumHalfWidth;
				glY[i] = (1f - event.getY(i) / height * 2f) * frustumHalfHeight;
			}

			ret = spriteTouchListener.onSpriteTouchCallBack(gl, null, action,
					over, glX, glY);

		}


		return ret;
	}

	public void setupCamera(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The ratio comes from the constructor's aspect values, not from the surface size passed
		// to onTouchEvent.
		float ratio = width / height;


		// The result depends only on nearPlane, so it is the same every frame; the height follows
		// from the ratio.
		frustumHalfWidth = nearPlane / (float) Math.tan(22.5) / 3f;
		frustumHalfHeight = frustumHalfWidth / ratio;



		gl.glFrustumf(-1 * (frustumHalfWidth), (frustumHalfWidth),
				-1 * (frustumHalfHeight), (frustumHalfHeight), nearPlane,
				farPlane);
		gl.glScalef(3, 3, 3);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		float[] glLook = new float[9];
		{





			Coordinate currCoord = camera.getMove();

			float[] cameraOrien = camera.getCameraOrientation();
			// Normalising puts the target exactly lookDistance away whatever the vector's length:
			// from the origin, (0,0,-2) gives target (0,0,-100). A zero vector gives NaN.
			float normX = (float) Math.sqrt(cameraOrien[0] * cameraOrien[0]
					+ cameraOrien[1] * cameraOrien[1] + cameraOrien[2]
					* cameraOrien[2]);
			float[] normalOrien = camera.getNormalOrientation();

			glLook[0] = currCoord.mX;
			glLook[1] = currCoord.mY;
			glLook[2] = currCoord.mZ + 0f;
			glLook[3] = currCoord.mX + cameraOrien[0] * lookDistance / normX;
			glLook[4] = currCoord.mY + cameraOrien[1] * lookDistance / normX;
			glLook[5] = currCoord.mZ + cameraOrien[2] * lookDistance / normX;
			glLook[6] = normalOrien[0];
			glLook[7] = normalOrien[1];
			glLook[8] = normalOrien[2];

		}



		GLU.gluLookAt(gl, glLook[0], glLook[1], glLook[2], glLook[3], glLook[4],
				glLook[5], glLook[6], glLook[7], glLook[8]);
		// Applied after the view, so the light position is in world space and is not moved by
		// m_f16ObjectForm.
		applyLightSetting(gl, getLightSetting());


		gl.glMultMatrixf(m_f16ObjectForm, 0);






	}

}
