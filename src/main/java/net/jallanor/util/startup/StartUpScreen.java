/*
 * Screen counterpart of StartUpActivity: runs the added consent steps in order through
 * CustomBaseAgreeResultInterface and forwards permission results to the registered step. ok
 * advances to the next step or calls onAllAgreed after the last one, and ng calls onAgreeRefused
 * without moving the index.
 */
package net.jallanor.util.startup;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import net.jallanor.util.screen.BaseScreen;

abstract public class StartUpScreen extends BaseScreen implements BaseAgreeActionInterface {
    private CustomBaseAgreeResultInterface mCustomBaseAgreeResultInterface = new CustomBaseAgreeResultInterface();

    private OnRequestPermissionsResultListener mOnRequestPermissionsResultListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // With no listener registered, the result is dropped.
        if (mOnRequestPermissionsResultListener != null) {
            mOnRequestPermissionsResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    abstract protected void onAllAgreed();
    abstract protected void onAgreeRefused();

    @Override
    public void setOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        mOnRequestPermissionsResultListener = listener;
    }

    protected CustomBaseAgreeResultInterface getAgreeResultInterface() {
        return mCustomBaseAgreeResultInterface;
    }

    public class CustomBaseAgreeResultInterface implements BaseAgreeResultInterface {
        private boolean mShow = false;
        /**
         * Starts at -1, so the first ok() starts the chain at index 0.
         */
        private int mCurrentAgree = -1;

        private ArrayList<BaseAgree> mBaseAgreeList = new ArrayList<>();

        protected CustomBaseAgreeResultInterface() {
        }

        @Override
        public void ok() {

            mCurrentAgree++;

            // Once the index reaches the list size, every step has reported ok: with three steps,
            // the fourth ok() lands here and onAllAgreed runs.
            if (mCurrentAgree < mBaseAgreeList.size()) {
                // 次のセットアップ項目へ
                mShow = true;
                mBaseAgreeList.get(mCurrentAgree).show();
            } else {
                // 全項目同意済み
                onAllAgreed();
            }
        }

        @Override
        public void show() {
            // 非表示中なら現在の項目を再表示
            if (!mShow && mCurrentAgree < mBaseAgreeList.size()) {
                mShow = true;
                mBaseAgreeList.get(mCurrentAgree).show();
            }
        }

        public void addAgree(BaseAgree baseAgree) {
            mBaseAgreeList.add(baseAgree);
        }

        @Override
        public void hide() {
            mShow = false;
        }

        @Override
        public void ng() {
            onAgreeRefused();
        }
    }
}
