/*
 * Shows a swipeable pager of photos and videos and acts on the page in view: favourite toggle,
 * share, open in an external viewer, delete, details with rename, and set as wallpaper. The list
 * arrives through the static pendingImageList, or as an intent extra for camera launches, and
 * onCreate takes it once and clears the static. Every action reads pagerAdapter.items at
 * viewPager.getCurrentItem(). Unfavouriting in the favourite view and the delete listener chain
 * both shrink that list and reset the adapter. The pager stays hidden behind pendingDrawable for
 * one second before the bars slide in.
 */
package com.obsavel.album.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.widget.photoview.PhotoView;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import app.album.core.adapter.ImageDetailAdapter;
import album.config.AlbumConfig;
import album.util.FileTypeUtil;
import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;
import album.scan.AlbumManager;

import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields marked ViewInject are filled by x.view().inject in onCreate, so none of them may be
 * used before that call.
 */
@org.xutils.view.annotation.ContentView(R.layout.album_activity_image_detail)
public class ImageDetailActivity extends AppCompatActivity{
	/**
	 * Package-private so the delete listeners in this package can read the current page and reset
	 * the adapter.
	 */
	@org.xutils.view.annotation.ViewInject(R.id.viewPager)
	ViewPager viewPager;

	@org.xutils.view.annotation.ViewInject(R.id.favouriteView)
	private LinearLayout favouriteLayout;
	@org.xutils.view.annotation.ViewInject(R.id.favouriteIconView)
	private ImageView favouriteIcon;
	@org.xutils.view.annotation.ViewInject(R.id.shareView)
	private LinearLayout shareLayout;
	@org.xutils.view.annotation.ViewInject(R.id.editcenter)
	private LinearLayout editLayout;
	@org.xutils.view.annotation.ViewInject(R.id.deleteView)
	private LinearLayout deleteLayout;
	@org.xutils.view.annotation.ViewInject(R.id.bottomBtn)
	private LinearLayout bottomBar;

	@org.xutils.view.annotation.ViewInject(R.id.toolbar)
	private Toolbar toolbar;

	@org.xutils.view.annotation.ViewInject(R.id.showDetailView)
	private ImageView showDetailImage;

	@org.xutils.view.annotation.ViewInject(R.id.action_item_loading)
	private RelativeLayout loadingView;
	private Bitmap bitmap;
	/**
	 * When true, closing returns RESULT_OK and also finishes the running AlbumActivity instance,
	 * and the image list comes from the intent instead of pendingImageList.
	 */
	private boolean isFromCamera = false;
	private long createTime;
	private long resumeTime;

	/**
	 * Handoff from the launching screen, set before this activity starts; onCreate reads it and
	 * sets it back to null so a later launch cannot reuse it.
	 */
	public static List<ImageDetailInfo> pendingImageList;

	/**
	 * Its items list is what every action indexes into; it is built only when the intent carries a
	 * position of 0 or more.
	 */
	ImageDetailAdapter pagerAdapter;
	private List<ImageDetailInfo> imageList;
	private AlbumDbManager favouriteManager;
	/**
	 * Shown in showDetailImage while the pager is hidden during the first second, then cleared
	 * like pendingImageList.
	 */
	public static Drawable pendingDrawable;
	/**
	 * With "favourite", removing a favourite also removes its page; "folder" only causes the
	 * folder extra to be read.
	 */
	private String type;

