/*
 * Checks the text editor, whose typed text and chosen font end up drawn into the saved PNG. Also
 * checks the filter editor, whose list rows set GPUImage filters on the photo view and on each
 * row's own preview. Text is detected by counting light pixels on a GREEN photo. Filters are
 * compared by class only, because nothing is rendered without a GL context.
 */
package com.activity;

import static com.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.FilterUtils;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndFilterTest {

    private static final int GREEN = 0xFF00C000;

    /**
     * A pixel counts when all three channels exceed 200. GREEN is (0, 192, 0) and fails every
     * test, so any count comes from drawing over the photo.
     */
    private static int lightPixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                if (red(c) > 200 && green(c) > 200 && blue(c) > 200) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void typedTextShowsInTheChosenFontAndIsSaved() throws Exception {
        File photo = photo(GREEN, GREEN);
        TextActivity activity = launch(TextActivity.class, photo);
        TextView text = activity.findViewById(R.id.tv_text);
        ((EditText) activity.findViewById(R.id.et_text)).setText("Hello");
        // tv_text follows et_text as soon as the text is set.
        assertEquals("Hello", text.getText().toString());
        Typeface before = text.getTypeface();
        clickRow((RecyclerView) activity.findViewById(R.id.grid), 2);
        // Font row 2 must put a different Typeface object on the text.
        assertNotSame(before, text.getTypeface());
        idle();

        // More than 50 light pixels shows that the text reached the saved file.
        assertTrue(lightPixels(saveAndRead(activity, photo)) > 50);
    }

    @Test
    public void emptyTextDrawsNothing() throws Exception {
        File photo = photo(GREEN, GREEN);
        TextActivity activity = launch(TextActivity.class, photo);
        ((EditText) activity.findViewById(R.id.et_text)).setText("");
        // An empty string must leave no light pixel at all.
        assertEquals(0, lightPixels(saveAndRead(activity, photo)));
    }

    @Test
    public void filterRowsSetTheirFilterOnThePhotoAndRowZeroThePlainOne() throws Exception {
        // The device reports OpenGL ES 2.0, which GPUImage asks for; rendering itself needs a GL
        // context that Robolectric does not have.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        FilterActivity activity = launch(FilterActivity.class, photo(GREEN, GREEN));
        ListView list = activity.findViewById(R.id.grid);
        GPUImageView view = activity.findViewById(R.id.iv_photo);
        FilterUtils.FilterConfig[] configs = FilterUtils.FilterConfig.values();
        // The list must have one row per FilterConfig value.
        assertEquals(configs.length, list.getAdapter().getCount());

        // Row 0 is left out of the loop and checked afterwards, where clicking it must restore the
        // plain filter.
        for (int row = 1; row < configs.length; row++) {
            View item = list.getAdapter().getView(row, null, list);
            assertEquals(configs[row].title, ((TextView) item.findViewById(R.id.tvName)).getText().toString());
            item.findViewById(R.id.lout_main).performClick();
            // Only the filter's class is compared, not the instance.
            assertEquals(FilterUtils.createFilter(activity, configs[row]).getClass(), view.getFilter().getClass());
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.lout_main).performClick();
        // Row 0 puts back the base GPUImageFilter itself, not a subclass.
        assertEquals(GPUImageFilter.class, view.getFilter().getClass());

        // A row that previewed a filter and is reused for row 0 previews the plain photo.
        View recycled = list.getAdapter().getView(2, null, list);
        GPUImageView preview = recycled.findViewById(R.id.ivimg);
        // Row 2's preview filter is set after getView returns, so the test waits for a filter that
        // is not the plain one.
        waitUntil(() -> preview.getFilter() != null && preview.getFilter().getClass() != GPUImageFilter.class);
        // Passing the same view as convertView makes the adapter reuse it for row 0. Its preview
        // must then switch back to the plain filter instead of keeping row 2's.
        list.getAdapter().getView(0, recycled, list);
        waitUntil(() -> preview.getFilter().getClass() == GPUImageFilter.class);
    }
}
