/*
 * Provides an abstract list-menu screen: subclasses supply a title, fill the item list and handle
 * taps, while the base builds a RecyclerView with dividers, an empty-list message, an optional
 * footer and a progress overlay. onCreate creates the preference helper; onCreateView then applies
 * the background color, caches menu colors, loads page-up and page-down shortcut keys, asks the
 * subclass for the title, items and footer, and binds items through MenuItemListAdapter. The
 * adapter writes each row's position into its tag, and the click handlers read it back to set
 * selectedPosition before calling onItemSelect or onItemLongSelect. Key presses on a row go
 * through doShortCutKey, which swallows them while the progress overlay is visible.
 */
package net.jallanor.binaryeditor.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.shortcut.SHORT_CUT_KEY_KIND;
import net.jallanor.binaryeditor.screen.shortcut.ShortCutKeyAction;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.binaryeditor.util.PreferenceDataUtil.ColorType;
import net.jallanor.binaryeditor.util.ShortCutKeyData;
import net.jallanor.util.screen.BaseScreen;

/**
 * メニューリストのベース画面
 */
public abstract class BaseMenuScreen extends BaseScreen {

	/** リスト項目設定データのベースクラス */
	public class MenuItemData {
		
		/**
		 * コンストラクタ
		 * @param title :タイトル
		 */
		public MenuItemData(int id,String title) {
			// Chains to the full constructor with image id 0, so onBindViewHolder hides the image
			// column, and a null summary, so the summary line is hidden.
			this(id, 0, false, title, null, null);
		}

		public MenuItemData(int id,String title,Object extra){
			this(id, 0, false, title, null, extra);
		}

		
		/**
		 * コンストラクタ
		 * @param title : タイトル
		 * @param summary : 要約
		 */
		public MenuItemData(int id, String title,String summary, Object extra) {
			this(id, 0, false, title, summary, extra);
		}

		/**
		 * コンストラクタ
		 * @param image_id : イメージのリソースID
		 * @param use_check : イメージを表示するかどうか
		 * @param title : タイトル
		 * @param summary : 要約
		 */
		public MenuItemData(int id, int image_id, boolean use_check, String title,String summary, Object extra) {
			// use_check only decides whether the icon is drawn; the image column itself appears
			// whenever image_id is non-zero.
			this.mID = id;
			this.mImageResourceID = image_id;
			this.mImageVisible = use_check;
			this.mTitle = title;
			this.mSummary = summary;
			this.mExtra = extra;
		}
		
		private int mID;
		private int mImageResourceID;
		private boolean mImageVisible;
		private String mTitle;
		private String mSummary;
		/**
		 * Left padding in pixels applied to the row's root view at bind time; defaults to 0.
		 */
		private int mLeftPadding = 0;
		/**
		 * Payload for subclasses, returned by getExtra and not used when binding.
		 */
		private Object mExtra;
		
		public Object getExtra(){
			return mExtra;
		}
		
		public int getID(){
			return mID;
		}
		
		public int getImageResourceID(){
			return mImageResourceID;
		}
		
		public int getLeftPadding() {
			return mLeftPadding;
		}
		
		public String getSummary() {
			return mSummary;
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public boolean isImageVisible() {
			return mImageVisible;
		}
		
		public void setID(int id) {
			this.mID = id;
		}
		
		public void setLeftPadding(int left) {
			this.mLeftPadding = left;
		}
		
		public void setSummary(String summary) {
			this.mSummary = summary;
		}
		
		public void setTitle(String title) {
			this.mTitle = title;
		}
	}

