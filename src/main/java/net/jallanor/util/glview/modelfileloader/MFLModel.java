/*
 * A plain data holder that loaders such as ObjFileLoader fill. The counts match the arrays, so 4
 * vertices mean an af3Vertex of 12 floats.
 */
package net.jallanor.util.glview.modelfileloader;

/**
 * Indexed model as the file loaders read it. Vertices and normals are three floats each;
 * triangles index into them, and groups (a list from groupRoot) index into the triangles.
 * af3Normal and aMaterial are null when the file has none.
 */
public class MFLModel {
    public int iCountVertex;
    public int iCountNormal;
    public int iCountTriangle;

    public float[] af3Vertex;
    public float[] af3Normal;

    public MFLIndexedTriangle[] aIndexedTriangle;
    public MFLMaterial[] aMaterial;
    public MFLGroup groupRoot;
}