	@Override
	public void onBackPressed() {
		// From the camera, both this screen and the album screen close; otherwise the
		// shared-element exit transition runs and the pager is hidden.
		if (isFromCamera) {
			setResult(RESULT_OK);
			finish();

			if (AlbumActivity.instance != null) {
				AlbumActivity.instance.finish();
			}
		} else {
			ImageDetailActivity.this.supportFinishAfterTransition();
			viewPager.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createTime=System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		x.Ext.init(getApplication());
		x.view().inject(this);

		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Same exits as onBackPressed, except the pager is not hidden.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFromCamera) {
					setResult(RESULT_OK);
					finish();

					if (AlbumActivity.instance != null) {
						AlbumActivity.instance.finish();
					}

				} else {
					ImageDetailActivity.this.supportFinishAfterTransition();
				}
			}
		});

		favouriteManager = AlbumDbManager.getInstance();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Playback stops as soon as a swipe starts, so a video does not keep playing on
				// the page being left.
				pagerAdapter.stopPlayback();
			}

			@Override
			public void onPageSelected(int position) {
				pagerAdapter.stopPlayback();
				LogUtil.debug(null, "onPageSelected_" + position);
				ImageDetailInfo imageInfo = pagerAdapter.items.get(position);
				// A null result from this path lookup is treated as not a favourite and gets the
				// plain icon; any record gets the filled one.
				if (favouriteManager.deleteImageDetailInfoByPath(imageInfo.path) == null) {
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
				} else {
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
				}

				if (viewPager.getChildCount() > 0) {
					for (int i = 0; i < viewPager.getChildCount(); i++) {
						PhotoView imageView = (PhotoView) viewPager.getChildAt(i).findViewById(R.id.picView);
						ImageDetailInfo data = (ImageDetailInfo) imageView.getTag();
						if (data.equals(imageInfo)) {
							break;
						}
					}
				}
				// Makes onPrepareOptionsMenu run again so the menu matches whether the new page is
				// a video or an image.
				invalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				LogUtil.debug(null, "onPageScrollStateChanged_" + state);
			}
		});

		favouriteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = viewPager.getCurrentItem();
				LogUtil.debug(null, "onClick_" + index);
				final ImageDetailInfo imageInfo = pagerAdapter.items.get(index);
				// Same lookup as in onPageSelected: null means not yet a favourite, so the item is
				// stored with imageType 2 and the current time; otherwise the returned record is
				// deleted.
				ImageDetailInfo favouriteImageInfo = favouriteManager.deleteImageDetailInfoByPath(imageInfo.path);
				if (favouriteImageInfo == null) {
					imageInfo.imageType = 2;
					imageInfo.favouriteTime = System.currentTimeMillis();
					favouriteManager.insertImageDetailInfo(imageInfo);
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
				} else {
					favouriteManager.deleteImageDetailInfo(favouriteImageInfo);
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
					// In the favourite list an unfavourited item must leave the pager. The next
					// page is chosen as in DeleteResultCallback.rebuildPager: with 4 items, index
					// 3 selects 2. A single remaining item closes the activity.
					if ("favourite".equals(type)) {
						viewPager.removeAllViews();
						int currentIndex = 0;
						if (pagerAdapter.items.size() == 1) {
							ImageDetailActivity.this.finish();
						} else if (index == 0) {
							currentIndex = 0;
						} else if (index == pagerAdapter.items.size() - 1) {
							currentIndex = index - 1;
						} else if (index < pagerAdapter.items.size() - 1) {
							currentIndex = index;
						}

						pagerAdapter.items.remove(imageInfo);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(currentIndex);
					}
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = viewPager.getCurrentItem();
				LogUtil.debug(null, "onClick_" + index);
				final ImageDetailInfo imageInfo = pagerAdapter.items.get(index);

				File imageFile = new File(imageInfo.path);
				Uri uri = Uri.fromFile(imageFile);

				Intent intent = new Intent();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(ImageDetailActivity.this,
							ImageDetailActivity.this.getPackageName() + ".fileprovider", imageFile);
				}

				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri);

				// mediaType 0 is treated as video throughout this class, and any other value as an
				// image.
				if (imageInfo.mediaType == 0) {
					intent.setType("video/*");
				} else {
					intent.setType("image/*");
				}

				startActivity(Intent.createChooser(intent, getText(R.string.share_to)));
			}
		});

		editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = viewPager.getCurrentItem();
				LogUtil.debug(null, "onClick_" + index);

				final ImageDetailInfo imageInfo = pagerAdapter.items.get(index);


				// Opens the file in an external viewer using the same URI rule as sharing; only
				// the MIME type differs, and nothing happens if the file no longer exists.
				if (imageInfo.mediaType == 0) {
					File file = new File(imageInfo.path);
					if (file.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(file);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							uri = FileProvider.getUriForFile(ImageDetailActivity.this,
									ImageDetailActivity.this.getPackageName() + ".fileprovider", file);
						}

						intent.setDataAndType(uri, "video/*");
						startActivity(intent);
					}
				} else {
					File file = new File(imageInfo.path);
					if (file.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(file);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							uri = FileProvider.getUriForFile(ImageDetailActivity.this,
									ImageDetailActivity.this.getPackageName() + ".fileprovider", file);
						}

						intent.setDataAndType(uri, "image/*");
						startActivity(intent);
					}
				}
			}
		});

		deleteLayout.setOnClickListener(new DeleteClickListener(this));

		// Expects extras carrying isFromCamera, type and position, plus imageList for camera
		// launches.
		Intent intent = getIntent();
		Bundle data = intent.getExtras();


		isFromCamera = data.getBoolean("isFromCamera", false);

		type = data.getString("type");
		// Is -1 when absent, in which case no adapter, title or favourite icon is set up.
		int position = data.getInt("position", -1);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gray_back));

		loadingView.setVisibility(View.GONE);

		if ("folder".equals(type)) {
			ImageInfo folder = (ImageInfo) data.getParcelable("folder");
		}
		imageList = pendingImageList;
		pendingImageList = null;
		// A camera launch replaces the handed-off list with the parcelable imageList extra.
		if (isFromCamera) {
			imageList = intent.getParcelableArrayListExtra("imageList");
		}
		if (position > -1) {
			viewPager.removeAllViews();

			// The initial position goes to the adapter as well as to setCurrentItem.
			pagerAdapter = new ImageDetailAdapter(this, null, imageList, null, position);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(position);

			ImageDetailInfo imageInfo = pagerAdapter.items.get(position);
			File imageFile = new File(imageInfo.path);
			// The title is the file name without its extension, cut to 12 characters plus "...",
			// so "holiday_beach_sunset.jpg" becomes "holiday_beac...". The name must contain a
			// dot, since lastIndexOf returns -1 otherwise.
			String name = imageFile.getName().substring(0, imageFile.getName().lastIndexOf("."));
			int maxLength = 12;
			if (name.length() > maxLength) {
				name = name.substring(0, maxLength) + "...";
			}
			getSupportActionBar().setTitle(name);

			if (favouriteManager.deleteImageDetailInfoByPath(imageInfo.path) == null) {
				favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
			} else {
				favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
			}

			data.remove("position");
		}

		// The pager and bars start hidden while showDetailImage shows pendingDrawable. After 1000
		// ms the pager appears, and toggleBars(null) finds the toolbar GONE and slides both bars
		// in.
		viewPager.setVisibility(View.INVISIBLE);
		toolbar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		showDetailImage.setImageDrawable(pendingDrawable);

		pendingDrawable = null;

		new Handler().postDelayed(new Runnable() {
			public void run() {
				viewPager.setVisibility(View.VISIBLE);
				toggleBars(null);
			}
		}, 1000);

		// Logs the length of onCreate as t1, then moves createTime to this moment so that t2 in
		// onResume measures only the gap until resume.
		resumeTime=System.currentTimeMillis();
		LogUtil.debug(null,"t1_"+(resumeTime-createTime));
		createTime=resumeTime;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();


		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		int position;
		Uri uri;
		File imageFile;
		switch (item.getItemId()) {
			// The details dialog gets renameListener, whose rename button opens showRenameDialog.
			case R.id.action_details:

				position = viewPager.getCurrentItem();
				final ImageDetailInfo imageDetail = pagerAdapter.items.get(position);

				DialogUtil.showDetailDialog(ImageDetailActivity.this, imageDetail, renameListener);

				return true;
			// Sends ACTION_ATTACH_DATA with the image URI so the user picks an app to set the
			// picture with, using the same FileProvider rule as sharing. The break then falls
			// through to the superclass call.
			case R.id.action_set_wallpaper:
				position = viewPager.getCurrentItem();
				final ImageDetailInfo imageInfo = pagerAdapter.items.get(position);

				intent = new Intent();

				imageFile = new File(imageInfo.path);
				uri = Uri.fromFile(imageFile);

				List<Uri> imageUris = new ArrayList<Uri>();
				imageUris.add(uri);
				intent.setAction(Intent.ACTION_ATTACH_DATA);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", imageFile);
				}

				intent.setDataAndType(uri, "image/*");
				intent.putExtra("android.intent.action.SET_WALLPAPER", uri);

				startActivity(Intent.createChooser(intent, getText(R.string.fm_set_as)));

				break;
		}
		// Details returns true above; the wallpaper item and any other item reach the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any playing video when the screen leaves the foreground.
		pagerAdapter.stopPlayback();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first because this runs again after each invalidateOptionsMenu from
		// onPageSelected; otherwise items from repeated inflations would pile up.
		menu.clear();

		int position = viewPager.getCurrentItem();
		final ImageDetailInfo imageInfo = pagerAdapter.items.get(position);
		if (imageInfo.mediaType == 0) {
			getMenuInflater().inflate(R.menu.album_menu_detail_video, menu);
		} else {
			getMenuInflater().inflate(R.menu.album_menu_detail_image, menu);
		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		resumeTime=System.currentTimeMillis();
		LogUtil.debug(null,"t2_"+(resumeTime-createTime));

	}

	private View.OnClickListener renameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_dialog_rename) {
				// Stamps AlbumConfig.lastOperationTime before the rename dialog opens.
				AlbumConfig.lastOperationTime = System.currentTimeMillis();
				showRenameDialog();
			}
		}
	};

	private void showRenameDialog() {
		int index = viewPager.getCurrentItem();
		final ImageDetailInfo detail = pagerAdapter.items.get(index);
		// Same storage-root rule as deletion: on KitKat and later only paths under the external
		// storage root can be renamed; others get a toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			boolean enabled = detail.path.startsWith(basePath);
			if (!enabled) {
				Toast.makeText(AlbumConfig.context, R.string.info_alert5, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		final File file = new File(detail.path);
		String fileName = file.getName();
		// The name without its extension is what the user edits; the original extension is added
		// back on save.
		final String oldName = fileName.substring(0, fileName.lastIndexOf("."));

		View view = LayoutInflater.from(ImageDetailActivity.this).inflate(R.layout.album_pop_rename_file, null);
		final Dialog dialog = new BaseDialog(ImageDetailActivity.this, R.style.fade_dialog_style);
		dialog.setContentView(view);
		TextView txtTitle = (TextView) view.findViewById(R.id.dialog_title);
		txtTitle.setText(R.string.rename);

		final EditText fileNameTxt = (EditText) view.findViewById(R.id.fileNameView);
		final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		// OK starts disabled, and the text watcher enables it only for non-empty text whose
		// trimmed form differs from oldName.
		okBtn.setEnabled(false);
		okBtn.setTextColor(getResources().getColor(R.color.main_false_color));
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before validation, so a rejected name closes it and
				// leaves only a toast.
				dialog.dismiss();
				setDialogShowing(dialog, false);

				final String newName = fileNameTxt.getText().toString();
				// Checks run in order: unchanged name, empty or blank name, forbidden characters,
				// existing target. Each stops the rename, and all but the unchanged case show a
				// toast.
				if (oldName.equals(newName)) {
					setDialogShowing(dialog, true);
					return;
				}
				if (newName == null || newName.trim().length() == 0) {
					Toast.makeText(AlbumConfig.context, R.string.info_enter_name, Toast.LENGTH_SHORT).show();
					return;
				}
				// Rejects any of \ / : * ? " < > |, so "a:b" fails.
				Pattern p = Pattern.compile("[\\\\/:*?\"<>|]");
				Matcher m = p.matcher(newName);
				if (m.find()) {
					Toast.makeText(AlbumConfig.context, R.string.info_enter_alert1, Toast.LENGTH_SHORT).show();
					return;
				}
				File oldFile = new File(detail.path);
				String parentDir = oldFile.getParent();
				String ext = FileTypeUtil.getExtension(oldFile.getName());
				// The new path keeps the folder and the extension from FileTypeUtil: with
				// extension jpg, renaming "/sdcard/DCIM/a.jpg" to "b" targets
				// "/sdcard/DCIM/b.jpg".
				String newFile = parentDir + File.separator + newName + "." + ext;

				File nf = new File(newFile);
				if (nf.exists()) {
					Toast.makeText(AlbumConfig.context, R.string.info_enter_alert2, Toast.LENGTH_SHORT).show();
					return;
				}

				AlbumManager.getInstance().renameImage(ImageDetailActivity.this, detail,
						newFile, new AlbumCallback() {
							@Override
							public void onResult(Object data, Object extra) {

								// On success, favourite rows take the new path and the
								// local path record of detail is updated. AlbumConfig.pendingAction
								// is set to 3. The callback's data value "1" selects which toast
								// is shown.
								List<ImageDetailInfo> imageList = new ArrayList<ImageDetailInfo>();
								imageList.add(detail);
								AlbumDbManager.getInstance().updateFavouriteImagePaths(imageList);
								AlbumDbManager.getInstance().updateLocalImagePaths(imageList);
								AlbumConfig.pendingAction = 3;
								// The title uses the same 12-character cut as in onCreate.
								String title = newName;
								int maxLength = 12;
								if (title.length() > maxLength) {
									title = title.substring(0, maxLength) + "...";
								}
								getSupportActionBar().setTitle(title);
								String s = "" + data;
								if ("1".equals(s)) {
									Toast.makeText(AlbumConfig.context, R.string.info_enter_alert4, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(AlbumConfig.context, R.string.info_enter_alert5, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onError() {

							}
						});

				setDialogShowing(dialog, true);
			}
		});

		final Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		fileNameTxt.setText(oldName);

		// Checks the name as it is typed: empty text, or text equal to oldName after trimming,
		// keeps OK disabled and greyed.
		fileNameTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					okBtn.setEnabled(false);
					okBtn.setTextColor(getResources().getColor(R.color.main_false_color));
				} else {
					String name = fileNameTxt.getText().toString().trim();
					if (name.equals(oldName)) {
						okBtn.setEnabled(false);
						okBtn.setTextColor(getResources().getColor(R.color.main_false_color));
					} else {
						okBtn.setEnabled(true);
						okBtn.setTextColor(getResources().getColor(R.color.colorAccent));
					}
				}
			}
		});



		// Puts the cursor after the prefilled name.
		fileNameTxt.setSelection(fileNameTxt.getText().length());

		dialog.show();
	}

	// Sets the dialog's private "mShowing" flag through reflection.
	private void setDialogShowing(DialogInterface dialog, boolean shown) {
		try {
			// The field is looked up on the direct superclass of the dialog's runtime class, so it
			// is found only if that class declares mShowing; otherwise the exception is printed
			// and the flag is left unchanged.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, shown);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "1" shows the bars if hidden, "0" hides them if shown, and null flips their state; any other
	 * string does nothing. Toolbar and bottom bar always change together, each with a slide
	 * animation.
	 */
	public void toggleBars(String hideBar) {
		if (hideBar != null) {
			if ("1".equals(hideBar)) {
				if (toolbar.getVisibility() == View.GONE) {
					toolbar.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
					toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_down));
					bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up));
				}
			} else if ("0".equals(hideBar)) {
				if (toolbar.getVisibility() == View.VISIBLE) {
					toolbar.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_up));
					bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down));
				}
			}
		} else {
			if (toolbar.getVisibility() == View.VISIBLE) {
				toolbar.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_up));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down));
			} else {
				toolbar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_down));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up));
			}
		}
	}
}