	/**
	 * Theme attribute that DividerItemDecoration resolves to get the divider drawable.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};       // 区切り線

	public class DividerItemDecoration extends RecyclerView.ItemDecoration {    // リストの区切り線
		private Drawable mDivider;
		
		public DividerItemDecoration(Context context) {                 // コンストラクタ
            // Reads the theme's list divider drawable and then recycles the TypedArray, as the
            // platform requires after obtainStyledAttributes.
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            mDivider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawVertical(c, parent);
        }

        /**
         * 区切り線を描画する。
         */
        public void drawVertical(Canvas c, RecyclerView parent) {
            // Each divider spans the list's width inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // A divider is drawn just below each child's bottom margin, in the gap reserved by
                // getItemOffsets; for example, a child bottom of 200 with margin 0 and a 2-pixel
                // drawable gives a divider from 200 to 202.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves the divider's height below every row, so the drawn divider doesn't overlap
            // the next row.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }
	
	/** リストアダプタ */
	public class MenuItemListAdapter extends RecyclerView.Adapter<MenuItemListAdapter.ItemViewHolder> {
		// リスト項目設定データ
		ArrayList<MenuItemData> items;
		
		/** 項目情報クラス */
		public class ItemViewHolder extends RecyclerView.ViewHolder {
			public LinearLayout mImageLinearLayout;
			public ImageView mImageView;
			public TextView mTitleTextView;
			public TextView mSummaryTextView;
			
			View rootView;
			public ItemViewHolder(View v) {                                 // ViewHolderのコンストラクタ
				super(v);
				rootView = v;
				
				v.setOnClickListener(new View.OnClickListener() {                // 項目がクリックされた場合
					
					@Override
					public void onClick(View v) {
						// The tag holds the position written at the last bind; the size check
						// skips a tap whose index is no longer in the list.
						int index = (Integer)v.getTag();
						if(index<items.size()) {
							selectedPosition = index;
							onItemSelect(index,items.get(index));
						}
					}
				});
				
				v.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						int index = (Integer)v.getTag();
						if(index<items.size()) {
							selectedPosition = index;
							onItemLongSelect(index,items.get(index));
						}
						// Returning true consumes the long press, so a normal click doesn't follow
						// it.
						return true;
					}
				});
				
				mImageLinearLayout = v.findViewById(R.id.base_menu_item_image_layout);
				mImageView = v.findViewById(R.id.base_menu_item_image_image);
				mTitleTextView = v.findViewById(R.id.base_menu_item_title);
				mSummaryTextView = v.findViewById(R.id.base_menu_item_image_summary);
			}
		}
		
		/**
		 * コンストラクタ
		 * @param item : リスト項目設定データ
		 */
		public MenuItemListAdapter(ArrayList<MenuItemData> item) {
			this.items = item;
		}
		
		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			MenuItemData menuData = items.get(position);

			// Runs only when a subclass overrides isSelectionHighlighted to return true; the
			// selected flag is set only here, so a new selectedPosition shows once rows are
			// rebound, for example through refreshItems.
			if(isSelectionHighlighted()) {
				boolean selected = selectedPosition == position;
				holder.itemView.setSelected(selected);
			}

