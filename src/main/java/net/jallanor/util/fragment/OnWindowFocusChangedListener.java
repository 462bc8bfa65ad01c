/*
 * Callback for the hosting window gaining or losing focus.
 */
package net.jallanor.util.fragment;

public interface OnWindowFocusChangedListener {
    public void onWindowFocusChanged(boolean hasFocus);
}
