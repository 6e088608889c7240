/*
 * Lets the user choose a destination album for copying or moving a set of images, with a final
 * list row that adds a new album entry. onCreateView sets up the list, adapter and AlbumManager.
 * onResume reads the images and the "copy"/"move" type from the arguments and fills the list. A
 * tap on an album asks for confirmation and shows a progress dialog, then hands the images to
 * AlbumManager. A move is a copy, then stored path updates, then deletion. The results are
 * reported through AlbumConfig.pendingAction and activity.onOperationDone.
 */
package app.album.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.util.DialogUtil;

import app.album.adapter.AlbumListAdapter;
import album.config.AlbumConfig;
import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;
import album.scan.AlbumManager;

import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderSelectFragment extends BaseFragment {
	@org.xutils.view.annotation.ViewInject(R.id.folderListView)
	private ListView folderList;
	
	private AlbumListAdapter folderAdapter;
	private AlbumManager albumManager;
	
	/**
	 * Images to copy or move. They are reread from the "images" argument on every resume and
	 * always passed to AlbumManager as a whole list.
	 */
	private List<ImageDetailInfo> images;
	/**
	 * Either "copy" or "move". Any other value leaves the title unchanged and makes album taps do
	 * nothing.
	 */
	private String type;
	/**
	 * Created only when the user confirms, and dismissed by whichever callback finishes. It stays
	 * null until the first confirmation.
	 */
	private ProgressDialog progressDialog;
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Arguments are read on each resume, so the title and the list are rebuilt every time the
		// fragment comes back.
		Bundle extras = getArguments();
		
		images = extras.getParcelableArrayList("images");
		type = extras.getString("type");
		
		if("copy".equals(type)) {
			activity.getSupportActionBar().setTitle(R.string.album_action_copy);
		}else if("move".equals(type)) {
			activity.getSupportActionBar().setTitle(R.string.album_action_move);
		}
		
		List<ImageInfo> albums = albumManager.getAlbumsWithCover();
		if(albums != null) {
			List<ImageInfo> dataList = new ArrayList<ImageInfo>();
			// Collections.copy needs the destination to already be at least as long as the source.
			// The list is first padded with nulls; with 3 albums, 3 nulls are added and then
			// overwritten.
			Collections.addAll(dataList, new ImageInfo[albums.size()]);
			Collections.copy(dataList, albums);
			// A name-only entry is appended last. The click handler treats the final position as
			// this "create album" row.
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.name = activity.getResources().getString(R.string.album_create_album);
			dataList.add(imageInfo);
			folderAdapter.setItems(dataList);
		}
	}
	
	private void showNewFolderDialog() {
		View view = LayoutInflater.from(activity).inflate(R.layout.album_pop_new_folder, null);
		final EditText folderNameView = (EditText)view.findViewById(R.id.folderNameView);
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.info_enter_name)
				.setView(view)
				.setPositiveButton(R.string.btn_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Setting the flag to false keeps the dialog open after this
								// click. Each validation failure below therefore returns with the
								// dialog still up for correction.
								setDialogShowing(dialog, false);

								String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

								String folderName = folderNameView.getText().toString();
								if (folderName == null || folderName.trim().length() == 0) {
									Toast.makeText(AlbumConfig.context, R.string.info_enter_name, Toast.LENGTH_SHORT).show();
									return;
								}

								// Rejects names containing a backslash, slash, colon, asterisk,
								// question mark, double quote, angle bracket or pipe.
								Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
								Matcher matcher = pattern.matcher(folderName);
								if (matcher.find()) {
									Toast.makeText(AlbumConfig.context, R.string.info_enter_alert1, Toast.LENGTH_SHORT).show();
									return;
								}

								// Only tests for an existing folder under DCIM. No folder is
								// created on disk here; the new entry lives only in the adapter
								// list.
								File folder = new File(storagePath + "/DCIM/" + folderName.trim());
								if (folder.exists() && folder.isDirectory()) {
									Toast.makeText(AlbumConfig.context, R.string.info_enter_alert2, Toast.LENGTH_SHORT).show();
									return;
								}

								ImageInfo newAlbum = new ImageInfo();
								newAlbum.name = folderName.trim();
								newAlbum.path = storagePath + "/DCIM/" + newAlbum.name;

								// insert before the trailing "create album" entry
								folderAdapter.items.add(folderAdapter.items.size() - 1, newAlbum);
								folderAdapter.notifyDataSetChanged();

								Toast.makeText(AlbumConfig.context, R.string.info_enter_alert3, Toast.LENGTH_SHORT).show();

								// Restores the flag so the dialog closes after a successful add.
								setDialogShowing(dialog, true);
							}
						}
				)
				.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resets the flag in case an invalid entry earlier left it false, so
						// Cancel still closes the dialog.
						setDialogShowing(dialog, true);
					}
				}).create();
		
	alertDialog.show();
	
}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.album_fragment_select_folder, container, false);
		x.view().inject(this, rootView);

		folderAdapter = new AlbumListAdapter(getActivity());
		
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last position is the create entry appended in onResume.
				if(position == folderAdapter.getCount() - 1) {
					showNewFolderDialog();
				}else {
					// The row's album is read from the tag stored on its title view.
					ImageInfo albumInfo = (ImageInfo) view.findViewById(R.id.titleView).getTag();
					
					// Both types take the same path; moveOrCopyImage branches on type later.
					if ("copy".equals(type)) {
						moveOrCopyImage(albumInfo);
					} else if ("move".equals(type)) {
						moveOrCopyImage(albumInfo);	
					}
				}
			}
		});
		
		// Read by onResume to load the albums.
		albumManager = AlbumManager.getInstance();
		
		return rootView;
	}
	
	private void moveOrCopyImage(final ImageInfo image) {
		AlbumConfig.lastOperationTime = System.currentTimeMillis();
		// On API 19 and above, a destination outside the primary external storage path is refused,
		// with the message chosen by type.
		if(Build.VERSION.SDK_INT >= 19) {
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if(!image.path.startsWith(storagePath)) {
				Toast.makeText(AlbumConfig.context,"copy".equals(type) ? R.string.info_alert3 : R.string.info_alert2, Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// Only the confirm button has a listener; declining just closes the dialog.
		DialogUtil.showDialog(activity,"", getString(R.string.info_alert4), getString(R.string.btn_yes), getString(R.string.btn_no),
				false, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progressDialog = ProgressDialog.show(activity, "", activity.getText(R.string.info_loading));
						if ("copy".equals(type)) {
							copyImages(image);
						} else {
							moveImages(image);
						}
					}
				}, null, null, false);
		
	}

	private void copyImages(final ImageInfo image) {
		// Copies the whole images list into the chosen album's path.
		AlbumManager.getInstance().copyImagesToFolder(activity, images, image.path, new AlbumCallback(){
			@Override
			public void onResult(Object param1, Object param2) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// Value 1 records a finished copy in shared config; the move path sets 2.
				AlbumConfig.pendingAction = 1;
				// The callback comes on the copy thread; the toast needs the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AlbumConfig.context, R.string.info_success, Toast.LENGTH_SHORT).show();
					}
				});
				// Unlike the toast, this call is not posted through runOnUiThread.
				activity.onOperationDone(1);
			}
			@Override
			public void onError() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
	}
	
	private void moveImages(final ImageInfo image) {
		AlbumManager.getInstance().copyImagesToFolder(activity, images, image.path, new AlbumCallback(){
			@Override
			public void onResult(Object param1, Object param2) {
				// param1 is taken as the list of copied images. It is used to rewrite stored
				// favourite and local paths before the originals are deleted.
				List imagesResult = (List) param1;
				AlbumDbManager.getInstance().updateFavouriteImagePaths(imagesResult);
				AlbumDbManager.getInstance().updateLocalImagePaths(imagesResult);
				
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				
				// a move is a copy followed by deleting the originals
				AlbumManager.getInstance().deleteImages(activity, images, new AlbumCallback(){
					@Override
					public void onResult(Object param1, Object param2) {
						// Value 2 records a finished move.
						AlbumConfig.pendingAction = 2;
						
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), R.string.info_success, Toast.LENGTH_SHORT).show();
							}
						});
						
						activity.onOperationDone(1);
					}
					@Override
					public void onError() {
					}
				});
			}
			@Override
			public void onError() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
	}
	
	// toggles the dialog's private "mShowing" flag so the dialog can be kept open
	private void setDialogShowing(DialogInterface dialog, boolean isClose) {
        try {
            // The field is looked up on the superclass of the dialog's runtime class. Passing true
            // lets the dialog close. Any lookup or access failure is only printed, leaving the
            // flag as it was.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
}
