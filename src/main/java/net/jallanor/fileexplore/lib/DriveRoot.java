/*
 * Contract for a drive root that carries a settable display name and a numeric root ID.
 */
package net.jallanor.fileexplore.lib;

/**
 * ドライブのルートを定義する。
 * Name,IDを保持する
 */
public interface DriveRoot {

	String getDriveName();

	long getRootID();

	void setDriveName(String name);

	void setRootID(long rootID);

}
