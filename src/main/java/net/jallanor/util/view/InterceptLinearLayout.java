/*
 * Watches every touch that passes through this layout before its children see it, reporting finger
 * movement as step deltas and a horizontal swipe as a flick left or right. DOWN records the start
 * point and sets state to ON. Each MOVE then sends the change since the previous point to the move
 * callback, and UP compares the total horizontal travel with flickThresholdX. Children still get
 * every event, and onInterceptTouchEvent never takes them away.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.jallanor.util.util.DpDx;

/**
 * ContentView Layout<br>
 * タッチイベントの補足<br>
 * The touch event is taken.<br>
 */
public class InterceptLinearLayout extends LinearLayout {

    // 状態
    // The State.
    enum STATE {
        // タッチON
        ON,
        // タッチOFF
        OFF,
    }

    // タッチ状態
    // the State of touch.
    STATE state=STATE.OFF;

    // フリックの大きさしきい値
    // the size threshold to triggered flick event.
    float flickThresholdX;
    float flickThresholdY;

    /**
     * Position at ACTION_DOWN; the flick test measures from here, not from the last MOVE.
     */
    float downX;
    float downY;

    // 最後のタッチ位置
    // The Last moved coordinates.
    float lastX;
    float lastY;

    // フリックイベントコールバック
    // the CallBack of flick event.
    OnFlickCallBack flickCallBack;

    // 移動時のコールバック。
    // the CallBack of move event.
    OnMoveCallBack moveCallBack;


    public InterceptLinearLayout(Context context){
        super(context);
        setUp();
    }

    public InterceptLinearLayout(Context context,AttributeSet attrs){
        super(context,attrs);
        setUp();
    }

    public InterceptLinearLayout(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        setUp();
    }

    @TargetApi(21)
    public InterceptLinearLayout(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
        setUp();
    }


    /**
     * Both thresholds start at 50 dp, passed through DpDx.dpToDx; setFlickRange overwrites them.
     */
    private void setUp(){
        final DpDx dpDx=new DpDx(getContext());
        flickThresholdX =dpDx.dpToDx(50);
        flickThresholdY =dpDx.dpToDx(50);
    }


    /**
     * The values are compared directly with MotionEvent coordinates, so they must be in the same
     * units as those coordinates. They replace the defaults from setUp.
     */
    public void setFlickRange(float x, float y){
        flickThresholdX =x;
        flickThresholdY =y;
    }

    // DOWN/UP/MOVE/CANCELはtrue、それ以外はfalseを返す。
    // イベントは常に子Viewへも渡す。
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        boolean ret=true;

        // getAction keeps the pointer index bits, so DOWN and UP events from a second finger fall
        // to default, return false and leave state unchanged.
        switch (event.getAction()){

            // A cancel drops the gesture, so a stray UP afterwards cannot fire a flick.
            case MotionEvent.ACTION_CANCEL:
                state=STATE.OFF;
                break;

            case MotionEvent.ACTION_DOWN:
                downX=event.getX();
                downY=event.getY();
                lastX =downX;
                lastY =downY;
                state=STATE.ON;
                break;

            case MotionEvent.ACTION_MOVE:
                // タッチ中(ON)のみ移動を通知する
                if(state==STATE.ON) {
                    // Deltas are taken from the previous point, not from DOWN: a DOWN at x=100
                    // followed by MOVEs to 130 and 150 gives dx of 30 and then 20.
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;

                    if (moveCallBack != null) {
                        moveCallBack.onMove(dx, dy);
                    }

                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                if(state==STATE.ON) {

                    // state goes OFF before the callbacks, so one gesture fires at most one flick.
                    state = STATE.OFF;

                    float curX = event.getX();
                    float curY = event.getY();
                    // Only horizontal travel counts, and it must pass the threshold strictly. With
                    // a threshold of 150, a DOWN at x=100 and an UP at x=300 gives 200 and a right
                    // flick, while an UP at x=250 only equals the threshold and fires nothing.
                    float diffX = curX - downX;

                    // X移動でFLICKしたかどうかの判定
                    if (diffX > flickThresholdX) {
                        if (flickCallBack != null) {
                            flickCallBack.onFlickRight();
                        }
                    } else if (diffX < -1 * flickThresholdX) {
                        if (flickCallBack != null) {
                            flickCallBack.onFlickLeft();
                        }
                    }
                }
                break;


            default:
                ret=false;
                break;

        }
        // The superclass dispatch runs for every action and its result is discarded, so the value
        // returned does not depend on whether a child consumed the event.
        super.dispatchTouchEvent(event);

        return ret;
    }

    // ViewGroupの場合にavailableになる。
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // Returning false leaves every event with the children.
        return false;
    }

    public void setOnFlickCallBack(OnFlickCallBack callBack){
        this.flickCallBack=callBack;
    }

    public void setOnMoveCallBack(OnMoveCallBack callBack){
        this.moveCallBack=callBack;
    }

    /**
     * onMove receives the step deltas dx and dy, not positions.
     */
    public interface OnMoveCallBack{
        void onMove(float x, float y);
    }

    // コールバック型
    public interface OnFlickCallBack{
        void onFlickRight();
        void onFlickLeft();
    }
}
