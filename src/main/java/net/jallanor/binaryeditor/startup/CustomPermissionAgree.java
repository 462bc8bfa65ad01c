/*
 * Permission step of the startup agreement chain; it reuses PermissionAgree's constructor
 * unchanged and only supplies which permissions to request.
 */
package net.jallanor.binaryeditor.startup;

import android.Manifest;
import android.app.Activity;

import net.jallanor.util.startup.BaseAgreeActionInterface;
import net.jallanor.util.startup.BaseAgreeResultInterface;
import net.jallanor.util.startup.PermissionAgree;

public class CustomPermissionAgree extends PermissionAgree {

	public CustomPermissionAgree(Activity activity, BaseAgreeActionInterface actionInterface, BaseAgreeResultInterface resultInterface) {
		super(activity, actionInterface, resultInterface);
	}
	
	@Override
	public String[] getPermissionList() {
		
		// Builds a new array on each call, asking for external storage write and account access.
		return new String[] { 
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.GET_ACCOUNTS
		};
	}

}
