/*
 * Draws a 3D OBJ model as a sprite. loadObjModelFromAssets must run before draw. It copies the
 * .mtl and .obj assets into the app's private files directory and loads the model from there. It
 * then sets up a ModelViewerRenderer with the current GL viewport size. draw applies the sprite's
 * rotation inside a pushed matrix and hands the frame to that renderer.
 */
package net.jallanor.util.glview.sprite;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.jallanor.util.glview.Rotation;
import net.jallanor.util.glview.modelvieweretude.Model;
import net.jallanor.util.glview.modelvieweretude.ModelFileLoader;
import net.jallanor.util.glview.modelvieweretude.ModelViewerRenderer;

public class ModelSprite extends BaseSprite{
	ModelViewerRenderer renderer;
	Context context;
	GL10 gl;
	
	public ModelSprite(GL10 gl) {
		this.gl = gl;
	}

	/**
	 * Streams the asset in 1024-byte chunks into a private file with the same name, replacing any
	 * earlier copy. An IOException is printed and not rethrown, so loading goes on after a failed
	 * copy.
	 */
	private void copToLocal(String filename){
		try {
			InputStream din = context.getAssets().open(filename);
			FileOutputStream fou = context.openFileOutput(filename, Context.MODE_PRIVATE);
			int n;
			byte []buffer = new byte[1024];
			// read returns -1 only at end of stream; a 0-byte read writes nothing and loops again.
			while((n = din.read(buffer)) >= 0){
				fou.write(buffer, 0, n);
			}
			fou.close();
			din.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void draw(GL10 gl) {
		// The push/pop pair keeps this sprite's rotation from carrying over to whatever is drawn
		// after it.
		gl.glPushMatrix();
		{
			Rotation rotation = this.rotation;
			if(rotation != null){
				gl.glRotatef(rotation.mX, 1, 0, 0);
				gl.glRotatef(this.rotation.mY, 0, 1, 0);
				gl.glRotatef(this.rotation.mZ, 0, 0, 1);
			}
			
			renderer.onDrawFrame(gl);
		}
		gl.glPopMatrix();
	}
	
	public void loadObjModelFromAssets(Context ctx, String filename){
		context = ctx;
		renderer = new ModelViewerRenderer();
		// Both files are written to the same files directory.
		copToLocal(filename + ".mtl");
		copToLocal(filename + ".obj");
		// The path is taken from the context's files directory, which is where openFileOutput wrote.
		Model model = ModelFileLoader.load(new File(context.getFilesDir(), filename + ".obj").getPath());
		renderer.setModel(model);
		renderer.onSurfaceCreated(gl, null);
		// The projection takes the size of the viewport the surface set.
		int viewport[] = new int[4];
		gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		// GL_VIEWPORT fills x, y, width, height, so indexes 2 and 3 are the width and height.
		renderer.onSurfaceChanged(gl, viewport[2], viewport[3]);
	}
}
