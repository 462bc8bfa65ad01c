/*
 * Names the tracking states: none, or spin, pan or zoom.
 */
package net.jallanor.util.glview.modelvieweretude;

public enum ETRACKINGMODE {
    TM_NONE,
    TM_SPIN,
    TM_PAN,
    TM_ZOOM;
}
