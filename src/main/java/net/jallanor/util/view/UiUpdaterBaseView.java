/*
 * Connects Android's View callbacks to a tree of UiViews. The constructors tie the root to this
 * view as its updater and as its touch listener. Every lifecycle callback and each touch first
 * calls ensureRootView, so subclasses see initRootView exactly once, whichever comes first.
 * onSizeChanged gives the root the new size and then tells the subclass, and onDraw draws the tree
 * while holding this view's lock.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.jallanor.util.uiview.UiView;
import net.jallanor.util.uiview.UiViewUpdater;

/**
 * View that hosts a UiView tree under one root covering the whole view. Touches go to the tree
 * first, and the tree asks for redraws through invalidateUiView.
 *
 * initRootView is not called from the constructor: a subclass's field initialisers run after the
 * super constructor and would overwrite what initRootView set. It runs once instead, before the
 * first attach, size change or layout.
 */
public class UiUpdaterBaseView extends View implements View.OnTouchListener, UiViewUpdater {

	/**
	 * A field initialiser of this class runs before the constructor body, so setup already finds
	 * the root here.
	 */
	private UiView mRootUiView = new UiView();
	private boolean mRootViewInitialized = false;

	public UiUpdaterBaseView(Context context) {
		super(context);
		setup();
	}

	public UiUpdaterBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public UiUpdaterBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	@TargetApi(21)
	public UiUpdaterBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setup();
	}

	private void setup() {
		// The tree reports its redraw requests back through invalidateUiView on this view.
		mRootUiView.setUiViewUpdater(this);
		setOnTouchListener(this);
	}

	private void ensureRootView() {
		if (!mRootViewInitialized) {
			// The flag is set before the call, so a callback that arrives again from inside
			// initRootView does not start it a second time.
			mRootViewInitialized = true;
			initRootView();
		}
	}

	/**
	 * Subclasses add their UiViews to getRootUiView() here.
	 */
	protected void initRootView() {
	}

	/**
	 * Called with the root's new rect whenever the view's size changes.
	 */
	protected void onRectChanged(int x, int y, int width, int height) {
	}

	public UiView getRootUiView() {
		return mRootUiView;
	}

	/**
	 * May be called from any thread.
	 */
	@Override
	public void invalidateUiView() {
		postInvalidate();
	}

	/**
	 * Returns true when a UiView in the tree took the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ensureRootView();
		return mRootUiView.onTouchEventGroup(event) != null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ensureRootView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ensureRootView();
		// The origin is always 0,0 because the root spans the whole view; the subclass is told
		// only after the root has its new rect.
		mRootUiView.setRect(0, 0, w, h);
		onRectChanged(0, 0, w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ensureRootView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ensureRootView();
		// Drawing holds this view's monitor; code that changes the tree from another thread has to
		// take the same lock for the draw to see no half-done change.
		synchronized (this) {
			mRootUiView.onDrawGroup(canvas);
		}
	}
}
