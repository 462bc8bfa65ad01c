/*
 * Draws one colored, optionally textured quad with OpenGL ES 1.x and keeps its position, rotation,
 * per-call velocity, RGBA tint, UV rectangle, four vertices and a list of child sprites. onDraw
 * calls draw, which calls drawQuad, and then recurses into each child in insertion order. The
 * move, rotation and vector setters and adders pass the same values down to every child
 * recursively. setUX and setViewMode turn the UV rectangle into texCoordBuffer through setUpUx,
 * and each vertex edit rebuilds vertexBuffer. Several fields are locked by synchronizing on the
 * field object itself.
 */
package net.jallanor.util.glview.sprite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.glview.Coordinate;
import net.jallanor.util.glview.OnSpriteTouchListener;
import net.jallanor.util.glview.Rotation;
import net.jallanor.util.glview.TextureManager;
import net.jallanor.util.glview.util.GraphicUtil;

/**
 * スプライトクラス
 *
 */
public class BaseSprite implements Cloneable{
    /**
     * スプライトの表裏の種類を設定します。 <br>
     * デフォルトは、<i>BOTH</i>にセットされています
     *
     */
    public enum VIEW_MODE{
        /**
         * 表だけに描写されます。 <br>
         */
        FACE,
        /**
         * 裏だけに描写されます。 <br>
         */
        BACK,
        /**
         * 表裏に描写されます。 <br>
         */
        BOTH
    }

    /**
     * 頂点座標の位置<br>
     * LEFT_TOP　ＲＩＧＨＴ_ＴＯＰ<br>
     *
     * LEFT_BOTTOM ＲＩＧＨＴ_ＢＯＴＴＯＭ<br>
     */
    public enum COORDINATE_POSITION{
        /**
         * Each value picks one vertex in mVertices: getVertices and setVertices map LEFT_BOTTOM to
         * offset 0, RIGHT_BOTTOM to 3, LEFT_TOP to 6 and RIGHT_TOP to 9, with three floats per
         * vertex.
         */
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    /**
     * A value of 0 means no texture. drawQuad then skips enabling and binding GL_TEXTURE_2D, and
     * deleteTexture and the loaders set it back to 0.
     */
    protected int textureId = 0;
    /**
     * setUpUx rebuilds this with four (u, v) pairs in the same vertex order as mVertices, so pair
     * n goes with vertex n in the triangle strip.
     */
    protected FloatBuffer texCoordBuffer;    //UVバッファ
    protected Rotation rotation = new Rotation(0, 0, 0);
    /**
     * isTouch3D uses this as the hit radius, measured only in the X/Y plane from the sprite's
     * position.
     */
    protected float touchDistance = 0.5f;
    OnSpriteTouchListener touchListener;
    private String mName = "";
    /**
     * Children are drawn after this sprite in list order and receive every propagated move,
     * rotation and vector change.
     */
    private ArrayList<BaseSprite> mChildSprite = new ArrayList<BaseSprite>();
    private boolean mEnableTouch = false;

    private Object mTag;
    /**
     * The tint is applied to all four vertices in drawQuad. The setColor and setAlpha overloads
     * clamp it at 1.0 from above only.
     */
    float red = 1.0f;
    float green = 1.0f;
    float blue = 1.0f;
    float alpha = 1.0f;

    private VIEW_MODE mViewMode = VIEW_MODE.BOTH;

    /**
     * Holds the UV rectangle as (u, v) pairs for bottom-left, bottom-right, top-left and
     * top-right. The lower vertices take the larger v, so with the full texture the bottom edge
     * samples v = 1 and the top edge samples v = 0.
     */
    private float mCoordinateUX[]={
            0.0f,1.0f,
            1.0f,1.0f,
            0.0f,0.0f,
            1.0f,0.0f
    };

    /**
     * Unit square centered on the origin, from -0.5 to 0.5 with z = 0, in triangle-strip order:
     * bottom-left, bottom-right, top-left, top-right.
     */
    private float mVertices[]={
            -0.5f,-0.5f,  0.0f,
            0.5f,-0.5f,  0.0f,
            -0.5f,0.5f,  0.0f,
            0.5f,0.5f,  0.0f
    };

    /**
     * 位置座標です。（ｘ，ｙ，ｚ）<br>
     *
     */
    protected Coordinate move;

