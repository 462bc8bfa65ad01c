/*
 * A geographic point that converts itself into a tile and pixel position on a map of square tiles
 * at a given zoom level.
 */
package net.jallanor.util.map.util;

/**
 * A latitude and longitude in degrees.
 */
public class MapPoint {
	/**
	 * Package-private, so other classes in this package read the fields directly.
	 */
	double latitude;
	double longitude;
	public MapPoint() {
		this(0, 0);
	}
	public MapPoint(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}
	public MapPoint(MapPoint copy) {
		this(copy.latitude, copy.longitude);
	}

	/**
	 * Web Mercator projection of this point at zoomLevel: the integer part of the tile position is
	 * the tile, and its fraction times mapSize is the pixel offset, the inverse of
	 * MapPixelPoint.getMapPoint.
	 */
	public MapPixelPoint getMapPixelPoint(int zoomLevel, int mapSize) {
		double latRad = Math.PI * latitude / 180;
		// Example: longitude 0 at zoom 1 gives x = 180 / 360 × 2 = 1.0, which is tile 1 with
		// offset 0.
		double x = (longitude + 180) / 360 * (1 << zoomLevel);
		// Latitude 0 gives log(tan 0 + 1 / cos 0) = log 1 = 0, so y is half the tile count, and
		// points further north get a smaller y.
		double y = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * (1 << zoomLevel);
		// Floor as in MapUtil.getMapTileFromCoordinates, so the offset is never negative.
		int tileX = (int) Math.floor(x);
		int tileY = (int) Math.floor(y);
		// The cast truncates toward zero, so x = 1.25 with a mapSize of 256 gives tile 1 and
		// offset 64.
		int xOffset = (int) ((x - tileX) * mapSize);
		int yOffset = (int) ((y - tileY) * mapSize);
		return new MapPixelPoint(tileX, tileY, xOffset, yOffset);
	}
}
