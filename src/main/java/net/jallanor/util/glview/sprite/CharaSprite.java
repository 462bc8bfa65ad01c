/*
 * Draws a walking character from a grid of child sprites, one for each facing direction and
 * animation frame, and shows only the child chosen by the current direction and pattern. Moves,
 * rotations and vertex sizes go to this sprite and to all eight children, so whichever child is
 * drawn is already in place. Relative moves also pick the facing from their step, and onAnimation
 * toggles between the two frames on a time interval. Textures are assigned one cell at a time with
 * setTexture.
 */
package net.jallanor.util.glview.sprite;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.Coordinate;
import net.jallanor.util.glview.Rotation;

/**
 * CharaSprite
 * 
 */
public class CharaSprite extends BaseSprite {
	/**
	 * Number of rows in the sprite grid, matching the four DIRECTION values.
	 */
	static private final int DIRECTION_MAX = 4;
	/**
	 * Number of columns in the sprite grid, matching the two PATTERN values.
	 */
	static private final int PATTERN_MAX = 2;

	/**
	 * Indexed as [direction.ordinal()][pattern.ordinal()], so rows follow FRONT, BACK, LEFT, RIGHT
	 * and columns follow A, B. Reordering either enum changes which texture is drawn.
	 */
	BaseSprite sprites[][] = { { new BaseSprite(), new BaseSprite() },
			{ new BaseSprite(), new BaseSprite() },
			{ new BaseSprite(), new BaseSprite() },
			{ new BaseSprite(), new BaseSprite() } };

	/**
	 * 向き
	 */
	public enum DIRECTION {
		/**
		 * 前向き
		 */
		FRONT,
		/**
		 * 後ろ向き
		 */
		BACK,
		/**
		 * 左向
		 */
		LEFT,
		/**
		 * 右向き
		 */
		RIGHT
	};

	/**
	 * 向き
	 */
	protected DIRECTION direction = DIRECTION.BACK;

	public enum PATTERN {
		A, B
	};

	protected PATTERN pattern = PATTERN.A;

	/**
	 * 座標を加算する
	 * @param coordinate 座標
	 */
	@Override
	public void addMove(Coordinate coordinate) {
		super.addMove(coordinate);
		// Only relative moves set the facing; setMove leaves it unchanged.
		updateDirection(coordinate.mX, coordinate.mY, coordinate.mZ);
		for (int y = 0; y < sprites.length; y++) {
			for (int x = 0; x < sprites[y].length; x++) {
				sprites[y][x].addMove(coordinate);
			}
		}
	}

	/**
	 * 回転する
	 *
	 * @param rotation
	 */
	@Override
	public void addRotation(Rotation rotation) {
		super.addRotation(rotation);
		for (int y = 0; y < sprites.length; y++) {
			for (int x = 0; x < sprites[y].length; x++) {
				sprites[y][x].addRotation(rotation);
			}
		}
	}

	/**
	 * 移動量から向きを変更する
	 * 
	 * @param x X方向の移動量
	 * @param y Y方向の移動量
	 * @param z Z方向の移動量
	 */
	protected void updateDirection(float x, float y, float z) {
		// Horizontal movement wins over vertical, so a step of (3, 5, 0) gives RIGHT. A zero step,
		// or one with only a negative y, gives BACK, and z is ignored.
		if (x > 0) {
			direction = DIRECTION.RIGHT;
		} else if (x < 0) {
			direction = DIRECTION.LEFT;
		} else if (y > 0) {
			direction = DIRECTION.FRONT;
		} else {
			direction = DIRECTION.BACK;
		}
	}

	/**
	 * パターンを変更する
	 */
	public void nextPattern() {
		if (pattern == PATTERN.A) {
			pattern = PATTERN.B;
		} else {
			pattern = PATTERN.A;
		}
	}

	/**
	 * Milliseconds between frame toggles in onAnimation.
	 */
	private long mAnimationInterval = 200;
	/**
	 * Time of the last toggle. Because it starts at 0, the first call with a time above the
	 * interval toggles at once.
	 */
	private long mLastAnimationTime = 0;

	/**
	 * アニメーション
	 * 
	 * @param time 現在のミリ秒
	 */
	@Override
	public void onAnimation(long time) {

		// The test is strictly greater. With an interval of 200 and the last toggle at 1000, the
		// frame changes at time 1201 or later, and one call toggles at most once however much time
		// has passed.
		if (mLastAnimationTime + mAnimationInterval < time) {
			if (pattern == PATTERN.A) {
				pattern = PATTERN.B;
			} else {
				pattern = PATTERN.A;
			}
			mLastAnimationTime = time;
		}
	}

	/**
	 * 座標を設定する
	 * @param coordinate 座標
	 */
	@Override
	public void setMove(Coordinate coordinate) {
		super.setMove(coordinate);
		for (int y = 0; y < sprites.length; y++) {
			for (int x = 0; x < sprites[y].length; x++) {
				sprites[y][x].setMove(coordinate);
			}
		}
	}

