package net.jallanor.util.map.util;

import android.graphics.Point;

/**
 * MapPixelPoint holds a tile position and a pixel offset within that tile, to always know the exact latitude and longitude of the point.
 */
public class MapPixelPoint {
	Point tileXY;
	Point offsetXY;
	public MapPixelPoint(int x, int y, int xOffset, int yOffset) {
		tileXY = new Point(x, y);
		offsetXY = new Point(xOffset, yOffset);
	}
	public MapPixelPoint(Point XY, Point offset) {
		// Copies the coordinates so later changes to the caller's points do not move this one.
		tileXY = new Point(XY.x, XY.y);
		offsetXY = new Point(offset.x, offset.y);
	}
	
	public MapPoint getMapPoint(int zoomLevel, int mapSize) {
		int intX = tileXY.x;
		int intY = tileXY.y;
		// The offset is divided by mapSize, so it counts as a fraction of one tile; an offset of
		// 128 with mapSize 256 adds half a tile.
		double fractX = (double) offsetXY.x / (double) mapSize;
		double fractY = (double) offsetXY.y / (double) mapSize;
		double x = intX + fractX;
		double y = intY + fractY;
		
		// inverse Web Mercator projection of the fractional tile position
		double n = Math.PI - 2.0 * Math.PI * y / (1 << zoomLevel);
		// The expression is sinh(n), so lat = atan(sinh(n)); tile row 0 gives about 85.05 degrees.
		double lat = 180.0 / Math.PI * Math.atan(0.5 * (Math.exp(n) - Math.exp(-n)));
		double lon = x * 360.0 / (1 << zoomLevel) - 180.0;
		return new MapPoint(lat, lon);
	}

	public Point getOffsetXY() {
		return offsetXY;
	}

	public Point getTileXY() {
		return tileXY;
	}
	
}
