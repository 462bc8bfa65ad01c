/*
 * Receives a consent step's outcome, ok or ng, and visibility changes.
 */
package net.jallanor.util.startup;

public interface BaseAgreeResultInterface {
    void show();
    void hide();

    void ok();
    void ng();
}
