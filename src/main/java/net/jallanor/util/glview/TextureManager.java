/*
 * Uploads Android bitmaps as OpenGL ES textures and keeps them in two static maps: texture id to a
 * Data record, and name to texture id. Both maps are updated together under a lock on the name
 * map, so loading a name that is already present returns its existing id instead of creating a
 * second texture. Deleting a texture removes both entries and clears its record. loadSprite builds
 * on this by loading or reusing one texture and cutting it into BaseSprite regions described by a
 * JSON resource.
 */
package net.jallanor.util.glview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.glview.sprite.BaseSprite;
import net.jallanor.util.util.DpDx;
import net.jallanor.util.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextureManager {

    /**
     * Shared by every decode; each resource load sets both fields before decoding.
     */
    private static final BitmapFactory.Options options = new BitmapFactory.Options();

    private static Map<Integer, Data> mTextures = new Hashtable<Integer, Data>();
    private static HashMap<String, Integer> mNameToTextureIDHashMap = new HashMap<String, Integer>();

    /**
     * Decodes the given drawable resource and loads it as a texture under the given name.
     * Returns 0 if the resource could not be decoded.
     */
    public static final int loadTexture(final GL10 gl, final Resources resources,
            final int resourceId, final String strName) {
        int retValue = 0;
        /* @NOTE You need to set this parameter in order to use png with alpha. */
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Turning off density scaling keeps the bitmap at the pixel size stored in the resource.
        options.inScaled = false;

        final Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
        // An undecodable resource creates no texture and the method returns 0.
        if (bitmap != null) {
            retValue = loadTexture(gl, resourceId, bitmap, strName);
        }

        return retValue;
    }

    /**
     * Load a texture from the given bitmap.
     * 
     * @param gl
     * @param bitmap
     * @param strName
     * @return the texture id
     */
    public static final int loadTexture(final GL10 gl, final Bitmap bitmap, final String strName) {
        // Bitmaps that do not come from a resource are recorded with resource id 0.
        return loadTexture(gl, 0, bitmap, strName);
    }

    /**
     * Load a texture from the given bitmap, reusing an existing texture of the same name.
     * 
     * @param gl
     * @param bitmap
     * @return the texture id
     */
    private static final int loadTexture(final GL10 gl, final int resourceId, final Bitmap bitmap,
            final String strName) {
        final int[] retValue = {0};
        // The lookup and the creation happen under one lock, so two callers with the same name
        // cannot both generate a texture; when the name exists, the passed bitmap is not uploaded.
        synchronized (mNameToTextureIDHashMap) {
            Integer texture = mNameToTextureIDHashMap.get(strName);
            if (texture == null) {
                gl.glGenTextures(1, retValue, 0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, retValue[0]);

                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,
                bitmap, 0);

                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

                // Unbinding leaves no texture bound, so later GL calls cannot change this one by
                // accident.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                addTexture(retValue[0], resourceId, bitmap, strName);
            } else {
                retValue[0] = texture;
            }
        }
        return retValue[0];
    }

    public static final void deleteAll(final GL10 gl) {
        // The ids are copied first because deleteTexture removes entries from mTextures, and
        // iterating the live key set while it changes would throw ConcurrentModificationException.
        final ArrayList<Integer> texIDs = new ArrayList<Integer>(mTextures.keySet());
        for (Integer texId : texIDs) {
            deleteTexture(gl, texId);
        }

    }

    /**
     * Deletes the texture with the given id and forgets its name.
     * @param retValue the texture id
     */
    public static final void deleteTexture(final GL10 gl, final int retValue
    ) {
        // Id 0 is never produced by glGenTextures, so it is skipped.
        if (retValue != 0) {
            synchronized (mNameToTextureIDHashMap) {
                if (mTextures.containsKey(retValue)) {
                    final Data data = mTextures.get(retValue);

                    final int[] tmp = {retValue};

                    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                    gl.glDeleteTextures(1, tmp, 0);

                    mTextures.remove(retValue);
                    // The name is found through the stored record, because only the id is passed
                    // in.
                    mNameToTextureIDHashMap.remove(data.name);
                    data.clear();
                }
            }
        }
    }

    /**
     * If the name is already mapped, it is pointed at the new id, and the old id keeps its own
     * record in mTextures.
     */
    public static final void addTexture(final int generatedTextureId, final int resourceId,
            final Bitmap bitmap, final String strName) {
        synchronized (mNameToTextureIDHashMap) {
            mTextures.put(generatedTextureId, new Data(resourceId, bitmap, strName));
            mNameToTextureIDHashMap.put(strName, generatedTextureId);
        }
    }

    /**
     * Replaces the content of the given texture with the bitmap.
     * @param gl
     * @param texture
     * @param x
     * @param y
     * @param bitmap
     */
    public static final void drawTextureBitmap(final GL10 gl, final int texture, final int x,
            final int y, final Bitmap bitmap) {
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        // The bitmap is written at offset 0,0 of mip level 0, so it must fit inside the texture's
        // existing size.
        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Bookkeeping for a loaded texture.
     */
    static class Data {

        int resourceId;
        Bitmap bitmap;
        String name;

        Data(final int rid, final Bitmap b, final String strName) {
            resourceId = rid;
            bitmap = b;
            name = strName;
        }

        /**
         * Drops the bitmap reference and the name once the texture is deleted.
         */
        void clear() {
            resourceId = 0;
            bitmap = null;
            name = null;
        }
    }

    public static final ArrayList<BaseSprite> loadSprite(final GL10 gl, final Context context,
            final int iResourceOfPNG, final int iResourceOfSpriteMetaJSON, final String strName) {
        final ArrayList<BaseSprite> spriteList = new ArrayList<BaseSprite>();
        final Resources res = context.getResources();
        final DpDx dp_dx = new DpDx(context);

        // If the name is missing, loadTexture decodes the PNG, and it still reuses the id if
        // another caller registered the name in the meantime.
        final Integer texture = mNameToTextureIDHashMap.get(strName);
        final int retTex = texture == null ? loadTexture(gl, res, iResourceOfPNG, strName)
                : texture;
        try {
            final InputStream inputStream = res.openRawResource(iResourceOfSpriteMetaJSON);
            // The whole resource is read into a buffer sized by available(), with a single read
            // call.
            final byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            final JSONObject jsonObject = new JSONObject(new String(buffer));
            final JSONArray jsonArray = jsonObject.getJSONArray("sprites");

            for (int i = 0; i < jsonArray.length(); i++) {
                final BaseSprite s = new BaseSprite();
                s.setTexture(retTex);
                JSONObject obj = jsonArray.getJSONObject(i);
                s.setName(JSONUtil.getJSONString(obj, "name"));

                obj = obj.getJSONObject("vertices");
                // Width and height are halved and truncated before conversion: a width of 101
                // gives 50.5, then 50, then dpToDx(50).
                s.setVerticesXY(dp_dx.dpToDx((int) (JSONUtil.getJSONFloat(obj, "width") / 2f)),
                        dp_dx.dpToDx((int) (JSONUtil.getJSONFloat(obj, "height") / 2f)));

                // The sprite entry is fetched again because obj now refers to its "vertices"
                // object.
                obj = jsonArray.getJSONObject(i).getJSONObject("ux");
                s.setUX(JSONUtil.getJSONFloat(obj, "x"), JSONUtil.getJSONFloat(obj, "y"),
                        JSONUtil.getJSONFloat(obj, "width"), JSONUtil.getJSONFloat(obj, "height"));

                spriteList.add(s);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return spriteList;
    }
}
