/*
 * A thread that calls onDrawLooper about fps times a second and calls onFlipOffScreen after each
 * pass. Drawing, the fps settings and the enable flag share this object's lock, so the setters
 * wait for a pass in progress. start and stop set the loop flag, and forceStop also interrupts a
 * sleep so the thread ends sooner.
 */
package net.jallanor.util.uiview;

import net.jallanor.util.develop.Debug;

public class UiDrawLooper extends Thread {
	public interface CallBack {
		void onDrawLooper();
		void onFlipOffScreen();
	}
	
	private boolean mLoop = false;
	long fps = 20;
	long frameIntervalMs = 1000 / fps;
	long minSleepMs = 10;
	CallBack callBack;
	boolean drawEnabled = true;
	
	public UiDrawLooper(CallBack callback) {
		this.callBack = callback;
	}
	
	public synchronized void forceStop() {
		if(mLoop) {
			mLoop = false;
			interrupt();
		}
	}
	
	@Override
	public void run() {
		while( mLoop ) {
			long sleepMs;
			synchronized ( this ) {
				if( drawEnabled ) {
					long startMs = System.currentTimeMillis();
					callBack.onDrawLooper();
					long endMs = System.currentTimeMillis();
					// Sleeps for the rest of the frame: at 50 ms per frame a 35 ms draw sleeps 15
					// ms, while a 45 ms draw sleeps minSleepMs, 10, not 5.
					sleepMs = endMs - startMs;
					sleepMs = frameIntervalMs - sleepMs;
					if( sleepMs < minSleepMs ) {
						sleepMs = minSleepMs;
					}
				}
				else {
					sleepMs = frameIntervalMs;
				}
			}
			// Runs outside the lock, and also while drawing is disabled.
			callBack.onFlipOffScreen();
			if( sleepMs > 0 ) {
				// An interrupt only cuts the sleep short; the loop then checks mLoop again.
				try {
					sleep( sleepMs );
				}
				catch( InterruptedException e ) {
				}
			}
		}
	}
	
	public synchronized void setFps( long fps ) {
		this.fps = fps;
		// Integer division: the default 20 gives 50 ms, 3 gives 333, and 0 throws
		// ArithmeticException.
		frameIntervalMs = 1000 / fps;
	}
	
	public synchronized void setOnDrawLooperEnable( boolean val ) {
		drawEnabled = val;
	}
	
	@Override
	public synchronized void start() {
		if( !mLoop ) {
			// A Thread can start only once, so after a stop a new looper is needed. The flag is set
			// first, so the new thread's loop sees it.
			mLoop = true;
			super.start();
		}
	}

	public synchronized void stop(boolean join) {
		if( mLoop ) {
			mLoop = false;
			if( join ) {
				try {
					// Waits for the loop to end, which can take one more pass and sleep because
					// stop does not interrupt.
					join();
				}
				catch( Exception e ) {
					Debug.Error( "surfaceDestroyed Thread Join Error" );
				}
			}
		}
	}
	
	public synchronized long getFps() {
		return fps;
	}
	
	public synchronized boolean getOnDrawLooperEnable() {
		return drawEnabled;
	}
}
