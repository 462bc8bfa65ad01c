/*
 * Three callbacks, each given the UiView concerned: up, down, cancel.
 */
package net.jallanor.util.uiview;

public interface OnClickListener {
	public void onUiViewUp(UiView uiView);
	public void onUiViewDown(UiView uiView);
	public void onUiViewCancel(UiView uiView);
}
