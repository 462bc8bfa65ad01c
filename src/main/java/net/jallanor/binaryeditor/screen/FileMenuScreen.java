/*
 * Shows file commands and routes the chosen one. Choosing a folder or opening a file replaces this
 * screen with a selection screen that is told which command started it. New, save, save as, print
 * and close pop a PopResultFile back to the caller. Commands that need an open file appear only
 * when the ArgsFileMenu holds file information.
 */
package net.jallanor.binaryeditor.screen;

import androidx.print.PrintHelper;

import java.util.ArrayList;

import net.jallanor.binaryeditor.MainActivity;
import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.args.ArgsFileMenu;
import net.jallanor.binaryeditor.screen.args.ArgsFileSelect;
import net.jallanor.binaryeditor.screen.common.FileMenuItem;
import net.jallanor.binaryeditor.screen.popresult.PopResultFile;

public class FileMenuScreen extends BaseMenuScreen {
    private ArgsFileMenu mArgsFileMenu = null;

    @Override
    public void onCreate(Object args) {
        super.onCreate(args);

        // mArgsFileMenu is read without a null check in onLoadItemList, so this screen must
        // receive ArgsFileMenu.
        if (args instanceof ArgsFileMenu) {
            mArgsFileMenu = (ArgsFileMenu) args;
        }
    }

    @Override
    public void onItemSelect(final int index, MenuItemData item) {
        // Ids are the FileMenuItem ordinals assigned in onLoadItemList, so indexing values()
        // recovers the command.
        final FileMenuItem menuItem = FileMenuItem.values()[item.getID()];

        switch (menuItem) {
            case EDIT_FOLDER:
                // Switches to the folder selection screen through replace, passing EDIT_FOLDER in
                // ArgsFileSelect.
                replace(MainActivity.SCREEN_ID_MENU_SELECT_FOLDER, new ArgsFileSelect(FileMenuItem.EDIT_FOLDER));
                break;

            case OPEN_FILE:
                replace(MainActivity.SCREEN_ID_MENU_SELECT_FILE, new ArgsFileSelect(FileMenuItem.OPEN_FILE));
                break;

            case NEW:
            case SAVE:
            case SAVE_AD_NAME:
            case PRINT:
            case CLOSE:
                pop(new PopResultFile(this, menuItem));
                break;
        }
    }

    @Override
    public void onLoadItemList(ArrayList<MenuItemData> itemList) {
        itemList.add(new MenuItemData(FileMenuItem.NEW.ordinal(), getString(R.string.menu_file_new)));
        itemList.add(new MenuItemData(FileMenuItem.EDIT_FOLDER.ordinal(), getString(R.string.menu_file_edit_folder)));
        itemList.add(new MenuItemData(FileMenuItem.OPEN_FILE.ordinal(), getString(R.string.menu_file_open)));
        // Save, save as and close require a non-null FileInfo. Print is also hidden when
        // PrintHelper reports that the system cannot print.
        if (mArgsFileMenu.getFileInfo() != null) {
            itemList.add(new MenuItemData(FileMenuItem.SAVE.ordinal(), getString(R.string.menu_file_save)));
            itemList.add(new MenuItemData(FileMenuItem.SAVE_AD_NAME.ordinal(), getString(R.string.menu_file_save_as_name)));
            if (PrintHelper.systemSupportsPrint()) {
                itemList.add(new MenuItemData(FileMenuItem.PRINT.ordinal(), getString(R.string.menu_file_print)));
            }
            itemList.add(new MenuItemData(FileMenuItem.CLOSE.ordinal(), getString(R.string.menu_file_close)));
        }
    }

    @Override
    public String onLoadTitle() {
        return getString(R.string.screen_file_select_title);
    }

}
