/*
 * A scene's run state, implemented as one onRun step per call.
 */
package net.jallanor.util.scene.runstate;

public interface RunState {

	/**
	 * 処理を実行します
	 */
	void onRun();

}
