/*
 * Shows the most recent moment from AlbumDbManager: its date as the title, its collage from the
 * app's external files folder as the cover, and that date's media in a grid. Everything is queried
 * again on each resume. A tap on the cover builds a MediaDatabase from the grid's items and hands
 * it to the highlight player.
 */
package app.album.detail;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.xcamera.bvideo.cam.R;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.List;

import album.config.AlbumConfig;
import album.scan.AlbumDbManager;
import app.album.adapter.FolderAdapter;

/**
 * The latest moment (page type 3): its collage moment_<date>.jpg and the day's recorded media, newest
 * first; a tap opens them in the viewer as the "moment" list.
 */
public class MomentFragment extends BaseFragment {
    private ImageView coverView;
    private GridView gridView;
    private FolderAdapter adapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_moment, container, false);
        coverView = (ImageView) rootView.findViewById(R.id.momentCoverView);
        gridView = (GridView) rootView.findViewById(R.id.momentGridView);
        adapter = new FolderAdapter(getActivity(), this);
        showImageGrid(gridView, adapter, "moment");
        // A tap on the collage plays the day's media, oldest first, in the moment highlight player.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.items.isEmpty()) {
                    return;
                }
                MediaDatabase project = new MediaDatabase();
                // Walks the grid backwards because it lists newest first, so clips are added in
                // recording order.
                for (int i = adapter.items.size() - 1; i >= 0; i--) {
                    project.addClip(adapter.items.get(i).path);
                }
                AlbumDbManager.getInstance().startMomentHighlight(getActivity(), project,
                        AlbumConfig.SOURCE_DEFAULT, false);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getSupportActionBar().setTitle(R.string.album_moments);
        MomentsInfo moment = AlbumDbManager.getInstance().queryLatestMoment();
        List<ImageDetailInfo> images = null;
        // Cleared before the query, so a missing moment or collage leaves no old cover behind.
        coverView.setImageBitmap(null);
        if (moment != null) {
            // Replaces the generic moments title with the moment's day.
            activity.getSupportActionBar().setTitle(moment.dateStr);
            images = AlbumDbManager.getInstance().queryImageDetailsByDate(moment.dateStr, true);
            // The collage path is <external
            // storage>/Android/data/<package>/files/moment/moment_<dateStr>.jpg, with the date in
            // the moment's dateStr form.
            File cover = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                    + AlbumConfig.packageName + "/files/moment/moment_" + moment.dateStr + ".jpg");
            if (cover.exists()) {
                coverView.setImageBitmap(BitmapFactory.decodeFile(cover.getAbsolutePath()));
            }
        }
        // With no moment, images stays null and the adapter shows an empty grid along with the
        // no-data view.
        adapter.setItems(images);
        activity.getNoDataView().setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
