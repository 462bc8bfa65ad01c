/*
 * Lists every entry in the tool folder named in preferences and returns the chosen one.
 * onLoadItemList wraps each file in a PopResultTool stored as the item's extra, and onItemSelect
 * pops that extra back as the screen's result.
 */
package net.jallanor.binaryeditor.screen;

import java.io.File;
import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.popresult.PopResultTool;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;

/**
 * ツールフォルダのファイルをリスト表示し、選択結果を返却します。 
 </br>
 * [機 能] ツールのファイルを一覧表示し、選択されたツールを返します。
 * 
 */
public class ToolListScreen extends BaseMenuScreen {

	/**
	 * Only items whose extra is a PopResultTool produce a result; any other selection is ignored
	 * and the screen stays open.
	 */
	@Override
	public void onItemSelect(int position, MenuItemData menuItemData) {

		Object object = menuItemData.getExtra();
		
		if (object instanceof PopResultTool) {
			PopResultTool popResultTool = (PopResultTool) object;
			pop(popResultTool);
		}
	}

	@Override
	public void onLoadItemList(ArrayList<MenuItemData> menuItemDataList) {

		PreferenceDataUtil preferenceDataUtil = getPreferenceDataUtil();
		String toolFolderPathName = preferenceDataUtil.getToolFolderPathName();

		//ディレクトリの存在確認
		File toolFolder = new File(toolFolderPathName);
		
		// listFiles gives null when the path does not exist or is not a directory; the list then
		// stays empty.
		File[] files = toolFolder.listFiles();
		if (files == null) {
			//処理なし
			//最初に起動したときは、ディレクトリがない
		} else {
			for (int i = 0; i < files.length; i++) {
				// The id is the array index and the label is the file name. The order is whatever
				// listFiles returns, with no sorting or filtering.
				menuItemDataList.add(new BaseMenuScreen.MenuItemData(i, files[i].getName(), new PopResultTool(this, files[i])));
			}
		}
	}

	@Override
	public String onLoadTitle() {
		//タイトルを取得する
		return getString(R.string.screen_tool_list_title);
	}
}
