/*
 * A base for touchable views: it registers itself as its own touch handler and forwards down, up
 * and cancel to an optional listener.
 */
package net.jallanor.util.uiview;

import android.view.MotionEvent;

public class UiClickableView extends UiView implements OnTouchEventView {
	
	private OnClickListener mOnClickListener;
	
	boolean clickEnabled = true;
	
	public UiClickableView() {
		super();
		init();
	}
	
	protected void notifyCancel() {
		if(mOnClickListener != null) mOnClickListener.onUiViewCancel(this);
	}
	
	protected void notifyDown() {
		if(mOnClickListener != null) mOnClickListener.onUiViewDown(this);
	}
	
	protected void notifyUp() {
		if(mOnClickListener != null) mOnClickListener.onUiViewUp(this);
	}

	@Override
	public boolean onTouchEventView( MotionEvent motionEvent ) {
		// Handled actions return clickEnabled, so a disabled view still calls the listener but
		// reports the event as not handled.
		boolean touched = clickEnabled;
		switch( motionEvent.getAction() ) {
			case MotionEvent.ACTION_CANCEL : {
				notifyCancel();
				break;
			}
			case MotionEvent.ACTION_DOWN : {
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
	
	private void init() {
		setOnTouchEventView( this );
	}
	
	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}
	
	public void setOnClickListener(OnClickListener listener) {
		this.mOnClickListener = listener;
	}
}
