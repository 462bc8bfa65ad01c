/*
 * Holds global static settings. Its static initialiser registers a custom config instance the
 * first time the class is loaded, such as when MainActivity reads TEST.
 */
package net.jallanor.binaryeditor;

import net.jallanor.binaryeditor.screen.fileexplore.CustomOneDriveConfig;
import net.jallanor.fileexplore.lib.OneDriveConfig;

public class MainConfig{
	// テスト用フラグ
	public static boolean TEST = false;

	// パッケージネーム
	public static String PACKAGE_NAME = "net.jallanor.binaryeditor";

	public static int ADS_HIDE_DAYS = 7;

	// OneDrive設定クラスのインスタンス設定
	static{
		OneDriveConfig.setInstance(new CustomOneDriveConfig());
	}
}
