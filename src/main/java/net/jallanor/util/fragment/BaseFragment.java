/*
 * Base for fragments hosted by a UtilAppCompatActivity. It forwards title, back stack, drawer,
 * navigation menu, floating action button and analytics calls to that activity or its application
 * through casts. Each onResume starts keyboard tracking, registers this fragment for back, drawer
 * and window focus events, and then calls onNavigationSetting. onPause stops keyboard tracking.
 * Subclasses override the callbacks they need; by default these do nothing or return false. These
 * helpers throw if the fragment is detached, because getActivity then returns null.
 */
package net.jallanor.util.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.navigation.NavigationView;

import net.jallanor.util.activity.UtilAppCompatActivity;
import net.jallanor.util.app.UtilApplication;

public class BaseFragment extends Fragment
        implements
        OnKeyboardVisibility.OnKeyboardVisibilityListener,
        OnBackPressedListener,
        NavigationView.OnNavigationItemSelectedListener,
        OnDrawerListener,
        OnWindowFocusChangedListener
{
    public void setTitle(String title) {
        ((UtilAppCompatActivity)getActivity()).setTitle(title);
    }

    /**
     * popBackStack is asynchronous, so the change takes effect after the current call returns.
     */
    public void popStack() {
        getFragmentManager().popBackStack();
    }

    /**
     * A null Bundle means the pushed fragment gets no arguments.
     */
    public void pushStack(int layoutID) {
        pushStack(layoutID, null);
    }

    public void replaceStack(int layoutID) {
        replaceStack(layoutID, null);
    }

    public void pushStack(int layoutID, Bundle args) {
        ((UtilAppCompatActivity)getActivity()).pushFragment(layoutID, args);
    }

    public void replaceStack(int layoutID, Bundle args) {
        ((UtilAppCompatActivity)getActivity()).replaceFragment(layoutID, args);
    }

    public void pushStack(int layoutId, Bundle args, Fragment targetFragment, int requestCode) {
        ((UtilAppCompatActivity)getActivity()).pushFragment(layoutId, args, targetFragment, requestCode);
    }

    /**
     * Returns false by default, meaning the press was not handled; a subclass returns true when it
     * consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returning false makes the wrapper from setNavigationMenu leave the drawer open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    public void closeDrawer() {
        ((UtilAppCompatActivity)getActivity()).closeDrawer();
    }

    public void setDrawerEnable(boolean enable) {
        ((UtilAppCompatActivity)getActivity()).setDrawerEnable(enable);
    }

    /**
     * Wraps this fragment, so an item the fragment reports as handled also closes the drawer.
     */
    public void setNavigationMenu(int menuId) {
        ((UtilAppCompatActivity)getActivity()).setNavigationMenu(menuId,
                new InnerOnNavigationItemSelectedListener(this));
    }

    class InnerOnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener
    {
        NavigationView.OnNavigationItemSelectedListener delegate;

        public InnerOnNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            boolean ret = delegate.onNavigationItemSelected(item);
            // Closes the drawer only for handled items; returning false keeps it open.
            if(ret) closeDrawer();
            return ret;
        }
    }

    public void setNavigationIcon(int resId) {
        ((UtilAppCompatActivity)getActivity()).setNavigationIcon(resId);
    }

    /**
     * Hiding the button passes a null click listener. Showing it installs a listener that calls
     * OnFloatingActionButtonClickListener on this fragment.
     */
    public void showFloatingActionButton(boolean show) {
        ((UtilAppCompatActivity)getActivity()).showFloatingActionButton(show);

        View.OnClickListener listener = null;

        if(show) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnFloatingActionButtonClickListener();
                }
            };
        }

        ((UtilAppCompatActivity)getActivity()).setFloatingActionButtonOnClickListener(listener);
    }

    public void setFloatingActionButtonImage(int resId) {
        ((UtilAppCompatActivity)getActivity()).setFloatingActionButtonImage(resId);
    }

    public void setTitle(int resId) {
        setTitle(getActivity().getResources().getString(resId));
    }

    public void sendAnalyticsScreen(String string) {
        ((UtilApplication)getActivity().getApplication()).sendAnalyticsScreen(string);
    }

    /**
     * Empty by default; a subclass overrides it to react to taps on the floating action button.
     */
    public void OnFloatingActionButtonClickListener() {
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window. onDestroy always clears it.
     */
    public void setKeepScreen(boolean flag) {
        if (flag) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each fragment instance gets its own tracker, so its layout observer is added and removed
     * independently of other fragments.
     */
    public BaseFragment() {
        keyboardVisibility = new OnKeyboardVisibility();
    }

    OnKeyboardVisibility keyboardVisibility;

    /**
     * Registration repeats on every resume. onNavigationSetting runs last, so a subclass can set
     * up navigation after registration is done.
     */
    public void onResume() {
        super.onResume();

        // Adds the global layout observer to the content view; onPause removes it.
        keyboardVisibility.setKeyboardListener(getActivity(), this);
        ((UtilAppCompatActivity)getActivity()).setOnBackPressedListener(this);
        ((UtilAppCompatActivity)getActivity()).setOnDrawerListener(this);
        ((UtilAppCompatActivity)getActivity()).setOnWindowFocusChangedListener(this);

        onNavigationSetting();
    }

    /**
     * Empty hook, called at the end of each onResume.
     */
    public void onNavigationSetting() {}

    public void onPause() {
        super.onPause();
        keyboardVisibility.removeKeyboardListener();
    }

    /**
     * Gets true when the visible window frame is more than 100 pixels shorter than the root view,
     * and false once that gap closes again.
     */
    public void onVisibilityChanged(boolean visible) {};

    @Override
    public void onDrawerOpened(View drawer) {
    }

    @Override
    public void onDrawerClosed(View drawer) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Clears the keep-screen-on flag so it does not outlast the fragment. This still needs the
     * activity to be attached.
     */
    public void onDestroy() {
        super.onDestroy();
        setKeepScreen(false);
    }
}
