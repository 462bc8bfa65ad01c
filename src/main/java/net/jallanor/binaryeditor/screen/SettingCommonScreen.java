/*
 * Shared base for settings screens that paints their background and text from stored color
 * preferences. onCreate creates the PreferenceDataUtil. Subclasses inflate rootView and override
 * the three id getters, and onResume then runs setUpBackColor and applyColors, which both read
 * rootView and the preferences.
 */
package net.jallanor.binaryeditor.screen;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.screen.BaseScreen;
import net.jallanor.util.view.PreferenceItemView;

public class SettingCommonScreen extends BaseScreen {

	protected View rootView;
	protected PreferenceDataUtil preferenceDataUtil;

	/**
	 * Zero means no bar, so applyColors skips it; the null arrays below likewise make it skip
	 * categories and items.
	 */
	protected int getBarViewId() {
		return 0;
	}

	protected int[] getCategoryViewIds() {
		return null;
	}

	protected int[] getPreferenceItemViewIds() {
		return null;
	}

	protected void applyColors() {
		// The three text colors are read once before the loops and reused for every view.
		final int categoryColor = preferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.MENU_CATEGORY).get();
		final int titleColor = preferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.MENU_TITLE).get();
		final int summaryColor = preferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.MENU_SUMMARY).get();
		{
			int bar = getBarViewId();
			if (bar != 0) {
				TextView textView = (TextView)rootView.findViewById(bar);
				if (textView != null) {
					textView.setBackgroundColor(preferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.MENU_BAR_BACKGROUND).get());
					textView.setTextColor(preferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.MENU_BAR_TITLE).get());
				}
			}
		}

		
		{
			// カテゴリー
			int[] categories = getCategoryViewIds();
			if (categories != null) {
				for (int i = 0; i < categories.length; i++) {
					TextView category = (TextView)rootView.findViewById(categories[i]);
					if (category != null) {
						category.setTextColor(categoryColor);
					} else {
						// A listed id not found in the layout is logged and skipped, and the loop
						// goes on with the next id.
						Debug.Error("カテゴリーのリソースIDの設定間違い");
					}
				}
			}
		}
		{
			// PreferenceItemView
			int[] piv = getPreferenceItemViewIds();
			if (piv != null) {
				for (int i = 0; i < piv.length; i++) {
					PreferenceItemView itemView = (PreferenceItemView)rootView.findViewById(piv[i]);
					if (itemView != null) {
						itemView.setTitleColor(titleColor);
						itemView.setSummaryColor(summaryColor);
					} else {
						Debug.Error("PreferenceItemViewのリソースIDの設定間違い");
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Object data) {
		super.onCreate(data);
		preferenceDataUtil = new PreferenceDataUtil(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpBackColor();
		applyColors();
	}

	protected void setUpBackColor() {
		int alpha = preferenceDataUtil.getAlpha();
		int bgColor = preferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.MENU_BACKGROUND).get();
		// Only the alpha comes from the alpha setting, while red, green and blue come from the
		// menu background color; for example, alpha 128 with 0xFF112233 gives 0x80112233.
		rootView.setBackgroundColor(Color.argb(alpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
	}

}
