/*
 * Drives a movable, resizable panel inside an activity. Subclasses supply the root view and its
 * parts, and create() wires focus tracking, title-bar dragging and a resize handle onto them.
 * create() must run before show(), which reads the stored rect from ToolDialogPreference and
 * applies it through applyWindowRect. Drag and resize gestures then update the shared mWindowRect,
 * and each finger lift saves it back. mWindowRect keeps left and top as the position and right and
 * bottom as the width and height, the same layout the preference uses. A wrap-content window gets
 * its real size from the first layout pass, which is then written back into the layout params.
 */
package net.jallanor.binaryeditor.screen.edit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.jallanor.binaryeditor.util.PreferenceDataUtil;

public abstract class ToolDialogView {
    private Activity mActivity;
    private ToolDialogPreference mToolDialogPreference;
    private View mRootView = null;
    private LinearLayout mRootLinearLayout;
    private View mTitleBarView;
    private View mTitleView;
    private View mDragImageView;
    private PreferenceDataUtil mPreference;
    /**
     * The declared width and height captured in initWindowSize. A positive value is a fixed size
     * that show and resizing keep. A value of 0 or a negative LayoutParams constant means the size
     * comes from the stored rect or from measurement.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    /**
     * Live window state: left and top are the position, and right and bottom are the width and
     * height. A dimension holds WRAP_CONTENT until a measured size replaces it.
     */
    private Rect mWindowRect = new Rect(0, 0, 0, 0);
    private View.OnFocusChangeListener mOnFocusChangeListener = null;
    /**
     * The last view inside this window that held focus. requestFocus returns focus there, or to
     * the subclass default while this is still null.
     */
    private View mLastFocusedView = null;
    /**
     * Registered on the root's view tree in create(). It recolours the title bar and notifies the
     * optional listener with mRootView on every focus change anywhere in that tree.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // The oldFocus and newFocus arguments are not used. The listener instead asks whether
            // any view under this window's root holds focus, so the title shows the active colour
            // whenever focus is anywhere inside the window.
            View focusedView = getView().findFocus();
            boolean focuse = false;
            int color;
            if (focusedView == null)
            {
                focuse = false;
                color = mPreference.getColorData(PreferenceDataUtil.ColorType.WINDOW_TITLE_IN_ACTIVE).get();
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(mRootView, focuse);
                }
            }
            else {
                focuse = true;
                // Remembered so that a later touch on the window refocuses this same view rather
                // than the default one.
                mLastFocusedView = focusedView;
                color = mPreference.getColorData(PreferenceDataUtil.ColorType.WINDOW_TITLE_ACTIVE).get();
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(mRootView, focuse);
                }
            }
            mTitleBarView.setBackgroundColor(color);
        }
    };

    public ToolDialogView(Activity activity, String prefix) {
        mActivity = activity;
        mToolDialogPreference = new ToolDialogPreference(activity, prefix);
        mPreference = new PreferenceDataUtil(mActivity);
    }

    /**
     * Applies measured sizes on the main thread. setSize stores the size and posts itself, and run
     * replaces only the dimensions that are still WRAP_CONTENT, so a stored or fixed dimension is
     * left alone.
     */
    private class RootWrapContentSetSizeRunnable implements Runnable {
        private Handler mHandler;
        private int mWidth;
        private int mHeight;

        public RootWrapContentSetSizeRunnable() {
            // Bound to the main looper, so run executes on the UI thread whichever thread calls
            // setSize.
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams lpLayout = mRootLinearLayout.getLayoutParams();
            if (mWindowRect.right == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mWindowRect.right = mWidth;
                lpLayout.width = mWidth;
            }
            if (mWindowRect.bottom == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mWindowRect.bottom = mHeight;
                lpLayout.height = mHeight;
            }
            mRootLinearLayout.setLayoutParams(lpLayout);
        }

        public void setSize(float w, float h) {
            mWidth = (int) w;
            mHeight = (int) h;
            mHandler.post(this);
        }
    }

    private RootWrapContentSetSizeRunnable mRootWrapContentSetSizeRunnable = new RootWrapContentSetSizeRunnable();

