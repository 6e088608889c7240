/*
 * Produces thumbnails for videos and images, backed by a disk cache under FileManager's
 * image-cache path. Each call derives a cache file name from the source and output size. If that
 * file exists it is decoded; if not, the bitmap is built from the source, scaled, and returned at
 * once while a background thread writes it to the cache. Both writers synchronize on the shared
 * lock, so cache saves run one at a time. calculateInSampleSize and getExifRotation support the
 * decode and orientation steps.
 */
package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.IOException;

public class ThumbnailHelper {

	public static Bitmap getVideoFrame(String path, long timeUs) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(path);
			// timeUs is in microseconds. Failures leave bitmap null, which is returned.
			bitmap = retriever.getFrameAtTime(timeUs);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// The retriever is released whether or not the frame was read.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Reads outWidth and outHeight, so options must already have been filled by a bounds-only
	 * decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int outputWidth, int outputHeight) {

		final int imgHeight = options.outHeight;
		final int imgWidth = options.outWidth;
		int inSampleSize = 1;
		if (imgHeight > outputHeight || imgWidth > outputWidth) {

			final int heightRatio = Math.round((float) imgHeight
					/ outputHeight);
			// Example: a 4000×3000 image with a 400×300 output gives ratios 10 and 10, so every
			// tenth pixel is kept.
			final int widthRatio = Math.round((float) imgWidth / outputWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// A ratio can round to 0 when only one side exceeds the output. For example, 300×100 into
		// 200×400 gives 2 and 0, so it is raised to 1.
		if (inSampleSize < 1) {
			inSampleSize = 1;
		}
		return inSampleSize;
	}

	/**
	 * Shared monitor for the background save threads of both thumbnail methods.
	 */
	private static Boolean lock = false;

	public static Bitmap createVideoThumbnail(String filePath, int seekTimeMill,
			int outputWidth, int outputHeight) {
		LogUtil.debug(null, "Optimize imgcache createVideoThumbnail filePath:"
				+ filePath);
		String selectCacheImgPath = FileManager.getImageCachePath(filePath);
		LogUtil.debug(null,
				"Optimize imgcache createVideoThumbnail selectCacheImgPath:"
						+ selectCacheImgPath);
		// The name combines base name, output size, seek time and the source's extension plus
		// ".jpg". Each size and time pair therefore caches separately.
		final String thumbnailImgPath = FileUtil
				.getBaseName(selectCacheImgPath)
				+ "_"
				+ outputWidth
				+ "_"
				+ outputHeight
				+ "_"
				+ seekTimeMill
				+ "."
				+ FileUtil.getExtension(selectCacheImgPath) + ".jpg";
		LogUtil.debug(null,
				"Optimize imgcache createVideoThumbnail thumbnailImgPath:"
						+ thumbnailImgPath);

		Bitmap bitmap = null;
		// On a cache hit the file is decoded with subsampling. If decoding returns null, the code
		// falls through and rebuilds from the video.
		if (FileUtil.isFileExist(thumbnailImgPath)) {
			LogUtil.debug(null,
					"Optimize imgcache createVideoThumbnail thumbnailImgPath:"
							+ thumbnailImgPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thumbnailImgPath, options);
			options.inSampleSize = calculateInSampleSize(options, outputWidth,
					outputHeight);

			LogUtil.debug(null,
					"Optimize imgcache createVideoThumbnail inSampleSize:"
							+ options.inSampleSize + " outputWidth:"
							+ outputWidth + " outputHeight:" + outputHeight
							+ " options.outWidth:" + options.outWidth
							+ " options.outHeight:" + options.outHeight);

			options.inJustDecodeBounds = false;
			long lastTime = TimeUtil.currentTimeMillis();
			bitmap = BitmapFactory.decodeFile(thumbnailImgPath, options);
			if (bitmap != null) {
				LogUtil.debug(null,
						"Optimize imgcache createVideoThumbnail  timeGap:"
								+ (TimeUtil.currentTimeMillis() - lastTime)
								+ " width:" + bitmap.getWidth() + " height:"
								+ bitmap.getHeight());
				return bitmap;
			}
		}

		if (seekTimeMill > 0) {
			// The time is given in milliseconds and converted to microseconds. Zero or negative
			// uses the MediaStore MINI_KIND thumbnail instead.
			bitmap = getVideoFrame(filePath, seekTimeMill * 1000);
		} else {
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
					MediaStore.Video.Thumbnails.MINI_KIND);
		}
		if (bitmap == null) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newW = outputWidth;
		// Height keeps the frame's aspect ratio and outputHeight is ignored. Example: a 1920×1080
		// frame with outputWidth 320 gives 320×1080/1920 = 180.
		int newH = (newW * height) / width;
		// OPTIONS_RECYCLE_INPUT recycles the decoded frame, so only thumbnail stays valid.
		final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, newW,
				newH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		Bitmap returnBitmap = thumbnail;
		final Bitmap saveBitmap = thumbnail;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (lock) {
						// The returned bitmap and the saved one are the same object. If the caller
						// recycles it before this thread runs, the save is skipped.
						if (saveBitmap != null && !saveBitmap.isRecycled()) {
							if (FileUtil.getExtension(thumbnailImgPath)
									.equalsIgnoreCase("png")) {
								FileUtil.savePng(saveBitmap, thumbnailImgPath,
										95, 0);
							} else {
								FileUtil.saveJpeg(saveBitmap, thumbnailImgPath,
										95, 0);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		return returnBitmap;
	}

	/**
	 * Returns 0 when the file can't be read, has no orientation tag, or holds any value other than
	 * the three plain rotations.
	 */
	public static int getExifRotation(String file_path) {
		int rotation = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(file_path);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			final int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
			if (ori != -1) {
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				}
			}
		}
		return rotation;
	}

	public static Bitmap createImageThumbnail(String filePath, int outputWidth,
			int outputHeight, boolean reOritation) {
		LogUtil.debug(null, "Optimize imgcache createImageThumbnail filePath:"
				+ filePath);
		String selectCacheImgPath = FileManager.getImageCachePath(filePath);
		LogUtil.debug(null,
				"Optimize imgcache createImageThumbnail selectCacheImgPath:"
						+ selectCacheImgPath);
		// Unlike the video name, this one has no seek time and keeps the source's own extension.
		final String thumbnailImgPath = FileUtil
				.getBaseName(selectCacheImgPath)
				+ "_"
				+ outputWidth
				+ "_"
				+ outputHeight + "." + FileUtil.getExtension(selectCacheImgPath);
		LogUtil.debug(null,
				"Optimize imgcache createImageThumbnail thumbnailImgPath:"
						+ thumbnailImgPath);
		boolean isCache = false;
		String tempFilePath = filePath;
		// A zero-length cache file is treated as missing, and the source is decoded again.
		if (FileUtil.isFileExist(thumbnailImgPath)
				&& FileUtil.getFileLength(thumbnailImgPath) > 0) {
			isCache = true;
			tempFilePath = thumbnailImgPath;
		}
		LogUtil.debug(null,
				"Optimize imgcache createImageThumbnail decodeFilePath:"
						+ tempFilePath);
		BitmapFactory.Options options = new BitmapFactory.Options();

		if (isCache == false) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tempFilePath, options);
			options.inSampleSize = calculateInSampleSize(options, outputWidth,
					outputHeight);
			LogUtil.debug(null, "Optimize imgcache inSampleSize:"
					+ options.inSampleSize + " outputWidth:" + outputWidth
					+ " outputHeight:" + outputHeight + " options.outWidth:"
					+ options.outWidth + " options.outHeight:"
					+ options.outHeight);

		} else {
			// The cached file was already reduced when saved, so it is decoded at full size.
			options.inSampleSize = 1;
		}

		options.inJustDecodeBounds = false;
		long lastTime = TimeUtil.currentTimeMillis();
		Bitmap bitmap = BitmapFactory.decodeFile(tempFilePath, options);
		if (bitmap == null) {
			return null;
		}
		LogUtil.debug(null,
				"Optimize imgcache createImageThumbnail timeGap:"
						+ (TimeUtil.currentTimeMillis() - lastTime) + " width:"
						+ bitmap.getWidth() + " height:" + bitmap.getHeight());

		if (isCache == false) {
			/**
			 * 如果没有压缩图，则讲原图重新写入压缩图
			 */
			Bitmap.Config config = bitmap.getConfig();
			if (config == null)
				config = Bitmap.Config.ARGB_8888;
			// A separate copy is saved because the bitmap returned may be recycled below when it
			// is rotated.
			final Bitmap saveBitmap = bitmap.copy(config, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (lock) {
							// The save runs under lock and passes the source's EXIF rotation. The
							// copy is recycled afterwards.
							int exifRotation = getExifRotation(filePath);
							if (FileUtil.getExtension(filePath)
									.equalsIgnoreCase("png")) {
								FileUtil.savePng(saveBitmap, thumbnailImgPath,
										85, exifRotation);
							} else {
								FileUtil.saveJpeg(saveBitmap, thumbnailImgPath,
										85, exifRotation);
							}

							if (saveBitmap != null && !saveBitmap.isRecycled()) {
								saveBitmap.recycle();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
		if (reOritation) {

			final int getOritation = getExifRotation(filePath);
			// Only rotations of 90, 180 or 270 reach the rotate branch.
			if (getOritation % 360 == 0) {
				return bitmap;
			} else {
				Bitmap bm1 = null;
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postRotate(getOritation);
				// Creates the rotated copy and then recycles the unrotated bitmap. Callers receive
				// a new object when rotation applies.
				bm1 = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
						bitmapHeight, matrix, true);

				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return bm1;
			}

		} else {
			return bitmap;
		}

	}
}
