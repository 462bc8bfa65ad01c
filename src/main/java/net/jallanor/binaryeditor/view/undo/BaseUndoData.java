/*
 * Position an undo record applies at; subclasses add the edit's details.
 */
package net.jallanor.binaryeditor.view.undo;

public class BaseUndoData {
	private int mPosition;
	
	public BaseUndoData(int position) {
		this.mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}
}
