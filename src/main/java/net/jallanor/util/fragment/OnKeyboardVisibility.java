/*
 * Guesses whether the soft keyboard is open by watching layout passes of the activity's first
 * content child and comparing its visible window frame with the root view height.
 * setKeyboardListener installs one observer, and removeKeyboardListener detaches it. The listener
 * is called only when the guessed state flips.
 */
package net.jallanor.util.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class OnKeyboardVisibility {
    public interface OnKeyboardVisibilityListener {
        public void onVisibilityChanged(boolean visible);
    }

    /**
     * Holds the last listener passed in, which is read each time the state changes.
     */
    OnKeyboardVisibilityListener listener;
    private View mContentView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Replaces the observer an earlier call added, so one stays per instance until
     * removeKeyboardListener.
     */
    public final void setKeyboardListener( Activity activity, OnKeyboardVisibilityListener listener ) {

        this.listener = listener;

        removeKeyboardListener();
        // Needs the activity's content view to be set and to have at least one child; otherwise
        // this line throws.
        final View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt( 0 );
        mContentView = contentView;
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            private boolean wasOpend;

            @Override
            public void onGlobalLayout() {

                contentView.getWindowVisibleDisplayFrame( r );
                // A gap of more than 100 pixels counts as open. For example, a root of 1920 and a
                // frame of 1200 leave 720, so open; 1920 and 1850 leave 70, so closed.
                boolean isOpen = (contentView.getRootView().getHeight() - r.height()) > 100;
                // wasOpend starts false for each new observer, so a first layout that looks closed
                // reports nothing.
                if ( isOpen == wasOpend ) {
                    return;
                }

                wasOpend = isOpen;
                // Reads the field at callback time, so it reaches the listener set last.
                OnKeyboardVisibilityListener l = OnKeyboardVisibility.this.listener;
                if( l != null )
                    l.onVisibilityChanged(isOpen);
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener( mGlobalLayoutListener );
    }

    /**
     * Does nothing when no observer is attached, so repeated calls are harmless.
     */
    public final void removeKeyboardListener() {
        if( mContentView != null ) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener( mGlobalLayoutListener );
            mContentView = null;
        }
    }

}
