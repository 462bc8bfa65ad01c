/*
 * Undo record for a deletion, keeping its position and the deleted size.
 */
package net.jallanor.binaryeditor.view.undo;

public class DeleteUndoData extends BaseUndoData {
	private int mDeleteSize;

	public DeleteUndoData(int position, int deleteSize) {
		super(position);
		mDeleteSize = deleteSize;
	}
	
	public int getDeleteSize() {
		return mDeleteSize;
	}
}
