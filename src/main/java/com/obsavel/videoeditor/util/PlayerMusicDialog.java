/*
 * Shows a full-screen overlay for previewing one stored music track with a caller-supplied
 * MediaPlayer, a position seek bar and a play/pause button. Callers set a MusicInfo that has a
 * path, then call show(); showDialog adds the window, and bindViews wires the controls and starts
 * a 20 ms timer that copies the player position into the seek bar. OK stores the whole track as a
 * SoundEntity, updates the store and reports result code 2 with an Intent. Cancel, or an
 * unsupported format, reports code 0 with no Intent.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.tool.ToastHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.SoundEntity;

public class PlayerMusicDialog {
	public interface OnPlayerResultListener {

		void onResult(int operationType, int resultCode, Intent intent);

	}

	private Context context;

	private WindowManager windowManager;

	private MusicStore musicStore;

	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private LayoutInflater layoutInflater;
	private View dialogView;
	private TextView nameText;

	private TextView tipText;


	private Button playButton;


	private Button okButton;
	private LinearLayout cancelLayout;

	private AppCompatSeekBar progressBar;

	private MediaPlayer player;
	private OnPlayerResultListener listener;

	private boolean loopEnabled = true;
	/**
	 * Set by show() before showDialog runs its own checks; cleared by dismiss and by OK.
	 */
	private boolean shown;
	private MusicInfo musicInfo;
	/**
	 * Position the play button seeks to before starting; bindViews sets it to 0.
	 */
	private int playPosition;
	/**
	 * True while the user drags the seek bar, so the timer does not move the thumb under the
	 * finger.
	 */
	private boolean seeking = false;

	/**
	 * Fixed voice share stored as musicset_video on confirm.
	 */
	private int volumePercent = 50;

	private ScheduledExecutorService progressTimer;

	public PlayerMusicDialog(Context context, MediaPlayer player,
							 OnPlayerResultListener listener, MusicStore musicStore) {
		shown = false;
		this.context = context;
		this.player = player;
		this.listener = listener;
		this.musicStore = musicStore;
	}

	private void showDialog() {
		if (context == null
				|| player == null
				|| ((Activity) context).isFinishing()
				|| VideoEditorApplication
						.isActivityDestroyed((Activity) context)) {
			ToastHelper.showTextWithGravity("Open Error!", 0);
			return;
		}
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = layoutInflater.inflate(
					R.layout.dialog_bottom_music_setting, null);
		}
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		if (dialogView.getParent() == null) {
			try {
				windowManager.addView(dialogView, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
				ToastHelper.showTextWithGravity("Open Error!", 0);
				return;
			}
		}

		bindViews(dialogView);
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Does nothing unless a MusicInfo with a path has been set.
	 */
	public void show() {
		if (musicInfo != null && musicInfo.path != null) {
			this.shown = true;
			showDialog();
		}
	}

	public void setMusicInfo(MusicInfo musicInfo) {
		this.musicInfo = musicInfo;
	}

	/**
	 * Only fills an empty player slot; a player that is already set is never replaced.
	 */
	public void setPlayer(MediaPlayer player) {
		if (this.player == null && player != null) {
			this.player = player;
		}
	}

	private void bindViews(View view) {
		nameText = (TextView) view.findViewById(R.id.tv_musicsetting_name);

		tipText = (TextView) view.findViewById(R.id.tv_touch_tip);


		playButton = (Button) view
				.findViewById(R.id.bt_musicsetting_item_play);


		okButton = (Button) view.findViewById(R.id.bt_dialog_ok);
		cancelLayout = (LinearLayout) view.findViewById(R.id.bt_dialog_cancel);
		progressBar = (AppCompatSeekBar) view
				.findViewById(R.id.music_rangeseekbar);

		PlayerClickListener clickListener = new PlayerClickListener();
		cancelLayout.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);

		// 设置播放按钮为播放
		playButton.setSelected(true);

		if (musicInfo != null) {
			nameText.setText(musicInfo.name);
			try {
				player.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		playPosition = 0;

		// Seek bar units are milliseconds, so its maximum is the track duration and its progress
		// can go straight to seekTo.
		progressBar.setMax(player.getDuration());
		progressBar.setProgress(0);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change updates the time label, including the timer's updates.
				tipText.setText(SystemUtility.getTimeMinSecFormt(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (player != null) {
					player.seekTo(seekBar.getProgress());
				}
				seeking = false;
			}


		});

		// The timer ticks every 20 ms. Each bind creates a new executor, and dismiss or OK shuts
		// down the latest one.
		progressTimer = Executors.newScheduledThreadPool(5);
		progressTimer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Outside a drag, the thumb follows the player position, which in turn updates the
				// time label.
				if(!seeking) {
					progressBar.setProgress(player.getCurrentPosition());
				}
			}
		}, 0, 20, TimeUnit.MILLISECONDS);

	}

	/**
	 * Stops playback, removes the window, reports cancel as (0, 0, null) and stops the timer; the
	 * cancel button also uses this.
	 */
	public void dismiss() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}
		if (windowManager != null && dialogView != null) {
			windowManager.removeViewImmediate(dialogView);
		}
		shown = false;
		listener.onResult(0, 0, null);
		if (progressTimer != null) {
			progressTimer.shutdown();
		}
	}

	/**
	 * Only supported extensions are accepted; the clip always spans the whole track.
	 */
	private void confirmSelection(MusicInfo info, boolean isPreview) {

		if (AudioFormatUtil.isSupportedAudioFile(info.path)) {
			SoundEntity s = new SoundEntity();

			s.gVideoStartTime = 0;
			s.name = info.name;
			s.path = info.path;
			s.local_path = info.path;
			s.start_time = 0;
			s.end_time = player.getDuration();
			s.duration = player.getDuration();
			s.isLoop = loopEnabled;
			s.musicset_video = volumePercent;
			Intent intent = new Intent();
			intent.putExtra("item", s);
			// last_time is refreshed to now; duration and display time are filled in only for
			// entries whose songId is 0.
			info.last_time = System.currentTimeMillis();
			if (info.songId == 0) {
				info.duration = s.duration;
				info.time = SystemUtility.getTimeMinSecFormt(info.duration);
			}
			musicStore.saveMusic(info);
			// Result code 2 together with the Intent means a track was chosen.
			listener.onResult(0, 2, intent);
			JSONObject json = new JSONObject();
			try {
				json.put("音乐名称", info.name);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// An unsupported format stops playback, shows a toast and reports 0 with no Intent.
			player.stop();
			ToastHelper.showTextWithDuration(context.getResources().getString(
					R.string.unsupport_audio_format), -1, Toast.LENGTH_LONG);
			listener.onResult(0, 0, null);
		}
	}

	public class PlayerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_dialog_cancel:
				dismiss();
				break;
			case R.id.bt_dialog_ok:
				confirmSelection(musicInfo, false);
				// The OK path removes the window and stops the timer itself without calling
				// dismiss, so no cancel result is sent.
				windowManager.removeViewImmediate(dialogView);
				shown = false;
				progressTimer.shutdown();
				break;
		
			case R.id.bt_musicsetting_item_play:
				if (player.isPlaying()) {
					player.pause();
					playButton.setSelected(false);
				} else {
					player.seekTo(playPosition);
					player.start();
					playButton.setSelected(true);
				}
				break;
			}
		}
	}

}
