/*
 * Keeps a stack of scenes and turns each request (push, pop, replace, pause, resume, event,
 * destroy) into an ApiTask posted to one task manager, so the public methods never touch the stack
 * themselves. Each task locks the manager and works on the top scene. Push and replace inject the
 * activity, screen, view and GL handle before onCreate and onResume, then make the new scene the
 * run target. When the queue empties, the run task is posted again, which keeps calling the top
 * scene's onRun.
 */
package net.jallanor.util.scene;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.screen.GameScreen;
import net.jallanor.util.task.ApiTask;
import net.jallanor.util.task.ApiTaskManager;
import net.jallanor.util.view.GlBaseView;

// 動作手順
/**
 * onCreate
 * onRun
 * onPause
 * onResume
 * onDestroy
 */
public class SceneManager {

	Activity activity;
	GlBaseView glBaseView;
	GL10 gl;
	GameScreen gameScreen;

	ArrayList<BaseScene> scenes = new ArrayList<BaseScene>();

	RunScene runScene;
	CustomApiTaskManager apiTaskManager;
	
	boolean destroyed = false;
	
	public SceneManager(Activity activity, GameScreen gameScreen,
			GlBaseView glBaseView, GL10 gl) {
		this.activity = activity;
		this.glBaseView = glBaseView;
		this.gl = gl;
		this.gameScreen = gameScreen;
		this.runScene = new RunScene(activity);
		this.apiTaskManager = new CustomApiTaskManager();
	}

