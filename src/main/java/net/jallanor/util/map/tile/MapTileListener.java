/*
 * Callbacks reporting a tile load as complete, failed, or skipped.
 */
package net.jallanor.util.map.tile;

/**
 *マップタイル画像を取得完了するとコールバックされる
 */
public interface MapTileListener {

	public void onMapTileLoadComplete(MapTile mapTile);
	
	public void onMapTileLoadFiled(MapTile mapTile);
	
	public void onMapTileLoadOut(MapTile mapTile);
	
}
