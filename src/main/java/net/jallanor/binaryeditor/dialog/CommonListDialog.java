/*
 * Builds a list dialog: show inflates a list layout, asks the subclass to fill a fresh item list
 * through populateItems, and binds it to a RecyclerView through ItemListAdapter. Each bound row
 * stores its position as a view tag, and the row's click handler reads that tag back, passes the
 * position and its ItemData to the listener, then dismisses the dialog. The OK and cancel buttons
 * get no listeners, so a choice reaches the caller only by tapping a row.
 */
package net.jallanor.binaryeditor.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.dialog.UtilAlertDialog;

// リスト選択ダイアログ
public abstract class CommonListDialog extends CommonDialog {

    /**
     * Set again on each show call, so it always refers to the list of the most recent show.
     */
    private RecyclerView mRecyclerView; // 表示用の RecyclerView
    private RecyclerView.Adapter mAdapter; // この RecyclerView が利用

    // LayoutManager
    private LinearLayoutManager mLinearLayoutManager;

    // 各アイテムデータ
    public class ItemData {
        /**
         * Caller-chosen id returned by getID; the listener receives it alongside the list
         * position, and the two need not match.
         */
        int itemId;
        /**
         * When true, the row shows its check image; otherwise the image is hidden.
         */
        boolean checked;
        String title;
        public ItemData(int itemId, boolean checked, String title) {
            this.itemId = itemId;
            this.checked = checked;
            this.title = title;
        }

        public int getID() {
            return itemId;
        }
        public String getTitle() {
            return title;
        }
    }

    // 各アイテム選択時イベント
    public interface OnItemSelectListener {
        void onItemSelect(int position, ItemData data);
    }

    // RecyclerView 生成用アダプタ
    public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
        /**
         * Holds the list built in show, the listener (which may be null), and the dialog that a
         * row click dismisses.
         */
        ArrayList<ItemData> items;
        OnItemSelectListener listener;
        UtilAlertDialog dialog;

        public ItemListAdapter(ArrayList<ItemData> items, OnItemSelectListener listener, UtilAlertDialog dialog) {
            this.items = items;
            this.listener = listener;
            this.dialog = dialog;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            public LinearLayout mLinearLayout;
            public ImageView mCheckImageView;
            public TextView mTitleTextView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // 各部品の参照取得
                mLinearLayout = itemView.findViewById(R.id.item_common_list_layout);
                mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the position stored in onBindViewHolder. It is read at click
                        // time rather than captured here because a recycled holder is rebound to
                        // other rows.
                        int pos = (int)v.getTag();
                        // A null listener skips the callback, but the dialog is still dismissed
                        // below.
                        if(listener != null) {
                            listener.onItemSelect(pos, items.get(pos));
                        }
                        dialog.dismiss();
                    }
                });
                mCheckImageView = itemView.findViewById(R.id.item_common_list_check_imageView);
                mTitleTextView = itemView.findViewById(R.id.item_common_list_title_textView);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // View のエレメントと対応する配列が更新されたときに呼び出される。
            ItemData data = items.get(position);

            if(data.checked) {
                holder.mCheckImageView.setVisibility(View.VISIBLE);
            }else {
                // Both branches are needed because a recycled holder keeps the visibility of its
                // last row; INVISIBLE keeps the image's space, unlike GONE.
                holder.mCheckImageView.setVisibility(View.INVISIBLE);
            }
            holder.mTitleTextView.setText(data.title);
            // The click handler reads this tag, so it must be set on each bind; for example, row 2
            // gets tag 2 and a tap reports items.get(2).
            holder.mLinearLayout.setTag(position);
            holder.itemView.setTag(position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 表示用の Viewインスタンス を作成して、 ViewHolder を作成する。
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_list, parent, false);
            ItemViewHolder vh = new ItemViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            // データの個数を返す
            return items.size();
        }
    }

    public CommonListDialog(Activity activity, PreferenceDataUtil preferenceDataUtil) {
        super(activity, preferenceDataUtil);
    }

    // 各アイテムを登録するためのメソッド
    protected abstract void populateItems(ArrayList<ItemData> items);

    // ダイアログの生成と表示
    public void show(int title, OnItemSelectListener listener) {
        // ダイアログ生成用
        UtilAlertDialog dialog = createDialog();
        // リスト用のLayoutを生成
        View layoutList = getActivity().getLayoutInflater().inflate(R.layout.dialog_common_list, null);

        // Both button listeners are null; tapping a row is the only path that reports a choice.
        dialog.create(
                title, // ダイアログのタイトル
                layoutList,
                R.string.common_ok,
                null,
                R.string.common_cancel,
                null
        );

        // RecyclerView を設定する。
        mRecyclerView = (RecyclerView) layoutList.findViewById(R.id.dialog_common_list_recycle_view);

        // レイアウト種類を設定する。
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // A LinearLayoutManager built with just a context lays rows out vertically.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // 各アイテムを登録する
        ArrayList<ItemData> items = new ArrayList<>();
        // A new empty list is filled on every show. The order in which the subclass adds items
        // becomes both the display order and the position passed to the listener.
        populateItems(items);

        // Adapter（表示データ等）を用意する。
        mAdapter = new ItemListAdapter(items, listener, dialog);

        // 「アダプタ（Adapter）」を設定する。
        mRecyclerView.setAdapter(mAdapter);

        showDialog();
    }
}
