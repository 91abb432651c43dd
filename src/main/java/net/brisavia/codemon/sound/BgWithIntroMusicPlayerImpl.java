/*
 * Plays background music as a one-shot intro followed by an endless loop, using one MediaPlayer
 * for each part. load prepares both players from asset files. On Jelly Bean and later it chains
 * the intro to the loop so the platform starts the loop itself; on older versions onCompletion
 * starts the loop. mLoopHasStarted records which player is current, and start, pause and the two
 * restore methods use it. unload releases both players, so no other call may follow it.
 */
package net.brisavia.codemon.sound;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

public class BgWithIntroMusicPlayerImpl implements BgWithIntroMusicPlayer,
                                                   MediaPlayer.OnCompletionListener {

    private MediaPlayer mLoopPlayer;
    private MediaPlayer mIntroPlayer;

    private AssetManager mAssets;
    private String mIntroMusicPath;
    private String mLoopMusicPath;
    /**
     * Set to true when the intro finishes and back to false by load and restoreIntroAndLoop; it
     * decides which player start resumes.
     */
    private boolean mLoopHasStarted;

    public BgWithIntroMusicPlayerImpl(AssetManager assets, String introMusicPath, String loopMusicPath) {
        mAssets = assets;
        mIntroMusicPath = introMusicPath;
        mLoopMusicPath = loopMusicPath;

        mLoopPlayer = new MediaPlayer();
        mIntroPlayer = new MediaPlayer();

        load();
    }

    private void load() {
        // Each load begins at the intro, so start will play the intro first.
        mLoopHasStarted = false;

        try {
            AssetFileDescriptor loopfd = mAssets.openFd(mLoopMusicPath);
            // Assets inside the APK are read from an offset and length within a shared file
            // descriptor, so all three values are passed.
            mLoopPlayer.setDataSource(loopfd.getFileDescriptor(), loopfd.getStartOffset(), loopfd.getLength());
            loopfd.close();
            mLoopPlayer.setLooping(true);
            mLoopPlayer.setVolume(DEFAULT_MUSIC_VOLUME, DEFAULT_MUSIC_VOLUME);
            // prepare is synchronous, so creating this player blocks until both tracks are ready.
            mLoopPlayer.prepare();

            AssetFileDescriptor introfd = mAssets.openFd(mIntroMusicPath);
            mIntroPlayer.setDataSource(introfd.getFileDescriptor(), introfd.getStartOffset(), introfd.getLength());
            introfd.close();
            mIntroPlayer.setLooping(false);
            mIntroPlayer.setVolume(DEFAULT_MUSIC_VOLUME, DEFAULT_MUSIC_VOLUME);
            mIntroPlayer.prepare();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //Chain both players, for better transition between intro and loop
                setNextMediaPlayer(mLoopPlayer);
            }

            // The listener is needed on every API level: on newer ones only to set
            // mLoopHasStarted, on older ones also to start the loop.
            mIntroPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            //Ignored, just will not have music
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNextMediaPlayer(MediaPlayer nextPlayer) {
        mIntroPlayer.setNextMediaPlayer(nextPlayer);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mLoopPlayer.start();
        }
        // From here on start and pause act on the loop player, not the intro.
        mLoopHasStarted = true;
    }

    @Override
    public void pause() {
        //Only one player will be playing at a given time
        if (mIntroPlayer.isPlaying()) {
            mIntroPlayer.pause();
        }
        if (mLoopPlayer.isPlaying()) {
            mLoopPlayer.pause();
        }
    }

    @Override
    public void start() {
        //Only one player will be playing at a given time
        if (!mLoopHasStarted) {
            mIntroPlayer.start();
        } else {
            mLoopPlayer.start();
        }
    }

    @Override
    public void restoreIntroAndLoop() {
        if (mLoopHasStarted) {
            //can't seek to zero as will have already used different player
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On this path the players are reset and prepared again, which needs a new data
                // source, so load runs again and restores the chaining.
                mIntroPlayer.reset();
                mLoopPlayer.reset();
                load();
            } else {
                // Older versions have no chaining to undo, so rewinding the loop is enough; the
                // intro player is left in its completed state and start plays it again from the
                // beginning.
                mLoopPlayer.seekTo(0);
            }
        } else {
            mIntroPlayer.seekTo(0);
        }

        //After executing this, will always have been started
        //from zero position to avoid issues later on with life-cycle
        //of MediaPlayer classes
        mLoopHasStarted = false;
    }

    @Override
    public void restoreLoop() {
        // Only the loop is rewound, so the intro is not played again.
        mLoopPlayer.seekTo(0);
    }

    @Override
    public void unload() {
        // A released MediaPlayer can't be used again, so after this the object has to be built
        // anew.
        mIntroPlayer.stop();
        mIntroPlayer.release();

        mLoopPlayer.stop();
        mLoopPlayer.release();
    }

}
