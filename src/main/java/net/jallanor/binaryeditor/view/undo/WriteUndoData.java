/*
 * Undo record for a write at a position, holding the given byte array by reference plus the
 * isUpperBit flag.
 */
package net.jallanor.binaryeditor.view.undo;

public class WriteUndoData extends BaseUndoData {
	private byte[] mData;
	private boolean mUpperBit;
	
	public WriteUndoData(int position, boolean isUpperBit, byte[] data) {
		super(position);
		mData = data;
		mUpperBit = isUpperBit;
	}
	
	public byte[] getData() {
		return mData;
	}

	public boolean isUpperBit() {
		return mUpperBit;
	}
}
