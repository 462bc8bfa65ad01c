/*
 * Base activity that shows one fragment at a time in a container view, with a navigation drawer
 * driven by a toolbar toggle and an optional floating action button. Subclasses supply screens by
 * overriding getScreenFragment, which returns null here, so the push and replace methods do
 * nothing unless it is overridden. Call setContainerID before the short push and replace
 * overloads, setupNavigationView before any drawer or navigation-menu method, and setToolbar (or
 * setupNavigationView) before setTitle or setNavigationIcon. The back key first closes an open
 * drawer, then goes to the back listener, then pops the fragment back stack while more than one
 * entry remains.
 */
package net.jallanor.util.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import net.jallanor.util.fragment.OnBackPressedListener;
import net.jallanor.util.fragment.OnDrawerListener;
import net.jallanor.util.fragment.OnWindowFocusChangedListener;

public class UtilAppCompatActivity extends AppCompatActivity {
	/**
	 * Only pushMainFragment assigns this, so a back-stack pop does not change what getTopFragment
	 * returns.
	 */
	Fragment mainFragment;
	private int mContainer;	// Fragment を配置するコンテナの ID
	private NavigationView mNavigationView;
	private Toolbar mToolbar;
	private int mCurrentMenu;
	private ActionBarDrawerToggle mDrawerToggle;
	private OnWindowFocusChangedListener mOnWindowFocusChangedListener;
	private FloatingActionButton mFloatingActionButton;
	private DrawerLayout mDrawerLayout;
	private OnBackPressedListener mOnBackPressedListener;
	/**
	 * Read when each drawer event fires, so setOnDrawerListener may be called before or after
	 * setupNavigationView.
	 */
	OnDrawerListener drawerListener;

	/**
	 * Every push adds one unnamed back-stack entry, which is what onBackPressed counts and pops.
	 */
	private void pushMainFragment(int container, Fragment fragment) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		transaction.replace(container, fragment);
		transaction.addToBackStack(null);

		transaction.commit();

