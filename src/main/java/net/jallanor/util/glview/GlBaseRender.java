/*
 * Shared base for the 2D and 3D renderers. It owns the layer list, a camera, a light setting, the
 * touch listener and a link back to the view. Subclasses override onRender, onTouchEvent and the
 * dp conversions, whose base forms do nothing, return false or return 0. The constructor installs
 * an enabled default light, and applyLightSetting copies a LightSetting into one fixed-function
 * light. An inner runnable can tick onAnimation on every layer at a fixed interval.
 */
package net.jallanor.util.glview;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.modelvieweretude.LightSetting;
import net.jallanor.util.glview.util.GraphicUtil;
import net.jallanor.util.view.GlBaseView;

public class GlBaseRender {
	/**
	 * Set by setGlBaseView; requestRender needs it to be set first.
	 */
	GlBaseView glView;
	GL10 glContext;
	/**
	 * The sleep between animation ticks, in milliseconds.
	 */
	private long mAnimationIntervalTime = 1000;
	private Thread mAnimationThread;
	protected OnSpriteTouchListener spriteTouchListener;
	private LightSetting mLightSetting;
	AnimationRunnable animationRunnable;
	/**
	 * Index order is draw order, and 2D touch testing walks it from the end.
	 */
	ArrayList<GlSpriteLayer> spriteLayers = new ArrayList<GlSpriteLayer>();
	/**
	 * Created with the renderer; GlBase3DRender reads its position and vectors every frame.
	 */
	GlBase3DCamera camera = new GlBase3DCamera();

	public GlBaseRender() {
		initLightSetting();
	}

	public void requestRender() {
		glView.requestRender();
	}

	private void startAnimation() {
		// Ends any runnable already running before a new one replaces it.
		stopAnimation();

		animationRunnable = new AnimationRunnable();
		mAnimationThread = new Thread(animationRunnable);
	}

	private void stopAnimation() {
		if (animationRunnable != null) {
			// This only clears the flag; the loop exits after its current sleep, up to one
			// interval later.
			animationRunnable.end();
			animationRunnable = null;
			mAnimationThread = null;
		}

	}

	private void setAnimationInterval(long delayTime) {
		this.mAnimationIntervalTime = delayTime;
	}

	public void setOnSpriteTouchListener(OnSpriteTouchListener onSpriteTouch) {
		spriteTouchListener = onSpriteTouch;
	}

	public void addSpriteLayer(GlSpriteLayer mSpriteLayer) {
		spriteLayers.add(mSpriteLayer);
	}

	public void setLightSetting(LightSetting mLightSetting) {
		this.mLightSetting = mLightSetting;
	}

	protected void applyLightSetting(GL10 gl, LightSetting mLightSetting1) {
		if (mLightSetting1.m_bLightEnabled == true) {
			// The light index is an offset from GL_LIGHT0, so index 1 selects GL_LIGHT1.
			gl.glEnable(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex);
			// GL transforms the position by the modelview current at this call, which is why the
			// renderers call this after setting up the view.
			gl.glLightfv(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_POSITION, mLightSetting1.m_fbLightPosition);
			gl.glLightfv(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_AMBIENT, mLightSetting1.m_fbLightAmbient);
			gl.glLightfv(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_DIFFUSE, mLightSetting1.m_fbLightDiffuse);
			gl.glLightfv(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_SPECULAR, mLightSetting1.m_fbLightSpecular);

			gl.glLightfv(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_SPOT_DIRECTION,
					mLightSetting1.m_fbLightSpotDirection);
			gl.glLightf(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_SPOT_EXPONENT, mLightSetting1.m_fLightSpotExponent);
			gl.glLightf(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_SPOT_CUTOFF, mLightSetting1.m_fLightSpotCutoff);
			gl.glLightf(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_CONSTANT_ATTENUATION,
					mLightSetting1.m_fLightConstantAttenuation);
			gl.glLightf(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_LINEAR_ATTENUATION,
					mLightSetting1.m_fLightLinearAttenuation);
			gl.glLightf(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex,
					GL10.GL_QUADRATIC_ATTENUATION,
					mLightSetting1.m_fLightQuadraticAttenuation);
		} else {
			// Only this light is switched off; GL_LIGHTING itself is not touched here.
			gl.glDisable(GL10.GL_LIGHT0 + mLightSetting1.mLightIndex);
		}
	}

	public float convertDpToX(int dX) {
		return 0;
	}

	public float convertDpToY(int dY) {
		return 0;
	}

	public void initLightSetting() {
		// Only enabled, diffuse and specular are set; every other field keeps LightSetting's own
		// initial value.
		mLightSetting = new LightSetting();
		mLightSetting.m_bLightEnabled = true;
		mLightSetting.m_fbLightDiffuse = GraphicUtil
				.makeFloatBuffer(new float[] { 1f, 1f, 1f, 1f });
		mLightSetting.m_fbLightSpecular = GraphicUtil
				.makeFloatBuffer(new float[] { 0.2f, 0.2f, 0.2f, 1f });

	}

	public GlBase3DCamera getCamera() {
		return camera;
	}

	public LightSetting getLightSetting() {
		return mLightSetting;
	}

	public ArrayList<GlSpriteLayer> getSpriteLayerList() {
		return spriteLayers;
	}

	public GlSpriteLayer getSpriteLayer(int position) {
		return spriteLayers.get(position);
	}

	public void clearUp(GL10 gl) {
		removeSpriteLayerAll();

	}

	public void removeSpriteLayer(int position) {
		// The layer's sprites are cleaned up before the layer is dropped; a bad index throws from
		// ArrayList.
		spriteLayers.get(position).removeSpriteAll();
		spriteLayers.remove(position);
	}

	public void removeSpriteLayer(GlSpriteLayer mSpriteLayer) {

		// Matching is by identity and only the first match goes. Unlike the index overload, the
		// layer's sprites are not cleaned up.
		for (int i = 0; i < spriteLayers.size(); i++) {
			if (spriteLayers.get(i) == mSpriteLayer) {
				spriteLayers.remove(i);
				break;
			}
		}
	}

	public void removeSpriteLayerAll() {
		for (int i = 0; i < spriteLayers.size(); i++) {
			spriteLayers.get(i).removeSpriteAll();
		}
		spriteLayers.clear();

	}

	public void setUp(GL10 gl) {
		glContext = gl;

	}

	public boolean onTouchEvent(GL10 gl, MotionEvent event, int width,
			int height) {
		return false;

	}

	public void onRender(GL10 gl) {

	}

	public void setGlBaseView(GlBaseView mGlBaseView) {
		this.glView = mGlBaseView;

	}

	class AnimationRunnable implements Runnable {
		boolean run = true;

		@Override
		public void run() {
			while (run) {
				try {
					// An interrupt is logged and the loop goes on; only end() stops it.
					Thread.sleep(mAnimationIntervalTime);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				// Each tick passes the current wall-clock time in milliseconds to every layer.
				Calendar calendar = Calendar.getInstance();
				long gameTime = calendar.getTimeInMillis();
				for (int i = 0; i < spriteLayers.size(); i++) {
					spriteLayers.get(i).onAnimation(gameTime);
				}
			}

		}

		public void end() {
			run = false;

		}
	}
}
