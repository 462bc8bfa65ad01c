/*
 * Mutable holder for one int position, so that a callee can update a value the caller still holds.
 */
package net.jallanor.binaryeditor.view;

public class PrintTextPosition {

	private int mPosition;
	
	public PrintTextPosition(int position) {
		mPosition = position;
	}
	
	public int getPosition(){
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}
}