    /**
     * After a layout pass, searches the root's RelativeLayout children for a LinearLayout and
     * takes that child's measured size as the window size. It unregisters itself on a match, so
     * the measurement is taken from that pass only. It also sets the used flag, so later shows
     * take the stored size instead of wrapping again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mRootWrapOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            for (int i = 0; i < mRootLinearLayout.getChildCount(); ++i) {
                View vw = mRootLinearLayout.getChildAt(i);
                if (vw instanceof RelativeLayout) {
                    RelativeLayout rlt = (RelativeLayout) vw;
                    for (int i2 = 0; i2 < rlt.getChildCount(); ++i2) {
                        View vi2 = rlt.getChildAt(i2);
                        if (vi2 instanceof LinearLayout) {
                            mRootLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mRootWrapOnGlobalLayoutListener);
                            float w = vi2.getWidth();
                            float h = vi2.getHeight();
                            mRootWrapContentSetSizeRunnable.setSize(w, h);
                            mToolDialogPreference.setUsed(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Order matters here. The focus listener and the finders need mRootView. initWindowSize must
     * read the layout params before show() overwrites them. mTitleBarView must exist before the
     * first focus change, because the listener colours it. bindDragImageView must come after
     * initWindowSize, because it reads the captured dimensions.
     */
    public View create() {
        mRootView = createRootView();
        mRootView.getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusListener);
        mRootLinearLayout = findRootLinearLayout(mRootView);
        initWindowSize(mRootLinearLayout);
        mTitleBarView = findTitleBarView(mRootView);
        bindTitleBarDrag(mTitleBarView);
        mTitleView = findTitleView(mRootView);
        bindDragImageView(createDragImageView(mRootView));

