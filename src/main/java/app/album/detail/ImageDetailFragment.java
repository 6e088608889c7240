/*
 * Shows media items full screen in a ViewPager, with bottom-bar actions to favourite, share, open
 * and delete the current item, plus menu actions for wallpaper, details and rename. onResume takes
 * the list parked in the static pendingImages and reads the arguments "type", "position", "image"
 * and "transitionName". It then builds the adapter and sets the title and favourite icon. The
 * adapter's items list is the shared state: menus and click handlers index it by the pager's
 * current item, while unfavouriting in a favourite list and RemoveItemRunnable shrink it and
 * reattach the adapter. Views are injected in onCreateView, so every handler assumes that ran
 * first.
 */
package app.album.detail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;

import app.album.core.adapter.ImageDetailAdapter;
import album.config.AlbumConfig;
import album.util.FileTypeUtil;
import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;
import album.scan.AlbumManager;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("NewApi") 
public class ImageDetailFragment extends BaseFragment {
	/**
	 * Package-visible because DeleteClickListener and RemoveItemRunnable read it directly; like
	 * the other injected views it stays null until x.view().inject runs in onCreateView.
	 */
	@org.xutils.view.annotation.ViewInject(R.id.viewPager)
	ViewPager viewPager;	
	@org.xutils.view.annotation.ViewInject(R.id.favouriteView)
	private LinearLayout favouriteView;
	@org.xutils.view.annotation.ViewInject(R.id.favouriteIconView)
	private ImageView favouriteIcon;	
	@org.xutils.view.annotation.ViewInject(R.id.shareView)
	private LinearLayout shareView;
	@org.xutils.view.annotation.ViewInject(R.id.editcenter)
	private LinearLayout editCenterView;
	@org.xutils.view.annotation.ViewInject(R.id.deleteView)
	private LinearLayout deleteView;
	@org.xutils.view.annotation.ViewInject(R.id.bottomBtn)
	private LinearLayout bottomBar;
	@org.xutils.view.annotation.ViewInject(R.id.showDetailView)
	private ImageView detailImageView;
	
	/**
	 * Created in onResume only when a start position is present; DeleteClickListener and
	 * RemoveItemRunnable reach its items list through this field.
	 */
	ImageDetailAdapter adapter;
	/**
	 * Built with the fragment, so posted work runs on the thread that created the fragment;
	 * DeleteResultCallback posts the pager update here.
	 */
	Handler handler = new Handler();
	private AlbumDbManager dataManager; 
	/**
	 * Images handed over for the next onResume; cleared once taken.
	 */
	public static List<ImageDetailInfo> pendingImages;
	/**
	 *所有大图数据集合
	 */
	private List<ImageDetailInfo> imageList;

