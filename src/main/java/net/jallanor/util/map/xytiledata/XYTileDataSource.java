package net.jallanor.util.map.xytiledata;

import java.util.Random;

import net.jallanor.util.map.tile.MapTile;

public class XYTileDataSource {
    private static int gGlobalOrdinal = 0;
    private int mOrdinal;
    private String mName;
    private int mMinimumZoomLevel;
    private int mMaximumZoomLevel;
    private int mTileSizePixels;
    private String mImageFilenameEnding;
    private String mCopyright;
    private long mExpiresTime;
    private String[] mBaseUrls;
    private Random random = new Random();

    public XYTileDataSource(String name, int minimumZoomLevel, int maximumZoomLevel, int tileSizePixels, String imageFilenameEnding, String[] baseUrls) {
        // The default expiry is 1000 * 3600 * 24 = 86,400,000, a day in milliseconds.
        this(name, minimumZoomLevel, maximumZoomLevel, tileSizePixels, imageFilenameEnding, baseUrls, 1000 * 3600 * 24, "");
    }

    public XYTileDataSource(String name, int minimumZoomLevel, int maximumZoomLevel, int tileSizePixels, String imageFilenameEnding, String[] baseUrls, long expiresTime) {
        this(name, minimumZoomLevel, maximumZoomLevel, tileSizePixels, imageFilenameEnding, baseUrls, expiresTime,"");
    }

    public XYTileDataSource(String Name, int ZoomMinLevel, int ZoomMaxLevel, int TileSizePixels,
                            String ImageFilenameEnding, String[] pBaseUrls, long pExpiresTime,
                            String ProviderCopyRight) {
        mBaseUrls = pBaseUrls;
        this.mOrdinal = gGlobalOrdinal++;
        this.mName = Name;
        this.mMinimumZoomLevel = ZoomMinLevel;
        this.mMaximumZoomLevel = ZoomMaxLevel;
        this.mTileSizePixels = TileSizePixels;
        this.mImageFilenameEnding = ImageFilenameEnding;
        this.mCopyright = ProviderCopyRight;
        this.mExpiresTime = pExpiresTime;

    }

    protected String getImageFilenameEnding() {
        return mImageFilenameEnding;
    }

    /**
     * Picks uniformly among the base URLs with this instance's Random, spreading requests over the
     * mirrors. An empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public String getBaseUrl() {
        int numServers = mBaseUrls.length;

        return mBaseUrls[random.nextInt(numServers)];
    }

    /**
     * For zoom 4, x=3, y=5 and ".png", the chosen base is followed by 4/3/5.png.
     */
    public String getTileURLString(MapTile pTile) {
        return this.getBaseUrl() + pTile.getZoomLevel() + "/" + pTile.getX() + "/" + pTile.getY()
                + this.getImageFilenameEnding();
    }


    public String getCopyRight() {
        return mCopyright;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public int getMaximumZoomLevel() {
        return mMaximumZoomLevel;
    }

    public int getMinimumZoomLevel() {
        return mMinimumZoomLevel;
    }

    public String getProviderName() {
        return mName;
    }


    public int getTileSizePixels() {
        return mTileSizePixels;
    }
}
