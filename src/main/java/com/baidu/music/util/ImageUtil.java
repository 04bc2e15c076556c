/*
 * Bitmap helpers. revise first works out a target size and a source rectangle from its flags, then
 * draws into a new ARGB_8888 bitmap with optional rounded corners. copy, writeToFile and clear
 * each guard against null and recycled bitmaps. revise never recycles its input, so when it
 * returns a new bitmap the caller holds both and can free the old one with clear.
 */
package com.baidu.music.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baidu.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Scales the bitmap to width x height and rounds its corners by roundRadius (0 for none).
     * keepScale keeps the aspect ratio, enlarge allows scaling up, and force gives exactly
     * width x height (cropping the centre when keepScale is set). Returns the same bitmap when
     * nothing changes.
     */
    public static Bitmap revise(Bitmap bitmap, int width, int height, int roundRadius,
            boolean enlarge, boolean keepScale, boolean force) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // A zero or negative target dimension keeps the source size along that axis.
        if (width <= 0) {
            width = srcWidth;
        }
        if (height <= 0) {
            height = srcHeight;
        }
        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        int dstWidth;
        int dstHeight;
        if (force) {
            dstWidth = width;
            dstHeight = height;
            // Example: source 400x200, target 100x100. 400*100 > 200*100, so the source is wider.
            // cropWidth = 200*100/100 = 200, left = 100 and right = 300, so the middle 200x200 is
            // drawn into 100x100. The long casts keep products of large sizes from overflowing.
            if (keepScale) {
                // crop the centre of the source to the target's aspect ratio
                if ((long) srcWidth * height > (long) srcHeight * width) {
                    int cropWidth = (int) ((long) srcHeight * width / height);
                    src.left = (srcWidth - cropWidth) / 2;
                    src.right = src.left + cropWidth;
                } else {
                    int cropHeight = (int) ((long) srcWidth * height / width);
                    src.top = (srcHeight - cropHeight) / 2;
                    src.bottom = src.top + cropHeight;
                }
            }
        } else {
            // Example without force: source 400x200, target 100x100. scaleX is 0.25 and scaleY is
            // 0.5. With keepScale both become 0.25, giving 100x50; without it each axis scales on
            // its own to 100x100.
            float scaleX = (float) width / srcWidth;
            float scaleY = (float) height / srcHeight;
            if (keepScale) {
                scaleX = Math.min(scaleX, scaleY);
                scaleY = scaleX;
            }
            // Without enlarge, any scale above 1 is capped, so a 50x50 source asked for at 100x100
            // stays 50x50 and can reach the early return below.
            if (!enlarge) {
                scaleX = Math.min(scaleX, 1f);
                scaleY = Math.min(scaleY, 1f);
            }
            // Rounding a tiny scale can give zero, so each side is kept at least one pixel wide.
            dstWidth = Math.max(1, Math.round(srcWidth * scaleX));
            dstHeight = Math.max(1, Math.round(srcHeight * scaleY));
        }
        // The input comes back unchanged only when size, crop and corners would all stay the same,
        // so result == bitmap tells the caller that nothing was drawn.
        if (dstWidth == srcWidth && dstHeight == srcHeight && src.width() == srcWidth
                && src.height() == srcHeight && roundRadius <= 0) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect dst = new Rect(0, 0, dstWidth, dstHeight);
        // The rounded rectangle is painted first as a mask. SRC_IN then keeps the bitmap's pixels
        // only where that mask is opaque, which cuts off the corners.
        if (roundRadius > 0) {
            canvas.drawRoundRect(new RectF(dst), roundRadius, roundRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
        return result;
    }

    public static Bitmap copy(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig()
                : Bitmap.Config.ARGB_8888;
        // getConfig can be null for some bitmap formats, so ARGB_8888 is used instead. The copy
        // keeps the source's mutability.
        return bitmap.copy(config, bitmap.isMutable());
    }

    /**
     * Compresses the bitmap into the file, as PNG when png is set and as JPEG otherwise.
     */
    public static boolean writeToFile(Bitmap bitmap, String path, int quality, boolean png) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        FileUtil.checkDir(file.getParent());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless and ignores quality. A false return from compress is passed on as
            // failure.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static void clear(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
