/*
 * Tests an Image wrapping a Bitmap: rendering it to an ImageView or to a ListView row tags the
 * view with the Image under R.id.img_tag, revise makes resized copies, save writes a file, and
 * recycle frees the bitmap only once no view still shows the image. listWithRow builds a ListView
 * measured and laid out at 100 by 100, so its one row view exists and can be found by its tag.
 */
package com.baidu.music.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.music.R;
import com.baidu.music.SdkTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class ImageTest extends SdkTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A ListView laid out with one row, an ImageView tagged "row". */
    private ListView listWithRow() {
        ListView list = new ListView(context);
        // Each row is a new ImageView tagged with its item, so findViewWithTag("row") finds it.
        list.setAdapter(new ArrayAdapter<String>(context, 0, new String[] {"row"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView row = new ImageView(getContext());
                row.setTag(getItem(position));
                return row;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        return list;
    }

    @Test
    public void anImageIsShownRevisedSavedAndRecycledOnceNoViewHoldsIt() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Image image = Image.create(bitmap, "digest");
        ImageView view = new ImageView(context);
        image.renderTo(view);
        assertSame(image, view.getTag(R.id.img_tag));
        ListView list = listWithRow();
        image.renderToListView(list, "row", R.id.img_tag);
        ImageView row = (ImageView) list.findViewWithTag("row");
        assertSame(image, row.getTag(R.id.img_tag));

        // The 40x20 bitmap is revised to 10x10; asked for 80x80 with other flags it keeps its
        // width of 40 yet returns a new Bitmap.
        Image small = image.revise(10, 10, 3, false, true, true);
        assertEquals(10, small.getWidth());
        assertEquals(10, small.getHeight());
        Image same = image.revise(80, 80, 0, false, true, false);
        assertEquals(40, same.getWidth());
        assertNotSame(bitmap, same.getBitmap());
        File file = new File(folder.getRoot(), "image.jpg");
        image.save(file.getPath());
        assertTrue(file.length() > 0);

        // recycle leaves the bitmap alone while the plain view and the list row still hold the
        // image; showing another image in the plain view is not enough, and only when the row
        // shows it too is the bitmap recycled.
        image.recycle();
        assertFalse(bitmap.isRecycled());
        Image other = Image.create(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        other.renderTo(view);
        assertFalse(bitmap.isRecycled());
        other.renderToListView(list, "row", R.id.img_tag);
        assertTrue(bitmap.isRecycled());
        assertTrue(image.isRecycled());
    }
}