    /**
     * Velocity that onAnimation adds to the position once per call.
     */
    private Coordinate mVector;  //ベクトル

    protected FloatBuffer vertexBuffer;  //頂点バッファ

    /**
     * Builds the vertex buffer, zeroes the position and vector, and calls setUX(0, 0, 1, 1) so
     * texCoordBuffer covers the whole texture. Both buffers therefore exist before the first draw.
     */
    public BaseSprite(){
        vertexBuffer = GraphicUtil.makeFloatBuffer(mVertices);
        move = new Coordinate(0f, 0f, 0f);
        mVector = new Coordinate(0f, 0f, 0f);
        this.setUX(0, 0, 1, 1);
    }

    /**
     * Derives texCoordBuffer from mCoordinateUX for the current view mode. It holds the same lock
     * that setUX writes under, so it never reads a half-written rectangle.
     */
    private void setUpUx(){
        float[] re={
                0.0f,1.0f,
                1.0f,1.0f,
                0.0f,0.0f,
                1.0f,0.0f
        };

        synchronized (mCoordinateUX) {
            // FACE and BOTH copy the pairs unchanged. BACK swaps the left and right pair in each
            // row, which mirrors the texture horizontally; the back face is seen from behind, so
            // the image does not appear mirrored from that side. Example with setUX(0,0,1,1): FACE
            // gives 0,1,1,1,0,0,1,0 and BACK gives 1,1,0,1,1,0,0,0.
            switch(mViewMode){
            case FACE: // fall through
            case BOTH:
                re[0] =mCoordinateUX[0];
                re[1] =mCoordinateUX[1];
                re[2] =mCoordinateUX[2];
                re[3] =mCoordinateUX[3];
                re[4] =mCoordinateUX[4];
                re[5] =mCoordinateUX[5];
                re[6] =mCoordinateUX[6];
                re[7] =mCoordinateUX[7];
                break;
            case BACK:
                re[0] =mCoordinateUX[2];
                re[1] =mCoordinateUX[3];
                re[2] =mCoordinateUX[0];
                re[3] =mCoordinateUX[1];
                re[4] =mCoordinateUX[6];
                re[5] =mCoordinateUX[7];
                re[6] =mCoordinateUX[4];
                re[7] =mCoordinateUX[5];
                break;
            }
            
            // A new buffer is built on each call and replaces the field reference, so drawQuad
            // picks it up on its next call.
            texCoordBuffer = GraphicUtil.makeFloatBuffer(re);
        }
    }

    public void cleanUp() {
    }

    /**
     * Builds a color buffer that repeats the same RGBA for all four vertices. It enables alpha
     * test, blending and the client arrays, draws the strip, then disables what it enabled so the
     * next sprite starts from the same state.
     */
    protected void drawQuad(GL10 gl, float r, float g, float b, float a) {
        FloatBuffer c = GraphicUtil.makeFloatBuffer(new float[] {
            r, g, b, a, r, g, b, a,
            r, g, b, a, r, g, b, a });

        gl.glEnable(GL10.GL_ALPHA_TEST);
        // Fragments with alpha below 0.1 are discarded outright rather than blended, so almost
        // transparent texels and tints produce no output.
        gl.glAlphaFunc(GL10.GL_GEQUAL,0.1f);

        if(textureId != 0)
            gl.glEnable(GL10.GL_TEXTURE_2D);

        // Standard alpha blending: the result is src × srcAlpha + dst × (1 − srcAlpha), so alpha
        // 0.5 mixes the sprite and the background half and half.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        // テクスチャのあるときはテクスチャを有効にする
        if (0 != textureId)
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); // Specify the vertex buffer.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glColorPointer(4, GL10.GL_FLOAT, 0, c);

        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Four vertices as a triangle strip make two triangles, (0,1,2) and (2,1,3), which
        // together cover the quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_BLEND);

        // テクスチャを無効にする
        if (0 != textureId)
            gl.glDisable(GL10.GL_TEXTURE_2D);

        gl.glDisable(GL10.GL_ALPHA_TEST);
    }

