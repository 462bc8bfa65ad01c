/*
 * Callbacks for a marker being pressed, dragged and released; each one receives the touched
 * marker.
 */
package net.jallanor.util.uiview.mapuiview;

public interface OnMapUiViewMarkerTouchListener {
	public void onTouchDown(MapUiViewMarker icon);
	public void onTouchUp(MapUiViewMarker icon);
	public void onTouchMove(MapUiViewMarker icon);
}
