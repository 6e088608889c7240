/*
 * Shows a full-screen overlay where the user trims a material's music track to a start/end range,
 * toggles looping and splits the volume between the video's own sound and the music. open() loads
 * the track into the shared MusicPlayerController, which was obtained with this dialog as its
 * playback listener. showDialog then adds the window, and bindViews wires the widgets. During
 * playback onPlaybackProgress moves the progress marker and wraps back to the range start. OK
 * builds a SoundEntity from startTime, endTime, the loop flag and the voice share, saves a
 * MusicInfo record and hands an Intent carrying the entity under "item" to the listener.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.tool.ToastHelper;

import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.SoundEntity;

public class MusicSettingDialog implements MusicPlayerController.PlaybackListener {
	public interface OnMusicSelectedListener {
		void onMusicSelected(Intent intent);
	}

	private Context context;
	private Material material;
	/**
	 * Selected range in milliseconds of the track, used for seeking and compared with the player's
	 * position; bindViews resets it to the whole track.
	 */
	private int startTime = 0;
	private int endTime = 0;
	private int musicVolumePercent;
	/**
	 * Percent of the mix given to the video's own sound, with the music taking the rest: 30 here
	 * means 70% music. It is stored as musicset_video on confirm.
	 */
	private int voiceVolumePercent = 50;
	/**
	 * Fractions from 0 to 1 derived from the voice seek bar; only musicVolume is passed to the
	 * player.
	 */
	private float musicVolume;
	private float voiceVolume;

	private WindowManager windowManager;

	private MusicStore musicStore;

	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private LayoutInflater layoutInflater;
	private View dialogView;
	private TextView nameText;

	private TextView touchTipText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView playtimeText;

	private TextView voiceVolumeText;
	private TextView musicVolumeText;

	private Button playingButton;
	private ImageView loopButton;

	private Button okButton;
	private LinearLayout cancelLayout;
	private Button durationSelectButton;

	private MusicRangeSeekBar rangeSeekBar;
	private SeekBar voiceSeekBar;

	private boolean loopEnabled = true;
	private MusicPlayerController player;
	private boolean isShowing;
	private OnMusicSelectedListener listener;
	/**
	 * Records whether playback was running when a handle drag began, so that releasing the handle
	 * resumes only in that case.
	 */
	private boolean wasPlaying;

	/**
	 * Nothing is shown here; the window is built by open().
	 */
	public MusicSettingDialog(Context context, Material material,
			OnMusicSelectedListener listener) {
		this.context = context;
		this.material = material;
		this.listener = listener;

		player = MusicPlayerController.getInstance(this);
		musicStore = new MusicStore(context);
	}

	private void showDurationSelector() {
		if (player == null) {
			return;
		}

		// The listener is built but not attached to any selector.
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view's tag must hold {start, end} in milliseconds. Each bound that
				// differs updates its label and its normalized handle; for example, 30000 ms on a
				// 120000 ms track gives 0.25.
				int duration[] = (int[]) v.getTag();
				boolean rangeChanged = false;
				if (duration[0] != startTime) {
					startTime = duration[0];
					startTimeText.setText(SystemUtility
							.getTimeMinSecFormt(startTime));
					rangeSeekBar
							.setNormalizedMinValue((float) startTime / player.getDuration());
					rangeChanged = true;
				}
				if (duration[1] != endTime) {
					endTime = duration[1];
					rangeSeekBar
							.setNormalizedMaxValue((float) endTime / player.getDuration());
					endTimeText.setText(SystemUtility
							.getTimeMinSecFormt(endTime));
					rangeChanged = true;
				}

				// After a change, playback moves to the new start and the marker returns to zero;
				// while paused, the time label shows the range length.
				if (rangeChanged) {
					player.seekTo(startTime);
					rangeSeekBar.setProgress(0);
					if (!player.isPlaying()) {
						playtimeText.setText(SystemUtility
								.getTimeMinSecFormt(endTime - startTime));
					}
				}
			}
		};
		rangeSeekBar.getProgress();
	}

	/**
	 * 显示设置窗口
	 */
	private void showDialog() {
		// Shows a toast and stops when there is no context or player, or the activity is finishing
		// or destroyed; the cast requires the context to be an Activity.
		if (context == null
				|| player == null
				|| ((Activity) context).isFinishing()
				|| VideoEditorApplication
						.isActivityDestroyed((Activity) context)) {
			ToastHelper.showTextWithGravity("Open Error!", 0);
			return;
		}
		// The layout is inflated only once, so reopening the dialog reuses the same view tree.
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = layoutInflater.inflate(
					R.layout.dialog_music_setting, null);
		}
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// FLAG_NOT_FOCUSABLE leaves key input with the activity underneath, while the MATCH_PARENT
		// size makes the panel cover the whole screen.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		// A view that still has a parent is already attached; adding it again would throw.
		if (dialogView.getParent() == null) {
			try {
				windowManager.addView(dialogView, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
				ToastHelper.showTextWithGravity("Open Error!", 0);
				return;
			}
		}

		// Views are rebound on every show, which resets the range, the labels and the listeners.
		bindViews(dialogView);
	}

	/**
	 * The track is loaded before the window is built because bindViews reads player.getDuration()
	 * for the end time.
	 */
	public void open() {
		String path = material.getMusicPath();
		LogUtil.debug("MusicDialogHelper", "本地路径--->" + path);
		player.load(path, false);
		showDialog();
	}

	/**
	 * 视图绑定
	 */
	private void bindViews(View view) {
		nameText = (TextView) view.findViewById(R.id.tv_musicsetting_name);

		playtimeText = (TextView) view.findViewById(R.id.tv_music_playtime);
		startTimeText = (TextView) view.findViewById(R.id.tx_music_starttime);
		endTimeText = (TextView) view.findViewById(R.id.tx_music_endtime);
		touchTipText = (TextView) view.findViewById(R.id.tv_touch_tip);

		voiceVolumeText = (TextView) view.findViewById(R.id.tx_voice_musicset1);
		musicVolumeText = (TextView) view.findViewById(R.id.tx_voice_musicset2);

		playingButton = (Button) view
				.findViewById(R.id.bt_musicsetting_item_play);
		loopButton = (ImageView) view.findViewById(R.id.bt_musicopen_loop);

		okButton = (Button) view.findViewById(R.id.bt_dialog_ok);
		cancelLayout = (LinearLayout) view.findViewById(R.id.bt_dialog_cancel);
		rangeSeekBar = (MusicRangeSeekBar) view
				.findViewById(R.id.music_rangeseekbar);
		voiceSeekBar = (SeekBar) view.findViewById(R.id.voice_seekbar);

		DialogClickListener clickListener = new DialogClickListener();
		cancelLayout.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		playingButton.setOnClickListener(clickListener);
		loopButton.setOnClickListener(clickListener);

		// 设置播放按钮为播放
		playingButton.setSelected(true);

		// Each bind restores the name, a placeholder play time and a 50% voice share.
		if (material != null) {
			nameText.setText(material.getMaterial_name());
			playtimeText.setText("--/--");
			endTime = player.getDuration();
			voiceVolumePercent = 50;
		}

		if (loopEnabled) {
			loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
		} else {
			loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
		}

		rangeSeekBar
				.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {

					@Override
					public void onRangeSeekBarValuesChanged(
							MusicRangeSeekBar<Number> bar, int index,
							Number minValue, Number maxValue, int action) {

						// An index of -1 is ignored; 0 is treated below as the start handle and
						// any other index as the end handle.
						if (index == -1)
							return;

						int duration;

						// Pressing a handle pauses playback and remembers whether it was running;
						// the range is not changed on the down event.
						if (action == MotionEvent.ACTION_DOWN) {
							wasPlaying = player.isPlaying();
							player.pause();
							rangeSeekBar.setProgress(0);
							return;
						}

						duration = player.getDuration();
						// Handle values are percentages. Example: min 25 and max 50 on a 200000 ms
						// track give startTime 50000 and endTime 100000.
						startTime = (int) (minValue.floatValue() / 100F * (float) duration);
						endTime = (int) (maxValue.floatValue() / 100F * (float) duration);
						float range = maxValue.floatValue();
						// Keeps the range at least one second long. Moving the start handle pushes
						// the end forward, and moving the end handle pulls the start back; at a
						// track edge the range is pinned to the first or last second. Example: on
						// a 10000 ms track, start 9500 from handle 0 gives end 10500, which is
						// clamped to start 9000 and end 10000.
						if (endTime - startTime < 1000) {
							if (index == 0) {
								endTime += 1000;
								if (endTime > duration) {
									endTime = duration;
									startTime = duration - 1000;
									rangeSeekBar.setNormalizedMinValue(startTime / (float) duration);
								}
								rangeSeekBar.setNormalizedMaxValue(endTime / (float) duration);
							} else {
								startTime -= 1000;
								if (startTime < 0) {
									startTime = 0;
									endTime = 1000;
									rangeSeekBar.setNormalizedMaxValue(endTime / (float) duration);
								}
								rangeSeekBar.setNormalizedMinValue(startTime / (float) duration);
							}
						}
						startTimeText.setText(SystemUtility
								.getTimeMinSecFormt(startTime));
						endTimeText.setText(SystemUtility
								.getTimeMinSecFormt(endTime));
						touchTipText
								.setText(SystemUtility
										.getTimeMinSecFormt(endTime - startTime));

						// On release or cancel, playback moves to the new start and resumes only
						// if it was playing before; this happens only when a selection listener is
						// set.
						if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
							if (listener != null) {
								player.seekTo(startTime);
								if(wasPlaying){
									touchTipText.setText(SystemUtility
											.getTimeMinSecFormt(startTime));
									player.play();
								}
							}
						}
					}

				});

		// Each bind resets the handles to cover the whole track.
		rangeSeekBar.setNormalizedMinValue(0);
		rangeSeekBar.setNormalizedMaxValue(1);

		startTime = 0;
		endTime = player.getDuration();

		startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
		endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
		voiceVolumeText.setText(String.valueOf(voiceVolumePercent) + "%");
		musicVolumeText.setText(String.valueOf(100 - voiceVolumePercent) + "%");
		voiceSeekBar.setMax(100);
		voiceSeekBar.setProgress(voiceVolumePercent);
		voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Labels change only on user drags, but the stored values below follow
				// programmatic changes too.
				if (fromUser) {
					voiceVolumeText.setText(String.valueOf(progress) + "%");
					musicVolumeText.setText(String
							.valueOf(100 - progress) + "%");
				}

				// Example: progress 30 gives voiceVolume 0.3, musicVolumePercent 70 and
				// musicVolume 0.7.
				voiceVolumePercent = seekBar.getProgress();

				musicVolumePercent = 100 - seekBar.getProgress();
				musicVolume = 100 - seekBar.getProgress();
				musicVolume = musicVolume / 100f;

				voiceVolume = seekBar.getProgress();
				voiceVolume = voiceVolume / 100f;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (player != null) {
					// The music share reaches the player only when the drag ends. A music share of
					// 0 (voice at 100) is rejected with a toast, and both sides are reset to 50%.
					float volume = 100 - seekBar.getProgress();
					if (volume <= 0) {
						ToastHelper
								.showTextWithDuration(context.getResources()
										.getString(
												R.string.invalid_volume_setting1),
										-1, Toast.LENGTH_LONG);
						volume = 50;
						// setProgress fires onProgressChanged, which also brings
						// voiceVolumePercent and the fractions back to 50.
						seekBar.setProgress(50);
						voiceVolumeText.setText(String.valueOf(50) + "%");
						musicVolumeText.setText(String
								.valueOf(50) + "%");
					}
					musicVolume = volume;
					musicVolume = musicVolume / 100f;
					// The same fraction is used for the left and right channels.
					player.setVolume(musicVolume, musicVolume);
				}
			}
		});

		durationSelectButton = (Button) view
				.findViewById(R.id.bt_duration_selection);
		durationSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDurationSelector();
			}
		});

	}

	/**
	 * Stops playback and, when the extension is supported, turns the chosen range into a
	 * SoundEntity, records it in the music store and passes it to the listener.
	 */
	private void confirmSelection(Material material, boolean isPreview) {

		// The duration is captured first; it is used both as the clip length and as the fallback
		// end.
		int duration = player.getDuration();
		player.stop();

		if (AudioFormatUtil.isSupportedAudioFile(material.getMusicPath())) {
			SoundEntity s = new SoundEntity();

			s.gVideoStartTime = 0;
			s.name = material.getMaterial_name();
			s.path = material.getMusicPath();
			s.local_path = material.getMusicPath();

			s.start_time = startTime;
			// An empty or inverted range falls back to the track end: start 5000 and end 5000
			// store end_time = duration.
			if (endTime <= startTime) {
				s.end_time = duration;
			} else {
				s.end_time = endTime;
			}

			s.duration = duration;
			s.isLoop = loopEnabled;
			s.musicset_video = voiceVolumePercent;
			MusicInfo info = buildMusicInfo(s);
			musicStore.saveMusic(info);
			Intent intent = new Intent();
			intent.putExtra("item", s);
			listener.onMusicSelected(intent);

		} else {
			// For an unsupported format only a toast is shown and the listener is not called.
			ToastHelper
					.showTextWithDuration(
							context.getResources().getString(
									R.string.unsupport_audio_format), -1,
							Toast.LENGTH_LONG);

		}
	}

	/**
	 * Maps the entity to a store record. Name, path and duration are copied, the display time is
	 * formatted from the duration, last_time is the current epoch millisecond, and the artist
	 * fields get the fixed text "artist".
	 */
	private MusicInfo buildMusicInfo(SoundEntity e) {
		MusicInfo info = new MusicInfo();

		info.name = e.name;
		info.artist = "artist";
		info.time = SystemUtility.getTimeMinSecFormt(e.duration);
		info.duration = e.duration;
		info.albumArtist = "artist";
		info.express = "";
		info.musicName = e.name;
		info.musicUser = "artist";
		info.songId = 0;
		info.albumId = 0;
		info.path = e.path;
		info.last_time = new Date().getTime();
		info.type = false;
		info.isplay = false;

		return info;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
	}

	/**
	 * Called by the controller during playback. Example: start 10000, end 30000 and position 15000
	 * set the marker to 0.25.
	 */
	@Override
	public void onPlaybackProgress(MediaPlayer mediaPlayer, float percent) {
		int pos = mediaPlayer.getCurrentPosition();
		// Both differences must be positive; this also prevents a division by zero when the range
		// is empty.
		if (pos - startTime > 0 && endTime - startTime > 0) {
			if (pos <= endTime) {
				touchTipText.setText(SystemUtility.getTimeMinSecFormt(pos));
				rangeSeekBar.setProgress((float) (pos - startTime)
						/ (float) (endTime - startTime));
			}
		}
		// Reaching the range end, or a stopped player, sends playback back to the range start,
		// which makes the range loop.
		if (pos >= endTime || !mediaPlayer.isPlaying()) {
			player.seekTo(startTime);
		}
	}

	@Override
	public void onPlaybackPrepared(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onPlaybackCompleted(MediaPlayer mediaPlayer) {
	}

	/**
	 * Cancel stops playback and removes the window. OK confirms and removes the window. The loop
	 * button toggles the flag and its icon, and the play button toggles between pause and play.
	 */
	public class DialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_dialog_cancel:
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
				}
				if (windowManager != null && dialogView != null) {
					windowManager.removeViewImmediate(dialogView);
				}
				isShowing = false;
				break;
			case R.id.bt_dialog_ok:
				confirmSelection(material, false);
				// The window is removed even when confirmSelection rejected the format.
				windowManager.removeViewImmediate(dialogView);
				break;
			case R.id.bt_musicopen_loop:
				loopEnabled = !loopEnabled;
				if (loopEnabled) {
					loopButton
							.setBackgroundResource(R.drawable.music_setting_loop_open);
				} else {
					loopButton
							.setBackgroundResource(R.drawable.music_setting_loop_close);
				}
				break;
			case R.id.bt_musicsetting_item_play:
				if (player.isPlaying()) {
					player.pause();
					playingButton.setSelected(false);
				} else {
					// Resuming always restarts from the range start, not from the paused position.
					player.seekTo(startTime);
					player.play();
					playingButton.setSelected(true);
				}
				break;
			}
		}
	}

}
