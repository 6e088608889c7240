package app.album.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obsavel.album.activity.AlbumActivity;
import com.xcamera.bvideo.cam.R;

import app.album.adapter.FolderAdapter;

/**
 * Base of the pages hosted by AlbumActivity. A page builds its view in onCreateView(inflater,
 * container) and keeps its host in activity.
 */
public abstract class BaseFragment extends Fragment {
    public AlbumActivity activity;
    protected View rootView;
    /** The page type it was created for (FragmentCache), also its index in AlbumActivity. */
    public int type;
    /** While true, back leaves the select mode (exitSelectMode) instead of the page. */
    public boolean selectMode;
    /** The tapped thumbnail the detail page opens from (shared element). */
    public ImageView sharedImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AlbumActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return onCreateView(inflater, container);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return rootView;
    }

    public void exitSelectMode() {
    }

    /**
     * Shows adapter in gridView; a tap opens its images in the viewer (page 9) as the list named
     * listType, from the tapped thumbnail.
     */
    protected void showImageGrid(GridView gridView, final FolderAdapter adapter, final String listType) {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                data.putString("type", listType);
                data.putInt("position", position);
                ImageDetailFragment.pendingImages = adapter.items;
                sharedImage = (ImageView) view.findViewById(R.id.picView);
                activity.changeFragment(9, data, true, 2);
            }
        });
    }
}
