/*
 * Names one undefined mode, a normal render mode and three picking modes.
 */
package net.jallanor.util.glview.modelvieweretude;

public enum ERENDERMODE {
    RM_UNDEFINE,
    RM_RENDER,
    RM_PICK_GROUPID,
    RM_PICK_ELEMENTTYPE,
    RM_PICK_ELEMENTID;
}
