/*
 * Draws sprite layers with an orthographic camera and routes touches to sprites. setUpXY turns an
 * aspect width and height into the visible half-extents: the width is fixed at xyScale and the
 * height is scaled by the aspect ratio. setupCamera builds the projection from those extents, and
 * onRender draws every layer between setupCamera and cleanUpCamera. onTouchEvent maps pixels into
 * the same space and hit-tests layers from the top down. The sprite that accepts a down event is
 * kept in touchedSprite and gets the later move and up events. Events no sprite handles go to the
 * listener.
 */
package net.jallanor.util.glview;

import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.sprite.BaseSprite;

public class GlBase2DRender extends GlBaseRender {
    float xyHalfWidth;
    float xyHalfHeight;
    float xyScale = 1f;
    private float mGLHalfWidth = 1f;
    private float mGLHalfHeight = 1.5f;
    BaseSprite touchedSprite;
    private RectF mRect;
    /**
     * Identity at construction and multiplied in last by setupCamera, so changing it transforms
     * the whole scene but not the view or the light.
     */
    public float[] m_f16ObjectForm;

    public GlBase2DRender() {
        this(1f, 1.5f);
    }

    public GlBase2DRender(float width, float height) {

        xyHalfWidth = 1f;
        m_f16ObjectForm = new float[16];
        Matrix.setIdentityM(m_f16ObjectForm, 0);
        setUpXY(width, height);

    }

    @Override
    public float convertDpToX(int dX) {
        // Scales by the view extent over the aspect half-width. With the default aspect 1 x 1.5,
        // xyHalfWidth is 1 and mGLHalfWidth is 0.5, so 10 becomes 20; convertDpToY gives the same
        // factor (1.5 / 0.75).
        return xyHalfWidth * dX / mGLHalfWidth;
    }

    @Override
    public float convertDpToY(int dY) {
        return xyHalfHeight * dY / mGLHalfHeight;
    }

    @Override
    public void onRender(GL10 gl) {
        gl.glPushMatrix();
        setupCamera(gl);
        {
            ArrayList<GlSpriteLayer> list = getSpriteLayerList();
            // Layers are drawn in index order while holding the list's monitor, so later layers
            // paint over earlier ones.
            synchronized (list) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).onDraw(gl);
                }
            }
        }
        cleanUpCamera(gl);
        gl.glPopMatrix();

    }

    @Override
    public boolean onTouchEvent(GL10 gl, MotionEvent event, int width, int height) {

        boolean ret = false;

        int[] pointerId = new int[event.getPointerCount()];
        float[] glX = new float[event.getPointerCount()];
        float[] glY = new float[event.getPointerCount()];
        for (int i = 0; i < event.getPointerCount(); i++) {
            pointerId[i] = event.getPointerId(i);
            // Maps a pixel to [-xyHalfWidth, xyHalfWidth], where the centre is 0; width 480 and x
            // 360 give (360-240)/240*1 = 0.5. The divisor halves as an int, so an odd width loses
            // half a pixel.
            glX[i] = -1 * ((width / 2f) - event.getX(i)) / (width / 2) * xyHalfWidth;
            // The Y axis is flipped so that up is positive: height 720 with y 180 gives
            // (360-180)/360*1.5 = 0.75.
            glY[i] = -1 * (event.getY(i) - (height / 2f)) / (height / 2) * xyHalfHeight;
        }
        int action = (event.getAction());
        int over = event.getPointerCount();

        ArrayList<GlSpriteLayer> list = getSpriteLayerList();
        // Masking drops the pointer-index bits for the switch, but sprites still get the full
        // action value.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_OUTSIDE:

                break;
            case MotionEvent.ACTION_DOWN:
                // A fresh gesture forgets the previous sprite and then falls through to the same
                // hit test as an extra finger.
                touchedSprite = null;
            case MotionEvent.ACTION_POINTER_DOWN:
                // only the topmost layer that has a sprite under the touch gets the event
                for (int i = list.size() - 1; i >= 0; i--) {
                    BaseSprite sprite = list.get(i).isTouch2D(over, glX, glY);
                    if (sprite != null) {
                        ret = sprite.onSpriteTouch(gl, sprite, action, over, glX, glY);
                        if (ret) {
                            // A sprite is tracked only if it returns true; on a pointer down, an
                            // accepting sprite replaces the one already tracked.
                            touchedSprite = sprite;
                        }
                        // The search stops at the first layer with a hit, even if that sprite
                        // declines, so lower layers never see the event.
                        break;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedSprite != null) {
                    ret = touchedSprite.onSpriteTouch(gl, touchedSprite, action, over, glX, glY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (touchedSprite != null) {
                    ret = touchedSprite.onSpriteTouch(gl, touchedSprite, action, over, glX, glY);
                }
                // Any finger lifting ends tracking, so after a second finger goes up, moves of the
                // remaining finger reach no sprite.
                touchedSprite = null;
                break;

        }
        // The fallback gets a null sprite and also receives outside events and moves with nothing
        // tracked.
        if (ret == false && spriteTouchListener != null) {
            ret = spriteTouchListener.onSpriteTouchCallBack(gl, null, action, over, glX, glY);
        }
        return ret;
    }

    public void setUpXY(float aspectWidth, float aspectHeight) {
        // For the default 1 x 1.5 aspect: half-sizes are 0.5 and 0.75 and the ratio is 0.667,
        // giving xyHalfWidth 1 and xyHalfHeight 1.5.
        mGLHalfWidth = aspectWidth / 2f;
        mGLHalfHeight = aspectHeight / 2f;
        // Top is the positive half-height, so in this rect top is greater than bottom.
        mRect = new RectF(-1 * mGLHalfWidth, mGLHalfHeight, mGLHalfWidth, -1 * mGLHalfHeight);

        float ratio = mGLHalfWidth / mGLHalfHeight;


        xyHalfWidth = 1f * xyScale;
        xyHalfHeight = (1f / ratio * xyScale);


    }

    public void setupCamera(GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The eye sits at z 10, so near 0.01 and far 100 keep geometry with z from 9.99 down to
        // -90.
        gl.glOrthof(-1 * xyHalfWidth, xyHalfWidth, -1 * xyHalfHeight, xyHalfHeight, 0.01f, 100);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // This modelview push is popped by cleanUpCamera, so each setupCamera call must be paired
        // with it.
        gl.glPushMatrix();
        gl.glLoadIdentity();

        GLU.gluLookAt(gl, 0, 0, 10, 0, 0, 0, 0, 1, 0);
        // Applied after gluLookAt, so the light position moves with the view but not with
        // m_f16ObjectForm.
        applyLightSetting(gl, getLightSetting());
        gl.glMultMatrixf(m_f16ObjectForm, 0);


    }

    public void cleanUpCamera(GL10 gl) {
        gl.glPopMatrix();


    }

    public float getXYHeight() {
        return xyHalfHeight * 2;
    }

    public float getXYWidth() {
        return xyHalfWidth * 2;
    }

    public float getGLHalfHeight() {
        return mGLHalfHeight;
    }

    public float getGLHalfWidth() {
        return mGLHalfWidth;
    }

    public float getXYHalfWidth() {
        return xyHalfWidth;
    }

    public float getXYHalfHeight() {
        return xyHalfHeight;
    }

    public RectF getRect() {
        return mRect;
    }
}
