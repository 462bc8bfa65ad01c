/*
 * A GameScreen variant that inflates a separate layout and reports a screen view to analytics; it
 * does not register itself with a GL view as GameScreen does.
 */
package net.jallanor.util.screen;

import android.view.LayoutInflater;
import android.view.View;

import net.jallanor.util.R;

public class NonScreen extends GameScreen {

    // ===========================================================
    // Fields
    // ===========================================================
    private View mRootLayout;

    /**
     * constructor
     */
    public NonScreen() {
    }

    /**
     * on create view
     *
     * @param param
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater param) {
        mRootLayout = param.inflate(R.layout.screen_non, null);
        sendAnalyticsScreen("Non画面");

        return mRootLayout;
    }
}