	/**
	 * 回転させる
	 *
	 * @param rotation
	 */
	@Override
	public void setRotation(Rotation rotation) {
		super.setRotation(rotation);
		for (int y = 0; y < sprites.length; y++) {
			for (int x = 0; x < sprites[y].length; x++) {
				sprites[y][x].setRotation(rotation);
			}
		}
	}

	/**
	 * 頂点座標を設定する
	 * @param cp 座標系
	 * @param c x,y,z
	 */
	@Override
	public void setVertices(COORDINATE_POSITION cp, Coordinate c) {
		super.setVertices(cp, c);
		for (int y = 0; y < sprites.length; y++) {
			for (int x = 0; x < sprites[y].length; x++) {
				sprites[y][x].setVertices(cp, c);
			}
		}
	}

	/**
	 * 頂点座標を設定する
	 * @param width 横幅
	 * @param height 高さ
	 */
	@Override
	public void setVerticesXY(float width, float height) {
		super.setVerticesXY(width, height);
		for (int y = 0; y < sprites.length; y++) {
			for (int x = 0; x < sprites[y].length; x++) {
				sprites[y][x].setVerticesXY(width, height);
			}
		}
	}

	/**
	 * 複製
	 * @return 本クラスほかメンバーの複製
	 */
	@Override
	public CharaSprite clone() {

		CharaSprite clone = null;

		try {
			clone = (CharaSprite)super.clone();
			// super.clone leaves the copy sharing this grid, so a new array is made and each child
			// is cloned into it. On any exception the stack trace is printed and null is returned.
			clone.sprites = new BaseSprite[DIRECTION_MAX][PATTERN_MAX];
			clone.direction = direction;
			clone.pattern = pattern;
			for (int y = 0; y < sprites.length; y++) {
				for (int x = 0; x < sprites[y].length; x++) {
					clone.sprites[y][x] = sprites[y][x].clone();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return clone;
	}

	@Override
	public void addRotation(float x, float y, float z) {
		// The rotation is passed to this sprite and to every child.
		super.addRotation(x, y, z);
		for (int y2 = 0; y2 < sprites.length; y2++) {
			for (int x2 = 0; x2 < sprites[y2].length; x2++) {
				sprites[y2][x2].addRotation(x, y, z);
			}
		}
	}

	@Override
	public void setMove(float x, float y, float z) {
		super.setMove(x, y, z);
		for (int y2 = 0; y2 < sprites.length; y2++) {
			for (int x2 = 0; x2 < sprites[y2].length; x2++) {
				sprites[y2][x2].setMove(x, y, z);
			}
		}
	}

	@Override
	public void setRotation(float x, float y, float z) {
		// As in addRotation, the rotation is passed to this sprite and to every child.
		super.setRotation(x, y, z);
		for (int y2 = 0; y2 < sprites.length; y2++) {
			for (int x2 = 0; x2 < sprites[y2].length; x2++) {
				sprites[y2][x2].setRotation(x, y, z);
			}
		}
	}

	@Override
	public void setVerticesXY(RectF rect) {
		super.setVerticesXY(rect);
		for (int y2 = 0; y2 < sprites.length; y2++) {
			for (int x2 = 0; x2 < sprites[y2].length; x2++) {
				sprites[y2][x2].setVerticesXY(rect);
			}
		}
	}

	@Override
	public void addMove(float x, float y, float z) {
		super.addMove(x, y, z);
		// As in the Coordinate version, the step also sets the facing.
		updateDirection(x, y, z);
		for (int y2 = 0; y2 < sprites.length; y2++) {
			for (int x2 = 0; x2 < sprites[y2].length; x2++) {
				sprites[y2][x2].addMove(x, y, z);
			}
		}
	}

	/**
	 * 現在の向きとパターンのスプライトを描画する
	 */
	@Override
	public void draw(GL10 gl) {
		// Only one of the eight children is drawn; the parent itself is not.
		sprites[direction.ordinal()][pattern.ordinal()].draw(gl);
	}

	/**
	 * 向きを取得
	 * @return 向き
	 */
	public DIRECTION getDirection() {
		return direction;
	}

	/**
	 * アニメーション間隔を設定
	 * 
	 * @param interval
	 */
	public void setAnimationInterval(long interval) {
		// Takes effect from the next onAnimation call and is measured in the same units as the
		// time passed there.
		mAnimationInterval = interval;
	}

	/**
	 * 向き設定
	 * @param direction 向き
	 */
	public void setDirection(DIRECTION direction) {
		this.direction = direction;
	}

	public void setPattern(PATTERN pattern) {
		this.pattern = pattern;
	}

	public void setTexture(int textureID, DIRECTION direction, PATTERN pattern) {
		// Sets one cell only; the other seven keep their textures.
		sprites[direction.ordinal()][pattern.ordinal()].setTexture(textureID);
	}
}
