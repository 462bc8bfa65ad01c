/*
 * Holds one drawable group for ModelViewerRenderer, which reads these package-private fields
 * directly.
 */
package net.jallanor.util.glview.modelvieweretude;

import java.nio.FloatBuffer;

import net.jallanor.util.glview.util.GraphicUtil;

/**
 * Triangles of one group, three vertices of three floats each, held in buffers GL can read.
 * Normal and material may be null.
 */
public class Group {
    public Group(String strName, float[] afVertex, float[] afNormal, Material material) {
        m_strName = strName;
        // The count is in vertices: 9 floats make 3 vertices, one triangle, and glDrawArrays draws
        // exactly this many.
        m_iCountVertex = afVertex.length / 3;
        m_fbVertex = GraphicUtil.makeFloatBuffer(afVertex);
        if (afNormal != null) {
            m_fbNormal = GraphicUtil.makeFloatBuffer(afNormal);
        }
        m_material = material;
    }

    String m_strName;
    int m_iCountVertex;
    FloatBuffer m_fbVertex;
    FloatBuffer m_fbNormal;
    Material m_material;
}
