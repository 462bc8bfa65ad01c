/*
 * Undo record for an insertion, keeping its position and the list of ByteData inserted; the list
 * is held by reference, not copied.
 */
package net.jallanor.binaryeditor.view.undo;

import java.util.ArrayList;

import net.jallanor.binaryeditor.view.ByteData;

public class InsertUndoData extends BaseUndoData {
	private ArrayList<ByteData> mCharDataList;
	
	public InsertUndoData(int position, ArrayList<ByteData> datas) {
		super(position);
		mCharDataList = datas;
	}
	
	public ArrayList<ByteData> getDataList() {
		return mCharDataList;
	}
}
