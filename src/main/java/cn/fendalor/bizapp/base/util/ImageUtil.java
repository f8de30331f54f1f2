/*
 * Loads images from a URL through CacheUtil or from the app's assets, and reshapes bitmaps by
 * centre-cropping them to a size or rounding their corners. The URL helpers chain:
 * getDrawableWithSource wraps whatever getBitmapWithSource returns, and that method answers null
 * for a null or empty source before CacheUtil is ever called. Both transforms draw src into a new
 * ARGB_8888 bitmap, except that the crop hands back src itself when its input is unusable.
 */
package cn.fendalor.bizapp.base.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：网络图片（经 CacheUtil 缓存）、assets 中的图片，以及裁剪与圆角。
 */
public class ImageUtil {

	/** The image at the URL source, or null when it cannot be had. */
	public static Drawable getDrawableWithSource(Resources res, String source) {
		Bitmap bitmap = getBitmapWithSource(source);
		return bitmap == null ? null : new BitmapDrawable(res, bitmap);
	}

	public static Bitmap getBitmapWithSource(String source) {
		if (source == null || "".equals(source)) {
			return null;
		}
		return CacheUtil.getBitmap(source, true);
	}

	/** The image at path under assets/, or null when there is none. */
	public static Drawable getDrawableFromAssets(Resources res, String path) {
		InputStream is = null;
		try {
			is = res.getAssets().open(path);
			// The stream is read while the drawable is built, inside the return expression; the
			// finally block runs only afterwards, so closing it there cannot cut the read short.
			return new BitmapDrawable(res, is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Scales src to cover w x h and cuts out the centred w x h window. */
	public static Bitmap zoomBitmapByCenter_crop(Bitmap src, int w, int h) {
		// A missing bitmap or a non-positive size returns src itself, not a copy, so callers
		// cannot count on getting a fresh bitmap.
		if (src == null || w <= 0 || h <= 0) {
			return src;
		}
		// The larger ratio makes the scaled image cover both sides. For example, a 400x200 src
		// into 100x100 gives max(0.25, 0.5) = 0.5, so the source window is 200x200 at left 100,
		// top 0, and the sides are trimmed.
		float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
		int cropW = Math.round(w / scale);
		int cropH = Math.round(h / scale);
		int left = (src.getWidth() - cropW) / 2;
		int top = (src.getHeight() - cropH) / 2;
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// FILTER_BITMAP_FLAG smooths the scaling from the crop window to the w x h target.
		new Canvas(result).drawBitmap(src, new Rect(left, top, left + cropW, top + cropH),
				new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/** A copy of src whose corners are cut round with radius roundPx and left transparent. */
	public static Bitmap getRoundedCornerBitmap(Bitmap src, float roundPx) {
		if (src == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps src pixels only where
		// that mask is opaque, so the corners outside it stay transparent; swapping the two draws
		// would lose the rounding.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return result;
	}
}
