/*
 * An ordered list of sprites: later sprites draw on top and are tested first for touch. Adding,
 * removing, snapshotting for draw and clearing all hold this layer's monitor. Drawing and cleanup
 * then work on a copy, so the list can change on other threads during a frame. isTouch2D and
 * onAnimation walk the live list without locking.
 */
package net.jallanor.util.glview;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.sprite.BaseSprite;

public class GlSpriteLayer {
	 LinkedList<BaseSprite> sprites =new LinkedList<BaseSprite>();
	public void addSprite(BaseSprite sprite){
		synchronized (this) {
			
			sprites.add(sprite);
		}
		
	}
	public void addSprite(LinkedList<BaseSprite> sprs){
		
		synchronized (this) {
			for (int i = 0; i < sprs.size(); i++) {
				sprites.add(sprs.get(i));
			}
		}
		
	}
	public LinkedList<BaseSprite> getSpriteList(){
		return sprites;
	}
	public BaseSprite isTouch2D(int over ,float[] touchX ,float[]touchY){
		BaseSprite sprite = null;
		// Walking from the end means the topmost sprite under the touch wins; null means no sprite
		// reported a hit.
		for (int i = sprites.size()-1; i >=0; i--) {
			sprite = sprites.get(i);
			boolean ret = sprite.isTouch2D(over,touchX,touchY);
			if (ret) {
				
				return sprite;
			}
		}
		sprite = null;
		return sprite;
	}
	public void onAnimation(long gameTime){
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).onAnimation(gameTime);
		}
	}
	public void onDraw(GL10 gl) {
		LinkedList<BaseSprite> copySprite = null;
		synchronized (this) {
			copySprite = new LinkedList<BaseSprite>(sprites);
		}
		for (int i = 0; i < copySprite.size(); i++) {
			// A push and pop per sprite keeps each sprite's transforms from reaching the next one.
			gl.glPushMatrix();
			copySprite.get(i).onDraw(gl);
			gl.glPopMatrix();
		}
	}
	public void removeSpriteAll() {
		LinkedList<BaseSprite> copySprite = null;
		synchronized (this) {
			copySprite = new LinkedList<BaseSprite>(sprites);
			// The list is emptied under the lock, while each sprite's cleanUp runs after the lock
			// is released.
			sprites.clear();
		}
		for (int i = 0; i< copySprite.size();i++) {
			copySprite.get(i).cleanUp();
		}
		copySprite.clear();
		
		
	}
	public void removeSprite(BaseSprite sprite){
		synchronized (this) {
			for (int i = 0; i < sprites.size(); i++) {
				// Matching is by identity, and only the first occurrence is removed.
				if(sprites.get(i) == sprite){
					sprites.remove(i);
					break;
				}
			}
		}
		
	}
	
}
