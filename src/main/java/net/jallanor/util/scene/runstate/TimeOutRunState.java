/*
 * Paces a loop: each onRun calls onTick and then sleeps for whatever remains of the interval,
 * which is 100 ms by default.
 */
package net.jallanor.util.scene.runstate;

import java.util.Calendar;

/**
 * Runs {@link #onTick()} and then sleeps out the rest of the interval.
 */
public class TimeOutRunState implements RunState {

	public TimeOutRunState() {
		init(100);
	}

	/**
	 * 初期化処理
	 * 
	 * @param l_interval
	 */
	private void init(long l_interval) {
		mLastTime = Calendar.getInstance().getTimeInMillis();
		setInterval(l_interval);
	}

	public TimeOutRunState(long l_interval) {
		init(l_interval);
	}

	public void setInterval(long l_interval) {
		mInterval = l_interval;
	}

	@Override
	public void onRun() {
		long checkTime = Calendar.getInstance().getTimeInMillis();

		onTick();

		long checkTime2 = Calendar.getInstance().getTimeInMillis();

		// For example, an interval of 100 and a 30 ms tick sleep 70 ms; a tick longer than the
		// interval skips sleeping.
		long sleepTime = mInterval - (checkTime2 - checkTime);

		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onTick() {

	}

	private long mLastTime = 0;
	private long mInterval = 100;
}
