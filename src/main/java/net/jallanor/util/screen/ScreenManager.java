/*
 * Keeps a stack of screens for one activity task, each entry pairing a screen object with its root
 * view and the request code it was pushed with, and shows only the top entry's view inside a
 * container. Instances are shared through a static map keyed by task ID, and setIF must be called
 * before any method that uses the container, inflater or activity. Lifecycle, key, motion,
 * activity-result and permission callbacks go to the top screen only, while push, pop and replace
 * pause, destroy, create and resume screens around each stack change. A nonzero save value makes
 * onCreate, onNewIntent and onDestroy skip their work, so the stack survives a configuration
 * change until restore resets it.
 */
package net.jallanor.util.screen;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;

import net.jallanor.util.activity.ScreenActivity;
import net.jallanor.util.develop.Debug;

/**
 * 複数の画面を管理するクラス
 * 
 */
public class ScreenManager {

	/**
	 * 管理クラスのHashMap
	 */
	static HashMap<Long, ScreenManager> instances = new HashMap<Long, ScreenManager>();
	
	/**
	 * コンテナー
	 */
	private ViewGroup mContainer;

	/**
	 * ScreenActivity
	 */
	private ScreenActivity mScreenActivity;

	/**
	 * 管理されているScrenDataのArrayList
	 */
	ArrayList<ScreenData> screenDataList = new ArrayList<ScreenData>();

	/**
	 * 結果を持っているかのフラグ
	 */
	boolean hasResult = false;

	/**
	 * 結果を持っている場合セットするところ
	 */
	Object result;

	/**
	 * インスタンス番号つまりはタスクID
	 */
	private long mID;

	/**
	 * セーブ状態か
	 */
	int saveConfig = 0;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater mLayoutInflater;

	/**
	 * コンストラクター
	 * 
	 * @param instanceID
	 */
	public ScreenManager(long instanceID) {
		this.mID = instanceID;
	}

	/**
	 * インスタンスIDに対応するScreenManagerを返す。なければ生成して登録する
	 * @param instanceID
	 * @return
	 */
	public static ScreenManager getInstance(long instanceID) {
		// Repeated calls with the same task ID return the one stored instance until onDestroy
		// removes it from the shared map; after that a fresh, empty manager is created.
		ScreenManager instance = instances.get(instanceID);
		if (instance == null) {
			instance = new ScreenManager(instanceID);
			instances.put(instanceID, instance);
		}
		return instance;
	}

	/**
	 * 引数で指定されたインデックスのScreenDataを返す
	 * 
	 * @param index
	 * @return
	 */
	private ScreenData getScreenData(int index) {
		// Index 0 is the bottom of the stack and size - 1 the top; an index at or past the size
		// yields null rather than an exception.
		if (index < screenDataList.size()) {
			return screenDataList.get(index);
		}
		return null;
	}

	/**
	 * 最上位のScreenDataを返す
	 * 
	 * @return
	 */
	private ScreenData getTopScreenData() {
		ScreenData screenData = null;
		if (screenDataList.size() > 0) {
			// The last list element is the top of the stack, since push appends to the end and pop
			// removes from it.
			screenData = screenDataList.get(screenDataList.size() - 1);
		}
		return screenData;
	}


	/**
	 * 最上位のScreenDataを
	 * リストから削除する
	 */
	private void removeTopScreenData() {
		// Does nothing on an empty stack, so callers can loop until the count reaches zero.
		if (screenDataList.size() > 0) {
			screenDataList.remove(screenDataList.size() - 1);
		}
	}

