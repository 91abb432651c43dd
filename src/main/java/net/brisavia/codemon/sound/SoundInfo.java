package net.brisavia.codemon.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Random;

/**
 * The sound of one game event. Its files are loaded from assets/sounds/ into the pool, and each
 * play picks one of them.
 */
public class SoundInfo {

	private static final Random sRandom = new Random();

	/**
	 * Pool ids; 0 where a file could not be opened.
	 */
	private final int[] mSoundIds;

	public SoundInfo(Context context, SoundPool pool, String... filenames) {
		mSoundIds = new int[filenames.length];
		for (int i = 0; i < filenames.length; i++) {
			try {
				AssetFileDescriptor afd = context.getAssets().openFd("sounds/" + filenames[i]);
				mSoundIds[i] = pool.load(afd, 1);
				afd.close();
			} catch (IOException e) {
				// Ignored, this sound just stays silent
			}
		}
	}

	public void play(SoundPool pool) {
		int soundId = mSoundIds[sRandom.nextInt(mSoundIds.length)];
		if (soundId != 0) {
			pool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}
}
