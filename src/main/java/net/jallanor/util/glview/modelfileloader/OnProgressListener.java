/*
 * Callback that receives a current line count and a total while a model file is parsed.
 */
package net.jallanor.util.glview.modelfileloader;

public interface OnProgressListener {
	public void onProgress(int iProgress, int iTotal);
}
