/*
 * Plays named effect sounds through a shared sound pool, loading them in the background from the
 * sounds directory. init resets the shared static state and starts the loader thread, which pairs
 * each collected file path in soundNames with the id at the same index in soundIds and stores the
 * loaded clips in the sounds map. playIfLoaded looks a clip up by id and, when it is missing,
 * calls init again, after calling release if no load is running. loadSounds is a separate path
 * that loads three fixed clips from assets, but only when no pool exists yet. The loaded flag and
 * the instance field link these paths: release clears both, and the loader clears loaded and sets
 * instance when it ends.
 */
package com.obsavel.videoeditor.sound;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 特效声音播放管理器
 * 
 */
public class EffectSoundManager {

	private static String tag = "EffectSoundManager";

	/**
	 * Maps a sound id to its clip; init replaces it with a synchronized map because the loader
	 * thread writes to it while callers read it.
	 */
	private static volatile Map<String, SoundClip> sounds;

	private static volatile SoundPoolManager soundPoolManager;

	/**
	 * File paths, index-aligned with soundIds; both lists are filled by collectFiles and cleared
	 * together in init.
	 */
	private static ArrayList<String> soundNames = new ArrayList<String>();

	private static ArrayList<String> soundIds = new ArrayList<String>();

	private static volatile EffectSoundManager instance = null;

	/**
	 * True while the loader loop runs; clearing it, as release does, stops the loop at its next
	 * check.
	 */
	private static volatile boolean loaded = false;

	static {
		VideoEditorApplication.getInstance().getApplicationContext();
	}

	public static EffectSoundManager getInstance() {
		if (null == instance) {
			instance = new EffectSoundManager();
		}
		return instance;
	}

	/**
	 * Clearing instance makes the next init start a full reload, even though the sounds map is
	 * still set.
	 */
	public static void release() {
		loaded = false;
		SoundClip.releaseSoundPool();
		instance = null;
	}

	public EffectSoundManager() {

	}

	public void init() {

		try {
			// Loading starts when nothing is loaded yet or no instance is published, and the shared
			// loader thread is not running.
			if ((sounds == null || instance == null) && !loaderThread.isAlive()) {
				LogUtil.info(tag, "initSound is called~");
				sounds = Collections.synchronizedMap(new HashMap<String, SoundClip>());
				// The new manager also becomes SoundPoolManager.getInstance(), which is the pool
				// that SoundClip.play and releaseSoundPool use.
				soundPoolManager = new SoundPoolManager(8);
				soundIds.clear();
				soundNames.clear();
				// A Thread can be started only once, so a thread that has already run is replaced
				// by a new one with the same loader body.
				if (loaderThread.getState() != Thread.State.NEW) {
					loaderThread = new Thread(loaderTask);
				}
				loaderThread.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Thread loaderThread = new Thread() {
		@Override
		public void run() {
			try {
				LogUtil.info(tag, "initSound is called~");
				FileUtil.collectFiles(soundNames, soundIds, FileManager.getSoundsDir(),
						false);
				int size = soundNames.size();
				loaded = true;
				// The index advances only after a clip is stored; a null clip waits 500 ms after a
				// GC request and retries the same file.
				for (int i = 0; loaded && i < size;) {
					if (soundPoolManager != null && soundNames != null) {
						SoundClip soundClip = soundPoolManager.loadFromPath(
								soundNames.get(i));
						if (sounds != null && soundIds != null) {
							if (soundClip != null) {
								sounds.put(soundIds.get(i), soundClip);
								i++;
							} else {
								try {
									System.gc();
									Thread.sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							loaded = false;
						}
					} else {
						loaded = false;
					}
				}
				// Setting instance makes init's check see a finished load; loaded goes false
				// because loading is over.
				instance = EffectSoundManager.getInstance();
				loaded = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	// Its run() is the loader body, re-run on a fresh Thread once this one has ended.
	private static final Runnable loaderTask = loaderThread;

	/**
	 * Each id maps to an asset under sounds/, for example "take_picture" to
	 * sounds/take_picture.m4a; clips that come back null are skipped.
	 */
	public void loadSounds(Context context) {
		if (soundPoolManager == null) {
			String ids[] = { "record_start", "record_stop", "take_picture" };
			sounds = new HashMap<String, SoundClip>();
			soundPoolManager = new SoundPoolManager(8);
			for (int i = 0; i < ids.length; i++) {
				SoundClip sc = soundPoolManager.loadFromAssets(context
						.getResources(), ids[i] + ".m4a");
				if (sc != null)
					sounds.put(ids[i], sc);
			}
		}
	}

	public void playSound(String id) {
		if (id == null) {
			return;
		}
		playIfLoaded(id);
	}

	/**
	 * Returns true only when SoundPool.play gives a nonzero stream id; an unknown id or an empty
	 * map starts a reload and returns false.
	 */
	public boolean playIfLoaded(String id) {
		if (sounds != null) {
			SoundClip sound = sounds.get(id);
			if (sound != null) {
				int rel = sound.play();
				if (rel == 0) {
					// The sound is not loaded.
					return false;
				} else {
					return true;
				}
			}
		}
		// 这里说明loaderThread更新数据
		if (!loaded && !loaderThread.isAlive()) {
			release();
		}
		init();
		return false;
	}

}