	/**
	 * Posts the destroy task, then sleeps in one-second steps until the worker-exit callback sets
	 * destroyed, so the caller blocks at least until then.
	 */
	public void destroyScene() {
		// ApiTaskを利用して、順番を正しくする
		this.apiTaskManager.setApi(new DestroyScene(activity));
		while(!destroyed){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The event goes to the scene passed in, which need not be the top of the stack.
	 */
	public void eventScene(BaseScene scene,Object event){
		this.apiTaskManager.setApi(new EventScene(activity,scene,event));
	}
	
	public void pauseScene() {
		// ApiTaskを利用して、順番を正しくする
		this.apiTaskManager.setApi(new PauseScene(activity));
	}

	public void popScene() {
		// ApiTaskを利用して、順番を正しくする
		this.apiTaskManager.setApi(new PopScene(activity));
	}

	public void pushScene(BaseScene scene) {
		// ApiTaskを利用して、順番を正しくする
		this.apiTaskManager.setApi(new PushScene(activity, scene));
	}

	public void replaceScene(BaseScene scene) {
		// ApiTaskを利用して、順番を正しくする
		this.apiTaskManager.setApi(new ReplaceScene(activity, scene));
	}

	public void resumeScene() {
		// ApiTaskを利用して、順番を正しくする
		this.apiTaskManager.setApi(new ResumeScene(activity));
	}

	
	/**
	 * Posted each time the queue empties; it reads baseScene once into a local, so a concurrent
	 * setBaseScene cannot swap scenes in the middle of a call.
	 */
	class RunScene extends ApiTask{
		public RunScene(Context context) {
			super(context);
		}
		synchronized public void setBaseScene(BaseScene scene){
			this.baseScene = scene;
		}
		BaseScene baseScene;
		@Override
		public void doBackground() {
			BaseScene scene = this.baseScene;
			if(scene!=null){
				scene.onRun();	
			}
		}
	}
	/**
	 * Delivers the stored event to the scene chosen at posting time, and drops it when that scene
	 * is null.
	 */
	class EventScene extends ApiTask{
		public EventScene(Context context,BaseScene scene,Object event) {
			super(context);
			this.targetScene=scene;
			this.event = event;
		}
		synchronized public void setBaseScene(BaseScene scene){
			this.baseScene = scene;
		}
		BaseScene targetScene;
		BaseScene baseScene;
		Object event;
		@Override
		public void doBackground() {
			BaseScene scene = this.targetScene;
			if(scene!=null){
				scene.onEvent(event);
			}
		}
	}

	class CustomApiTaskManager extends ApiTaskManager{
		public CustomApiTaskManager() {
		}

		/**
		 * Handing runScene back to setApi whenever the queue drains makes the top scene's onRun
		 * repeat between scene requests.
		 */
		@Override
		protected void onQueueEmpty() {
			setApi(runScene);
		}

		@Override
		protected void onWorkerExit() {
			destroyed =true;
		}
	}
	class DestroyScene extends ApiTask{
		public DestroyScene(Context context) {
			super(context);

		}

		/**
		 * Scenes are destroyed without an onPause call; after that the stack is emptied and
		 * finishApi is called on the task manager.
		 */
		@Override
		public void doBackground() {
			synchronized (SceneManager.this) {
				// Every scene in the stack gets onDestroy, from the top down.
				for (int i = scenes.size() - 1; i >= 0; i--) {
					BaseScene scene = scenes.get(i);
					scene.onDestroy();
				}
				scenes.clear();
				apiTaskManager.finishApi();
			}
		}
	}

	class PauseScene extends ApiTask {

		public PauseScene(Context context) {
			super(context);
		}

		@Override
		public void doBackground() {
			synchronized (SceneManager.this) {
				// Pausing an empty stack or a top scene that is already paused does nothing.
				if (scenes.size() > 0) {
					BaseScene scene = scenes.get(scenes.size() - 1);
					if (scene.isResume()) {
						scene.onPause();
					}
				}
			}
		}
	}

	class PopScene extends ApiTask {

		public PopScene(Context context) {
			super(context);
		}

		/**
		 * With a stack of [A, B], B is paused, destroyed and removed, then A is resumed and made
		 * the run target; if nothing remains, Debug.Error is called and runScene is left
		 * unchanged.
		 */
		@Override
		public void doBackground() {
			synchronized (SceneManager.this) {
				if (scenes.size() > 0) {
					BaseScene scene = scenes.get(scenes.size() - 1);
					scene.onPause();
					scene.onDestroy();
					scenes.remove(scenes.size() - 1);
				}
				if (scenes.size() > 0) {
					BaseScene scene = scenes.get(scenes.size() - 1);
					scene.onResume();
					runScene.setBaseScene(scene);
				} else {
					// 初期ページか、コード的なミスか
					Debug.Error("復帰しすぎ");
				}
			}
		}
	}

	class PushScene extends ApiTask {
		BaseScene scene;

		public PushScene(Context context, BaseScene scene) {
			super(context);
			this.scene = scene;
		}

		@Override
		public void doBackground() {
			synchronized (SceneManager.this) {
				// The previous top is paused but stays on the stack so a later pop can resume it;
				// the new scene is created and resumed before it is added.
				if (scenes.size() > 0) {
					BaseScene lastScene = scenes.get(scenes.size() - 1);
					lastScene.onPause();
				}
				scene.setActivity(activity);
				scene.setGameScreen(gameScreen);
				scene.setGlBaseView(glBaseView);
				scene.setGL(gl);
				scene.setSceneManager(SceneManager.this);
				scene.onCreate();
				scene.onResume();
				scenes.add(scene);
				runScene.setBaseScene(scene);
			}
		}
	}

	class ReplaceScene extends ApiTask {
		BaseScene scene;

		public ReplaceScene(Context context, BaseScene scene) {
			super(context);
			this.scene = scene;
		}

		@Override
		public void doBackground() {
			synchronized (SceneManager.this) {
				// The old top is destroyed and removed before the new scene is set up, so the
				// stack depth stays the same; on an empty stack this behaves like a push.
				if (scenes.size() > 0) {
					BaseScene scene = scenes.get(scenes.size() - 1);
					scene.onPause();
					scene.onDestroy();
					scenes.remove(scenes.size() - 1);
				}
				scene.setActivity(activity);
				scene.setGameScreen(gameScreen);
				scene.setGlBaseView(glBaseView);
				scene.setGL(gl);
				scene.setSceneManager(SceneManager.this);
				scene.onCreate();
				scene.onResume();
				scenes.add(scene);
				runScene.setBaseScene(scene);
			}
		}
	}

	class ResumeScene extends ApiTask {

		public ResumeScene(Context context) {
			super(context);
		}

		@Override
		public void doBackground() {
			synchronized (SceneManager.this) {
				if (scenes.size() > 0) {
					BaseScene scene = scenes.get(scenes.size() - 1);
					// The isResume check keeps repeated resume requests from calling onResume
					// twice.
					if (!scene.isResume()) {
						scene.onResume();
					}
				}
			}
		}
	}
}
