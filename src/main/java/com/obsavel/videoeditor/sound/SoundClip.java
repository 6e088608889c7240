/*
 * Holds one SoundPool sound id and plays it at a volume shared by every clip, through the pool of
 * the most recently created SoundPoolManager.
 */
package com.obsavel.videoeditor.sound;

import android.media.SoundPool;

public class SoundClip {

	private static float volume = 1.0f;

	protected int soundId = 0;

	/**
	 * Overwrites the static volume, so the last clip constructed sets the volume for all clips.
	 */
	public SoundClip(float volume) {
		SoundClip.volume = volume;
	}

	public static float getVolume() {
		return SoundClip.volume;
	}

	/**
	 * Returns the stream id, or 0 when no pool exists.
	 */
	public int play() {
		if (SoundPoolManager.getInstance() != null
				&& SoundPoolManager.getInstance().soundPool != null) {
			return SoundPoolManager.getInstance().soundPool.play(this.soundId,
					SoundClip.volume, SoundClip.volume, 1, 0, 1.0f);
		} else {
			return 0;
		}
	}

	public static void releaseSoundPool() {
		if (SoundPoolManager.getInstance() != null
				&& SoundPoolManager.getInstance().soundPool != null) {
			SoundPoolManager.getInstance().soundPool.release();
		}
	}
}
