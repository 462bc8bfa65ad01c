/*
 * A draggable horizontal marker that turns its vertical position into a value between two ends.
 * The owner sets the y range and the end values with setMinY and setMaxY. Drags move the view and
 * recompute currentValue, which a child text view shows just above the line drawn at the bottom of
 * the rect. setCurrentValue only changes the value and its text, and placing the view is left to
 * the caller.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import net.jallanor.util.develop.Debug;

public class UiBarSliderView extends UiView implements OnTouchEventView {
	int minY;
	int maxY;
	int minValue;
	int maxValue;
	
	Paint paint = new Paint();
	
	int leftInset = 0;
	int rightInset = 0;
	int topInset = 0;
	int bottomInset = 0;
	int lineHeight = 10;
	
	boolean mSkipEvent = false;
	float mLastY;
	int currentValue;
	UiTextView valueText;
	
	public UiBarSliderView() {
		super(0,0,0,0);
		onInit();
	}
	
	public UiBarSliderView( int x, int y, int w, int h ) {
		super( x, y, w, h );
		onInit();
	}

	private void onInit() {
		setOnTouchEventView( this );
		setForceReceiveOnTouchEvent( true );
		valueText = new UiTextView();
		valueText.setColor(Color.BLACK);
		addChild(valueText);
		paint.setColor(Color.RED);
	}
	
	@Override
	protected void onRectChanged( int x, int y, int w, int h ) {
		if( valueText!=null ) {
			float textHeight = valueText.getTextHeight();
			valueText.setRect(
					x,
					(int) (y + h - lineHeight - textHeight),
					w,
					(int) textHeight );
		}
	}
	
	@Override
	public void onDrawView( Canvas canvas ) {
		Rect rect = getRect();
		int rectBottom = rect.bottom;
		rect.top = rectBottom-bottomInset - lineHeight;
		rect.bottom = rectBottom-bottomInset;
		rect.left += leftInset;
		rect.right -= rightInset;
		
		canvas.drawRect(rect, getPaint());
	}
	
	@Override
	public boolean onTouchEventView( MotionEvent motionEvent ) {
		int y;
		int addY;
		switch( motionEvent.getAction() ) {
			case MotionEvent.ACTION_CANCEL : {
				
				break;
			}
			case MotionEvent.ACTION_DOWN : {
				mLastY = getY();
				mSkipEvent = true;
				break;
			}
			case MotionEvent.ACTION_MOVE : {
				y = getY();
				addY = (int) (motionEvent.getY() - mLastY);
				Debug.Develop(	"TouchEvent getAction()ACTION_MOVE addY="
								+ addY );
				// Moves by the finger's change since the last event, then is clamped so the bottom
				// edge stays between minY and maxY.
				y += addY;
				mLastY = motionEvent.getY();
				
				// check border
				if( y < minY - getHeight() ) {
					y = minY - getHeight();
				}
				if( maxY < y + getHeight() ) {
					y = maxY - getHeight();
				}
				// the first move after a down event is ignored
				if( mSkipEvent ) {
					mSkipEvent = false;
					break;
				}
				setY(y);
				// Maps the bottom edge linearly: at maxY it gives minValue and at minY maxValue.
				// With minY 10, maxY 210, values 0 to 100 and height 30, y = 80 gives 100*100/200
				// = 50.
				currentValue = ( ( maxY-getHeight() - y) * (maxValue-minValue) / (maxY - minY) )+minValue;
				valueText.setText(currentValue+"");
				Debug.Develop(	"TouchEvent getAction()ACTION_MOVE mCurrentValue="
								+ currentValue );
				break;
			}
			case MotionEvent.ACTION_UP : {
				break;
			}
		}
		// Every action is claimed, including cancel and up, which change nothing.
		return true;
	}
	
	public void setCurrentValue(int val) {
		currentValue = val;
		valueText.setText(currentValue+"");
	}
	
	public int getCurrentValue() {
		return currentValue;
	}
	
	/**
	 * Moves the value text up by lineHeight from its current bottom and keeps its size.
	 */
	public void setLineHeight(int heightPixel) {
		lineHeight = heightPixel;
		valueText.getTextHeight();
		Rect rect = valueText.getRect();
		valueText.setRect(rect.left, rect.bottom-lineHeight-rect.height(),rect.width(),rect.height());
	}
	
	public void setMaxY(int y,int value) {
		this.maxY = y;
		this.maxValue = value;
	}
	
	public void setMinY(int y,int value) {
		this.minY = y;
		this.minValue = value;
	}
	
	public void setTextSize(int val) {
		valueText.setTextSize(val);
	}
}
