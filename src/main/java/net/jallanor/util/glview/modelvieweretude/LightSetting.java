/*
 * Holds one light's parameters as public fields, filled with defaults by the constructor. Each
 * instance takes its index from a static counter shared by all instances.
 */
package net.jallanor.util.glview.modelvieweretude;

import java.nio.FloatBuffer;

import net.jallanor.util.glview.util.GraphicUtil;

public class LightSetting {
    /**
     * Counts instances made so far; the shown code never resets it, so indices keep growing.
     */
    private static int mLightCount = 0;

    public LightSetting() {
        // The first instance gets index 0, the second 1, and so on.
        mLightIndex = mLightCount;
        ++mLightCount;

        m_bLightEnabled = false;
        // A w of 0 marks a direction, not a point, under the usual homogeneous convention, so this
        // default points along +z.
        m_fbLightPosition = GraphicUtil.makeFloatBuffer(new float[]{
                0f, 0f, 1f, 0f
        });
        m_fbLightAmbient = GraphicUtil.makeFloatBuffer(new float[]{
                0f, 0f, 0f, 1f
        });
        m_fbLightDiffuse = GraphicUtil.makeFloatBuffer(new float[]{
                0f, 0f, 0f, 1f
        });
        m_fbLightSpecular = GraphicUtil.makeFloatBuffer(new float[]{
                0f, 0f, 0f, 1f
        });
        // Points down -z by default.
        m_fbLightSpotDirection = GraphicUtil.makeFloatBuffer(new float[] {
                0f, 0f, -1f
        });
        m_fLightSpotExponent = 0f;
        // A 180 cutoff with exponent 0 gives no spot cone. Constant attenuation 1 with the others
        // 0 leaves intensity undimmed by distance.
        m_fLightSpotCutoff = 180f;
        m_fLightConstantAttenuation = 1f;
        m_fLightLinearAttenuation = 0f;
        m_fLightQuadraticAttenuation = 0f;
    }

    public int mLightIndex;

    public boolean m_bLightEnabled;
    public FloatBuffer m_fbLightPosition;
    public FloatBuffer m_fbLightAmbient;
    public FloatBuffer m_fbLightDiffuse;
    public FloatBuffer m_fbLightSpecular;
    public FloatBuffer m_fbLightSpotDirection;
    public float m_fLightSpotExponent;
    public float m_fLightSpotCutoff;
    public float m_fLightConstantAttenuation;
    public float m_fLightLinearAttenuation;
    public float m_fLightQuadraticAttenuation;
}
