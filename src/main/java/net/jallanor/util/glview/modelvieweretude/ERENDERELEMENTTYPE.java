/*
 * Lists four render element kinds, none, point, line and face, with fixed codes 0 to 3.
 */
package net.jallanor.util.glview.modelvieweretude;

public enum ERENDERELEMENTTYPE {
    RET_NONE(0x00),
    RET_POINT(0x01),
    RET_LINE(0x02),
    RET_FACE(0x03);

    private int value;
    ERENDERELEMENTTYPE(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
