/*
 * Builds the color settings page. onCreateView inflates the layout and pairs each of eighteen
 * preference rows with a ColorType and a title string. It then calls setup on each pair, which
 * attaches the handlers and paints the row's swatch from the stored color. Tapping a row opens a
 * color picker seeded with the current value and saves the choice; long-pressing asks for
 * confirmation and then resets the stored color. The base class receives the row, category and bar
 * ids through the getter overrides.
 */
package net.jallanor.binaryeditor.screen;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil.ColorType;
import net.jallanor.util.dialog.ColorPickerDialog;
import net.jallanor.util.dialog.NonOnClickListener;
import net.jallanor.util.dialog.UtilAlertDialog;
import net.jallanor.util.view.PreferenceItemImageView;

public class ColorSettingScreen extends SettingCommonScreen {
    /**
     * One entry per color row; each entry finds its own view by id, so the entries do not depend
     * on one another.
     */
    private ArrayList<SettingData> mColorDataList = new ArrayList<SettingData>();

    @Override
    public View onCreateView(LayoutInflater inflater) {
        super.onCreateView(inflater);
        // Each SettingData.setup below looks up its row through rootView, so the setup loop must
        // come after this assignment.
        rootView = inflater.inflate(R.layout.screen_color_setting, null);

        // Text editor colors: each entry ties a row id to the ColorType it edits and to the string
        // used as the title of its reset dialog.
        mColorDataList.add(new SettingData(R.id.screen_setting_view_font_color, ColorType.TEXT_EDITOR_FONT, R.string.screen_setting_view_font_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_special_code_color, ColorType.TEXT_EDITOR_SPECIAL_CODE, R.string.screen_setting_view_special_code_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_back_color, ColorType.TEXT_EDITOR_BACK_COLOR, R.string.screen_setting_view_back_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_changing_back_color, ColorType.TEXT_EDITOR_CHANGING_BACK, R.string.screen_setting_view_changing_back_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_changing_select_back_color, ColorType.TEXT_EDITOR_CHANGING_SELECT_BACK, R.string.screen_setting_view_changing_select_back_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_cursor_color, ColorType.TEXT_EDITOR_CURSOR, R.string.screen_setting_view_cursor_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_cursor_line_color, ColorType.TEXT_EDITOR_CURSOR_LINE, R.string.screen_setting_view_cursor_line_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_select_color, ColorType.TEXT_EDITOR_SELECT, R.string.screen_setting_view_select_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_mark_color, ColorType.TEXT_EDITOR_MARK, R.string.screen_setting_view_mark_color_title));
        mColorDataList.add(new SettingData(R.id.screen_setting_view_line_number_color, ColorType.TEXT_EDITOR_LINE_NUMBER, R.string.screen_setting_view_line_number_color_title));

        // Menu colors. Unlike the editor and window entries, saving one of these also triggers a
        // base-class call from updateColor.
        mColorDataList.add(new SettingData(R.id.screen_color_setting_menu_title_background, ColorType.MENU_BACKGROUND, R.string.screen_color_setting_menu_title_background));
        mColorDataList.add(new SettingData(R.id.screen_color_setting_menu_title_category, ColorType.MENU_CATEGORY, R.string.screen_color_setting_menu_title_category));
        mColorDataList.add(new SettingData(R.id.screen_color_setting_menu_title_title, ColorType.MENU_TITLE, R.string.screen_color_setting_menu_title_title));
        mColorDataList.add(new SettingData(R.id.screen_color_setting_menu_title_summary, ColorType.MENU_SUMMARY, R.string.screen_color_setting_menu_title_summary));
        mColorDataList.add(new SettingData(R.id.screen_color_setting_menu_bar_background, ColorType.MENU_BAR_BACKGROUND, R.string.screen_color_setting_menu_bar_background));
        mColorDataList.add(new SettingData(R.id.screen_color_setting_menu_bar_title, ColorType.MENU_BAR_TITLE, R.string.screen_color_setting_menu_bar_title));

        // Window title colors, for which updateColor does nothing beyond the stored value and the
        // swatch.
        mColorDataList.add(new SettingData(R.id.screen_color_setting_window_title_active_color, ColorType.WINDOW_TITLE_ACTIVE, R.string.screen_color_setting_window_title_active_title));
        mColorDataList.add(new SettingData(R.id.screen_color_setting_window_title_in_active_color, ColorType.WINDOW_TITLE_IN_ACTIVE, R.string.screen_color_setting_window_title_in_active_title));

        // Runs once per row and paints each swatch at once, so the page shows the saved colors as
        // soon as it is created.
        for (SettingData data : mColorDataList) {
            data.setup();
        }
        return rootView;
    }

    @Override
    protected int getBarViewId() {
        return R.id.screen_color_setting_bar;
    }

