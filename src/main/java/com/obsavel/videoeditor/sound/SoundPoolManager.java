/*
 * Wraps a SoundPool for music streams that is limited to maxStreams concurrent streams, and
 * creates SoundClips from asset files or file paths. Each new manager replaces the static
 * instance. Both load methods go through that instance's pool, not this object's pool. Clips
 * loaded from assets are also recorded in a fixed array of 200 slots.
 */
package com.obsavel.videoeditor.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obsavel.videoeditor.tool.LogUtil;

import java.io.IOException;

public class SoundPoolManager {

	protected SoundPool soundPool;

	private SoundClip[] sounds = new SoundClip[200];

	/**
	 * Index of the last filled slot, so -1 means empty and 199 means full.
	 */
	private int count = -1;

	private static SoundPoolManager instance;

	public SoundPoolManager(int maxStreams) {
		instance = this;
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
	}

	public static SoundPoolManager getInstance() {
		return instance;
	}

	public SoundClip loadFromAssets(Resources resources, String fileName) {
		AssetFileDescriptor afd = null;
		SoundClip soundClip = new SoundClip(SoundClip.getVolume());
		try {
			// The asset name gets the sounds/ prefix, for example record_stop.m4a becomes
			// sounds/record_stop.m4a.
			afd = resources.getAssets().openFd("sounds/" + fileName);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.error(null, "error:Load soundfile with failing assets");
		}
		soundClip.soundId = getInstance().soundPool.load(afd, 1);
		if (afd != null) {
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		addSound(soundClip);
		return soundClip;
	}

	public SoundClip loadFromPath(String path) {
		SoundClip soundClip = new SoundClip(SoundClip.getVolume());
		try {
			if (getInstance().soundPool != null) {
				soundClip.soundId = getInstance().soundPool.load(path, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null only when load throws; the EffectSoundManager loader then retries the same
			// path.
			soundClip = null;
		}
		return soundClip;
	}

	public void addSound(SoundClip sound) {
		// After 200 adds count is 199, so each later clip is dropped with a warning.
		if (count == sounds.length - 1) {
			LogUtil.error(null, "warning:SoundArray is already full");
			return;
		}
		count++;
		sounds[count] = sound;
	}
}