		mainFragment = fragment;
	}

	/**
	 * Popping first makes the new fragment take the current one's place instead of stacking on it:
	 * with entries A,B, replacing with C leaves A,C. The pop and the commit are queued in this
	 * order, so the pop runs before the new transaction.
	 */
	private void replaceMainFragment(int container, Fragment fragment) {
		getFragmentManager().popBackStack();
		pushMainFragment(container, fragment);
	}

	public void closeDrawer() {
		if((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes precedence, so this back press only closes it.
		if ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else if (!(mOnBackPressedListener != null && mOnBackPressedListener.onBackPressed())) {
			FragmentManager manager = getFragmentManager();
			int cnt = manager.getBackStackEntryCount();
			// Example: with entries A,B the count is 2 and B is popped; with only A, the press
			// goes to the default activity handling.
			if (cnt > 1) {
				manager.popBackStack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Brings the toggle icon in line with the drawer's state once the activity has been
		// restored.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (mOnWindowFocusChangedListener != null) {
			mOnWindowFocusChangedListener.onWindowFocusChanged(hasFocus);
		}
	}

	public void pushFragment(int fragmentID, Bundle args) {
		pushFragment(mContainer, fragmentID, args, null, 0);
	}

	public void replaceFragment(int fragmentID, Bundle args) {
		replaceFragment(mContainer, fragmentID, args);
	}

	/**
	 * Disabling hides the drawer icon, locks the drawer closed and routes toolbar navigation
	 * clicks to onBackPressed; enabling shows the icon and unlocks the drawer again.
	 */
	public void setDrawerEnable(boolean enable) {
		if(enable) {
			if((mDrawerLayout != null) && (mDrawerToggle != null)) {
				mDrawerToggle.setDrawerIndicatorEnabled(enable);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		} else {
			if((mDrawerLayout != null) && (mDrawerToggle != null)) {
				mDrawerToggle.setDrawerIndicatorEnabled(enable);
				mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}
	}

	public void setFloatingActionButtonImage(int resID) {
		if(mFloatingActionButton != null) {
			mFloatingActionButton.setImageResource(resID);
		}
	}

	public void setFloatingActionButtonOnClickListener(View.OnClickListener listener) {
		if(mFloatingActionButton != null) {
			mFloatingActionButton.setOnClickListener(listener);
		}
	}

	public void setNavigationMenu(int menuId, NavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener) {
		// Clearing first makes the new menu replace the old items instead of being appended to
		// them.
		mNavigationView.getMenu().clear();
		mNavigationView.inflateMenu(menuId);
		if(mNavigationView != null) {
			mNavigationView.setNavigationItemSelectedListener(onNavigationItemSelectedListener);
		}
	}

	public void setNavigationMenuEnable(int menuId, boolean isEnable) {
		// menuId must name an item in the currently inflated navigation menu.
		MenuItem myMoveGroupItem = mNavigationView.getMenu().findItem(menuId);
		myMoveGroupItem.setEnabled(isEnable);
	}

	@Override
	public void setTitle(int resID) {
	    // Resolves the string and goes through setTitle(String), so the title lands on the
	    // toolbar.
	    this.setTitle(getResources().getString(resID));
	}

	public void setupNavigationView(NavigationView navigationView, DrawerLayout drawerLayout, Toolbar toolbar, int stringToggleOpenRes) {
		mNavigationView = navigationView;
		mDrawerLayout = drawerLayout;
		setToolbar(toolbar);
		
		// The same string resource serves as both the open and the close description.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,  toolbar,
				stringToggleOpenRes, stringToggleOpenRes) {
			@Override
			public void onDrawerClosed(View drawerView) {
				if(drawerListener != null) {
					drawerListener.onDrawerClosed(drawerView);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if(drawerListener != null) {
					drawerListener.onDrawerOpened(drawerView);
				}
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// Registers the toggle with the drawer so that its icon animates and the overrides above
		// receive open and close events.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	public void showFloatingActionButton(boolean isShow) {
		if (mFloatingActionButton != null) {
			if (isShow) {
				mFloatingActionButton.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the button's layout space, unlike GONE.
				mFloatingActionButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void pushFragment(int fragmentID, Bundle args, Fragment target, int requestCode) {
		pushFragment(mContainer, fragmentID, args, target, requestCode);
	}

	public void replaceFragment(int container, int fragmentID, Bundle args) {
		Fragment fragment = getScreenFragment(fragmentID);
		if (fragment != null) {
			if (args != null) {
				fragment.setArguments(args);
			}
			replaceMainFragment(container, fragment);
		}
	}

	public void setTitle(String title) {
		mToolbar.setTitle(title);
	}

	/**
	 * A null from getScreenFragment ends the call with no change; requestCode is applied only when
	 * target is non-null.
	 */
	public void pushFragment(int container, int fragmentID, Bundle args, Fragment target, int requestCode) {
		Fragment fragment = getScreenFragment(fragmentID);
		if (fragment != null) {
			if(target != null) {
				fragment.setTargetFragment(target, requestCode);
			}
			if (args != null) {
				fragment.setArguments(args);
			}
			pushMainFragment(container, fragment);
		}
	}

	public NavigationView getNavigationView() {
		return mNavigationView;
	}

	/**
	 * Subclasses map a screen ID to a new fragment here.
	 */
	public Fragment getScreenFragment(int id) {
		return null;
	}

	public Fragment getTopFragment() {
		return mainFragment;
	}

	/**
	 * Must be set before pushFragment(int, Bundle) or replaceFragment(int, Bundle); until then
	 * they use container ID 0.
	 */
	public void setContainerID(int container) {
		mContainer = container;
	}

	public void setFloatingActionButton(FloatingActionButton floatingButton) {
		mFloatingActionButton = floatingButton;
	}

	public void setNavigationIcon(int toggleOpenRes) {
		mToolbar.setNavigationIcon(toggleOpenRes);
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}

	public void setOnDrawerListener(OnDrawerListener listener) {
		drawerListener = listener;
	}

	public void setOnWindowFocusChangedListener(OnWindowFocusChangedListener listener) {
		mOnWindowFocusChangedListener = listener;
	}

	public void setToolbar(Toolbar toolbar) {
		mToolbar = toolbar;
	}
}
