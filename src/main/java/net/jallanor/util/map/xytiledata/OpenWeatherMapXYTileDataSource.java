/*
 * Builds weather overlay tile addresses in the parent's zoom/x/y layout, with an appid query
 * parameter that carries a key held per instance. Call setApiKey before getTileURLString, or that
 * key will not reach the URL.
 */
package net.jallanor.util.map.xytiledata;

import net.jallanor.util.map.tile.MapTile;

public class OpenWeatherMapXYTileDataSource extends XYTileDataSource {
    private String mAppKey = "";
    public OpenWeatherMapXYTileDataSource(String Name, int ZoomMinLevel,
                                          int ZoomMaxLevel, int TileSizePixels, String ImageFilenameEnding,
                                          String[] pBaseUrls) {
        super(Name, ZoomMinLevel, ZoomMaxLevel, TileSizePixels, ImageFilenameEnding, pBaseUrls,
               3600 * 1000, "@ OpenWeaterMap");
    }

    @Override
    public String getTileURLString(MapTile pTile) {
         return this.getBaseUrl() + pTile.getZoomLevel() + "/" + pTile.getX() + "/" + pTile.getY()
                + this.getImageFilenameEnding() + "?appid=" + mAppKey ;
    }

    public void setApiKey(String key) {
        mAppKey = key;
    }
}
