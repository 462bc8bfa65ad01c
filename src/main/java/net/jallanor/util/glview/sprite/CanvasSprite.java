/*
 * Backs a sprite with an Android bitmap and Canvas that callers draw on, then uploads that bitmap
 * as the sprite's texture. setCanvasSize allocates a power-of-two bitmap and sets the UV and
 * vertex sizes so that only the requested area shows. flash reloads the texture after drawing.
 * freeMemory and buildMemory release and rebuild the bitmap while keeping the size. A null canvas
 * marks the sprite as cleaned up, and most methods synchronize on the instance so that these steps
 * do not interleave across threads.
 */
package net.jallanor.util.glview.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.TextureManager;

/**
 * CanvasSprite<br>
 * キャンバスを持つスプライト<br>
 * スプライトの中にビットマップを持つ<br>
 *
 *
 */
public class CanvasSprite extends BaseSprite {

	private Paint mBackPaint = new Paint();
	private String mText = "";
	private GL10 mGL;
	private Bitmap mCanvasBitmap;
	private Canvas mCanvas;
	/**
	 * キャンバスのサイズ
	 */
	private Rect mRect = new Rect(0, 0, 0, 0);

	/**
	 * CanvasSprite
	 */
	public CanvasSprite(
			GL10 gl) {
		super();
		mGL = gl;
	}

	/**
	 * createCanvas<br>
	 * キャンバスの作成
	 * @param w 幅
	 * @param h 高さ
	 */
	private void createCanvas(int w, int h) {
		// The old canvas is detached before its bitmap is recycled.
		if (mCanvas != null) {
			mCanvas.setBitmap(null);
		}

		if (mCanvasBitmap != null) {
			mCanvasBitmap.recycle();
			mCanvasBitmap = null;
		}

		mCanvasBitmap = Bitmap
				.createBitmap(w, h, mBitmapConfig);

		mCanvas = new Canvas(mCanvasBitmap);
	}

	/**
	 * キャンバスを作成する<br>
	 * このメソッドで作成されたキャンバスはfreeMemory()が呼ばれるまで解放されない<br>
	 */
	public void buildMemory() {
		synchronized (this) {
			// キャンバスがない場合
			if (mCanvasBitmap == null) {
				// setCanvasSize overwrites the vertices with the canvas size, so the current
				// vertices are saved first and restored afterwards. The width and height kept in
				// mRect are reused for the new bitmap.
				float[] buf = getVertices().clone();
				setCanvasSize(mGL, getWidth(), getHeight());
				setVertices(buf);
			}
		}
	}

	/**
	 * CanvasSpriteを破壊する<br>
	 */
	@Override
	public void cleanUp() {
		synchronized (this) {
			// Skipped when the canvas is already gone, so a second call, or a call after
			// freeMemory, does nothing.
			if (isCleanUp() == false) {
				int id = getTextureID();
				TextureManager.deleteTexture(mGL, id);
				mGL = null;
				mCanvas.setBitmap(null);
				mCanvas = null;
				mCanvasBitmap.recycle();
				mCanvasBitmap = null;
			}
		}
	}

	/**
	 * flash<br>
	 * キャンバスをFlashする
	 * @param gl GL10
	 */
	public void flash(GL10 gl) {
		synchronized (this) {
			if (isCleanUp() == false) {
				// キャンバスのテクスチャを破棄
				TextureManager.deleteTexture(gl, this.getTextureID());
				// 新しくテクスチャを読み込み、そのIDをセットする
				Calendar cal = Calendar.getInstance();
				StringBuilder sb = new StringBuilder();
				// The key joins the instance hash with the current time in milliseconds, so
				// reloads made in different milliseconds get different keys.
				sb.append("canvas=").append(hashCode()).append(
						cal.getTimeInMillis());
				String str = sb.toString();
				// キャンバスの読み込み
				loadTexture(gl, mCanvasBitmap, str);
			}
		}
	}

	/**
	 * キャンバスを解放する<br>
	 * 解放したキャンバスはbuildMemory()が呼び出されるまで再生されない<br>
	 */
	public void freeMemory() {
		synchronized (this) {
			deleteTexture(mGL);
			if (mCanvas != null) {
				mCanvas.setBitmap(null);
				mCanvas = null;
			}
			if (mCanvasBitmap != null) {
				mCanvasBitmap.recycle();
				mCanvasBitmap = null;
			}
		}
	}

	public Canvas getCanvas() {
		synchronized (this) {
			return mCanvas;
		}
	}

	public Bitmap getCanvasBitmap() {
		synchronized (this) {
			return mCanvasBitmap;
		}
	}

	/**
	 * キャンバスのサイズを変更する<br>
	 *
	 * @param gl
	 * @param width
	 * @param height
	 */
	public void setCanvasSize(GL10 gl, int width, int height) {
		synchronized (this) {
			mRect.right = width;
			mRect.bottom = height;

			// キャンバスのサイズを2の累乗に直す
			int w1 = upperPowerOfTwo(width);
			int h1 = upperPowerOfTwo(height);

			createCanvas(w1, h1);

			// 実テクスチャのサイズに合わせてUV座標を変更
			setUX(0, 0, mRect.right / (float) w1, mRect.bottom / (float) h1);
			setVerticesXY(mRect.right, mRect.bottom);
		}
	}

	/**
	 * upperPowerOfTwo<br>
	 *
	 * @param v
	 * @return int
	 */
	private int upperPowerOfTwo(int v) {
		// Doubles from 2 until the value reaches v, so the result is at least 2. Inputs 1 or 2
		// give 2, 3 gives 4, 100 gives 128, and zero or negative inputs also give 2.
		int value = 2;
		boolean loop = true;
		do {
			if (v <= value) {
				loop = false;
			} else {
				value *= 2;
			}
		} while (loop);
		return value;
	}

	/**
	 * キャンパスのサイズを取得する<br>
	 * @return キャンバスのサイズ
	 */
	public Rect getCanvasSize() {
		// Returns a copy, so callers cannot change the stored size.
		Rect rect = new Rect(mRect);
		return rect;
	}

	/**
	 * キャンバスの高さを取得する
	 * @return キャンバスの高さ
	 */
	public int getHeight() {
		return mRect.bottom;
	}

	/**
	 * キャンバスの幅を取得する
	 * @return キャンバスの幅
	 */
	public int getWidth() {
		return mRect.right;
	}

	/**
	 * キャンバスが無いかどうか判定する<br>
	 * @return true=キャンバスが無い false=キャンバスがある
	 */
	public boolean isCleanUp() {
		// True both after cleanUp and after freeMemory, because each of them sets the canvas to
		// null.
		return (mCanvas == null);
	}

	/**
	 * Read only when the bitmap is created, so a change takes effect from the next setCanvasSize
	 * or buildMemory.
	 */
	private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;

	public void setBitmapConfig(Bitmap.Config value) {
		mBitmapConfig = value;
	}
}