	/**
	 * The menu follows the current item: mediaType 0 inflates the video menu and anything else the
	 * image menu. Without an adapter or items nothing is inflated and super is not called.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		int position = viewPager.getCurrentItem();
		if(adapter!=null){
			if (adapter.items!=null) {
				ImageDetailInfo info = adapter.items.get(position);
				if (info.mediaType == 0) {
					inflater.inflate(R.menu.album_menu_detail_video, menu);
				}else{
					inflater.inflate(R.menu.album_menu_detail_image, menu);
				}
				super.onCreateOptionsMenu(menu, inflater);
			}
		}
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	/**
	 * Set from the arguments on each onResume; "favourite" makes unfavouriting remove the item
	 * from the pager, and RemoveItemRunnable also compares it with "favourite" and "moment".
	 */
	String type;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_set_wallpaper:
			int position = viewPager.getCurrentItem();
			ImageDetailInfo info = adapter.items.get(position);
			Intent setWallpaper = new Intent();
			List<Uri> outputMediaFileUris = new ArrayList<>();
			File file = new File(info.path);
			Uri fileUri = Uri.fromFile(file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				setWallpaper.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				fileUri = FileProvider.getUriForFile(activity,activity.getPackageName()+ ".fileprovider", file);
			}
			outputMediaFileUris.add(fileUri);
			setWallpaper.setAction(Intent.ACTION_ATTACH_DATA);
			setWallpaper.putExtra(Intent.ACTION_SET_WALLPAPER, fileUri);
			setWallpaper.setDataAndType(fileUri, "image/*");
			startActivity(Intent.createChooser(setWallpaper, getText(R.string.fm_set_as)));
			break;
		// Returns true so the event is consumed here; the dialog gets renameClickListener to start
		// a rename.
		case R.id.action_details:
			position = viewPager.getCurrentItem();
			info = adapter.items.get(position);
			DialogUtil.showDetailDialog(getActivity(), info, renameClickListener);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stamps lastOperationTime like the other user actions before opening the rename dialog.
	 */
	private View.OnClickListener renameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			AlbumConfig.lastOperationTime = System.currentTimeMillis();
			showRenameDialog();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Assumes onResume has created the adapter.
		adapter.clearCache();
		int version = Build.VERSION.SDK_INT;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
		type = bundle.getString("type");
		isFromCamera = bundle.getBoolean("isFromCameraActivity");
		if (activity.fromCameraActivity) {
			activity.getFolderView().setVisibility(View.VISIBLE);
		}
		activity.setTopSpaceVisible(false);
		activity.setNavigationIcon(R.drawable.ic_back_white);
		activity.setToolbarTitleColor(R.color.white);
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_shooting_top));
		
		ImageInfo folderInfo = null; 
		if("folder".equals(type)){
			folderInfo = (ImageInfo) bundle.getParcelable("folder");
		}else if("favourite".equals(type)){
		}else if("moment".equals(type)){
		}
		// The handed-over list is taken and the static field cleared, so a later resume cannot
		// pick up the same list again.
		imageList = pendingImages;
		pendingImages = null;
		// Only a non-negative position rebuilds the pager; because "position" is removed from the
		// bundle below, later resumes get -1 and keep the current adapter and page.
		int position = bundle.getInt("position", -1);
		if (position > -1) {
			// Old page views are dropped before the new adapter is attached.
			viewPager.removeAllViews();
			transitionBitmap = bundle.getParcelable("image");
			adapter = new ImageDetailAdapter(activity, this,imageList, transitionBitmap, position);
			adapter.setImages(imageList);
			viewPager.setAdapter(adapter);
			
			viewPager.setCurrentItem(position);
			if (adapter.items == null) {
				return;
			}
			ImageDetailInfo info = adapter.items.get(position);
			int mediaType = info.mediaType;
			// Only whether a record comes back matters here: null shows the plain favourite icon,
			// anything else the filled one.
			ImageDetailInfo queryFavourite = dataManager
					.deleteImageDetailInfoByPath(info.path);
			if (queryFavourite == null) {
				favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
			} else {
				favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
			}
			File f = new File(info.path);
			// The title is the file name before its last dot, cut to 12 characters plus "..." when
			// longer: "holiday_photo_beach.jpg" becomes "holiday_phot...".
			String name = f.getName().substring(0, f.getName().lastIndexOf("."));
			String showName = name.length()>12?(name.substring(0,12)+"..."):name;
			activity.getSupportActionBar().setTitle(showName);
			bundle.remove("position");
			// From Lollipop on, the passed bitmap is shown in detailImageView under the shared
			// transition name while the pager, toolbar and bottom bar are hidden. After 500 ms the
			// pager appears, the adapter's transition flag is set and toggleBars(null) finds the
			// toolbar gone, so it slides both bars in.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				detailImageView.setImageBitmap(transitionBitmap);
				viewPager.setVisibility(View.INVISIBLE);
				activity.getToolbar().setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				transitionName = bundle.getString("transitionName");
				applyTransitionName(detailImageView, transitionName);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						viewPager.setVisibility(View.VISIBLE);
						adapter.transitionEnabled = true;
						toggleBars(null);
					}
				}, 500);
			} else {
				// Below Lollipop there is no overlay: the pager shows at once and only the bars
				// wait 500 ms before sliding in.
				detailImageView.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				activity.getToolbar().setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						toggleBars(null);
					}
				}, 500);
			}
		} 
    }

	private String transitionName;
	/**
	 * Applies the same external-storage check as delete, with its own message, then builds a
	 * dialog whose OK button renames the current file within its folder.
	 */
	private void showRenameDialog(){
		int index = viewPager.getCurrentItem();
		final ImageDetailInfo info = adapter.items.get(index);
		if (Build.VERSION.SDK_INT >= 19) {
			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			if (!info.path.startsWith(dir)) {
				Toast.makeText(AlbumConfig.context,
						R.string.info_alert5, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		File file = new File(info.path);
		// The name without its extension; it fills the edit box and is the value the OK button
		// compares against.
		final String beforename = file.getName().substring(0,
				file.getName().lastIndexOf("."));
		View dial = LayoutInflater.from(activity).inflate(
		R.layout.album_pop_rename_file, null);
		@SuppressLint("NewApi")
		final BaseDialog dialog = new BaseDialog(activity,
				R.style.fade_dialog_style);
		dialog.setContentView(dial);
		TextView title = (TextView) dial.findViewById(R.id.dialog_title);
		title.setText(R.string.rename);

		final EditText fileNameEdit = (EditText) dial
				.findViewById(R.id.fileNameView);
		final Button btn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		// OK starts disabled; the text watcher below enables it only once the text is non-empty
		// and, trimmed, differs from the old name.
		btn.setEnabled(false);
		btn.setTextColor(activity.getResources().getColor(
				R.color.main_false_color));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed and its showing flag forced to false first. The flag is
				// set back to true on the unchanged-name path and after the rename call is made.
				dialog.dismiss();
				setDialogShowing(dialog, false);
				final String name = fileNameEdit.getText().toString();
				if (beforename.equals(name)) {
					setDialogShowing(dialog, true);
					return;
				}
				// Blank or whitespace-only names get a toast and no rename.
				if (name == null || name.trim().length() == 0) {
					Toast.makeText(AlbumConfig.context,
							R.string.info_enter_name,
							Toast.LENGTH_SHORT).show();
				} else {
					// The character class rejects backslash, slash, colon, asterisk, question
					// mark, double quote, angle brackets and the vertical bar.
					String regexString = "[\\\\/:*?\"<>|]";
					Pattern p = Pattern.compile(regexString);
					if (p.matcher(name).find()) {
						Toast.makeText(AlbumConfig.context,
								R.string.info_enter_alert1,
								Toast.LENGTH_SHORT).show();
						return;
					}
					File f = new File(info.path);
					String folder = f.getParent();
					// The new path keeps the folder and the extension FileTypeUtil reports. For
					// example, renaming /sdcard/DCIM/a.jpg to "b" gives /sdcard/DCIM/b.jpg when
					// the reported extension is jpg.
					String extension = FileTypeUtil.getExtension(f.getName());
					String newPath = folder + File.separator + name + "."+extension;
					// An existing file at the target path stops the rename with a toast.
					if (new File(newPath).exists()) {
						Toast.makeText(AlbumConfig.context,
								R.string.info_enter_alert2,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 调用重命名接口
					AlbumManager.getInstance().renameImage(activity, info,
							newPath, new AlbumCallback() {
					@Override
					public void onError() {
					}
					@Override
					public void onResult(Object t,
							Object paramObject2) {
						// After a successful rename, favourite and local database paths are
						// updated for this item, pendingAction is set to 3 and the title follows
						// the new name. A result whose text is "1" picks one toast and any other
						// result the second.
						List<ImageDetailInfo> images = new ArrayList<ImageDetailInfo>();
						images.add(info);
						AlbumDbManager
								.getInstance()
								.updateFavouriteImagePaths(images);
						AlbumDbManager.getInstance()
								.updateLocalImagePaths(images);
						AlbumConfig.pendingAction = 3;
						String showName = name.length()>12?(name.substring(0,12)+"..."):name;
						activity.getSupportActionBar().setTitle(showName);
						if ("1".equals(t + "")) {
							Toast.makeText(
									AlbumConfig.context,
									R.string.info_enter_alert4,
									Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(
									AlbumConfig.context,
									R.string.info_enter_alert5,
									Toast.LENGTH_SHORT)
									.show();
						}
					}
					});
					setDialogShowing(dialog, true);
				}
			}
		});

		Button cancel = (Button) dialog
				.findViewById(R.id.bt_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The text is set before the watcher is added, so filling in the old name does not run the
		// watcher and OK stays disabled.
		fileNameEdit.setText(beforename);
		fileNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					btn.setEnabled(false);
					btn.setTextColor(activity.getResources()
							.getColor(R.color.main_false_color));
				} else if (fileNameEdit.getText().toString().trim()
						.equals(beforename)) {
					btn.setEnabled(false);
					btn.setTextColor(activity.getResources()
							.getColor(R.color.main_false_color));
				} else {
					btn.setEnabled(true);
					btn.setTextColor(activity.getResources()
							.getColor(R.color.colorAccent));
				}
			}
		});
		// Puts the cursor after the prefilled name.
		fileNameEdit.setSelection(fileNameEdit.getText().length());
		dialog.show();
	
	}
	
	/**
     * hide PagerView
     */
	public void hidePager(){
		viewPager.setVisibility(View.GONE);
	}
	
    @Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// Injection must happen before the listener setup below, since every injected view is null
		// until then.
		rootView = inflater.inflate(R.layout.album_fragment_image_detail, container, false);
		x.view().inject(this, rootView);
		dataManager = AlbumDbManager.getInstance();
		
		// Every scroll callback clears the adapter cache. A selected page refreshes the favourite
		// icon and the title the same way onResume does, and invalidateOptionsMenu makes
		// onCreateOptionsMenu pick the video or image menu again.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				adapter.clearCache();
			}
			@Override
			public void onPageSelected(int position) {
				adapter.clearCache();
				LogUtil.debug(null ,"onPageSelected_" + position);
				ImageDetailInfo info = adapter.items.get(position);
				int mediaType = info.mediaType;
				ImageDetailInfo queryFavourite = dataManager
						.deleteImageDetailInfoByPath(info.path);
				if (queryFavourite == null) {
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
				} else {
					favouriteIcon
							.setImageResource(R.drawable.ic_favourite_photo_e);
				}
				
				File f = new File(info.path);
				String name = f.getName().substring(0, f.getName().lastIndexOf("."));
				String showName = name.length()>12?(name.substring(0,12)+"..."):name;
				activity.getSupportActionBar().setTitle(showName);
				
				activity.invalidateOptionsMenu();
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				LogUtil.debug(null,	"onPageScrollStateChanged_" + state);
			}
		});
		// Toggles the favourite state by whether a record comes back for the path. None means the
		// item is marked imageType 2 with the current time and inserted; a returned record is
		// deleted instead.
		favouriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = viewPager.getCurrentItem();
				LogUtil.debug(null ,"onClick_" + index);
				ImageDetailInfo info = adapter.items.get(index);
				int mediaType = info.mediaType;
				ImageDetailInfo queryFavourite = dataManager
						.deleteImageDetailInfoByPath(info.path);
				if (queryFavourite == null) {
					info.imageType = 2;
					info.favouriteTime = System.currentTimeMillis();
					dataManager.insertImageDetailInfo(info);
					favouriteIcon
							.setImageResource(R.drawable.ic_favourite_photo_e);
				} else {
					dataManager.deleteImageDetailInfo(queryFavourite);
					favouriteIcon
							.setImageResource(R.drawable.ic_favourite_photo);
					// Inside a favourite list, unfavouriting also removes the item from the pager,
					// since the list should hold only favourites.
					if ("favourite".equals(type)) {
						viewPager.removeAllViews();
						int newIndex = 0;
						// The last remaining favourite pops back. Otherwise newIndex is computed
						// before removal: 0 stays 0, the last index goes to index-1, and any other
						// index stays, showing the item that moves into it.
						if (adapter.items.size() == 1) {
							activity.popBackStack(1);
						} else {
							if (index == 0) {

							} else if (index == adapter.items.size() - 1) {
								newIndex = index - 1;
							} else if (index < adapter.items.size() - 1) {
								newIndex = index;
							}
						}
						// The item is removed by object, and the adapter is attached again so the
						// pager rebuilds its pages before jumping to newIndex.
						adapter.items.remove(info);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(newIndex);
						if (queryFavourite == null) {
							favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
						} else {
							favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
						}
					}
				}
			}
		});
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = viewPager.getCurrentItem();
				LogUtil.debug(null ,"onClick_" + index);
				final ImageDetailInfo info = adapter.items.get(index);
				Intent share = new Intent();
				File file = new File(info.path);
				Uri uri = Uri.fromFile(file);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					String packagename = activity.getPackageName();
					uri = FileProvider.getUriForFile(activity, 
							packagename + ".fileprovider", file);
				}
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				if (info.mediaType == 0) {
					share.setType("video/*");
				} else {
					share.setType("image/*");
				}
				startActivity(Intent.createChooser(share, getText(R.string.share_to)));
			}
		});
		// Opens the current file in another app with ACTION_VIEW; the two branches differ only in
		// MIME type, and a file that no longer exists makes the tap do nothing.
		editCenterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = viewPager.getCurrentItem();
				LogUtil.debug(null ,"onClick_" + index);
				if (adapter == null) {
					return;
				}
				if (adapter.items == null) {
					return;
				}
				final ImageDetailInfo info = adapter.items.get(index);
				if (info.mediaType == 0) {
					File f = new File(info.path);
					if (f.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(f);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							String packagename = activity.getPackageName();
							uri = FileProvider.getUriForFile(activity, 
									packagename + ".fileprovider", f);
						}
						intent.setDataAndType(uri, "video/*");
						startActivity(intent);
					}
				} else {
					// 编辑按钮
					File f = new File(info.path);
					if (f.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(f);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							String packagename = activity.getPackageName();
							uri = FileProvider.getUriForFile(activity, 
									packagename + ".fileprovider", f);
						}
						intent.setDataAndType(uri, "image/*");
                        startActivity(intent);
					}
				}
			}
		});
		// Delete runs as a chain: DeleteClickListener confirms, DeleteConfirmListener deletes,
		// DeleteResultCallback records the result and RemoveItemRunnable updates the pager.
		deleteView.setOnClickListener(new DeleteClickListener(this));
		return rootView;
    }
	
	/**
	 * The bitmap passed in the "image" argument; it fills the transition overlay and is handed to
	 * the adapter.
	 */
	public Bitmap transitionBitmap;
	/**
	 * Read from the arguments in onResume; DeleteResultCallback uses it to leave the screen once
	 * the list is empty.
	 */
	boolean isFromCamera = false;
	
	/**
	 * Setting a transition name needs API 21, which the annotation marks; onResume calls it only
	 * from Lollipop on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void applyTransitionName(View view, String transitionName) {
		view.setTransitionName(transitionName);
	}
	
	/**
	 * Sets the field named mShowing that is declared on the dialog's direct superclass, through
	 * reflection; any failure, such as a missing field, is printed and otherwise ignored.
	 */
	private void setDialogShowing(DialogInterface dialog, boolean shoing) {
		try {
			Class<?> superDaClass = dialog.getClass().getSuperclass();
			Field mshowing = superDaClass.getDeclaredField("mShowing");
			mshowing.setAccessible(true);
			mshowing.set(dialog, shoing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  显示或者隐藏 上 下 Bar
	 *  
	 */
	public void toggleBars(String tag) {
		// Tag "1" shows both bars only if the toolbar is hidden, and "0" hides them only if it is
		// visible; any other tag does nothing. Null flips them by the toolbar's state. The bottom
		// bar always follows the toolbar and is never checked on its own.
		ViewGroup toolbar = activity.getToolbar();
		if (tag!=null) {
			final String actionTag = tag;
			if ("1".equals(actionTag)&&toolbar.getVisibility() == View.GONE) {
				toolbar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.slide_top_down));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.slide_bottom_up));
			} else if("0".equals(actionTag)&&toolbar.getVisibility() == View.VISIBLE){
				toolbar.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.slide_top_up));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.slide_bottom_down));
			}
		}else if (toolbar.getVisibility() == View.VISIBLE) {
			toolbar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			toolbar.startAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.slide_top_up));
			bottomBar.startAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.slide_bottom_down));
		} else {
			toolbar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			toolbar.startAnimation(AnimationUtils
					.loadAnimation(activity, R.anim.slide_top_down));
			bottomBar.startAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.slide_bottom_up));
		}
	}
}
