/*
 * Draws centred quads with OpenGL ES 1.0 client arrays and loads bitmap resources into GL
 * textures. drawRectangle and drawTexture build four corner vertices around (x, y) and one RGBA
 * entry per vertex. drawTexture also builds texture coordinates. Both pack their arrays through
 * makeFloatBuffer and draw one triangle strip. drawCard calls drawTexture twice with opposite cull
 * modes so each side of the card gets its own texture. loadTexture decodes a resource, uploads it,
 * registers the new id with TextureManager and returns it, or 0 when decoding fails.
 */
package net.jallanor.util.glview.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.TextureManager;

public class GraphicUtil {
    public static final void drawCard(GL10 gl,
            float x, float y, float w, float h,
            int face_tex_id, int rev_tex_id,
            float r, float g, float b, float a) {
        // When face culling is enabled, culling back faces lets the first pass show face_tex_id
        // only while the front faces the viewer. Culling front faces for the second pass shows
        // rev_tex_id only from behind. The cull mode is still GL_FRONT after the method returns.
        gl.glCullFace(GL10.GL_BACK);
        drawTexture(gl, x, y, w, h, face_tex_id, r, g, b, a);
        gl.glCullFace(GL10.GL_FRONT);
        drawTexture(gl, x, y, w, h, rev_tex_id, r, g, b, a);
    }

    public static final void drawRectangle(GL10 gl, float x, float y, float w, float h,
            float r, float g, float b, float a) {

        // The corners are listed as (left, bottom), (right, bottom), (left, top), (right, top),
        // which is the order a triangle strip needs to cover the rectangle with two triangles. For
        // example, x=0, y=0, w=2, h=2 gives (-1,-1), (1,-1), (-1,1), (1,1).
        float[] vertices = new float[] {
                x - w / 2, y - h / 2,
                x + w / 2, y - h / 2,
                x - w / 2, y + h / 2,
                x + w / 2, y + h / 2
        };
        float[] color = new float[] {
                r, g, b, a,
                r, g, b, a,
                r, g, b, a,
                r, g, b, a
        };

        FloatBuffer vertexBuffer = makeFloatBuffer(vertices);
        FloatBuffer colorBuffer = makeFloatBuffer(color);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // Four strip vertices make two triangles. The vertex and colour arrays stay enabled after
        // this call.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

    }

    public static final void drawTexture(GL10 gl, float x, float y, float w, float h,
            int texId, float r, float g, float b, float a) {

        float[] vertices = new float[] {
                x - w / 2, y - h / 2,
                x + w / 2, y - h / 2,
                x - w / 2, y + h / 2,
                x + w / 2, y + h / 2
        };
        float[] color = new float[] {
                r, g, b, a,
                r, g, b, a,
                r, g, b, a,
                r, g, b, a
        };
        // Vertices with the smaller y take t=1. The bitmap's first (top) row, which is uploaded at
        // t=0, therefore lands on the larger-y edge.
        float[] textureCoords = new float[] {
                0, 1,
                1, 1,
                0, 0,
                1, 0,
        };

        FloatBuffer vertexBuffer = makeFloatBuffer(vertices /* 座標 */);
        FloatBuffer colorBuffer = makeFloatBuffer(color /* 色 */);
        FloatBuffer textureBuffer = makeFloatBuffer(textureCoords /* テクスチャ座標 */);


        // The colour buffer is enabled as the colour array so that the given RGBA tints the texture.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);       // Set The Vertex Pointer To Our Buffer
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);                // Enable Vertex Buffers

        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // Texturing, the texture coordinate array and the vertex array are switched off again, but
        // the colour array stays enabled.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }


    /**
     * The decode options are shared by every call. Turning inScaled off keeps the resource's
     * stored pixel size whatever the screen density, and ARGB_8888 asks for 32-bit pixels with
     * alpha.
     */
    private static final BitmapFactory.Options options = new BitmapFactory.Options();
    static {
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }
    public static final int loadTexture(GL10 gl, Resources resources, int resId, String name)
    {
        int[] textures = new int[]{0};


        Bitmap bmp = BitmapFactory.decodeResource(resources, resId, options);
        // A failed decode returns 0 before any GL texture name is generated.
        if(bmp == null) return 0;


        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        // This uploads only level 0, with no mipmaps. The linear filters set next keep the texture
        // usable, since a mipmapping minification filter would need the other levels.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0 /*border*/);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Unbinding stops later texture calls from changing this texture by accident.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

        // GL keeps its own copy of the pixels once they are uploaded, so the bitmap's memory is
        // released here. The recycled Bitmap object is still the one passed to TextureManager.
        bmp.recycle();

        TextureManager.addTexture(textures[0], resId, bmp, name);

        return textures[0];
    }

    public static FloatBuffer makeFloatBuffer(float[] arr) {
        // Each float takes 4 bytes, so 8 floats need a 32-byte buffer. GL reads client arrays from
        // direct buffers in native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        // put leaves the position at the end, so the buffer is rewound for GL to read from the
        // first element.
        fb.position(0);
        return fb;
    }


}
