/*
 * Builds the settings page where each editor shortcut can be viewed, changed or reset.
 * onCreateView inflates the layout and then fills mSettingDataList, pairing an item view id, a
 * SHORT_CUT_KEY_KIND and a dialog title. It calls setUp on each entry in list order. Each
 * SettingData reads and writes its own shortcut through the inherited preferenceDataUtil and finds
 * its row in the inherited rootView, so rootView must be inflated before any setUp runs.
 * getPreferenceItemViewIds gives the superclass the item ids from the same list.
 */
package net.jallanor.binaryeditor.screen;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.dialog.ShortCutKeySelectDialog;
import net.jallanor.binaryeditor.screen.shortcut.SHORT_CUT_KEY_KIND;
import net.jallanor.binaryeditor.screen.util.HKKeyCodeMap;
import net.jallanor.binaryeditor.util.ShortCutKeyData;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.view.PreferenceItemView;

public class ShortCutSettingScreen extends SettingCommonScreen {
	
	/**
	 * One entry per shortcut row, in the order added in onCreateView; also the source for
	 * getPreferenceItemViewIds.
	 */
	private ArrayList<SettingData> mSettingDataList = new ArrayList<SettingData>();

	/**
	 * Id of the bar view in the layout, handed to the superclass.
	 */
	@Override
	protected int getBarViewId() {
		return R.id.screen_setting_short_cut_key_bar;
	}

	/**
	 * Category header ids in this screen's layout, handed to the superclass.
	 */
	@Override
	protected int[] getCategoryViewIds() {
		return new int[] {
				R.id.screen_setting_short_cut_key_move_category,
				R.id.screen_setting_short_cut_key_show_category,
				R.id.screen_setting_short_cut_key_function_category,
				R.id.screen_setting_short_cut_key_special_category,
				R.id.screen_setting_short_cut_key_window_category,

				R.id.screen_setting_short_cut_key_move_category,
				
		};
	}

	/**
	 * 設定データ(私的クラス)
	 */
	private class SettingData {

		/**リソースID(アイテムView)*/
		private int mItemResID;
		/**ショートカットキーを判別するためのキー*/
		private SHORT_CUT_KEY_KIND mShortCutKeyKind;
		/**ダイアログのタイトルのリソースID*/
		private int mDialogTitleResID;

		/**コンストラクタ*/
		public SettingData(int itemResID, SHORT_CUT_KEY_KIND shortCutKeyKind, int dialogTitleResID) {

			// The item view id is used both to find the row and to build getPreferenceItemViewIds.
			mItemResID = itemResID;
			// The kind selects which stored shortcut this row reads, writes and resets.
			mShortCutKeyKind = shortCutKeyKind;
			// The same title is used by the select dialog and the reset dialog.
			mDialogTitleResID = dialogTitleResID;
		}

		/**概要の更新*/
		private void updateSummary() {
			
			// Reads the current stored value, so the text also reflects a value just set or reset.
			ShortCutKeyData shortCutKeyData = preferenceDataUtil.getShortCutSettingData(mShortCutKeyKind).get();
			// Looks the row up again on each call, which depends on rootView still being the
			// inflated layout.
			PreferenceItemView itemView = (PreferenceItemView) rootView.findViewById(mItemResID);
			
			// Modifiers come first in fixed order, Ctrl before Alt. With Ctrl held and Alt not,
			// the text is "Ctrl + " followed by the key name from HKKeyCodeMap. With neither held,
			// it is the key name alone.
			String summary = "";
			if (shortCutKeyData.isCtrlPress()) summary += "Ctrl + ";
			if (shortCutKeyData.isAltPress()) summary += "Alt + ";
			// The key name always ends the text, whatever modifiers were added.
			summary += HKKeyCodeMap.nameOf(shortCutKeyData.getKeyCode());
			// The text shown under the row's title.
			itemView.setSummary(summary);
		}
		
