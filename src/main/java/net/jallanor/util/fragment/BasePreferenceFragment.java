/*
 * Gives a PreferenceFragment the same helpers as BaseFragment, forwarding title, back stack,
 * drawer, navigation and analytics calls to the hosting UtilAppCompatActivity through casts.
 * onResume starts keyboard tracking, registers this fragment as the back listener and calls
 * onNavigationSetting; onPause stops keyboard tracking. Unlike BaseFragment, it registers for
 * neither drawer nor window focus events and has no floating action button or keep-screen helpers.
 * It also paints its view with a light background.
 */
package net.jallanor.util.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;

import net.jallanor.util.activity.UtilAppCompatActivity;
import net.jallanor.util.app.UtilApplication;

public class BasePreferenceFragment extends PreferenceFragment
        implements
        OnKeyboardVisibility.OnKeyboardVisibilityListener,
        OnBackPressedListener,
        NavigationView.OnNavigationItemSelectedListener {
    public void setTitle(String title) {
        ((UtilAppCompatActivity) getActivity()).setTitle(title);
    }

    /**
     * popBackStack is asynchronous, so the top entry is removed after the current call returns.
     */
    public void popStack() {
        getFragmentManager().popBackStack();
    }

    public void pushStack(int layoutID) {
        pushStack(layoutID, null);
    }

    public void replaceStack(int layoutID) {
        replaceStack(layoutID, null);
    }

    public void pushStack(int layoutID, Bundle args) {
        ((UtilAppCompatActivity) getActivity()).pushFragment(layoutID, args);
    }

    public void replaceStack(int layoutID, Bundle args) {
        ((UtilAppCompatActivity) getActivity()).replaceFragment(layoutID, args);
    }

    /**
     * Returns false by default, meaning this fragment has not handled the press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    public void closeDrawer() {
        ((UtilAppCompatActivity) getActivity()).closeDrawer();
    }

    public void setDrawerEnable(boolean enable) {
        ((UtilAppCompatActivity) getActivity()).setDrawerEnable(enable);
    }

    /**
     * The wrapper closes the drawer only when this fragment reports the selected item as handled.
     */
    public void setNavigationMenu(int menuId) {
        ((UtilAppCompatActivity) getActivity()).setNavigationMenu(menuId,
                new InnerOnNavigationItemSelectedListener(this));
    }

    class InnerOnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
        NavigationView.OnNavigationItemSelectedListener delegate;

        public InnerOnNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            boolean ret = delegate.onNavigationItemSelected(item);
            // With the default onNavigationItemSelected returning false, no selection closes the
            // drawer.
            if (ret) closeDrawer();
            return ret;
        }
    }

    public void setNavigationIcon(int resId) {
        ((UtilAppCompatActivity) getActivity()).setNavigationIcon(resId);
    }

    public void setTitle(int resId) {
        setTitle(getActivity().getResources().getString(resId));
    }

    public void sendAnalyticsScreen(String string) {
        ((UtilApplication) getActivity().getApplication()).sendAnalyticsScreen(string);
    }

    /**
     * Creates the keyboard tracker once; every later onResume and onPause reuses it.
     */
    public BasePreferenceFragment() {
        keyboardVisibility = new OnKeyboardVisibility();
    }

    OnKeyboardVisibility keyboardVisibility;

    /**
     * onNavigationSetting runs after the listeners are registered, so a subclass can set up
     * navigation with them in place.
     */
    public void onResume() {
        super.onResume();

        keyboardVisibility.setKeyboardListener(getActivity(), this);
        ((UtilAppCompatActivity) getActivity()).setOnBackPressedListener(this);

        onNavigationSetting();
    }

    public void onPause() {
        super.onPause();
        keyboardVisibility.removeKeyboardListener();
    }

    public void onNavigationSetting() {
    }

    /**
     * Gets true when the visible frame is more than 100 pixels shorter than the root view, and
     * false when that gap closes.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Takes the view that PreferenceFragment builds and paints it with the framework's light
     * background color, so the list is drawn on an opaque background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = super.onCreateView(inflater, container, savedInstanceState);
        convertView.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        return convertView;
    }
}
