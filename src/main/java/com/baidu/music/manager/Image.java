/*
 * Wraps a Bitmap and counts how many ImageViews show it, using a view tag to remember which Image
 * a view holds. renderTo binds a view and raises the count, and rebinding a view releases its
 * previous Image first. recycle only marks the image for recycling and clears the bitmap once the
 * count is zero or less, so a mark left while views are bound takes effect on a later release. The
 * Parcelable form carries the digest, count, recycled flag and bitmap, but not the pending-recycle
 * mark.
 */
package com.baidu.music.manager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.music.R;
import com.baidu.music.util.ImageUtil;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

public class Image implements Parcelable {

    /**
     * 类名标签
     */
    private static final String TAG = "ImageClass";

    private Bitmap mBitmap;
    private String mDigest;
    /**
     * Number of views bound through renderTo. It is set to -1 by finalize, and renderTo refuses to
     * bind while it is negative.
     */
    private int mReferenceCount;
    /**
     * Becomes true only once the bitmap reports itself recycled after clearing, on finalize, or
     * when restored from a parcel.
     */
    private boolean mRecycled;
    /**
     * Set by recycle and never cleared, so every later release tries to recycle again.
     */
    private boolean mNeedRecycle;

    private Image(Bitmap bitmap, String digest) {

        mBitmap = bitmap;
        mDigest = digest;
    }

    private Image(Bitmap bitmap) {

        mBitmap = bitmap;
    }

    /**
     * Returns null for a missing or already recycled bitmap, so callers must check the result.
     */
    public static Image create(Bitmap bitmap, String digest) {

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        return new Image(bitmap, digest);
    }

    public static Image create(Bitmap bitmap) {

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        return new Image(bitmap);
    }

    public String getDigest() {

        return mDigest;
    }

    public synchronized void renderTo(ImageView iv) {

        renderTo(iv, R.id.img_tag);
    }

    /**
     * Example: view V shows image A, and B.renderTo(V) runs. A.release lowers A's count from 1 to
     * 0 and clears A's bitmap if recycle was called on it. Then V shows B's bitmap, its tag points
     * to B, and B's count goes from 0 to 1. Calling B.renderTo(V) again only resets the bitmap and
     * leaves the count alone.
     */
    public synchronized void renderTo(ImageView iv, int tagId) {

        LogUtil.d(TAG, " iv == null : " + (iv == null));
        LogUtil.d(TAG, " mReferenceCount < 0 : " + (mReferenceCount < 0));
        LogUtil.d(TAG, " mRecycled : " + mRecycled);

        if (iv == null || mReferenceCount < 0 || mRecycled) {
            return ;
        }

        Image img = getTagImage(iv, tagId);

        LogUtil.d(TAG, mBitmap + " renderTo : " + iv);

        if (img == this) { // 该ImageView已绑定当前对象，只重新设置图像

            LogUtil.d(TAG, "already rendered : " + img);
            iv.setImageBitmap(mBitmap);
            return;
        }

        // 在进行下面的操作之前释放旧的图像资源
        if (img != null) {
            // Releasing the old image first keeps its count correct, so a pending recycle of that
            // image can run.
            img.release();
        }

        iv.setImageBitmap(mBitmap);
        iv.setTag(tagId, this);

        // release的时候执行减法，因此render的时候是加法
        mReferenceCount++;
        LogUtil.d(TAG, "render mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    /**
     * If no child view carries the tag, or the match is not an ImageView, iv is null and renderTo
     * does nothing.
     */
    public synchronized void renderToListView(ListView lv, Object tag, int tagId) {
        
        if (lv == null || tag == null) {
            return ;
        }

        ImageView iv = getImageViewByTag(lv, tag);
        renderTo(iv, tagId);
    }

    /**
     * Returns a new Image, or null when this bitmap is gone or the revised bitmap cannot be
     * wrapped.
     */
    public Image revise(int width, int height, int rounderRadio, boolean enlarge, boolean keepScale,
            boolean force) {

        LogUtil.d(TAG, "revise (mBitmap == null) : " + (mBitmap == null));

        if (mBitmap != null) {
            LogUtil.d(TAG, "revise mBitmap.isRecycled() : " + mBitmap.isRecycled());
        }

        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }

        LogUtil.d(TAG, "revise to width : " + width + " height : " + height);

        Bitmap bitmap = ImageUtil.revise(mBitmap, width, height, rounderRadio, enlarge, keepScale,
                force);
        // When ImageUtil.revise hands back mBitmap itself, the new Image is built from
        // ImageUtil.copy of it instead of from mBitmap.
        if (bitmap == mBitmap) {
            bitmap = ImageUtil.copy(mBitmap);
        }

        return Image.create(bitmap);
    }

    /**
     * Gives 0 when there is no live bitmap; getHeight follows the same rule.
     */
    public int getWidth() {

        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }

        return mBitmap.getWidth();
    }