	/**
	 * 画面の向きが変わったとき
	 */
	public void changeOrientation() {
		// Only the top screen is asked for a new view; if it returns null, the current view stays
		// attached and nothing changes.
		ScreenData sd = getTopScreenData();
		if (sd != null) {
			View v = sd.screen.onChangeOrientation(mLayoutInflater);
			if (v != null) {
				// 同じ参照をコンテナに持っているのでViewは消すそれ以外は同じまま
				mContainer.removeAllViews();
				// The entry's view reference is swapped so that later push, pop and restore detach
				// and reattach the new view rather than the old one.
				sd.view = v;
				mContainer.addView(sd.view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				v.invalidate();
			}
		}
	}


	/**
	 * コンテナからViewをすべて削除する。Viewが削除されたところで Activityは終了するはずで、最後に何か後片付けをするための関数
	 */
	public void clear() {
		// Views are detached first, then screens are torn down from top to bottom; a screen still
		// in RESUME is paused before onDestroy, giving the same pause-then-destroy order as pop.
		mContainer.removeAllViews();

		while (getScreenStackedCount() != 0) {
			BaseScreen screen = getTopScreen();

			if (screen != null) {
				if (screen.getState() == BaseScreen.STATE.RESUME)
					screen.onPause();

				screen.onDestroy();
			}
			// The entry is removed even when its screen is null, so the loop always moves toward a
			// zero count.
			removeTopScreenData();
		}
	}

	/**
	 * 引数で指定されたインデックスのBaseScreenを返す
	 * 
	 * @param index
	 * @return
	 */
	public BaseScreen getScreen(int index) {
		ScreenData screenData = getScreenData(index);
		return (screenData != null) ? screenData.screen : null;
	}

	/**
	 * 最上位のBaseScreenClassを返す
	 */
	public BaseScreen getTopScreen() {
		ScreenData sd = getTopScreenData();
		return (sd != null) ? sd.screen : null;
	}


	/**
	 * Results go only to the top screen; an empty stack or a top entry without a screen drops the
	 * result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ScreenData sd = getTopScreenData();
		if (sd == null)
			return;
		if (sd.screen == null)
			return;

		sd.screen.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 戻るボタンが押されたとき
	 */
	public boolean onBackPressed() {
		// Returns false when there is no top screen; otherwise the top screen's own answer is
		// returned.
		ScreenData sd = getTopScreenData();
		if (sd == null)
			return false;
		if (sd.screen == null)
			return false;
		
		return sd.screen.onBackPressed();
	}


	/**
	 * 保存状態でなければ最上位の画面のonCreateを呼ぶ
	 * 
	 * @param extraParam
	 */
	public void onCreate(Object extraParam) {
		// With a saved configuration the stacked screens already exist, so their onCreate is not
		// repeated; otherwise only the top screen is created here.
		if (saveConfig == 0) {
			BaseScreen screen = getTopScreen();
			if (screen != null) {
				screen.onCreate(extraParam);
			}
		}
	}

	/**
	 * When saveConfig is nonzero, both the screens and the map entry are kept, so getInstance with
	 * the same task ID returns this manager with its stack intact.
	 */
	public void onDestroy() {
		// コンフィグ変更の場合はすべてのScrrenを保存する
		if (saveConfig == 0) {
			// 個別の画面の破壊を行う
			clear();

			// タスクIDの削除
			instances.remove(Long.valueOf(mID));
		}
	}

	/**
	 * コントローラーのタッチ.モーションイベント
	 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Same forwarding rule as the key handlers: false on an empty stack or a missing screen,
		// otherwise the top screen decides.
		ScreenData sd = getTopScreenData();
		if (sd == null)
			return false;
		if (sd.screen == null)
			return false;

		return sd.screen.onGenericMotionEvent(event);
	}

	/**
	 * キー押下イベントを最上位の画面に渡す
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ScreenData sd = getTopScreenData();
		if (sd == null)
			return false;
		if (sd.screen == null)
			return false;

		return sd.screen.onKeyDown(keyCode, event);
	}

	/**
	 * キー解放イベントを最上位の画面に渡す
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ScreenData sd = getTopScreenData();
		if (sd == null) {
			return false;
		} else {
			if (sd.screen == null)
				return false;
		}
		return sd.screen.onKeyUp(keyCode, event);
	}

	/**
	 * ScreenActivityのonNewIntent()にマッピングさせる
	 * 
	 * @param intent
	 */
	public void onNewIntent(Intent intent) {
		// コンフィグ変更の場合は何も実行しない
		if (saveConfig == 0) {
			BaseScreen screen = getTopScreen();
			if (screen != null) {
				screen.onNewIntent(intent);
			}
		}
	}

	/**
	 * ScreenActivity.onPause()にマッピングさせる
	 */
	public void onPause() {
		// Only a screen in RESUME is paused, so repeated pause calls do not pause it twice;
		// onResume mirrors this by acting only on PAUSE.
		BaseScreen screen = getTopScreen();
		if (screen != null && screen.getState() == BaseScreen.STATE.RESUME) {
			screen.onPause();
		}
	}

	/**
	 * アプリで必要な権限がシステムから拒否されたかを知らせる
	 * @param requestCode 自分で指定したリクエストコード
	 * @param permissions 権限名の配列
	 * @param grantResults 権限が付与されたかどうかの配列	e.g. PackageManager.PERMISSION_GRANTED
	 *                     インデックスはpermissionsと同じ
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ScreenData sd = getTopScreenData();
		if (sd == null)
			return;
		if (sd.screen == null)
			return;

		sd.screen.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * ScreenActivity.onResume()にマッピングさせる
	 */
	public void onResume() {
		BaseScreen screen = getTopScreen();
		if (screen != null && screen.getState() == BaseScreen.STATE.PAUSE) {
			screen.onResume();
		}
	}

	/**
	 * ScreenActivity.onStart()にマッピングさせる
	 */
	public void onStart() {
		// onStart and onStop are forwarded to the top screen without any state check.
		BaseScreen screen = getTopScreen();
		if (screen != null) {
			screen.onStart();
		}
	}

	/**
	 * ScreenActivity.onStop()にマッピングさせる
	 */
	public void onStop() {
		BaseScreen screen = getTopScreen();
		if (screen != null) {
			screen.onStop();
		}
	}

	/**
	 * 画面の戻りをする関数
	 */
	public void pop() {
		// requestCode stays 0 when the top entry or its screen is missing; otherwise the code
		// given at push time is later handed to the screen below, together with any pending
		// result.
		ScreenData screenData = getTopScreenData();
		int requestCode = 0;
		if (screenData != null && screenData.screen != null) {
			if (screenData.screen.getState() == BaseScreen.STATE.RESUME)
				screenData.screen.onPause();

			screenData.screen.onDestroy();

			// The view is detached from whatever parent currently holds it before the container is
			// emptied.
			ViewParent parent = screenData.view.getParent();

			if(parent instanceof ViewGroup)
			{
				ViewGroup viewgroup = (ViewGroup)parent;
				viewgroup.removeView(screenData.view);
			}
			requestCode = screenData.requestCode;
		}

		// 先にヘッダーやフッターコンテナを削除する
		mContainer.removeAllViews();

		// リストから最上位のScreenDataを消す
		Debug.Develop("pop mScreenDataList.size()=" + screenDataList.size());
		// After the removal the new top is the screen beneath; an empty stack leaves the container
		// empty and nothing is resumed.
		removeTopScreenData();
		screenData = getTopScreenData();
		if (screenData != null) {
			// The lower screen's view was set GONE by push, so it is made visible again when it is
			// reattached.
			mContainer.addView(screenData.view);
			screenData.view.setVisibility(View.VISIBLE);
			screenData.view.invalidate();
			// The pending result is delivered once and the flag cleared. Example: screen B, pushed
			// with request code 5, calls setResult(x) and then pop, so screen A receives
			// onResult(5, x).
			if (hasResult) {
				screenData.screen.onResult(requestCode, result);
				hasResult = false;
			}
			// The activity reference is set again before onResume, so the screen uses the activity
			// currently held by the manager, which setIF may have replaced since the push.
			screenData.screen.setActivity(mScreenActivity);
			screenData.screen.onResume();
		}
	}


	/**
	 * 新しい画面表示をする関数
	 * 
	 * @param screen
	 */
	public void push(BaseScreen screen, Object extraParam, int requestCode) {
		// The previous top is paused unless already in PAUSE, then hidden and detached, but its
		// entry stays in the list so pop can reattach its view.
		ScreenData oldScreenData = getTopScreenData();
		if (oldScreenData != null) {
			if (oldScreenData.screen != null) {
				if (oldScreenData.screen.getState() != BaseScreen.STATE.PAUSE)
					oldScreenData.screen.onPause();

				oldScreenData.view.setVisibility(View.GONE);
				ViewParent parent = oldScreenData.view.getParent();

				if(parent instanceof ViewGroup)
				{
					ViewGroup viewgroup = (ViewGroup)parent;
					viewgroup.removeView(oldScreenData.view);
				}
			}
		}
		// 先にヘッダーやフッターコンテナを削除する
		mContainer.removeAllViews();

		Debug.Develop("push mScreenDataList.size()=" + screenDataList.size());
		// The activity is set before onCreate, and the view is inflated only after onCreate has
		// received extraParam; setRootView then records that view on the screen.
		screen.setActivity(mScreenActivity);
		screen.onCreate(extraParam);
		View view = screen.onCreateView(mLayoutInflater);
		screen.setRootView(view);

		// 新しい画面を表示
		mContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setVisibility(View.VISIBLE);

		view.invalidate();
		// リストに登録
		ScreenData newScreenData = new ScreenData(screen, view, requestCode);
		// The entry is added before onResume, so during onResume the new screen is already the top
		// screen and the stacked count includes it.
		screenDataList.add(newScreenData);
		screen.onResume();
	}

	/**
	 * タイトルとフッターを残したまま、Screen画面だけ入れ替える場合 替えた画面のView参照は同じ完全上書き
	 * 
	 * @param screen
	 *            入れ替える画面
	 * @param extraParam
	 *            入れ替える画面で使用するパラメータ
	 */
	public void replace(BaseScreen screen, Object extraParam) {
		// トップの画面がそのまま使える場合
		if (screen.isInheritanceView()) {
			// The current top entry and its view are reused: the old screen is paused if resumed
			// and destroyed, and the new screen is bound to the same view, so the entry's request
			// code and list position stay unchanged.
			ScreenData screenData = getTopScreenData();
			if (screenData != null && screenData.screen != null) {
				if (screenData.screen.getState() == BaseScreen.STATE.RESUME) {
					screenData.screen.onPause();
				}
				screenData.screen.onDestroy();
			} else {
				Debug.Error("画面の入れ替えで入れ替え前がないのはNG");
			}
			screen.setActivity(mScreenActivity);
			screen.onCreate(extraParam);
			screen.onInheritanceView(mLayoutInflater, screenData.view);
			screen.setRootView(screenData.view);
			screenData.view.invalidate();
			// Swapping the screen inside the existing entry keeps the stacked count the same.
			screenData.screen = screen;
			screen.onResume();
		} else {
			// Without an inherited view, the top entry is dropped and a new one added that carries
			// the old request code. Example: a top pushed with code 7 is replaced, and the new
			// entry also has 7, so a later pop still delivers results under 7.
			ScreenData screenData = getTopScreenData();
			int requestCode = 0;
			if (screenData != null && screenData.screen != null) {
				if (screenData.screen.getState() == BaseScreen.STATE.RESUME) {
					screenData.screen.onPause();
				}
				screenData.screen.onDestroy();
				screenData.screen = null;
				requestCode = screenData.requestCode;
				// 親のコンテナからViewを外す
				ViewParent parent = screenData.view.getParent();

				if(parent instanceof ViewGroup)
				{
					ViewGroup viewgroup = (ViewGroup)parent;
					viewgroup.removeView(screenData.view);
				}
			}
			// 先にヘッダーやフッターコンテナを削除する
			mContainer.removeAllViews();
			Debug.Develop("replace mScreenDataList.size()=" + screenDataList.size());
			// リストから最上位のScreenDataを消す
			removeTopScreenData();
			screen.setActivity(mScreenActivity);
			screen.onCreate(extraParam);
			View view = screen.onCreateView(mLayoutInflater);
			screen.setRootView(view);
	
			// 新しい画面を表示
			mContainer.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setVisibility(View.VISIBLE);
			view.invalidate();
			ScreenData newScreenData = new ScreenData(screen, view, requestCode);
			screenDataList.add(newScreenData);
			screen.onResume();
		}
	}

	/**
	 * 保存した画面をコンテナに戻し、保存状態を解除する
	 */
	public void restore() {
		// Only the top view is reattached, matching push and pop, which keep lower views detached;
		// the save state is then cleared so onCreate, onNewIntent and onDestroy act normally
		// again.
		ScreenData sd = getTopScreenData();
		if (sd != null) {
			mContainer.addView(sd.view);
		}
		saveConfig = 0;
	}

	/**
	 * 現在の画面の保存を行う
	 * 
	 * @param config
	 */
	public void save(int config) {
		// Views are detached so they have no parent and can be added to the container given by the
		// next setIF, because an Android view with a parent cannot be added elsewhere; the stack
		// itself is untouched.
		saveConfig = config;
		mContainer.removeAllViews();
	}

	/**
	 * すべてのScreenに通知を送る
	 * @param extraParam
	 */
	public void sendBroadCastEvent(Object extraParam) {
		// Every stacked screen receives the event, bottom first, including paused ones.
		for (int i = 0; i < screenDataList.size(); i++) {
			ScreenData sd = screenDataList.get(i);
			if (sd != null) {
				sd.screen.onEvent(extraParam);
			}
		}
	}

	/**
	 * 最上位のScreenに通知を送る
	 * @param extraParam
	 */
	public void sendEvent(Object extraParam) {
		// Only the top screen receives the event; on an empty stack it is ignored.
		ScreenData sd = getTopScreenData();
		if (sd != null) {
			sd.screen.onEvent(extraParam);
		}
	}

	/**
	 * ScreenManagerが必要とするインターフェースだけを渡す
	 */
	public void setIF(ScreenActivity screenActivity, ViewGroup container) {
		// The inflater is taken from the activity here, so this must run before push, replace,
		// changeOrientation, or anything else that inflates or touches the container.
		mScreenActivity = screenActivity;
		mLayoutInflater = mScreenActivity.getLayoutInflater();
		mContainer = container;
	}

	/**
	 * ScreenDataへの参照とViewだけを管理をするだけのクラス
	 * 
	 */
	class ScreenData {

		/**
		 * 画面
		 */
		BaseScreen screen;

		/**
		 * 画面のView ScreenClassのViewはここから参照する
		 */
		View view;

		/**
		 * 受け取り先の画面にResultをかえすためのリクエストコード
		 */
		int requestCode;

		ScreenData(BaseScreen newScreen, View newView, int newRequestCode) {
			screen = newScreen;
			view = newView;
			requestCode = newRequestCode;
		}
	}

	/**
	 * Resultをもたせる
	 * @param result
	 */
	public void setResult(Object result) {
		// The result is held until the next pop, which delivers it to the screen that becomes top;
		// a second setResult before that pop overwrites the first.
		this.result = result;
		hasResult = true;
	}

	/**
	 * 現在のスクリーンのコンフィグ保存機能の状態を取得します
	 * @return
	 */
	public int getSaveConfig() {
		// 0 means not saved; any other value is whatever save last received.
		return saveConfig;
	}

	/**
	 * Counts every stacked entry, including paused screens below the top.
	 */
	public int getScreenStackedCount() {
		return screenDataList.size();
	}

}
