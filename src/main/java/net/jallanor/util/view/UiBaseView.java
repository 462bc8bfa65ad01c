package net.jallanor.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.jallanor.util.uiview.UiView;
import net.jallanor.util.uiview.UiViewUpdater;

/**
 * View that hosts the UiView tree built by createRootView. The root always covers the whole view.
 */
public abstract class UiBaseView extends View implements UiViewUpdater {

	private UiView mRootUiView;

	public UiBaseView(Context context) {
		super(context);
		initRootView(context);
	}

	public UiBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRootView(context);
	}

	public UiBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initRootView(context);
	}

	public UiBaseView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initRootView(context);
	}

	/**
	 * Called from the constructor, before the subclass's field initialisers run, so a subclass
	 * field set here must have no initialiser of its own.
	 */
	protected abstract UiView createRootView(Context context);

	private void initRootView(Context context) {
		mRootUiView = createRootView(context);
		mRootUiView.setUiViewUpdater(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRootUiView.setRect(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRootUiView.onDrawGroup(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A view that takes the event may have moved, so the tree is redrawn.
		if (mRootUiView.onTouchEventGroup(event) != null) {
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void invalidateUiView() {
		// May be called from any thread.
		postInvalidate();
	}
}
