/*
 * A toggle button: each press flips the state between ON and OFF, and release leaves it as it is.
 */
package net.jallanor.util.uiview;

import android.view.MotionEvent;

public class UiCheckButtonView extends UiButtonView {
	
	public UiCheckButtonView() {
		super();
		state = STATE.OFF;
	}
	
	@Override
	public boolean onTouchEventView( MotionEvent motionEvent ) {
		// Skips the parent's handler, which would reset the state on release, but makes the same
		// listener calls.
		boolean touched = clickEnabled;
		switch( motionEvent.getAction() ) {
			case MotionEvent.ACTION_CANCEL : {
				notifyCancel();
				break;
			}
			case MotionEvent.ACTION_DOWN : {
				if( state == STATE.ON ) {
					state = STATE.OFF;
				}
				else {
					state = STATE.ON;
				}
				notifyDown();
				break;
			}
			case MotionEvent.ACTION_MOVE : {
				break;
			}
			case MotionEvent.ACTION_UP : {
				notifyUp();
				break;
			}
			default : {
				touched = false;
				break;
			}
		}
		return touched;
	}
	
}
