/*
 * Callbacks for a navigation drawer opening and closing, each given its view.
 */
package net.jallanor.util.fragment;

import android.view.View;

public interface OnDrawerListener {
    public void onDrawerOpened(View drawerView);
    public void onDrawerClosed(View drawerView);
}