        return mRootView;
    }
    /**
     * Subclass hooks, each called once from create(). findRootLinearLayout must return a view that
     * already has layout params, since initWindowSize reads them. createDragImageView may return
     * null, and then no resize handle is bound.
     */
    protected abstract View createRootView();
    protected abstract LinearLayout findRootLinearLayout(View rootView);
    protected abstract View findTitleBarView(View rootView);
    protected abstract View findTitleView(View rootView);
    protected abstract View createDragImageView(View rootView);

    /**
     * Moves the window by the offset of each move event from the touch-down point. The event
     * coordinates are relative to the title bar, which moves with the window, so each offset is
     * measured against the grab point. For example, a touch down at x=40 followed by a move at
     * x=55 shifts the window 15 pixels right.
     */
    protected void bindTitleBarDrag(View titleBar) {
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consumed = true;
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // The position is written to preferences only when the finger lifts, not
                        // on every move.
                        saveWindowRect();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();

                        float diffX = x - downX;
                        float diffY = y - downY;
                        moveWindow((int) diffX, (int) diffY);
                    }
                    break;
                    default:
                        // Other actions, such as cancel, are reported as unconsumed.
                        consumed = false;
                        break;
                }

                // Any touch on the title bar also pulls focus into the window when it has none,
                // which turns the title bar active.
                if (view.findFocus() == null) {
                    requestFocus();
                }

                return consumed;
            }
        });
    }

    /**
     * The resize handle: move events grow or shrink the window through addWindowSize by the offset
     * from the touch-down point. The handle is hidden when both declared dimensions are positive,
     * because addWindowSize would keep both of them at their fixed values.
     */
    protected void bindDragImageView(View dragImageView) {
        mDragImageView = dragImageView;
        if (dragImageView != null) {
            if (mWindowWidth > 0 && mWindowHeight > 0) {
                mDragImageView.setVisibility(View.GONE);
            }
            mDragImageView.setOnTouchListener(new View.OnTouchListener() {
                float downX;
                float downY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean consumed = true;
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();
                        }
                        break;
                        case MotionEvent.ACTION_UP: {
                            saveWindowRect();
                        }
                        break;
                        case MotionEvent.ACTION_MOVE: {
                            float x = motionEvent.getX();
                            float y = motionEvent.getY();

                            float diffX = x - downX;
                            float diffY = y - downY;
                            addWindowSize((int) diffX, (int) diffY);
                        }
                        break;
                        default:
                            consumed = false;
                            break;
                    }
                    if (view.findFocus() == null) {
                        requestFocus();
                    }

                    return consumed;
                }
            });
        }
    }

    /**
     * Captures the declared width and height before show() replaces them, so the original
     * WRAP_CONTENT, FILL_PARENT, 0 or fixed values go on to drive applyWindowRect and
     * addWindowSize. The body's touch listener returns true, consuming every touch it receives,
     * and focuses the window.
     */
    protected void initWindowSize(View layout) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        mWindowWidth = lp.width;
        mWindowHeight = lp.height;

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.findFocus() == null) {
                    requestFocus();
                }
                return true;
            }
        });
    }

    /**
     * Stores mWindowRect as it stands, including a WRAP_CONTENT dimension that has not been
     * measured yet.
     */
    protected void saveWindowRect() {
        mToolDialogPreference.setToolWindowSize(mWindowRect);
    }

    protected void moveWindow(int diffX, int diffY) {
        mWindowRect.left += diffX;
        mWindowRect.top += diffY;
        mRootLinearLayout.setX(mWindowRect.left);
        mRootLinearLayout.setY(mWindowRect.top);
    }

    public void requestFocus() {
        if (mLastFocusedView == null) {
            requestDefaultFocus();
        }
        else {
            mLastFocusedView.requestFocus();
        }
    }

    /**
     * A window with both dimensions fixed always uses its declared size and takes only the stored
     * position. For example, a 400x300 window with stored rect (10,20,500,600) shows at (10,20)
     * with size 400x300. Otherwise applyWindowRect resolves each dimension on its own.
     */
    public void show(View.OnClickListener closeClickListener) {
        setOnCloseClickListener(closeClickListener);
        Rect rect = mToolDialogPreference.getToolWindowSize();
        if (mWindowWidth > 0 && mWindowHeight > 0) {
            rect.right = mWindowWidth;
            rect.bottom = mWindowHeight;
        }
        applyWindowRect(rect);
    }

    /**
     * Resolves each dimension separately. WRAP_CONTENT takes the stored size once the used flag
     * shows a measurement was recorded, and stays WRAP_CONTENT before that. FILL_PARENT and 0 take
     * the stored size. A positive declared value is kept as is.
     */
    protected void applyWindowRect(Rect rect) {
        boolean used = mToolDialogPreference.isUsed();
        mWindowRect.left = rect.left;
        mWindowRect.top = rect.top;
        if (mWindowWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (used)
                mWindowRect.right = rect.right;
            else
                mWindowRect.right = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (mWindowWidth == ViewGroup.LayoutParams.FILL_PARENT) {
            mWindowRect.right = rect.right;
        } else if (mWindowWidth == 0) {
            mWindowRect.right = rect.right;
        } else {
            mWindowRect.right = mWindowWidth;
        }

        if (mWindowHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (used)
                mWindowRect.bottom = rect.bottom;
            else
                mWindowRect.bottom = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (mWindowHeight == ViewGroup.LayoutParams.FILL_PARENT) {
            mWindowRect.bottom = rect.bottom;
        } else if (mWindowHeight == 0) {
            mWindowRect.bottom = rect.bottom;
        } else {
            mWindowRect.bottom = mWindowHeight;
        }

        // A wrap-content window gets its real size once the layout has been measured
        if (mWindowRect.right == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mRootLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(mRootWrapOnGlobalLayoutListener);
        }
        else {
            // A known size at or below the layout's minimum is raised to that minimum. For
            // example, a stored width of 100 with a minimum width of 240 becomes 240.
            if (mRootLinearLayout.getMinimumWidth() >= mWindowRect.right) {
                mWindowRect.right = mRootLinearLayout.getMinimumWidth();
            }
        }

        if (mWindowRect.bottom == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mRootLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(mRootWrapOnGlobalLayoutListener);
        }
        else {
            if (mRootLinearLayout.getMinimumHeight() >= mWindowRect.bottom) {
                mWindowRect.bottom = mRootLinearLayout.getMinimumHeight();
            }
        }

        // While a dimension is still WRAP_CONTENT, the params receive that constant, so the layout
        // wraps its content and the global layout listener records the measured size.
        ViewGroup.LayoutParams lpLayout = mRootLinearLayout.getLayoutParams();
        lpLayout.width = mWindowRect.right;
        lpLayout.height = mWindowRect.bottom;
        mRootLinearLayout.setLayoutParams(lpLayout);
        // rect.left and rect.top equal the left and top just copied into mWindowRect.
        mRootLinearLayout.setX(rect.left);
        mRootLinearLayout.setY(rect.top);
    }

    public View getView() {
        return mRootView;
    }

    protected abstract void requestDefaultFocus();
    public abstract void setOnCloseClickListener(View.OnClickListener onCloseClickListener);

    /**
     * Resizes only the dimensions that are not declared as positive fixed sizes, and never below
     * the layout's minimum. For example, a width of 300 with a minimum of 240 and a drag of -80
     * gives 220, which is raised to 240. Fixed dimensions are written back with their declared
     * value.
     */
    private void addWindowSize(int diffX, int diffY) {
        ViewGroup.LayoutParams lpLayout = mRootLinearLayout.getLayoutParams();
        if (mWindowWidth <= 0) {
            if (mRootLinearLayout.getMinimumWidth() >= mWindowRect.right + diffX) {
                mWindowRect.right = mRootLinearLayout.getMinimumWidth();
            }
            else {
                mWindowRect.right += diffX;
            }
            lpLayout.width = mWindowRect.right;
        } else {
            lpLayout.width = mWindowWidth;
        }
        if (mWindowHeight <= 0) {
            if (mRootLinearLayout.getMinimumHeight() >= mWindowRect.bottom + diffY) {
                mWindowRect.bottom = mRootLinearLayout.getMinimumHeight();
            }
            else {
                mWindowRect.bottom += diffY;
            }
            lpLayout.height = mWindowRect.bottom;
        } else {
            lpLayout.height = mWindowHeight;
        }
        mRootLinearLayout.setLayoutParams(lpLayout);
    }

    /**
     * The listener is called with the root view on every focus change in the tree, not only when
     * the window gains or loses focus.
     */
    public void setonFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    /**
     * True when any view under the root holds focus. create() must have run first, or getView() is
     * still null.
     */
    public boolean hasFocus() {
        return getView().findFocus() != null;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * Clears only this window's stored rect and used flag. The window keeps its current size and
     * position until the next show.
     */
    public void reset() {
        mToolDialogPreference.reset();
    }
}
