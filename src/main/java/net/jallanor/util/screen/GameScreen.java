/*
 * A screen whose layout holds a GL view and an overlay frame. The scene manager is built only in
 * the GL setup callback, once a GL context exists. It then receives the start scene and the pause,
 * resume and destroy calls forwarded from the screen lifecycle. Subclasses supply the first scene
 * through getStartBaseScene.
 */
package net.jallanor.util.screen;

import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.R;
import net.jallanor.util.glview.OnEventListener;
import net.jallanor.util.scene.BaseScene;
import net.jallanor.util.scene.SceneManager;
import net.jallanor.util.util.DpDx;
import net.jallanor.util.view.GlBaseView;

/**
 * Screen hosting a GL view driven by a scene manager.
 */
public class GameScreen extends BaseScreen implements
        OnEventListener {

    // ===========================================================
    // Fields
    // ===========================================================

    private View mRootLayout;
    private GlBaseView mGlBaseView;
    private FrameLayout mFrameLayout;
    private SceneManager mSceneManager;
    private DpDx mDpDx;
    /**
     * Set after the first GL setup, so a later setup call does not build a second manager or push
     * the start scene again.
     */
    boolean sceneStarted = false;

    public GameScreen() {

    }

    public Handler getHandler() {
        return mHandler;
    }
    /**
     * Created with the screen, so it is bound to the looper of the thread that constructs it.
     */
    private Handler mHandler = new Handler();

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     *
     * @param saveInstanceState
     */
    @Override
    public void onCreate(Object saveInstanceState) {
        // Called first so the base state moves from NON to CREATE.
        super.onCreate(saveInstanceState);

        mDpDx = new DpDx(getActivity());

        // set stream
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     *
     * @param inflater
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater) {

        // super.onCreateView is not called, so the base state stays CREATE until onResume.
        mRootLayout = inflater.inflate(R.layout.screen_game, null);

        mGlBaseView = (GlBaseView) mRootLayout.findViewById(R.id.screen_game_ui_base_view);
        // Registers this screen as the view's event listener, whose callbacks include
        // onSetUpCallBack.
        mGlBaseView.setOnEventListener(this);

        mFrameLayout = (FrameLayout) mRootLayout.findViewById(R.id.screen_game_ui_over_layout);

        return mRootLayout;
    }

    /**
     * Returning null starts the manager with no scene pushed.
     */
    public BaseScene getStartBaseScene() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The manager is null until GL setup, so lifecycle calls made before then are skipped.
        if (mSceneManager != null) {
            mSceneManager.destroyScene();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSceneManager != null) {
            mSceneManager.pauseScene();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSceneManager != null) {
            mSceneManager.resumeScene();
        }
    }

    @Override
    public void onSetUpCallBack(GL10 gl) {
        // create the scene manager only once
        if (sceneStarted == false) {

            // Built here with the GL handle from the callback rather than in onCreate.
            mSceneManager = new SceneManager(getActivity(), this,
                    mGlBaseView, gl);

            BaseScene baseScene = getStartBaseScene();
            if (baseScene != null) {
                mSceneManager.pushScene(baseScene);
            }
            sceneStarted = true;
        }
    }

    /**
     * 
     * @param overView
     */
    public void addOverView(View overView) {
        mFrameLayout.addView(overView);
    }

    /**
     * 
     * @param overView
     */
    public void removeOverView(View overView) {
        mFrameLayout.removeView(overView);
    }

    /**
     * 
     * @param baseScene
     */
    public void pushScene(BaseScene baseScene) {
        // There is no null check here, so call this only after GL setup has created the manager.
        mSceneManager.pushScene(baseScene);
    }

    public void popScene() {
        mSceneManager.popScene();
    }
}
