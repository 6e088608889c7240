/*
 * Builds a two-row collage from randomly chosen entries of an image list, using one of five
 * randomly picked layouts, and saves it as a JPEG in the app's external files "moment" directory.
 * Each layout gets indices from createRandomNumber and loads each entry with loadScaledBitmap.
 * Videos give a frame thumbnail; stills get a sampled decode plus EXIF rotation. The layout then
 * crops each bitmap from its top-left corner to the cell's proportions and draws it, carrying a
 * running left edge from one cell to the next. The static timestamps, set through setTimestamps
 * and shared by all calls, only feed timing lines written to a shared log file.
 */
package album.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.videoeditor.util.FileWriterUtil;
import com.obsavel.videoeditor.util.TimeUtil;
import album.config.AlbumConfig;
import org.xutils.common.util.DensityUtil;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class MomentImageGenerator {
	
	/**
	 * Time of the latest timing log line; each lettered log write in loadScaledBitmap reports the
	 * gap since this value and then resets it to the current time.
	 */
	static long lastTimestamp;
	/**
	 * Fixed reference point set by setTimestamps; every timing line also reports the time elapsed
	 * since it.
	 */
	static long baseTimestamp;
	
	/**
	 * The context is not stored, so the instance carries no state and every call depends only on
	 * its arguments and the static fields.
	 */
	public MomentImageGenerator(Context context) {
		
	}
	
	/**
	 * 生成滚动图片
	 * 
	 * @param imageDetailInfoList
	 * @param time
	 * @return 图片保存路径,失败时为null
	 */
	public String createMomentImage(List<ImageDetailInfo> imageDetailInfoList,
			String time) {
		String momentImage = null;
		Bitmap bitmap = null;
		try {
			Random rand = new Random();
			// nextInt(5) yields 0 to 4, so each of the five layouts is equally likely.
			int val = rand.nextInt(5);
			// 选取图片模板
			if (val == 0) {
				// 6张均分
				bitmap = buildMixedSixCollage(imageDetailInfoList);
			} else if (val == 1) {
				// 竖向5张,第一张占两个
				bitmap = buildLeftHeroCollage(imageDetailInfoList);
			} else if (val == 2) {
				// 6张,上排一大两小,下排均分
				bitmap = buildSixGridCollage(imageDetailInfoList);
			} else if (val == 3) {
				// 5张,左边一张占两行
				bitmap = buildRightHeroCollage(imageDetailInfoList);
			} else {
				// 5张,第一张占满上排
				bitmap = buildTopHeroCollage(imageDetailInfoList);
			}

			if (bitmap != null) {
				// The target directory is built from the external storage root and
				// AlbumConfig.packageName, and is created on first use.
				String momentDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Android/data/"
						+ AlbumConfig.packageName
						+ "/files/" + "moment" + "/";
				File momentDirFile = new File(momentDir);
				if (!momentDirFile.exists()) {
					momentDirFile.mkdirs();
				}
				// The caller's time string is the only varying part of the file name, so two calls
				// with the same time write to the same file and the later one replaces the
				// earlier.
				String imagePath = momentDir + "moment" + "_" + time + ".jpg";
				OutputStream fOutputStream = new FileOutputStream(imagePath);
				// Quality 100 is the highest JPEG quality setting; the whole image is encoded into
				// the file stream before the stream is closed.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
				fOutputStream.close();
				momentImage = imagePath;
			}
		} catch (Exception e) {
			// Any exception while building or writing leaves momentImage null, which is the
			// failure value the caller receives.
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// After running out of memory, a collection is requested and null is returned.
			System.gc();
		}
		return momentImage;
	}

	/**
	 * Returns num indices into a list of size listSize, all distinct while i < listSize; positions
	 * at or past listSize repeat the first pick. Example: num 6 and listSize 4 could give
	 * 2,0,3,1,2,2. With listSize 0, every entry stays 0.
	 */
	private int[] createRandomNumber(int num, int listSize) {
		Random rand = new Random();
		int[] selectNum = new int[num];
		boolean[] chosen = new boolean[listSize];
		for (int i = 0; i < num; i++) {
			if (i >= listSize) {
				selectNum[i] = selectNum[0];
				continue;
			}
			int index;
			// Redraws until an unused index appears; this ends because fewer than listSize indices
			// are marked while i < listSize.
			do {
				index = rand.nextInt(listSize);
			} while (chosen[index]);
			chosen[index] = true;
			selectNum[i] = index;
		}
		return selectNum;
	}

	/**
	 * 上排一大两小,下排三等分
	 * 
	 * @param selectedImages
	 * @return
	 */
	private Bitmap buildSixGridCollage(List<ImageDetailInfo> selectedImages) {
		// Each row is 98 dp tall and the canvas holds two rows. Cell 0 fills the left half of the
		// top row, cells 1 and 2 split the right half, and cells 3 to 5 divide the bottom row into
		// thirds.
		int width = AlbumConfig.screenWidth;
		int height = DensityUtil.dip2px(98);
		int margin = DensityUtil.dip2px(2);
		Bitmap bitmap = Bitmap.createBitmap(width, height * 2,
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		// Index lookups that fall outside the list throw inside the per-cell try, so that cell is
		// skipped and the white background shows through.
		int[] selectNum = createRandomNumber(6, selectedImages.size());
		canvas.drawColor(Color.WHITE);

		int left = 0;
		for (int i = 0; i < 6; i++) {
			try {
				ImageDetailInfo imageDetailInfo = selectedImages
						.get(selectNum[i]);
				// MaxNum is the cell's nominal width. It sets the decode width and the crop
				// proportions. For a 1080 px screen, cell 0 gets 540, cells 1 and 2 get 270, and
				// bottom cells get 360.
				int MaxNum = width / 3;
				if (i == 0) {
					MaxNum = width / 2;
				} else if (i == 1 || i == 2) {
					MaxNum = width / 4;
				}
				// If this returns null, the getWidth call below throws a NullPointerException,
				// which the catch handles by skipping the cell.
				Bitmap selectBitmap = loadScaledBitmap(imageDetailInfo,
						MaxNum);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;

				RectF rectF = new RectF();
				if (i == 0) {
					rectF.left = 0;
					rectF.top = 0;
					rectF.right = rectF.left + (width / 2);
					rectF.bottom = rectF.top + height;
				} else if (i == 1 || i == 2) {
					rectF.left = left;
					rectF.top = 0;
					rectF.right = rectF.left + (width / 4);
					rectF.bottom = rectF.top + height;
				} else if (i == 3 || i == 4 || i == 5) {
					if (i == 3) {
						// The bottom row restarts at the left edge instead of continuing from the
						// top row's running position.
						left = 0;
					}
					rectF.left = left;
					rectF.top = height;
					rectF.right = rectF.left + (width / 3);
					rectF.bottom = rectF.top + height;
				}

				// Every cell except the first in a row is shifted right by the margin, and
				// bottom-row cells are shifted down, leaving white gaps. The right and bottom
				// edges stay put, so the drawn cell shrinks.
				rectF.left = i == 0 || i == 3 ? rectF.left
						: rectF.left + margin;
				rectF.top = i > 2 ? rectF.top + margin : rectF.top;

				// fbfh is the cell's width-to-height ratio and sbfh is the bitmap's. Comparing
				// them decides which bitmap side is kept whole.
				float fbfh = (rectF.right - rectF.left)
						/ (rectF.bottom - rectF.top);
				float ffw = MaxNum;
				float ffh = height;
				float sbfh = (float) selectBitmap.getWidth()
						/ (float) selectBitmap.getHeight();

				// When the bitmap is wider than the cell, its full height is kept and its width is
				// cut to match the cell's shape. Otherwise the full width is kept. Example: a cell
				// of 540x294 and a bitmap of 540x405 give sbfh 1.33 < fbfh 1.84, so src becomes
				// 540x294, taken from the top.
				if (fbfh < sbfh) {
					// 以宽为优
					src.bottom = selectBitmap.getHeight();
					src.right = (int) (src.bottom * (ffw / ffh));
				} else {
					// 以高为优
					src.right = selectBitmap.getWidth();
					src.bottom = (int) (src.right * (ffh / ffw));
				}

				// drawBitmap scales the src crop to fill rectF, so any small ratio difference
				// caused by the margins shows up as slight stretching.
				canvas.drawBitmap(selectBitmap, src, rectF, null);
				// The next cell in the row starts at this cell's right edge.
				left = (int) rectF.right;
				// The pixels are already copied into the canvas, so the decoded bitmap's memory
				// can be released right away.
				selectBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return bitmap;
	}

	/**
	 * 两排各三张,均分
	 * 
	 * @param selectedImages
	 * @return
	 */
	private Bitmap buildMixedSixCollage(List<ImageDetailInfo> selectedImages) {
		int width = AlbumConfig.screenWidth;
		// Despite its name, this is the row height: 98 dp per row, two rows in all.
		int partWidth = DensityUtil.dip2px(98);
		int margin = DensityUtil.dip2px(2);
		// 构建bitmap
		Bitmap bitmap = Bitmap.createBitmap(width, partWidth * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] selectNum = createRandomNumber(6, selectedImages.size());
		// 设置底色
		canvas.drawColor(Color.WHITE);

		int left = 0;
		int top = 0;
		for (int i = 0; i < 6; i++) {
			try {
				ImageDetailInfo imageDetailInfo = selectedImages
						.get(selectNum[i]);
				Bitmap selectBitmap = loadScaledBitmap(imageDetailInfo,
						width / 3);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;

				// Cell 3 begins the second row, so the position jumps down one row and back to the
				// left edge.
				if (i == 3) {
					top = partWidth;
					left = 0;
				}

				RectF rectF = new RectF();
				rectF.left = i == 0 || i == 3 ? left : left + margin;
				rectF.top = i > 2 ? top + margin : top;
				// The right edge is measured from the unshifted left edge, so for a 1080 px screen
				// the rights fall at 360, 720 and 1080 regardless of margin.
				rectF.right = left + (width / 3);
				rectF.bottom = top + partWidth;

				float fbfh = (rectF.right - rectF.left)
						/ (rectF.bottom - rectF.top);
				float ffw = width / 3;
				float ffh = partWidth;
				float sbfh = (float) selectBitmap.getWidth()
						/ (float) selectBitmap.getHeight();

				if (fbfh < sbfh) {
					// 以宽为优
					src.bottom = selectBitmap.getHeight();
					src.right = (int) (src.bottom * (ffw / ffh));
				} else {
					// 以高为优
					src.right = selectBitmap.getWidth();
					src.bottom = (int) (src.right * (ffh / ffw));
				}

				canvas.drawBitmap(selectBitmap, src, rectF, null);
				left = (int) rectF.right;
				selectBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return bitmap;
	}

	/**
	 * 左边占两个
	 * 
	 * @param selectedImages
	 * @return
	 */
	private Bitmap buildLeftHeroCollage(List<ImageDetailInfo> selectedImages) {
		// Cell 0 covers the left half across both rows, and cells 1 to 4 form a two-by-two grid of
		// quarter-width cells on the right.
		int width = AlbumConfig.screenWidth;
		int height = DensityUtil.dip2px(98);
		int margin = DensityUtil.dip2px(2);
		Bitmap bitmap = Bitmap.createBitmap(width, height * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] selectNum = createRandomNumber(5, selectedImages.size());
		canvas.drawColor(Color.WHITE);

		int left = 0;
		for (int i = 0; i < 5; i++) {
			try {
				ImageDetailInfo imageDetailInfo = selectedImages
						.get(selectNum[i]);

				int MaxNum = width / 2;
				if (i == 0) {
					MaxNum = width / 2;
				} else {
					MaxNum = width / 4;
				}

				Bitmap selectBitmap = loadScaledBitmap(imageDetailInfo,
						MaxNum);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;

				RectF rectF = new RectF();
				if (i == 0) {
					rectF.left = 0;
					rectF.top = 0;
					rectF.right = rectF.left + (width / 2);
					// Cell 0 is two rows tall, so its crop ratio below uses a doubled height.
					rectF.bottom = rectF.top + height + height;
				} else if (i == 1 || i == 2) {
					// The top-right cells are offset by one pixel from the previous right edge,
					// rather than by the margin.
					rectF.left = left + 1;
					rectF.top = 0;
					rectF.right = rectF.left + (width / 4);
					rectF.bottom = rectF.top + height;
				} else if (i == 3 || i == 4) {
					if (i == 3) {
						// The bottom row of the grid starts at the middle of the canvas, not at
						// the left edge.
						left = width / 2;
					}
					rectF.left = left + margin;
					rectF.top = height + margin;
					rectF.right = rectF.left + (width / 4);
					rectF.bottom = rectF.top + height;
				}

				float fbfh = (rectF.right - rectF.left)
						/ (rectF.bottom - rectF.top);
				float ffw = i == 0 ? MaxNum : MaxNum;
				// For the tall cell, the crop proportion uses two row heights, e.g. 540 wide by
				// 588 tall on a 1080 px screen at 294 px per row.
				float ffh = i == 0 ? height + height : height;
				float sbfh = (float) selectBitmap.getWidth()
						/ (float) selectBitmap.getHeight();

				if (fbfh < sbfh) {
					// 以宽为优
					src.bottom = selectBitmap.getHeight();
					src.right = (int) (src.bottom * (ffw / ffh));
				} else {
					// 以高为优
					src.right = selectBitmap.getWidth();
					src.bottom = (int) (src.right * (ffh / ffw));
				}

				canvas.drawBitmap(selectBitmap, src, rectF, null);
				left = (int) rectF.right;
				selectBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return bitmap;
	}

	/**
	 * 上面一张占满一排,下面四张
	 * 
	 * @param selectedImages
	 * @return
	 */
	private Bitmap buildTopHeroCollage(List<ImageDetailInfo> selectedImages) {
		// Cell 0 spans the whole top row and is decoded at full screen width. Cells 1 to 4 split
		// the bottom row into quarters.
		int width = AlbumConfig.screenWidth;
		int height = DensityUtil.dip2px(98);
		int margin = DensityUtil.dip2px(2);
		Bitmap bitmap = Bitmap.createBitmap(width, height * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] selectNum = createRandomNumber(5, selectedImages.size());
		canvas.drawColor(Color.WHITE);

		int left = 0;
		for (int i = 0; i < 5; i++) {
			try {
				ImageDetailInfo imageDetailInfo = selectedImages
						.get(selectNum[i]);

				int MaxNum = width / 4;
				if (i == 0) {
					MaxNum = width;
				}

				Bitmap selectBitmap = loadScaledBitmap(imageDetailInfo,
						MaxNum);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;

				RectF rectF = new RectF();
				if (i == 0) {
					rectF.left = 0;
					rectF.top = 0;
					rectF.right = rectF.left + width;
					rectF.bottom = rectF.top + height;
				} else {
					if (i == 1) {
						// The bottom row starts at the left edge; cells 2 to 4 then follow the
						// previous cell's right edge.
						left = 0;
					}
					rectF.left = left;
					rectF.top = height + margin;
					rectF.right = rectF.left + (width / 4);
					rectF.bottom = rectF.top + height;
				}

				// Only cells 2 to 4 get the left margin, so cell 1 stays flush against the left
				// edge.
				rectF.left = i > 1 ? rectF.left + margin : rectF.left;

				float fbfh = (rectF.right - rectF.left)
						/ (rectF.bottom - rectF.top);
				float ffw = MaxNum;
				float ffh = height;
				float sbfh = (float) selectBitmap.getWidth()
						/ (float) selectBitmap.getHeight();

				if (fbfh < sbfh) {
					// 以宽为优
					src.bottom = selectBitmap.getHeight();
					src.right = (int) (src.bottom * (ffw / ffh));
				} else {
					// 以高为优
					src.right = selectBitmap.getWidth();
					src.bottom = (int) (src.right * (ffh / ffw));
				}

				canvas.drawBitmap(selectBitmap, src, rectF, null);
				left = (int) rectF.right;

				selectBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return bitmap;
	}

	/**
	 * 左边一张占两行,右边两排
	 * 
	 * @param selectedImages
	 * @return
	 */
	private Bitmap buildRightHeroCollage(List<ImageDetailInfo> selectedImages) {
		// Cell 0 is a quarter-width strip spanning both rows. The top row continues with a quarter
		// cell and a half cell; the bottom row restarts at a quarter of the width with a half cell
		// and a quarter cell.
		int width = AlbumConfig.screenWidth;
		int height = DensityUtil.dip2px(98);
		int margin = DensityUtil.dip2px(2);
		Bitmap bitmap = Bitmap.createBitmap(width, height * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] selectNum = createRandomNumber(5, selectedImages.size());
		canvas.drawColor(Color.WHITE);

		int left = 0;
		for (int i = 0; i < 5; i++) {
			try {
				ImageDetailInfo imageDetailInfo = selectedImages
						.get(selectNum[i]);

				int MaxNum = width / 4;
				// Cells 2 and 3 are the half-width cells, so they are decoded twice as wide as the
				// others.
				if (i == 2 || i == 3) {
					MaxNum = width / 2;
				}

				Bitmap selectBitmap = loadScaledBitmap(imageDetailInfo,
						MaxNum);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;

				RectF rectF = new RectF();
				if (i == 0) {
					rectF.left = 0;
					rectF.top = 0;
					rectF.right = rectF.left + (width / 4);
					rectF.bottom = rectF.top + height + height;
				} else if (i == 1 || i == 2) {
					rectF.left = left + margin;
					rectF.top = 0;
					if (i == 1) {
						rectF.right = rectF.left + (width / 4);
					} else {
						rectF.right = rectF.left + (width / 2);
					}
					rectF.bottom = rectF.top + height;
				} else if (i == 3 || i == 4) {
					if (i == 3) {
						// The bottom row begins at the right edge of the tall cell 0.
						left = width / 4;
					}
					rectF.left = left + margin;
					rectF.top = height + margin;
					if (i == 4) {
						rectF.right = rectF.left + (width / 4);
					} else {
						rectF.right = rectF.left + (width / 2);
					}
					rectF.bottom = rectF.top + height;
				}

				float fbfh = (rectF.right - rectF.left)
						/ (rectF.bottom - rectF.top);
				float ffw = i == 0 ? MaxNum : MaxNum;
				// Only cell 0 spans two rows, so only its crop proportion uses the doubled height.
				float ffh = i == 0 ? height + height : height;
				float sbfh = (float) selectBitmap.getWidth()
						/ (float) selectBitmap.getHeight();

				if (fbfh < sbfh) {
					// 以宽为优
					src.bottom = selectBitmap.getHeight();
					src.right = (int) (src.bottom * (ffw / ffh));
				} else {
					// 以高为优
					src.right = selectBitmap.getWidth();
					src.bottom = (int) (src.right * (ffh / ffw));
				}

				canvas.drawBitmap(selectBitmap, src, rectF, null);
				left = (int) rectF.right;

				selectBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return bitmap;
	}

	/**
	 * 按指定宽度加载图片,视频则取缩略图
	 * 
	 * @param imageDetailInfo
	 * @param MaxNum
	 * @return
	 */
	public static Bitmap loadScaledBitmap(ImageDetailInfo imageDetailInfo,
			int MaxNum) {

		// Returns null for a missing entry or an empty path; callers treat a null result as an
		// undrawable cell.
		if (imageDetailInfo == null || TextUtils.isEmpty(imageDetailInfo.path)) {
			return null;
		}

		Bitmap selectBitmap = null;

		// The file type is chosen only by these suffixes, compared case-sensitively; every other
		// path is decoded as a still image.
		if (imageDetailInfo.path.endsWith(".mp4")
				|| imageDetailInfo.path.endsWith(".3gp")
				|| imageDetailInfo.path.endsWith(".m4v")) {
			// Takes a reduced-size frame from the video; this returns null when no frame can be
			// extracted.
			selectBitmap = android.media.ThumbnailUtils
					.createVideoThumbnail(imageDetailInfo.path,
							MediaStore.Images.Thumbnails.MINI_KIND);

			if (selectBitmap == null) {
				return selectBitmap;
			}

			// Scales and crops the frame to MaxNum wide, keeping its proportions, and recycles the
			// source frame. Example: a 512x384 frame with MaxNum 270 becomes 270x202.
			selectBitmap = ThumbnailUtils.extractThumbnail(selectBitmap,
					MaxNum, (int) (MaxNum
							* ((float) selectBitmap.getHeight() / selectBitmap
							.getWidth())),
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		} else {
			
			// Each lettered log write records the milliseconds since the previous write and since
			// baseTimestamp, then resets lastTimestamp, marking stages a to f of the decode.
			FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "IMsgListener---a gap:" + (TimeUtil.currentTimeMillis() - lastTimestamp)+ "/" + (TimeUtil.currentTimeMillis() -baseTimestamp));
			lastTimestamp = TimeUtil.currentTimeMillis();
			BitmapFactory.Options options = new BitmapFactory.Options();

			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageDetailInfo.path, options);
			
			FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "IMsgListener---b gap:" + (TimeUtil.currentTimeMillis() - lastTimestamp)+ "/" + (TimeUtil.currentTimeMillis() -baseTimestamp));
			lastTimestamp = TimeUtil.currentTimeMillis();

			// This must be cleared before the second decodeFile, or that call would again return
			// only dimensions.
			options.inJustDecodeBounds = false;

			// 计算缩放比
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			// The target height keeps the raw proportions at the requested width. Example:
			// 4000x3000 with MaxNum 540 gives scale 0.75 and optionHeight 405.
			float scale = (float) outHeight / (float) outWidth;
			int optionWidth = MaxNum;
			int optionHeight = (int) (optionWidth * scale);

			int orientation = readExifRotation(imageDetailInfo.path);
			
			FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "IMsgListener---c gap:" + (TimeUtil.currentTimeMillis() - lastTimestamp)+ "/" + (TimeUtil.currentTimeMillis() -baseTimestamp));
			lastTimestamp = TimeUtil.currentTimeMillis();

			// mod is 1 for 90 or 270 degrees. In that case the raw width and height are swapped,
			// so the sample size is computed on the upright dimensions.
			int mod = (orientation / 90) % 2;

			if (mod == 1) {
				outWidth = options.outHeight;
				outHeight = options.outWidth;
			}

			if (mod == 1) {
				options.outWidth = optionHeight;
				options.outHeight = optionWidth;
			} else {
				options.outWidth = optionWidth;
				options.outHeight = optionHeight;
			}

			// The larger target side is used for both target dimensions, so the sample size never
			// shrinks the image below that side.
			int max = optionWidth;
			if (optionWidth < optionHeight) {
				max = optionHeight;
			}
			options.inSampleSize = calculateInSampleSize(outWidth, outHeight,
					max, max);
			FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "IMsgListener--- max:" + max+" smaple:"+options.inSampleSize+" optionWidth:"+optionWidth+" rawWidth:"+outWidth+" rawHeight:"+outHeight);
			
			FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "IMsgListener---d gap:" + (TimeUtil.currentTimeMillis() - lastTimestamp)+ "/" + (TimeUtil.currentTimeMillis() -baseTimestamp));
			lastTimestamp = TimeUtil.currentTimeMillis();
			
			// This is the real decode, subsampled by inSampleSize; it can return null if the file
			// cannot be decoded.
			selectBitmap = BitmapFactory
					.decodeFile(imageDetailInfo.path, options);
			FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "IMsgListener---e gap:" + (TimeUtil.currentTimeMillis() - lastTimestamp)+ "/" + (TimeUtil.currentTimeMillis() -baseTimestamp));
			lastTimestamp = TimeUtil.currentTimeMillis();

			// Turns the decoded pixels upright according to the EXIF angle and recycles the
			// unrotated copy.
			if (orientation != 0) {
				selectBitmap = rotateBitmap(selectBitmap, orientation, true);
			}
			FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "IMsgListener---f gap:" + (TimeUtil.currentTimeMillis() - lastTimestamp)+ "/" + (TimeUtil.currentTimeMillis() -baseTimestamp));
			lastTimestamp = TimeUtil.currentTimeMillis();
		}
		return selectBitmap;
	}

	//设置计时用的时间戳
	public static void setTimestamps(long last, long base){
		lastTimestamp = last;
		baseTimestamp = base;
	}
	
	/**
	 * 获取图片旋转角度
	 * 
	 * @param inputPath
	 * @return
	 */
	public static int readExifRotation(final String inputPath) {
		int rotation = 0;
		try {
			// Maps the EXIF orientation tag to 90, 180 or 270 degrees. Undefined, normal and
			// mirrored values fall through and leave 0, and a failure to read the file is logged
			// and also returns 0.
			ExifInterface exif = new ExifInterface(inputPath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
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
		} catch (Throwable t) {
			LogUtil.logException(t.getMessage(), t);
		}
		return rotation;
	}

	/**
	 * 图片旋转
	 * 
	 * @param dest
	 * @param degrees
	 * @param recycle
	 * @return
	 */
	public static Bitmap rotateBitmap(final Bitmap dest, int degrees,
			boolean recycle) {
		Bitmap result = null;
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			// Rotation is about the origin; createBitmap with this matrix produces a new bitmap,
			// and for 90 or 270 degrees its width and height are swapped.
			matrix.setRotate(degrees);
			try {
				result = Bitmap.createBitmap(dest, 0, 0, dest.getWidth(),
						dest.getHeight(), matrix, true);
			} catch (Throwable t) {
				LogUtil.logException(t.getMessage(), t);
			}
		}
		// The source is recycled only when rotation produced a different object and the caller
		// asked for it. When degrees is 0 or creation failed, the source is returned unchanged.
		if (result != null) {
			if (recycle && result != dest) {
				dest.recycle();
			}
		} else {
			result = dest;
		}
		return result;
	}

	/**
	 * 计算解码时的缩放比
	 * 
	 * @param rawWidth
	 * @param rawHeight
	 * @param targetWidth
	 * @param targetHeight
	 * @return 缩放比
	 */
	public static int calculateInSampleSize(int rawWidth, int rawHeight,
			int targetWidth, int targetHeight) {
		int sampleSize = 1;
		// Images already within the target in both dimensions are decoded at full size, with
		// sample size 1.
		if (rawWidth > targetWidth || rawHeight > targetHeight) {
			// The starting factor is the shorter raw side divided by its target, rounded, and
			// never below 1.
			if (rawWidth > rawHeight) {
				sampleSize = Math.round((float) rawHeight
						/ (float) targetHeight);
			} else {
				sampleSize = Math.round((float) rawWidth / (float) targetWidth);
			}
			sampleSize = sampleSize < 1 ? 1 : sampleSize;

			// The loop raises the factor until the sampled pixel count is at most twice the target
			// area. Example: 4000x3000 with target 540 starts at round(5.56) = 6; 12,000,000 / 36
			// = 333,333 is within the cap of 583,200, so the result is 6.
			final float totalPixels = rawWidth * rawHeight;

			final float totalReqPixelsCap = targetWidth * targetHeight * 2;

			while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
				++sampleSize;
			}
		}
		return sampleSize;
	}
	
}
