package net.jallanor.util.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Detects the soft keyboard from layout changes of the activity's content view.
 */
public class OnKeyboardVisibility {
    public interface OnKeyboardVisibilityListener {
        public void onVisibilityChanged(boolean visible);
    }

    OnKeyboardVisibilityListener listener;

    public final void setKeyboardListener( Activity activity, OnKeyboardVisibilityListener listener ) {

        this.listener = listener;

        final View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt( 0 );
        contentView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            private boolean wasOpend;

            @Override
            public void onGlobalLayout() {

                contentView.getWindowVisibleDisplayFrame( r );
                // Treats the keyboard as open when the root view exceeds the visible frame by more
                // than 100 px. For example, 1920 minus 1100 is 820, which counts as open.
                boolean isOpen = (contentView.getRootView().getHeight() - r.height()) > 100;
                // Reports only transitions, not every layout pass.
                if ( isOpen == wasOpend ) {
                    return;
                }

                wasOpend = isOpen;
                // Reads the field at callback time, so a later setKeyboardListener call redirects
                // observers added earlier.
                OnKeyboardVisibilityListener l = OnKeyboardVisibility.this.listener;
                if( l != null )
                    l.onVisibilityChanged(isOpen);
            }
        } );
    }

}
