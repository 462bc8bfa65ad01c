/*
 * Calls onBoot only for boot-completed broadcasts; every incoming action is first passed to
 * Debug.Develop, and other actions are then ignored.
 */
package net.jallanor.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.jallanor.util.develop.Debug;

abstract public class OnBootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.Develop("OnBootReceiver.onReceive intent.getAction()="+intent.getAction());
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			onBoot(context);
		}
	}

	/**
	 * 再起動
	 */
	protected abstract void onBoot(Context context);

}
