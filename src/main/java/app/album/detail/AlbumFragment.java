/*
 * Lists the phone's folder albums and keeps the list in step with AlbumManager. Each resume shows
 * the loading view and asks AlbumManager to load albums, passing refresh as true when another page
 * set AlbumConfig.refreshType to 1. The same callback serves both loading and deletes. It hops to
 * the main thread through a Handler and re-reads getAlbumsWithCover, so the list reflects the
 * manager's state rather than the callback's arguments.
 */
package app.album.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.util.DialogUtil;
import com.xcamera.bvideo.cam.R;

import java.util.ArrayList;
import java.util.List;

import album.config.AlbumConfig;
import album.scan.AlbumCallback;
import album.scan.AlbumManager;
import app.album.adapter.AlbumListAdapter;

/**
 * The folder albums of the phone (page type 1): scanned through AlbumManager, rescanned after the
 * album list changed. A tap opens the folder grid (type 7); a long press offers to delete the album.
 */
public class AlbumFragment extends BaseFragment {
    private ListView albumListView;
    private AlbumListAdapter adapter;
    /**
     * Bound to the looper of the thread that creates the fragment; the callbacks post through it
     * before touching views.
     */
    private final Handler handler = new Handler();
    /** Shows the albums (on the main thread) once a scan or a delete is done. */
    private final AlbumCallback showAlbumsCallback = new AlbumCallback() {
        @Override
        public void onResult(Object o, Object o2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAlbums();
                }
            });
        }

        @Override
        public void onError() {
            // Errors still redraw from whatever the manager holds, so the loading view is hidden
            // either way.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAlbums();
                }
            });
        }
    };

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_albums, container, false);
        albumListView = (ListView) rootView.findViewById(R.id.albumListView);
        adapter = new AlbumListAdapter(getActivity());
        albumListView.setAdapter(adapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                data.putParcelable("folder", adapter.items.get(position));
                activity.changeFragment(7, data, true, 2);
            }
        });
        albumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(adapter.items.get(position));
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getSupportActionBar().setTitle(R.string.album_title);
        // The flag is read and reset in one step, so a single change triggers one refresh and
        // later resumes pass false.
        boolean refresh = AlbumConfig.refreshType == 1;
        AlbumConfig.refreshType = 0;
        activity.getLoadingView().setVisibility(View.VISIBLE);
        AlbumManager.getInstance().loadAlbums(activity, refresh, showAlbumsCallback);
    }

    private void showAlbums() {
        // The load may finish after the fragment left its activity; touching views or the activity
        // then would fail, so the result is dropped.
        if (!isAdded()) {
            return;
        }
        List<ImageInfo> albums = AlbumManager.getInstance().getAlbumsWithCover();
        // A copy is handed to the adapter, so the adapter never holds the list object the manager
        // returned.
        adapter.setItems(albums == null ? null : new ArrayList<ImageInfo>(albums));
        activity.getLoadingView().setVisibility(View.GONE);
        // The empty-state view shows when no album came back, including when the manager returned
        // null.
        activity.getNoDataView().setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(final ImageInfo album) {
        DialogUtil.showDialog(activity, "", getString(R.string.info_delete_album, album.name),
                getString(R.string.btn_delete), null, false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deleteAlbums takes a list, so the single album is wrapped; its callback
                        // then redraws the list.
                        List<ImageInfo> selected = new ArrayList<ImageInfo>();
                        selected.add(album);
                        AlbumManager.getInstance().deleteAlbums(activity, selected, showAlbumsCallback);
                    }
                }, null, null, false);
    }
}
