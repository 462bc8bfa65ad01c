/*
 * Loads map tiles through MapTileLoader in two modes. The rectangle form checks the tile
 * rectangle, allocates a grid and starts one loader per cell with this object as its listener.
 * Each completed or failed tile bumps loadedCount, and the whole grid goes to GetMpaListener once
 * every cell has reported, with failed cells left null. The single-tile form wraps the
 * coordinates, skips tiles already pending and reports through an OnGetMapListener. Both forms
 * write the shared zoomLevel, tileRect, tiles and loadedCount, so starting one resets the other's
 * progress. stopGetMap calls clearApi and empties the pending set.
 */
package net.jallanor.util.map.tile;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.HashMap;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.map.xytiledata.XYTileDataSource;
import net.jallanor.util.uiview.mapuiview.MapApiTaskManager;

public class MapManager implements MapTileListener{

    private Context mContext;
    private XYTileDataSource mXYTileDataSource;
    private GetMpaListener mGetMapListener;
    private MapApiTaskManager mApiTaskManager;
    private int mMaxX = 0;//minX==0
    private int mMaxY = 0;//minY==0




    public interface GetMpaListener
    {
        void onGetMapResult(MapTile []tiles[]);
    }
    public MapManager(Context context,XYTileDataSource xYTileDataSource)
    {

        mContext = context;
        mXYTileDataSource = xYTileDataSource;
        xYTileDataSource.getMaximumZoomLevel();
        mApiTaskManager  = new MapApiTaskManager(1);
    }

    HashMap<String, MapTile> tileCache = new HashMap<String, MapTile>();

    int zoomLevel;
    Rect tileRect;
    MapTile [][] tiles;
    int loadedCount = 0;
    private void notifyResult() {
        int count;
        synchronized(this)
        {
            // The count is raised under the lock so that simultaneous callbacks each see a
            // distinct value and only one of them reaches the total.
            count = ++loadedCount;
        }
        // For example, left=2, right=3, top=top=5 needs 1 × 2 = 2 callbacks. onMapTileLoadOut does
        // not count, so a tile that ends that way keeps the total from being reached.
        if( count ==
                ((tileRect.bottom - tileRect.top + 1)
                        * (tileRect.right - tileRect.left + 1)))
        {
            if(mGetMapListener != null) mGetMapListener.onGetMapResult(tiles);
        }
    }

    int getTileCount(int zoomLevel) {
        // Tiles per axis are 2^zoom; zoom 3 gives 8.
        return 1<<zoomLevel;
    }

    int getTileIndex(MapTile tile) {
        int x = tile.getX();
        int y = tile.getY();
        return toIndex(x, y, tile.getZoomLevel());
    }

    int toIndex(int x, int y, int zoomLeve)
    {
        // The index is row-major. For example, x=3, y=2 at zoom 3 gives 3 + 2 × 8 = 19.
        return x + y * this.getTileCount(zoomLeve);
    }

    public void getMap(Rect tileRect, int zoomLevel)
    {
        int maxXY =( 1 << zoomLevel);
        // Every edge must lie between 0 and 2^zoom inclusive; otherwise the request is dropped
        // without any callback.
        if( tileRect.left < 0 || tileRect.left > maxXY
                ||tileRect.right < 0 ||tileRect.right > maxXY
                ||tileRect.top < 0 ||tileRect.top > maxXY
                || tileRect.bottom < 0 ||tileRect.bottom > maxXY)
        {
            return;
        }
        // Edges are inclusive, so left == right is a one-column request. Only inverted rectangles
        // are rejected.
        if( tileRect.left > tileRect.right || tileRect.top > tileRect.bottom) return;

        this.zoomLevel = zoomLevel;
        this.tileRect = tileRect;
        // The grid is indexed [row][column] relative to the top-left tile, and the +1 accounts for
        // the inclusive edges.
        this.tiles = new MapTile[(tileRect.bottom - tileRect.top + 1)][(tileRect.right - tileRect.left + 1)];
        loadedCount = 0;
        for(int yy = tileRect.top ; yy <= tileRect.bottom; yy++)
        {
            for(int xx = tileRect.left ; xx <= tileRect.right; xx++)
            {
                // Each tile gets its own loader, and all of them share one task manager.
                MapTileLoader loader = new MapTileLoader(mContext,mXYTileDataSource,mApiTaskManager);

                loader.setMapTileListener(this);
                loader.loadMapTile( xx, yy, this.zoomLevel);
            }
        }
    }
    @Override
    public void onMapTileLoadComplete(MapTile tile) {
        // Converts the tile's absolute coordinates back into grid offsets for the stored
        // rectangle.
        int y = tile.getY() - tileRect.top;
        int x = tile.getX() - tileRect.left;
        synchronized(this) { this.tiles[y][x] = tile; }

        notifyResult();
    }
    @Override
    public void onMapTileLoadFiled(MapTile tile) {
        // A failed tile still counts towards completion, but its cell stays null.
        notifyResult();
    }
    @Override
    public void onMapTileLoadOut(MapTile tile) {

    }
    public void setGetMpaListener(GetMpaListener listener)
    {
        mGetMapListener = listener;
    }


