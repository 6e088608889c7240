/*
 * Shows the favourite media in a FolderAdapter grid, reloaded from AlbumDbManager on every resume.
 * Taps in the grid go to the viewer through BaseFragment.showImageGrid.
 */
package app.album.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obsavel.album.vo.ImageDetailInfo;
import com.xcamera.bvideo.cam.R;

import java.util.List;

import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;
import app.album.adapter.FolderAdapter;

/**
 * The favourites (page type 2), newest first; a tap opens them in the viewer as the "favourite" list.
 */
public class FavouriteFragment extends BaseFragment {
    private GridView gridView;
    private FolderAdapter adapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_folders_list, container, false);
        gridView = (GridView) rootView.findViewById(R.id.folderListGridView);
        adapter = new FolderAdapter(getActivity(), this);
        showImageGrid(gridView, adapter, "favourite");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getSupportActionBar().setTitle(R.string.album_favourites);
        AlbumDbManager.getInstance().loadFavouriteImages(new AlbumCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object o, Object o2) {
                // The load may complete after the fragment was detached; its views and activity
                // are then left alone.
                if (!isAdded()) {
                    return;
                }
                // The callback's first argument is the list of favourites; a null list gives an
                // empty grid and shows the no-data view.
                adapter.setItems((List<ImageDetailInfo>) o);
                activity.getNoDataView().setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError() {
            }
        });
    }
}
