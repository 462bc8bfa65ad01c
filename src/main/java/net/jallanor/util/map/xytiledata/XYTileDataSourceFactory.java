/*
 * Holds a fixed set of tile source instances, created once when the class is initialized, and maps
 * each TYPE value to one of them. Callers get the same object on every call for a given type. Any
 * state set on it, such as the weather sources' API key, is therefore seen by every other caller.
 * The weather sources are reachable only through getDataSource; the other sources are also public
 * constants.
 */
package net.jallanor.util.map.xytiledata;

public class XYTileDataSourceFactory {
    public final static String OPEN_WEATHER_MAP_PRECIPITATION_NAME = "OpenWeatherMapPrecipitation";
    public final static String OPEN_WEATHER_MAP_CLOUD_NAME = "OpenWeatherMapCloud";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, a day in milliseconds. Times 7 it is 604,800,000, which
     * still fits in an int.
     */
    private static int EXPIRE_TIME_DAY = 1000 * 60 * 60 * 24;
    public final static XYTileDataSource OPEN_MAP_XY_TILE_DATA = new XYTileDataSource("Mapnik", 0,
            19, 256, ".png", new String[]{"http://a.tile.openstreetmap.org/",
            "http://b.tile.openstreetmap.org/", "http://c.tile.openstreetmap.org/"}, EXPIRE_TIME_DAY * 7,
            "© OpenStreetMap contributors");

    public final static XYTileDataSource CYBER_JAPAN_MAP_XY_TILE_DATA = new XYTileDataSource("cyberjapandata", 0,
            19, 256, ".jpg", new String[]{"http://cyberjapandata.gsi.go.jp/xyz/seamlessphoto/",
            "http://cyberjapandata.gsi.go.jp/xyz/seamlessphoto/",
            "http://cyberjapandata.gsi.go.jp/xyz/seamlessphoto/"}, EXPIRE_TIME_DAY * 7,
            "© koudotiri");

    /**
     * The 7L makes the product a long: 86,400,000 * 7 * 30 = 18,144,000,000, beyond int range, so
     * int arithmetic would wrap.
     */
    public final static XYTileDataSource CYBER_JAPAN_DEM_MAP_XY_TILE_DATA = new XYTileDataSource("cyberjapandata_dem", 0,
            14, 256, ".png", new String[]{"https://cyberjapandata.gsi.go.jp/xyz/dem_png/",
            "https://cyberjapandata.gsi.go.jp/xyz/dem_png/",
            "https://cyberjapandata.gsi.go.jp/xyz/dem_png/"}, EXPIRE_TIME_DAY * 7L * 30,
            "© koudotiri");

    public final static GoogleSkyMapXYTileDataSource GOOGLE_SKY_MAP_XY_TILE_DATA = new GoogleSkyMapXYTileDataSource(
            "google sky", 0, 13, 256, ".jpg",
            new String[]{"http://mw1.google.com/mw-planetary/sky/skytiles_v1/",
                    "http://mw1.google.com/mw-planetary/sky/skytiles_v1/",
                    "http://mw1.google.com/mw-planetary/sky/skytiles_v1/"}, EXPIRE_TIME_DAY * 7, "© google");

    private static final XYTileDataSource OPEN_WEATHER_MAP_CLOUD_DATA
            = new OpenWeatherMapXYTileDataSource(OPEN_WEATHER_MAP_CLOUD_NAME, 0, 18,
            256, ".png", new String[]{"http://tile.openweathermap.org/map/clouds/"});

    private static final XYTileDataSource OPEN_WEATHER_MAP_PRECIPITATION_DATA
            = new OpenWeatherMapXYTileDataSource(OPEN_WEATHER_MAP_PRECIPITATION_NAME, 0, 18,
            256, ".png", new String[]{"http://tile.openweathermap.org/map/precipitation/"});

    /**
     * Each TYPE constant has a case, so every non-null type yields a shared instance. Any type
     * without a case returns null. A null type throws NullPointerException at the switch.
     */
    public static XYTileDataSource getDataSource(TYPE type) {
        XYTileDataSource xyTileDataSource = null;
        switch (type) {
            case OPEN_STREET_MAP:
                xyTileDataSource = OPEN_MAP_XY_TILE_DATA;
                break;
            case CYBER_JAPAN_MAP:
                xyTileDataSource = CYBER_JAPAN_MAP_XY_TILE_DATA;
                break;
            case CYBER_JAPAN_DEM_MAP:
                xyTileDataSource = CYBER_JAPAN_DEM_MAP_XY_TILE_DATA;
                break;
            case GOOGLE_SKY_MAP:
                xyTileDataSource = GOOGLE_SKY_MAP_XY_TILE_DATA;
                break;
            case OPEN_WEATHER_CLOUD_MAP:
                xyTileDataSource = OPEN_WEATHER_MAP_CLOUD_DATA;
                break;
            case OPEN_WEATHER_PRECIPITATION_MAP:
                xyTileDataSource = OPEN_WEATHER_MAP_PRECIPITATION_DATA;
                break;
        }
        return xyTileDataSource;
    }

    public enum TYPE {
        OPEN_STREET_MAP,
        CYBER_JAPAN_MAP,
        CYBER_JAPAN_DEM_MAP,
        GOOGLE_SKY_MAP,
        OPEN_WEATHER_CLOUD_MAP,
        OPEN_WEATHER_PRECIPITATION_MAP,
    }
}
