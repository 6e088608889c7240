/*
 * Shows the images and videos of one folder in a grid and lets the user open an item, sort the
 * grid, or select several items to share, delete, copy or move. onCreateView builds the adapter
 * and the click handlers, and onResume reads the folder from the arguments and loads its details
 * through AlbumManager, posting the result to the main-thread handler. Selection state lives in
 * selectMode, selectedImages and each item's selected flag. Each change calls
 * invalidateOptionsMenu so that onCreateOptionsMenu picks the menu for the current mode. While
 * resumed, event 31 from EventDispatcher reloads the list, and exitSelectMode resets all selection
 * state.
 */
package app.album.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.message.MyMsg;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.message.IMsgListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import app.album.adapter.FolderAdapter;
import album.config.AlbumConfig;
import album.util.FileTypeUtil;
import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;
import album.scan.AlbumManager;

import org.xutils.x;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FolderListFragment extends BaseFragment {
    /**
     * Registered in onResume and unregistered in onPause, so refresh events are handled only while
     * the fragment is resumed.
     */
    private RefreshListener refreshListener = new RefreshListener();
    @org.xutils.view.annotation.ViewInject(R.id.folderListGridView)
    private GridView folderGridView;   //文件列表展示
    private FolderAdapter adapter; //列表显示适配器

    /**
     * onResume compares this folder's path with the "folder" argument to decide whether the list
     * must be loaded again.
     */
    private ImageInfo folderInfo;  //文件夹信息
    /**
     * Null until a load callback assigns it; item clicks outside select mode are ignored while it
     * is null or empty.
     */
    private List<ImageDetailInfo> imageList; //文件详细信息List
    /**
     * Each entry also has selected = 1 on the item itself, and exitSelectMode clears both the
     * flags and the list.
     */
    private List<ImageDetailInfo> selectedImages; //已选择的图片文件列表
    /**
     * The click that follows a long press on this position is skipped once; it is -1 when select
     * mode was entered from the menu.
     */
    private int selectedPosition;//长按选中的位置
    private boolean longPressStarted; //长按记录标识
    private boolean allSelected; //全选与取消全选标记
    /**
     * Read from the arguments in onResume and passed on when an item is opened.
     */
    private boolean fromCamera = false;
    /**
     * Last key given to sortImages; it starts empty, so the first sort with any key runs
     * ascending.
     */
    private String sortKey = "";
    /**
     * Direction of the next sort with the same key; it is flipped after each sort.
     */
    private boolean sortAscending = true;

    /**
     * Created once in onCreateView and kept across view rebuilds, so posted adapter updates run on
     * the thread that created it.
     */
    private Handler handler; //用于切回主线程
    /**
     * Together with shareMode, this chooses which select-mode menu onCreateOptionsMenu inflates.
     */
    private boolean editMode; //编辑图片文件标记
    private boolean shareMode; //图片文件分享标记


    // 创建菜单
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // With a selection, the menu follows edit or share mode, and the "1" variants are used
        // when everything is selected. In select mode with nothing selected, no menu is inflated.
        // Outside select mode, the normal folder menu is used.
        if(selectMode && selectedImages.size() > 0){ //选择模式，且已选择文件数大于0
            if(editMode){ //编辑模式
                inflater.inflate(allSelected ? R.menu.album_menu_folder_list_select_edit1 : R.menu.album_menu_folder_list_select_edit, menu);
            } else if(shareMode){ //分享模式
                inflater.inflate(allSelected ? R.menu.album_menu_folder_list_select_share1 : R.menu.album_menu_folder_list_select_share, menu);
            } else{ //默认
                inflater.inflate(allSelected ? R.menu.album_menu_folder_list_select1 : R.menu.album_menu_folder_list_select, menu);
            }
        } else if(!selectMode){//非选择模式
            inflater.inflate(R.menu.album_menu_folder_list, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Bundle data;
        switch(item.getItemId()){ //菜单项对应的操作，根据菜单项Id识别响应动作
            // Rebuilds selectedImages from every adapter item instead of adding to it, so items
            // that were already selected are not listed twice.
            case R.id.select_all: //全选
                selectedImages.clear();
                for(ImageDetailInfo imageInfo : adapter.items){
                    imageInfo.selected = 1;
                    selectedImages.add(imageInfo);
                }
                adapter.notifyDataSetChanged();
                allSelected = true;
                activity.invalidateOptionsMenu();
                activity.getSupportActionBar().setTitle("" + selectedImages.size());
                return true;
            case R.id.deselect_all: //取消全选
                // Clears the flag on every adapter item, not only on the selected ones, and puts
                // the prompt text back as the title.
                selectedImages.clear();
                for(ImageDetailInfo imageInfo : adapter.items){
                    imageInfo.selected = 0;
                }
                adapter.notifyDataSetChanged();
                allSelected = false;
                activity.invalidateOptionsMenu();
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            case R.id.share:
                if(selectedImages.size() == 0){
                    Toast.makeText(AlbumConfig.context, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent shareIntent = new Intent();
                if(selectedImages.size() == 1){
                    shareIntent.setAction(Intent.ACTION_SEND);
                    ImageDetailInfo imageDetailInfo = selectedImages.get(0);
                    File file = new File(imageDetailInfo.path);
                    Uri uri = Uri.fromFile(file);
                    if(Build.VERSION.SDK_INT >= 24) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    if(imageDetailInfo.mediaType == 0){
                        shareIntent.setType("video/*");
                    } else{
                        shareIntent.setType("image/*");
                    }
                } else{
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    for(ImageDetailInfo imageDetailInfo : selectedImages){
                        File file = new File(imageDetailInfo.path);
                        Uri uri = Uri.fromFile(file);
                        if(Build.VERSION.SDK_INT >= 24) {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        }
                        imageUris.add(uri);
                    }
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    shareIntent.setType("*/*");
                }
                startActivity(Intent.createChooser(shareIntent, activity.getText(R.string.share_to)));
                return true;
            case R.id.delete:
                if(selectedImages.size() == 0){
                    Toast.makeText(AlbumConfig.context, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // From API 19 the delete is refused when the folder path does not start with the
                // primary external storage path.
                if(Build.VERSION.SDK_INT >= 19){ //版本校验
                    String cameraFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if(!folderInfo.path.startsWith(cameraFolder)){ //仅支持外部存储中的文件夹
                        Toast.makeText(AlbumConfig.context, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // Adds up the sizes in megabytes. For example, two files of 1,572,864 bytes each
                // give 1.5 + 1.5 = 3.0, which is formatted as "3.0".
                float imageSize = 0;
                for(ImageDetailInfo imageInfo : selectedImages){
                    imageSize += (float)imageInfo.size / 1024f / 1024f; //文件大小从字节转为M
                }
                String sizeText =  new DecimalFormat("##0.0").format(imageSize);//文件大小保留一位小数
                // Uses the plural or the singular message and fills in the file count and the size
                // text.
                String info = String.format(getResources().getString(selectedImages.size() > 1 ? R.string.info_delete3 : R.string.info_delete4),  selectedImages.size(), sizeText);//图片删除格式提示信息
                //显示删除确认对话框
                DialogUtil.showDialog(activity, "", info, getString(R.string.btn_delete), null, false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        activity.showLoadingDialog();
                        AlbumManager.getInstance().deleteImages(activity, selectedImages, new AlbumCallback() {
                            @Override
                            public void onResult(Object result, Object data){
                                // Must run before exitSelectMode, which clears selectedImages; the
                                // deleted paths are also dropped from favourites.
                                AlbumDbManager.getInstance().deleteFavouriteImagesByPath(selectedImages);
                                exitSelectMode();
                                // After a successful delete, select mode ends and AlbumConfig
                                // records the refresh type and the change time.
                                AlbumConfig.refreshType = 1;
                                AlbumConfig.lastChangeTime = System.currentTimeMillis();
                                activity.dismissLoadingDialog();
                            }

                            @Override
                            public void onError(){ //异常处理
                                // On failure, only the change time is recorded and the loading
                                // dialog is closed; select mode and the selection stay as they
                                // were.
                                AlbumConfig.lastChangeTime = System.currentTimeMillis();
                                activity.dismissLoadingDialog();
                            }
                        });
                    }
                }, null, null, false);
                return true;
            case R.id.action_edit: //编辑事件动作，设置标题栏风格、菜单
                // Enters select mode with nothing selected; selectedPosition is -1 so the first
                // click is not skipped. The toolbar is switched to the selection look.
                selectMode = true;
                editMode = true;
                selectedPosition = -1;
                adapter.notifyDataSetChanged();
                activity.invalidateOptionsMenu();
                activity.setNavigationIcon(R.drawable.ic_cancel);
                activity.setToolbarTitleColor(R.color.white);
                activity.getTheme().applyStyle(R.style.AlbumAppBaseThemeNew, true);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            case R.id.action_share: //分享事件动作，设置标题栏风格、菜单
                // Same as action_edit, but it sets shareMode so that the share menus are inflated.
                selectMode = true;
                shareMode = true;
                selectedPosition = -1;
                adapter.notifyDataSetChanged();
                activity.invalidateOptionsMenu();
                activity.setNavigationIcon(R.drawable.ic_cancel);
                activity.setToolbarTitleColor(R.color.white);
                activity.getTheme().applyStyle(R.style.AlbumAppBaseThemeNew, true);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(R.string.info_select_files);
                return true;
            case R.id.action_copy: //复制
                if(selectedImages.size() == 0){
                    Toast.makeText(AlbumConfig.context, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Opens fragment type 8, which FragmentCache creates as FolderSelectFragment,
                // passing the selection and the operation name "copy".
                data = new Bundle();
                data.putString("type", "copy");
                data.putParcelableArrayList("images", (ArrayList)selectedImages);
                activity.changeFragment(8, data, true, 2);
                return true;
            case R.id.action_move: //移动
                if(selectedImages.size() == 0){
                    Toast.makeText(AlbumConfig.context, R.string.info_select2, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Move has the same external storage rule as delete; copy does not check it.
                if(Build.VERSION.SDK_INT >= 19){
                    String cameraFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if(!folderInfo.path.startsWith(cameraFolder)){
                        Toast.makeText(AlbumConfig.context, R.string.info_alert2, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                data = new Bundle();
                data.putString("type", "move");
                data.putParcelableArrayList("images", (ArrayList)selectedImages);
                activity.changeFragment(8, data, true, 2);
                return true;
            case R.id.action_sort:
                // The sort popup is anchored to the view with id menuView.
                showSortMenu(activity.findViewById(R.id.menuView));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Paired with registerListener in onResume.
        unregisterListener();
    }

    @Override
    public void onResume(){
        super.onResume();
        registerListener();
        activity.getLoadingView().setVisibility(View.GONE);
        Bundle data = getArguments();

        // The arguments must hold "folder". newFolderInfo supplies the title even when the folder
        // is not reloaded.
        ImageInfo newFolderInfo = (ImageInfo)data.getParcelable("folder");
        fromCamera = data.getBoolean("isFromCameraActivity");
        // Reloads when no folder is set yet, the folder has changed, or no images are held;
        // otherwise the loaded imageList is kept.
        if(folderInfo == null || !folderInfo.path.equals(newFolderInfo.path) || imageList == null || (imageList != null && imageList.size() == 0)){
            imageList = null;
            adapter.setItems(null);
            folderInfo = newFolderInfo;
            // While the no-data view is visible, the grid is filled with folderInfo.count empty
            // items, so it has the right number of cells until the load finishes.
            if(activity.getNoDataView().getVisibility() == View.VISIBLE){
                List<ImageDetailInfo> list = new ArrayList<>();
                for(int i = 0; i < folderInfo.count; i++){
                    list.add(new ImageDetailInfo());
                }
                adapter.setItems(list);
            }
            // Only a non-empty result replaces the adapter items, and it is posted to the handler
            // so the adapter is changed on its thread.
            AlbumManager.getInstance().loadAlbumDetails(folderInfo.path, new AlbumCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(Object result, Object data) {
                    imageList = (List<ImageDetailInfo>)result;
                    if (imageList != null && imageList.size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setItems(imageList);
                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    LogUtil.debug("test", "==========onFailed==");
                }
            });
        } else if(Build.VERSION.SDK_INT >= 21){
            // The view (and its adapter) is new after coming back to this cached page.
            adapter.setItems(imageList);
        }

        activity.getSupportActionBar().setTitle(newFolderInfo.name);
        // The pending action is consumed once and reset to 0. Value 2 removes the current
        // selection from the adapter items, 3 refreshes the grid after 500 ms, and 1 only resets.
        int pendingAction = AlbumConfig.pendingAction;
        if(pendingAction == 1){
            AlbumConfig.pendingAction = 0;
        } else if(pendingAction == 2){
            // Runs before exitSelectMode below, which clears selectedImages.
            adapter.items.removeAll(selectedImages);
            AlbumConfig.pendingAction = 0;
        } else if(pendingAction == 3){
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    adapter.notifyDataSetChanged();
                }
            }, 500);
            AlbumConfig.pendingAction = 0;
        }

        // Every resume leaves select mode; the call does nothing if select mode is already off.
        exitSelectMode();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container){
        rootView = inflater.inflate(R.layout.album_fragment_folders_list, container, false);
        // Fills the @ViewInject field folderGridView from rootView; setAdapter below depends on
        // this.
        x.view().inject(this, rootView);
        if(handler == null){
            handler = new Handler();
        }
        // A new empty selection list is created each time the view is built.
        selectedImages = new ArrayList<>();
        adapter = new FolderAdapter(getActivity(), this);
        folderGridView.setAdapter(adapter);
        folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id){
                if(selectMode){
                    // The click delivered after the long press that started select mode lands on
                    // the same position. It is skipped once so that the item stays selected.
                    if(selectedPosition == position){
                        selectedPosition = -1;
                        return;
                    }
                    // The item is taken from the tag on the row's timeView. The row's check icon
                    // and overlay are updated directly instead of rebinding the whole grid.
                    ImageDetailInfo imageDetailInfo = (ImageDetailInfo)view.findViewById(R.id.timeView).getTag();
                    if(imageDetailInfo.selected == 1){
                        ((ImageView)view.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_unselected);
                        view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                        imageDetailInfo.selected = 0;
                        selectedImages.remove(imageDetailInfo);
                    } else{
                        ((ImageView)view.findViewById(R.id.selectedView)).setImageResource(R.drawable.ic_check);
                        view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                        imageDetailInfo.selected = 1;
                        selectedImages.add(imageDetailInfo);
                    }
                    // The title shows the selected count, or the prompt text when nothing is
                    // selected.
                    if(selectedImages.size() > 0){
                        activity.getSupportActionBar().setTitle("" + selectedImages.size());
                    } else{
                        activity.getSupportActionBar().setTitle(R.string.info_select_files);
                    }
                    activity.invalidateOptionsMenu();
                } else{
                    // Placeholder or empty lists cannot be opened. Otherwise the full list goes to
                    // ImageDetailFragment through its static pendingImages, the clicked picView is
                    // kept in sharedImage, and fragment type 9 is opened at this position.
                    if (imageList == null || imageList.size() <= 0) {
                        return;
                    }
                    Bundle data = new Bundle();
                    data.putString("type", "folder");
                    data.putParcelable("folder", folderInfo);
                    data.putInt("position", position);
                    data.putBoolean("isFromCameraActivity", fromCamera);
                    ImageDetailFragment.pendingImages = imageList;
                    sharedImage = (ImageView)view.findViewById(R.id.picView);
                    activity.changeFragment(9, data, true, 2);
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        });
        folderGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id){
                if (selectMode) {
                    // In select mode a long press is not handled here, so the click that follows
                    // toggles the item as usual.
                    return false;
                }
                Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
                // Gives a 50 ms vibration as feedback for entering select mode.
                vibrator.vibrate(50);
                selectMode = true;
                longPressStarted = true;
                // Remembered so that the click following this long press is skipped.
                selectedPosition = position;
                ImageDetailInfo imageDetailInfo = (ImageDetailInfo)view.findViewById(R.id.timeView).getTag();
                imageDetailInfo.selected = 1;
                selectedImages.add(imageDetailInfo);
                adapter.notifyDataSetChanged();
                activity.invalidateOptionsMenu();
                activity.setNavigationIcon(R.drawable.ic_cancel);
                activity.setToolbarTitleColor(R.color.white);
                activity.getTheme().applyStyle(R.style.AlbumAppBaseThemeNew, true);
                activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle("" + selectedImages.size());
                // Returning false lets the click fire as well; the selectedPosition check turns
                // that click into a no-op.
                return false;
            }
        });
        return rootView;
    }
    //注册事件监听器
    private void registerListener(){
        // Event id 31 is the refresh event that RefreshListener answers.
        EventDispatcher.getInstance().register(31, refreshListener);
    }

    //解注册事件监听器
    private void unregisterListener(){
        EventDispatcher.getInstance().unregister(31, refreshListener);
    }

    //刷新事件类
    private class RefreshListener implements IMsgListener{
        @Override
        public void handleMsg(MyMsg event){
            if(event.getId() == 31){
                // Reloads the folder whenever event 31 arrives.
                reloadImages();
            }
        }
    }

    //重载图片文件
    private void reloadImages(){
        // Unlike the load in onResume, any result, even an empty one, replaces the adapter items,
        // so a folder emptied elsewhere shows an empty grid.
        AlbumManager.getInstance().loadAlbumDetails(folderInfo.path, new AlbumCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result, Object data) {
                imageList = (List<ImageDetailInfo>)result;
                handler.post(new Runnable(){
                    @Override
                    public void run(){
                        adapter.setItems(imageList);
                    }
                });
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void exitSelectMode(){
        // Does nothing outside select mode. Otherwise it clears the selected flags and every mode
        // flag, then restores the toolbar on the UI thread, so it can also be called from the
        // delete callback.
        if(selectMode){
            for(ImageDetailInfo imageInfo : selectedImages){
                imageInfo.selected = 0;
            }
            selectedImages.clear();
            selectMode = false;
            allSelected = false;
            editMode = false;
            shareMode = false;
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    adapter.notifyDataSetChanged();
                    activity.setNavigationIcon(R.drawable.ic_back_black);
                    activity.setToolbarTitleColor(R.color.black);
                    activity.invalidateOptionsMenu();
                    activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_white));
                    activity.getSupportActionBar().setTitle(folderInfo.name);
                }
            });
            // Once the folder has no items left, its folder record is deleted through
            // AlbumDbManager.
            if(adapter.items.size() == 0 && folderInfo != null){
                AlbumDbManager.getInstance().deleteImageInfo(folderInfo);
            }
        }
    }

    public void showSortMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();

        menuInflater.inflate(R.menu.album_menu_folder_list_sort, popupMenu.getMenu());


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Falls back to "name" for an unknown item. This local variable is separate from
                // the field that sortImages compares against.
                String sortKey = "name";
                if(item.getItemId() == R.id.action_by_name){
                    sortKey = "name";
                }else if(item.getItemId() == R.id.action_by_date){
                    sortKey = "date";
                }else  if(item.getItemId() == R.id.action_by_size){
                    sortKey = "size";
                }
                sortImages(sortKey);
                return false;
            }
        });

        popupMenu.show();
    }

    public void sortImages(final String key) {
        List<ImageDetailInfo> items = adapter.items;

        if (items == null) return;

        // A new key restarts at ascending, and repeating a key reverses the order. For example,
        // name, name, size gives ascending, descending, ascending.
        if (!sortKey.equals(key)) {
            sortAscending = true;
        }

        // Sorts adapter.items in place: names compare the full path strings, dates compare
        // addedTime, and the final branch covers descending size and any other key.
        Collections.sort(items, new Comparator<ImageDetailInfo>() {
            @Override
            public int compare(ImageDetailInfo d1, ImageDetailInfo d2) {
                if ("name".equals(key) && sortAscending) {
                    return d1.path.compareTo(d2.path);
                } else if ("name".equals(key) && !sortAscending) {
                    return d2.path.compareTo(d1.path);
                } else if ("date".equals(key) && !sortAscending) {
                    // Compares addedTime as millisecond timestamps.
                    return (new Date(d2.addedTime)).compareTo(new Date(d1.addedTime));
                } else if ("date".equals(key) && sortAscending) {
                    return (new Date(d1.addedTime)).compareTo(new Date(d2.addedTime));
                } else if ("size".equals(key) && sortAscending) {
                    return Long.compare(d1.size, d2.size);
                } else{
                    return Long.compare(d2.size, d1.size);
                }
            }
        });

        // The direction is flipped only after sorting, so it holds the order that the next call
        // with this key will use.
        sortKey = key;
        sortAscending = !sortAscending;
        for (ImageDetailInfo d : items) {
            LogUtil.debug("test", "========imageDetailInfo.id==" + d.id + "========time=="
                + FileTypeUtil.formatDate(d.addedTime, "yyyy:MM:dd HH:mm:ss"));
        }
        // The items were reordered in place, so the grid only needs a redraw.
        adapter.notifyDataSetChanged();
    }
}
