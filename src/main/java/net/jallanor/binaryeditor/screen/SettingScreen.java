/*
 * Builds the main settings screen for the editor and wires each row to its setting. onCreateView
 * inflates the layout. For each up/down row it stores the new value through mPreferenceDataUtil
 * and rewrites the row's summary, and plain rows open a dialog or push another screen by id. Each
 * summary is filled once right after its listener is attached, so it shows the stored value before
 * any change. Background and text colors come from the inherited helpers, and onResume also
 * refreshes the ad-hide summary.
 */
package net.jallanor.binaryeditor.screen;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import net.jallanor.binaryeditor.MainActivity;
import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.dialog.CommonListDialog;
import net.jallanor.binaryeditor.dialog.EncodeSelectDialog;
import net.jallanor.binaryeditor.screen.popresult.PopResult;
import net.jallanor.binaryeditor.util.AdsPreferenceUtil;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.dialog.ColorPickerDialog;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.view.PreferenceItemImageView;
import net.jallanor.util.view.PreferenceItemUpDownView;
import net.jallanor.util.view.PreferenceItemView;

public class SettingScreen extends SettingCommonScreen {
	
	/**
	 * A second PreferenceDataUtil, separate from the inherited preferenceDataUtil, through which
	 * this class reads and writes its own settings; the inherited one is still what setUpBackColor
	 * and applyColors read.
	 */
	private PreferenceDataUtil mPreferenceDataUtil;

