/*
 * A named group of model triangles with a material index, linked to the next group through
 * groupNext.
 */
package net.jallanor.util.glview.modelfileloader;

public class MFLGroup {

    public String strName;

    public int iCountTriangle;
    public int iIndexMaterial;

    public int[] aiIndexTriangle;

    public MFLGroup groupNext;

    public MFLGroup(final String name) {
        strName = name;
    }
}
