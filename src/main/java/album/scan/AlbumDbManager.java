/*
 * Stores and reads album records (images, favourites and per-date moments) through one xUtils
 * database, and sizes the editor canvas before opening the highlight screen. Each row query builds
 * a Selector and filters on imageType, where favourites use type 2 and the other image methods use
 * type 1. The two load methods query on an AsyncTask worker, delete rows whose files are gone, and
 * hand the rest to the callback. deleteImageDetails removes or soft-deletes images, then repairs
 * the matching moment row. computeVideoSize feeds startMomentHighlight, which puts the result into
 * the Intent.
 */
package album.scan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileUtil;

import album.config.AlbumConfig;

import org.xutils.DbManager;
import org.xutils.x;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class AlbumDbManager {

	/**
	 * Created lazily by getInstance. Every later caller shares this object and its DbManager.
	 */
	private static AlbumDbManager instance;
	/**
	 * Stays null if x.getDb throws in the constructor, because the exception is only printed.
	 */
	private DbManager database;

	private AlbumDbManager() {
		// Raising the version to 2 makes xUtils call the upgrade listener for databases created at
		// version 1.
		DbManager.DaoConfig builder = new DbManager.DaoConfig();
		builder.setDbName("album");
		builder.setDbVersion(2);
		builder.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
				// Adds the favouriteTime column, defaulting to 0, that loadFavouriteImages sorts
				// by. A failure here is printed and the upgrade goes on.
				if (oldVersion <= 1) {
					try {
						db.execNonQuery("alter table imageDetailInfo add favouriteTime integer default '0'");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.setAllowTransaction(true);
		try {
			database = x.getDb(builder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not synchronized. The first call builds the database connection and later calls return the
	 * same instance.
	 */
	public static AlbumDbManager getInstance() {
		if (instance == null)
			instance = new AlbumDbManager();
		return instance;
	}

	public void updateImageInfo(ImageInfo imageInfo) {
		try {
			database.update(imageInfo, new String[0]);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteImageInfo(ImageInfo imageInfo) {
		try {
			database.delete(imageInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves the row only when no type 1 row with the same md5Path has isDelete 0. A soft-deleted
	 * row with that md5Path does not block the insert, so two rows can then share it.
	 */
	public void insertImageDetailIfAbsent(ImageDetailInfo imageDetail) {
		try {
			Selector query = database.selector(ImageDetailInfo.class);
			query.where("imageType", "=", "1");
			query.and("md5Path", "=", imageDetail.md5Path);
			query.and("isDelete", "=", 0);
			ImageDetailInfo imageDetail2 = (ImageDetailInfo) query.findFirst();
			if (imageDetail2 == null)
				database.save(imageDetail);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void loadFavouriteImages(AlbumCallback callback) {

		// The callback reaches the task through execute's params, not through the outer parameter.
		// onPostExecute runs on the main thread after doInBackground returns.
		new AsyncTask<Object, Integer, List<ImageDetailInfo>>() {
			AlbumCallback callback;

			@Override
			protected void onPostExecute(List<ImageDetailInfo> result) {
				callback.onResult(result, null);
			}

			@Override
			protected List<ImageDetailInfo> doInBackground(Object... params) {
				// Stored in the task's own field so onPostExecute can call it. If the callback is
				// null, onPostExecute will throw.
				callback = (AlbumCallback) params[0];
				List<ImageDetailInfo> infos = new ArrayList<ImageDetailInfo>();
				try {
					Selector query = database.selector(ImageDetailInfo.class);
					query.where("imageType", "=", "2");
					// The true flag sorts descending, so the most recently favourited rows come
					// first. Rows saved before the upgrade have 0 and sort last.
					query.orderBy("favouriteTime", true);
					List<ImageDetailInfo> query_result = query.findAll();
					if (query_result != null) {
						for (ImageDetailInfo imageDetailInfo : query_result) {
							// Reading the list also prunes it. A favourite whose file no longer
							// exists is deleted from the table and left out of the result.
							if (!new File(imageDetailInfo.path).exists()) {
								deleteImageDetailInfo(imageDetailInfo);
							} else {
								infos.add(imageDetailInfo);
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				return infos;
			}

		}.execute(callback);
	}

	public void insertImageInfo(ImageInfo imageInfo) {
		try {
			database.save(imageInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only looks up the first type 2 row whose path matches exactly and returns it. It returns
	 * null when nothing matches or the query throws, and nothing is removed from the table.
	 */
	public ImageDetailInfo deleteImageDetailInfoByPath(String path) {
		ImageDetailInfo imageDetailInfo = null;
		try {
			Selector query = database.selector(ImageDetailInfo.class);
			query.where("path", "=", path);
			query.and("imageType", "=", "2");
			imageDetailInfo = (ImageDetailInfo) query.findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return imageDetailInfo;
	}

	public void loadRecentImages(AlbumCallback callback) {
		new AsyncTask<Object, Integer, List<ImageInfo>>() {
			AlbumCallback callback;

			@Override
			protected void onPostExecute(List<ImageInfo> result) {
				callback.onResult(result, null);
			}

			@Override
			protected List<ImageInfo> doInBackground(Object... params) {
				callback = (AlbumCallback) params[0];
				List<ImageInfo> infos = new ArrayList<ImageInfo>();
				try {
					Selector query = database.selector(ImageInfo.class);
					// Sorted by modifyTime descending, newest first, across all ImageInfo rows
					// with no type filter.
					query.orderBy("modifyTime", true);
					List<ImageInfo> query_result = query.findAll();
					if (query_result != null) {
						for (ImageInfo imageInfo : query_result) {
							File img_path = new File(imageInfo.path);
							File img_thumb_path = new File(imageInfo.thumbPath);
							// A row stays only if both the image and its thumbnail exist. Losing
							// either file deletes the row during this load.
							if (img_path.exists() && img_thumb_path.exists()) {
								infos.add(imageInfo);
							} else {
								deleteImageInfo(imageInfo);
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				return infos;
			}

		}.execute(callback);

	}

	/**
	 * Rewrites the path of each type 1 row by id. An exception stops the loop, but rows already
	 * updated keep their new paths.
	 */
	public void updateLocalImagePaths(List<ImageDetailInfo> imageDetailInfos) {
		if (imageDetailInfos != null) {
			try {
				for (ImageDetailInfo imageDetailInfo : imageDetailInfos) {
					// The path is escaped before concatenation. For example, a path containing
					// it's becomes 'it''s' in the statement. The id is numeric and goes in
					// unquoted.
					database.execNonQuery("update imageDetailInfo set path='" + escapeSql(imageDetailInfo.path) + "' where id="
							+ imageDetailInfo.id + " and imageType=1");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteImageDetailInfo(ImageDetailInfo imageDetailInfo) {
		try {
			database.delete(imageDetailInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void insertImageDetailInfo(ImageDetailInfo imageDetailInfo) {
		try {
			database.save(imageDetailInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every type 2 row whose path equals each given path, so duplicates with the same path
	 * all go.
	 */
	public void deleteFavouriteImagesByPath(List<ImageDetailInfo> imageDetailInfos) {
		if (imageDetailInfos != null) {
			try {
				for (ImageDetailInfo imageDetailInfo : imageDetailInfos) {
					database.execNonQuery("delete from imageDetailInfo where path = '" + escapeSql(imageDetailInfo.path)
							+ "' and imageType=2");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateFavouriteImagePaths(List<ImageDetailInfo> imageDetailInfos) {
		if (imageDetailInfos != null) {
			try {
				for (ImageDetailInfo imageDetailInfo : imageDetailInfos) {
					database.execNonQuery("update imageDetailInfo set path='" + escapeSql(imageDetailInfo.path) + "' where id="
							+ imageDetailInfo.id + " and imageType=2");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Has no isDelete filter, so soft-deleted rows are returned too. It returns null if the query
	 * throws.
	 */
	public List<ImageDetailInfo> queryImageDetailsByDate(String date, boolean isDesc) {
		List<ImageDetailInfo> infos = null;
		try {
			Selector query = database.selector(ImageDetailInfo.class);
			query.where("imageType", "=", "1");
			query.and("date", "=", date);
			query.orderBy("addTime", isDesc);
			infos = query.findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * saveOrUpdate inserts or updates depending on whether a row with the entity's id exists.
	 */
	public void updateMoment(MomentsInfo momentsInfo) {
		try {
			database.saveOrUpdate(momentsInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sorts dateStr as text in descending order, so the latest date is only found while all dates
	 * use one fixed-width format.
	 */
	public MomentsInfo queryLatestMoment() {
		MomentsInfo momentsInfo = null;
		try {
			Selector query = database.selector(MomentsInfo.class);
			query.orderBy("dateStr", true);
			momentsInfo = (MomentsInfo) query.findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return momentsInfo;
	}

	/**
	 * Deduplicates moments by dateStr. An existing row for the date is left untouched, not
	 * updated.
	 */
	public void insertMomentIfAbsent(MomentsInfo momentsInfo) {
		try {
			Selector query = database.selector(MomentsInfo.class);
			query.where("dateStr", "=", momentsInfo.dateStr);
			MomentsInfo queryMoment = (MomentsInfo) query.findFirst();
			if (queryMoment == null)
				database.save(momentsInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With isRealDelete, rows are removed and any draft for each date is discarded. Otherwise rows
	 * get isDelete=1. Afterwards only the first item's date is checked for remaining images. Any
	 * exception, not just DbException, is printed and ends the work where it stopped.
	 */
	public void deleteImageDetails(List<ImageDetailInfo> imageDetailInfos, boolean isRealDelete, Context context) {

		try {
			if (imageDetailInfos == null || imageDetailInfos.size() <= 0)
				return;
			if (isRealDelete) {
				Map<String, Integer> dateMap = new HashMap<String, Integer>();
				for (ImageDetailInfo imageDetailInfo : imageDetailInfos) {
					database.execNonQuery("delete from imageDetailInfo where path = '" + escapeSql(imageDetailInfo.path)
							+ "' and imageType=1");
					// The map makes sure each distinct date's draft moment is cleared only once,
					// even when many deleted images share that date.
					if (!dateMap.containsKey(imageDetailInfo.date)) {
						dateMap.put(imageDetailInfo.date, 1);
						Selector query = database.selector(MomentsInfo.class);
						query.where("dateStr", "=", imageDetailInfo.date);
						query.and("isDraft", "=", 1);
						MomentsInfo firstMomentsInfo = (MomentsInfo) query.findFirst();
						if (firstMomentsInfo != null && !TextUtils.isEmpty(firstMomentsInfo.draftPath)) {
							FileUtil.deleteFile(firstMomentsInfo.draftPath);
							firstMomentsInfo.isDraft = 0;
							firstMomentsInfo.draftPath = "";
							database.saveOrUpdate(firstMomentsInfo);
						}
					}

				}
				dateMap.clear();

			} else {
				for (ImageDetailInfo imageDetailInfo : imageDetailInfos) {
					database.execNonQuery("update imageDetailInfo set isDelete=1 where path = '" + escapeSql(imageDetailInfo.path)
							+ "' and imageType=1");
				}
			}

			// The items are treated as belonging to one date, taken from the first element. Other
			// dates in the list do not get the moment check below.
			Selector query = database.selector(ImageDetailInfo.class);
			query.where("imageType", "=", "1");
			query.and("isDelete", "=", 0);
			query.and("date", "=", imageDetailInfos.get(0).date);
			query.orderBy("addTime", true);
			List<ImageDetailInfo> infos = query.findAll();
			if (infos == null || infos.size() == 0) {
				// No visible type 1 images are left for the date, so the moment row is removed
				// along with its cover image file.
				database.execNonQuery("delete from momentsInfo where dateStr='" + escapeSql(imageDetailInfos.get(0).date) + "'");
				String demoLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
						+ AlbumConfig.packageName + "/files/moment/";
				// The cover name is built from the date. For example, a date of 20240101 gives
				// moment_20240101.jpg under the app's external files/moment folder.
				String firstVideoPath = demoLocalPath + "moment_" + imageDetailInfos.get(0).date + ".jpg";
				File file = new File(firstVideoPath);
				if (file.exists()) {
					file.delete();
				}
			} else {
				Selector momentsQuery = database.selector(MomentsInfo.class);
				momentsQuery.where("dateStr", "=", imageDetailInfos.get(0).date);
				MomentsInfo momentsInfo = (MomentsInfo) momentsQuery.findFirst();
				if (momentsInfo != null) {
					if (!TextUtils.isEmpty(momentsInfo.draftPath)) {
						FileUtil.deleteFile(momentsInfo.draftPath);
						momentsInfo.isDraft = 0;
						momentsInfo.draftPath = "";
						database.saveOrUpdate(momentsInfo);
					}
					// Subtracts the whole list size and clamps at zero. For example, a count of 5
					// with 7 items removed gives -2, which becomes 0.
					if (momentsInfo.imageCount > 0) {
						momentsInfo.imageCount = momentsInfo.imageCount - imageDetailInfos.size();
						momentsInfo.imageCount = momentsInfo.imageCount < 0 ? 0 : momentsInfo.imageCount;
						momentsInfo.isDraft = 0;
						momentsInfo.draftPath = "";
						database.saveOrUpdate(momentsInfo);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns {videoSize, width, height, clipSize}. These are the clip-type code, the canvas size
	 * in pixels starting from the screen width, and 1 when getClipType's flag is true. It also
	 * sets the static FxConfig ratio flags. A branch that does not touch a flag leaves whatever
	 * value an earlier call set.
	 */
	public int[] computeVideoSize(MediaDatabase project) {
		int videoSize = 0;
		int glWidthEditor = VideoEditorApplication.screenWidth;
		int glHeightEditor = VideoEditorApplication.screenHeight;
		int clipSize = 0;
		if (project == null) {
			return new int[] { videoSize, glWidthEditor, glWidthEditor, clipSize };
		}
		ArrayList<MediaClip> mMediaClips = project.getClipArray();
		if (mMediaClips == null) {
			return new int[] { videoSize, glWidthEditor, glWidthEditor, clipSize };
		}
		// getClipType is read positionally: an Integer code, the MediaClipBean list and a Boolean
		// flag. Changing that order breaks these casts.
		Object[] obj = project.getClipType();
		videoSize = (Integer) obj[0];
		ArrayList<MediaClipBean> mediaClips = (ArrayList<MediaClipBean>) obj[1];
		clipSize = (Boolean) obj[2] ? 1 : 0;
		int videoMode = project.videoMode;
		// Derives the mode from videoSize when the project has none (-1) or a theme id above 1. 0
		// and 1 map to 0, 2 to 2, 3 to 1, and any other code keeps the current mode.
		if (videoMode == -1
				|| (project.getFxThemeU3DEntity() != null && project.getFxThemeU3DEntity().fxThemeId > 1)) {
			switch (videoSize) {
			case 0:
			case 1:
				videoMode = 0;
				break;
			case 2:
				videoMode = 2;
				break;
			case 3:
				videoMode = 1;
				break;
			}
		}
		// The derived mode is written back only for projects without a positive theme id.
		// Otherwise the local mode is still used below for sizing.
		if (project.getFxThemeU3DEntity() == null || project.getFxThemeU3DEntity().fxThemeId <= 0) {
			project.videoMode = videoMode;
		}
		LogUtil.debug("AlbumDbManager", "videoMode:" + project.videoMode);
		int orientationIndex = 0;
		float orientationScale = 0f;

		int clipCount = mMediaClips.size();
		int editor_video_width = glWidthEditor;
		int editor_video_height = glWidthEditor;
		// With videoSize 2 the height is 9/16 of the width. For example, 1080 gives 607.
		if (videoMode == 0) {
			if (videoSize == 2) {
				editor_video_height = glWidthEditor * 9 / 16;
			} else {
				FxConfig.followClipRatio = true;
				clipCount = mediaClips.size();
				if (clipCount == 0) {
					editor_video_height = glWidthEditor;
				} else {
					for (int j = 0; j < clipCount; j++) {
						MediaClipBean clipInfo = mediaClips.get(j);
						if (clipInfo.width == 0) {
							continue;
						}
						if (clipInfo.orientationType != 0) {
							continue;
						}
						// Keeps the widest unrotated clip with a nonzero width. If every clip is
						// skipped, index 0 is used.
						float scale = clipInfo.width * 1.0f / clipInfo.height;
						if (scale > orientationScale) {
							orientationIndex = j;
							orientationScale = scale;
						}
					}
					MediaClipBean clipInfo = mediaClips.get(orientationIndex);
					if (clipInfo.width == 0) {
						editor_video_height = glWidthEditor;
					} else {
						// Scales the clip to the screen width. For example, a 1920x1080 clip on a
						// 1080-wide screen gives 1080*1080/1920 = 607.
						editor_video_height = clipInfo.height * glWidthEditor / clipInfo.width;
					}
					float scale = editor_video_height * 1.0f / glWidthEditor;
					// Canvases wider than 16:9 are raised to 16:9. A 2400x1080 clip gives 486,
					// below 0.5625 of 1080, so the height becomes 607.
					if (scale < 0.5625) {
						editor_video_height = glWidthEditor * 9 / 16;
					}
				}
			}
		} else if (videoMode == 1) {
			// Fixed square canvas.
			FxConfig.followClipRatio = false;
			FxConfig.presetRatio = true;
			editor_video_height = glWidthEditor;
		} else if (videoMode == 2) {
			// Here width follows the widest clip and height is the screen width. A 1080x1920
			// portrait clip gives a width of 607. A 1920x1080 clip gives 1920, which the clamp
			// below cuts back to 1080.
			FxConfig.followClipRatio = true;
			clipCount = mediaClips.size();
			if (clipCount == 0) {
				editor_video_height = glWidthEditor;
			} else {
				for (int j = 0; j < clipCount; j++) {
					MediaClipBean clipInfo = mediaClips.get(j);
					if (clipInfo.height == 0) {
						continue;
					}
					float scale = clipInfo.width * 1.0f / clipInfo.height;
					if (scale > orientationScale) {
						orientationIndex = j;
						orientationScale = scale;
					}
				}
				MediaClipBean clipInfo = mediaClips.get(orientationIndex);
				if (clipInfo.height == 0) {
					editor_video_width = glWidthEditor;
				} else {
					editor_video_width = clipInfo.width * glWidthEditor / clipInfo.height;
				}
				editor_video_height = glWidthEditor;
			}
		}

		// 不能超过屏幕宽度
		if (editor_video_width > glWidthEditor) {
			editor_video_width = glWidthEditor;
		}
		// 不能超过屏幕高度
		if (editor_video_height > glHeightEditor) {
			editor_video_height = glHeightEditor;
		}

		// 主题按宽高比选择固定的输出尺寸
		if (project.getFxThemeU3DEntity() != null && project.getFxThemeU3DEntity().fxThemeId > 1) {
			// Themed projects snap to preset canvases by width/height ratio. Below 0.6428 gives
			// portrait 9:16, below 0.9 gives 3:4, up to 1/0.9 gives square, up to 1.5556 gives
			// 4:3, and anything above gives 16:9. For example, 607x1080 (ratio 0.56) becomes 607
			// wide by 1080 high.
			double scaleMax = 0.9;
			if (editor_video_width * 1.0f / editor_video_height < 0.6428571428571429) {
				{
					editor_video_width = (int) (VideoEditorApplication.screenWidth * 9.0 / 16.0);
					editor_video_height = VideoEditorApplication.screenWidth;
					FxConfig.presetRatio = true;
				}
			} else if (editor_video_width * 1.0f / editor_video_height < scaleMax) {
				{
					editor_video_width = (int) (VideoEditorApplication.screenWidth * 3.0 / 4.0);
					editor_video_height = VideoEditorApplication.screenWidth;
					FxConfig.presetRatio = true;
				}
			} else if (editor_video_width * 1.0f / editor_video_height <= 1 / scaleMax) {
				{
					editor_video_width = VideoEditorApplication.screenWidth;
					editor_video_height = VideoEditorApplication.screenWidth;
					FxConfig.presetRatio = true;
				}
			} else if (editor_video_width * 1.0f / editor_video_height <= 1.5555555555555556) {
				{
					editor_video_width = VideoEditorApplication.screenWidth;
					editor_video_height = (int) (VideoEditorApplication.screenWidth * 3.0 / 4.0);
					FxConfig.presetRatio = true;
				}
			} else {
				{
					editor_video_width = VideoEditorApplication.screenWidth;
					editor_video_height = (int) (VideoEditorApplication.screenWidth * 9.0 / 16.0);
					FxConfig.presetRatio = true;
				}
			}
		}

		// Locals are reused to carry the final size into the returned array.
		glWidthEditor = editor_video_width;
		glHeightEditor = editor_video_height;

		LogUtil.debug("AlbumDbManager", "after videoMode:" + project.videoMode);
		return new int[] { videoSize, glWidthEditor, glHeightEditor, clipSize };
	}

	public void startMomentHighlight(Context context, MediaDatabase project, int type,
			boolean isClickVideoHighlight) {

		// Index 3 of the size array becomes isClip1080p. Index 0 is not used here.
		int[] pramas = computeVideoSize(project);
		int glWidthEditor = pramas[1];
		int glHeightEditor = pramas[2];
		boolean isClip1080p = false;
		if (pramas[3] == 1) {
			isClip1080p = true;
		} else {
			isClip1080p = false;
		}

		Intent intent = new Intent(context, MomentHighlightActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("load_type", "image/video");
		bundle.putString("editor_type", "editor_video");
		// putSerializable needs MediaDatabase to be Serializable. The project, including any
		// videoMode written by computeVideoSize, is copied into the Intent.
		bundle.putSerializable("serializableImgData", project);
		intent.putExtras(bundle);
		intent.putExtra("selected", 0);
		intent.putExtra("isone_clip", "true");
		intent.putExtra("glWidthEditor", glWidthEditor);
		intent.putExtra("glHeightEditor", glHeightEditor);

		intent.putExtra("isPlaying", true);
		intent.putExtra("isClip1080p", isClip1080p);
		intent.putExtra("source", type);
		intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
		intent.putExtra("justShow", true);

		context.startActivity(intent);

	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling single quotes keeps a path like a'b from ending the SQL string literal early. A
		// null value stays null, and concatenation then writes the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

}
