/*
 * Pairs a face sprite and a back sprite under one parent so that they move, turn, resize and clean
 * up together. Each transform override first updates the parent's own state through super and then
 * forwards the same arguments to both children, which keeps all three in step. Both children must
 * be set with setSprite before any of these calls, because every forwarding method dereferences
 * them. Drawing and rotation queries go to the children rather than to the parent.
 */
package net.jallanor.util.glview.sprite;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.Coordinate;
import net.jallanor.util.glview.Rotation;

/**
 * 表面裏面のＢａｓｅＳｐｒｉｔｅを持つ
 *
 *
 */
public class BothSideSprite extends BaseSprite {
	/**
	 * Gets VIEW_MODE.FACE when it is assigned through setSprite, and also answers getRotation for
	 * the whole pair.
	 */
	BaseSprite faceSprite;
	/**
	 * Gets VIEW_MODE.BACK when it is assigned through setSprite.
	 */
	BaseSprite backSprite;

	/**
	 * 座標を加算する
	 * @param coordinate 座標
	 */
	@Override
	public void addMove(Coordinate coordinate) {
		super.addMove(coordinate);
		faceSprite.addMove(coordinate);
		backSprite.addMove(coordinate);
	}

	/**
	 * 回転する
	 *
	 * @param rotation
	 */
	@Override
	public void addRotation(Rotation rotation) {
		super.addRotation(rotation);
		faceSprite.addRotation(rotation);
		backSprite.addRotation(rotation);
	}

	/**
	 * 後片付け
	 */
	@Override
	public void cleanUp() {
		super.cleanUp();
		faceSprite.cleanUp();
		backSprite.cleanUp();
	}

	/**
	 * 描画
	 */
	@Override
	public void draw(GL10 gl) {
		// Only the children are drawn, face first and then back; the parent sprite itself is not
		// drawn.
		faceSprite.draw(gl);
		backSprite.draw(gl);
	}

	/**
	 * ViewからTouch座標で自身がTouchされているかを判定する
	 * @param viewPort ViewPort
	 * @return true=Touchされている false=Touchされていない
	 */
	@Override
	public boolean isTouch2D(int fingerId, float[] mvpMatrix, float[] viewPort) {
		getMove();
		return super.isTouch2D(fingerId, mvpMatrix, viewPort);
	}

	/**
	 * 座標を設定する
	 * @param coordinate 座標
	 */
	@Override
	public void setMove(Coordinate coordinate) {
		super.setMove(coordinate);
		faceSprite.setMove(coordinate);
		backSprite.setMove(coordinate);
	}

	/**
	 * 回転させる
	 *
	 * @param rotation
	 */
	@Override
	public void setRotation(Rotation rotation) {
		super.setRotation(rotation);
		faceSprite.setRotation(rotation);
		backSprite.setRotation(rotation);
	}

	/**
	 * スプライトを設定する
	 */
	public void setSprite(
			SIDE side,
			BaseSprite sprite) {
		// Any side other than FACE is treated as the back. The view mode is set on the given
		// sprite object itself, so passing one object for both sides leaves it with the mode of
		// the later call.
		if (side == SIDE.FACE) {
			faceSprite = sprite;
			faceSprite.setViewMode(VIEW_MODE.FACE);
		} else {
			backSprite = sprite;
			backSprite.setViewMode(VIEW_MODE.BACK);
		}
	}

	/**
	 * setTouchDistanceSize touch判定領域設定
	 *
	 * @param distance
	 */
	@Override
	public void setTouchDistanceSize(float distance) {
		super.setTouchDistanceSize(distance);
		faceSprite.setTouchDistanceSize(distance);
		backSprite.setTouchDistanceSize(distance);

	}

	/**
	 * 頂点座標を設定する
	 * @param cp 座標系
	 * @param c x,y,z
	 */
	@Override
	public void setVertices(COORDINATE_POSITION cp, Coordinate c) {
		super.setVertices(cp, c);
		faceSprite.setVertices(cp, c);
		backSprite.setVertices(cp, c);
	}

	/**
	 * 頂点座標を設定する
	 * @param width 横幅
	 * @param height 高さ
	 */
	@Override
	public void setVerticesXY(float width, float height) {
		super.setVerticesXY(width, height);
		faceSprite.setVerticesXY(width, height);
		backSprite.setVerticesXY(width, height);
	}

	/**
	 * 表裏を表す
	 */
	public enum SIDE {
		/**
		 * 表
		 */
		FACE,

		/**
		 * 裏
		 */
		BACK
	}

	/**
	 * 複製する
	 * @return このSprtieの複製
	 */
	@Override
	public BothSideSprite clone() {

		BothSideSprite clone = null;

		try {
			// super.clone gives a shallow copy that would share both children with this pair, so
			// each child is cloned separately. If anything throws, the stack trace is printed and
			// null is returned.
			clone = (BothSideSprite)super.clone();
			clone.faceSprite = faceSprite.clone();
			clone.backSprite = backSprite.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return clone;
	}

	@Override
	public void addMove(float x, float y, float z) {
		super.addMove(x, y, z);
		faceSprite.addMove(x, y, z);
		backSprite.addMove(x, y, z);
	}

	@Override
	public void addRotation(float x, float y, float z) {
		super.addRotation(x, y, z);
		faceSprite.addRotation(x, y, z);
		backSprite.addRotation(x, y, z);
	}

	@Override
	public void setMove(float x, float y, float z) {
		super.setMove(x, y, z);
		faceSprite.setMove(x, y, z);
		backSprite.setMove(x, y, z);
	}

	@Override
	public void setRotation(float x, float y, float z) {
		super.setRotation(x, y, z);
		faceSprite.setRotation(x, y, z);
		backSprite.setRotation(x, y, z);
	}

	@Override
	public void setVerticesXY(RectF rect) {
		super.setVerticesXY(rect);
		faceSprite.setVerticesXY(rect);
		backSprite.setVerticesXY(rect);
	}

	@Override
	public Rotation getRotation(Rotation rc){
		// The face sprite's rotation stands for the whole pair.
		return faceSprite.getRotation(rc);
	}
}
