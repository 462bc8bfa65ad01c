/*
 * Converts between latitude/longitude and map tile indices with the Web Mercator projection, where
 * zoom z has 2^z tiles along each axis.
 */
package net.jallanor.util.map.util;

import android.graphics.Point;

/**
 * util class to convert latitude, longitude to x, y
 */
public class MapUtil {

	public static final int MAP_SIZE = 256;

	/**
	 * Returns the tile's top-left corner; at zoom 0, tile (0,0) gives lat about 85.05 and lon
	 * -180.
	 */
	public static MapPoint getCoordinatesFromMapTile(int x, int y, int zoom) {
		double n = Math.PI - 2.0 * Math.PI * y / (1 << zoom);
		double lat = 180.0 / Math.PI * Math.atan(0.5 * (Math.exp(n) - Math.exp(-n)));
		double lon = x * 360.0 / (1 << zoom) - 180.0;
		return new MapPoint(lat, lon);
	}

	public static int getTileMaxCount(int zoom) {
		return 1 << zoom;
	}

	public static Point getMapTileFromCoordinates(double lat, double lon, int zoom) {
		int tileX = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
		// At lat 0 the log term is 0, so tileY is half the tile count, e.g. 2 at zoom 2.
		int tileY = (int) Math.floor((1 - Math.log( Math.tan(Math.PI * lat / 180) + 1 / Math.cos(Math.PI * lat / 180)) / Math.PI) / 2 * (1 << zoom));
		return new Point(tileX, tileY);
	}

}
