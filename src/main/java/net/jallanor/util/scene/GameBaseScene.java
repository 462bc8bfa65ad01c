/*
 * Creates a 2D and a 3D renderer sized to the GL view, registers them with the view, and owns a
 * sound pool and a list of game parts. Each lifecycle step reaches every part: resume and pause
 * are forwarded, onRun updates each part before the RunState while resumed, and destroy cleans up
 * parts, sound and renderers. The part list is guarded by the scene's monitor, and the loops walk
 * a copy taken under that lock. The view's own lifecycle follows the scene only when that is
 * switched on.
 */
package net.jallanor.util.scene;

import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.glview.GlBase2DRender;
import net.jallanor.util.glview.GlBase3DRender;
import net.jallanor.util.scene.parts.GameParts;
import net.jallanor.util.util.DpDx;
import net.jallanor.util.util.SoundPoolUtil;
import net.jallanor.util.view.GlBaseView;

public class GameBaseScene extends BaseScene {

	private Paint mPaint;

	private DpDx mDpDx;

	private SoundPoolUtil mSoundPool;

	private GlBase2DRender mBase2DRender;

	private GlBase3DRender mBase3DRender;

	/**
	 * When true, onPause, onResume and onDestroy also drive the GL view's onPause, onResume and
	 * cleanUp.
	 */
	private boolean mEnableGLBaseViewLifCycle = false;

	public GameBaseScene() {

	}

	ArrayList<GameParts> parts = new ArrayList<GameParts>();

	/**
	 * The part joins the list at once, while its textures load only when the view services the
	 * queued request and supplies a GL handle.
	 */
	public void addGameParts(final GameParts gameParts) {
		synchronized(this){
			parts.add(gameParts);
		}
		requestLoadTexture(new GlBaseView.OnLoadTexture() {
			@Override
			public void onLoadTexture(GL10 gl) {
				gameParts.onLoadTexture(gl);
			}
		});
	}
	
	public void enableDraw(boolean flag){
		getGlBaseView().enableDraw(flag);
	}
	
	@Override
	public void onCreate() {
		// Drawing stays off from creation until onResume turns it back on.
		enableDraw(false);
		Debug.Develop("GameBaseScene onCreate class="+getClass());
		// 設定系
		super.onCreate();

		mDpDx = new DpDx(getActivity());
		mPaint = new Paint();

		// glViewの下請け
		Point p = getViewSize();

		mBase2DRender = new GlBase2DRender(p.x, p.y);
		mBase2DRender.setGlBaseView(getGlBaseView());
		mBase3DRender = new GlBase3DRender(getActivity(), p.x, p.y);
		mBase3DRender.setGlBaseView(getGlBaseView());
		mSoundPool = new SoundPoolUtil(getActivity(),getMaxStreams());

		// 初期項目の登録
		GlBaseView baseView = getGlBaseView();
		baseView.addRender(mBase3DRender);
		baseView.addRender(mBase2DRender);

	}

	@Override
	public void onDestroy() {
		Debug.Develop("GameBaseScene onDestroy class="+getClass());
		super.onDestroy();
		GL10 gl = getGL();
		GlBaseView baseView = getGlBaseView();
		// Parts are cleaned up first; the renderers lose their touch listeners and are cleared
		// with the stored GL handle before being removed from the view.
		removeAllGameParts();

		mSoundPool.cleanUp();

		if (mEnableGLBaseViewLifCycle) {
			baseView.cleanUp();
		}

		mBase2DRender.setOnSpriteTouchListener(null);
		mBase3DRender.setOnSpriteTouchListener(null);
		mBase2DRender.clearUp(gl);
		mBase3DRender.clearUp(gl);
		baseView.removeRender(mBase2DRender);
		baseView.removeRender(mBase3DRender);
	}

	@Override
	public void onPause() {
		Debug.Develop("GameBaseScene onPause class="+getClass());
		enableDraw(false);
		super.onPause();
		if (mEnableGLBaseViewLifCycle) {
			getGlBaseView().onPause();
		}

		ArrayList<GameParts> p;
		synchronized (GameBaseScene.this) {
			p = new ArrayList<GameParts>(parts);
		}
		for (int i = 0; i < p.size(); i++) {
			p.get(i).onPause();
		}
	}

	@Override
	public void onResume() {
		Debug.Develop("GameBaseScene onResume class="+getClass());
		super.onResume();
		if (mEnableGLBaseViewLifCycle) {
			getGlBaseView().onResume();
		}
		ArrayList<GameParts> p;
		synchronized (GameBaseScene.this) {
			p = new ArrayList<GameParts>(parts);
		}
		for (int i = 0; i < p.size(); i++) {
			p.get(i).onResume();
		}
		enableDraw(true);
		enableDraw(true);
	}

	@Override
	public void onRun(){
		// A paused scene skips both the part updates and its RunState.
		if(isResume()){
			ArrayList<GameParts> p;
			synchronized (GameBaseScene.this) {
				p = new ArrayList<GameParts>(parts);
			}
			for (int i = 0; i < p.size(); i++) {
				p.get(i).onUpdate();
			}
			super.onRun();
		}
	}
	
	/**
	 * Swaps the list out under the lock and runs each onCleanUp outside it, so other threads
	 * touching the list are not held up during cleanup.
	 */
	public void removeAllGameParts() {
		ArrayList<GameParts> removes;
		synchronized (this) {
			removes = new ArrayList<GameParts>(parts);
			parts.clear();
		}
		for (int i = 0; i < removes.size(); i++) {
			removes.get(i).onCleanUp();
		}
		removes.clear();
	}

	/**
	 * Matches by hashCode, cleans up and removes only the first match while holding the lock, and
	 * ignores a part that is not found.
	 */
	public void removeGameParts(GameParts gameParts) {
		synchronized (this) {
			for (int i = 0; i < parts.size(); i++) {
				GameParts tmp = parts.get(i);
				if (tmp.hashCode() == gameParts.hashCode()) {
					tmp.onCleanUp();
					parts.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Subclasses override this to change the stream count given to the sound pool in onCreate.
	 */
	protected int getMaxStreams() {
		return 10;
	}

	public void enableGLBaseViewLifCycle(boolean isTrue) {
		mEnableGLBaseViewLifCycle = isTrue;
	}

	public GlBase2DRender getBase2DRender() {
		return mBase2DRender;
	}

	public GlBase3DRender getBase3DRender() {
		return mBase3DRender;
	}
	public DpDx getDpDx() {
		return mDpDx;
	}

	public Paint getPaint() {
		return mPaint;
	}
	public SoundPoolUtil getSoundPoolUtil() {
		return this.mSoundPool;
	}

	/**
	 * Reloads the parts present when the view services the request, not the parts present at the
	 * time of this call.
	 */
	public void requestLoadTextureForAllParts() {
		requestLoadTexture(new GlBaseView.OnLoadTexture() {
			@Override
			public void onLoadTexture(GL10 gl) {
				// Iterates a copy taken under the lock, like the other loops.
				ArrayList<GameParts> p;
				synchronized (GameBaseScene.this) {
					p = new ArrayList<GameParts>(parts);
				}
				for (int i = 0; i < p.size(); i++) {
					p.get(i).onLoadTexture(gl);
				}
			}
		});
	}

	public void setBase2DRender(GlBase2DRender render) {
		this.mBase2DRender = render;
	}

	public void setBase3DRender(GlBase3DRender render) {
		this.mBase3DRender = render;
	}
}
