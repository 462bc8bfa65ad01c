/*
 * An image button that keeps one bitmap per state, shows ON while pressed and goes back to OFF on
 * release or cancel. Listener calls and the return value come from UiClickableView, whose handler
 * runs before the state changes.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class UiButtonView extends UiClickableView {
	
	public enum STATE {
		ON,OFF;
	}
	
	STATE state = STATE.OFF;
	
	Bitmap[] bitmaps = new Bitmap[ STATE.values().length ];
	
	public UiButtonView() {
		super();
	}
	
	@Override
	public void onDrawView( Canvas canvas ) {
		// Drawn unscaled at the view's top-left; a state with no bitmap draws nothing.
		Bitmap bitmap = bitmaps[ state.ordinal() ];
		if( bitmap != null ) {
			canvas.drawBitmap( bitmap, getX(), getY(), null );
		}
	}
	
	@Override
	public boolean onTouchEventView( MotionEvent motionEvent ) {
		boolean touched = super.onTouchEventView( motionEvent );
		switch( motionEvent.getAction() ) {
			case MotionEvent.ACTION_CANCEL : {
				state = STATE.OFF;
				break;
			}
			case MotionEvent.ACTION_DOWN : {
				state = STATE.ON;
				break;
			}
			case MotionEvent.ACTION_MOVE : {
				break;
			}
			case MotionEvent.ACTION_UP : {
				state = STATE.OFF;
				break;
			}
			// Actions other than down, move, up and cancel are reported as not handled.
			default : {
				touched = false;
				break;
			}
		}
		return touched;
	}
	
	public void setBitmap( Context context, int resId,
			STATE state ) {
		Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(),
				resId );
		setBitmap( bitmap, state );
	}
	
	/**
	 * Sizes the view to the bitmap, so the last bitmap set decides the size; a null bitmap is
	 * ignored.
	 */
	public void setBitmap( Bitmap bitmap, STATE state ) {
		if( bitmap != null ) {
			setWidth( bitmap.getWidth() );
			setHeight( bitmap.getHeight() );
			bitmaps[ state.ordinal() ] = bitmap;
			
		}
	}
	
	public STATE getState() {
		return state;
	}
	
	public void setState( STATE state ) {
		this.state = state;
	}
	
}
