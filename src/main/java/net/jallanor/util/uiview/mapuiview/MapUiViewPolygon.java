/*
 * Draws an open polyline through a list of map points as one Path in a single stroke, red and 10
 * pixels wide by default. Each point is placed relative to a reference tile: its tile distance
 * from that tile is scaled by the drawing rectangle's size, and its pixel offset inside its own
 * tile is added, so lines can run beyond the rectangle.
 */
package net.jallanor.util.uiview.mapuiview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

import net.jallanor.util.map.util.MapPixelPoint;
import net.jallanor.util.map.util.MapPoint;

public class MapUiViewPolygon{
	private ArrayList<MapPoint> mMapPointList = new ArrayList<MapPoint>();
	private Paint mDrawPaint;
	public MapUiViewPolygon(){
		mDrawPaint = new Paint();
		mDrawPaint.setColor(Color.RED);
		mDrawPaint.setStyle(Style.STROKE);
		mDrawPaint.setStrokeWidth(10);
	}
	private Point calculateDrawPoint(MapPixelPoint p,int xtile,int ytile,Rect rect){
		int width = (rect.right - rect.left);
		int height = (rect.bottom - rect.top);
		// Example: with 256-pixel rectangles at left 0, a point in tile x 5 with offset 30, drawn
		// against tile 3, lands at (5-3)*256+0+30 = 542.
		int x = (p.getTileXY().x - xtile)*width + rect.left;
		int y = (p.getTileXY().y - ytile)*height + rect.top;
		return new Point(x+p.getOffsetXY().x,y+p.getOffsetXY().y);
	}
	public void onDraw(int xtile, int ytile, int zoom, Canvas canvas, Rect draw_rect) {
		Path path = new Path();
		int size = (draw_rect.right - draw_rect.left);

		// An empty list or a single point draws nothing.
		if(mMapPointList.size() > 1){
			MapPixelPoint lastPoint = mMapPointList.get(0).getMapPixelPoint(zoom,size);
			Point lastDrawPoint = calculateDrawPoint(lastPoint,xtile,ytile,draw_rect);
			path.moveTo(lastDrawPoint.x, lastDrawPoint.y);
			for( int i = 1 ; i < mMapPointList.size() ; i++ ) {
				MapPixelPoint mapPixelPoint = mMapPointList.get(i).getMapPixelPoint(zoom,size);
				Point nextDrawPoint = calculateDrawPoint(mapPixelPoint,xtile,ytile,draw_rect);
				path.lineTo(nextDrawPoint.x,nextDrawPoint.y);
			}
			canvas.drawPath(path,mDrawPaint);
		}
	}
	public void clearPolygon() {
		mMapPointList.clear();
	}
	public void setColor(int color) {
		mDrawPaint.setColor(color);
	}
	public void setPolygon(ArrayList<MapPoint> points){
		// The caller's list is kept rather than copied, so later changes to it show on the next
		// draw and clearPolygon empties it.
		mMapPointList = points;
	}
	public void setStrokeWidth(int size){
		mDrawPaint.setStrokeWidth(size);
	}
}
