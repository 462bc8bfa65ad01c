/*
 * Supplies a new UiBarGraphView as the root view that createRootView returns to the UiBaseView
 * superclass, and keeps it in barGraph.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.util.AttributeSet;

import net.jallanor.util.uiview.UiBarGraphView;
import net.jallanor.util.uiview.UiView;

public class BarGraphView extends UiBaseView {

	/**
	 * Null until createRootView runs; after that it is the same object that call returned.
	 */
	UiBarGraphView barGraph;
	
	public BarGraphView(Context context) {
		super(context);
	}

	public BarGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BarGraphView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected UiView createRootView(Context context) {
		barGraph = new UiBarGraphView(context);
		return barGraph;
	}

}
