/*
 * A ScrollView for preference screens that turns configured keyboard shortcuts into page-up and
 * page-down moves, then focuses an item on the new page. Every constructor calls onInit, which
 * loads the two bindings from PreferenceDataUtil and installs a pre-key listener. dispatchKeyEvent
 * passes each event to that listener first and falls through to normal ScrollView handling only
 * when no shortcut matched. A matching action scrolls one page, collects the PreferenceItemView
 * descendants whose tops lie in the visible range, and posts a focus request for the first (up) or
 * the last (down).
 */
package net.jallanor.binaryeditor.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashMap;

import net.jallanor.binaryeditor.screen.shortcut.SHORT_CUT_KEY_KIND;
import net.jallanor.binaryeditor.screen.shortcut.ShortCutKeyAction;
import net.jallanor.util.view.PreferenceItemView;

public class PreferenceScrollView extends ScrollView {
    private View.OnKeyListener mOnKeyListener;
    private PreferenceDataUtil mPreferenceDataUtil;
    private HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction> mShortCutKey = new HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction>();

    /**
     * mPreferenceDataUtil must exist before setUpShortCutKey, which reads the bindings from it.
     */
    private void onInit() {
        mPreferenceDataUtil = new PreferenceDataUtil(getContext());
        setUpShortCutKey();

        setOnPreKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View root, int keyCode, KeyEvent event) {
                return doShortCutKey(event);
            }
        });

    }

    /**
     * ショートカットキーを設定する
     */
    private void setUpShortCutKey() {
        // Clearing first means a repeated call replaces the bindings; the map is keyed by kind, so
        // it holds at most one action per kind.
        mShortCutKey.clear();

        SHORT_CUT_KEY_KIND kind1 = SHORT_CUT_KEY_KIND.MOVE_PAGE_UP;
        // Only the horizontal variant of each stored setting is used here.
        ShortCutKeyData data1 = mPreferenceDataUtil.getShortCutSettingData(kind1).getOfHorizontal();
        mShortCutKey.put(kind1, new ShortCutKeyActionPageUp(data1));

        SHORT_CUT_KEY_KIND kind2 = SHORT_CUT_KEY_KIND.MOVE_PAGE_DOWN;
        ShortCutKeyData data2 = mPreferenceDataUtil.getShortCutSettingData(kind2).getOfHorizontal();
        mShortCutKey.put(kind2, new ShortCutKeyActionPageDown(data2));
    }

    /**
     * ショートカットキーの処理を行う
     * @param event
     * @return　完全処理するときはtrue
     */
    private boolean doShortCutKey(KeyEvent event){
        // Only ACTION_DOWN events are matched; key-up events return false and reach the normal
        // ScrollView handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isVisibleProgress()) {
                // プログレスバーが表示されているときは対応しない
                return true;
            }

            // 押されたキーのコードとCTRL,ALTキーの押下状況を取得する。
            int keyCode = event.getKeyCode();
            // The modifier flags must equal the binding exactly: a binding with Ctrl only does not
            // fire when Ctrl and Alt are both held.
            boolean isCtrl = (( event.getMetaState() & KeyEvent.META_CTRL_ON ) != 0);
            boolean isAlt = (( event.getMetaState() & KeyEvent.META_ALT_ON ) != 0);
            // HashMap order is not defined, so if two bindings share a key combination, which one
            // fires is not fixed; the first match consumes the event.
            for(ShortCutKeyAction action : mShortCutKey.values()) {
                if (action.getKeyCode() == keyCode) {
                    if (action.isCtrlPress()==isCtrl) {
                        if (action.isAltPress() == isAlt) {
                            action.onAction();
                            return true;
                        }
                    }
                }
            }
        }
        // 完全に判定処理がおこなわれていない場合は、完全処理でない。
        return false;
    }

    private boolean isVisibleProgress() {
        // TODO: 処理中は表示しないようにする。
        return false;
    }

    public void setOnPreKeyListener(View.OnKeyListener l) {
        mOnKeyListener = l;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // キーイベントの前に
        boolean ret = false;
        if (mOnKeyListener!=null) {
            // A true result here means a shortcut consumed the event.
            ret = mOnKeyListener.onKey(this, 0, event);
        }
        // A consumed event skips super.dispatchKeyEvent, so the ScrollView never scrolls on a
        // matched shortcut key.
        ret = (ret)?ret: super.dispatchKeyEvent(event);
        return ret;
    }

    /**
     * グループ配下で指定範囲内にあるPreferenceItemViewのリストを取得する
     *
     * @param scrollY
     * @param listHigh
     * @return
     */
    private ArrayList<View> getList(ViewGroup group, float scrollY, float listHigh) {
        // Recurses into nested groups. Each item's top is measured within the scroll content, and
        // both bounds are inclusive.
        ArrayList<View> ret = new ArrayList<View>();

        // A PreferenceItemView is never searched into, even when it is itself a ViewGroup, because
        // its instanceof check comes first.
        for (int index = 0, count = group.getChildCount(); index < count; index++) {
            View view = group.getChildAt(index);

            if (view instanceof PreferenceItemView) {
                view.getLeft();
                float viewY = getTopInScroll(view);

                if (scrollY <= viewY && viewY <= listHigh) {
                    ret.add(view);
                }
            } else if (view instanceof ViewGroup) {
                ret.addAll(getList((ViewGroup) view, scrollY, listHigh));
            }
        }
        return ret;
    }

    /**
     * Sums getTop of the view and each ancestor up to, but not including, this ScrollView; for
     * example, an item at top 20 inside a layout at top 300 gives 320, a position within the
     * scroll content.
     */
    private float getTopInScroll(View view) {
        float y = view.getTop();
        for (ViewParent p = view.getParent(); p instanceof View && p != this; p = p.getParent()) {
            y += ((View) p).getTop();
        }
        return y;
    }


    /**
     * 表示されている項目を取得する
     *
     * @return 表示されているViewListオブジェクト
     */
    public ArrayList<View> findVisibleItemPosition () {
        getScrollX();
        getScrollY();
        getWidth();
        float height = getHeight();
        float top = getScrollY();

        // Uses the current scroll offset as the range. For example, scroll 100 and height 800
        // select items whose top lies in [100, 900].
        return getList(this, top, height + top);

    }

    /**
     * 1ページ上に行くときの処置
     */
    private class ShortCutKeyActionPageUp extends ShortCutKeyAction {
        /**
         * new Handler() binds to the looper of the thread that constructs this view, so posted
         * focus requests run later on that thread.
         */
        private Handler mHandler = new Handler();
        private View mFocusView;

        public ShortCutKeyActionPageUp(ShortCutKeyData data) {
            super(data);
        }

        @Override
        public void onAction() {
            // Scroll first, then collect, so the item list reflects the new page. Nothing is
            // focused if no item is found.
            pageScroll(FOCUS_UP);

            ArrayList<View> list = findVisibleItemPosition();
            if (list.isEmpty()) {
                return;
            }
            // Takes the first match in depth-first child order.
            mFocusView = list.get(0);
            // The focus request is posted rather than made directly, so it runs in a later
            // message, after the current key dispatch has returned.
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    // mFocusView is a field, so if two runnables are pending, both focus the most
                    // recently chosen view.
                    mFocusView.requestFocus();
                }
            });
        }
    }

    /**
     * 1ページ下に行くときの処置
     */
    private class ShortCutKeyActionPageDown extends ShortCutKeyAction {
        private Handler mHandler = new Handler();
        private View mFocusView;

        public ShortCutKeyActionPageDown(ShortCutKeyData data) {
            super(data);
        }

        @Override
        public void onAction() {
            // Scrolls down one page before collecting, so the item list reflects the new page.
            pageScroll(FOCUS_DOWN);

            ArrayList<View> list = findVisibleItemPosition();
            // Takes the last collected item. Nothing is focused if the list is empty.
            if (list.isEmpty()) {
                return;
            }
            mFocusView = list.get(list.size()-1);
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mFocusView.requestFocus();
                }
            });
        }
    }

    /**
     * Every constructor calls onInit, so the shortcuts work however the view is created.
     */
    public PreferenceScrollView(Context context) {
        super(context);
        onInit();
    }

    public PreferenceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public PreferenceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit();
    }

    /**
     * The four-argument ScrollView constructor exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreferenceScrollView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
        onInit();
    }
}
