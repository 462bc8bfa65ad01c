/*
 * Offers edit commands for the current file and returns the chosen one to the previous screen
 * through pop. onCreate keeps the ArgsEdit it is given, and onLoadItemList uses it to decide which
 * commands appear. Each command is identified by its EditMenuItem ordinal, which onItemSelect maps
 * back to the enum. Insert first asks for a size and returns that size along with the command.
 */
package net.jallanor.binaryeditor.screen;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.dialog.InsertDialog;
import net.jallanor.binaryeditor.screen.args.ArgsEdit;
import net.jallanor.binaryeditor.screen.common.EditMenuItem;
import net.jallanor.binaryeditor.screen.popresult.PopResultEdit;
import net.jallanor.binaryeditor.screen.popresult.PopResultEditInsertData;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;

public class EditMenuScreen extends BaseMenuScreen {
    private ArgsEdit mArgsEdit;

    @Override
    public void onCreate(Object args) {
        super.onCreate(args);
        // Any other argument type leaves mArgsEdit null, and onLoadItemList dereferences it, so
        // this screen must be opened with ArgsEdit.
        if (args instanceof ArgsEdit) {
            mArgsEdit = (ArgsEdit) args;
        }
    }

    @Override
    public void onItemSelect(final int index, MenuItemData item) {
        // Item ids are the EditMenuItem ordinals set in onLoadItemList, so values()[id] recovers
        // the command; for example, the id stored for PASTE maps back to PASTE.
        final EditMenuItem menuItem = EditMenuItem.values()[item.getID()];

        if (menuItem == EditMenuItem.INSERT) {
            InsertDialog dialog = new InsertDialog(getActivity(), new PreferenceDataUtil(getActivity()));
            // The screen is popped only when the dialog reports a size; until then it stays open.
            dialog.show(new InsertDialog.OnSelectSizeListener() {
                @Override
                public void onSelectSize(int size) {
                    pop(new PopResultEditInsertData(EditMenuScreen.this, menuItem, size));
                }
            });
        } else {
            pop(new PopResultEdit(this, menuItem));
        }
    }

    @Override
    public void onLoadItemList(ArrayList<MenuItemData> itemList) {
        // Undo appears only when the undo count is positive, and copy, copy-as-text and cut appear
        // only while a selection exists.
        if (mArgsEdit.getUndoCount() > 0) {
            itemList.add(new MenuItemData(EditMenuItem.UNDO.ordinal(), getString(R.string.menu_edit_undo)));
        }
        itemList.add(new MenuItemData(EditMenuItem.PASTE.ordinal(), getString(R.string.menu_edit_paste)));
        itemList.add(new MenuItemData(EditMenuItem.PASTE_OVERWRITE.ordinal(), getString(R.string.menu_edit_paste_overwrite)));
        if (mArgsEdit.isSelect()) {
            itemList.add(new MenuItemData(EditMenuItem.COPY.ordinal(), getString(R.string.menu_edit_copy)));
            itemList.add(new MenuItemData(EditMenuItem.COPY_AS_TEXT.ordinal(), getString(R.string.menu_edit_copy_as_text)));
            itemList.add(new MenuItemData(EditMenuItem.CUT.ordinal(), getString(R.string.menu_edit_cut)));
        }
        itemList.add(new MenuItemData(EditMenuItem.INSERT.ordinal(), getString(R.string.menu_edit_insert)));
        itemList.add(new MenuItemData(EditMenuItem.GO_LINE.ordinal(), getString(R.string.menu_edit_go_line)));
        itemList.add(new MenuItemData(EditMenuItem.GO_OFFSET.ordinal(), getString(R.string.menu_edit_go_offset)));
    }

    @Override
    public String onLoadTitle() {
        return getString(R.string.screen_edit_title);
    }

}
