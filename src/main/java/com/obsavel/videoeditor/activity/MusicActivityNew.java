/*
 * Hosts a three-tab music picker: a ViewPager of MusicListFragment pages (0, 1, 2) kept in step
 * with a RadioGroup and a sliding indicator image. One MediaPlayer is created in onCreate and
 * handed to every fragment. Fragments report back through onResult, which plays a clip between a
 * start and end time, stores those times, or sets the activity result and finishes. While a clip
 * plays, a daemon Timer polls the player every 100 ms, posts position messages to a Handler, and
 * seeks back to startTime (or pauses) once endTime is reached.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.fragment.MusicListFragment;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.PlayerMusicDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class MusicActivityNew extends BaseActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener, PlayerMusicDialog.OnPlayerResultListener {
	
	private ViewPager viewPager;
	private ImageView iv_Indicator;
	private RadioGroup rg_Nav;
	private String[] titles;
	private MediaPlayer mp;

	private Toolbar toolbar;
	private int startTime;
	private int endTime;

	private Handler handling;
	private MusicListFragment localFragment;
	private MusicListFragment preFragment;
	private MusicListFragment historyFragment;

	/**
	 * Static, so the database read in onCreate is the one attached to outgoing intents by
	 * onActivityResult and onResult; a later launch of this activity overwrites it.
	 */
	private static MediaDatabase mediaDatabase;
	/**
	 * Both codes default to 1 and are replaced by the "REQUEST_CODE" and "RESULT_CODE" extras;
	 * resultCode 12 selects the branch of onResult that returns the database, and requestCode 12
	 * resets the indicator margin on the first tab check.
	 */
	private int requestCode = 1;
	private int resultCode = 1;

	private ViewGroup.MarginLayoutParams params;
	/**
	 * Left position of the tab the indicator last slid to; each new TranslateAnimation starts from
	 * here.
	 */
	private int indicator_offset = 0;
	private boolean first_select = true;
	/**
	 * Static so a pending pick survives across instances; onResume hands tempSound to the local
	 * tab and onDestroy clears both fields.
	 */
	public static MusicInfo tempSound;
	public static boolean isSelectFileAudio = false;
	/**
	 * isPausePlay records that onPause itself paused the music, so onResume restarts only what it
	 * stopped; isLoopPlay feeds setLooping and decides whether reaching endTime seeks back or
	 * pauses.
	 */
	boolean isPausePlay = false;
	boolean isLoopPlay = true;

	/**
	 * Timer and its current task are replaced together in playFile, so at most one polling task is
	 * scheduled at a time.
	 */
	private Timer playTimer = null;
	private PositionUpdateTask timerTask = null;

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		LogUtil.debug("MusicActivityNew", "xxw onActivityResult requestCode:" + request + "  resultCode:" + result
				+ " isSelectFileAudio:" + isSelectFileAudio);
		super.onActivityResult(request, result, data);
		// A result from the music store request is forwarded as result 12, with the project
		// database attached, and the screen closes.
		if (data != null && request == MusicListFragment.REQUEST_MUSIC_STORE) {
			data.putExtra("serializableImgData", mediaDatabase);
			setResult(12, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever fragment's player dialog is showing, checking tabs 0, 1, 2
		// in that order; only when none is shown does the screen close.
		if (null != preFragment
				&& null != preFragment.playerDialog
				&& preFragment.playerDialog.isShown()) {
			preFragment.playerDialog.dismiss();
		} else if (null != localFragment
				&& null != localFragment.playerDialog
				&& localFragment.playerDialog.isShown()) {
			localFragment.playerDialog.dismiss();
		} else if (historyFragment != null && historyFragment.playerDialog != null
				&& historyFragment.playerDialog.isShown()) {
			historyFragment.playerDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
 	/**
 	 * Builds a new MusicListFragment per page, all sharing mp, and stores each in an activity
 	 * field so onBackPressed, onResume and the handler can reach it. getCount follows
 	 * titles.length, so titles must be set before the adapter is attached.
 	 */
 	class MusicPagerAdapter extends FragmentPagerAdapter {
 		
		public MusicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int pos) {
			LogUtil.debug("MusicActivityNew", "xxw Fragment getItem===>loc:" + pos);
			switch (pos) {

			case 0:
				preFragment = new MusicListFragment(MusicActivityNew.this, mp,
						0);
				//设置是否有配乐列表
				preFragment.setHasSoundList(hasSoundList);
				return preFragment;
			case 1:
				localFragment = new MusicListFragment(MusicActivityNew.this,
						mp, 1);
				//设置是否有配乐列表
				localFragment.setHasSoundList(hasSoundList);
				return localFragment;
			case 2:
				historyFragment = new MusicListFragment(MusicActivityNew.this,
						mp, 2);
				historyFragment.setHasSoundList(hasSoundList);
				return historyFragment;

			default:
				return null;

			}
		}
	}
	
	/**
	 * True only when the database carries a non-empty sound list; getItem passes it to each
	 * fragment, so onCreate sets it before initViews creates the adapter.
	 */
	private boolean hasSoundList = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_activity_new);
		LogUtil.debug("MusicActivityNew", "xxw onCreate===>");
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");
		if(mediaDatabase != null){
	      	 hasSoundList = (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0);
	       }
		requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
		resultCode = getIntent().getIntExtra("RESULT_CODE", resultCode);
		first_select = true;

		// initPlayer runs before initViews so the adapter hands fragments a non-null player.
		initPlayer();

		initViews();

		initHandler();

	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so the polling task stops touching the player before it is
		// released; stop and release share one try, so a failure is only logged.
		if (playTimer != null) {
			playTimer.cancel();
		}
		if (null != mp) {

			try {
				mp.stop();
				mp.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// Clearing the statics keeps the next instance from delivering a stale pick.
		tempSound = null;
		isSelectFileAudio = false;
		LogUtil.debug("MusicActivityNew", "xxw onDestroy===>");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {

			finish();
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		try {
			if (mp != null && mp.isPlaying()) {
				mp.pause();
				isPausePlay = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			if (mp != null && isPausePlay) {
				mp.start();
				isPausePlay = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtil.debug("MusicActivityNew", "xxw onResume===>"+isSelectFileAudio);
		super.onResume();
		// Runs only when a file pick is pending.
		if (tempSound != null && viewPager != null) {
			LogUtil.debug("MusicActivityNew", "xxw onResume2===>"+viewPager.getCurrentItem());
			// If a file was picked before the local tab's fragment exists, the activity relaunches
			// itself with REQUEST_CODE 12 and finishes. The new instance then delivers the pick,
			// and its result goes to this screen's caller.
			if (isSelectFileAudio && localFragment == null ) {
				LogUtil.debug("MusicActivityNew", "xxw onResume3===>");
				getIntent().putExtra("REQUEST_CODE", 12);
				getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(getIntent());
				isSelectFileAudio = false;
				finish();
				return;
			}

			// The pick is delivered 100 ms later on the UI thread; the statics are cleared inside
			// the runnable, so they stay set until delivery.
			viewPager.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (localFragment != null) {
						localFragment.setSoundItem(tempSound);
					}
					tempSound = null;
					isSelectFileAudio = false;
				}
			}, 100);

		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	LogUtil.debug("MusicActivityNew", "xxw onSaveInstanceState===>"+isSelectFileAudio);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		LogUtil.debug("MusicActivityNew", "xxw onStop===>");
		super.onStop();
	}

	// 播放完毕，则停止播放
	@Override
	public void onCompletion(MediaPlayer mp) {

		if (mp != null) {
			mp.stop();
		}
	}

	protected void initHandler() {
		// Created with the no-argument constructor, so it is bound to the thread running onCreate
		// and handleMessage runs there. Messages with what 0 come from PositionUpdateTask: arg1 is
		// the position and arg2 the duration, both in ms.
		handling = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// Timer Message
				if (what == 0) {
					int page = viewPager.getCurrentItem();

					switch (page) {

					case 0:
						if (null != preFragment && null != preFragment.playerDialog) {
							int progress = msg.arg1;
						}
						break;

					case 1:
						if (null != localFragment && null != localFragment.playerDialog) {
							int progress = msg.arg1;
						}
						break;
					case 2:
						if (null != historyFragment && null != historyFragment.playerDialog) {
							int progress = msg.arg1;
						}
						break;

					default:
						break;
					}

				}
			}
		};
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the radio group in step with swipes; checking a button calls onCheckedChanged,
		// which moves the pager to the same page and slides the indicator.
		switch (arg0) {

		case 0:
			rg_Nav.check(R.id.music_nav_preload);
			break;

		case 1:
			rg_Nav.check(R.id.music_nav_local);
			break;

		case 2:
			rg_Nav.check(R.id.music_nav_history);
			break;

		default:
			break;
		}
	}

	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.toolbox_music));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            findViewById(R.id.appbar_layout).setElevation(0);
        }
		titles = new String[] {
				getResources().getString(R.string.music_preload),
				getResources().getString(R.string.music_my_local),
				getResources().getString(R.string.music_history) };

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With three pages, a limit of 2 keeps every fragment alive once created, so the fragment
		// fields keep pointing at live pages.
		viewPager.setOffscreenPageLimit(2);
		iv_Indicator = (ImageView) findViewById(R.id.music_nav_indicator);
		rg_Nav = (RadioGroup) findViewById(R.id.music_nav_bar);
		rg_Nav.setOnCheckedChangeListener(this);

		// Indicator width is the first value of Tools.getScreenMetrics divided by the tab count;
		// with 1080 and three titles it is 360.
		int width = (int) (Tools.getScreenMetrics(MusicActivityNew.this)[0] / titles.length);
		params = (ViewGroup.MarginLayoutParams) iv_Indicator.getLayoutParams();
		params.width = width;
		MusicPagerAdapter adapter = new MusicPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		if (requestCode == 12) {

			iv_Indicator.setLayoutParams(params);
			viewPager.setCurrentItem(0);

		} else {
		
			iv_Indicator.setLayoutParams(params);
			viewPager.setCurrentItem(0);

		}
		// Attached after setCurrentItem(0), so the initial page does not trigger onPageSelected
		// here.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Stops the current track, resets and loads path, prepares synchronously, then sets full
	 * volume and the loop flag. The old polling task is cancelled and a new one is scheduled with
	 * no delay and a 100 ms period. Any exception is printed and skips the remaining steps.
	 */
	public void playFile(String path) {
		try {
			if (mp != null) {
				try {
					mp.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			mp.setVolume(1, 1);
			mp.setLooping(isLoopPlay);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {

					LogUtil.info("MediaPlayer", "Music onPrepared()1");
					mp.start();
					if (endTime == 0) {
						endTime = mp.getDuration();
					}

				}

			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					LogUtil.error("MediaPlayer", "Music onError()1");
					return false;
				}

			});
			if (playTimer == null) {
				// true makes the timer thread a daemon, so it does not keep the process alive.
				playTimer = new Timer(true);
			}
			if (playTimer != null) {
				playTimer.purge();
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
			}
			timerTask = new PositionUpdateTask();
			playTimer.schedule(timerTask, 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initPlayer() {
		mp = new MediaPlayer();
	
	}

	public MediaPlayer getPlayer() {
		return mp;
	}

	// 由 mm:ss.x 格式的时间解析出毫秒时长
	public static int parseDuration(String time) {
		// Example: "03:25.4" gives (3 * 60 + 25) * 1000 + 4 * 100 = 205400 ms; null or a
		// non-numeric part gives 0.
		if (time == null) {
			return 0;
		}
		String[] times = time.split(":");
		String[] last = times[1].split("\\.");

		try {
			int duration = (Integer.parseInt(times[0]) * 60 + Integer
					.parseInt(last[0])) * 1000 + Integer.parseInt(last[1]) * 100;
			return duration;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;

	}

	@Override
	public void onResult(int position, int code, Intent intent) {
		// Code 0 does nothing, 1 plays the chosen item, 2 returns a result and finishes, 3 only
		// stores the play range, which PositionUpdateTask uses on its next tick.
		switch (code) {

		case 0:
			break;
		// 按选定的起止时间播放所选音乐
		case 1:
			MusicInfo item1 = (MusicInfo) intent.getSerializableExtra("item");
			startTime = intent.getIntExtra("music_start", 0);
			// Without a "music_end" extra, the end defaults to the item's own parsed length.
			endTime = intent.getIntExtra("music_end", parseDuration(item1.time));
			playFile(item1.path);
			break;
		case 2:

			// With resultCode 12 the result goes out as 12 with the database attached; otherwise
			// the intent is returned unchanged under this call's code, which is 2.
			if (resultCode == 12) {

				intent.putExtra("serializableImgData", mediaDatabase);
				SoundEntity item = (SoundEntity) intent.getSerializableExtra("item");
				
				setResult(12, intent);
			} else {
				SoundEntity item = (SoundEntity) intent.getSerializableExtra("item");

				try {
					
				 	float renderTime  = getIntent().getFloatExtra("editorRenderTime", 0f);
					int clipIndex = getIntent().getIntExtra("editorClipIndex", 0);
					 
					ArrayList chooseSoundList = (ArrayList) getIntent().getSerializableExtra("soundList");
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				setResult(code, intent);

			}
			finish();
			break;
		case 3:
			startTime = intent.getIntExtra("music_start", 0);
			endTime = intent.getIntExtra("music_end", 0);
			break;
		
		
		default:
			break;
		}
	}

	// 播放进度更新
	private class PositionUpdateTask extends TimerTask {
		@Override
		public void run() {

			try {
				if (mp == null) {
					return;
				}
				int time;
				if (mp.isPlaying() == true) {
					time = mp.getCurrentPosition();

					int duration = 0;

					duration = mp.getDuration();

					LogUtil.debug("MusicActivity", "time:" + time + "duration:"
							+ duration);
					Message message = new Message();
					message.what = 0;

					message.arg1 = time;
					message.arg2 = duration;
					handling.sendMessage(message);
					// Example: with startTime 5000 and endTime 20000, a tick at 20050 ms seeks
					// back to 5000 when looping, or pauses otherwise.
					if (time >= endTime) {
						LogUtil.debug("MusicActivity", "reach end_time" + endTime
								+ "seekto start_time" + startTime);
						if (isLoopPlay) {
							mp.seekTo(startTime);
						} else {
							mp.pause();
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		int currentPage = 0;
		switch (checkedId) {

		case R.id.music_nav_preload:
			currentPage = 0;
			viewPager.setCurrentItem(currentPage, true);
			break;

		case R.id.music_nav_local:
			currentPage = 1;
			viewPager.setCurrentItem(currentPage, true);
			break;

		case R.id.music_nav_history:
			currentPage = 2;
			viewPager.setCurrentItem(currentPage, true);
			break;

		default:
			viewPager.setCurrentItem(currentPage, true);
			break;
		}
		TranslateAnimation animationTranslate = new TranslateAnimation(
				indicator_offset,
				rg_Nav.getChildAt(currentPage).getLeft(),
				0.0F, 0.0F);
		animationTranslate.setInterpolator(new LinearInterpolator());
		// describes how long the animation should take to play, in
		// milliseconds
		animationTranslate.setDuration(getResources().getInteger(
				R.integer.slider_anim_duration));
		// Tells the animation to remain in the final position when animation
		// is over
		animationTranslate.setFillAfter(true);
		// Only the first check of a launch with requestCode 12 zeroes the indicator's left margin
		// before it animates.
		if (first_select && requestCode == 12) {
			params.leftMargin = 0;
			iv_Indicator.setLayoutParams(params);
		}
		first_select = false;

		iv_Indicator.startAnimation(animationTranslate);
		// Stored so the next animation starts where this one ends; fillAfter keeps the indicator
		// there in the meantime.
		indicator_offset = rg_Nav.getChildAt(currentPage).getLeft();
	}

}
