/*
 * Renders a Model with the fixed-function GL10 pipeline. onSurfaceCreated enables depth testing,
 * smooth shading, normalisation and light 0, and onSurfaceChanged sets a 45-degree perspective
 * projection. onDrawFrame walks the groups, setting each one's material and its vertex and normal
 * buffers before drawing its triangles. setModel may be called at any time, and a null model draws
 * nothing.
 */
package net.jallanor.util.glview.modelvieweretude;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a Model's groups with GL10. onDrawFrame neither clears the frame nor resets the model
 * view matrix, so it can be called from inside a sprite's draw.
 */
public class ModelViewerRenderer implements GLSurfaceView.Renderer {
    private Model m_model;

    /**
     * Takes effect on the next frame drawn.
     */
    public void setModel(Model model) {
        m_model = model;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // normals are scaled with the model matrix, so they are renormalised
        gl.glEnable(GL10.GL_NORMALIZE);
        // GL_LIGHT0 is the light a GlBaseRender sets from its LightSetting each frame
        gl.glEnable(GL10.GL_LIGHT0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The aspect ratio is width over height, so a 1080 by 1920 surface gives 0.5625. Anything
        // nearer than 0.1 or farther than 100 is clipped.
        GLU.gluPerspective(gl, 45f, (float) width / height, 0.1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Leaves the model view matrix current, so later transforms apply to the model and not to
        // the projection.
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (m_model == null) {
            return;
        }
        // Lighting is on only while the model is drawn, so sprites drawn after it stay unlit.
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        for (int i = 0; i < m_model.getGroupCount(); i++) {
            Group group = m_model.getGroup(i);
            Material material = group.m_material;
            // A group without a material keeps whatever material the previous group set, since GL
            // material state persists between groups.
            if (material != null) {
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, material.m_f4Ambient, 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, material.m_f4Diffuse, 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, material.m_f4Specular, 0);
                gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, material.m_fShininess);
            }
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, group.m_fbVertex);
            // The normal array is switched per group because a group may lack normals; left
            // enabled, it would make GL read the previous group's normals.
            if (group.m_fbNormal != null) {
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
                gl.glNormalPointer(GL10.GL_FLOAT, 0, group.m_fbNormal);
            } else {
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
            }
            // The count is in vertices, three for each triangle.
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, group.m_iCountVertex);
        }
        // Client arrays and lighting are switched off, so the draws that follow don't inherit
        // them.
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_LIGHTING);
    }
}
