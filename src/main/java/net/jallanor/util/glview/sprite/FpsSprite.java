/*
 * Draws a frames-per-second readout in the bottom-left corner of the screen using fixed-function
 * OpenGL ES 1.x calls. Each draw measures the time since the previous draw, formats the rate,
 * renders the text into a fresh bitmap, uploads it to one texture name kept for the sprite's life,
 * and draws it as a quad in an orthographic pixel projection. The texture name is generated in the
 * constructor, so a GL context must be current at that point. destroyMessageTexture frees the
 * name, and rendering then does nothing until createMessageTexture runs again.
 */
package net.jallanor.util.glview.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * FPSの表記<br>
 */
public class FpsSprite extends BaseSprite {
	/**
	 * Wall-clock milliseconds of the previous draw. It is set in the constructor, so the first
	 * frame is measured from construction.
	 */
	long lastFrameTime;

	/**
	 * Size in pixels of the orthographic projection used for the readout.
	 */
	float screenWidth, screenHeight;
	/**
	 * Byte widths of short, float and byte: 2, 4 and 1.
	 */
	private static final int SIZEOF_SHORT = Short.SIZE /*BITS*/
			/ Byte.SIZE ;
	private static final int SIZEOF_FLOAT = Float.SIZE /*BITS*/
			/ Byte.SIZE ;
	private static final int SIZEOF_BYTE = Byte.SIZE /*BITS*/
			/ Byte.SIZE ;

	private Paint m_paintMessageTexture; // メッセージテクスチャ描画用のPaint
	private int m_iMessageTextureID; // メッセージテクスチャのテクスチャID
	/**
	 * Four x,y pairs, rewritten each frame to the corners of the quad.
	 */
	private FloatBuffer m_fbVertexMessageTexture; // メッセージテクスチャの頂点配列
	/**
	 * UVs in strip order: top-left, top-right, bottom-left, bottom-right of the texture, matching
	 * the vertex order.
	 */
	private FloatBuffer m_fbTextureMessageTexture; // メッセージテクスチャのUV配列

	/**
	 * コンストラクタ <p>
	 * 
	 * @param gl GL10
	 * @param screenWidth 画面の幅
	 * @param screenHeight  画面の高さ
	 */
	public FpsSprite(GL10 gl, float screenWidth, float screenHeight) {
		super();
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		m_paintMessageTexture = new Paint();
		m_paintMessageTexture.setTextSize(40.0f);
		m_paintMessageTexture.setAntiAlias(true);
		m_paintMessageTexture.setColor(Color.WHITE);
		m_paintMessageTexture.setTypeface(Typeface.MONOSPACE);

		// 四角形を描くのにfloatの配列を用意するが、fbx1,fby1,fbx2,fby2,fbx3,fby3,fbx4,fby4の順。
		m_fbVertexMessageTexture = makeFloatBuffer( //
				new float[] { 0.0f, // fbx1
						0.0f, // fby1
						0.0f, // fbx2
						0.0f, // fby2
						0.0f, // fbx3
						0.0f, // fby3
						0.0f, // fbx4
						0.0f // fby4
				} //
				);
		m_fbTextureMessageTexture = makeFloatBuffer( //
				new float[] { 
						0.0f, // fbx1
						0.0f, // fby1
						1.0f, // fbx2
						0.0f, // fby2
						0.0f, // fbx3
						1.0f, // fby3
						1.0f, // fbx4
						1.0f  // fby4
				} //
				);

		// 先にテクスチャの作成をすませる。
		createMessageTexture(gl);
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * ByteBufferの確保 Load utility method for creating a direct byte buffer
	 */
	public static final ByteBuffer makeByteBuffer(byte[] arr) {
		// GL10 array pointers take direct buffers in native byte order. The position is reset so
		// that reads start at element 0.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * SIZEOF_BYTE);
		bb.order(ByteOrder.nativeOrder());
		bb.put(arr);
		((Buffer) bb).position(0);
		return bb;
	}

	/**
	 * FloatBufferの確保 Load utility method for creating a float buffer
	 */
	public static final FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * SIZEOF_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}

