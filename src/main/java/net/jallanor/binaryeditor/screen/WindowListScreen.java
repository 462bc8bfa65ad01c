/*
 * Shows the open windows passed in through ArgsWindow and returns the chosen window's index.
 * onCreate stores the arguments, and onLoadItemList turns each BinaryFileData into an item that
 * carries a PopResultWindow. onItemSelect pops that PopResultWindow as the screen's result.
 */
package net.jallanor.binaryeditor.screen;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.args.ArgsWindow;
import net.jallanor.binaryeditor.screen.popresult.PopResultWindow;
import net.jallanor.fileexplore.lib.FileEx;

/**
 * ウィンドウリスト画面
 </br>
 * [機 能] ウィンドウをリスト表示します。
 * 
 */
public class WindowListScreen extends BaseMenuScreen {

	/**引数*/
	private ArgsWindow mArgsWindow;

	/**
	 * The argument must be an ArgsWindow; any other type fails the cast here.
	 */
	@Override
	public void onCreate(Object argsObj) {

		//スーパクラスを呼び出す
		super.onCreate(argsObj);

		//引数を設定
		mArgsWindow = (ArgsWindow) argsObj;
	}

	/**
	 * Only PopResultWindow extras are popped; other items do nothing.
	 */
	@Override
	public void onItemSelect(int position, MenuItemData menuItemData) {
		
		Object object = menuItemData.getExtra();
		
		if (object instanceof PopResultWindow) {
			PopResultWindow popResultWindow = (PopResultWindow) object;
			pop(popResultWindow);
		}
	}

	/**
	 * Depends on onCreate having stored mArgsWindow.
	 */
	@Override
	public void onLoadItemList(ArrayList<MenuItemData> menuItemDataList) {
		
		//チェックを取得 
		int checkPosition = mArgsWindow.getCheckPosition();
		
		//ウィンドウのリストを取得
		ArrayList<BinaryFileData> binaryFileDataList = mArgsWindow.getBinaryFileDataList();
		
		int size = binaryFileDataList.size();
		for (int i = 0; i < size; i++) {
			
			// A window without a FileEx, such as one not yet saved to a file, gets the "no name"
			// title and a null summary. Otherwise the title is the file name and the summary is
			// its full path.
			FileEx fileEx = binaryFileDataList.get(i).getFileInfo().getFileEx();
			
			String title = null;
			String summary = null;
			if (fileEx != null) {
				title = fileEx.getName();
				summary = fileEx.getFullPath();
			} else {
				title = getActivity().getString(R.string.dialog_window_no_name);
			}
			
			// Only the entry whose index equals checkPosition is checked; for example, a
			// checkPosition of 2 marks the third window. The popped result carries the same index
			// i.
			menuItemDataList.add(new MenuItemData(i, R.mipmap.checked,
					(i == checkPosition), title, summary, new PopResultWindow(this, i)));
		}
	}

	@Override
	public String onLoadTitle() {
		// Title string for the window list.
		return getString(R.string.screen_window_list_title);
	}
}
