/*
 * Feeds the viewer's pager with one page per ImageDetailInfo. instantiateItem inflates a page and
 * shows the transition bitmap on the start page until transitionEnabled is set. Every other page
 * gets a bitmap from load, which caches decoded images and video thumbnails by path. At most one
 * VideoView plays at a time: playingView tracks it, stopPlayback restores its play button, and
 * destroyItem stops it when its page leaves. getItemPosition returns POSITION_NONE, so setImages
 * rebuilds every page.
 */
package app.album.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obsavel.album.activity.ImageDetailActivity;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.widget.photoview.PhotoView;
import com.xcamera.bvideo.cam.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import album.scan.MomentImageGenerator;
import app.album.detail.ImageDetailFragment;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages of the full-screen viewer: a zoomable PhotoView per item (tag = the item); videos show their
 * thumbnail and a play control that plays them in place. A tap toggles the host's bars.
 */
public class ImageDetailAdapter extends PagerAdapter {

    public List<ImageDetailInfo> items;
    /** Set once the entry transition is over; until then the start page shows transitionBitmap. */
    public boolean transitionEnabled;
    private final Activity activity;
    private final ImageDetailFragment fragment;
    private final Bitmap transitionBitmap;
    private final int startPosition;
    /**
     * Keyed by file path and kept until clearCache, so revisiting a page reuses its bitmap instead
     * of decoding again; it grows with every distinct page shown.
     */
    private final Map<String, Bitmap> cache = new HashMap<>();
    /**
     * The VideoView currently playing, or null. Only one plays at a time, because each play click
     * stops the previous one first.
     */
    private VideoView playingView;

    public ImageDetailAdapter(Activity activity, ImageDetailFragment fragment, List<ImageDetailInfo> items,
            Bitmap transitionBitmap, int startPosition) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
        this.transitionBitmap = transitionBitmap;
        this.startPosition = startPosition;
    }

    public void setImages(List<ImageDetailInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Drops the decoded bitmaps kept for pages not on screen. */
    public void clearCache() {
        cache.clear();
    }

    public void stopPlayback() {
        if (playingView != null) {
            playingView.stopPlayback();
            ((View) playingView.getParent()).findViewById(R.id.playView).setVisibility(View.VISIBLE);
            playingView.setVisibility(View.GONE);
            playingView = null;
        }
    }

    @Override
    public int getCount() {
        // items is stored as given and may be null, so a null list counts as zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate all pages on notifyDataSetChanged, so
        // setImages shows the new list even at unchanged positions.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageDetailInfo info = items.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.album_item_image_detail, container, false);
        PhotoView picView = (PhotoView) page.findViewById(R.id.picView);
        final VideoView videoView = (VideoView) page.findViewById(R.id.videoView);
        final ImageView playView = (ImageView) page.findViewById(R.id.playView);
        picView.setTag(info);
        // Only the start page, and only before transitionEnabled, uses the transition bitmap, so
        // it matches the shared thumbnail during the entry animation. Other pages, and rebuilds
        // after the flag is set, load from file.
        Bitmap bitmap = (position == startPosition && !transitionEnabled && transitionBitmap != null)
                ? transitionBitmap : load(info);
        picView.setImageBitmap(bitmap);
        picView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                toggleBars();
            }
        });
        if (info.mediaType == 0) {
            playView.setVisibility(View.VISIBLE);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any other page's video before this one starts, keeping playingView the
                    // only player.
                    stopPlayback();
                    playView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(info.path));
                    videoView.start();
                    playingView = videoView;
                }
            });
        } else {
            playView.setVisibility(View.GONE);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        // Playback stops only when the playing video belongs to the page being removed; another
        // page's video keeps running.
        if (playingView != null && playingView.getParent() == page) {
            stopPlayback();
        }
        container.removeView(page);
    }

    private void toggleBars() {
        // The fragment host takes precedence; the activity is used only when there is no fragment.
        if (fragment != null) {
            fragment.toggleBars(null);
        } else if (activity instanceof ImageDetailActivity) {
            ((ImageDetailActivity) activity).toggleBars(null);
        }
    }

    private Bitmap load(ImageDetailInfo info) {
        Bitmap bitmap = cache.get(info.path);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            if (info.mediaType == 0) {
                bitmap = ThumbnailUtils.createVideoThumbnail(info.path, MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                // Images are decoded against a square the width of the screen, for example 1080 by
                // 1080 on a 1080-px-wide screen.
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(info.path, options);
                options.inSampleSize = MomentImageGenerator.calculateInSampleSize(options.outWidth,
                        options.outHeight, width, width);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(info.path, options);
            }
        } catch (Exception e) {
            // On failure bitmap stays null, so nothing is cached, the page shows no image, and the
            // next visit tries again.
            e.printStackTrace();
        }
        if (bitmap != null) {
            cache.put(info.path, bitmap);
        }
        return bitmap;
    }
}
