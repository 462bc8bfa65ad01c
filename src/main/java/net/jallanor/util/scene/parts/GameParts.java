/*
 * A game part owns one sprite layer, attaches it to the shared renderer while shown and detaches
 * it when hidden or cleaned up. The scene drives it through lifecycle hooks (update, pause,
 * resume, texture load, event) that do nothing here and that subclasses override. show changes
 * visibility and calls onShow or onHide before changing the renderer's layers.
 */
package net.jallanor.util.scene.parts;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.glview.GlBaseRender;
import net.jallanor.util.glview.GlSpriteLayer;
import net.jallanor.util.scene.GameBaseScene;
import net.jallanor.util.scene.GameConfig;

public class GameParts {


	public GameParts(GameConfig gameConfig,
			GameBaseScene gameBaseScene, GlBaseRender baseRender) {
		mConfig = gameConfig;
		mGameBaseScene = gameBaseScene;
		mBaseRender = baseRender;
	}

	public void onUpdate() {
	}

	/**
	 * Shows or hides this part, adding or removing its sprite layer.
	 *
	 * @param show
	 */
	public void show(boolean show) {
		Debug.Develop("Parts.show mShow=" + this.shown + "/show=" + show
				+ "/class=" + this.getClass());
		// Repeated calls with the current value return early, so onShow or onHide and the layer
		// add or remove run once per change.
		if (this.shown == show) {
			return;
		}

		this.shown = show;

		if (show == true) {
			onShow();
			mBaseRender.addSpriteLayer(this.mGlSpriteLayer);
		} else {
			onHide();
			mBaseRender.removeSpriteLayer(this.mGlSpriteLayer);

		}
	}


	protected void onShow() {
	}

	protected void onHide() {
	}

	public boolean isShow() {
		return this.shown;
	}


	protected GameBaseScene getGameBaseScene() {
		return mGameBaseScene;
	}

	protected GlSpriteLayer getSpriteLayer() {
		return mGlSpriteLayer;
	}



	public void onCleanUp() {
		mBaseRender.removeSpriteLayer(this.mGlSpriteLayer);

	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onLoadTexture(GL10 gl) {
	}

	public void onEvent(Object event) {

	}



	private GameConfig mConfig;
	private GameBaseScene mGameBaseScene;
	boolean shown = false;


	private GlBaseRender mBaseRender;
	private GlSpriteLayer mGlSpriteLayer = new GlSpriteLayer();

}
