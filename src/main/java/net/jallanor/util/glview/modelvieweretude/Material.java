/*
 * A plain holder read directly by ModelViewerRenderer. Each colour array needs at least four
 * entries, because glMaterialfv reads r, g, b and a from offset 0.
 */
package net.jallanor.util.glview.modelvieweretude;

/**
 * Colours (r, g, b, a) and shininess passed to glMaterial; the arrays are kept, not copied.
 */
public class Material {
    public Material(float[] f4Ambient, float[] f4Diffuse, float[] f4Specular, float fShininess) {
        m_f4Ambient = f4Ambient;
        m_f4Diffuse = f4Diffuse;
        m_f4Specular = f4Specular;
        m_fShininess = fShininess;
    }

    float[] m_f4Ambient;
    float[] m_f4Diffuse;
    float[] m_f4Specular;
    float m_fShininess;
}
