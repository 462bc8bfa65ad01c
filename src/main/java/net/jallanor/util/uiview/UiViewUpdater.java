/*
 * Host callback that UiView.invalidateUiView calls, when set, to request a redraw.
 */
package net.jallanor.util.uiview;

public interface UiViewUpdater {
	public void invalidateUiView();
}
