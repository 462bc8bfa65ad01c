/*
 * Wraps one Android SoundPool set up for media playback. Each load registers a sound and records
 * its id, so unloadAll and cleanUp can unload all of them before the pool is released. play and
 * stop go straight to the pool.
 */
package net.jallanor.util.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;
import java.util.LinkedList;

public class SoundPoolUtil {

    private Context mContext;
    private SoundPool mSoundPool;
    private SoundPool buildSoundPool(int maxStreams) {
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        return new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(maxStreams)
                .build();
    }

    public SoundPoolUtil(Context context, int maxStreams) {
        mContext = context;
        // maxStreams caps how many sounds can play at the same time.
        mSoundPool = buildSoundPool(maxStreams);
    }

    /**
     * Afterwards mSoundPool is null, so load, loadFromAssets, play and stop must not be called
     * again; a second cleanUp does nothing.
     */
    public void cleanUp() {
        if (mSoundPool != null) {
            unloadAll();
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        cleanUp();
    }

    LinkedList<Integer> loadedSoundIds = new LinkedList<Integer>();
    public int load(int resSoundId) {
        return load(resSoundId, 1);
    }
    public int load(int resSoundId, int priority) {
        // Loading runs asynchronously, so play the returned id only after the load-complete
        // listener reports it.
        int iId = mSoundPool.load(mContext, resSoundId, priority);
        loadedSoundIds.add(iId);
        return iId;
    }

    public int loadFromAssets(String path) throws IOException {
        return loadFromAssets(path, 1);
    }
    public int loadFromAssets(String path, int priority) throws IOException {
        // path is relative to the app's assets folder; openFd throws IOException when the file is
        // missing or stored compressed.
        AssetFileDescriptor afd = mContext.getAssets().openFd(path);
        int iId = mSoundPool.load(afd, priority);
        loadedSoundIds.add(iId);
        return iId;
    }

    public int play(int soundId) {
        // Full volume on both channels, priority 0, no repeat and normal speed.
        return play(soundId, 1f, 1f, 0, 0, 1.0f );
    }
    public int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        // Returns a stream id to pass to stop, or 0 when playback fails.
        return mSoundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }

    public void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        if( mSoundPool != null ) {
            mSoundPool.setOnLoadCompleteListener(listener);
        }
    }

    public void stop(int streamID) {
        mSoundPool.stop(streamID);
    }

    public void unloadAll() {
        if( mSoundPool != null ) {
            for(int i = 0; i < loadedSoundIds.size(); i++) {
                mSoundPool.unload(loadedSoundIds.get(i));
            }

        }
    }
}