	//=================================================
	// renderMessage
	// メッセージのテクスチャ表示
	//=================================================
	private void renderMessage(GL10 gl, String strMessage) {
		// Zero means no texture name is held, as after destroyMessageTexture, so nothing is drawn.
		if (m_iMessageTextureID == 0) {
			return;
		}

		// 文字サイズに合わせてビットマップのサイズを決定する Measure Text
		// まず幅を決める
		int iTempWidth = (int) (m_paintMessageTexture.measureText(strMessage) + 1.0f);
		// 32の倍数に拡張する
		iTempWidth = (iTempWidth + 31) & (~31);

		// 次に高さを決める
		Paint.FontMetrics fontMetrics = m_paintMessageTexture.getFontMetrics();
		// fontMetrics.top is negative, so bottom minus top spans the full line height, and one
		// pixel is added.
		int iTempHeight = (int) (fontMetrics.bottom - fontMetrics.top + 1);
		// 32の倍数に拡張する
		iTempHeight = (iTempHeight + 31) & (~31);
		// 実際のビットマップを確保
		Bitmap bmpTexture = Bitmap.createBitmap(iTempWidth, iTempHeight, Bitmap.Config.ARGB_8888);


		// ビットマップにテキストを描画する
		Canvas canvasTexture = new Canvas(bmpTexture);
		bmpTexture.eraseColor(0);
		// Drawing the baseline at -top puts the top of the line at row 0 of the bitmap.
		canvasTexture.drawText(strMessage, 0, -fontMetrics.top, m_paintMessageTexture);

		// モードの設定
		// テクスチャをbindする。
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_iMessageTextureID);
		// テクスチャの縮小時は最近傍、拡大時は線形補間を指定
		gl.glTexParameterf( //
				GL10.GL_TEXTURE_2D, //
				GL10.GL_TEXTURE_MIN_FILTER, //
				GL10.GL_NEAREST //
				);
		gl.glTexParameterf( //
				GL10.GL_TEXTURE_2D, //
				GL10.GL_TEXTURE_MAG_FILTER, //
				GL10.GL_LINEAR //
				);
		// 指定範囲外をテクスチャのどこで補間するかの指定
		gl.glTexParameterf( //
				GL10.GL_TEXTURE_2D, //
				GL10.GL_TEXTURE_WRAP_S, //
				GL10.GL_CLAMP_TO_EDGE //
				);
		gl.glTexParameterf( //
				GL10.GL_TEXTURE_2D, //
				GL10.GL_TEXTURE_WRAP_T, //
				GL10.GL_CLAMP_TO_EDGE //
				);
			
		// Bitmapからテクスチャを作成 Bitmap to Texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpTexture, 0);
		// テクスチャ作成に使った画像を先に破棄する
		bmpTexture.recycle();

		// テクスチャ機能を「ON」にする Texture function (GL_TEXTURE_2D) Enable
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// アルファの設定をする
		gl.glEnable(GL10.GL_ALPHA_TEST); // アルファ値のテストを有効にする