			// Set on each bind, so the page shortcuts work while any row has focus.
			holder.itemView.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return doShortCutKey(event);
				}
			});
			
			// 画像を設定する
			if(menuData.getImageResourceID() != 0) {
				holder.mImageLinearLayout.setVisibility(View.VISIBLE);
				holder.mImageView.setImageResource(menuData.getImageResourceID());
				if(menuData.isImageVisible()) {
					holder.mImageView.setVisibility(View.VISIBLE);
				}else {
					holder.mImageView.setVisibility(View.INVISIBLE);
				}
			}else {
				holder.mImageLinearLayout.setVisibility(View.GONE);
			}
			
			// タイトルを設定する
			holder.mTitleTextView.setText(menuData.mTitle);
			holder.mTitleTextView.setTextColor(mTitleColor);
			
			// 要約を設定する
			if(menuData.getSummary() != null) {
				holder.mSummaryTextView.setVisibility(View.VISIBLE);
				holder.mSummaryTextView.setText(menuData.getSummary());
				holder.mSummaryTextView.setTextColor(mSummaryColor);
			}else {
				holder.mSummaryTextView.setVisibility(View.GONE);
			}
			
			// 左側padding幅を設定
			holder.rootView.setPadding(menuData.getLeftPadding(), 0, 0, 0);
			
			// Read back by the click and long-click listeners in ItemViewHolder.
			holder.rootView.setTag(position);
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
			View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.base_menu_item, vg,false);
			return new ItemViewHolder(v); 
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
	};

	/**
	 * Index into mItemDataList of the last tapped row, starting at 0; getSelectMenuItemData reads
	 * it directly.
	 */
	int selectedPosition = 0;
	
	// HEADER VIEW
	private TextView mTitleTextView;
	
	// LIST VIEW
	private ArrayList<MenuItemData> mItemDataList;
	private RecyclerView mRecyclerView;
	private MenuItemListAdapter mAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private TextView mNoDataTextView;
	private LinearLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private LinearLayout mFootLinearLayout;
	
	private PreferenceDataUtil mPreferenceDataUtil;
	private int mTitleColor;
	private int mSummaryColor;
	private int mBarBackgroundColor;
	private int mBarTitleColor;
	
	/**
	 * Keyed by kind, so setUpShortCutKey replaces rather than adds entries; it holds the page-up
	 * and page-down actions.
	 */
	private HashMap<SHORT_CUT_KEY_KIND,ShortCutKeyAction> mShortCutKey = new HashMap<SHORT_CUT_KEY_KIND, ShortCutKeyAction>();
	
	private View mRootLayout;
	
	private class ShortCutKeyActionPageUp extends ShortCutKeyAction {
		public ShortCutKeyActionPageUp(ShortCutKeyData data) {
			super(data);
		}

		private Handler mHandler = new Handler(Looper.getMainLooper());
		private int mNewFocusPosition;
		
		@Override
		public void onAction() {
			// At the top (first visible 0) nothing scrolls and row 0 gets focus; otherwise the
			// list scrolls back by one screen height in rows. For example, with first 10 and last
			// 17 the list scrolls so row 3 is at the top, and focus goes to row 9, just above the
			// old top.
			int first_pos = mLinearLayoutManager.findFirstVisibleItemPosition();
			int last_pos = mLinearLayoutManager.findLastVisibleItemPosition();
			if(first_pos == 0) {
				mNewFocusPosition = 0;
			}else {
				int add = last_pos - first_pos;
				mNewFocusPosition = first_pos-add;
				if(mNewFocusPosition < 0) mNewFocusPosition = 0;
				mLinearLayoutManager.scrollToPositionWithOffset(mNewFocusPosition, 0);
				mNewFocusPosition = first_pos - 1;
				if(mNewFocusPosition < 0) mNewFocusPosition = 0;
			}
			// Posted to the main looper so the focus request runs after the scroll has laid out
			// rows; if the target row still has no view holder, focus is left unchanged.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					RecyclerView.ViewHolder newFocusViewHolder = mRecyclerView.findViewHolderForLayoutPosition(mNewFocusPosition);
					if(newFocusViewHolder !=null) {
						newFocusViewHolder.itemView.requestFocus();
					}
					
				}
			});
		}
		
	}
	
	private class ShortCutKeyActionPageDown extends ShortCutKeyAction {
		public ShortCutKeyActionPageDown(ShortCutKeyData data) {
			super(data);
		}

		private Handler mHandler = new Handler(Looper.getMainLooper());
		private int mNewFocusPosition;
		
		@Override
		public void onAction() {
			int first_pos = mLinearLayoutManager.findFirstVisibleItemPosition();
			int last_pos = mLinearLayoutManager.findLastVisibleItemPosition();
			// If the last item is already visible, focus jumps to it without scrolling; otherwise
			// the row after the last visible one is scrolled to the top and focused. For example,
			// with 50 items and last visible 17, row 18 moves to the top.
			if(last_pos == (mAdapter.getItemCount() - 1) ) {
				mNewFocusPosition = mAdapter.getItemCount()-1;
			}else {
				mNewFocusPosition = last_pos+1;
				if((mAdapter.getItemCount()-1) < mNewFocusPosition ) mNewFocusPosition = mAdapter.getItemCount()-1;
				mLinearLayoutManager.scrollToPositionWithOffset(mNewFocusPosition, 0);
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					RecyclerView.ViewHolder newFocusViewHolder = mRecyclerView.findViewHolderForLayoutPosition(mNewFocusPosition);
					if(newFocusViewHolder !=null) {
						newFocusViewHolder.itemView.requestFocus();
					}
					
				}
			});
		}
		
	}
	
	/**
	 * Handles only key-down events and returns false for all others. While the progress overlay is
	 * visible, key-down events are consumed with no action, so rows don't react. Otherwise the
	 * first action whose key code and Ctrl and Alt state match exactly runs and the event is
	 * consumed. HashMap iteration order is unspecified, which matters only if both actions share
	 * one binding.
	 */
	private boolean doShortCutKey(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			// The do/while(false) block lets the break jump to the return true that consumes the
			// event.
			do {
				if(isProgressVisible()) break;
				int key = event.getKeyCode();
				boolean isCtrl = (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0;
				boolean isAlt = (event.getMetaState() & KeyEvent.META_ALT_ON) != 0;
				for(ShortCutKeyAction action : mShortCutKey.values()) {
					if(action.getKeyCode() == key && action.isCtrlPress() == isCtrl && action.isAltPress() == isAlt) {
						action.onAction();
						return true;
					}
				}
				return false;
				
			}while(false);
			return true;
		}
		return false;
	}
	
	//****************************************************************************
	// 背景の半透明度・背景色を設定する
	//****************************************************************************
	private void setUpBackColor(){
		// The stored alpha replaces the background color's own alpha.
		int alpha = mPreferenceDataUtil.getAlpha();
		int back_color = mPreferenceDataUtil.getColorData(ColorType.MENU_BACKGROUND).get();
		mRootLayout.setBackgroundColor(Color.argb(alpha, Color.red(back_color), Color.green(back_color), Color.blue(back_color)));
	}
	
	private void setUpShortCutKey(){
		mShortCutKey.clear();
		SHORT_CUT_KEY_KIND kind = SHORT_CUT_KEY_KIND.MOVE_PAGE_UP;
		// Both page actions use the horizontal variant of the shortcut settings.
		ShortCutKeyData shortCutData = mPreferenceDataUtil.getShortCutSettingData(kind).getOfHorizontal();
		mShortCutKey.put(kind, new ShortCutKeyActionPageUp(shortCutData));
		kind = SHORT_CUT_KEY_KIND.MOVE_PAGE_DOWN;
		shortCutData = mPreferenceDataUtil.getShortCutSettingData(kind).getOfHorizontal();
		mShortCutKey.put(kind, new ShortCutKeyActionPageDown(shortCutData));
	}
	
	/**
	 * The adapter reads mTitleColor and mSummaryColor when it binds rows, so these must be loaded
	 * before the list is shown.
	 */
	protected void loadMenuColors() {
		mTitleColor = mPreferenceDataUtil.getColorData(ColorType.MENU_TITLE).get();
		mSummaryColor = mPreferenceDataUtil.getColorData(ColorType.MENU_SUMMARY).get();
		mBarBackgroundColor = mPreferenceDataUtil.getColorData(ColorType.MENU_BAR_BACKGROUND).get();
		mBarTitleColor = mPreferenceDataUtil.getColorData(ColorType.MENU_BAR_TITLE).get();
	}
	
	
	//****************************************************************************
	// (スクリーンを起動した直後に一度だけ)画面の作成を行う
	//****************************************************************************
	@Override
    public void onCreate(Object parameter) {
        super.onCreate(parameter);
        
        // Needed before onCreateView, which reads colors and shortcuts through it.
        mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
    }
	
	//****************************************************************************
	// 画面情報のインスタンスを生成して返す
	//****************************************************************************
	@Override
    public View onCreateView(LayoutInflater inflater) {
        super.onCreateView(inflater);
        
        // レイアウトを読み込む
        mRootLayout = inflater.inflate(R.layout.screen_base_menu, null);
        
        // The root layout must exist before this call, and the colors and shortcuts are loaded
        // before the adapter is created and binds rows.
        setUpBackColor();
        
        loadMenuColors();
        
        setUpShortCutKey();
        
        mProgressLayout = mRootLayout.findViewById(R.id.screen_base_menu_progress_layout);
        // An empty click listener makes the overlay take the taps, so rows beneath it don't
        // receive them while progress is shown.
        mProgressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//DO NOTHING
			}
		});
        
        mProgressBar = mRootLayout.findViewById(R.id.screen_base_menu_progress_bar);
        
        {
        	// TITLE
        	mTitleTextView = mRootLayout.findViewById(R.id.screen_base_menu_title_view);
        	String title = onLoadTitle();
        	// A null title removes the header entirely.
        	if(title == null) {
        		mTitleTextView.setVisibility(View.GONE);
        	}else {
        		mTitleTextView.setText(title);
        	}
        }
        
        {
        	// MENU LIST
        	mRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.screen_base_menu_recycle_view);
        	mLinearLayoutManager = new LinearLayoutManager(getActivity());
        	mRecyclerView.setLayoutManager(mLinearLayoutManager);
        	mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        	
        	// A fresh list on each onCreateView, filled by the subclass and shared with the
        	// adapter by reference.
        	mItemDataList = new ArrayList<MenuItemData>();
        	onLoadItemList(mItemDataList);
        	mAdapter = new MenuItemListAdapter(mItemDataList);
        	mRecyclerView.setAdapter(mAdapter);
        	
        	mNoDataTextView = mRootLayout.findViewById(R.id.screen_base_menu_no_data_view);
        	// The empty check runs only here; refreshItems doesn't switch these views later.
        	if(mItemDataList.size() == 0) {
        		mNoDataTextView.setVisibility(View.VISIBLE);
        		mRecyclerView.setVisibility(View.GONE);
        	}else {
        		mNoDataTextView.setVisibility(View.GONE);
        		mRecyclerView.setVisibility(View.VISIBLE);
        	}
        	
        }
        
        {
        	mFootLinearLayout = (LinearLayout) mRootLayout.findViewById(R.id.screen_base_menu_foot_layout);
        	View footLayout = onLoadFooterView(inflater);
        	// The footer is optional; null from onLoadFooterView leaves the foot layout empty.
        	if(footLayout != null) mFootLinearLayout.addView(footLayout);
        }
        
        return mRootLayout;
    }
	
	protected PreferenceDataUtil getPreferenceDataUtil() {
		return mPreferenceDataUtil;
	}
	
	public abstract String onLoadTitle();
	
	public abstract void onLoadItemList(ArrayList<MenuItemData> item_list);
	
	/**
	 * 選択した時の動作を行う
	 * 
	 * @param position : リスト内の位置(0～)
	 * @param data : 選択したリスト項目のデータ
	 */
	public abstract void onItemSelect(int position,MenuItemData data);
	
	public void onItemLongSelect(int position,MenuItemData data) {
		//DO NOTHING
	}
	
	protected boolean isSelectionHighlighted() {
		return false;
	}
	
	public View onLoadFooterView(LayoutInflater inflater) {
		return null;
	}

	public ArrayList<MenuItemData> getItemDataList(){
		return mItemDataList;
	}
	
	public int getSelectPosition() {
		return selectedPosition;
	}

	public void setSelectPosition(int pos) {
		selectedPosition = pos;
	}
	
	/**
	 * Precondition: the list is not empty and selectedPosition is in range, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public MenuItemData getSelectMenuItemData() {
		return mItemDataList.get(selectedPosition);
	}
	
	/**
	 * Shows or hides the overlay and the bar together, using GONE when hidden; isProgressVisible
	 * checks only the overlay layout.
	 */
	protected void setProgressVisible(boolean visible) {
		if(visible) {
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		}else {
			mProgressLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	protected boolean isProgressVisible() {
		return mProgressLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Rebinds every row after a subclass edits getItemDataList; the empty-list message is not
	 * updated here.
	 */
	protected void refreshItems() {
		mAdapter.notifyDataSetChanged();
	}
}
