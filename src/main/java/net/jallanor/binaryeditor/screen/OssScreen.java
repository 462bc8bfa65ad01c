/*
 * Lists the open-source licenses in the table below as menu items. Selecting an entry opens its
 * license address through Functions.startUrl.
 */
package net.jallanor.binaryeditor.screen;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.util.util.Functions;

public class OssScreen extends BaseMenuScreen {
    /**
     * Each entry holds a component name, a license name and the address of the license text.
     */
    private LicenseData[] mLicenseDataList = new LicenseData[]{
            new LicenseData("Drive API Client Library for Java", "Apache 2.0 License.", "https://www.apache.org/licenses/LICENSE-2.0"),
    };

    @Override
    public void onItemSelect(final int index, MenuItemData item) {
        // Items built in onLoadItemList carry their LicenseData as the extra, so this cast holds
        // for them.
        final LicenseData data = (LicenseData) item.getExtra();
        Functions functions = new Functions(getActivity());
        // Any exception thrown while opening the address is caught here, and the selection ends
        // without further action.
        try {
            functions.startUrl(data.getUrl());
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadItemList(ArrayList<MenuItemData> itemList) {
        for (int index = 0; index < mLicenseDataList.length; index++) {
            // The array index becomes the item id, the component name becomes the title, and the
            // license name becomes the summary.
            MenuItemData data = new MenuItemData(index, mLicenseDataList[index].getJar(), mLicenseDataList[index]);
            data.setSummary(mLicenseDataList[index].getLicense());
            itemList.add(data);
        }
    }

    @Override
    public String onLoadTitle() {
        return getString(R.string.screen_oss_title);
    }

    private class LicenseData {
        private String mJar;
        private String mLicense;
        private String mUrl;

        public LicenseData(String jar, String license, String url) {
            mJar = jar;
            mLicense = license;
            mUrl = url;
        }

        public String getJar() {
            return mJar;
        }

        public String getLicense() {
            return mLicense;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
