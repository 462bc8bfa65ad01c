/*
 * Adds to the base task manager a rectangular x/y window, held under this object's lock; isFilter
 * answers true for any point outside the window, with all four edges counted as inside.
 */
package net.jallanor.util.uiview.mapuiview;

import net.jallanor.util.task.ApiTaskManager;

public class MapApiTaskManager extends ApiTaskManager {
	private int min_x,max_x,min_y,max_y;
	
	public boolean isFilter(int x,int y){
		synchronized (this) {
			if( min_x <= x && x <= max_x && min_y <= y && y <= max_y ){
				return false;
			}
		}
		return true;		
	}
	public void setFilter(int min_x,int max_x,int min_y,int max_y){
		synchronized (this) {
			this.min_x = min_x;
			this.max_x = max_x;
			this.min_y = min_y;
			this.max_y = max_y;
		}
	}
	
	public MapApiTaskManager(int maxThread) {
		super(maxThread);
	}
	
}
