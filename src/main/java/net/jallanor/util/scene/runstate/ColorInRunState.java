/*
 * At most once per interval, each onRun call lowers the overlay's alpha by 0.01 and requests a
 * redraw. Once alpha is at or below zero, the layer is removed and the scene gets the next run
 * state. The constructor adds the layer to the renderer, so the fade starts with the view covered
 * at full opacity.
 */
package net.jallanor.util.scene.runstate;

import java.util.Calendar;

import net.jallanor.util.glview.GlBase2DRender;
import net.jallanor.util.glview.GlSpriteLayer;
import net.jallanor.util.glview.sprite.BaseSprite;
import net.jallanor.util.scene.BaseScene;

/**
 * Fades a full-screen color overlay out, then switches to the next run state.
 */
public class ColorInRunState implements RunState {
	BaseScene scene;
	GlBase2DRender baseRender;
	RunState nextState;

	float red = 0f;
	float green = 0f;
	float blue = 0f;

	BaseSprite sprite;
	float alpha = 1.0f;
	long lastTime;
	long interval = 10;
	GlSpriteLayer spriteLayer;

	/**
	 * 
	 * @param l_scene
	 * @param l_base_render
	 * @param l_next_state
	 */
	public ColorInRunState(BaseScene l_scene, GlBase2DRender l_base_render,
			RunState l_next_state, float l_red, float l_green, float l_blue) {
		baseRender = l_base_render;
		scene = l_scene;
		nextState = l_next_state;

		red = l_red;
		green = l_green;
		blue = l_blue;

		spriteLayer = new GlSpriteLayer();
		baseRender.addSpriteLayer(spriteLayer);

		scene.getViewSize();

		sprite = new BaseSprite();

		sprite.setColor(red, green, blue, alpha);
		sprite.setVerticesXY(baseRender.getXYWidth(), baseRender.getXYHeight());

		spriteLayer.addSprite(sprite);

		lastTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	public void onRun() {
		long checkTime = Calendar.getInstance().getTimeInMillis();

		// A step happens only when more than 10 ms have passed, so a fade from 1.0 takes about 100
		// steps and at least roughly 1.1 seconds.
		if (lastTime + interval < checkTime) {
			alpha -= 0.01f;

			if (alpha <= 0.0f) {
				spriteLayer.removeSprite(sprite);
				baseRender.removeSpriteLayer(spriteLayer);

				scene.setRunState(nextState);
			}

			sprite.setColor(red, green, blue, alpha);

			baseRender.requestRender();
			lastTime = checkTime;
		}

	}

}
