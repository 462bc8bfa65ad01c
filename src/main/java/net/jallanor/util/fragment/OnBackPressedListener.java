/*
 * Callback a fragment implements to report whether it handled back.
 */
package net.jallanor.util.fragment;

public interface OnBackPressedListener {
    public boolean onBackPressed();
}
