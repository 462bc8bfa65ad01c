package net.jallanor.util.map.xytiledata;

import net.jallanor.util.map.tile.MapTile;

public class GoogleSkyMapXYTileDataSource extends XYTileDataSource {

    public GoogleSkyMapXYTileDataSource(String pName, int pZoomMinLevel, int pZoomMaxLevel,
                                        int pTileSizePixels, String pImageFilenameEnding,
                                        String[] pBaseUrls) {
        super(pName, pZoomMinLevel, pZoomMaxLevel, pTileSizePixels, pImageFilenameEnding, pBaseUrls);
    }

    public GoogleSkyMapXYTileDataSource(String pName, int pZoomMinLevel, int pZoomMaxLevel,
                                        int pTileSizePixels, String pImageFilenameEnding,
                                        String[] pBaseUrls, long pExpiresTime) {
        super(pName, pZoomMinLevel, pZoomMaxLevel, pTileSizePixels, pImageFilenameEnding, pBaseUrls, pExpiresTime);
    }

    public GoogleSkyMapXYTileDataSource(String pName, int pZoomMinLevel, int pZoomMaxLevel,
                                        int pTileSizePixels, String pImageFilenameEnding,
                                        String[] pBaseUrls, long pExpiresTime, String pCopyright) {
        super(pName, pZoomMinLevel, pZoomMaxLevel, pTileSizePixels, pImageFilenameEnding, pBaseUrls, pExpiresTime, pCopyright);
    }

    /**
     * A randomly chosen base URL is followed by x, y and zoom joined by underscores, then the file
     * ending. For x=3, y=5, zoom 4 and ".jpg", the base is followed by 3_5_4.jpg.
     */
    @Override
    public String getTileURLString(MapTile pTile) {
        return this.getBaseUrl() + pTile.getX() + "_" + pTile.getY() + "_" + pTile.getZoomLevel()
                + this.getImageFilenameEnding();
    }
}
