/*
 * Holds one map tile's coordinates, zoom, bitmap and expiry. equals and hashCode use only zoom, x
 * and y, so two tiles match whatever bitmap they hold. Bitmap reads, writes and cleanUp
 * synchronise on the tile. The copying constructor duplicates the bitmap, or leaves it null when
 * the source's bitmap is already gone.
 */
package net.jallanor.util.map.tile;

import android.graphics.Bitmap;

import java.util.Date;

import net.jallanor.util.develop.Debug;

public class MapTile {
    private int mX, mY, mZoomLevel;
    private Bitmap mXYTileBitmap;
    private Date mExpires;

    public MapTile(int x, int y, int zoomLevel)
    {
        this.mX = x;
        this.mY = y;
        this.mZoomLevel = zoomLevel;

    }
    @Override
    public boolean equals(Object object) {

        if( object == null )
        {
            return false;
        }
        if( object == this )
        {
            return true;
        }
        if( object instanceof MapTile == false )
        {
            return false;
        }
        MapTile rhs = (MapTile) object;

        return ( ( mZoomLevel == rhs.mZoomLevel ) && ( mX == rhs.mX ) && (mY == rhs.mY));
    }

    public Bitmap getXYTileBitmap()
    {
        synchronized(this) {
            return this.mXYTileBitmap;
        }
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    @Override
    public int hashCode() {
        // Equal tiles give equal hashes. Zoom 0, x 0, y 0 gives 37 × 17 × 37 × 37 = 861101.
        // Swapping x and y gives the same hash.
        return (this.mZoomLevel + 37) * 17 * (this.mX + 37) * (this.mY + 37);
    }

    @Override
    public String toString(){
        // Formats as "/zoom/x/y", for example "/3/5/2".
        return "/"+mZoomLevel+"/"+mX+"/"+mY;
    }

    public void setXYTileBitmap(Bitmap bitmap)
    {
        synchronized(this) {
            this.mXYTileBitmap = bitmap;
        }
    }
    /**
     * After recycling, the field is nulled, so getXYTileBitmap returns null and later copies carry
     * no bitmap.
     */
    public void cleanUp() {
        synchronized(this) {
            if(this.mXYTileBitmap != null) {
                this.mXYTileBitmap.recycle();
                this.mXYTileBitmap = null;
            }
        }
    }
    public Date getExpires() {
        return mExpires;
    }
    public void setExpires(Date expires) {
        mExpires = expires;
    }
    public MapTile(MapTile from) {
        mX = from.mX;
        mY = from.mY;
        mZoomLevel = from.mZoomLevel;
        if(from.mXYTileBitmap == null) {
            Debug.Develop("ビットマップ解放済み");
            mXYTileBitmap = null;
        }
        else mXYTileBitmap = from.mXYTileBitmap.copy(from.mXYTileBitmap.getConfig(), true);
    }

}