		/**
		 * Attaches the click (edit) and long-click (reset) handlers to this row, then shows its
		 * current summary.
		 */
		public void setUp() {

			// The id must exist in rootView; the listeners below are set on the result without a
			// null check.
			PreferenceItemView itemView = (PreferenceItemView) rootView.findViewById(mItemResID);
			
			// A tap opens the key picker seeded with the stored shortcut.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Read at click time, not at setUp time, so the dialog starts from the latest
					// stored value.
					ShortCutKeyData shortCutKeyData = preferenceDataUtil.getShortCutSettingData(mShortCutKeyKind).get();
					// The dialog receives preferenceDataUtil as well as the activity.
					ShortCutKeySelectDialog dialog = new ShortCutKeySelectDialog(getActivity(), preferenceDataUtil);
					dialog.setShortCutKey(shortCutKeyData);
					// The title comes from this row's mDialogTitleResID; the listener runs only
					// when the dialog reports a chosen key.
					dialog.show(mDialogTitleResID, new ShortCutKeySelectDialog.OnShortCutKeyListener() {
						@Override
						public void onShortCutKey(ShortCutKeyData shortCutKeyData) {
							// Stores the chosen key for this kind before the summary is rebuilt,
							// so updateSummary reads the new value.
							preferenceDataUtil.getShortCutSettingData(mShortCutKeyKind).set(shortCutKeyData);
							// Refreshes only this row's summary.
							updateSummary();
						}
					});

				}
			});

			// A long press asks for confirmation before resetting this row's shortcut.
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
					// Arguments are title, message, positive label and handler, then negative
					// label and handler. Only the OK handler changes anything.
					dialog.create(mDialogTitleResID,
							R.string.dialog_setting_reset_msg,
							R.string.common_ok,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Resets the stored setting for this kind; the summary is
									// rebuilt right after from whatever value the store then
									// holds.
									preferenceDataUtil.getShortCutSettingData(mShortCutKeyKind).reset();
									updateSummary();
								}
							},
							R.string.common_cancel,
							new NonOnClickListener());
					dialog.show();
					// Returning true consumes the long press, so the normal click handler does not
					// also open the key picker.
					return true;
				}
			});

			// Fills the summary once at setup so each row shows its stored shortcut on first
			// display.
			updateSummary();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int[] getPreferenceItemViewIds() {
		
		// Ids follow mSettingDataList order; the array is empty until onCreateView has filled the
		// list.
		int[] ids = new int[mSettingDataList.size()];
		
		int size = mSettingDataList.size();
		for (int i = 0 ; i < size; i++) {
			ids[i] = mSettingDataList.get(i).mItemResID;
		}
		
		return ids;
	}

	/**
	 * Builds the page: superclass setup, inflate, register every row, then wire each one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater) {
		
		//スーパクラスを呼び出す
		super.onCreateView(inflater);
		
		// Must come before setUp, because every SettingData finds its row through rootView.
		rootView = inflater.inflate(R.layout.screen_short_cut_setting, null);
		
		// Each entry links a row id in screen_short_cut_setting to one shortcut kind and its
		// dialog title. A new shortcut needs a row in the layout and an entry here.
		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_move_page_up, SHORT_CUT_KEY_KIND.MOVE_PAGE_UP,
				R.string.screen_setting_short_cut_key_move_page_up_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_move_page_down, SHORT_CUT_KEY_KIND.MOVE_PAGE_DOWN,
				R.string.screen_setting_short_cut_key_move_page_down_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_move_begin_of_line, SHORT_CUT_KEY_KIND.MOVE_BEGIN_OF_LINE,
				R.string.screen_setting_short_cut_key_move_begin_of_line_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_move_end_of_line, SHORT_CUT_KEY_KIND.MOVE_END_OF_LINE,
				R.string.screen_setting_short_cut_key_move_end_of_line_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_move_begin_of_file, SHORT_CUT_KEY_KIND.MOVE_BEGIN_OF_FILE,
				R.string.screen_setting_short_cut_key_move_begin_of_file_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_move_end_of_file, SHORT_CUT_KEY_KIND.MOVE_END_OF_FILE,
				R.string.screen_setting_short_cut_key_move_end_of_file_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_menu_of_file, SHORT_CUT_KEY_KIND.MENU_OF_FILE,
				R.string.screen_setting_short_cut_key_menu_of_file_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_menu_of_edit, SHORT_CUT_KEY_KIND.MENU_OF_EDIT,
				R.string.screen_setting_short_cut_key_menu_of_edit_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_menu_of_tool, SHORT_CUT_KEY_KIND.MENU_OF_TOOL,
				R.string.screen_setting_short_cut_key_menu_of_tool_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_menu_of_window, SHORT_CUT_KEY_KIND.MENU_OF_WINDOW,
				R.string.screen_setting_short_cut_key_menu_of_window_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_menu_of_setting, SHORT_CUT_KEY_KIND.MENU_OF_SETTING,
				R.string.screen_setting_short_cut_key_menu_of_setting_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_menu_of_pin, SHORT_CUT_KEY_KIND.MENU_OF_PIN,
				R.string.screen_setting_short_cut_key_menu_of_pin_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_save, SHORT_CUT_KEY_KIND.FUNCTION_OF_SAVE,
				R.string.screen_setting_short_cut_key_function_save_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_copy, SHORT_CUT_KEY_KIND.FUNCTION_OF_COPY,
				R.string.screen_setting_short_cut_key_function_copy_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_copy_as_text, SHORT_CUT_KEY_KIND.FUNCTION_OF_COPY_AS_TEXT,
				R.string.screen_setting_short_cut_key_function_copy_as_text_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_paste, SHORT_CUT_KEY_KIND.FUNCTION_OF_PASTE,
				R.string.screen_setting_short_cut_key_function_paste_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_paste_overwrite, SHORT_CUT_KEY_KIND.FUNCTION_OF_PASTE_OVERWRITE,
				R.string.screen_setting_short_cut_key_function_paste_overwrite_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_cut, SHORT_CUT_KEY_KIND.FUNCTION_OF_CUT,
				R.string.screen_setting_short_cut_key_function_cut_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_undo, SHORT_CUT_KEY_KIND.FUNCTION_OF_UNDO,
				R.string.screen_setting_short_cut_key_function_undo_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_all_select, SHORT_CUT_KEY_KIND.FUNCTION_OF_ALL_SELECT,
				R.string.screen_setting_short_cut_key_function_all_select_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_go_line, SHORT_CUT_KEY_KIND.FUNCTION_OF_GO_LINE,
				R.string.screen_setting_short_cut_key_function_go_line_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_go_offset, SHORT_CUT_KEY_KIND.FUNCTION_OF_GO_OFFSET,
				R.string.screen_setting_short_cut_key_function_go_offset_title));

		// The find row uses the kind that shows the find/replace dialog, with the matching title
		// string.
		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_find, SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_REPLACE_DIALOG_SHOW,
				R.string.screen_setting_short_cut_key_function_find_dialog_show_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_find_forward, SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_FORWARD,
				R.string.screen_setting_short_cut_key_function_find_forward_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_find_next, SHORT_CUT_KEY_KIND.FUNCTION_OF_FIND_NEXT,
				R.string.screen_setting_short_cut_key_function_find_next_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_replace, SHORT_CUT_KEY_KIND.FUNCTION_OF_REPLACE,
				R.string.screen_setting_short_cut_key_function_replace_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_function_speech_record_dialog_show, SHORT_CUT_KEY_KIND.FUNCTION_OF_SPEECH_RECORD_DIALOG_SHOW,
				R.string.screen_setting_short_cut_key_function_speech_record_dialog_show_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_special_code_cr, SHORT_CUT_KEY_KIND.SPECIAL_CODE_OF_CR,
				R.string.screen_setting_short_cut_key_special_code_cr_title));

		mSettingDataList.add(new SettingData(R.id.screen_setting_short_cut_key_window_focus_forward, SHORT_CUT_KEY_KIND.WINDOW_FOCUS_FORWARD,
				R.string.screen_setting_short_cut_key_window_focus_forward_title));
		
		// Wiring happens only after all entries are added. Each setUp attaches listeners and fills
		// that row's summary.
		for (SettingData data: mSettingDataList) {
			data.setUp();
		}
		
		// The same view that SettingData uses for its lookups.
		return rootView;
	}
}