    /**
     * スプライトを描写します。 <br>
     * @param gl
     *            GL
     */
    protected void draw(GL10 gl) {
        // The push and the pop at the end keep this sprite's translate and rotate from reaching
        // siblings or children. Each child sets its own transform from its own move and rotation.
        gl.glPushMatrix();
        
        // Culling is enabled only for FACE and BACK. In BOTH mode it is not touched here, so both
        // sides of the quad can show.
        switch(mViewMode){
        case FACE: // fall through
        case BACK:
        	gl.glEnable(GL10.GL_CULL_FACE);
        	break;
        }
        
        // The translation comes before the rotations, so the sprite turns about its own position.
        // The angles go to glRotatef, so they are degrees, applied about X, then Y, then Z.
        gl.glTranslatef(move.mX, move.mY, move.mZ);
        if(null != rotation) {
            gl.glRotatef(rotation.mX, 1.0f, 0.0f, 0.0f);
            gl.glRotatef(rotation.mY, 0.0f, 1.0f, 0.0f);
            gl.glRotatef(rotation.mZ, 0.0f, 0.0f, 1.0f);
        }
        
        // FACE culls back-facing triangles and keeps the front; BACK culls the front so only the
        // reverse side is drawn.
        switch(mViewMode){
        case FACE:
        	gl.glCullFace(GL10.GL_BACK);
        	break;
        case BACK:
        	gl.glCullFace(GL10.GL_FRONT);
        	break;
        }

        drawQuad(gl,red, green, blue, alpha);
        
        // Turns culling off again so it does not carry over into the children's or other sprites'
        // draws.
        switch(mViewMode){
        case FACE: // fall through
        case BACK:
        	gl.glDisable(GL10.GL_CULL_FACE);
        	break;
        }
        
        gl.glPopMatrix();
    }

    /**
     * テクスチャをビットマップで描写します。 <br>
     *
     * @param gl
     *           GL
     *
     * @param width
     *           ビットマップの横幅
     *
     * @param height
     *           ビットマップの縦幅
     *
     * @param bitmap
     */
    public void drawTextureBitmap(GL10 gl, int width, int height, Bitmap bitmap) {
        // Passes width, height and bitmap to TextureManager only when a texture is loaded; with
        // textureId 0 nothing happens.
        if(0 != textureId) {
            TextureManager.drawTextureBitmap(gl, textureId, width, height, bitmap);
        }
    }

    /**
     * テクスチャを削除します。<br>
     * @param gl
     *            GL
     */
    public void deleteTexture(GL10 gl){
        // Resets the id to 0 so later draws stop binding it and a second call does nothing.
        if(0 != textureId) {
            TextureManager.deleteTexture(gl, textureId);
            textureId = 0;
        }
    }

    /**
     * スプライトに2Dタッチかどうかを判定します。 <br>
     * スプライトのタッチの設定をしなければタッチ判定されません。<br>
     * @param direction
     *            タッチの種類
     * @param x[]
     *            タッチした配列xの先頭のポインター
     * @param y[]
     *            タッチした配列yの先頭のポインタ
     * @return タッチされたらtrue,されなかったらfalse
     * @see net.jallanor.util.glview.sprite.BaseSprite#enableTouch(boolean)
     * @see net.jallanor.util.glview.sprite.BaseSprite#isTouch3D(float, float)
     */
    public boolean isTouch2D(int direction, float x[], float y[]) {
        // Reads only the first pointer, x[0] and y[0], and ignores direction and rotation. It
        // tests strictly inside the vertex rectangle shifted by the position, with y increasing
        // upward. Example: default vertices and move (1,0,0) accept 0.5 < x < 1.5 and -0.5 < y <
        // 0.5, so (1.2, 0.3) hits.
        if(mEnableTouch) {
            Coordinate move = this.getMove();
            RectF rcf = this.getVerticesXY();

            if((move.mX + rcf.left) < x[0] && x[0] < (move.mX + rcf.right)
                    && (move.mY + rcf.bottom) < y[0] && y[0] < (move.mY + rcf.top)) {
                return true;
            }
        }
        return false;
    }

