/*
 * Builds the settings screen that resets groups of stored settings back to their defaults.
 * onCreateView inflates the layout and gives each of five rows a click handler that opens a
 * confirmation dialog. Only the OK button runs the reset, while Cancel gets a NonOnClickListener.
 * The inherited applyColors and setUpBackColor repaint the screen using the bar, category and item
 * ids returned by the three overrides at the end.
 */
package net.jallanor.binaryeditor.screen;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.event.WindowResetEvent;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.view.PreferenceItemView;

public class ResetSettingScreen extends SettingCommonScreen {

	@Override
	public View onCreateView(LayoutInflater inflater) {
		super.onCreateView(inflater);
		// rootView must be assigned here because the inherited applyColors and setUpBackColor find
		// their views through it, including when they run from the color reset below.
		rootView = inflater.inflate(R.layout.screen_reset_setting, null);

		PreferenceItemView itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_reset_color);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
				dialog.create(R.string.dialog_setting_reset_color_title, R.string.dialog_setting_reset_color_msg, R.string.common_ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the stored colors are reset, the background and text colors are
						// applied again so the open screen shows the defaults at once instead of
						// the old colors.
						preferenceDataUtil.resetColorSetting();
						setUpBackColor();
						applyColors();
					}
				}
				, R.string.common_cancel, new NonOnClickListener());
				dialog.show();
			}
		});

		itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_reset_short_cut);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
				dialog.create(R.string.dialog_setting_reset_short_cut_title, R.string.dialog_setting_reset_short_cut_msg, R.string.common_ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the stored shortcut settings change, and nothing on this screen
						// shows them, so no repaint follows.
						preferenceDataUtil.resetShortCutSetting();
					}
				}
				, R.string.common_cancel, new NonOnClickListener());
				dialog.show();
			}
		});

		itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_reset_window);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
				dialog.create(R.string.dialog_setting_reset_window_title, R.string.dialog_setting_reset_window_msg, R.string.common_ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Window reset changes no preference here; it is sent as a
						// WindowResetEvent broadcast through the activity.
						getActivity().sendBroadCastEvent(new WindowResetEvent());
					}
				}, R.string.common_cancel, new NonOnClickListener());
				dialog.show();
			}
		});

		itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_reset_tool);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
				dialog.create(R.string.dialog_setting_reset_tool_title, R.string.dialog_setting_reset_tool_msg, R.string.common_ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferenceDataUtil.resetToolFile();
					}
				}
				, R.string.common_cancel, new NonOnClickListener());
				dialog.show();
			}
		});

		itemView = (PreferenceItemView)rootView.findViewById(R.id.screen_setting_reset_background);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
				dialog.create(R.string.dialog_setting_reset_background_title, R.string.dialog_setting_reset_background_msg, R.string.common_ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored image is cleared first, then the activity loads its preset
						// background so the displayed image matches the reset setting.
						preferenceDataUtil.resetBackGroundImage();
						getActivity().loadPresetBackgroundImage();
					}
				}
				, R.string.common_cancel, new NonOnClickListener());
				dialog.show();
			}
		});

		return rootView;
	}

	@Override
	protected int getBarViewId() {
		// The bar at the top takes the bar background and bar title colors in applyColors.
		return R.id.screen_setting_reset_bar;
	}

	@Override
	protected int[] getCategoryViewIds() {
		return new int[] {
				R.id.screen_setting_reset_category,
		};
	}

	@Override
	protected int[] getPreferenceItemViewIds() {
		// These ids feed applyColors: the single category header gets the category color and each
		// listed row gets title and summary colors, while an id missing from the layout is only
		// logged.
		return new int[] {
				R.id.screen_setting_reset_color,
				R.id.screen_setting_reset_short_cut,
				R.id.screen_setting_reset_window,
				R.id.screen_setting_reset_tool,
				R.id.screen_setting_reset_background,
		};
	}

}