    @Override
    protected int[] getCategoryViewIds() {
        return new int[]{
                R.id.screen_color_setting_view_category,
                R.id.screen_color_setting_menu_category,
                R.id.screen_color_setting_window_category,
        };
    }

    /**
     * Lists the same eighteen row ids that onCreateView registers, in the same order.
     */
    @Override
    protected int[] getPreferenceItemViewIds() {
        return new int[]{
                R.id.screen_setting_view_font_color,
                R.id.screen_setting_view_special_code_color,
                R.id.screen_setting_view_back_color,
                R.id.screen_setting_view_changing_back_color,
                R.id.screen_setting_view_changing_select_back_color,
                R.id.screen_setting_view_cursor_color,
                R.id.screen_setting_view_cursor_line_color,
                R.id.screen_setting_view_select_color,
                R.id.screen_setting_view_mark_color,
                R.id.screen_setting_view_line_number_color,
                R.id.screen_color_setting_menu_title_background,
                R.id.screen_color_setting_menu_title_category,
                R.id.screen_color_setting_menu_title_title,
                R.id.screen_color_setting_menu_title_summary,
                R.id.screen_color_setting_menu_bar_background,
                R.id.screen_color_setting_menu_bar_title,
                R.id.screen_color_setting_window_title_active_color,
                R.id.screen_color_setting_window_title_in_active_color,
        };
    }

    /**
     * Binds one preference row to one stored color. The id finds the row in rootView, the
     * ColorType selects the stored value in preferenceDataUtil, and the title resource heads the
     * reset dialog.
     */
    private class SettingData {
        private int mItemID;
        private ColorType mColorType;
        private int mDialogTitleResID;

        public SettingData(int itemID, ColorType colorType, int dialogTitleResID) {
            mItemID = itemID;
            mColorType = colorType;
            mDialogTitleResID = dialogTitleResID;
        }

        /**
         * The picker opens on defaultColor and reports the outcome through listener.
         */
        private void showColorDialog(int defaultColor, int dialogTitle, ColorPickerDialog.OnSelectColorListener listener) {
            ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), defaultColor, listener);
            dialog.show();
        }

        /**
         * Called after any change to the stored value. It first re-applies colors that affect the
         * screen itself, then repaints this row's swatch.
         */
        private void update() {
            updateColor();
            updateSummary();
        }

        /**
         * For MENU_BACKGROUND this calls setUpBackColor, and for the other five menu types it
         * calls applyColors. Text editor and window title types match no case, so for them only
         * the swatch changes.
         */
        private void updateColor() {
            switch (mColorType) {
                case MENU_BACKGROUND:
                    setUpBackColor();
                    break;

                case MENU_TITLE:
                case MENU_SUMMARY:
                case MENU_CATEGORY:
                case MENU_BAR_BACKGROUND:
                case MENU_BAR_TITLE:
                    applyColors();
                    break;
            }
        }

        /**
         * Reads the current stored value, so the swatch reflects both picks and resets. For
         * example, after a pick onOk stores the value first, and this method then paints that same
         * value.
         */
        private void updateSummary() {
            int summaryColor = preferenceDataUtil.getColorData(mColorType).get();
            PreferenceItemImageView layout = (PreferenceItemImageView) rootView.findViewById(mItemID);
            layout.getImageView().setBackgroundColor(summaryColor);
        }

        public void setup() {
            PreferenceItemImageView layout = (PreferenceItemImageView) rootView.findViewById(mItemID);
            // A tap seeds the picker with the stored color. onOk saves the value and refreshes the
            // row; onCancel leaves both the stored color and the swatch untouched.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorDialog(preferenceDataUtil.getColorData(mColorType).get(), mDialogTitleResID, new ColorPickerDialog.OnSelectColorListener() {

                        @Override
                        public void onOk(ColorPickerDialog dialog, int value) {
                            preferenceDataUtil.getColorData(mColorType).set(value);
                            SettingData.this.update();
                        }

                        @Override
                        public void onCancel(ColorPickerDialog dialog) {
                        }
                    });
                }
            });
            // A long press offers a reset. Only the OK button resets and refreshes; cancel uses a
            // listener that does nothing.
            layout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    UtilAlertDialog dialog = new UtilAlertDialog(getActivity());
                    dialog.create(mDialogTitleResID, R.string.dialog_setting_reset_msg, R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferenceDataUtil.getColorData(mColorType).reset();
                            SettingData.this.update();
                        }
                    }, R.string.common_cancel, new NonOnClickListener());
                    dialog.show();
                    // Returning true keeps the click listener from also firing.
                    return true;
                }
            });
            // Paints the row straight away so it matches the stored color before any interaction.
            update();
        }
    }
}
