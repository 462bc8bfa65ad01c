/*
 * Each onRun step raises the overlay's alpha by 0.01. From the draw-complete callback it registers
 * on the scene's view, it then removes the overlay, replaces the scene with the next one and
 * clears the run state. The visible alpha is held at 1.0 while the counter keeps rising.
 */
package net.jallanor.util.scene.runstate;

import java.util.Calendar;

import net.jallanor.util.glview.GlBase2DRender;
import net.jallanor.util.glview.GlSpriteLayer;
import net.jallanor.util.glview.sprite.BaseSprite;
import net.jallanor.util.scene.BaseScene;
import net.jallanor.util.view.GlBaseView;

/**
 * Fades a full-screen color overlay in, then replaces the scene with the next one.
 */
public class ColorOutRunState implements RunState,
		GlBaseView.OnDrawCompleteListener {
	BaseScene scene;
	BaseScene nextScene;
	GlBase2DRender baseRender;

	float red = 0f;
	float green = 0f;
	float blue = 0f;

	BaseSprite sprite;
	float alpha = 0.0f;
	long lastTime;
	long interval = 10;

	GlSpriteLayer spriteLayer;

	boolean finished = false;

	/**
	 *
	 * @param l_scene
	 * @param l_base_render
	 * @param l_next_scene
	 */
	public ColorOutRunState(BaseScene l_scene, GlBase2DRender l_base_render,
                            BaseScene l_next_scene, float l_red, float l_green, float l_blue) {
		baseRender = l_base_render;
		scene = l_scene;
		nextScene = l_next_scene;

		red = l_red;
		green = l_green;
		blue = l_blue;

		spriteLayer = new GlSpriteLayer();
		baseRender.addSpriteLayer(spriteLayer);

		scene.getGlBaseView().setOnDrawCompleteListener(this);

		scene.getViewSize();

		sprite = new BaseSprite();

		sprite.setColor(red, green, blue, alpha);
		sprite.setVerticesXY(baseRender.getXYWidth(), baseRender.getXYHeight());

		spriteLayer.addSprite(sprite);

		lastTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	public void onDrawComplete() {
		// The swap waits until the counter passes 1.3, about 130 steps, so roughly 30 steps are
		// drawn fully covered. The finished flag stops later draw callbacks from replacing the
		// scene again.
		if (alpha >= 1.3f && finished == false) {

			spriteLayer.removeSprite(sprite);
			baseRender.removeSpriteLayer(spriteLayer);
			scene.getSceneManager().replaceScene(nextScene);
			scene.setRunState(null);

			finished = true;
		}
	}

	@Override
	public void onRun() {

		long checkTime = Calendar.getInstance().getTimeInMillis();

		if (lastTime + interval < checkTime) {
			alpha += 0.01f;

			// Alpha is clamped only for the color, so the counter can still reach the 1.3
			// threshold.
			if (alpha >= 1.0f) {
				sprite.setColor(red, green, blue, 1.0f);
			} else {
				sprite.setColor(red, green, blue, alpha);
			}

			lastTime = checkTime;

			baseRender.requestRender();
		}
	}

}
