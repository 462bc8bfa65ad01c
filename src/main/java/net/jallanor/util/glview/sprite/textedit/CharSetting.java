/*
 * Per-character placement values keyed by a string. For example, an x of 0.5 on a character 20
 * pixels wide adds 10 pixels to its x position.
 */
package net.jallanor.util.glview.sprite.textedit;

/**
 * Rotation and offset of one character. angle is in degrees; x and y are fractions of the
 * character width and height that CharData adds to the drawing position.
 */
public class CharSetting {
    public String key;
    public float angle;
    public float x;
    public float y;

    public CharSetting(String key, float angle, float x, float y) {
        this.key = key;
        this.angle = angle;
        this.x = x;
        this.y = y;
    }
}
