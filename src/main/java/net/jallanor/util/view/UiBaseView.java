/*
 * Lets a subclass supply one UiView through createRootView, which is called once from initRootView
 * and then added under the base class's root. On every size change the child gets the same rect as
 * the root, so it fills the view. A touch that the tree takes causes a redraw.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.jallanor.util.uiview.UiView;

/**
 * View that hosts the UiView tree built by createRootView, the way UiUpdaterBaseView hosts
 * BinaryEditView's tree. The tree always covers the whole view.
 */
public abstract class UiBaseView extends UiUpdaterBaseView {

	private UiView mUiView;

	public UiBaseView(Context context) {
		super(context);
	}

	public UiBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UiBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public UiBaseView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	protected abstract UiView createRootView(Context context);

	@Override
	protected void initRootView() {
		// initRootView runs through ensureRootView, after subclass fields are set; mUiView is null
		// before it, and onSizeChanged calls ensureRootView before onRectChanged, so this is set
		// by then.
		mUiView = createRootView(getContext());
		getRootUiView().addChild(mUiView);
	}

	@Override
	protected void onRectChanged(int x, int y, int width, int height) {
		mUiView.setRect(x, y, width, height);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A view that takes the event may have moved, so the tree is redrawn.
		if (super.onTouch(v, event)) {
			// onTouch runs on the UI thread, so invalidate can be used directly here instead of
			// postInvalidate.
			invalidate();
			return true;
		}
		return false;
	}
}