    public int getHeight() {

        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }

        return mBitmap.getHeight();
    }

    public void save(String path) {

        // Does nothing for a missing or recycled bitmap or an empty path.
        if (mBitmap == null || mBitmap.isRecycled() || TextUtil.isEmpty(path)) {
            return;
        }

        ImageUtil.writeToFile(mBitmap, path, 80, false);
    }

    /**
     * 释放资源
     */
    public synchronized void release() {

        // release是减法，因此render是加法
        if (mReferenceCount > 0) {
            // The count stops at zero, so extra releases cannot make it negative; only finalize
            // sets -1.
            mReferenceCount--;
        }

        if (mNeedRecycle) {
            recycle();
        }

        LogUtil.d(TAG, "release mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    /**
     * Example: the count is 2 and recycle is called. Only the mark is set, so nothing is cleared
     * yet. The first release lowers the count to 1 and recycle still waits. The second release
     * lowers it to 0, and that recycle clears the bitmap.
     */
    public synchronized void recycle() {

        mNeedRecycle = true;

        if (mReferenceCount <= 0 && mBitmap != null) {
            ImageUtil.clear(mBitmap);
            if (mBitmap.isRecycled()) {
                mRecycled = true;
            }
        }

        LogUtil.d(TAG, " recycle mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    /**
     * 获取ImageView上指定tag绑定的Image
     */
    private Image getTagImage(ImageView iv, int tagId) {

        // Returns null when the tag is empty or holds something other than an Image.
        if (iv == null) {
            return null;
        }

        Object obj = iv.getTag(tagId);
        if (obj == null) {
            return null;
        }

        Image img = null;
        try {
            img = (Image) obj;
        } catch (ClassCastException e) {
            e.printStackTrace();
            img = null;
        } catch (Exception e) {
            e.printStackTrace();
            img = null;
        }

        return img;
    }

    private ImageView getImageViewByTag(ListView lv, Object tag) {

        if (lv == null || tag == null) {
            return null;
        }

        ImageView iv = null;
        try {
            iv = (ImageView) lv.findViewWithTag(tag);
        } catch (ClassCastException e) {
            e.printStackTrace();
            iv = null;
        } catch (Exception e) {
            e.printStackTrace();
            iv = null;
        }

        return iv;
    }

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the read order in createFromParcel: digest, count, recycled
        // flag, then bitmap.
        dest.writeString(mDigest);
        dest.writeInt(mReferenceCount);
        dest.writeInt(mRecycled ? 1 : 0);
        dest.writeParcelable(mBitmap, flags);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        /**
         * 通过反序列化构建对象
         */
        public Image createFromParcel(Parcel source) {

            String digest = source.readString();
            int referenceCount = source.readInt();
            boolean recycled = source.readInt() == 1;
            Bitmap bitmap = source.readParcelable(Image.class.getClassLoader());

            // create returns null for a missing or recycled bitmap, so unparcelling can yield
            // null; the count and flag are restored only on success.
            Image img = Image.create(bitmap, digest);
            if (img != null) {
                img.mReferenceCount = referenceCount;
                img.mRecycled = recycled;
            }

            return img;
        }

        /**
         * 创建对象数组
         */
        public Image[] newArray(int size) {

            return new Image[size];
        }

    };

    @Override
    protected void finalize() throws Throwable {
        // Marks the image unusable with count -1 and the recycled flag, so any later renderTo does
        // nothing.
        ImageUtil.clear(mBitmap);
        mReferenceCount = -1;
        mRecycled = true;
        super.finalize();
    }

    /**
     * @return the mBitmap
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * @return the mRecycled
     */
    public boolean isRecycled() {
        return mRecycled;
    }

}
