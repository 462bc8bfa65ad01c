/*
 * A bounded last-in-first-out stack of undo records, with the newest at index 0 and at most 10
 * kept. Every method locks on the instance.
 */
package net.jallanor.binaryeditor.view;

import java.util.ArrayList;

import net.jallanor.binaryeditor.view.undo.BaseUndoData;

public class UndoManager {

	private static final int MAX_UNDO_SIZE = 10;
	ArrayList<BaseUndoData> undoStack = new ArrayList<BaseUndoData>();
	
	public void clearData(){
		synchronized (this) {
			undoStack.clear();
		}
	}
	
	public int getSize(){
		synchronized (this) {
			return undoStack.size();
		}
	}
	
	public void setData(BaseUndoData data){
		synchronized (this) {
			// On the eleventh push, the entry at index 10, the oldest one, is removed.
			undoStack.add(0, data);
			if(undoStack.size() > MAX_UNDO_SIZE){
				undoStack.remove(MAX_UNDO_SIZE);
			}
		}
	}
	
	/**
	 * Pops the newest record, or returns null when the stack is empty.
	 */
	public BaseUndoData getData(){
		synchronized (this) {
			BaseUndoData undoData = null;
			if(undoStack.size()>0){
				undoData = undoStack.get(0);
				undoStack.remove(0);
			}
			return undoData;
		}
	}
}
