/*
 * Drives the overlay screens and the tool screen, each on a fresh test photo. Each test picks rows
 * in the screen's grid, saves through the apply item and checks the PNG written back over the
 * photo. Most tests first pick a real row and then row 0, to prove that row 0 hides the overlay,
 * before picking the row under test. Pixel checks compare the centre, where an overlay lies, with
 * a corner, where the bare photo should show.
 */
package com.activity;

import static com.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welsatra.beautyphotoeditor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Magic, Effects, Frame, Glare and Tools: pick an overlay (or a tool), save, read the PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayEditorsTest {

    private static final int GREEN = 0xFF00C000;

    /**
     * The centre pixel, which is (50, 50) on a 100 x 100 picture.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void magicRowLaysItsImageAtTheBarsOpacityAndRowZeroHidesIt() throws Exception {
        File photo = photo(GREEN, GREEN);
        MagicActivity activity = launch(MagicActivity.class, photo);
        RecyclerView grid = activity.findViewById(R.id.grid);
        View pop = activity.findViewById(R.id.ivPop);
        clickRow(grid, 2);
        clickRow(grid, 0);
        assertEquals(View.GONE, pop.getVisibility());
        clickRow(grid, 1);
        assertEquals(View.VISIBLE, pop.getVisibility());
        // The test expects the overlay view's alpha to be 150 out of 255, about 0.588.
        assertEquals(150 / 255f, pop.getAlpha(), 0.001f);

        Bitmap saved = saveAndRead(activity, photo);
        // The saved centre differs from the bare photo and has some red, which shows the magic
        // image made it into the PNG.
        assertNotEquals(GREEN, centre(saved));
        assertTrue(red(centre(saved)) > 0);
    }

    @Test
    public void effectRowLaysItsEffectOverThePhotoAndRowZeroResets() throws Exception {
        File photo = photo(GREEN, GREEN);
        EffectActivity activity = launch(EffectActivity.class, photo);
        RecyclerView grid = activity.findViewById(R.id.grid);
        clickRow(grid, 1);
        clickRow(grid, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ivPop).getVisibility());
        clickRow(grid, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPop).getVisibility());

        // effects[2] is the purple diamond, laid over the middle of the photo.
        Bitmap saved = saveAndRead(activity, photo);
        assertTrue(blue(centre(saved)) > 100 && red(centre(saved)) > 100);
        assertEquals(GREEN, saved.getPixel(1, 1));
    }

    @Test
    public void frameRowShowsThatFrameAroundThePhoto() throws Exception {
        File photo = photo(GREEN, GREEN);
        FrameActivity activity = launch(FrameActivity.class, photo);
        RecyclerView grid = activity.findViewById(R.id.grid);
        clickRow(grid, 2);
        clickRow(grid, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ivPop).getVisibility());
        clickRow(grid, 1);

        Bitmap saved = saveAndRead(activity, photo);
        // A frame changes the border pixel at (1, 1) and leaves the centre green.
        assertNotEquals(GREEN, saved.getPixel(1, 1));
        assertEquals(GREEN, centre(saved));
    }

    @Test
    public void glareRowLaysThatGlareOverThePhoto() throws Exception {
        File photo = photo(GREEN, GREEN);
        GlareActivity activity = launch(GlareActivity.class, photo);
        RecyclerView grid = activity.findViewById(R.id.grid);
        clickRow(grid, 1);
        clickRow(grid, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ivPop).getVisibility());
        clickRow(grid, 2);

        Bitmap saved = saveAndRead(activity, photo);
        // Glare row 2 lifts the centre's red above 150, while corner (1, 1) stays green.
        assertTrue(red(centre(saved)) > 150);
        assertEquals(GREEN, saved.getPixel(1, 1));
    }

    @Test
    public void toolsMirrorAndTurnThePhoto() throws Exception {
        // Green on the left half and blue on the right, so the effect of mirroring and turning can
        // be read from pixel positions.
        File photo = photo(GREEN, 0xFF0000FF);
        ToolActivity activity = launch(ToolActivity.class, photo);
        activity.findViewById(R.id.btn_mirror).performClick();
        Bitmap mirrored = saveAndRead(activity, photo);
        int row = mirrored.getHeight() / 2;
        // After mirroring, column 2 shows the old right half, and the third column from the right
        // shows the old left half.
        assertEquals(0xFF0000FF, mirrored.getPixel(2, row));
        assertEquals(GREEN, mirrored.getPixel(mirrored.getWidth() - 3, row));

        ToolActivity again = launch(ToolActivity.class, photo(GREEN, 0xFF0000FF));
        again.findViewById(R.id.btn_rotate).performClick();
        // Read straight from the activity's bitmap field right after the turn, with no save.
        Bitmap turned = again.bitmap;
        // Turned a quarter clockwise, the left (green) half lies on top.
        assertEquals(GREEN, turned.getPixel(50, 2));
        // Row 97, near the bottom, holds the old right half, which is blue.
        assertEquals(0xFF0000FF, turned.getPixel(50, 97));
    }
}