    /**
     * スプライトに3Ｄタッチかどうかを判定します。<br>
     * スプライトのタッチの設定をしなければタッチ判定されません。
     * @param x
     *            タッチのＸ座標
     * @param y
     *            タッチのＹ座標
     * @return タッチされていたらtrueそうでなければfalse
     */
    public boolean isTouch3D(float x, float y) {
        if(mEnableTouch) {
            float xx, yy;
            // Reads both components under the position lock so x and y come from the same update.
            synchronized (move) {
                xx = (x - move.mX);
                yy = (y - move.mY);
            }
            // Euclidean distance in X/Y, with z ignored. With the sprite at the origin and
            // touchDistance 0.5, a touch at (0.3, 0.4) gives exactly 0.5, which fails the strict
            // test and is a miss.
            float ttl = (float)Math.sqrt((xx * xx + yy * yy));
            if(ttl < touchDistance) {
                return true;
            }
        }
        return false;
    }

    /**
     * スプライトにテクスチャをセットします。<br>
     *
     * @param gl
     *            GL
     * @param resources
     *            リソース
     * @param id
     * @param name
     * @return テクスチャID 0ならテクスチャ読み込み失敗
     */
    public int loadTexture(GL10 gl, Resources resources, int id, String name) {
        // The id is cleared first and then set to TextureManager's result. A 0 result is logged
        // and returned, leaving the sprite untextured.
        textureId = 0;
        if(0 == (textureId = TextureManager.loadTexture(gl, resources, id, name))) {
            Debug.Error("テクスチャが0だよ");
        }
        return textureId;
    }

    public int loadTexture(GL10 gl, Bitmap bitmap, String name) {
        textureId = 0;
        if(0 == (textureId = TextureManager.loadTexture(gl, bitmap, name))) {
            Debug.Error("テクスチャが0だよ");
        }
        return textureId;
    }