		// α値の設定をする。
		gl.glEnable(GL10.GL_BLEND); // ブレンドモードの有効
		// Source-alpha blending keeps the transparent background see-through around the glyphs,
		// and MODULATE multiplies each texel by the current color.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf( //
				GL10.GL_TEXTURE_ENV, // 対象をGL_TEXTURE_ENVに
				GL10.GL_TEXTURE_ENV_MODE, // 対象パラメータをGL_TEXTURE_ENV_MODEに
				GL10.GL_MODULATE // 補間時のパラメータをGL_MODULATEに
				);

		// 陰面消去を無効にする
		gl.glDisable(GL10.GL_DEPTH_TEST); // Z-BUFFチェック無効
		gl.glDisable(GL10.GL_LIGHTING); // ライト無効
		gl.glDisable(GL10.GL_CULL_FACE); // 三角形の表裏の判定を無効にする

		// メッセージテクスチャ表示時には座標系を変える。
		// まずプロジェクション行列のスタックをPushする。
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();

		gl.glLoadIdentity();
		// Top is 0 and bottom is screenHeight, so y grows downward in pixels, as it does on the
		// screen.
		gl.glOrthof(0.0f, screenWidth, screenHeight, 0.0f, -1.0f, 1.0f);

		// ワールド行列のスタックをPushする
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		//--------------
		// 表示先の頂点を作る
		// 頂点配列に左上, 左下, 右上, 右下に設定する。
		m_fbVertexMessageTexture.put(0, 0.0f);
		// Strip order is top-left, top-right, bottom-left, bottom-right, which places a quad the
		// size of the bitmap flush with the bottom-left corner.
		m_fbVertexMessageTexture.put(1, this.screenHeight - iTempHeight);
		m_fbVertexMessageTexture.put(2, iTempWidth);
		m_fbVertexMessageTexture.put(3, this.screenHeight - iTempHeight);
		m_fbVertexMessageTexture.put(4, 0.0f);
		m_fbVertexMessageTexture.put(5, screenHeight);
		m_fbVertexMessageTexture.put(6, iTempWidth);
		m_fbVertexMessageTexture.put(7, screenHeight);

		// 描画関連部分(頂点の描画と色の設定)
		// まず頂点の設定： 頂点配列の有効化
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // UV
		// 頂点を頂点配列から指定
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_fbVertexMessageTexture);
		// テクスチャを頂点配列から指定
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_fbTextureMessageTexture);

		// Under MODULATE, the white text is drawn yellow.
		gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f); // 初めの色を設定する。

		// 頂点配列を、TRIANGLE_STRIPで描画する。
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// 配列の無効化
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// スタックをPopする
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		//----------------------------------------------
		// 陰面消去を再度有効にする
		gl.glEnable(GL10.GL_DEPTH_TEST);

		// テクスチャ機能を無効にする
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * createMessageTexture 
	 * テクスチャを作成する
	 */
	public void createMessageTexture(GL10 gl) {
		// ひとまずテクスチャを破棄します。
		destroyMessageTexture(gl);

		// テクスチャネーム作成
		int[] iTemp = new int[1];
		// destroyMessageTexture above frees any earlier name first, so repeated calls hold only
		// one name.
		gl.glGenTextures(1, iTemp, 0);
		m_iMessageTextureID = iTemp[0];
	}

	/**
	 * destroyMessageTexture
	 * テクスチャの破棄
	 * @param gl GL10
	 */
	public void destroyMessageTexture(GL10 gl) {
		if (m_iMessageTextureID == 0) {
			return;
		}

		int[] iTemp = new int[1];
		iTemp[0] = m_iMessageTextureID;
		gl.glDeleteTextures(1, iTemp, 0);
		m_iMessageTextureID = 0;
	}

	/**
	 * スプライトを描画する
	 * @param gl
	 */
	@Override
	protected void draw(GL10 gl) {
		long currentFrameTime = System.currentTimeMillis();
		long frameTime = currentFrameTime - lastFrameTime;
		// Two draws in the same millisecond would divide by zero, so the interval is taken as 1 ms
		// and reported as 1000 fps.
		if (0 == frameTime) {
			frameTime = 1;
		}
		// The rate is rounded to nearest: a 16 ms frame gives 62.5 + 0.5, printed as 63 with
		// 0.0160 seconds per frame.
		String str = String.format("%5d[fps] ( %6.4f[spf] )",
				(int) ((1000.0 / frameTime) + 0.5), frameTime / 1000.0);
		gl.glPushMatrix();
		renderMessage(gl, str);
		gl.glPopMatrix();

		// Updated after rendering, so the next interval includes this frame's rendering time.
		lastFrameTime = currentFrameTime;
	}
}
