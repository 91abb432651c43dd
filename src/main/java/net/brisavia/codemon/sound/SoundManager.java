/*
 * Process-wide singleton for game sound effects and background music, created by initialize from
 * the "enableSounds" and "enableMusic" preferences, both true by default. Effects are
 * GameEvent-keyed SoundInfo entries in a SoundPool, and music uses two intro-and-loop players, one
 * for menus and one for the Codiseum. The static playSound and getInstance only work after
 * initialize has run, since until then sInstance is null. The two update methods switch each
 * feature at run time and load or drop the matching resources.
 */
package net.brisavia.codemon.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;

import net.brisavia.codemon.GameEvent;

public final class SoundManager {

    /**
     * Up to ten effects can sound together; SoundPool handles further play requests itself.
     */
    private static final int MAX_STREAMS = 10;

    private static SoundManager sInstance;

    private SoundPool mSoundPool;
    /**
     * Built only while sounds are enabled; a true mSoundEnabled always means this map exists,
     * because both places that set it true call loadSounds.
     */
    private HashMap<GameEvent, SoundInfo> mSoundsMap;
    private BgWithIntroMusicPlayer mBgPlayer;
    private BgWithIntroMusicPlayer mBgBattlePlayer;
    private boolean mSoundEnabled;
    private boolean mMusicEnabled;
    private Context mContext;

    private SoundManager(Context context, boolean enableSounds, boolean enableMusic) {
        mSoundEnabled = enableSounds;
        mMusicEnabled = enableMusic;
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mContext = context;
        loadIfNeeded();
    }

    /**
     * The file names are passed as given to SoundInfo, which loads them into the shared pool.
     */
    private void loadEventSound(Context context, GameEvent event, String... filename) {
        mSoundsMap.put(event, new SoundInfo(context, mSoundPool, filename));
    }

    public void playSoundForGameEvent(GameEvent event) {
        if (mSoundEnabled) {
            final SoundInfo sound = mSoundsMap.get(event);
            // Events with no mapped sound are skipped without error.
            if (sound != null) {
                sound.play(mSoundPool);
            }
        }
    }

    private void loadIfNeeded() {
        if (mSoundEnabled) {
            loadSounds();
        }
        if (mMusicEnabled) {
            loadMusic();
        }
    }

    private void loadSounds() {
        mSoundsMap = new HashMap<>();

        loadEventSound(mContext, GameEvent.BeginBattle, "battle.ogg");
        loadEventSound(mContext, GameEvent.OpeningBattle, "footstep.ogg");
        loadEventSound(mContext, GameEvent.UseSpell, "scroll.ogg");
        loadEventSound(mContext, GameEvent.VeryEffective, "very_effective.ogg");
        loadEventSound(mContext, GameEvent.Effective, "effective.ogg");
        loadEventSound(mContext, GameEvent.Ineffective, "ineffective.ogg");
        loadEventSound(mContext, GameEvent.VeryIneffective, "very_ineffective.ogg");
        loadEventSound(mContext, GameEvent.Attack_Hit, "hit.ogg");
        loadEventSound(mContext, GameEvent.Attack_Block, "block.ogg");
        loadEventSound(mContext, GameEvent.Attack_Critical, "critical.ogg");
        loadEventSound(mContext, GameEvent.Attack_Miss, "miss.ogg");
        loadEventSound(mContext, GameEvent.Victory, "victory.ogg");
        loadEventSound(mContext, GameEvent.Defeat, "defeat.ogg");
        loadEventSound(mContext, GameEvent.LevelUp, "level_up.ogg");
        loadEventSound(mContext, GameEvent.Select, "select.ogg");
        loadEventSound(mContext, GameEvent.Drink, "potion.ogg");
        loadEventSound(mContext, GameEvent.Buy, "buy.ogg");
        // Buy and Sell share one sound file.
        loadEventSound(mContext, GameEvent.Sell, "buy.ogg");
        loadEventSound(mContext, GameEvent.SetAura, "aura.ogg");
        loadEventSound(mContext, GameEvent.ReleaseCodemon, "release.ogg");
        loadEventSound(mContext, GameEvent.QuestCompleted, "quest_complete.ogg");
        loadEventSound(mContext, GameEvent.AchievementUnlocked, "achievement.ogg");
        loadEventSound(mContext, GameEvent.ScanNewItem, "new_scan.ogg");
        loadEventSound(mContext, GameEvent.ArcaneSummonSuccess, "summon_success.ogg");
        loadEventSound(mContext, GameEvent.ArcaneSummonFailure, "summon_fail.ogg");
        loadEventSound(mContext, GameEvent.ArcaneSummon, "summon_start.ogg");
    }

    private void loadMusic() {
        // Both players are created and prepared together, so turning music on reads four asset
        // files.
        mBgPlayer = new BgWithIntroMusicPlayerImpl(mContext.getAssets(), "music/menu_intro.ogg", "music/menu_loop.ogg");
        mBgBattlePlayer = new BgWithIntroMusicPlayerImpl(mContext.getAssets(), "music/battle_intro.ogg", "music/battle_loop.ogg");
    }

    public void pauseBgMusic() {
        if (mMusicEnabled) {
            // Both players are paused; BgWithIntroMusicPlayerImpl.pause checks isPlaying, so
            // pausing the idle one does nothing.
            mBgPlayer.pause();
            mBgBattlePlayer.pause();
        }
    }

    public void resumeBgMusic(BGMusic bgMusic) {
        if (mMusicEnabled) {
            // Resuming one track rewinds the other: returning to menus resets the battle music to
            // its intro, while entering the Codiseum rewinds only the menu loop, so the menu intro
            // is not heard again.
            if (bgMusic == BGMusic.Normal) {
                mBgPlayer.start();
                mBgBattlePlayer.restoreIntroAndLoop();
            } else {
                mBgBattlePlayer.start();
                mBgPlayer.restoreLoop();
            }
        }
    }

    private void unloadMusic() {
        mBgPlayer.unload();
        mBgBattlePlayer.unload();
    }

    private void unloadSounds() {
        mSoundsMap.clear();
    }

    public static void initialize(Context context) {
        // Later calls keep the first instance, so changes to the preferences after startup go
        // through the update methods.
        if (sInstance == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            sInstance = new SoundManager(context,
                                         prefs.getBoolean("enableSounds", true),
                                         prefs.getBoolean("enableMusic", true));
        }
    }

    public static SoundManager getInstance() {
        return sInstance;
    }

    public static void playSound(GameEvent event) {
        sInstance.playSoundForGameEvent(event);
    }

    public void updateSoundStatus(boolean enableSounds) {
        // Turning sounds on rebuilds the whole map each time; turning them off only clears it.
        mSoundEnabled = enableSounds;
        if (mSoundEnabled) {
            loadSounds();
        } else {
            unloadSounds();
        }
    }

    public void updateMusicStatus(boolean enableMusic) {
        mMusicEnabled = enableMusic;
        if (mMusicEnabled) {
            // Turning music on creates fresh players, and turning it off releases the current
            // ones.
            loadMusic();
        } else {
            unloadMusic();
        }
    }

    public enum BGMusic {
        Normal,
        Codiseum;
    }

}
