/*
 * Hosts a tree of UiView widgets under a root UiView that matches the canvas size. It paints them
 * into the CanvasSprite bitmap and feeds them touch input. flash clears the canvas, draws the tree
 * and uploads it under the sprite's lock, and does nothing once the sprite is cleaned up. A touch
 * listener given to setOnSpriteTouchListener is wrapped. Each sprite touch is converted to bitmap
 * coordinates and sent to the root as a MotionEvent. It is then passed to the caller's listener
 * with those bitmap coordinates.
 */
package net.jallanor.util.glview.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.Coordinate;
import net.jallanor.util.glview.OnSpriteTouchListener;
import net.jallanor.util.uiview.UiView;

public class UiViewCanvasSprite extends CanvasSprite {

    private UiView mRootUiView = new UiView();
    private OnSpriteTouchListener mOnSpriteTouchListener;

    public UiViewCanvasSprite(GL10 gl){
        super(gl);
    }
    
    /**
     * 屏坐标转换为位坐标
     */
    private PointF convertTo2D(float x, float y){
        RectF ver = getVerticesXY();
        Rect rect = getCanvasSize();
        Coordinate location = getMove();
        //屏幕坐标Ａ除以精灵的宽度　　＝ 精灵屏幕内的坐标Ｂ／　位图(虚拟)宽度*源位图宽度
        float mX=location.mX,mY=location.mY;//＋移动的距离
        // For example, ver.left -1, ver.right 1, canvas width 512, no move and x 0.5 give (0.5 +
        // 1) * 512 / 2 = 384; y is flipped the same way against ver.top and ver.bottom.
        int cx = (int)((x - mX - ver.left)*rect.right/(ver.right-ver.left));
        int cy = (int)((ver.top - (y - mY))*rect.bottom/(ver.top - ver.bottom));
        
        return new PointF(cx, cy);
    }
    
    @Override
    public void cleanUp() {
        // Shares the lock with flash, so cleanup cannot run in the middle of a paint; later
        // flashes see isCleanUp and return.
        synchronized (this) {
            super.cleanUp();
        }
    }

    @Override
    public void flash(GL10 gl){
        flash(gl, mRootUiView, true);
    }
    
    @Override
    public void setCanvasSize(GL10 gl, int width, int height) {
        super.setCanvasSize(gl, width, height);
        // Keeps the root's bounds equal to the bitmap, so the converted touch coordinates are in
        // the root's space.
        mRootUiView.setRect(0, 0, width, height);
    }
    
    
    @Override
    public void setOnSpriteTouchListener(OnSpriteTouchListener listener) {
        mOnSpriteTouchListener = listener;
        // The caller's listener is called without a null check, so it must not be null.
        super.setOnSpriteTouchListener(new OnSpriteTouchListener() {
            @Override
            public boolean onSpriteTouchCallBack(GL10 gl, BaseSprite sprite,
                    int action, int pointerNum, float[] x, float[] y) {
                
                int[] pointerId = new int[pointerNum];
                float[] dx = new float[pointerNum];
                float[] dy = new float[pointerNum];
                MotionEvent.PointerCoords []pointerCoords = new MotionEvent.PointerCoords[pointerNum];
                for(int i = 0; i < pointerNum; ++i){
                    // Every pointer gets id 0.
                    pointerId[i] = 0;
                    PointF point = convertTo2D(x[i], y[i]);
                    pointerCoords[i] = new MotionEvent.PointerCoords();
                    pointerCoords[i].x  = dx[i] = point.x;
                    pointerCoords[i].y  = dy[i] = point.y;
                }
                // Down and event times are both the current time; meta state, precision, device,
                // edge flags, source and flags are all 0, and the sprite's action code is passed
                // through as is.
                MotionEvent event = MotionEvent.obtain(
                        Calendar.getInstance().getTimeInMillis(),
                        Calendar.getInstance().getTimeInMillis(),
                        action,
                        pointerNum,
                        pointerId,
                        pointerCoords,
                        0,
                        0, 0, 0, 0, 0, 0);
                mRootUiView.onTouchEventGroup(event);
                
                mOnSpriteTouchListener.onSpriteTouchCallBack(gl, sprite, action, pointerNum, dx, dy);
                // Always reports the touch as handled, whatever the caller's listener returns.
                return true;
            }
        });
    }
    
    public void flash(GL10 gl, UiView uiView, boolean isClear){
        synchronized (this) {
            if(isCleanUp() == true)return;
            Canvas canvas = getCanvas();
            // With isClear false, the given view is painted over the pixels already on the canvas.
            if(isClear)
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            uiView.onDrawGroup(canvas);
            super.flash(gl);
        }
    }
    
    public void addUiView(UiView uiView){
        mRootUiView.addChild(uiView);
    }
    
    /**
     * Paints the tree into any canvas the caller gives, without taking the lock or uploading a
     * texture.
     */
    public void drawCanvas(Canvas canvas){
        mRootUiView.onDrawGroup(canvas);
    }
    
    public void removeUiView(UiView uiView){
        mRootUiView.removeChild(uiView);
    }
}
