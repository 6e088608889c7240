/*
 * Shows one list of music for the picker activity, chosen by type, and reloads it from its source
 * on every onResume. A tap builds an Intent with the chosen MusicInfo and hands it to the
 * activity's onResult, then shows one PlayerMusicDialog bound to the activity's MediaPlayer. On
 * the local page, a file picked with ACTION_GET_CONTENT becomes a MusicInfo left in static fields
 * of MusicActivityNew; the activity later returns it through setSoundItem, which lists it first
 * and previews it.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PlayerMusicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * One page of the music picker: 0 the preloaded music folder (with the way into the online music
 * store), 1 the phone's music (MediaStore), 2 the music chosen before. A tap plays the track
 * through the activity's player and opens the bottom player to confirm it. The local page also
 * hands a file picked outside the lists to the activity (MusicActivityNew.tempSound), which gives
 * it back through setSoundItem.
 */
public class MusicListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * onActivityResult reads only results that carry this request code.
     */
    private static final int REQUEST_PICK_AUDIO = 1;
    /** The request whose result MusicActivityNew hands back to its caller as result 12. */
    public static final int REQUEST_MUSIC_STORE = 1003;

    /**
     * Created on the first preview and reused after that, so it keeps the player and store it was
     * built with.
     */
    public PlayerMusicDialog playerDialog;

    private MusicActivityNew activity;
    private MediaPlayer mp;
    /**
     * 0, 1 or 2 as in the class comment; loadMusics treats any other value like 0.
     */
    private int type;
    /**
     * Not kept in the arguments, so a page recreated by the system has it false.
     */
    private boolean hasSoundList;
    private final List<MusicInfo> musics = new ArrayList<MusicInfo>();
    private MusicAdapter adapter;
    private TextView emptyView;

    /**
     * The system needs this constructor to recreate the fragment; onAttach then fills activity and
     * type.
     */
    public MusicListFragment() {
    }

    public MusicListFragment(MusicActivityNew activity, MediaPlayer mp, int type) {
        this.activity = activity;
        this.mp = mp;
        this.type = type;
        // type also goes into the arguments so that onAttach can recover it after recreation.
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    public void setHasSoundList(boolean hasSoundList) {
        this.hasSoundList = hasSoundList;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Only a page made by the no-argument constructor lacks the activity here; missing
        // arguments fall back to type 0.
        if (activity == null) {
            activity = (MusicActivityNew) context;
            type = getArguments() == null ? 0 : getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page restored by the system was made without the activity's player.
        mp = activity.getPlayer();
        View root = inflater.inflate(R.layout.fragment_music_list, container, false);
        root.findViewById(R.id.tv_music_has_sound).setVisibility(hasSoundList ? View.VISIBLE : View.GONE);
        View pickButton = root.findViewById(R.id.btn_music_pick_file);
        // Picking a file is offered only on the phone-music page (type 1).
        pickButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_PICK_AUDIO);
            }
        });
        View storeButton = root.findViewById(R.id.btn_music_store);
        storeButton.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // category_type 1 opens the store's lists for a result; a non-empty category_tag
                // lets the store hand the chosen track back.
                Bundle bundle = new Bundle();
                bundle.putString("category_tag", "music");
                bundle.putInt("category_type", 1);
                bundle.putString("categoryTitle", getString(R.string.music_store_open));
                ActivityLauncher.startMaterialCategoryForResult(activity, bundle, REQUEST_MUSIC_STORE);
            }
        });
        emptyView = (TextView) root.findViewById(R.id.tv_music_empty);
        ListView listView = (ListView) root.findViewById(R.id.lv_music_list);
        // The empty view shows while musics is empty, for example before the first onResume or
        // when a source has nothing.
        listView.setEmptyView(emptyView);
        adapter = new MusicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMusics();
    }

    private void loadMusics() {
        // Because the list is cleared first, entries added by setSoundItem disappear at the next
        // resume.
        musics.clear();
        if (type == 1) {
            // Each source is read on the main thread, from onResume.
            musics.addAll(queryLocalMusic());
        } else if (type == 2) {
            musics.addAll(new MusicStore(activity).getHistory());
        } else {
            musics.addAll(scanPreloadMusic());
        }
        adapter.notifyDataSetChanged();
    }

    /** The phone's music from MediaStore, by title; an unreadable store gives an empty list. */
    private List<MusicInfo> queryLocalMusic() {
        List<MusicInfo> list = new ArrayList<MusicInfo>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                MusicInfo info = new MusicInfo();
                // Columns are read by index, so these reads follow the projection's order: 0 _ID,
                // 1 TITLE, and on to 5 DATA.
                info.songId = cursor.getLong(0);
                info.name = cursor.getString(1);
                info.musicName = info.name;
                info.artist = cursor.getString(2);
                info.albumArtist = info.artist;
                info.albumId = cursor.getLong(3);
                info.duration = cursor.getInt(4);
                info.path = cursor.getString(5);
                info.time = SystemUtility.getTimeMinSecFormt(info.duration);
                list.add(info);
            }
        } catch (Exception e) {
            LogUtil.error("MusicListFragment", "MediaStore query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** The files of the preloaded music folder (FileManager.getPreloadMusicDir()). */
    private List<MusicInfo> scanPreloadMusic() {
        List<MusicInfo> list = new ArrayList<MusicInfo>();
        // A missing folder or an I/O error makes listFiles return null, which gives an empty list;
        // subfolders are skipped, and the order is whatever listFiles returns.
        File[] files = new File(FileUtil.getExternalRootPath() + File.separator + "music" + File.separator
                + "preload").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(fileMusic(file.getAbsolutePath(), null));
                }
            }
        }
        return list;
    }

    /** A music entry that did not come from MediaStore (songId 0): the player fills its duration. */
    private static MusicInfo fileMusic(String path, String title) {
        MusicInfo info = new MusicInfo();
        String name = new File(path).getName();
        // Without a title the name is the file name minus its last extension: "a.b.mp3" gives
        // "a.b", while ".ogg" or "song" stays whole, since a dot at index 0 or no dot at all is
        // kept.
        info.name = title != null ? title : (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        info.musicName = info.name;
        info.path = path;
        info.time = SystemUtility.getTimeMinSecFormt(0);
        return info;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        preview(position, musics.get(position));
    }

    /** Plays the music from its start through the activity and opens the bottom player for it. */
    private void preview(int position, MusicInfo info) {
        Intent intent = new Intent();
        intent.putExtra("item", info);
        // The range covers the whole track: music_start 0 and music_end equal to info.duration.
        intent.putExtra("music_start", 0);
        intent.putExtra("music_end", info.duration);
        // The activity gets the position and 1 as the result code, together with the intent,
        // before the dialog opens.
        activity.onResult(position, 1, intent);
        if (playerDialog == null) {
            playerDialog = new PlayerMusicDialog(activity, mp, activity, new MusicStore(activity));
        }
        // The dialog is reused, so its music is set again on each tap.
        playerDialog.setMusicInfo(info);
        playerDialog.show();
    }

    /** A music picked outside the lists: listed first on this page and previewed. */
    public void setSoundItem(MusicInfo info) {
        // Before the view exists there is no adapter, and the music is dropped.
        if (info == null || adapter == null) {
            return;
        }
        // Walking down from the end lets remove(i) run without skipping entries; an earlier entry
        // with the same path is removed so the music is not listed twice, and a null path removes
        // nothing.
        for (int i = musics.size() - 1; i >= 0; i--) {
            if (info.path != null && info.path.equals(musics.get(i).path)) {
                musics.remove(i);
            }
        }
        musics.add(0, info);
        adapter.notifyDataSetChanged();
        // Previews at position 0, where the entry now sits.
        preview(0, info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a uri are ignored.
        if (requestCode != REQUEST_PICK_AUDIO || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        MusicInfo info = pickedMusic(data.getData());
        if (info != null) {
            // The result is not applied here; the static fields hold it for MusicActivityNew,
            // which passes it back through setSoundItem.
            MusicActivityNew.tempSound = info;
            MusicActivityNew.isSelectFileAudio = true;
        }
    }

    /** The file behind a picked uri: a file uri directly, a content uri through its DATA column. */
    private MusicInfo pickedMusic(Uri uri) {
        // A file uri carries the path itself, and fileMusic takes the display name from that path.
        if ("file".equals(uri.getScheme())) {
            return fileMusic(uri.getPath(), null);
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE}, null, null, null);
            // A provider that does not expose DATA, or that returns no row or a null path, leads
            // to null, and nothing is stored.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return fileMusic(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtil.error("MusicListFragment", "cannot read " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private class MusicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public MusicInfo getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift whenever setSoundItem inserts at the front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused through convertView, so every text view is set again for each
                // position.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false);
            }
            MusicInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_music_item_name)).setText(info.name);
            ((TextView) convertView.findViewById(R.id.tv_music_item_artist)).setText(info.artist);
            ((TextView) convertView.findViewById(R.id.tv_music_item_time)).setText(info.time);
            return convertView;
        }
    }
}
