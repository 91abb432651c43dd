package net.brisavia.codemon.sound;

/**
 * Contract for background music that plays an intro once, then loops.
 */
public interface BgWithIntroMusicPlayer {

    float DEFAULT_MUSIC_VOLUME = .6f;

    void pause();

    void start();

    void restoreIntroAndLoop();

    void restoreLoop();

    void unload();

}
