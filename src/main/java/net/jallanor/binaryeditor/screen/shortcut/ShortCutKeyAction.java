/*
 * Abstract shortcut that copies the key code and the Alt and Ctrl flags from a given
 * ShortCutKeyData, leaving subclasses to define what onAction does.
 */
package net.jallanor.binaryeditor.screen.shortcut;

import net.jallanor.binaryeditor.util.ShortCutKeyData;

public abstract class ShortCutKeyAction extends ShortCutKeyData {

	/**
	 * コンストラクタ
	 * @param shortCutKeyData ショートカットキー情報
	 */
	public ShortCutKeyAction(ShortCutKeyData shortCutKeyData) {
		super(shortCutKeyData.getKeyCode(), shortCutKeyData.isAltPress(), shortCutKeyData.isCtrlPress());
	}
	
	/**
	 * 設定されたショートカットの挙動を実行します。
	 */
	public abstract void onAction();

}
