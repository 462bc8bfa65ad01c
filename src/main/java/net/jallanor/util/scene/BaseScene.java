/*
 * Holds the activity, GL handle, view, screen and scene manager that are injected through setters,
 * and keeps a resumed flag that onResume sets and onPause clears. The getters and forwarding
 * methods use those references directly, so they need the setters to have run first;
 * SceneManager's push and replace tasks call the setters before onCreate. onRun hands off to an
 * optional RunState, and onDestroy drops it.
 */
package net.jallanor.util.scene;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.app.UtilApplication;
import net.jallanor.util.scene.runstate.RunState;
import net.jallanor.util.screen.GameScreen;
import net.jallanor.util.view.GlBaseView;

public class BaseScene {

	private Activity mActivity;

	private GL10 mGL;

	private GlBaseView mGlBaseView;

	private GameScreen mGameScreen;

	boolean resumed = false;
	
	private SceneManager mSceneManager;
	
	RunState runState;
	
	/**
	 * Builds a new Point from the GL view's width and height on each call, so setGlBaseView must
	 * have run first.
	 */
	public Point getViewSize(){
		Point p = new Point();
		p.x = mGlBaseView.getWidth();
		p.y = mGlBaseView.getHeight();
		return p;
	}
	public void onRun(){
		if(runState!=null){
			runState.onRun();
		}
	}
	
	public Activity getActivity() {
		return mActivity;
	}

	public GL10 getGL() {
		return mGL;
	}

	public GameScreen getGameScreen() {
		return mGameScreen;
	}

	public GlBaseView getGlBaseView() {
		return mGlBaseView;
	}

	public Resources getResources(){
		return mActivity.getResources();
	}

	public RunState getRunState() {
		return runState;
	}
	public SceneManager getSceneManager() {
		return mSceneManager;
	}

	public String getString(int id){
		return mActivity.getString(id);
	}

	/**
	 * SceneManager's pause and resume tasks check this flag so they don't repeat onPause or
	 * onResume on the top scene.
	 */
	public boolean isResume() {
		return resumed;
	}

	public void onCreate() {
	}
	public void onDestroy(){
		runState = null;
	}
	public void onEvent(Object event){
		
	}
	public void onPause() {
		resumed = false;
	}

	public void onResume() {
		resumed = true;
	}
	
	public void popScene(){
		mGameScreen.popScene();
	}
	
	public void pushScene(BaseScene scene) {
		mGameScreen.pushScene(scene);
	}
	
	
	public void requestLoadTexture(GlBaseView.OnLoadTexture event){
		mGlBaseView.requestLoadTexture(event);
	}


	public void requestRender() {
		mGlBaseView.requestRender();
	}

	/**
	 * Casts the activity's Application to UtilApplication, so it throws ClassCastException when
	 * another Application class is in use.
	 */
	public void sendAnalyticsScreen(String screen){
		UtilApplication app = (UtilApplication)getActivity().getApplication();
		app.sendAnalyticsScreen(screen);
	}
	
	/**
	 * Posts the event through the scene manager's task queue, so the target's onEvent runs later,
	 * not within this call.
	 */
	public void sendEvent(BaseScene scene,Object event){
		mSceneManager.eventScene(scene,event);
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setGL(GL10 gl) {
		mGL = gl;
	}

	public void setGameScreen(GameScreen gameScreen) {
		mGameScreen = gameScreen;
	}

	public void setGlBaseView(GlBaseView view) {
		mGlBaseView = view;
	}

	public void setRunState(RunState state) {
		this.runState = state;
	}
	
	public void setSceneManager(SceneManager s) {
		mSceneManager = s;
	}
	
	
	

}