    /**
     * 描写時に呼ばれます。 <br>
     * スプライトを描写します。 <br>
     * 自身を描写した後に子のスプライトを描写します。 <br>
     * @param gl
     *            GL
     */
    public void onDraw(GL10 gl) {
        // Each sprite draws before its children, so later children are drawn over earlier ones.
        // Because draw pops its matrix first, children are placed by their own coordinates, not
        // relative to the parent.
        draw(gl);
        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).onDraw(gl);
        }
    }

    /**
     * スプライトをベクトル分移動させます。アニメーションメソッド内で呼んでください。<br>
     * @param elapsedTime
     *            経過時間
     * @see net.jallanor.util.glview.sprite.BaseSprite#setVector(float, float, float)
     */
    public void onAnimation(long elapsedTime) {
        // Adds the vector once per call whatever elapsedTime is, so speed is per call, not per
        // unit of time. addMove also shifts every child by the same vector.
        addMove(mVector);
    }

    /**
     * スプライトのタッチ判定をします。 <br>
     * タッチが発生場合にコールバックされます。 <br>
     * @param direction
     *            　MotionEventの種類
     * @param x
     *            Ｘ座標
     * @param y
     *            Ｙ座標
     * @return
     */
    public boolean onSpriteTouch(GL10 gl, BaseSprite sprite, int direction, int count, float x[], float y[]) {
        // Forwards every argument to the listener and returns its answer. With no listener the
        // result is false. mEnableTouch is not checked here.
        if(null != touchListener)
            return touchListener.onSpriteTouchCallBack(gl, sprite, direction, count, x, y);
        return false;
    }

    /**
     * スプライトを追加します。 <br>
     * @param sprite
     *            追加するスプライト
     */
    public void addSprite(BaseSprite sprite) {
        // The list allows duplicates; a sprite added twice is drawn twice and gets every
        // propagated change twice.
        mChildSprite.add(sprite);
    }

    /**
     * スプライトを削除します。 <br>
     * Ｚオーダーは追加順です。 <br>
     * @param sprite
     *            削除するスプライト
     */
    public void removeSprite(BaseSprite sprite) {
        // Matches by reference (==), not by equals.
        for(int i = 0; i < mChildSprite.size(); i++) {
            if(mChildSprite.get(i) == sprite)
                mChildSprite.remove(i);
        }
    }

    /**
     * 追加されたスプライトを全て削除します。
     */
    public void removeAllSprite() {
        mChildSprite.clear();
    }

    /**
     * テクスチャを移動させます。 （ｘ，ｙ，ｚ）の順番に入れてください<br>
     * @param move
     *            座標
     */
    public void setMove(Coordinate move) {
        // Copies the components instead of keeping the caller's object. Children get the same
        // absolute position, so their offsets from the parent are lost.
        synchronized (this.move) {
            this.move.mX = move.mX;
            this.move.mY = move.mY;
            this.move.mZ = move.mZ;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).setMove(move);
        }
    }

    /**
     * テクスチャを移動させます。<br>
     * @param x
     *            Ｘ座標
     * @param y
     *            Ｙ座標
     * @param z
     *            Ｚ座標
     */
    public void setMove(float x, float y, float z) {
        synchronized (this.move) {
            this.move.mX = x;
            this.move.mY = y;
            this.move.mZ = z;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).setMove(x, y, z);
        }
    }

    /**
     * 移動に移動値を加えます。 （ｘ，ｙ，ｚ）の順番に入れてください<br>
     * @param move
     *            座標
     */
    public void addMove(Coordinate move) {
        // A relative shift; each child moves by the same delta, so the offsets between parent and
        // children stay as they are.
        synchronized (this.move) {
            this.move.mX += move.mX;
            this.move.mY += move.mY;
            this.move.mZ += move.mZ;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).addMove(move);
        }
    }

    /**
     * 移動に移動値を加えます。 （ｘ，ｙ，ｚ）の順番に入れてください<br>
     * @param x
     *            Ｘ座標
     * @param y
     *            Ｙ座標
     * @param z
     *            Ｚ座標
     */
    public void addMove(float x, float y, float z) {
        synchronized (this.move) {
            this.move.mX += x;
            this.move.mY += y;
            this.move.mZ += z;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).addMove(x, y, z);
        }
    }

    /**
     * スプライトを回転させます。 (x, y, z)の順番に入れてください。<br>
     * @param x
     *            Ｘ座標
     * @param y
     *            Ｙ座標
     * @param z
     *            Ｚ座標
     */
    public void setRotation(float x, float y, float z) {
        // Absolute angles in degrees, copied to each child, so children end up with the parent's
        // rotation.
        synchronized (this.rotation) {
            this.rotation.mX = x;
            this.rotation.mY = y;
            this.rotation.mZ = z;
        }
        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).setRotation(x, y, z);
        }
    }
    
    /**
     * スプライトを回転させます。 <br>
     * @param rot
     *           回転
     */
    public void setRotation(Rotation rot) {
        synchronized (rotation) {
            rotation.mX = rot.mX;
            rotation.mY = rot.mY;
            rotation.mZ = rot.mZ;
        }
        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).setRotation(rot);
        }
    }
    
    /**
     * スプライトの回転値を取得します。 <br>
     * @return 回転値
     */
    public Rotation getRotation(Rotation rot) {
        // Returns the live internal object and ignores the argument. Changes made through it skip
        // the lock and the propagation to children.
        return rotation;
    }

    /**
     * スプライトの回転値を変化させます。 <br>
     * (x, y, z)の順番に入れてください。<br>
     * @param x
     *            Ｘ座標
     * @param y
     *            Ｙ座標
     * @param z
     *            Ｚ座標
     */
    public void addRotation(float x, float y, float z) {
        synchronized (this.rotation) {
            this.rotation.mX += x;
            this.rotation.mY += y;
            this.rotation.mZ += z;
        }
        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).addRotation(x, y, z);
        }
    }

    /**
     * スプライトの回転値を変化させます。 <br>
     * @param rot
     *            加える回転値
     */
    public void addRotation(Rotation rot) {
        synchronized (rotation) {
            rotation.mX += rot.mX;
            rotation.mY += rot.mY;
            rotation.mZ += rot.mZ;
        }
        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).addRotation(rot);
        }
    }

    /**
     * スプライトの色を設定します。<br>
     * カラーは初期では白(0-255)
     *
     * @param r
     *            赤要素（0-255）
     * @param g
     *            緑要素（0-255）
     * @param b
     *            青要素（0-255）
     */
    public void setColor(int red, int green, int blue) {
        // Maps 0–255 to 0.0–1.0 by dividing by 255; for example 128 becomes about 0.502. Values
        // above 255 are then clamped to 1.0.
        setColor((float)(red / 255.0f), (float)(green / 255.0f), (float)(blue / 255.0f));
    }

    /**
     * スプライトの色を設定します。<br>
     * カラーは初期では白(0.0−1.0)
     *
     * @param r
     *            赤要素（0.0−1.0）
     * @param g
     *            緑要素（0.0−1.0）
     * @param b
     *            青要素（0.0−1.0）
     */
    public void setColor(float r, float g, float b) {
        this.red = r;
        this.green = g;
        this.blue = b;

        // Only the upper bound is enforced; negative components are stored as given.
        if(red > 1.0f) red = 1.0f;
        if(green > 1.0f) green = 1.0f;
        if(blue > 1.0f) blue = 1.0f;
    }

    /**
     * スプライトの色を設定します。<br>
     * カラーは初期では白(0-255)
     *
     * @param r
     *            赤要素（0-255）
     * @param g
     *            緑要素（0-255）
     * @param b
     *            青要素（0-255）
     * @param a
     *            アルファ値（0-255）
     */
    public void setColor(int r, int g, int b, int a) {
        setColor((float)(r / 255.0f), (float)(g / 255.0f), (float)(b / 255.0f), (float)(a / 255.0f));
    }

    /**
     * スプライトの色を設定します。<br>
     * カラーは初期では白(0.0−1.0)
     *
     * @param r
     *            赤要素（0.0−1.0）
     * @param g
     *            緑要素（0.0−1.0）
     * @param b
     *            青要素（0.0−1.0）
     * @param a
     *            アルファ値
     */
    public void setColor(float r, float g, float b, float a) {
        // Sets and clamps the RGB components first, then the alpha through setAlpha.
        setColor(r, g, b);
        setAlpha(a);
    }

    /**
     * スプライトのアルファ要素を設定します
     *
     * @param a
     *            アルファ値
     */
    public void setAlpha(float a) {
        this.alpha = a;
        if(alpha > 1.0f) alpha = 1.0f;
    }

    /**
     * テクスチャのＩＤを設定します。 <br>
     * @param id
     *            テクスチャＩＤ
     */
    public void setTexture(int id) {
        // Stores the id without loading anything; drawQuad binds it on the next draw whenever it
        // is nonzero.
        textureId = id;
    }

    /**
     * スプライトの表示モードを設定します。<br>
     * デフォルトは、VIEW_MODE.BOTHです。<br>
     */
    public void setViewMode(VIEW_MODE mode){
    	// texCoordBuffer must be rebuilt because BACK mode reorders the UV pairs.
    	mViewMode = mode;
        setUpUx();
    }

    /**
     * スプライトのＵＸを設定します。
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setUX(float x, float y, float w, float h){
        // (x, y) is the top-left corner and (w, h) the size in texture coordinates. Example:
        // setUX(0.5, 0, 0.5, 0.5) spans u 0.5 to 1.0, with v 0.5 on the lower vertices and 0 on
        // the upper ones. setUpUx then rebuilds the buffer.
        synchronized (mCoordinateUX) {
            mCoordinateUX[0] =x;
            mCoordinateUX[1] =y+h;
            mCoordinateUX[2] =x+w;

            mCoordinateUX[3] =y+h;
            mCoordinateUX[4] =x;
            mCoordinateUX[5] =y;
            mCoordinateUX[6] =x+w;
            mCoordinateUX[7] =y;
        }
        setUpUx();
    }

    /**
     * ベクトルを設定します。(x, y, z)の順番で入れてください。 アニメーション関係のメソッド内で呼ぶとアニメーションします。<br>
     * @param x
     *            ベクトルＸ
     * @param y
     *            ベクトルＹ
     * @param z
     *            ベクトルＺ
     */
    public void setVector(float x, float y, float z) {
        // Absolute velocity, copied to every child.
        synchronized (mVector) {
            mVector.mX = x;
            mVector.mY = y;
            mVector.mZ = z;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).setVector(x, y, z);
        }
    }

    /**
     * ベクトルを設定します。  アニメーション関係のメソッド内で呼ぶとアニメーションします。<br>
     * @param xyz
     *            ベクトルＸＹＺ
     */
    public void setVector(Coordinate xyz) {
        synchronized (mVector) {
            mVector.mX = xyz.mX;
            mVector.mY = xyz.mY;
            mVector.mZ = xyz.mZ;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).setVector(xyz);
        }
    }

    /**
     * ベクトルを追加します。(x, y, z)の順番で入れてください 。<br>
     * @param x
     *            ベクトルＸ
     * @param y
     *            ベクトルＹ
     * @param z
     *            ベクトルＺ
     */
    public void addVector(float x, float y, float z) {
        synchronized (mVector) {
            mVector.mX += x;
            mVector.mY += y;
            mVector.mZ += z;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).addVector(x, y, z);
        }
    }

    /**
     * ベクトルを追加します。 アニメーション関係のメソッド内で呼ぶとアニメーションします。<br>
     * @param xyz
     *      ベクトルＸＹＺ
     * @see net.jallanor.util.glview.sprite.BaseSprite#onAnimation(long)
     * @see net.jallanor.util.glview.sprite.BaseSprite#onDraw(GL10)
     */
    public void addVector(Coordinate xyz) {
        synchronized (mVector) {
            mVector.mX += xyz.mX;
            mVector.mY += xyz.mY;
            mVector.mZ += xyz.mZ;
        }

        for(int i = 0; i < mChildSprite.size(); i++) {
            mChildSprite.get(i).addVector(xyz);
        }
    }

    /**
     * 描写時にタッチ処理を行っているかを設定します。
     *
     * @param enable
     *            true ; タッチ処理を行う <br>
     *            false ; タッチ処理を行わない <br>
     * @see net.jallanor.util.glview.sprite.BaseSprite#onSpriteTouch(GL10, BaseSprite, int, int, float[], float[])
     *      スプライトのタッチ判定コールバック
     */
    public void enableTouch(boolean enable) {
        mEnableTouch = enable;
    }

    /**
     * 位置情報を取得します。<br>
     * @return 位置情報
     */
    public Coordinate getMove() {
        // Returns the live position; a caller writing into it bypasses the lock and the
        // propagation to children.
        return move;
    }

    public String getName() {
        return mName;
    }

    /**
     * タッチ判定距離のサイズを取得します。 <br>
     * @return 　タッチの距離
     */
    public float getTouchDistanceSize() {
        return touchDistance;
    }

    /**
     * TextureをIDを取得します。　<br>
     * @return int ID
     */
    public int getTextureID(){
        return textureId;
    }

    /**
     * スプライトのタグを取得します。
     * @return object スプライトのタグ
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * ベクトルを取得します。<br>
     * @return Vector
     */
    public Coordinate getVector() {
        return mVector;
    }
    
    /**
     * スプライトの頂点座標を取得します。<br>
     * 指定した位置の座標を取得します。<br>
     * @return 指定した位置の頂点座標
     */
    public Coordinate getVertices(COORDINATE_POSITION pos){
    	// Each position selects an offset, with three floats per vertex. RIGHT_TOP selects 9,
    	// which reads indices 9–11, or (0.5, 0.5, 0) by default. The result is a new Coordinate,
    	// not a view into the array.
    	Coordinate result = new Coordinate();
        int d = 3;
        switch (pos) {
        case LEFT_TOP:
            d = 6;
            break;
        case RIGHT_TOP:
            d = 9;
            break;
        case RIGHT_BOTTOM:
            break;
        default:
            d = 0;
            break;
        }

        synchronized (mVertices) {
        	result.mX=mVertices[d + 0]; 
        	result.mY=mVertices[d + 1]; 
        	result.mZ=mVertices[d + 2]; 
        	return result;
        }
    }

    /**
     * スプライトの頂点座標を取得します。<br>
     * RectFの座標を取得します。
     * @return 頂点座標の矩形
     */
    public RectF getVerticesXY(){
        // Builds the rectangle from the LEFT_TOP x and y and the RIGHT_BOTTOM x and y. The default
        // gives left -0.5, top 0.5, right 0.5, bottom -0.5, so top is greater than bottom,
        // matching isTouch2D.
        return new RectF(mVertices[6], mVertices[7], mVertices[3], mVertices[4]);
    }

    /**
     * テクスチャの頂点座標をセットします。　<br>
     * @param f
     *            頂点座標配列
     */
    public void setVertices(float[] f) {
        // Only an array of the same length, 12 floats, is accepted. It is copied, so later changes
        // to the caller's array do not affect the sprite.
        if(mVertices.length == f.length) {
            synchronized (mVertices) {
                mVertices = f.clone();
                vertexBuffer = GraphicUtil.makeFloatBuffer(mVertices);
            }
        } else {
            Debug.Error("setVertices サイズ間違い");
        }
        
    }
    
    /**
     * テクスチャの頂点座標を取得します。　<br>
     * @return
     *            頂点座標配列
     */
    public float[] getVertices() {
    	// Returns the internal array; writing into it does not rebuild vertexBuffer, so the change
    	// does not reach drawing.
    	return mVertices;
    }

    /**
     * Overwrites one vertex at the offset chosen as in getVertices, then rebuilds the buffer so
     * the next draw uses it.
     */
    public void setVertices(COORDINATE_POSITION pos, Coordinate vertices) {
        int d = 3;
        switch (pos) {
        case LEFT_TOP:
            d = 6;
            break;
        case RIGHT_TOP:
            d = 9;
            break;
        case RIGHT_BOTTOM:
            break;
        default:
            d = 0;
            break;
        }
        
        synchronized (mVertices) {
            mVertices[d + 0] = vertices.mX;
            mVertices[d + 1] = vertices.mY;
            mVertices[d + 2] = vertices.mZ;
            vertexBuffer = GraphicUtil.makeFloatBuffer(mVertices);
        }
    }

    /**
     * スプライトの頂点座標をセットします。 <br>
     * RectFの座標でセットしたり、変更したりします。<br>
     * @param rect RectF
     */
    public void setVerticesXY(RectF rect){
        synchronized (mVertices) {
            // Writes the corners in strip order, bottom pair first, and forces z to 0.
            mVertices[0] = rect.left; mVertices[1] = rect.bottom; mVertices[2] = 0;
            mVertices[3] = rect.right; mVertices[4] = rect.bottom; mVertices[5] = 0;
            mVertices[6] = rect.left; mVertices[7] = rect.top; mVertices[8] = 0;
            mVertices[9] = rect.right; mVertices[10] = rect.top; mVertices[11] = 0;
            vertexBuffer = GraphicUtil.makeFloatBuffer(mVertices);
        }
    }

    /**
     * RCJのXY幅を設定します。<br>
     * 頂点座標の設定をします。<br>
     * 発生原点は全て原点になります。<br>
     * サイズはスプライトの中心が原点です。
     * @param w 幅
     * @param h 高さ
     */
    public void setVerticesXY(float w, float h) {
        // Centers a w × h rectangle on the origin. Example: w = 2 and h = 1 give left -1, top 0.5,
        // right 1 and bottom -0.5.
        float x = w / 2.0f;
        float y = h / 2.0f;
        this.setVerticesXY(new RectF(x * -1.0f, y, x, y * -1.0f));
    }

    /**
     * スプライトにタグを設定します。
     *
     * @param tag
     *            スプライトに結び付けるタグ
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * タッチ判定距離のサイズを設定します。 <br>
     * @param size
     *            タッチの距離
     */
    public void setTouchDistanceSize(float size) {
        touchDistance = size;
    }

    /**
     * タッチ処理時のコールバックを設定します。 <br>
     * @param listener
     *            OnSpriteTouchListener
     */
    public void setOnSpriteTouchListener(OnSpriteTouchListener listener) {
        touchListener = listener;
    }

    public void setName(String name) {
        mName  = name;
    }
    
    @Override
    public BaseSprite clone(){
        // super.clone gives a shallow copy. The lines below replace each mutable member with a
        // copy so the clone moves and draws on its own. touchListener and mTag stay shared with
        // the original. If anything throws, the trace is printed and null is returned.
        BaseSprite sp = null; 
        try {
            sp = (BaseSprite) super.clone();
            sp.textureId=textureId;
            sp.rotation =rotation.clone();
            sp.touchDistance=touchDistance;
            sp.mName = new String(mName);
            sp.mViewMode=mViewMode;
            sp.mCoordinateUX=mCoordinateUX.clone();
            // Runs after the UV array and view mode are copied, so the clone gets its own
            // texCoordBuffer instead of sharing the original's.
            sp.setUpUx();
            sp.mVertices =mVertices.clone();
            // Built from this sprite's vertices, which at this point hold the same values as the
            // clone's copy.
            sp.vertexBuffer = GraphicUtil.makeFloatBuffer(mVertices);
            sp.move =move.clone();
            sp.mVector =mVector.clone();
            sp.mChildSprite = new ArrayList<BaseSprite>();
            // Children are cloned recursively, so the whole subtree is duplicated, not shared.
            for(int i=0; i<mChildSprite.size(); i++){
                sp.mChildSprite.add(mChildSprite.get(i).clone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sp;
    }

}