    public void stopGetMap()
    {
        synchronized(this)
        {
            mApiTaskManager.clearApi();
            pendingTiles.clear();
        }
    }

    /**
     * pendingTiles is used as a set of the tile indexes now loading; each value repeats its key.
     */
    HashMap<Integer, Integer> pendingTiles = new HashMap<Integer, Integer>();
    public void getMap(Point pos, int zoomLevel, OnGetMapListener listener)
    {
        getMap(pos.x, pos.y, zoomLevel, listener);
    }


    public interface OnGetMapListener {
        public void onGetMapSuccess(MapTile tile);
        public void onGetMapFailed(MapTile tile);
    }
    public void getMap(final int tilex, final int tiley, final int zoomLevel, final OnGetMapListener callback)
    {
        final int maxXY =(1  << zoomLevel);
        // The modulo wraps coordinates past the edge; at zoom 2, tilex 5 becomes 1. Java keeps the
        // sign of a negative remainder, so negative input fails the next check.
        final  int xx = (tilex % maxXY);
        final  int yy = (tiley % maxXY);

        if( xx < 0 || xx > maxXY || yy < 0 || yy > maxXY ) return;
        synchronized(this) {
            // タイル番号
            int index = toIndex(xx, yy, zoomLevel);
            Object obj = pendingTiles.get(index);
            // A tile already loading is ignored and no callback is made. The index depends on zoom
            // only through the row width, so (1,0) at zoom 1 and at zoom 2 both give 1 and block
            // each other while pending.
            if( obj != null) return;
            this.zoomLevel = zoomLevel;
            this.tileRect = new Rect(xx, yy, xx, yy);
            this.tiles = new MapTile[1][1];

            loadedCount = 0;
            // タイル読み込み
            MapTileLoader loader = new MapTileLoader(mContext, mXYTileDataSource, mApiTaskManager);
            loader.setMapTileListener(new MapTileListener() {
                private void deleteList(MapTile tile) {
                    synchronized (pendingTiles) {
                        // The index is recomputed from the tile's own coordinates and zoom, so the
                        // same key is removed and the tile can be requested again.
                        int index = getTileIndex(tile);
                        pendingTiles.remove(index);
                    }
                }
                @Override
                public void onMapTileLoadComplete(MapTile tile) {
                    deleteList(tile);
                    if (callback != null)
                        callback.onGetMapSuccess(tile);
                }
                @Override
                public void onMapTileLoadFiled(MapTile tile) {
                    Debug.Develop("onMapTileLoadFiled class="+getClass());
                    deleteList(tile);
                    if (callback != null)
                        callback.onGetMapFailed(tile);
                }
                @Override
                public void onMapTileLoadOut(MapTile tile) {
                    deleteList(tile);
                }
            });

            // The tile is marked pending before loading starts, so the loader's callback finds the
            // entry to remove even if it arrives quickly.
            pendingTiles.put(index, index);

            loader.loadMapTile(xx, yy, this.zoomLevel);
        }
    }
    public void setFilter(int minX,int maxX,int minY,int maxY)
    {
        mApiTaskManager.setFilter(minX,maxX,minY,maxY);
    }
}