	@Override
	public void onCreate(Object data) {
		super.onCreate(data);
		mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		super.onCreateView(inflater);
		rootView = inflater.inflate(R.layout.screen_setting, null);
		{
			// setUpBackColor reads the inherited preferenceDataUtil and rootView, so it needs
			// onCreate to have run and rootView to be assigned just above.
			setUpBackColor();
		}
		{
			PreferenceItemUpDownView updown = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_view_digit_up_down);
			updown.setOnChangeValueListener(new PreferenceItemUpDownView.OnChangeValueListener() {
				@Override public void onChangeValue(int value) {
					// The value is stored first so the summary, which reads it back, shows the new
					// number.
					mPreferenceDataUtil.setDigitSize(value);
					setDigitSizeSummary();
				}
			});
		}
		setDigitSizeSummary();
		{
			PreferenceItemView itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_view_encode_ascii_id);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) { showEncodeSelectDialog(); }
			});
		}
		setEncodeSummary();
		{
			PreferenceItemUpDownView updown = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_view_address_digit);
			updown.setOnChangeValueListener(new PreferenceItemUpDownView.OnChangeValueListener() {
				@Override public void onChangeValue(int value) {
					mPreferenceDataUtil.setAddressDigit(value);
					setAddressDigitSummary();
				}
			});
		}
		setAddressDigitSummary();
		{
			PreferenceItemView itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_view_background);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					startPickUpImage();
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
					dialog.create(R.string.screen_background_delete_title, R.string.screen_background_delete_msg, R.string.common_ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing takes two steps: the stored image is set to null, then the
							// activity, cast to MainActivity, is told to drop the displayed image.
							mPreferenceDataUtil.setBackGroundImage(null);
							((MainActivity) getActivity()).setBackgroundImage(null);
						}
					}
					, R.string.common_cancel, new NonOnClickListener());
					dialog.show();
					// Returning true marks the long click as handled, so the plain click handler
					// that starts the image pick does not also run.
					return true;
				}
			});

		}
		{
			PreferenceItemUpDownView updown = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_view_alpha);
			updown.setOnChangeValueListener(new PreferenceItemUpDownView.OnChangeValueListener() {
				@Override public void onChangeValue(int value) {
					mPreferenceDataUtil.setAlpha(value);
					setAlphaSizeSummary();
					// After storing the alpha, the background is repainted from the stored
					// settings, so the transparency is redrawn while the screen is open.
					setUpBackColor();
				}
			});
		}
		setAlphaSizeSummary();
		{
			PreferenceItemUpDownView updown = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_common_menu_size);
			updown.setOnChangeValueListener(new PreferenceItemUpDownView.OnChangeValueListener() {
				@Override public void onChangeValue(int value) {
					mPreferenceDataUtil.setMenuSize(value);
					setMenuSizeSummary();
				}
			});
		}
		setMenuSizeSummary();
		{
			PreferenceItemView view = (PreferenceItemView) rootView.findViewById(R.id.screen_setting_other_ads_hide);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The screen id given to push picks the screen that MainActivity opens.
					push(MainActivity.SCREEN_ID_ADS_HIDE);
				}
			});
		}
		{
			PreferenceItemView view = (PreferenceItemView) rootView.findViewById(R.id.screen_setting_other_oss);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					push(MainActivity.SCREEN_ID_OSS);
				}
			});
		}
		{
			PreferenceItemView view = (PreferenceItemView) rootView.findViewById(R.id.screen_setting_other_reset);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					push(MainActivity.SCREEN_ID_SETTING_RESET);
				}
			});
		}
		{
			PreferenceItemView view = (PreferenceItemView) rootView.findViewById(R.id.screen_setting_other_term_of_service);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					push(MainActivity.SCREEN_ID_SETTING_TERM_OF_SERVICE);
				}
			});
		}
		{
			PreferenceItemView itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_view_common_color);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					push(MainActivity.SCREEN_ID_SETTING_COLOR);
				}
			});
		}
		{
			PreferenceItemView itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_other_short_cut_show);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					push(MainActivity.SCREEN_ID_SETTING_SHORT_CUT);
				}
			});
		}
		return rootView;
	}

	private void setDigitSizeSummary() {
		PreferenceItemUpDownView itemView = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_view_digit_up_down);
		// Concatenating with an empty string turns the stored int into text; for example, a stored
		// digit size of 8 shows as "8".
		itemView.setSummary("" + mPreferenceDataUtil.getDigitSize());
	}

	private void setEncodeSummary() {
		PreferenceItemView itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_view_encode_ascii_id);
		itemView.setSummary(mPreferenceDataUtil.getASCIIEncode());
	}

	private void setAddressDigitSummary() {
		PreferenceItemUpDownView itemView = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_view_address_digit);
		itemView.setSummary("" + mPreferenceDataUtil.getAddressDigit());
	}

	private void setAlphaSizeSummary() {
		PreferenceItemUpDownView itemView = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_view_alpha);
		itemView.setSummary("" + mPreferenceDataUtil.getAlpha());
	}

	private void setMenuSizeSummary() {
		PreferenceItemUpDownView itemView = (PreferenceItemUpDownView)rootView.findViewById(R.id.screen_setting_common_menu_size);
		// Unlike the other numeric summaries, the stored size is followed by a unit string from
		// resources.
		itemView.setSummary("" + mPreferenceDataUtil.getMenuSize() + getString(R.string.screen_setting_common_menu_size_unit));
	}

	private void showEncodeSelectDialog() {
		EncodeSelectDialog dialog = new EncodeSelectDialog(getActivity(), mPreferenceDataUtil);
		dialog.show(new CommonListDialog.OnItemSelectListener() {
			@Override public void onItemSelect(int index, CommonListDialog.ItemData item) {
				// The chosen item's title is itself the encoding name that gets stored, so the
				// summary then shows that same text.
				String encode = item.getTitle();
				mPreferenceDataUtil.setASCIIEncode(encode);
				setEncodeSummary();
			}
		});
	}

	private void showColorDialog(int initColor, int type, ColorPickerDialog.OnSelectColorListener listener) {
		// Opens a color picker that starts at initColor and hands the picked color to listener.
		ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), initColor, listener);
		dialog.show();
	}

	private void updateColorImage(int viewId, int color) {
		PreferenceItemImageView itemView = (PreferenceItemImageView)rootView.findViewById(viewId);
		// The row's image view background serves as a swatch showing color.
		itemView.getImageView().setBackgroundColor(color);
	}

	private void setAdsHideSummary() {
		AdsPreferenceUtil util = new AdsPreferenceUtil(getActivity());
		String text = "";
		// A hide time of 0 leaves the summary empty; any other value shows the text
		// AdsPreferenceUtil builds for it.
		if (util.getHideTime() != 0) {
			text = util.getHideTimeText();
		}
		PreferenceItemView view = (PreferenceItemView) rootView.findViewById(R.id.screen_setting_other_ads_hide);
		view.setSummary(text);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the inherited onResume repaints colors, so the ad-hide summary is refreshed
		// each time the screen resumes, not only when the view is built.
		setAdsHideSummary();
	}

	public void showWarningDialog(int title, int msg) {
		UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
		// A notice with a single OK button and no cancel choice.
		dialog.create(title, msg, R.string.common_ok, new NonOnClickListener());
		dialog.show();
	}

	@Override
	protected void onImagePicked(boolean success, Uri uri) {
		// On a failed pick nothing changes; on success only the activity receives the uri here.
		if (success) {
			MainActivity activity = (MainActivity)getActivity();
			activity.setBackgroundImage(uri);
		}
	}

	@Override
	protected int getBarViewId() {
		return R.id.screen_color_setting_bar;
	}

	@Override
	protected int[] getCategoryViewIds() {
		// Five category headers get the category color in applyColors.
		return new int[] {
				R.id.screen_setting_view_category,
				R.id.screen_setting_color_category,
				R.id.screen_setting_background_category,
				R.id.screen_setting_function_category,
				R.id.screen_setting_other_category,
		};
	}

	@Override
	protected int[] getPreferenceItemViewIds() {
		// This list includes rows that have no listener in this class, such as the cursor-line and
		// soft-key rows, so they still get title and summary colors.
		return new int[] {
				// PreferenceItemView
				R.id.screen_setting_view_digit_up_down,
				R.id.screen_setting_view_show_ascii_id,
				R.id.screen_setting_view_encode_ascii_id,
				R.id.screen_setting_view_address_digit,
				R.id.screen_setting_common_show_cursor_line_id,
				R.id.screen_setting_view_common_color,
				R.id.screen_setting_other_short_cut_show,
				R.id.screen_setting_other_reset,
				R.id.screen_setting_view_background,
				R.id.screen_setting_view_alpha,
				R.id.screen_setting_common_menu_size,
				R.id.screen_setting_common_enable_soft_key_show,
				R.id.screen_setting_js_debug_id,
				R.id.screen_setting_other_ads_hide,
				R.id.screen_setting_other_oss,
				R.id.screen_setting_other_term_of_service,
		};
	}

	@Override
	public boolean onBackPressed() {
		// Back pops this screen with a PopResult naming it, and true reports the press as handled
		// here.
		pop(new PopResult(this));
		return true;
	}
}
