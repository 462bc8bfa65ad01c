/*
 * Keeps up to ten edit records, newest first: setData pushes at index 0, and getData pops index 0
 * or returns null when the list is empty. Every list access in these methods is synchronized on
 * this object. Each record holds a logical line, wrapped line and character position; InsertData
 * adds the inserted text and DeleteData the number of deleted characters.
 */
package net.jallanor.util.glview.sprite.textedit;

import java.util.ArrayList;

public class UndoData {
	private final static int MAX_UNDO_SIZE = 10; 
	
	ArrayList<Data> undoStack = new ArrayList<Data>();

	class Data {
	    int lineDataPosition;
	    int drawableLineDataPosition;
	    int charDataPosition;
		
		Data(int lineDataPosition, int drawableLineDataPosition, int charDataPosition) {
			this.lineDataPosition = lineDataPosition;
			this.drawableLineDataPosition = drawableLineDataPosition;
			this.charDataPosition = charDataPosition;
		}
	}
	
	class InsertData extends Data {
		String insertedText;
		
		InsertData(int lineDataPosition, int drawableLineDataPosition, int charDataPosition, String insertedText) {
			super(lineDataPosition, drawableLineDataPosition, charDataPosition);
			this.insertedText = insertedText;
		}
	}
	
	class DeleteData extends Data {
		int deletedCount;
		
		DeleteData(int lineDataPosition, int drawableLineDataPosition, int charDataPosition, int deletedCount) {
			super(lineDataPosition, drawableLineDataPosition, charDataPosition);
			this.deletedCount = deletedCount;
		}
	}
	
	public void setData(Data changedData) {
		synchronized (this) {
			undoStack.add(0, changedData);
			// Adding an eleventh record drops index 10, the oldest, so these methods keep at most
			// MAX_UNDO_SIZE entries.
			if(undoStack.size() > MAX_UNDO_SIZE) {
				undoStack.remove(MAX_UNDO_SIZE);
			}
		}
	}
	
	public void clearData() {
		synchronized (this) {
			undoStack.clear();
		}
	}
	
	public Data getData() {
		synchronized (this) {
			Data returnData = null;
			if(undoStack.size() > 0) {
				returnData = undoStack.get(0);
				undoStack.remove(0);
			}
			return returnData;
		}
	}

	public int getSize() {
		synchronized (this) {
			return undoStack.size();
		}
	}

}
